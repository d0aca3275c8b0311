/*
 * Exercises the memory demo page: openDemo resets the board through NesoPages, opens the device
 * page and fires the memory button, so each test starts on the demo page. Tests choose a source
 * and a destination with their buttons, type hex values into the parameter panes' text fields, and
 * read the Copy button's state and the log. Transfers end later, so the tests poll the status
 * label or the log with Fx.waitFor before checking memory.bin or flash.bin in the board's state
 * folder, or the output file.
 */
package devices.neso;

import static devices.neso.NesoPages.click;
import static devices.neso.NesoPages.find;
import static devices.neso.NesoPages.fire;
import static devices.neso.NesoPages.fx;
import static devices.neso.NesoPages.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The memory demo page on the stand-in board's memory. */
class NesoMemoryDemoTest {

    /**
     * Holds the output file of the pattern-to-file test.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void openDemo() throws Exception {
        NesoPages.reset();
        NesoPages.openDevicePage();
        fx(() -> fire("#Memoryexerciserbtn"));
    }

    @AfterEach
    void cleanUp() throws Exception {
        NesoPages.clean();
    }

    /** The text fields of a parameter pane, in the order the page shows them. */
    private static TextField field(String pane, int index) {
        // In a memory pane index 0 is the address and 1 the length; with random data as source the
        // pane's first field is the length, as the copy test's 0x900 bytes show. An index past the
        // fields throws ArrayIndexOutOfBoundsException.
        return (TextField) find(pane).lookupAll(".text-field").toArray(new Node[0])[index];
    }

    private static String log() {
        // Reads the node directly, so callers run it inside fx or Fx.waitFor.
        return NesoPages.<TextArea>find("#txtLog").getText();
    }

    /** A board that holds a design: its flash is programmed. */
    private static void programmed() throws Exception {
        // Writing flash.bin before a copy keeps the test off the path that first loads the demo
        // bitstream, which the test for a board without a design covers.
        Files.createDirectories(NesoPages.state());
        Files.write(NesoPages.state().resolve("flash.bin"), new byte[]{(byte) 0xAA, (byte) 0x99, 0x55, 0x66});
    }

    private static byte[] memory(int addr, int length) throws Exception {
        // Reads the whole memory image and slices the bytes from addr up to addr + length.
        byte[] memory = Files.readAllBytes(NesoPages.state().resolve("memory.bin"));
        return Arrays.copyOfRange(memory, addr, addr + length);
    }

    /**
     * Copy needs a valid source and destination; the typed values then come back after the page is
     * rebuilt.
     */
    @Test
    void copyIsEnabledOnceBothSidesAreValidAndValuesAreRestored() throws Exception {
        fx(() -> {
            fire("#randomData");
            assertEquals("Random Data", text("#source"));
            // Only a source is chosen here, so Copy stays disabled.
            field("#parameterPaneSrc", 0).setText("800");
            assertTrue(find("#btnCopy").isDisabled());
            fire("#DDRSRAMD");
            assertEquals("DDR SDRAM", text("#destination"));
            // Choosing DDR fills the target length with the source's 800.
            assertEquals("800", field("#parameterPaneTgt", 1).getText());
            // An empty target address disables Copy again.
            field("#parameterPaneTgt", 0).setText("");
            assertTrue(find("#btnCopy").isDisabled());
            // Lower-case hex is accepted; after reopening it comes back as 1F00.
            field("#parameterPaneTgt", 0).setText("1f00");
            assertFalse(find("#btnCopy").isDisabled());
        });

        // A fresh device page and demo page are built, so the values checked below must come from
        // what the page kept, not from these nodes.
        NesoPages.openDevicePage();
        fx(() -> {
            fire("#Memoryexerciserbtn");
            fire("#randomData");
            fire("#DDRSRAMD");
            assertEquals("800", field("#parameterPaneSrc", 0).getText());
            assertEquals("1F00", field("#parameterPaneTgt", 0).getText());
            assertFalse(find("#btnCopy").isDisabled());
        });
    }

    @Test
    void lengthBeyondTheMemoryRegionIsRefused() throws Exception {
        fx(() -> {
            fire("#randomData");
            fire("#DDRSRAMD");
            // Address 0xFFFF000 plus length 0x1000 ends at exactly 0x10000000 and is allowed;
            // length 0x1001 reaches one byte further and is refused with a warning.
            field("#parameterPaneTgt", 0).setText("FFFF000");
            field("#parameterPaneTgt", 1).setText("1000");
            assertFalse(find("#btnCopy").isDisabled());
            field("#parameterPaneTgt", 1).setText("1001");
            assertTrue(find("#btnCopy").isDisabled());
            assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));

            // The log is cleared so the second warning check cannot pass on the first warning.
            NesoPages.<TextArea>find("#txtLog").clear();
            fire("#BlockRAMD");
            // Block RAM at 0x10000000 with length 0x2001 is refused the same way.
            field("#parameterPaneTgt", 0).setText("10000000");
            field("#parameterPaneTgt", 1).setText("2001");
            assertTrue(find("#btnCopy").isDisabled());
            assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));
        });
    }

    @Test
    void copyToDdrWithVerifyCompletes() throws Exception {
        programmed();
        fx(() -> {
            fire("#randomData");
            field("#parameterPaneSrc", 0).setText("900");
            fire("#DDRSRAMD");
            field("#parameterPaneTgt", 0).setText("100");
            fire("#btnCopy");
            // The back button is disabled as soon as the copy starts.
            assertTrue(find("#backtoDevoceInfo").isDisabled());
        });

        // Waits up to 10 seconds for the transfer to end.
        assertTrue(Fx.waitFor(() -> "Transfer completed!".equals(text("#configurationStatus")), 10000));
        fx(() -> {
            // The log started empty, so the transfer's first line is the connecting message.
            assertTrue(log().startsWith("Connecting to device...\n"));
            assertTrue(log().contains("Verification completed successfully..."));
            assertFalse(find("#backtoDevoceInfo").isDisabled());
        });
        // 0x900 random bytes were copied to 0x100, so the slice covers 0x100 up to 0xA00.
        assertEquals(0x900, memory(0x100, 0x900).length);
    }

    @Test
    void patternToFileWithoutVerifyWritesTheFile() throws Exception {
        programmed();
        Path out = dir.resolve("pattern.bin");
        // Written after the demo page opened; its target file, unticked verify and four-byte
        // pattern still take effect once the pattern source and file target are chosen, as the
        // check box assertion shows.
        Files.writeString(Fx.settings().resolve("NesoMemDemoParameters.xml"),
                "<nesoMemoryDemoParameters><tgtFileName>" + out + "</tgtFileName>"
                + "<checkVerify>false</checkVerify><dataPattern>00,55,AA,FF</dataPattern></nesoMemoryDemoParameters>");
        fx(() -> {
            fire("#dataPatterns");
            fire("#fileD");
            assertFalse(((CheckBox) find("#parameterPaneTgt").lookup(".check-box")).isSelected());
            fire("#btnCopy");
        });

        // A file transfer has no status to poll, so the log's last line is watched instead.
        assertTrue(Fx.waitFor(() -> log().endsWith("Write Successful\n"), 10000));
        // The file holds exactly the pattern's four bytes, once each.
        assertArrayEquals(new byte[]{0x00, 0x55, (byte) 0xAA, (byte) 0xFF}, Files.readAllBytes(out));
        // Copy is enabled again after the write.
        fx(() -> assertFalse(find("#btnCopy").isDisabled()));
    }

    @Test
    void copyToABoardWithoutDesignLoadsTheDemoBitstreamAndRetries() throws Exception {
        fx(() -> {
            fire("#BlockRAMS");
            field("#parameterPaneSrc", 0).setText("10000000");
            // Copies 0x40 bytes from Block RAM at 0x10000000 to 0x10001000.
            field("#parameterPaneSrc", 1).setText("40");
            fire("#BlockRAMD");
            field("#parameterPaneTgt", 0).setText("10001000");
            fire("#btnCopy");
            // Checked in the same FX run as the click, so the failed connection and the download
            // message are logged before fire returns, and Copy stays disabled while the retry
            // runs.
            assertTrue(log().contains("Connection failed...\nAttempting to download Memory Demo bitstream..."));
            assertTrue(find("#btnCopy").isDisabled());
        });

        // Loading the bitstream and retrying gets a longer wait of 40 seconds.
        assertTrue(Fx.waitFor(() -> "Transfer completed!".equals(text("#configurationStatus")), 40000));
        // The path is relative to the working directory; copyOf cuts flash.bin to the demo file's
        // length so only its start is compared.
        byte[] demo = Files.readAllBytes(Paths.get("data/bitstreams/NesoMemoryDemo.bin"));
        byte[] flash = Files.readAllBytes(NesoPages.state().resolve("flash.bin"));
        assertArrayEquals(demo, Arrays.copyOf(flash, demo.length));
    }

    @Test
    void clearLogToggleLogAndBack() throws Exception {
        fx(() -> {
            fire("#randomData");
            fire("#DDRSRAMD");
            // Length FFFFFFFF writes a warning, giving the log text to clear.
            field("#parameterPaneTgt", 1).setText("FFFFFFFF");
            assertFalse(log().isEmpty());
            fire("#btnClrLog");
            assertEquals("", log());

            // The log icon reacts to a mouse click, not fire; each click toggles the log pane's
            // visibility.
            click(find("#showlogicon"));
            assertFalse(find("#LogPane").isVisible());
            click(find("#showlogicon"));
            assertTrue(find("#LogPane").isVisible());

            // Back returns to the device page, whose serial label shows the board again.
            fire("#backtoDevoceInfo");
            assertEquals("NES0001B", text("#lblSerialNum"));
        });
    }
}
