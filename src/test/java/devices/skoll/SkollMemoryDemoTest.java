/*
 * Exercises the memory demo page: choosing a source and destination, the parameter fields and
 * their saved copy, the length checks for each memory region, and copies that write to the board
 * and read back from it. The board's memory is read from memory.bin under board.state(), and its
 * flash from flash.bin. A test marks a board as already holding a design by writing a byte to
 * flash.bin before the page opens. Saved parameters are deleted before each test, so the page
 * starts from defaults unless a test marshals its own with JAXB first. Copy results are awaited by
 * polling the log text.
 */
package devices.skoll;

import static devices.skoll.SkollBoard.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.skoll.memorydemo.SkollMemoryDemoParameters;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
class SkollMemoryDemoTest {

    private SkollBoard board;

    @TempDir
    Path files;

    @BeforeAll
    static void toolkit() {
        Fx.start();
    }

    @BeforeEach
    void noSavedParameters() throws Exception {
        // Runs before every test so no parameters carry over from an earlier one.
        Files.deleteIfExists(SkollBoard.parameters());
    }

    @AfterEach
    void unplug() throws Exception {
        if (board != null) {
            board.cleanUp();
        }
    }

    /** The memory demo of a board; a board that holds a design answers Ping. */
    private void open(String serial, boolean programmed) throws Exception {
        board = SkollBoard.attach(serial);
        if (programmed) {
            // The state directory is created first so the flash file can be written into it. Any
            // content in flash.bin counts as a programmed board.
            Files.createDirectories(board.state());
            Files.write(board.state().resolve("flash.bin"), new byte[] {0x5A});
        }
        click(board.find("Memoryexerciserbtn"));
    }

    private List<TextField> fields(String pane) throws Exception {
        Parent parent = board.find(pane);
        // Returns the pane's fields in order. On the destination panes, index 0 is the address and
        // index 1 the length, as the tests below use them.
        return Fx.call(() -> SkollBoard.all(parent, TextField.class));
    }

    private void type(TextField field, String text) throws Exception {
        Fx.run(() -> field.setText(text));
    }

    private String log() throws Exception {
        TextArea log = board.find("txtLog");
        return Fx.call(log::getText);
    }

    private boolean copyEnabled() throws Exception {
        Button copy = board.find("btnCopy");
        return !Fx.call(copy::isDisabled);
    }

    private boolean logShows(String line) throws Exception {
        TextArea log = board.find("txtLog");
        // The line must be followed by a newline to count, so only a finished log line matches.
        return SkollBoard.waitFor(() -> log.getText().contains(line + "\n"));
    }

    private byte[] memory(long address, int length) throws Exception {
        byte[] data = new byte[length];
        // The file is opened read-only, and readFully throws if memory.bin ends before address +
        // length.
        try (RandomAccessFile memory = new RandomAccessFile(board.state().resolve("memory.bin").toFile(), "r")) {
            memory.seek(address);
            memory.readFully(data);
        }
        return data;
    }

    private void saveParameters(SkollMemoryDemoParameters parameters) throws Exception {
        // Written straight to the parameters file, which the page then reads when it opens.
        JAXBContext.newInstance(SkollMemoryDemoParameters.class).createMarshaller().marshal(parameters, SkollBoard.parameters().toFile());
    }

    @Test
    void pageShowsTheBoardAndTheMemoryBasesOfItsDataFile() throws Exception {
        open("SKOM001B", false);

        assertEquals("Skoll Kintex 7 FPGA Module", board.text("lblDeviceName"));
        click(board.find("DDRSRAMD"));
        // The prompts show each region's base address in hex: DDR starts at 0 and block RAM at
        // 10000000.
        assertEquals("0", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
        click(board.find("BlockRAMD"));
        assertEquals("10000000", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
    }

    @Test
    void everySourceAndDestinationShowsItsFieldsAndEditsAreKept() throws Exception {
        open("SKOM002B", false);
        // Each source button must copy its text into the source label and fill the source
        // parameter pane.
        for (String id : new String[] {"randomData", "dataPatterns", "fileS", "DDRSDRAMS", "BlockRAMS"}) {
            click(board.find(id));
            assertEquals(Fx.call(((Button) board.find(id))::getText), board.text("source"));
            assertFalse(Fx.call(((Parent) board.find("parameterPaneSrc")).getChildrenUnmodifiable()::isEmpty), id);
        }
        for (String id : new String[] {"fileD", "DDRSRAMD", "BlockRAMD"}) {
            click(board.find(id));
            assertEquals(Fx.call(((Button) board.find(id))::getText), board.text("destination"));
            assertFalse(Fx.call(((Parent) board.find("parameterPaneTgt")).getChildrenUnmodifiable()::isEmpty), id);
        }

        click(board.find("randomData"));
        // Fields take hex input. The length typed as 100 is saved as 256, and the target address
        // 10 as 16, so the saved XML holds decimal values.
        type(fields("parameterPaneSrc").get(0), "100");
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "10");
        assertTrue(copyEnabled());

        String saved = Files.readString(SkollBoard.parameters());
        assertTrue(saved.contains("<length>256</length>") && saved.contains("<tgtAddrDDR>16</tgtAddrDDR>"), saved);
        // Selecting random data again must restore the typed text, not the saved decimal.
        click(board.find("randomData"));
        assertEquals("100", Fx.call(fields("parameterPaneSrc").get(0)::getText));
    }

    @Test
    void aLengthPastTheMemoryRegionIsRefused() throws Exception {
        open("SKOM003B", false);
        click(board.find("randomData"));
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "10");

        // A DDR address of 0x10 with a length of 0x10000000 runs past the region, so a warning is
        // logged and copy is disabled.
        type(fields("parameterPaneTgt").get(1), "10000000");
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));
        assertFalse(copyEnabled());
        // Moving the address to 0x20 still overruns the region.
        type(fields("parameterPaneTgt").get(0), "20");
        assertFalse(copyEnabled());
        // 0x20 + 0xFFFFFE0 = 0x10000000, which ends exactly at the DDR limit and is accepted.
        type(fields("parameterPaneTgt").get(1), "FFFFFE0");
        assertTrue(copyEnabled());

        click(board.find("BlockRAMD"));
        type(fields("parameterPaneTgt").get(0), "10000000");
        // The log is cleared first so the warning checked next comes from the block RAM check, not
        // the earlier DDR one.
        click(board.find("btnClrLog"));
        // For block RAM the test expects a length of 2001 to be refused at either address and 2000
        // to be accepted.
        type(fields("parameterPaneTgt").get(1), "2001");
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));
        assertFalse(copyEnabled());
        type(fields("parameterPaneTgt").get(0), "10000010");
        assertFalse(copyEnabled());
        type(fields("parameterPaneTgt").get(1), "2000");
        assertTrue(copyEnabled());
    }

    @Test
    void copyWritesTheBoardMemoryAndReadsItBackIntoAFile() throws Exception {
        Path target = files.resolve("ddr.bin");
        // The file destination's name can only be set through saved parameters. Every other
        // setting keeps its default.
        SkollMemoryDemoParameters parameters = new SkollMemoryDemoParameters();
        parameters.setTgtFileName(target.toString());
        saveParameters(parameters);
        open("SKOM004B", true);

        click(board.find("dataPatterns"));
        // The pattern DE,AD,BE,EF goes to DDR address 0x100 with length 0x10, so memory.bin must
        // hold the 4-byte pattern four times starting at offset 0x100.
        type(fields("parameterPaneSrc").get(0), "DE,AD,BE,EF");
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "100");
        type(fields("parameterPaneTgt").get(1), "10");
        click(board.find("btnCopy"));

        assertTrue(logShows("Verification completed successfully..."), log());
        assertTrue(log().startsWith("Connecting to device...\n"), log());
        assertEquals("Transfer completed!", board.text("configurationStatus"));
        byte[] pattern = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
        byte[] written = memory(0x100, 16);
        for (int i = 0; i < 16; i += 4) {
            assertArrayEquals(pattern, Arrays.copyOfRange(written, i, i + 4));
        }

        // Reading back: DDR at 0x100 is the source and a file is the destination, with the first
        // checkbox cleared. The file must equal the same 16 bytes.
        click(board.find("DDRSDRAMS"));
        type(fields("parameterPaneSrc").get(0), "100");
        click(board.find("fileD"));
        Fx.run(() -> SkollBoard.all(board.window.getCenter().lookup("#parameterPaneTgt"), CheckBox.class).get(0).setSelected(false));
        click(board.find("btnCopy"));

        assertTrue(logShows("Write Successful"), log());
        // Waits for the copy button to be enabled again so the file is complete before it is read.
        assertTrue(SkollBoard.waitFor(() -> !board.window.getCenter().lookup("#btnCopy").isDisabled()), "the page is unlocked");
        assertArrayEquals(written, Files.readAllBytes(target));
    }

    @Test
    void dataPastTheAddressSpaceFailsTheTransfer() throws Exception {
        open("SKOM005B", true);
        click(board.find("randomData"));
        click(board.find("BlockRAMD"));
        // Block RAM address 0xFFFFF000 plus length 0x2000 ends at 0x100001000, beyond 32 bits. The
        // copy must log that the data exceeds memory size and turn the status red.
        type(fields("parameterPaneTgt").get(0), "FFFFF000");
        type(fields("parameterPaneTgt").get(1), "2000");

        click(board.find("btnCopy"));

        assertTrue(logShows("Verification failed because the data exceeds memory size..."), log());
        assertEquals("Transfer failed!", board.text("configurationStatus"));
        assertTrue(Fx.call(((Label) board.find("configurationStatus"))::getStyle).contains("red"));
    }

    @Test
    void aBoardWithoutTheDemoGetsItProgrammedAndTheCopyRetried() throws Exception {
        // The board holds no design, so the first connection fails. The page downloads the demo
        // bitstream and then retries the copy.
        open("SKOM006B", false);
        click(board.find("randomData"));
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "0");
        type(fields("parameterPaneTgt").get(1), "40");

        click(board.find("btnCopy"));

        assertTrue(logShows("Attempting to download Memory Demo bitstream..."), log());
        assertTrue(log().contains("Connection failed...\n"), log());
        // Programming is part of the retry, so this wait passes an explicit limit of 40000.
        assertTrue(Fx.waitFor(() -> ((TextArea) board.window.getCenter().lookup("#txtLog")).getText()
                .contains("Verification completed successfully..."), 40000), log());
        // The demo bitstream is read from data/bitstreams relative to the working directory, and
        // flash.bin must begin with its bytes.
        byte[] demo = Files.readAllBytes(Paths.get("data/bitstreams/SkollMemoryDemo.bin"));
        assertArrayEquals(demo, Arrays.copyOf(Files.readAllBytes(board.state().resolve("flash.bin")), demo.length));
        assertEquals("Transfer completed!", board.text("configurationStatus"));
    }

    @Test
    void logCanBeHiddenShownAndCleared() throws Exception {
        open("SKOM007B", false);
        Node logPane = board.find("LogPane");
        click(board.find("randomData"));
        click(board.find("BlockRAMD"));
        // A block RAM length of 4000 is past the limit, so a warning fills the log before it is
        // hidden and cleared.
        type(fields("parameterPaneTgt").get(1), "4000");
        assertFalse(log().isEmpty());

        // The icon toggles the log: one click hides the pane and the next shows it.
        board.click("showlogicon");
        assertFalse(Fx.call(logPane::isVisible));
        board.click("showlogicon");
        assertTrue(Fx.call(logPane::isVisible));
        click(board.find("btnClrLog"));
        assertEquals("", log());
    }

    @Test
    void aVerifiedCopyAfterAnUnverifiedOneIsReportedAgain() throws Exception {
        // An unverified copy runs first, then the same copy with verify checked. The second copy
        // must still log verification success and show Transfer completed!.
        open("SKOM008B", true);
        click(board.find("randomData"));
        type(fields("parameterPaneSrc").get(0), "40");
        click(board.find("DDRSRAMD"));
        type(fields("parameterPaneTgt").get(0), "0");
        CheckBox verify = Fx.call(() -> SkollBoard.all(board.window.getCenter().lookup("#parameterPaneTgt"), CheckBox.class).get(0));
        Fx.run(() -> verify.setSelected(false));
        click(board.find("btnCopy"));
        assertTrue(logShows("Write Successful"), log());
        assertTrue(SkollBoard.waitFor(() -> !board.window.getCenter().lookup("#btnCopy").isDisabled()), "the page is unlocked");

        Fx.run(() -> verify.setSelected(true));
        click(board.find("btnCopy"));

        assertTrue(logShows("Verification completed successfully..."), log());
        assertEquals("Transfer completed!", board.text("configurationStatus"));
        assertTrue(copyEnabled(), "the page is unlocked");
    }
}
