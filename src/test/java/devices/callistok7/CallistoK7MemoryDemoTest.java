/*
 * Tests the memory demo page: choosing a source and a destination by button id, typing parameters
 * into the text fields of the source and target panes, copying, then checking the status line, the
 * log and the board memory read back through IC. Most tests first program the flash with
 * CallistoK7Configurator so the memory answers; without that, the page has to download the demo
 * bitstream and retry. Parameters persist in CallistoK7MemDemoParameters.xml in the settings
 * folder, which one test writes beforehand.
 */
package devices.callistok7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bitstream.BitStream;

import com.numato.ic.IC;
import com.numato.ic.ICBoardInfo;

import devices.callistok7.configuration.CallistoK7ConfigurationSetup;
import devices.callistok7.configuration.CallistoK7Configurator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The memory demo (sources, destinations, copy and verify, the demo design). */
class CallistoK7MemoryDemoTest {

    /**
     * The bytes that repeated() cycles through, matching the pattern typed into the source pane.
     */
    private static final byte[] PATTERN = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};

    @TempDir
    Path tmp;

    Parent demo;

    @BeforeEach
    void attach() throws Exception {
        K7.attach();
    }

    /** The board holds a design (its flash is programmed), so its memory answers. */
    private void designLoaded() throws Exception {
        // run() is called on the test thread rather than a new one, so the flash is programmed
        // before the page opens.
        CallistoK7Configurator conf = new CallistoK7Configurator(K7.listed().GetDeviceInfo(),
                new CallistoK7ConfigurationSetup(new BitStream(K7.bitstream(tmp, "design.bit", 1024))));
        conf.InitConfigurator();
        conf.run();
    }

    private void open() throws Exception {
        demo = K7.openFromInfo("Memoryexerciserbtn");
    }

    private void choose(String buttonId) throws Exception {
        Fx.run(() -> K7.fire(demo, buttonId));
    }

    private List<Node> fields(String paneId) throws Exception {
        // The field indices used by type() follow this lookup order: the first field, then the
        // second.
        return Fx.call(() -> List.copyOf(K7.find(demo, paneId).lookupAll(".text-field")));
    }

    private void type(String paneId, int field, String text) throws Exception {
        TextField f = (TextField) fields(paneId).get(field);
        Fx.run(() -> f.setText(text));
    }

    private boolean copyEnabled() throws Exception {
        return Fx.call(() -> !K7.find(demo, "btnCopy").isDisabled());
    }

    /** Copy, then wait until the page unlocks; returns the status line. */
    private String copy(long millis) throws Exception {
        assertTrue(copyEnabled());
        Fx.run(() -> K7.fire(demo, "btnCopy"));
        assertTrue(Fx.waitFor(() -> !K7.find(demo, "btnCopy").isDisabled(), millis));
        // An empty string when the status label is hidden, as after an unverified copy.
        return Fx.call(() -> K7.find(demo, "configurationStatus").isVisible() ? K7.text(demo, "configurationStatus") : "");
    }

    private String log() throws Exception {
        return Fx.call(() -> ((TextArea) K7.find(demo, "txtLog")).getText());
    }

    private static byte[] memory(long addr, int len) throws Exception {
        // Returns len bytes at addr from the board; addr is narrowed to int, and 0x40000000, the
        // highest address used here, still fits.
        return new IC(new ICBoardInfo("", K7.SERIAL + "U3", 0, 0, 0)).Read((int) addr, len);
    }

    /**
     * With len 6 this gives DE AD BE EF DE AD.
     */
    private static byte[] repeated(int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = PATTERN[i % PATTERN.length];
        }
        return b;
    }

    @Test
    void randomDataToDdrIsVerifiedAndTheParametersAreKept() throws Exception {
        designLoaded();
        open();
        choose("randomData");
        type("parameterPaneSrc", 0, "100");
        // With a source but no destination chosen, copy stays disabled.
        assertFalse(copyEnabled());
        choose("DDRSRAMD");

        assertEquals("Transfer completed!", copy(20000));
        assertTrue(log().contains("Connecting to device...\n"));
        assertTrue(log().contains("Verification completed successfully...\n"));

        // Reopening shows the 100 typed before, so the parameters were saved; the back icon then
        // returns to the info page.
        open();
        choose("randomData");
        assertEquals("100", ((TextField) fields("parameterPaneSrc").get(0)).getText());
        Fx.run(() -> K7.fire(demo, "backtoDevoceInfo"));
        assertNotNull(K7.find(Fx.call(() -> K7.window.getCenter()), "lblSerialNum"));
    }

    @Test
    void aVerifiedCopyAfterAnUnverifiedOneEndsOnItsResult() throws Exception {
        designLoaded();
        open();
        choose("randomData");
        type("parameterPaneSrc", 0, "40");
        choose("BlockRAMD");
        CheckBox verify = Fx.call(() -> (CheckBox) K7.find(demo, "parameterPaneTgt").lookup(".check-box"));

        // Without verification no status is shown and the log ends at the write; with it back on,
        // the status comes from the verified copy.
        Fx.run(() -> verify.setSelected(false));
        assertEquals("", copy(20000));
        assertTrue(log().endsWith("Write Successful\n"));

        Fx.run(() -> verify.setSelected(true));
        assertEquals("Transfer completed!", copy(20000));
    }

    @Test
    void patternFillsBlockRamWhichCopiesToDdr() throws Exception {
        designLoaded();
        open();
        choose("dataPatterns");
        // Pattern bytes are typed as comma-separated hex, and the address and length fields take
        // hex too: 22 means 0x22 = 34 bytes.
        type("parameterPaneSrc", 0, "DE,AD,BE,EF");
        choose("BlockRAMD");
        type("parameterPaneTgt", 0, "40000000");
        type("parameterPaneTgt", 1, "22");
        assertEquals("Transfer completed!", copy(20000));
        assertArrayEquals(repeated(0x22), memory(0x40000000L, 0x22));

        // The second copy reads that Block RAM range and writes it to DDR at 0x3000, keeping the
        // length field of 0x22.
        choose("BlockRAMS");
        type("parameterPaneSrc", 0, "40000000");
        choose("DDRSRAMD");
        type("parameterPaneTgt", 0, "3000");
        assertEquals("Transfer completed!", copy(20000));
        assertArrayEquals(repeated(0x22), memory(0x3000, 0x22));
    }

    @Test
    void fileSourceStartsAtItsSavedOffset() throws Exception {
        designLoaded();
        // Bytes 100 to 163; offset 2 with length 8 selects indexes 2 to 9. The saved tgtAddrDDR
        // 8192 is decimal, which is 0x2000.
        byte[] data = new byte[64];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (100 + i);
        }
        File source = Files.write(tmp.resolve("source.bin"), data).toFile();
        Files.writeString(Fx.settings().resolve("CallistoK7MemDemoParameters.xml"), "<callistoK7MemoryDemoParameters>"
                + "<srcFileName>" + source + "</srcFileName><srcFileOffset>2</srcFileOffset><length>8</length>"
                + "<tgtAddrDDR>8192</tgtAddrDDR><checkVerify>true</checkVerify></callistoK7MemoryDemoParameters>");
        open();
        choose("fileS");
        choose("DDRSRAMD");

        assertEquals("2", ((TextField) fields("parameterPaneSrc").get(0)).getText());
        assertEquals("Transfer completed!", copy(20000));
        assertArrayEquals(Arrays.copyOfRange(data, 2, 10), memory(0x2000, 8));
    }

    @Test
    void rangesPastTheMemoryAreRefusedAndTheLogCanBeClearedAndHidden() throws Exception {
        open();
        choose("randomData");
        type("parameterPaneSrc", 0, "10");
        choose("DDRSRAMD");
        // 0x1FFFFFF8 + 0x11 = 0x20000009 passes the end, while 0x1FFFFFF8 + 8 ends exactly at
        // 0x20000000 and is accepted; for Block RAM, 0x2001 is refused and 0x2000 is accepted.
        type("parameterPaneTgt", 0, "1FFFFFF8");
        type("parameterPaneTgt", 1, "11");
        assertFalse(copyEnabled());
        assertTrue(log().contains("WARNING: Length exceeds size of memory mapped region!"));

        type("parameterPaneTgt", 1, "8");
        assertTrue(copyEnabled());
        choose("BlockRAMD");
        type("parameterPaneTgt", 1, "2001");
        assertFalse(copyEnabled());
        type("parameterPaneTgt", 1, "2000");
        assertTrue(copyEnabled());

        Fx.run(() -> K7.fire(demo, "btnClrLog"));
        assertEquals("", log());
        // Each click on the log icon toggles the log pane's visibility.
        Fx.run(() -> K7.click(K7.find(demo, "showlogicon")));
        assertFalse(Fx.call(() -> K7.find(demo, "LogPane").isVisible()));
        Fx.run(() -> K7.click(K7.find(demo, "showlogicon")));
        assertTrue(Fx.call(() -> K7.find(demo, "LogPane").isVisible()));
    }

    @Test
    void aBoardWithoutTheDemoDesignIsProgrammedAndTheCopyRetried() throws Exception {
        // Without designLoaded the copy first fails, so the page downloads the demo bitstream and
        // retries; the 45 s limit allows for that, and the flash must then begin with the demo
        // file's 4096 bytes.
        open();
        choose("randomData");
        type("parameterPaneSrc", 0, "80");
        choose("DDRSRAMD");

        assertEquals("Transfer completed!", copy(45000));
        String log = log();
        assertTrue(log.indexOf("Connection failed...") < log.indexOf("Attempting to download Memory Demo bitstream..."));
        assertTrue(log.contains("Verification completed successfully..."));
        assertArrayEquals(Files.readAllBytes(Path.of("data/bitstreams/CallistoK7MemoryDemo.bin")),
                Arrays.copyOf(Files.readAllBytes(K7.state().resolve("flash.bin")), 4096));
    }
}
