/*
 * Covers how the board appears in DeviceDB's list and what its device information page offers:
 * labels, renaming, identify, btnXVCServer, and the buttons that open other pages. Each test gets
 * a fresh Board and closes it afterwards. Closing wipes the setups and the STATE folder but not
 * DeviceNames.properties, so the rename test deletes its own entry.
 */
package devices.mimasa7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import java.io.DataInputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The board in the device list and its device information page. */
class MimasA7DeviceInfoTest {

    @TempDir
    Path dir;

    Board board;

    @BeforeEach
    void attach() throws Exception {
        board = new Board();
    }

    @AfterEach
    void detach() throws Exception {
        board.close();
    }

    @Test
    void listedByDeviceDBWithItsProductDetails() throws Exception {
        // Enumeration runs on the FX thread. The row is matched by class and serial because other
        // rows may also be listed.
        DeviceInfo info = Fx.call(() -> {
            DeviceDB.getInstance().EnumerateDevices();
            for (DeviceInterface device : DeviceDB.getInstance().getDeviceList()) {
                if (device instanceof MimasA7 && Board.SERIAL.equals(device.GetDeviceInfo().getSerialNumber())) {
                    return device.GetDeviceInfo();
                }
            }
            return null;
        });
        assertNotNull(info);
        // The descriptor's name ends in " B", yet the listed name is asserted without it.
        assertEquals("Mimas Artix 7 FPGA Module", info.getDeviceName());
        assertEquals("Sample Hardware Inc.", info.getManufacturer());
        assertEquals("SPI Flash", info.getConfigMem());
        assertEquals("Xilinx Artix 7", info.getFPGA());
        assertEquals("2Gb DDR3", info.getMemory());
    }

    @Test
    void infoPageShowsTheBoard() throws Exception {
        assertEquals("Mimas Artix 7 FPGA Module", board.text("lblDeviceName"));
        assertEquals("Sample Hardware Inc.", board.text("lblManufacturer"));
        assertEquals("USB", board.text("lblHostInterface"));
        // The last two descriptor fields, 2A19 and 1004, come back as this 0x-prefixed pair.
        assertEquals("0x2A19 / 0x1004", board.text("lblVIDPID"));
        assertEquals(Board.SERIAL, board.text("lblSerialNum"));
        assertEquals("Xilinx Artix 7", board.text("lblFPGADevice"));
        // The running indicator stays hidden until the server is started.
        assertFalse(Fx.call(() -> board.node("running").isVisible()));
    }

    @Test
    void renameWithEnterIsKeptAndEscapeCancels() throws Exception {
        TextField field = board.node("txtDeviceName");
        board.click("imgEditDeviceName");
        assertTrue(Fx.call(field::isVisible));
        Fx.run(() -> {
            field.setText("Bench A7");
            // Escape hides the field and keeps the old name on the label.
            Board.key(field, KeyCode.ESCAPE);
        });
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Mimas Artix 7 FPGA Module", board.text("lblDeviceName"));

        board.click("imgEditDeviceName");
        Fx.run(() -> {
            field.setText("Bench A7");
            Board.enter(field);
        });
        assertEquals("Bench A7", board.text("lblDeviceName"));
        // Enter must update both name labels and the shared DeviceInfo at once.
        assertEquals("Bench A7", board.text("lblDeviceName1"));
        assertEquals("Bench A7", board.info.getDeviceName());
        Path names = Fx.settings().resolve("DeviceNames.properties");
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(names)) {
            saved.load(in);
        }
        // remove returns the saved value, so one call checks the entry and clears it before the
        // file is written back.
        assertEquals("Bench A7", saved.remove(Board.SERIAL));
        try (Writer out = Files.newBufferedWriter(names)) {
            saved.store(out, null);
        }
    }

    @Test
    void identifyPulsesProgBWhichClearsTheLoadedDesign() throws Exception {
        Files.createDirectories(Board.STATE);
        // A small fpga.bin marks a loaded design; identify must delete it within 2 s and leave the
        // same page shown.
        Files.write(Board.STATE.resolve("fpga.bin"), new byte[]{1, 2, 3});
        Node page = Fx.call(board.main::getCenter);
        board.fire("btnIdentifyDevice");
        assertTrue(Fx.waitFor(() -> !Files.exists(Board.STATE.resolve("fpga.bin")), 2000));
        assertTrue(Fx.call(() -> board.main.getCenter() == page));
    }

    @Test
    void xvcServerServesUntilClickedAgain() throws Exception {
        board.fire("btnXVCServer");
        assertTrue(Fx.call(() -> board.node("running").isVisible()));
        // While serving, the program button is locked but the server button stays enabled so it
        // can stop the server.
        assertTrue(Fx.call(() -> board.node("programDevicebtn1").isDisabled()));
        assertFalse(Fx.call(() -> board.node("btnXVCServer").isDisabled()));
        Socket socket = null;
        // The server may start in the background, so connecting is retried up to 50 times 100 ms
        // apart, about 5 s in all.
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = new Socket("localhost", 2542);
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        try (Socket client = socket) {
            client.getOutputStream().write("getinfo:".getBytes(StandardCharsets.US_ASCII));
            byte[] answer = new byte[15];
            // readFully waits for exactly 15 bytes, the length of the expected reply.
            new DataInputStream(client.getInputStream()).readFully(answer);
            assertEquals("xvcServer_v1.0:", new String(answer, StandardCharsets.US_ASCII));
        }

        // A second press stops the server and unlocks the page.
        board.fire("btnXVCServer");
        assertFalse(Fx.call(() -> board.node("running").isVisible()));
        assertFalse(Fx.call(() -> board.node("programDevicebtn1").isDisabled()));
    }

    @Test
    void programDeviceOpensAddPageWithoutSetupsAndConfigurationPageWithThem() throws Exception {
        board.fire("programDevicebtn1");
        assertNotNull(board.node("DragTarget"));

        // The setups file has to exist before programDevicebtn1 is pressed again, because the page
        // is chosen on each press.
        Board.saveSetups(Board.bitstream(dir, "blinky.bin", 64));
        board.fire("backtoDevoceInfo");
        board.fire("programDevicebtn1");
        assertNotNull(board.node("listConfigurationSetup"));
    }

    @Test
    void memoryDemoOpensTheDemoPage() throws Exception {
        board.fire("Memoryexerciserbtn");
        // The demo page also shows lblDeviceName, and its btnCopy starts disabled.
        assertEquals("Mimas Artix 7 FPGA Module", board.text("lblDeviceName"));
        assertTrue(Fx.call(() -> board.node("btnCopy").isDisabled()));
    }
}
