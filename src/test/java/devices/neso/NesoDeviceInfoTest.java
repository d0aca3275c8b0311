/*
 * Drives the Neso device page through NesoPages: each test resets the board and the main window in
 * plugIn, opens the device page in the window's centre, then reads labels or fires buttons inside
 * fx, so nodes are only touched on the FX thread and a failed assertion there still fails the
 * test. cleanUp empties the centre and deletes the board's state and the settings files, so each
 * test starts without saved setups.
 */
package devices.neso;

import static devices.neso.NesoPages.find;
import static devices.neso.NesoPages.fire;
import static devices.neso.NesoPages.fx;
import static devices.neso.NesoPages.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import devices.devicedb.DeviceInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device page, reached from the list, and its two buttons. */
class NesoDeviceInfoTest {

    /**
     * JUnit gives each test a new folder, so the design file written by the program test goes away
     * with it.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void plugIn() throws Exception {
        NesoPages.reset();
    }

    @AfterEach
    void cleanUp() throws Exception {
        NesoPages.clean();
    }

    @Test
    void selectShowsTheBoardsDetails() throws Exception {
        NesoPages.openDevicePage();

        fx(() -> {
            // The board is listed as "Neso Artix 7 FPGA Module B" with serial NES0001B; the name
            // label below is expected without the trailing " B", while the serial keeps it.
            DeviceInfo info = NesoPages.board().GetDeviceInfo();
            assertEquals("NES0001B", info.getSerialNumber());
            assertEquals("Neso Artix 7 FPGA Module", text("#lblDeviceName"));
            assertEquals("Sample Electronics Inc.", text("#lblManufacturer"));
            assertEquals("USB", text("#lblHostInterface"));
            // The listed IDs 2A19 and 1005 are shown as hex with a 0x prefix, joined by a slash.
            assertEquals("0x2A19 / 0x1005", text("#lblVIDPID"));
            assertEquals("NES0001B", text("#lblSerialNum"));
            assertEquals("Xilinx Artix 7", text("#lblFPGADevice"));
            assertEquals("SPI Flash", text("#lblConfigMemory"));
        });
    }

    @Test
    void programDeviceOpensTheAddPageWithoutSetupsAndTheListWithThem() throws Exception {
        NesoPages.openDevicePage();
        fx(() -> {
            // clean deleted the setups file, so Program Device has no setups and shows the Add
            // page with its drop target.
            fire("#programDevicebtn");
            assertNotNull(find("#DragTarget"));
        });

        File design = Files.write(dir.resolve("top.bin"), new byte[]{1, 2, 3}).toFile();
        // Index 0 flags the only file as the selected setup.
        NesoPages.saveSetups(0, design);
        // A new device page is opened so the second Program Device runs with the setups file now
        // on disk.
        NesoPages.openDevicePage();
        fx(() -> fire("#programDevicebtn"));
        // The list page's file-name label shows the flagged setup's file.
        fx(() -> assertEquals("File name: top.bin", text("#fileNamelbl")));
    }

    @Test
    void memoryDemoOpensTheDemoPage() throws Exception {
        NesoPages.openDevicePage();
        fx(() -> {
            // The demo page carries the same device name label as well as the Copy button.
            fire("#Memoryexerciserbtn");
            assertEquals("Neso Artix 7 FPGA Module", text("#lblDeviceName"));
            assertNotNull(find("#btnCopy"));
        });
    }
}
