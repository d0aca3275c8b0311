/*
 * Drives the Proteus memory demo page. Each test starts from ProteusFx.reset(), then opens the
 * info page and fires its memory exerciser button. It picks a source and a destination with their
 * buttons, types into the text fields of the source and destination panes, and checks whether Copy
 * is enabled, the log text, the saved parameters file, the board's flash.bin and the output file.
 * copy() fires Copy, then polls until the back button is enabled again before it reads the status
 * label.
 */
package devices.proteus;

import static devices.proteus.ProteusFx.all;
import static devices.proteus.ProteusFx.center;
import static devices.proteus.ProteusFx.click;
import static devices.proteus.ProteusFx.fire;
import static devices.proteus.ProteusFx.infoPage;
import static devices.proteus.ProteusFx.node;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.proteus.memorydemo.ProteusMemoryDemoParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The memory demo on the board's DDR SDRAM and Block RAM. */
class ProteusMemoryDemoTest {

    /**
     * Each pair is a source button's fx:id and the text the "source" label should show once that
     * button is fired.
     */
    private static final String[][] SOURCES = {{"randomData", "Random Data"}, {"dataPatterns", "Data Pattern"},
            {"fileS", "File"}, {"DDRSDRAMS", "DDR SDRAM"}, {"BlockRAMS", "Block RAM"}};

    /**
     * Set by open(), and replaced when a test opens the page a second time.
     */
    private Parent page;

    @BeforeEach
    void freshBoard() throws Exception {
        ProteusFx.reset();
    }

    private void open() throws Exception {
        // center() returns whatever the memory exerciser button left in the window's centre; tests
        // then look up every node id in it.
        fire(infoPage(), "Memoryexerciserbtn");
        page = center();
    }

    /** The text fields of the source (parameterPaneSrc) or destination (parameterPaneTgt) pane. */
    private List<TextField> fields(String pane) throws Exception {
        // Fields are returned in scene-graph order, so index 0 is the pane's first field; for a
        // destination memory, field 0 takes the start address and field 1 the length.
        return Fx.call(() -> all(node(page, pane)).filter(n -> n instanceof TextField).map(n -> (TextField) n)
                .collect(Collectors.toList()));
    }

    private void type(String pane, int index, String text) throws Exception {
        // The field is found and its text set on the FX thread. Only the text changes; no
        // ActionEvent is fired.
        TextField field = fields(pane).get(index);
        Fx.run(() -> field.setText(text));
    }

    /** Ticks or clears the destination pane's Verify box; returns whether it was ticked. */
    private boolean verify(boolean on) throws Exception {
        // Returns the box's old state, so a test can read what the page loaded and set a new value
        // in the same call.
        return Fx.call(() -> {
            CheckBox box = all(node(page, "parameterPaneTgt")).filter(n -> n instanceof CheckBox)
                    .map(n -> (CheckBox) n).findFirst().get();
            boolean was = box.isSelected();
            box.setSelected(on);
            return was;
        });
    }

    private String log() throws Exception {
        return Fx.call(() -> ((TextArea) node(page, "txtLog")).getText());
    }

    /**
     * True means the Copy button is disabled.
     */
    private boolean copyOff() throws Exception {
        return Fx.call(() -> node(page, "btnCopy").isDisabled());
    }

    /** Copy, then wait for the page to unlock; the status line shown, or null when hidden. */
    private String copy(long millis) throws Exception {
        fire(page, "btnCopy");
        // Polls up to millis for the back button to be enabled again. If it times out, the current
        // log becomes the assertion message.
        assertTrue(Fx.waitFor(() -> !node(page, "backtoDevoceInfo").isDisabled(), millis), log());
        return Fx.call(() -> {
            Label status = node(page, "configurationStatus");
            // null when the status line is hidden; the first copy in
            // copyWritesBlockRamAndReadsItBackToAFile expects exactly that.
            return status.isVisible() ? status.getText() : null;
        });
    }

    private static void programmed() throws Exception {
        // After reset() the state folder is empty and flash.bin is absent; writing this single
        // byte gives the board a non-blank flash before the page opens.
        Files.write(ProteusFx.STATE.resolve("flash.bin"), new byte[] {0x12});
    }

    @Test
    void opensWithCopyOffAndTheBoardsMemoryMap() throws Exception {
        open();

        assertTrue(copyOff());
        assertEquals(ProteusFx.NAME, ((Label) node(page, "lblDeviceName")).getText());
        // The destination's first prompt shows the selected memory's base address: "0" for DDR
        // SDRAM and "60000000" for Block RAM.
        fire(page, "DDRSRAMD");
        assertEquals("0", fields("parameterPaneTgt").get(0).getPromptText());
        fire(page, "BlockRAMD");
        assertEquals("60000000", fields("parameterPaneTgt").get(0).getPromptText());
    }

    @Test
    void eachSourceShowsItsParametersAndCopyWaitsForThem() throws Exception {
        open();
        for (String[] s : SOURCES) {
            fire(page, s[0]);
            assertEquals(s[1], ((Label) node(page, "source")).getText());
            // The button just fired carries the "#007db8" style. randomData keeps that style only
            // while it is the selected source, and otherwise carries "#d6d9dd".
            assertTrue(((Button) node(page, s[0])).getStyle().contains("#007db8"));
            assertTrue(((Button) node(page, "randomData")).getStyle().contains(s[0].equals("randomData") ? "#007db8" : "#d6d9dd"));
            assertFalse(fields("parameterPaneSrc").isEmpty(), s[1]);
        }
        fire(page, "randomData");
        fire(page, "DDRSRAMD");
        // With only the destination start typed, Copy stays disabled; typing the source length
        // enables it.
        type("parameterPaneTgt", 0, "0");
        assertTrue(copyOff());
        type("parameterPaneSrc", 0, "100");
        assertFalse(copyOff());
    }

    @Test
    void aLengthPastTheMemoryIsRefused() throws Exception {
        open();
        fire(page, "randomData");
        fire(page, "DDRSRAMD");
        // Values are hex: 0x3FFFFF00 + 0x100 ends exactly at 0x40000000 and is accepted, while
        // 0x101 goes one past and is refused with the warning in the log. Block RAM is checked the
        // same way: 0x60000000 + 0x2000 is accepted and 0x2001 refused.
        type("parameterPaneTgt", 0, "3FFFFF00");
        type("parameterPaneTgt", 1, "100");
        assertFalse(copyOff());
        type("parameterPaneTgt", 1, "101");
        assertTrue(copyOff());
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));

        fire(page, "BlockRAMD");
        type("parameterPaneTgt", 0, "60000000");
        type("parameterPaneTgt", 1, "2000");
        assertFalse(copyOff());
        type("parameterPaneTgt", 1, "2001");
        assertTrue(copyOff());
    }

    @Test
    void parametersAreKeptForTheNextVisit() throws Exception {
        open();
        fire(page, "DDRSDRAMS");
        type("parameterPaneSrc", 0, "1000");
        type("parameterPaneSrc", 1, "40");
        fire(page, "BlockRAMD");
        type("parameterPaneTgt", 0, "60000100");
        // Parameters are saved while they are edited, so the file exists even though Copy was
        // never pressed.
        verify(false);
        assertTrue(Files.exists(ProteusFx.PARAMS));

        // Opening again rebuilds the page. The same source and destination buttons have to be
        // fired before their fields show the loaded values.
        open();
        fire(page, "DDRSDRAMS");
        fire(page, "BlockRAMD");
        assertEquals(List.of("1000", "40"), fields("parameterPaneSrc").stream().map(TextField::getText).collect(Collectors.toList()));
        assertEquals("60000100", fields("parameterPaneTgt").get(0).getText());
        // false here is the Verify state that was loaded, which proves the cleared box was saved.
        assertFalse(verify(false));
        assertFalse(copyOff());
    }

    @Test
    void aPatternThatDoesNotParseIsNotKept() throws Exception {
        open();
        fire(page, "dataPatterns");
        // "G4" is not a hex byte, so the second text is not kept. After switching away and back,
        // the field shows the last valid pattern, "12,34".
        type("parameterPaneSrc", 0, "12,34");
        type("parameterPaneSrc", 0, "12,G4");
        fire(page, "randomData");
        fire(page, "dataPatterns");
        assertEquals("12,34", fields("parameterPaneSrc").get(0).getText());
    }

    @Test
    void copyWritesBlockRamAndReadsItBackToAFile() throws Exception {
        programmed();
        File out = ProteusFx.WORK.resolve("out.bin").toFile();
        // Parameters holding only the output file's path are written before open() loads them, so
        // reading back to a file needs no file dialog.
        ProteusMemoryDemoParameters saved = new ProteusMemoryDemoParameters();
        saved.setTgtFileName(out.getPath());
        JAXBContext.newInstance(ProteusMemoryDemoParameters.class).createMarshaller().marshal(saved, ProteusFx.PARAMS.toFile());
        open();

        fire(page, "dataPatterns");
        type("parameterPaneSrc", 0, "12,34");
        fire(page, "BlockRAMD");
        type("parameterPaneTgt", 0, "60000000");
        // Length 0x10 gives 16 bytes of the repeated pattern, written to Block RAM from
        // 0x60000000. With Verify cleared, the status line stays hidden.
        type("parameterPaneTgt", 1, "10");
        verify(false);
        assertEquals(null, copy(10000));
        assertTrue(log().contains("Write Successful"));

        // The second copy reads Block RAM from 0x60000000 back into the saved output file, with
        // Verify ticked.
        fire(page, "BlockRAMS");
        type("parameterPaneSrc", 0, "60000000");
        fire(page, "fileD");
        verify(true);
        assertEquals("Transfer completed!", copy(10000));
        // Expected bytes alternate 0x12 and 0x34, which is the pattern "12,34" repeated over 16
        // bytes.
        byte[] expected = new byte[16];
        for (int i = 0; i < 16; i++) {
            expected[i] = (byte) (i % 2 == 0 ? 0x12 : 0x34);
        }
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    void copyProgramsTheMemoryDemoDesignIntoABlankBoardAndRetries() throws Exception {
        open();
        fire(page, "randomData");
        type("parameterPaneSrc", 0, "100");
        fire(page, "DDRSRAMD");
        type("parameterPaneTgt", 0, "0");

        // The flash is blank here, because reset() left no flash.bin. The test expects the first
        // connection to fail, the memory demo bitstream to be downloaded, and the copy to finish,
        // so it waits up to 40 seconds.
        fire(page, "btnCopy");
        assertTrue(Fx.waitFor(() -> ((Label) node(page, "configurationStatus")).getText().equals("Transfer completed!"), 40000), log());
        String log = log();
        assertTrue(log.indexOf("Connection failed...") < log.indexOf("Attempting to download Memory Demo bitstream..."), log);
        byte[] flash = Files.readAllBytes(ProteusFx.STATE.resolve("flash.bin"));
        // The board's flash must equal data/bitstreams/ProteusMemoryDemo.bin byte for byte; the
        // path is resolved against the working directory.
        assertArrayEquals(Files.readAllBytes(new File("data/bitstreams/ProteusMemoryDemo.bin").toPath()), flash);
    }

    @Test
    void logIsClearedAndHidden() throws Exception {
        open();
        // The log is given a line first, so clearing has something to remove.
        Fx.run(() -> ((TextArea) node(page, "txtLog")).appendText("old line\n"));

        fire(page, "btnClrLog");
        assertEquals("", log());
        // Each click on the icon toggles the log pane: the first hides it and the second shows it
        // again.
        Fx.run(() -> click(node(page, "showlogicon")));
        assertFalse(node(page, "LogPane").isVisible());
        Fx.run(() -> click(node(page, "showlogicon")));
        assertTrue(node(page, "LogPane").isVisible());
    }
}
