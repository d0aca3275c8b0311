/*
 * Exercises the Mimas A7 Mini add-configuration and configuration pages through a MimasA7MiniUi
 * fixture that each test starts and stops. Setups are prepared by marshalling a setup model
 * straight to the fixture's setups file, and the page under test is built and placed in the centre
 * of ui.borderPane. Tests then click images, fire buttons and send synthetic key and drag events.
 * They check labels, the saved setups file as text, and the fixture's simulated fpga.bin and
 * flash.bin. Background operations are awaited through waitStatus, which also waits for the page
 * to unlock, and the row helpers reach controls by position inside each list cell's graphic.
 */
package devices.mimasa7mini;

import static devices.mimasa7mini.MimasA7MiniUi.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bitstream.BitStream;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;
import com.sun.javafx.tk.Toolkit;

import devices.devicedb.DeviceInfo;
import devices.mimasa7mini.addconfiguration.MimasA7MiniAddConfiguration;
import devices.mimasa7mini.configuration.MimasA7MiniConfiguration;
import devices.mimasa7mini.configuration.MimasA7MiniConfigurationSetup;
import devices.mimasa7mini.configuration.MimasA7MiniconfigurationSetupModel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The add-configuration and configuration pages. */
class MimasA7MiniConfigurationTest {

    private final MimasA7MiniUi ui = new MimasA7MiniUi();
    private DeviceInfo info;
    /**
     * Bitstreams and other input files for a test are created in this per-test directory.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // start() returns the DeviceInfo that every page here is constructed with.
        info = ui.start();
    }

    @AfterEach
    void tearDown() throws Exception {
        ui.stop();
    }

    private File bitstream(String name, int seed) throws Exception {
        // Produces 3000 bytes where byte i is i * seed + 7 cut to a byte, so different seeds give
        // different files; with seed 3, i = 100 gives 307, stored as 51.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * seed + 7);
        }
        return Files.write(dir.resolve(name), data).toFile();
    }

    private void saveSetups(File... files) throws Exception {
        MimasA7MiniconfigurationSetupModel model = new MimasA7MiniconfigurationSetupModel();
        for (File file : files) {
            // Each file is wrapped in a BitStream and a setup in the given order; the model is
            // then marshalled with JAXB to the file the configuration page loads, replacing what
            // was saved before.
            model.AddConfigurationSetup(new MimasA7MiniConfigurationSetup(new BitStream(file)));
        }
        JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class).createMarshaller().marshal(model, MimasA7MiniUi.setups().toFile());
    }

    /** Shows the configuration page and waits until a setup is selected. */
    private ListView<MimasA7MiniConfigurationSetup> configurationPage() throws Exception {
        // A new configuration page is built on each call; its selection is not in place at once,
        // so the list is polled for up to five seconds.
        Fx.run(() -> ui.borderPane.setCenter(new MimasA7MiniConfiguration(info, ui.borderPane).GetFeatureViewPane()));
        ListView<MimasA7MiniConfigurationSetup> list = ui.node("listConfigurationSetup");
        assertTrue(Fx.waitFor(() -> list.getSelectionModel().getSelectedItem() != null, 5000));
        return list;
    }

    /** The row cells of the list: left box (radio, name, comment icon, "See comments"), right box (status, icon, trash). */
    private List<BorderPane> rows(ListView<?> list) throws Exception {
        return Fx.call(() -> {
            List<BorderPane> rows = new ArrayList<>();
            // Only cells with an index of 0 or more, a visible parent and a BorderPane graphic are
            // kept, which leaves out spare cells the list holds without a row.
            for (Node node : list.lookupAll(".list-cell")) {
                ListCell<?> cell = (ListCell<?>) node;
                if (cell.getIndex() >= 0 && cell.getParent().isVisible() && cell.getGraphic() instanceof BorderPane) {
                    // The result is indexed by row: it is padded with nulls up to each cell's
                    // index, so if only row 1 were found the list would be [null, row1].
                    while (rows.size() <= cell.getIndex()) {
                        rows.add(null);
                    }
                    rows.set(cell.getIndex(), (BorderPane) cell.getGraphic());
                }
            }
            return rows;
        });
    }

    private static Node left(BorderPane row, int i) {
        // Positions follow the layout given above rows: left 0 is the radio button and 3 the "See
        // comments" label; right 0 is the status and 2 the trash icon.
        return ((HBox) row.getLeft()).getChildren().get(i);
    }

    private static Node right(BorderPane row, int i) {
        return ((HBox) row.getRight()).getChildren().get(i);
    }

    private boolean waitStatus(String text) throws Exception {
        Label status = ui.node("configurationStatus");
        Node back = ui.node("backtoDevoceInfo");
        // An operation is finished when the status shows the text and the back button is enabled
        // again; the page gets up to twenty seconds.
        return Fx.waitFor(() -> text.equals(status.getText()) && !back.isDisabled(), 20000);
    }

    private void clickNode(String id) throws Exception {
        Node node = ui.node(id);
        Fx.run(() -> click(node));
    }

    private static DialogPane dialog() {
        // Scans every window for a showing one with a dialog pane at or under its root, returning
        // null when there is none, which the tests poll for.
        for (Window window : Window.getWindows()) {
            Node pane = window.getScene().getRoot().lookup(".dialog-pane");
            if (window.isShowing() && pane instanceof DialogPane) {
                return (DialogPane) pane;
            }
        }
        return null;
    }

    private static String saved() throws Exception {
        // The setups file is read as raw text so tests can look for paths, names and comments with
        // contains.
        return Files.readString(MimasA7MiniUi.setups());
    }

    @Test
    void droppedBitAndBinFilesBecomeSetups() throws Exception {
        File bin = bitstream("top.bin", 3);
        File text = Files.writeString(dir.resolve("notes.txt"), "x").toFile();
        Fx.run(() -> ui.borderPane.setCenter(new MimasA7MiniAddConfiguration(info, ui.borderPane).GetFeatureViewPane()));
        BorderPane target = ui.node("DragTarget");
        Button add = ui.node("btnAddConfigSetup");

        Fx.run(() -> {
            // The toolkit's local clipboard knows no transfer modes; a drag offers copy or move.
            TKClipboard local = Toolkit.getToolkit().createLocalClipboard();
            // Every method but getTransferModes is passed to the local clipboard, so the dragboard
            // stores and returns content normally while reporting copy and move as allowed.
            Dragboard board = DragboardHelper.createDragboard((TKClipboard) Proxy.newProxyInstance(TKClipboard.class.getClassLoader(),
                    new Class<?>[] {TKClipboard.class}, (proxy, method, args) -> method.getName().equals("getTransferModes")
                            ? EnumSet.of(TransferMode.COPY, TransferMode.MOVE) : method.invoke(local, args)));
            ClipboardContent content = new ClipboardContent();
            // One .bin file and one text file are offered together; only the .bin file should
            // become a setup.
            content.putFiles(Arrays.asList(bin, text));
            board.setContent(content);
            // Dragging over the target hides the add button and leaving it shows the button again;
            // the drop then adds the setups.
            Event.fireEvent(target, new DragEvent(DragEvent.DRAG_OVER, board, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
            assertFalse(add.isVisible());
            Event.fireEvent(target, new DragEvent(DragEvent.DRAG_EXITED, board, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
            assertTrue(add.isVisible());
            Event.fireEvent(target, new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
        });

        // After the drop the page shows the setup list, which must hold one item, and the saved
        // file names the .bin path but not notes.txt.
        ListView<MimasA7MiniConfigurationSetup> list = ui.node("listConfigurationSetup");
        assertNotNull(list);
        assertEquals(1, Fx.call(() -> list.getItems().size()));
        assertTrue(saved().contains(bin.getAbsolutePath()));
        assertFalse(saved().contains("notes.txt"));
    }

    @Test
    void addPageGoesBackToDeviceInformation() throws Exception {
        Fx.run(() -> ui.borderPane.setCenter(new MimasA7MiniAddConfiguration(info, ui.borderPane).GetFeatureViewPane()));
        Label name = ui.node("lblDeviceName");
        assertEquals(MimasA7MiniUi.NAME, Fx.call(name::getText));
        Button back = ui.node("backtoDevoceInfo");
        // Back leads to the device information page, recognised by its XVC server button.
        Fx.run(back::fire);
        assertNotNull(ui.node("btnXVCServer"));
    }

    @Test
    void listShowsSetupsAndSelectionFillsDetails() throws Exception {
        saveSetups(bitstream("a.bin", 3), bitstream("b.bin", 5));
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();
        Label name = ui.node("lblConfigurationName");
        Label file = ui.node("fileNamelbl");
        ImageView run = ui.node("btnRun");

        // Which of the two setups starts selected is read from the list, not assumed, and the
        // names array is indexed by it.
        int selected = Fx.call(() -> list.getSelectionModel().getSelectedIndex());
        String[] names = {"a.bin", "b.bin"};
        assertEquals(names[selected], Fx.call(name::getText));
        assertEquals("File name: " + names[selected], Fx.call(file::getText));
        assertFalse(Fx.call(run::isDisabled));
        List<BorderPane> rows = rows(list);
        assertEquals(2, rows.size());
        // Row 1 shows the "See comments" label on the left and the "Ready!" status on the right.
        assertEquals("See comments", Fx.call(() -> ((Label) left(rows.get(1), 3)).getText()));
        assertEquals("Ready!", Fx.call(() -> ((Label) right(rows.get(1), 0)).getText()));

        // With two rows, 1 - selected is the other row; firing its radio button moves the list
        // selection and refills the name and file labels.
        RadioButton other = (RadioButton) left(rows.get(1 - selected), 0);
        Fx.run(other::fire);
        assertEquals(names[1 - selected], Fx.call(name::getText));
        assertEquals("File name: " + names[1 - selected], Fx.call(file::getText));
        assertEquals(1 - selected, Fx.call(() -> list.getSelectionModel().getSelectedIndex()));
    }

    @Test
    void deletingTheLastSetupReturnsToAddPage() throws Exception {
        saveSetups(bitstream("a.bin", 3), bitstream("b.bin", 5));
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();

        // The selected setup's file name is kept to check that deleting row 0 removes it from the
        // saved file.
        String first = Fx.call(() -> list.getSelectionModel().getSelectedItem().getBitStreamFileName());
        Node trash = right(rows(list).get(0), 2);
        Fx.run(() -> click(trash));
        assertTrue(Fx.waitFor(() -> list.getItems().size() == 1, 5000));
        assertFalse(saved().contains(first));
        // After a deletion a setup is selected again before the next row lookup, which then finds
        // the remaining setup at index 0.
        assertTrue(Fx.waitFor(() -> list.getSelectionModel().getSelectedItem() != null, 5000));

        Node last = right(rows(list).get(0), 2);
        // Deleting the last setup replaces the page with the add page and its drag target, and
        // leaves no .bin path in the saved file.
        Fx.run(() -> click(last));
        assertNotNull(ui.node("DragTarget"));
        assertFalse(saved().contains(".bin"));
    }

    @Test
    void renameSavesNameAndEscapeCancels() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        configurationPage();
        TextField field = ui.node("txtConfigurationName");
        Label name = ui.node("lblConfigurationName");

        // The pencil shows the name field; an ActionEvent, as sent by Enter, commits the name to
        // the label and to the saved bitStreamconfigName element.
        clickNode("imgEditConfigurationName");
        assertTrue(Fx.call(field::isVisible));
        Fx.run(() -> {
            field.setText("Blinky");
            field.fireEvent(new ActionEvent());
        });
        assertEquals("Blinky", Fx.call(name::getText));
        assertTrue(saved().contains("<bitStreamconfigName>Blinky</bitStreamconfigName>"));

        clickNode("imgEditConfigurationName");
        // Escape hides the field without taking the new text, so the label keeps the last
        // committed name.
        Fx.run(() -> {
            field.setText("Other");
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Blinky", Fx.call(name::getText));
    }

    @Test
    void commentsAreSavedFromThePopup() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();

        // The "See comments" label opens a stage titled after the file name, found by that title
        // among the open windows.
        Node comments = left(rows(list).get(0), 3);
        Fx.run(() -> click(comments));
        Stage popup = Fx.call(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && "Comments: a.bin".equals(((Stage) w).getTitle())).findFirst().orElse(null));
        assertNotNull(popup);
        Fx.run(() -> {
            TextArea text = (TextArea) popup.getScene().getRoot().lookup(".text-area");
            text.setText("Works on rev B");
            // The text is typed, TAB is pressed and the popup closed, after which the comment must
            // be in the saved file.
            text.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, false, false, false, false));
            popup.close();
        });
        assertTrue(saved().contains("Works on rev B"));
    }

    @Test
    void targetButtonsSwitchBetweenSramAndFlash() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();
        Button sram = ui.node("SRAM");
        Button flash = ui.node("FlashMemory");
        ImageView erase = ui.node("eraseNow");
        ImageView verify = ui.node("verifyNow");

        // SRAM mode disables erase and verify and marks the selected setup for the FPGA only;
        // flash mode enables both and marks it for flash only.
        Fx.run(sram::fire);
        assertTrue(Fx.call(erase::isDisabled));
        assertTrue(Fx.call(verify::isDisabled));
        assertTrue(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFPGA()));
        assertFalse(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFlash()));

        Fx.run(flash::fire);
        assertFalse(Fx.call(erase::isDisabled));
        assertFalse(Fx.call(verify::isDisabled));
        assertTrue(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFlash()));
        assertFalse(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFPGA()));
    }

    @Test
    void runInSramModeLoadsTheFpga() throws Exception {
        File file = bitstream("a.bin", 3);
        saveSetups(file);
        configurationPage();
        Button sram = ui.node("SRAM");
        Fx.run(sram::fire);

        // A run in SRAM mode copies the bitstream's bytes into the simulated fpga.bin.
        clickNode("btnRun");

        assertTrue(waitStatus("Configuration completed"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(MimasA7MiniUi.state().resolve("fpga.bin")));
    }

    @Test
    void eraseClearsFlashAndRunThenAsksForASelection() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        configurationPage();

        // Erase leaves flash.bin at 16777216 bytes (16 MiB) with every byte 0xFF; the loop counts
        // any byte that is not.
        clickNode("eraseNow");
        assertTrue(waitStatus("Erase completed"));
        byte[] flash = Files.readAllBytes(MimasA7MiniUi.state().resolve("flash.bin"));
        assertEquals(16777216, flash.length);
        int notErased = 0;
        for (byte b : flash) {
            notErased += b != (byte) 0xFF ? 1 : 0;
        }
        assertEquals(0, notErased);

        // The erase cleared the selection: Run asks for one.
        ImageView run = ui.node("btnRun");
        // Platform.runLater returns without waiting for the click to be handled, so the test
        // thread can poll for the dialog while it is showing and press OK.
        Platform.runLater(() -> click(run));
        assertTrue(Fx.waitFor(() -> dialog() != null, 5000));
        assertEquals("Please select configuration.", Fx.call(() -> dialog().getContentText()));
        Fx.run(() -> ((Button) dialog().lookupButton(ButtonType.OK)).fire());
        assertTrue(Fx.waitFor(() -> dialog() == null, 5000));
    }

    @Test
    void flashRunVerifiesAndVerifyFailsAfterErase() throws Exception {
        File file = bitstream("a.bin", 3);
        saveSetups(file);
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();
        Button flash = ui.node("FlashMemory");
        Fx.run(flash::fire);

        // A flash run writes the bitstream to the start of flash.bin and must not create fpga.bin.
        clickNode("btnRun");
        assertTrue(waitStatus("Configuration completed"));
        byte[] data = Files.readAllBytes(file.toPath());
        assertArrayEquals(data, Arrays.copyOf(Files.readAllBytes(MimasA7MiniUi.state().resolve("flash.bin")), data.length));
        assertFalse(Files.exists(MimasA7MiniUi.state().resolve("fpga.bin")));

        clickNode("verifyNow");
        assertTrue(waitStatus("Verify completed"));

        // After an erase flash holds only 0xFF; refresh brings back a selection, and verify must
        // then report a failure.
        clickNode("eraseNow");
        assertTrue(waitStatus("Erase completed"));
        clickNode("refresh");
        assertTrue(Fx.waitFor(() -> list.getSelectionModel().getSelectedItem() != null, 5000));
        clickNode("verifyNow");
        assertTrue(waitStatus("Verify failed"));
    }

    @Test
    void setupWithMissingFileStillLocksAndUnlocksThePage() throws Exception {
        // The setup points at a file that was never created.
        saveSetups(new File(dir.toFile(), "moved.bin"));
        configurationPage();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // The FX thread's uncaught-exception handler is swapped for one that collects errors and
        // is put back in finally, so the swap does not outlast the test; an empty list at the end
        // means nothing was thrown there.
        Thread.UncaughtExceptionHandler before = Fx.call(() -> Thread.currentThread().getUncaughtExceptionHandler());
        Fx.run(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e)));
        try {
            clickNode("eraseNow");
            Button add = ui.node("btnAddConfigSetup");
            // Even with the file missing, erase must complete and unlock the page, shown by the
            // add button being enabled.
            assertTrue(waitStatus("Erase completed"));
            assertFalse(Fx.call(add::isDisabled));
        } finally {
            Fx.run(() -> Thread.currentThread().setUncaughtExceptionHandler(before));
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void runAndEraseWithTheBoardUnpluggedUnlockThePage() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        ListView<MimasA7MiniConfigurationSetup> list = configurationPage();
        Button back = ui.node("backtoDevoceInfo");
        // After Fx.boards(), run and erase are each checked right after their click: the back
        // button must be enabled and the list must take mouse input again.
        Fx.boards();

        clickNode("btnRun");
        assertFalse(Fx.call(back::isDisabled));
        assertFalse(Fx.call(list::isMouseTransparent));

        clickNode("eraseNow");
        assertFalse(Fx.call(back::isDisabled));
        assertFalse(Fx.call(list::isMouseTransparent));
    }

    @Test
    void configurationPageGoesBackToDeviceInformation() throws Exception {
        saveSetups(bitstream("a.bin", 3));
        configurationPage();
        // The documentation link must have an action; Hyperlink is named in full because it is not
        // imported.
        assertNotNull(((javafx.scene.control.Hyperlink) ui.node("productDocumentation")).getOnAction());
        Button back = ui.node("backtoDevoceInfo");
        Fx.run(back::fire);
        assertNotNull(ui.node("btnXVCServer"));
    }
}
