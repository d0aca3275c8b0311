/*
 * Checks how the Mimas A7 Mini appears in the device list and on its device-information page,
 * using a MimasA7MiniUi fixture that each test starts, shows the info page for, and stops. Tests
 * read labels by id, rename the device, press identify, start and stop the XVC server and probe it
 * over a local socket. Others follow the program and memory-demo buttons to the pages they open.
 * Board-side effects are checked through files the fixture keeps, such as fpga.bin and the setups
 * file, and through the settings file for device names.
 */
package devices.mimasa7mini;

import static devices.mimasa7mini.MimasA7MiniUi.NAME;
import static devices.mimasa7mini.MimasA7MiniUi.SERIAL;
import static devices.mimasa7mini.MimasA7MiniUi.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The list entry and the device-information page. */
class MimasA7MiniDeviceInfoTest {

    private final MimasA7MiniUi ui = new MimasA7MiniUi();
    private DeviceInfo info;

    @BeforeEach
    void setUp() throws Exception {
        info = ui.start();
        ui.showInfo(info);
    }

    @AfterEach
    void tearDown() throws Exception {
        ui.stop();
    }

    private String text(String id) throws Exception {
        Label label = ui.node(id);
        return Fx.call(label::getText);
    }

    @Test
    void boardIsListedWithItsDetails() throws Exception {
        // The device list is refreshed inside Fx.run, then the board is found by its serial
        // number; orElseThrow fails the test when it is not listed.
        Fx.run(() -> DeviceDB.getInstance().EnumerateDevices());
        DeviceInterface board = DeviceDB.getInstance().getDeviceList().stream()
                .filter(d -> SERIAL.equals(d.GetDeviceInfo().getSerialNumber())).findFirst().orElseThrow();

        assertTrue(board instanceof MimasA7Mini);
        DeviceInfo listed = board.GetDeviceInfo();
        assertEquals(NAME, listed.getDeviceName());
        assertEquals("Acme Electronics Inc.", listed.getManufacturer());
        assertEquals("USB", listed.getHostInterface());
        assertEquals("SPI Flash", listed.getConfigMem());
        assertEquals("Xilinx Artix 7", listed.getFPGA());
        assertEquals("2Gb DDR3", listed.getMemory());
    }

    @Test
    void infoPageShowsTheBoard() throws Exception {
        assertEquals(NAME, text("lblDeviceName"));
        assertEquals(NAME, text("lblDeviceName1"));
        assertEquals("Acme Electronics Inc.", text("lblManufacturer"));
        assertEquals("USB", text("lblHostInterface"));
        // Vendor and product ids are shown together as hex separated by " / ".
        assertEquals("0x2A19 / 0x1006", text("lblVIDPID"));
        assertEquals(SERIAL, text("lblSerialNum"));
        assertEquals("Xilinx Artix 7", text("lblFPGADevice"));
        assertEquals("SPI Flash", text("lblConfigMemory"));
        TextField field = ui.node("txtDeviceName");
        Label running = ui.node("running");
        assertFalse(Fx.call(field::isVisible));
        assertFalse(Fx.call(running::isVisible));
        // Docs and schematics open the browser.
        Button docs = ui.node("productDocumentation1");
        Hyperlink schematics = ui.node("Schematics");
        assertNotNull(docs.getOnAction());
        assertNotNull(schematics.getOnAction());
    }

    @Test
    void renameIsKeptAndEscapeCancels() throws Exception {
        ImageView pencil = ui.node("imgEditDeviceName");
        TextField field = ui.node("txtDeviceName");
        Fx.run(() -> click(pencil));
        assertTrue(Fx.call(field::isVisible));
        // The edit field opens holding the current name.
        assertEquals(NAME, Fx.call(field::getText));

        Fx.run(() -> {
            field.setText("Bench board");
            // An ActionEvent, as sent by Enter, commits the name: both name labels, the DeviceInfo
            // and the DeviceNames.properties entry keyed by the serial number all change.
            field.fireEvent(new javafx.event.ActionEvent());
        });
        assertEquals("Bench board", text("lblDeviceName"));
        assertEquals("Bench board", text("lblDeviceName1"));
        assertEquals("Bench board", info.getDeviceName());
        assertTrue(Files.readString(Fx.settings().resolve("DeviceNames.properties")).contains(SERIAL + "=Bench board"));

        Fx.run(() -> {
            click(pencil);
            field.setText("Other");
            // Escape closes the field without taking "Other", so the committed name stays.
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Bench board", text("lblDeviceName"));
    }

    @Test
    void identifyPulsesProgB() throws Exception {
        // A dummy fpga.bin stands for a loaded design; after identify it must be gone while the
        // centre of the page stays the same object.
        Path fpga = MimasA7MiniUi.state().resolve("fpga.bin");
        Files.createDirectories(fpga.getParent());
        Files.write(fpga, new byte[] {1, 2, 3});
        Button identify = ui.node("btnIdentifyDevice");
        Object page = Fx.call(ui.borderPane::getCenter);

        Fx.run(identify::fire);

        assertFalse(Files.exists(fpga));
        assertEquals(page, Fx.call(ui.borderPane::getCenter));
    }

    @Test
    void xvcServerStartsAndStops() throws Exception {
        Button xvc = ui.node("btnXVCServer");
        Button program = ui.node("programDevicebtn1");
        Label running = ui.node("running");

        // Starting the server shows the running label and disables the program button.
        Fx.run(xvc::fire);
        assertTrue(Fx.call(running::isVisible));
        assertTrue(Fx.call(program::isDisabled));
        String answer = null;
        // The server may not accept at once, so connecting is retried up to 50 times with 100 ms
        // pauses; only ConnectException is retried, and the five-second read timeout makes a
        // silent server fail the test instead of hanging it.
        for (int i = 0; i < 50 && answer == null; i++) {
            try (Socket socket = new Socket("localhost", 2542)) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                // The command "getinfo:" is sent in ASCII, and the first reply line must start
                // with the server's version tag.
                out.write("getinfo:".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(answer != null && answer.startsWith("xvcServer_v1.0:"), answer);

        // Firing the same button again stops the server, hides the running label and enables
        // programming again.
        Fx.run(xvc::fire);
        assertFalse(Fx.call(running::isVisible));
        assertFalse(Fx.call(program::isDisabled));
    }

    @Test
    void programDeviceOpensAddPageThenSetupList() throws Exception {
        Button program = ui.node("programDevicebtn1");
        Fx.run(program::fire);
        // With no saved setups, programming opens the add page.
        assertNotNull(ui.node("DragTarget"));

        // A minimal setups file with one bitstream path is written and the info page is shown
        // again, so its button is looked up anew; programming then opens the setup list.
        Files.writeString(MimasA7MiniUi.setups(), "<mimasa7miniconfigurationSetupModel><configSetupList><configSetupList>"
                + "<bitStream><fileAbsolutePath>x.bin</fileAbsolutePath></bitStream>"
                + "</configSetupList></configSetupList></mimasa7miniconfigurationSetupModel>");
        ui.showInfo(info);
        Button again = ui.node("programDevicebtn1");
        Fx.run(again::fire);
        assertNotNull(ui.node("listConfigurationSetup"));
    }

    @Test
    void programDeviceWithCorruptSetupsOpensAddPage() throws Exception {
        Files.createDirectories(MimasA7MiniUi.setups().getParent());
        // A truncated setups file cannot be parsed as XML, and programming still falls back to the
        // add page; the parent directory is created first because Files.writeString does not
        // create it.
        Files.writeString(MimasA7MiniUi.setups(), "<mimasa7miniconfigurationSetupModel><configSetupList>");
        Button program = ui.node("programDevicebtn1");
        Fx.run(program::fire);
        assertNotNull(ui.node("DragTarget"));
    }

    @Test
    void memoryDemoOpens() throws Exception {
        // The memory demo page opens showing the device name and its Copy button.
        Button demo = ui.node("Memoryexerciserbtn");
        Fx.run(demo::fire);
        assertEquals(NAME, text("lblDeviceName"));
        assertNotNull(ui.node("btnCopy"));
    }
}
