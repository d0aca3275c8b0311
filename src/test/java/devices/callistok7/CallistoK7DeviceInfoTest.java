/*
 * Tests the board's entry in the device list and its information page through the K7 helpers: the
 * listed details, the labels, renaming and identify, and the way to the program device pages. A
 * rename can leave an entry keyed by the board's serial in DeviceNames.properties in the settings
 * folder, so forgetName deletes that key after each test and later tests see the default name
 * again.
 */
package devices.callistok7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The board's row and its device information page. */
class CallistoK7DeviceInfoTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void attach() throws Exception {
        K7.attach();
    }

    @AfterEach
    void forgetName() throws Exception {
        // If no names file exists there is nothing to forget; otherwise the file is rewritten
        // without the serial's key.
        Path names = Fx.settings().resolve("DeviceNames.properties");
        if (Files.exists(names)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(names)) {
                p.load(in);
            }
            p.remove(K7.SERIAL);
            try (java.io.Writer out = Files.newBufferedWriter(names)) {
                p.store(out, null);
            }
        }
    }

    @Test
    void boardIsListedWithItsDescription() throws Exception {
        DeviceInterface board = K7.listed();

        assertNotNull(board);
        DeviceInfo info = board.GetDeviceInfo();
        assertEquals(K7.NAME, info.getDeviceName());
        assertEquals(K7.SERIAL, info.getSerialNumber());
        assertEquals("4Gb DDR3", info.getMemory());
    }

    @Test
    void infoPageShowsTheBoard() throws Exception {
        Parent page = K7.infoPage();

        assertEquals(K7.NAME, K7.text(page, "lblDeviceName"));
        assertEquals(K7.NAME, K7.text(page, "lblDeviceName1"));
        assertEquals("Example Devices Ltd.", K7.text(page, "lblManufacturer"));
        assertEquals("USB", K7.text(page, "lblHostInterface"));
        assertEquals("0x2A19 / 0x1009", K7.text(page, "lblVIDPID"));
        assertEquals("SPI Flash", K7.text(page, "lblConfigMemory"));
        assertEquals("Xilinx Kintex 7", K7.text(page, "lblFPGADevice"));
        assertEquals(K7.SERIAL, K7.text(page, "lblSerialNum"));
    }

    @Test
    void renameIsShownAndKeptWhileEscapeCancels() throws Exception {
        Parent page = K7.infoPage();
        TextField field = K7.find(page, "txtDeviceName");

        Fx.run(() -> {
            K7.click(K7.find(page, "imgEditDeviceName"));
            field.setText("Bench K7");
            K7.enter(field);
        });
        // Enter applies the name to both labels and hides the edit field.
        assertEquals("Bench K7", K7.text(page, "lblDeviceName"));
        assertEquals("Bench K7", K7.text(page, "lblDeviceName1"));
        assertFalse(field.isVisible());

        Fx.run(() -> {
            K7.click(K7.find(page, "imgEditDeviceName"));
            field.setText("Discarded");
            // ESC discards the typed text; the earlier name stays on the page and in the listed
            // DeviceInfo, so the rename was stored on the device.
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        assertEquals("Bench K7", K7.text(page, "lblDeviceName"));
        assertEquals("Bench K7", K7.listed().GetDeviceInfo().getDeviceName());
    }

    @Test
    void identifyToleratesAnUnpluggedBoard() throws Exception {
        Parent page = K7.infoPage();
        // The sleeps give each identify time to run; the second one runs after the board is gone
        // and must not take the page down.
        Fx.run(() -> K7.fire(page, "btnIdentifyDevice"));
        Thread.sleep(200);

        Fx.boards();
        Fx.run(() -> K7.fire(page, "btnIdentifyDevice"));
        Thread.sleep(200);

        assertTrue(Fx.call(() -> page.isVisible()));
    }

    @Test
    void programDeviceOpensTheAddPageThenTheSetups() throws Exception {
        Parent add = K7.openFromInfo("programDevicebtn");
        assertNotNull(K7.find(add, "DragTarget"));

        File bit = K7.bitstream(tmp, "design.bit", 64);
        // A minimal setups file with one entry holding only the path is enough for a second open
        // to land on the setups list.
        Files.writeString(K7.setups(), "<callistok7configurationSetupModel><configSetupList><configSetupList>"
                + "<bitStream><fileAbsolutePath>" + bit + "</fileAbsolutePath></bitStream>"
                + "</configSetupList></configSetupList></callistok7configurationSetupModel>");
        Parent setups = K7.openFromInfo("programDevicebtn");
        assertNotNull(K7.find(setups, "listConfigurationSetup"));

        // The back icon id is used exactly as spelt in the view.
        Fx.run(() -> K7.fire(setups, "backtoDevoceInfo"));
        assertNotNull(K7.find(Fx.call(() -> K7.window.getCenter()), "lblSerialNum"));
    }
}
