/*
 * Tests the memory demo page reached from the board's device page. Picking a source and a
 * destination builds hex parameter panes, and their values enable copy, are checked against the
 * region and are kept across visits. Copies run in the background, so the tests poll the status
 * label and log through Fx.waitFor and then read the board's memory.bin at the target address. A
 * board without fpga.bin fails the first connection, after which the page loads the demo bitstream
 * and retries.
 */
package devices.narvi;

import static devices.narvi.NarviPages.click;
import static devices.narvi.NarviPages.node;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The memory demo page and the faults they rest on. */
class NarviMemoryDemoTest {

    @AfterEach
    void cleanUp() throws Exception {
        NarviPages.cleanUp();
    }

    private static BorderPane demoPage(String serial) throws Exception {
        BorderPane page = NarviPages.open(serial);
        Fx.run(() -> ((Button) node(page, "Memoryexerciserbtn")).fire());
        return page;
    }

    /** The hex fields the page built in a parameter pane, in their order on screen. */
    private static List<TextField> fields(BorderPane page, String pane) {
        // lookupAll gathers every text field in the pane. In the target pane, index 0 is the
        // address and index 1 the length. In the source pane, index 0 holds the source's own
        // value, such as a pattern.
        return node(page, pane).lookupAll(".text-field").stream().map(n -> (TextField) n).collect(Collectors.toList());
    }

    /**
     * The source button is fired first, then the destination, and together they build both
     * parameter panes.
     */
    private static void pick(BorderPane page, String source, String destination) {
        ((Button) node(page, source)).fire();
        ((Button) node(page, destination)).fire();
    }

    private static String log(BorderPane page) {
        return ((TextArea) node(page, "txtLog")).getText();
    }

    /**
     * A hidden label never counts, even if it still holds the awaited text.
     */
    private static boolean shows(BorderPane page, String status) {
        Label label = node(page, "configurationStatus");
        return label.isVisible() && status.equals(label.getText());
    }

    /**
     * memory.bin is indexed by the device address itself, so address 0x10000000 is read at that
     * file offset.
     */
    private static byte[] memory(Path state, long address, int length) throws Exception {
        byte[] data = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(state.resolve("memory.bin").toFile(), "r")) {
            file.seek(address);
            file.readFully(data);
        }
        return data;
    }

    @Test
    void valuesEnableCopyAreKeptAndARangeTooLongIsRefused() throws Exception {
        BorderPane page = demoPage("NAR0301B");
        Fx.run(() -> {
            pick(page, "randomData", "DDRSRAMD");
            assertTrue(node(page, "btnCopy").isDisabled());
            fields(page, "parameterPaneSrc").get(0).setText("100");
            fields(page, "parameterPaneTgt").get(0).setText("0");
            // The target length follows the source value, so the 100 typed at the source appears
            // as the length, and copy becomes enabled.
            assertEquals("100", fields(page, "parameterPaneTgt").get(1).getText());
            assertFalse(node(page, "btnCopy").isDisabled());

            // In hex, 0xFFFFF80 plus 0x200 ends at 0x10000180. The page logs the warning and locks
            // copy.
            fields(page, "parameterPaneTgt").get(0).setText("FFFFF80");
            fields(page, "parameterPaneTgt").get(1).setText("200");
            assertTrue(log(page).contains("WARNING: Length exceeds size of memory mapped region!"));
            assertTrue(node(page, "btnCopy").isDisabled());

            ((Button) node(page, "backtoDevoceInfo")).fire();
            ((Button) node(page, "Memoryexerciserbtn")).fire();
            pick(page, "randomData", "DDRSRAMD");
            // The values return after leaving the page. The source shows 200 because it followed
            // the target length edit.
            assertEquals("200", fields(page, "parameterPaneSrc").get(0).getText());
            assertEquals("FFFFF80", fields(page, "parameterPaneTgt").get(0).getText());
        });
    }

    @Test
    void copyToABoardWithADesignWritesAndVerifiesWithOrWithoutVerify() throws Exception {
        Path state = NarviPages.state("NAR0302B");
        // A one-byte fpga.bin gives the board a design, so the copy connects on the first try.
        Files.write(state.resolve("fpga.bin"), new byte[]{1});
        BorderPane page = demoPage("NAR0302B");
        Fx.run(() -> {
            pick(page, "dataPatterns", "DDRSRAMD");
            // The pattern is given as comma-separated hex bytes. Over 0x10 bytes from 0x100 it
            // repeats at 0x100, 0x104, 0x108 and 0x10C, so the last copy is read at 0x10C.
            fields(page, "parameterPaneSrc").get(0).setText("DE,AD,BE,EF");
            fields(page, "parameterPaneTgt").get(0).setText("100");
            fields(page, "parameterPaneTgt").get(1).setText("10");
            ((Button) node(page, "btnCopy")).fire();
        });
        assertTrue(Fx.waitFor(() -> shows(page, "Transfer completed!"), 10000));
        assertTrue(Fx.call(() -> log(page)).startsWith("Connecting to device..."));
        byte[] pattern = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
        assertArrayEquals(pattern, memory(state, 0x10C, 4));

        // With verify unchecked, the job ends on a log line rather than the status label. Copy
        // being enabled again marks the job as finished.
        Fx.run(() -> {
            ((CheckBox) node(page, "parameterPaneTgt").lookup(".check-box")).setSelected(false);
            ((Button) node(page, "btnCopy")).fire();
        });
        assertTrue(Fx.waitFor(() -> log(page).endsWith("Write Successful\n") && !node(page, "btnCopy").isDisabled(), 10000));

        Fx.run(() -> {
            ((CheckBox) node(page, "parameterPaneTgt").lookup(".check-box")).setSelected(true);
            ((Button) node(page, "btnCopy")).fire();
        });
        assertTrue(Fx.waitFor(() -> shows(page, "Transfer completed!") && !node(page, "btnCopy").isDisabled(), 10000));
    }

    @Test
    void copyToABoardWithoutADesignLoadsTheDemoBitstreamAndRetries() throws Exception {
        Path state = NarviPages.state("NAR0303B");
        BorderPane page = demoPage("NAR0303B");
        Fx.run(() -> {
            pick(page, "dataPatterns", "BlockRAMD");
            fields(page, "parameterPaneSrc").get(0).setText("11,22");
            fields(page, "parameterPaneTgt").get(0).setText("10000000");
            fields(page, "parameterPaneTgt").get(1).setText("10");
            ((Button) node(page, "btnCopy")).fire();
            // The failure and fallback lines are already logged when fire returns. Back stays
            // locked through the download and the retry.
            assertTrue(log(page).contains("Connection failed...\nAttempting to download Memory Demo bitstream..."));
            assertTrue(node(page, "backtoDevoceInfo").isDisabled());
        });
        // Loading the bitstream first makes this job slower, hence the 40 s limit.
        assertTrue(Fx.waitFor(() -> shows(page, "Transfer completed!"), 40000));
        assertArrayEquals(Files.readAllBytes(Paths.get("data/bitstreams/NarviMemoryDemo.bin")), Files.readAllBytes(state.resolve("fpga.bin")));
        // The two-byte pattern repeats over the range, so the first four bytes read 11 22 11 22.
        assertArrayEquals(new byte[]{0x11, 0x22, 0x11, 0x22}, memory(state, 0x10000000L, 4));
    }

    @Test
    void logIsClearedHiddenAndShownAndBackLeadsToTheDevicePage() throws Exception {
        BorderPane page = demoPage("NAR0304B");
        Fx.run(() -> {
            pick(page, "randomData", "DDRSRAMD");
            // These values leave text in the log for the clear button to remove.
            fields(page, "parameterPaneTgt").get(0).setText("FFFFFFF");
            fields(page, "parameterPaneTgt").get(1).setText("10");
            assertFalse(log(page).isEmpty());
            ((Button) node(page, "btnClrLog")).fire();
            assertEquals("", log(page));

            Node logPane = node(page, "LogPane");
            // Each click on the icon flips the log pane: the first hides it and the second shows
            // it.
            click(node(page, "showlogicon"));
            assertFalse(logPane.isVisible());
            click(node(page, "showlogicon"));
            assertTrue(logPane.isVisible());

            ((Button) node(page, "backtoDevoceInfo")).fire();
            // Back restores the device page, recognised by its XVC server button.
            assertNotNull(node(page, "btnXVCServer"));
        });
    }
}
