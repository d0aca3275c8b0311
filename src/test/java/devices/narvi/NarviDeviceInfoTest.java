/*
 * Drives a board's device page through NarviPages: each test attaches a board under its own
 * serial, opens the page in a window and works its controls, and cleanUp then hides the windows
 * and deletes the settings files. The checks cover the listed details, renaming and where the name
 * is kept, identify, where Program Device leads with and without saved setups, the memory demo and
 * browser links, and the XVC server with a socket exchange between start and stop. Control checks
 * run inside Fx.run, and file and socket checks run on the test thread after it.
 */
package devices.narvi;

import static devices.narvi.NarviPages.click;
import static devices.narvi.NarviPages.enter;
import static devices.narvi.NarviPages.key;
import static devices.narvi.NarviPages.node;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bitstream.BitStream;

import devices.devicedb.DeviceDB;
import devices.narvi.configuration.NarviConfigurationSetup;
import devices.narvi.configuration.NarviconfigurationSetupModel;

import java.awt.HeadlessException;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The device page. */
class NarviDeviceInfoTest {

    /**
     * Runs after every test, so no window or settings file from one test reaches the next.
     */
    @AfterEach
    void cleanUp() throws Exception {
        NarviPages.cleanUp();
    }

    @Test
    void listedBoardShowsItsDetails() throws Exception {
        BorderPane page = NarviPages.open("NAR0101B");
        Fx.run(() -> {
            // Both name labels show the same text, and the rename test expects them to stay in
            // step. The VID/PID label joins the hex vendor and product IDs the board was attached
            // with, 2A19 and 1008.
            assertEquals("Narvi Spartan 7 FPGA Module", ((Label) node(page, "lblDeviceName")).getText());
            assertEquals("Narvi Spartan 7 FPGA Module", ((Label) node(page, "lblDeviceName1")).getText());
            assertEquals("Example Devices Inc.", ((Label) node(page, "lblManufacturer")).getText());
            assertEquals("USB", ((Label) node(page, "lblHostInterface")).getText());
            assertEquals("0x2A19 / 0x1008", ((Label) node(page, "lblVIDPID")).getText());
            assertEquals("SPI Flash", ((Label) node(page, "lblConfigMemory")).getText());
            assertEquals("Xilinx Spartan 7", ((Label) node(page, "lblFPGADevice")).getText());
            assertEquals("NAR0101B", ((Label) node(page, "lblSerialNum")).getText());
        });
    }

    @Test
    void renameWithEnterIsKeptAndEscapeCancels() throws Exception {
        BorderPane page = NarviPages.open("NAR0102B");
        Fx.run(() -> {
            TextField name = node(page, "txtDeviceName");
            // click calls the icon's mouse handler directly, and the handler shows the hidden name
            // field.
            click(node(page, "imgEditDeviceName"));
            assertTrue(name.isVisible());
            name.setText("Bench Narvi");
            enter(name);
            assertEquals("Bench Narvi", ((Label) node(page, "lblDeviceName")).getText());
            assertEquals("Bench Narvi", ((Label) node(page, "lblDeviceName1")).getText());

            click(node(page, "imgEditDeviceName"));
            name.setText("Typo");
            // Escape drops the typed text and hides the field, so the label keeps the name
            // committed with Enter.
            key(name, KeyCode.ESCAPE);
            assertFalse(name.isVisible());
            assertEquals("Bench Narvi", ((Label) node(page, "lblDeviceName")).getText());

            // The name is read back through a new enumeration, so it must outlast the page's
            // labels.
            DeviceDB.getInstance().EnumerateDevices();
            assertEquals("Bench Narvi", DeviceDB.getInstance().getDeviceList().get(0).GetDeviceInfo().getDeviceName());
        });
        // The rename is stored in DeviceNames.properties under the serial. remove returns the
        // stored value, so one call both checks the entry and drops it, and the file is written
        // back so later runs see the listed name again.
        Path names = Fx.settings().resolve("DeviceNames.properties");
        Properties stored = new Properties();
        try (InputStream in = Files.newInputStream(names)) {
            stored.load(in);
        }
        assertEquals("Bench Narvi", stored.remove("NAR0102B"));
        try (OutputStream out = Files.newOutputStream(names)) {
            stored.store(out, null);
        }
    }

    @Test
    void identifyPulsesProgB() throws Exception {
        // state empties the folder of the serial without its trailing B, here NAR0103. The
        // three-byte fpga.bin gives the board a loaded design.
        Path fpga = NarviPages.state("NAR0103B").resolve("fpga.bin");
        Files.write(fpga, new byte[]{1, 2, 3});
        BorderPane page = NarviPages.open("NAR0103B");
        Fx.run(() -> ((Button) node(page, "btnIdentifyDevice")).fire());
        // Identify is expected to clear that design, which shows as fpga.bin gone from the folder.
        assertFalse(Files.exists(fpga));
    }

    @Test
    void programDeviceOpensAddPageWithoutSetupsAndConfigurationPageWithThem() throws Exception {
        // cleanUp deleted the setups file, so Program Device shows the add page with its drop
        // target.
        BorderPane page = NarviPages.open("NAR0104B");
        Fx.run(() -> {
            ((Button) node(page, "programDevicebtn")).fire();
            assertNotNull(node(page, "DragTarget"));
        });
        File design = File.createTempFile("narvi", ".bin");
        design.deleteOnExit();
        Fx.run(() -> {
            // The setups file is written with JAXB in the model's own form. The list appears only
            // after going back and pressing Program Device again, so the file is read on that
            // press.
            NarviconfigurationSetupModel model = new NarviconfigurationSetupModel();
            model.AddConfigurationSetup(new NarviConfigurationSetup(new BitStream(design)));
            try (OutputStream out = new FileOutputStream(Fx.settings().resolve("NarviConfigurationSetups.xml").toFile())) {
                JAXBContext.newInstance(NarviconfigurationSetupModel.class).createMarshaller().marshal(model, out);
            }
            ((Button) node(page, "backtoDevoceInfo")).fire();
            ((Button) node(page, "programDevicebtn")).fire();
            assertNotNull(node(page, "listConfigurationSetup"));
        });
    }

    @Test
    void memoryDemoOpensItsPage() throws Exception {
        BorderPane page = NarviPages.open("NAR0105B");
        Fx.run(() -> {
            ((Button) node(page, "Memoryexerciserbtn")).fire();
            assertEquals("Narvi Spartan 7 FPGA Module", ((Label) node(page, "lblDeviceName")).getText());
            assertNotNull(node(page, "btnCopy"));
        });
    }

    @Test
    void documentationAndSchematicsGoToTheBrowser() throws Exception {
        BorderPane page = NarviPages.open("NAR0106B");
        Fx.run(() -> {
            // Both handlers send a link to the desktop browser, which throws HeadlessException in
            // a headless run, possibly wrapped. The loop walks the cause chain until it finds that
            // exception or runs out. A handler that throws nothing leaves failure null and fails
            // the assertion.
            for (Runnable link : new Runnable[]{((Button) node(page, "productDocumentationbtn"))::fire, ((Hyperlink) node(page, "Schematics"))::fire}) {
                Throwable failure = null;
                try {
                    link.run();
                } catch (RuntimeException e) {
                    failure = e;
                }
                while (failure != null && !(failure instanceof HeadlessException)) {
                    failure = failure.getCause();
                }
                assertNotNull(failure, "the handler asks the desktop's browser, which a headless test lacks");
            }
        });
    }

    @Test
    void xvcServerStartsLocksThePageAndStops() throws Exception {
        BorderPane page = NarviPages.open("NAR0107B");
        Fx.run(() -> {
            ((Button) node(page, "btnXVCServer")).fire();
            // While the server runs, the program button and the name box are locked. The server
            // button stays enabled because it also stops the server.
            assertTrue(node(page, "running").isVisible());
            assertTrue(node(page, "programDevicebtn").isDisabled());
            assertTrue(node(page, "HboxDeviceName").isDisabled());
            assertFalse(node(page, "btnXVCServer").isDisabled());
        });
        try (Socket socket = Connect()) {
            OutputStream out = socket.getOutputStream();
            out.write("shift:".getBytes(StandardCharsets.US_ASCII));
            // After the command comes a four-byte little-endian bit count, 16, then two bytes for
            // each of two vectors. The test expects the two returned TDO bytes to equal the last
            // two bytes sent, 0x3C and 0x5A.
            out.write(new byte[]{16, 0, 0, 0, 0, 0, 0x3C, 0x5A});
            byte[] tdo = new byte[2];
            new DataInputStream(socket.getInputStream()).readFully(tdo);
            assertArrayEquals(new byte[]{0x3C, 0x5A}, tdo);
        }
        Fx.run(() -> {
            ((Button) node(page, "btnXVCServer")).fire();
            // Firing the button again stops the server and releases the locks.
            assertFalse(node(page, "running").isVisible());
            assertFalse(node(page, "programDevicebtn").isDisabled());
            assertFalse(node(page, "HboxDeviceName").isDisabled());
        });
    }

    /**
     * Tries localhost port 2542 up to 51 times and sleeps 100 ms after each of the first 50
     * failures, about five seconds in all. The 51st failure is rethrown.
     */
    private static Socket Connect() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", 2542);
            } catch (java.io.IOException notYet) {
                if (i == 50) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }
}
