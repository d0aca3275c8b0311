/*
 * Tests of the Saturn memory-demo page: choosing a data source and destination, checking addresses
 * and lengths against each memory region, and copies that write the board's memory file and read
 * it back into a file. A board's state folder holds its flash.bin and memory.bin, and a non-empty
 * flash.bin marks a board that already holds the demo design. The saved parameters file is deleted
 * before each test and can be preset through JAXB to steer the page. Small helpers wrap access on
 * the JavaFX thread to fields, the log and the copy button.
 */
package devices.saturn;

import static devices.saturn.SaturnBoard.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.saturn.memorydemo.SaturnMemoryDemoParameters;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The memory demo. */
class SaturnMemoryDemoTest {

    /**
     * Set by open, and read by unplug after each test.
     */
    private SaturnBoard board;

    /**
     * A fresh folder for each test, used for files the copy writes.
     */
    @TempDir
    Path files;

    /**
     * Starts the JavaFX toolkit once, before any page is built.
     */
    @BeforeAll
    static void toolkit() {
        Fx.start();
    }

    @BeforeEach
    void noSavedParameters() throws Exception {
        Files.deleteIfExists(SaturnBoard.parameters());
    }

    @AfterEach
    void unplug() throws Exception {
        if (board != null) {
            board.cleanUp();
        }
    }

    /** The memory demo of a board; a board that holds a design answers Ping. */
    private void open(String serial, int pid, boolean programmed) throws Exception {
        board = SaturnBoard.attach(serial, pid);
        if (programmed) {
            // The folder may not exist yet, and the single 0x5A byte gives flash.bin content so
            // the board counts as programmed.
            Files.createDirectories(board.state());
            Files.write(board.state().resolve("flash.bin"), new byte[] {0x5A});
        }
        // Opens the memory demo from the device-information page.
        click(board.find("Memoryexerciserbtn"));
    }

    /**
     * Fields come in scene-graph order; in the tests, index 0 of the source pane is the length,
     * and in the destination pane index 0 is the address and index 1 the length.
     */
    private List<TextField> fields(String pane) throws Exception {
        Parent parent = board.find(pane);
        return Fx.call(() -> SaturnBoard.all(parent, TextField.class));
    }

    private void type(TextField field, String text) throws Exception {
        Fx.run(() -> field.setText(text));
    }

    private String log() throws Exception {
        TextArea log = board.find("txtLog");
        return Fx.call(log::getText);
    }

    private boolean copyEnabled() throws Exception {
        // Copy counts as enabled when the button is not disabled.
        Button copy = board.find("btnCopy");
        return !Fx.call(copy::isDisabled);
    }

    private boolean logShows(String line) throws Exception {
        TextArea log = board.find("txtLog");
        // The trailing newline makes the test wait until the whole line has been written, not just
        // a prefix of it.
        return SaturnBoard.waitFor(() -> log.getText().contains(line + "\n"));
    }

    private byte[] memory(long address, int length) throws Exception {
        byte[] data = new byte[length];
        // readFully throws EOFException if memory.bin ends before address plus length.
        try (RandomAccessFile memory = new RandomAccessFile(board.state().resolve("memory.bin").toFile(), "r")) {
            memory.seek(address);
            memory.readFully(data);
        }
        return data;
    }

    private void saveParameters(SaturnMemoryDemoParameters parameters) throws Exception {
        // Written before open so the page starts from these values.
        JAXBContext.newInstance(SaturnMemoryDemoParameters.class).createMarshaller().marshal(parameters, SaturnBoard.parameters().toFile());
    }

    @Test
    void pageShowsTheBoardAndTheMemoryBasesOfItsDataFile() throws Exception {
        open("SATM001A", 0x1003, false);

        assertEquals("Saturn Spartan 6 FPGA Module", board.text("lblDeviceName"));
        // Each destination's prompt shows its base address as the page reads it from the board's
        // data file.
        click(board.find("DDRSRAMD"));
        assertEquals("0", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
        click(board.find("BlockRAMD"));
        assertEquals("4000000", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
    }

    @Test
    void everySourceAndDestinationShowsItsFieldsAndEditsAreKept() throws Exception {
        open("SATM002A", 0x1003, false);
        for (String id : new String[] {"randomData", "dataPatterns", "fileS", "DDRSDRAMS", "BlockRAMS"}) {
            click(board.find(id));
            // Each source button's text is expected in the source label, and its pane must hold
            // fields.
            assertEquals(Fx.call(((Button) board.find(id))::getText), board.text("source"));
            assertFalse(Fx.call(((Parent) board.find("parameterPaneSrc")).getChildrenUnmodifiable()::isEmpty), id);
        }
        for (String id : new String[] {"fileD", "DDRSRAMD", "BlockRAMD"}) {
            click(board.find(id));
            assertEquals(Fx.call(((Button) board.find(id))::getText), board.text("destination"));
            assertFalse(Fx.call(((Parent) board.find("parameterPaneTgt")).getChildrenUnmodifiable()::isEmpty), id);
        }

        click(board.find("randomData"));
        type(fields("parameterPaneSrc").get(0), "100");
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "10");
        assertTrue(copyEnabled());

        String saved = Files.readString(SaturnBoard.parameters());
        // Fields are hexadecimal: "100" is saved as a length of 256 and "10" as tgtAddrDDR 16, on
        // edit and without any copy.
        assertTrue(saved.contains("<length>256</length>") && saved.contains("<tgtAddrDDR>16</tgtAddrDDR>"), saved);
        click(board.find("randomData"));
        // Switching sources back restores the value typed earlier.
        assertEquals("100", Fx.call(fields("parameterPaneSrc").get(0)::getText));
    }

    @Test
    void aLengthPastTheMemoryRegionIsRefused() throws Exception {
        open("SATM003A", 0x1003, false);
        click(board.find("randomData"));
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "10");

        // At DDR address 0x10, a length of 0x4000000 ends past the region, so a warning is logged
        // and copy is disabled.
        type(fields("parameterPaneTgt").get(1), "4000000");
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));
        assertFalse(copyEnabled());
        // 0x10 + 0x3FFFFF0 = 0x4000000, which ends exactly at the region limit and is accepted.
        type(fields("parameterPaneTgt").get(1), "3FFFFF0");
        assertTrue(copyEnabled());

        click(board.find("BlockRAMD"));
        type(fields("parameterPaneTgt").get(0), "4000000");
        // The log is cleared first so the warning checked next must come from this edit.
        click(board.find("btnClrLog"));
        // At block RAM base 0x4000000, a length of 0x2001 is one byte too many, while 0x2000 is
        // accepted.
        type(fields("parameterPaneTgt").get(1), "2001");
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));
        assertFalse(copyEnabled());
        // Address 0 lies outside the block RAM region, so copy stays disabled even with a length
        // that was accepted before.
        type(fields("parameterPaneTgt").get(0), "0");
        assertFalse(copyEnabled());
        type(fields("parameterPaneTgt").get(1), "2000");
        assertTrue(copyEnabled());
    }

    @Test
    void copyWritesTheBoardMemoryAndReadsItBackIntoAFile() throws Exception {
        Path target = files.resolve("ddr.bin");
        SaturnMemoryDemoParameters parameters = new SaturnMemoryDemoParameters();
        // A preset target file name sends the later file destination into the temporary folder.
        parameters.setTgtFileName(target.toString());
        saveParameters(parameters);
        open("SATM004A", 0x1003, true);

        click(board.find("dataPatterns"));
        // Comma-separated hex bytes form the pattern, and 0x10 bytes at 0x100 hold it four times.
        type(fields("parameterPaneSrc").get(0), "DE,AD,BE,EF");
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "100");
        type(fields("parameterPaneTgt").get(1), "10");
        click(board.find("btnCopy"));

        assertTrue(logShows("Verification completed successfully..."), log());
        // The log must begin with the connection line, so the copy started from a fresh
        // connection.
        assertTrue(log().startsWith("Connecting to device...\n"), log());
        assertEquals("Transfer completed!", board.text("configurationStatus"));
        byte[] pattern = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
        // Reads the 16 bytes at 0x100 back from memory.bin, checking each four-byte group in turn
        // against the pattern.
        byte[] written = memory(0x100, 16);
        for (int i = 0; i < 16; i += 4) {
            assertArrayEquals(pattern, Arrays.copyOfRange(written, i, i + 4));
        }

        click(board.find("DDRSDRAMS"));
        type(fields("parameterPaneSrc").get(0), "100");
        click(board.find("fileD"));
        Fx.run(() -> SaturnBoard.all(board.window.getCenter().lookup("#parameterPaneTgt"), javafx.scene.control.CheckBox.class).get(0).setSelected(false));
        click(board.find("btnCopy"));

        assertTrue(logShows("Write Successful"), log());
        // Waits for copy to be enabled again before reading the target file, and the file must
        // equal the 16 bytes read above.
        assertTrue(SaturnBoard.waitFor(() -> !board.window.getCenter().lookup("#btnCopy").isDisabled()), "the page is unlocked");
        assertArrayEquals(written, Files.readAllBytes(target));
    }

    @Test
    void dataPastTheAddressSpaceFailsTheTransfer() throws Exception {
        open("SATM005A", 0x1003, true);
        click(board.find("randomData"));
        click(board.find("BlockRAMD"));
        // 0xFFFFF000 + 0x2000 = 0x100001000, which passes 0xFFFFFFFF; the failure is expected from
        // verification, with the status in red.
        type(fields("parameterPaneTgt").get(0), "FFFFF000");
        type(fields("parameterPaneTgt").get(1), "2000");

        click(board.find("btnCopy"));

        assertTrue(logShows("Verification failed because the data exceeds memory size..."), log());
        assertEquals("Transfer failed!", board.text("configurationStatus"));
        assertTrue(Fx.call(((Label) board.find("configurationStatus"))::getStyle).contains("red"));
    }

    @Test
    void aBoardWithoutTheDemoGetsItProgrammedAndTheCopyRetried() throws Exception {
        // PID 0x1001 with no flash.bin: the first connection fails and the demo bitstream is
        // downloaded before the copy is retried.
        open("SATM006A", 0x1001, false);
        click(board.find("randomData"));
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "0");
        type(fields("parameterPaneTgt").get(1), "40");

        click(board.find("btnCopy"));

        assertTrue(logShows("Attempting to download Memory Demo bitstream..."), log());
        assertTrue(log().contains("Connection failed...\n"), log());
        // A longer 40-second wait covers the download followed by the retried copy.
        assertTrue(Fx.waitFor(() -> ((TextArea) board.window.getCenter().lookup("#txtLog")).getText()
                .contains("Verification completed successfully..."), 40000), log());
        byte[] demo = Files.readAllBytes(Paths.get("data/bitstreams/SaturnMemoryDemo16.bin"));
        // Only the first demo.length bytes of flash.bin are compared, since the flash may be
        // larger than the bitstream.
        assertArrayEquals(demo, Arrays.copyOf(Files.readAllBytes(board.state().resolve("flash.bin")), demo.length));
        assertEquals("Transfer completed!", board.text("configurationStatus"));
    }

    @Test
    void aDemoDownloadThatCannotStartUnlocksThePage() throws Exception {
        open("SATM009A", 0x1001, false);
        click(board.find("randomData"));
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "0");
        type(fields("parameterPaneTgt").get(1), "40");
        Fx.boards();

        click(board.find("btnCopy"));

        // After the failed download, copy and back must both be usable again.
        assertTrue(log().contains("Failed to download Memory Demo bitstream...\n"), log());
        assertTrue(copyEnabled());
        assertFalse(Fx.call(board.find("backtoDevoceInfo")::isDisabled));
    }

    @Test
    void logCanBeHiddenShownAndCleared() throws Exception {
        open("SATM007A", 0x1003, false);
        Node logPane = board.find("LogPane");
        click(board.find("randomData"));
        click(board.find("BlockRAMD"));
        // A length of 0x4000 is more than the 0x2000 bytes block RAM accepted above, so the log is
        // not empty.
        type(fields("parameterPaneTgt").get(1), "4000");
        assertFalse(log().isEmpty());

        // The icon toggles the log pane, hiding it and then showing it again.
        board.click("showlogicon");
        assertFalse(Fx.call(logPane::isVisible));
        board.click("showlogicon");
        assertTrue(Fx.call(logPane::isVisible));
        click(board.find("btnClrLog"));
        assertEquals("", log());
    }
}
