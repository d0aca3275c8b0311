/*
 * Drives the memory-demo page of the Mimas Artix 7 board through a Board fixture. Controls are
 * fired by id and text fields are set inside Fx.run. Results are read back from the log, the
 * status line, the Copy button and the files the fixture keeps under Board.STATE and
 * Board.PARAMETERS. Each test gets a fresh Board in attach, closes it in detach, and calls open()
 * before touching the page. Tests that need the board to answer call designLoaded before open();
 * the one that skips it relies on the page downloading the demo bitstream itself. Addresses,
 * lengths and pattern bytes are typed in hex.
 */
package devices.mimasa7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.mimasa7.memorydemo.MimasA7MemoryDemoParameters;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The memory-demo page and the range checks it rests on. */
class MimasA7MemoryDemoTest {

    /**
     * JUnit creates this directory for each test; the file-transfer test keeps its input and
     * output files here.
     */
    @TempDir
    Path dir;

    Board board;

    @BeforeEach
    void attach() throws Exception {
        // Every test works on its own Board, and detach also runs when a test fails, so each Board
        // gets closed.
        board = new Board();
    }

    @AfterEach
    void detach() throws Exception {
        board.close();
    }

    void open() throws Exception {
        // The demo page is reached by firing this button on the device page.
        board.fire("Memoryexerciserbtn");
    }

    /** The board holds a design, so the demo's Ping answers. */
    static void designLoaded() throws Exception {
        // Files.write does not create parent directories, so the state directory is made first.
        Files.createDirectories(Board.STATE);
        Files.write(Board.STATE.resolve("fpga.bin"), new byte[]{1});
    }

    /** The text fields of a parameter pane, in order (address, then length). */
    List<TextField> fields(String pane) throws Exception {
        Node node = board.node(pane);
        // The casts assume each .text-field match is a TextField; callers use index 0 for the
        // address and 1 for the length, so the result depends on the order lookupAll returns.
        return Fx.call(() -> node.lookupAll(".text-field").stream().map(n -> (TextField) n).collect(Collectors.toList()));
    }

    void type(TextField field, String text) throws Exception {
        // Setting the text is enough to trigger the page's checks: the range tests see the warning
        // and the Copy button change right after this call.
        Fx.run(() -> field.setText(text));
    }

    String log() throws Exception {
        TextArea log = board.node("txtLog");
        return Fx.call(log::getText);
    }

    boolean copyEnabled() throws Exception {
        return !Fx.call(() -> board.node("btnCopy").isDisabled());
    }

    boolean transfer(String result) throws Exception {
        board.fire("btnCopy");
        // Fires Copy and gives the transfer ten seconds to show the expected result.
        return shown(result, 10000);
    }

    /** Waits until the status line shows this result (it is hidden while a copy runs). */
    boolean shown(String result, long millis) throws Exception {
        Labeled status = board.node("configurationStatus");
        // Both conditions must hold at once, so a matching text on a hidden label does not count.
        return Fx.waitFor(() -> status.isVisible() && result.equals(status.getText()), millis);
    }

    @Test
    void pageShowsTheBoardAndTheAddressesOfItsDemoDesign() throws Exception {
        open();
        assertEquals("Mimas Artix 7 FPGA Module", board.text("lblDeviceName"));
        // The address prompt shows where the selected memory starts: 0 for DDR SDRAM and 10000000
        // (hex) for Block RAM.
        board.fire("DDRSRAMD");
        assertEquals("DDR SDRAM", board.text("destination"));
        assertEquals("0", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
        board.fire("BlockRAMD");
        assertEquals("10000000", Fx.call(fields("parameterPaneTgt").get(0)::getPromptText));
    }

    @Test
    void rangesPastTheMappedMemoryAreRefused() throws Exception {
        open();
        board.fire("randomData");
        board.fire("DDRSRAMD");
        List<TextField> ddr = fields("parameterPaneTgt");
        // DDR ends at 0x10000000: address 0xFFFFFF0 plus length 0x20 reaches 0x10000010 and is
        // refused with a warning, while length 0x10 ends exactly at 0x10000000 and is accepted.
        type(ddr.get(0), "FFFFFF0");
        type(ddr.get(1), "20");
        assertTrue(log().contains("WARNING: The data size will exceed the memory mapped region!"));
        assertFalse(copyEnabled());
        type(ddr.get(1), "10");
        assertTrue(copyEnabled());

        board.fire("BlockRAMD");
        List<TextField> bram = fields("parameterPaneTgt");
        // Block RAM spans 0x2000 bytes from 0x10000000: address 0 lies below it, and length 0x2001
        // is one byte too long even at the right address, so only 0x10000000 with 0x2000 enables
        // Copy.
        type(bram.get(0), "0");
        type(bram.get(1), "2001");
        assertFalse(copyEnabled());
        type(bram.get(0), "10000000");
        assertFalse(copyEnabled());
        type(bram.get(1), "2000");
        assertTrue(copyEnabled());

        // The accepted Block RAM values are persisted to the parameters file, read back here with
        // JAXB; the typed "10000000" comes back as 0x10000000.
        MimasA7MemoryDemoParameters saved = JAXB.unmarshal(Board.PARAMETERS.toFile(), MimasA7MemoryDemoParameters.class);
        assertEquals(0x10000000L, saved.getTgtAddrBRAM());
        assertEquals(0x2000L, saved.getLength());
    }

    @Test
    void patternIsWrittenToDdrAndVerified() throws Exception {
        designLoaded();
        open();
        board.fire("DDRSRAMD");
        board.fire("dataPatterns");
        // The pattern is given as hex bytes, and target address 100 means offset 0x100 in the
        // simulated memory.bin checked after the transfer; the length field keeps its default.
        type(fields("parameterPaneSrc").get(0), "11,22,33,44");
        type(fields("parameterPaneTgt").get(0), "100");
        assertTrue(transfer("Transfer completed!"));
        assertTrue(log().startsWith("Connecting to device..."));
        try (RandomAccessFile memory = new RandomAccessFile(Board.STATE.resolve("memory.bin").toFile(), "r")) {
            byte[] written = new byte[4];
            memory.seek(0x100);
            memory.readFully(written);
            assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, written);
        }
    }

    @Test
    void unverifiedCopyUnlocksOnWriteAndTheNextVerifiedCopyReportsItsResult() throws Exception {
        designLoaded();
        open();
        board.fire("randomData");
        board.fire("BlockRAMD");
        List<TextField> bram = fields("parameterPaneTgt");
        type(bram.get(0), "10000000");
        type(bram.get(1), "400");
        // The first check box in the target pane is the verify option; clearing it makes Copy only
        // write.
        CheckBox verify = Fx.call(() -> (CheckBox) board.node("parameterPaneTgt").lookup(".check-box"));
        Fx.run(() -> verify.setSelected(false));
        TextArea log = board.node("txtLog");
        Node copy = board.node("btnCopy");
        board.fire("btnCopy");
        // An unverified copy is judged by the log ending in "Write Successful" and Copy being
        // enabled again, not by the status line.
        assertTrue(Fx.waitFor(() -> log.getText().endsWith("Write Successful\n") && !copy.isDisabled(), 10000));

        // With verify turned back on, the next copy reports "Transfer completed!" and still leaves
        // Copy enabled.
        Fx.run(() -> verify.setSelected(true));
        assertTrue(transfer("Transfer completed!"));
        assertTrue(copyEnabled());
    }

    @Test
    void fileGoesToDdrFromItsOffsetAndDdrBackToAFile() throws Exception {
        designLoaded();
        Path in = Files.write(dir.resolve("in.bin"), new byte[]{0, 0, 0, 0, 5, 6, 7, 8, 9, 10, 11, 12});
        Path out = dir.resolve("out.bin");
        MimasA7MemoryDemoParameters parameters = new MimasA7MemoryDemoParameters();
        parameters.setSrcFileName(in.toString());
        parameters.setSrcFileOffset(4);
        parameters.setTgtFileName(out.toString());
        parameters.setSrcAddrDDR(-1);
        parameters.setTgtAddrDDR(-1);
        // The parameters are written before open() so the page starts with these file names and
        // this source offset.
        JAXB.marshal(parameters, Board.PARAMETERS.toFile());
        open();

        board.fire("DDRSRAMD");
        board.fire("fileS");
        List<TextField> ddr = fields("parameterPaneTgt");
        // Offset 4 skips the four leading zeros of in.bin, so the eight bytes 5 to 12 go to DDR at
        // 0x200; the second copy reads the same eight bytes back into out.bin.
        type(ddr.get(0), "200");
        type(ddr.get(1), "8");
        assertTrue(transfer("Transfer completed!"));

        board.fire("DDRSDRAMS");
        board.fire("fileD");
        type(fields("parameterPaneSrc").get(0), "200");
        type(fields("parameterPaneSrc").get(1), "8");
        assertTrue(transfer("Transfer completed!"));
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11, 12}, Files.readAllBytes(out));
    }

    @Test
    void boardWithoutDesignGetsTheDemoBitstreamAndTheCopyIsRetried() throws Exception {
        open();
        board.fire("DDRSRAMD");
        board.fire("dataPatterns");
        type(fields("parameterPaneSrc").get(0), "A5");
        type(fields("parameterPaneTgt").get(0), "0");
        // Without designLoaded the first connection fails; the log must show the page then
        // downloading the demo bitstream, and after the retry fpga.bin equals
        // data/bitstreams/MimasA7MemoryDemo.bin, hence the 25-second wait.
        board.fire("btnCopy");
        assertTrue(shown("Transfer completed!", 25000));
        String log = log();
        assertTrue(log.contains("Connection failed...\nAttempting to download Memory Demo bitstream..."));
        assertArrayEquals(Files.readAllBytes(Path.of("data/bitstreams/MimasA7MemoryDemo.bin")), Board.state("fpga.bin"));
    }

    @Test
    void logCanBeHiddenAndClearedAndBackReturnsToTheInfoPage() throws Exception {
        open();
        board.fire("randomData");
        board.fire("DDRSRAMD");
        // 0xFFFFFFF plus 0x10 runs past the DDR region, which puts a warning in the log so there
        // is something to hide and clear.
        type(fields("parameterPaneTgt").get(0), "FFFFFFF");
        type(fields("parameterPaneTgt").get(1), "10");
        assertFalse(log().isEmpty());
        // The log icon toggles the log pane: the first click hides it, the second shows it again.
        board.click("showlogicon");
        assertFalse(Fx.call(() -> board.node("LogPane").isVisible()));
        board.click("showlogicon");
        assertTrue(Fx.call(() -> board.node("LogPane").isVisible()));
        board.fire("btnClrLog");
        assertEquals("", log());
        // Back returns to the device information page, recognised by its serial number label.
        board.fire("backtoDevoceInfo");
        assertEquals(Board.SERIAL, board.text("lblSerialNum"));
    }
}
