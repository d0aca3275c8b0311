/*
 * Tests the Mimas A7 Mini memory-demo page by building it in the centre of a live window, driving
 * its radio buttons, text fields and check box on the FX thread, and reading back the log, status
 * label, saved parameter XML and the board's state files. Each test gets a fresh board, window and
 * settings from setUp, and tearDown removes them again. Copies run in the background, so tests
 * poll through copyEnds until the status shows and the copy button is enabled again. designLoaded
 * must run before page() and copy() for a test to skip the bitstream download.
 */
package devices.mimasa7mini;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.mimasa7mini.memorydemo.MimasA7MiniMemoryDemo;
import devices.mimasa7mini.memorydemo.MimasA7MiniMemoryDemoParameters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The memory-demo page. */
class MimasA7MiniMemoryDemoTest {

    /**
     * One helper per test instance. start() in setUp attaches the board and shows the window, and
     * stop() in tearDown hides it and deletes the files the test left.
     */
    private final MimasA7MiniUi ui = new MimasA7MiniUi();
    private DeviceInfo info;
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // The attached board's info, which every page() call passes to the demo page.
        info = ui.start();
    }

    @AfterEach
    void tearDown() throws Exception {
        ui.stop();
    }

    private void page() throws Exception {
        // Each call builds a new demo page and replaces the window's centre, so node lookups
        // afterwards find only this page's controls.
        Fx.run(() -> ui.borderPane.setCenter(new MimasA7MiniMemoryDemo(info, ui.borderPane).GetFeatureViewPane()));
    }

    private void designLoaded() throws Exception {
        // A one-byte fpga.bin in the board's state folder marks a design as loaded. Without it,
        // blankBoardGetsTheDemoBitstreamThenCopies shows the copy first failing to connect and
        // then downloading the demo bitstream.
        Files.createDirectories(MimasA7MiniUi.state());
        Files.write(MimasA7MiniUi.state().resolve("fpga.bin"), new byte[] {1});
    }

    private void pick(String id) throws Exception {
        Button button = ui.node(id);
        Fx.run(button::fire);
    }

    /** The text fields of a parameter pane, top to bottom. */
    private List<TextField> fields(String pane) throws Exception {
        Parent parent = ui.node(pane);
        return Fx.call(() -> parent.lookupAll(".text-field").stream().map(TextField.class::cast).collect(Collectors.toList()));
    }

    private void type(String pane, int field, String text) throws Exception {
        TextField target = fields(pane).get(field);
        Fx.run(() -> target.setText(text));
    }

    private CheckBox verify() throws Exception {
        Parent parent = ui.node("parameterPaneTgt");
        return Fx.call(() -> (CheckBox) parent.lookup(".check-box"));
    }

    private String log() throws Exception {
        TextArea log = ui.node("txtLog");
        return Fx.call(log::getText);
    }

    private boolean copyEnds(String status, long millis) throws Exception {
        Label label = ui.node("configurationStatus");
        Button copy = ui.node("btnCopy");
        // Returns whether, within millis, the status label became visible with exactly this text
        // and the copy button was enabled again. All three must hold, so a status that shows while
        // the copy is still running does not count.
        return Fx.waitFor(() -> label.isVisible() && status.equals(label.getText()) && !copy.isDisabled(), millis);
    }

    private void copy() throws Exception {
        pick("btnCopy");
    }

    /** Random data of 0x800 bytes to DDR at 0x100, as a user types it. */
    private void randomToDdr() throws Exception {
        pick("randomData");
        pick("DDRSRAMD");
        // The page reads the fields as hex: "800" is saved as length 2048 and "100" as target
        // address 256, as parametersAreSavedAndEnableCopy asserts.
        type("parameterPaneSrc", 0, "800");
        type("parameterPaneTgt", 0, "100");
    }

    @Test
    void pageReadsTheAutoConfiguration() throws Exception {
        page();
        Label name = ui.node("lblDeviceName");
        assertEquals(MimasA7MiniUi.NAME, Fx.call(name::getText));
        pick("DDRSDRAMS");
        TextField source = fields("parameterPaneSrc").get(0);
        // The DDR source address prompt is "0" and the Block RAM target prompt is "10000000", both
        // values the page fills in by itself.
        assertEquals("0", Fx.call(source::getPromptText));
        pick("BlockRAMD");
        TextField target = fields("parameterPaneTgt").get(0);
        assertEquals("10000000", Fx.call(target::getPromptText));
    }

    @Test
    void parametersAreSavedAndEnableCopy() throws Exception {
        page();
        Button copy = ui.node("btnCopy");
        pick("randomData");
        TextField length = fields("parameterPaneSrc").get(0);
        assertEquals("800", Fx.call(length::getPromptText));
        pick("DDRSRAMD");
        // The copy button stays disabled until the page has both a length and a target address.
        assertTrue(Fx.call(copy::isDisabled));

        type("parameterPaneSrc", 0, "800");
        // The length typed in the source pane is copied into the target pane's second field.
        TextField target = fields("parameterPaneTgt").get(1);
        assertEquals("800", Fx.call(target::getText));
        type("parameterPaneTgt", 0, "100");

        assertFalse(Fx.call(copy::isDisabled));
        // The page saves the parameters as XML while the user types, before any copy runs.
        String saved = Files.readString(MimasA7MiniUi.parameters());
        assertTrue(saved.contains("<length>2048</length>"), saved);
        assertTrue(saved.contains("<tgtAddrDDR>256</tgtAddrDDR>"), saved);
    }

    @Test
    void randomDataIsCopiedToDdrAndVerified() throws Exception {
        designLoaded();
        page();
        randomToDdr();

        copy();

        assertTrue(copyEnds("Transfer completed!", 10000));
        assertTrue(log().contains("Connecting to device..."));
        assertTrue(log().contains("Verification completed successfully..."));
        // Bytes 0x100 up to 0x900 are the 0x800 bytes the copy wrote at target address 0x100. They
        // must not all be zero, which shows random data arrived.
        byte[] written = Arrays.copyOfRange(Files.readAllBytes(MimasA7MiniUi.state().resolve("memory.bin")), 0x100, 0x900);
        assertFalse(Arrays.equals(new byte[0x800], written));
    }

    @Test
    void copyWithoutVerifyThenWithVerify() throws Exception {
        designLoaded();
        page();
        pick("dataPatterns");
        pick("BlockRAMD");
        // The pattern "12,34" with length "10" (hex, so 16 bytes) gives 12 34 repeated eight times
        // at 0x10000000, which is what the expected array holds.
        type("parameterPaneSrc", 0, "12,34");
        type("parameterPaneTgt", 1, "10");
        type("parameterPaneTgt", 0, "10000000");
        CheckBox verify = verify();
        // With verify off the log ends with "Write Successful", so the first copy waits only for
        // the button to be enabled again rather than for a status text.
        Fx.run(() -> verify.setSelected(false));
        Button copy = ui.node("btnCopy");

        copy();
        assertTrue(Fx.waitFor(() -> !copy.isDisabled(), 10000));
        assertTrue(log().endsWith("Write Successful\n"));
        byte[] memory = Files.readAllBytes(MimasA7MiniUi.state().resolve("memory.bin"));
        byte[] expected = new byte[16];
        for (int i = 0; i < expected.length; i += 2) {
            expected[i] = 0x12;
            expected[i + 1] = 0x34;
        }
        assertArrayEquals(expected, Arrays.copyOfRange(memory, 0x10000000, 0x10000010));

        // The same parameters are then copied with verify on, which must end in the completed
        // status.
        Fx.run(() -> verify.setSelected(true));
        copy();
        assertTrue(copyEnds("Transfer completed!", 10000));
    }

    @Test
    void ddrIsReadIntoAFile() throws Exception {
        designLoaded();
        byte[] data = "memory demo bytes, thirty-two!!!".getBytes();
        // Writes the 32-byte string straight to board memory at 0x100 through the board library,
        // before the page opens.
        new XBLite(new XBLiteBoardInfo("", "MMNT001A")).Write(0x100, data);
        File out = dir.resolve("out.bin").toFile();
        MimasA7MiniMemoryDemoParameters parameters = new MimasA7MiniMemoryDemoParameters();
        parameters.setSrcAddrDDR(0x100);
        parameters.setLength(data.length);
        parameters.setSrcFileOffset(-1);
        parameters.setTgtAddrDDR(-1);
        parameters.setTgtFileName(out.getAbsolutePath());
        // The parameters file is written before page() so that the page opens with these
        // addresses, this length and this output file.
        JAXBContext.newInstance(MimasA7MiniMemoryDemoParameters.class).createMarshaller().marshal(parameters, MimasA7MiniUi.parameters().toFile());
        page();
        pick("DDRSDRAMS");
        pick("fileD");

        copy();

        assertTrue(copyEnds("Transfer completed!", 10000));
        // The output file must hold exactly the 32 bytes seeded at 0x100.
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    void blankBoardGetsTheDemoBitstreamThenCopies() throws Exception {
        page();
        randomToDdr();

        copy();

        // A longer 25 s limit covers the bitstream download that comes before the copy.
        assertTrue(copyEnds("Transfer completed!", 25000));
        assertTrue(log().contains("Connection failed..."));
        assertTrue(log().contains("Attempting to download Memory Demo bitstream..."));
        // After the download, the board's fpga.bin holds the same bytes as the demo bitstream
        // file.
        assertArrayEquals(Files.readAllBytes(Paths.get("data/bitstreams/MimasA7MiniMemoryDemo.bin")),
                Files.readAllBytes(MimasA7MiniUi.state().resolve("fpga.bin")));
    }

    @Test
    void lengthsPastTheMemoryRegionsAreRefused() throws Exception {
        page();
        Button copy = ui.node("btnCopy");
        pick("randomData");
        pick("DDRSRAMD");
        // 0xFFFFF00 + 0x200 = 0x10000100, so the range runs past the DDR region, and the page logs
        // a warning and keeps copy disabled.
        type("parameterPaneTgt", 0, "FFFFF00");
        type("parameterPaneTgt", 1, "200");
        assertTrue(log().contains("WARNING: The data size will exceed the memory mapped region!"));
        assertTrue(Fx.call(copy::isDisabled));

        pick("BlockRAMD");
        type("parameterPaneTgt", 0, "10000000");
        // The log is cleared first so that the next check can only match a warning caused by the
        // 0x2001-byte Block RAM length.
        Fx.run(() -> ((TextArea) ui.borderPane.getCenter().lookup("#txtLog")).clear());
        type("parameterPaneTgt", 1, "2001");
        assertTrue(log().contains("WARNING: The data size will exceed the memory mapped region!"));
        assertTrue(Fx.call(copy::isDisabled));
    }

    @Test
    void logCanBeClearedAndHiddenAndPageGoesBack() throws Exception {
        page();
        pick("DDRSRAMD");
        // 0xFFFFFFF + 0x100 also runs past the region, which puts a warning in the log so that
        // clear has text to remove.
        type("parameterPaneTgt", 0, "FFFFFFF");
        type("parameterPaneTgt", 1, "100");
        assertFalse(log().isEmpty());
        pick("btnClrLog");
        assertEquals("", log());

        Pane logPane = ui.node("LogPane");
        javafx.scene.Node icon = ui.node("showlogicon");
        // Each click on the icon toggles the log pane: the first click hides it and the second
        // shows it again.
        Fx.run(() -> MimasA7MiniUi.click(icon));
        assertFalse(Fx.call(logPane::isVisible));
        Fx.run(() -> MimasA7MiniUi.click(icon));
        assertTrue(Fx.call(logPane::isVisible));

        // The hyperlink is only checked for a handler. It is never fired.
        assertNotNull(Fx.call(() -> ((Hyperlink) ui.borderPane.getCenter().lookup(".hyperlink")).getOnAction()));
        pick("backtoDevoceInfo");
        // The back button brings up the device info page, which is recognised by its XVC server
        // button.
        assertNotNull(ui.node("btnXVCServer"));
    }
}
