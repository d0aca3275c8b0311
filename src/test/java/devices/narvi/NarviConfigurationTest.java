/*
 * Tests the Narvi add and configuration pages and how they recover from bad input: seeded or
 * dropped bitstream files become setups in a list, rows are driven through their radio buttons and
 * icons, and runs, verifies and erases are checked against the board's state files.
 * configurationPage writes a setup model as XML through JAXB, opens the device page through
 * NarviPages, then switches to the configuration page and waits until every row is rendered. Most
 * control actions run inside Fx.run on the FX thread, and results are read back from the saved XML
 * through saved(). The sample files are written once for the class, and cleanUp after each test
 * removes the state each test leaves.
 */
package devices.narvi;

import static devices.narvi.NarviPages.click;
import static devices.narvi.NarviPages.enter;
import static devices.narvi.NarviPages.key;
import static devices.narvi.NarviPages.node;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bitstream.BitStream;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import devices.narvi.configuration.NarviConfigurationSetup;
import devices.narvi.configuration.NarviconfigurationSetupModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The add and configuration pages and the faults they rest on. */
class NarviConfigurationTest {

    /**
     * Sample files are written under target, so they sit inside the build output.
     */
    private static final Path FILES = Paths.get("target", "narvi-files");
    private static final byte[] DESIGN = new byte[3000];
    private static File design;
    private static File blinky;

    @BeforeAll
    static void files() throws Exception {
        Files.createDirectories(FILES);
        for (int i = 0; i < DESIGN.length; i++) {
            // Multiplying by 7 and truncating to a byte gives a repeating, non-constant pattern,
            // for example index 37 gives 259, stored as 3. A whole-array compare therefore catches
            // shifted or truncated data.
            DESIGN[i] = (byte) (i * 7);
        }
        design = Files.write(FILES.resolve("design.bin"), DESIGN).toFile();
        // A small .bit file, used as the second setup in most tests.
        blinky = Files.write(FILES.resolve("blinky.bit"), new byte[]{0, 9, 'h', 'd', (byte) 0xAA, (byte) 0x99, 0x55, 0x66, 1, 2}).toFile();
        // A file that is neither .bin nor .bit. When dropped it must not become a setup: dropping
        // three files yields two rows.
        Files.write(FILES.resolve("notes.txt"), new byte[]{1});
    }

    @AfterEach
    void cleanUp() throws Exception {
        NarviPages.cleanUp();
    }

    /**
     * Saves setups, the first one flagged as the page saves a choice, and opens the configuration
     * page from the device page once its rows are shown.
     */
    private static BorderPane configurationPage(String serial, File... files) throws Exception {
        Fx.start();
        NarviconfigurationSetupModel model = new NarviconfigurationSetupModel();
        for (File file : files) {
            NarviConfigurationSetup setup = new NarviConfigurationSetup(new BitStream(file));
            // Only the first setup is flagged selected, because the model's list is still empty
            // only on the first pass.
            setup.setSelected(model.GetConfigurationSetupList().isEmpty());
            model.AddConfigurationSetup(setup);
        }
        Files.createDirectories(Fx.settings());
        JAXB.marshal(model, Fx.settings().resolve("NarviConfigurationSetups.xml").toFile());
        BorderPane page = NarviPages.open(serial);
        Fx.run(() -> ((Button) node(page, "programDevicebtn")).fire());
        // The radio-button count matches the file count only once every row's cell is built, so
        // later row() lookups find their cells.
        assertTrue(Fx.waitFor(() -> list(page).lookupAll(".radio-button").size() == files.length, 5000));
        return page;
    }

    private static List<NarviConfigurationSetup> saved() {
        return JAXB.unmarshal(Fx.settings().resolve("NarviConfigurationSetups.xml").toFile(), NarviconfigurationSetupModel.class).GetConfigurationSetupList();
    }

    private static ListView<NarviConfigurationSetup> list(BorderPane page) {
        return node(page, "listConfigurationSetup");
    }

    /** The row showing this setup: radio, name, comment icon, "See comments" | status, icon, trash. */
    private static ListCell<?> row(BorderPane page, int index) {
        // CSS and layout are applied first so that the list view creates its cells before the
        // lookup.
        page.getScene().getRoot().applyCss();
        page.getScene().getRoot().layout();
        NarviConfigurationSetup item = list(page).getItems().get(index);
        for (Node cell : list(page).lookupAll(".list-cell")) {
            // Cells are matched by the identity of the item they show, because a cell's position
            // need not match the item's index.
            if (((ListCell<?>) cell).getItem() == item) {
                return (ListCell<?>) cell;
            }
        }
        throw new AssertionError("no row for item " + index);
    }

    private static Node part(ListCell<?> row, boolean right, int index) {
        BorderPane graphic = (BorderPane) row.getGraphic();
        // Index into the left or right box of the row's graphic. From the row layout: left 0 is
        // the radio and left 3 is "See comments"; right 1 is the status icon and right 2 is the
        // trash.
        return ((HBox) (right ? graphic.getRight() : graphic.getLeft())).getChildren().get(index);
    }

    private static void await(BorderPane page, String status) throws Exception {
        // Waits up to 20 s for the exact status text, and uses the text as the failure message.
        assertTrue(Fx.waitFor(() -> status.equals(((Label) node(page, "configurationStatus")).getText()), 20000), status);
    }

    @Test
    void droppedFilesBecomeSetupsAndBackLeadsToTheDevicePage() throws Exception {
        BorderPane page = NarviPages.open("NAR0201B");
        Fx.run(() -> {
            ((Button) node(page, "programDevicebtn")).fire();
            ((Button) node(page, "backtoDevoceInfo")).fire();
            assertNotNull(node(page, "btnXVCServer"));
            ((Button) node(page, "programDevicebtn")).fire();
            Node target = node(page, "DragTarget");
            // A local dragboard with its access restriction lifted lets the drop handler read the
            // files without a real drag gesture.
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            DragboardHelper.setDataAccessRestriction(dragboard, false);
            ClipboardContent content = new ClipboardContent();
            content.putFiles(Arrays.asList(design, FILES.resolve("notes.txt").toFile(), blinky));
            dragboard.setContent(content);
            target.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
            // The .txt file is skipped, so only the .bin and .bit files become setups.
            assertEquals(2, list(page).getItems().size());
        });
        // Setups are saved in drop order under their file names.
        assertEquals(Arrays.asList("design.bin", "blinky.bit"), saved().stream().map(NarviConfigurationSetup::getBitStreamconfigName).toList());
    }

    @Test
    void corruptSavedSetupsOpenTheAddPageAndADroppedFileIsSaved() throws Exception {
        Fx.start();
        Files.createDirectories(Fx.settings());
        // The setups file holds truncated XML. The page must still open the add page, and the
        // first dropped file then replaces the file's contents.
        Files.write(Fx.settings().resolve("NarviConfigurationSetups.xml"), "<narviconfigurationSetupModel><".getBytes());
        BorderPane page = NarviPages.open("NAR0211B");
        Fx.run(() -> {
            ((Button) node(page, "programDevicebtn")).fire();
            Node target = node(page, "DragTarget");
            assertNotNull(target);
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            DragboardHelper.setDataAccessRestriction(dragboard, false);
            ClipboardContent content = new ClipboardContent();
            content.putFiles(Arrays.asList(design));
            dragboard.setContent(content);
            target.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
            assertEquals(1, list(page).getItems().size());
        });
        assertEquals(Arrays.asList("design.bin"), saved().stream().map(NarviConfigurationSetup::getBitStreamconfigName).toList());
    }

    @Test
    void pageOpensOnTheFlaggedSetupAndARadioSelectsAnother() throws Exception {
        BorderPane page = configurationPage("NAR0202B", design, blinky);
        Fx.run(() -> {
            assertEquals(0, list(page).getSelectionModel().getSelectedIndex());
            assertEquals("design.bin", ((Label) node(page, "lblConfigurationName")).getText());
            assertEquals("File name: design.bin", ((Label) node(page, "fileNamelbl")).getText());
            // Erase and verify stay disabled until flash memory is chosen as the target.
            assertTrue(node(page, "eraseNow").isDisabled());
            assertTrue(node(page, "verifyNow").isDisabled());

            ((RadioButton) part(row(page, 1), false, 0)).fire();
            assertEquals(1, list(page).getSelectionModel().getSelectedIndex());
            assertEquals("blinky.bit", ((Label) node(page, "lblConfigurationName")).getText());
            assertFalse(node(page, "btnRun").isDisabled());
        });
    }

    @Test
    void renameMovesTheSetupToTheEndAndEscapeCancels() throws Exception {
        BorderPane page = configurationPage("NAR0203B", design, blinky);
        Fx.run(() -> {
            click(node(page, "imgEditConfigurationName"));
            ((TextField) node(page, "txtConfigurationName")).setText("Counter");
            enter(node(page, "txtConfigurationName"));

            click(node(page, "imgEditConfigurationName"));
            ((TextField) node(page, "txtConfigurationName")).setText("Typo");
            key(node(page, "txtConfigurationName"), KeyCode.ESCAPE);
            assertFalse(node(page, "txtConfigurationName").isVisible());
        });
        // The renamed setup is saved at the end of the list under its new name, and the name typed
        // before Escape is never saved.
        assertEquals(Arrays.asList("blinky.bit", "Counter"), saved().stream().map(NarviConfigurationSetup::getBitStreamconfigName).toList());
    }

    @Test
    void commentsAreEditedInTheirWindowAndSaved() throws Exception {
        BorderPane page = configurationPage("NAR0204B", design);
        // Left index 3 is the row's "See comments" link, which opens a window titled after the
        // setup.
        Fx.run(() -> click(part(row(page, 0), false, 3)));
        Fx.run(() -> {
            Stage popup = (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().equals("Comments: design.bin")).findFirst().orElseThrow();
            HBox body = (HBox) ((BorderPane) popup.getScene().getRoot()).getCenter();
            StackPane texts = (StackPane) body.getChildren().get(0);
            // The stack's second child is clicked before text is typed into the text area beneath
            // it.
            click(texts.getChildren().get(1));
            ((TextArea) texts.getChildren().get(0)).setText("Needs the 3.3 V jumper");
            // The first control in the window's right column closes the window, and the comment
            // typed before it is then saved.
            click(((VBox) body.getChildren().get(1)).getChildren().get(0));
            assertFalse(popup.isShowing());
        });
        assertEquals("Needs the 3.3 V jumper", saved().get(0).getComments());
    }

    @Test
    void trashRemovesTheSelectedSetupAndTheLastOneLeadsToTheAddPage() throws Exception {
        BorderPane page = configurationPage("NAR0205B", design, blinky);
        // The trash icon of the first row removes the selected design.bin setup, leaving
        // blinky.bit.
        Fx.run(() -> click(part(row(page, 0), true, 2)));
        assertEquals(Arrays.asList("blinky.bit"), saved().stream().map(NarviConfigurationSetup::getBitStreamconfigName).toList());
        Fx.run(() -> {
            // blinky.bit is now row 0. Removing it empties the list, and the page switches back to
            // the add page with its drop target.
            click(part(row(page, 0), true, 2));
            assertNotNull(node(page, "DragTarget"));
        });
        assertTrue(saved().isEmpty());
    }

    @Test
    void runInSramLoadsTheFpgaAndMarksTheRow() throws Exception {
        // The state path is resolved before the page opens so that fpga.bin can be read after the
        // run.
        Path fpga = NarviPages.state("NAR0206B").resolve("fpga.bin");
        BorderPane page = configurationPage("NAR0206B", design);
        Fx.run(() -> {
            ((Button) node(page, "SRAM")).fire();
            assertTrue(list(page).getSelectionModel().getSelectedItem().isProgramFPGA());
            click(node(page, "btnRun"));
        });
        await(page, "Configuration completed");
        // An SRAM run writes the design's bytes to fpga.bin unchanged.
        assertArrayEquals(DESIGN, Files.readAllBytes(fpga));
        Fx.run(() -> {
            Image done = list(page).getSelectionModel().getSelectedItem().getPath().getImage();
            assertFalse(done.isError(), "the row's check icon loads from the classpath");
            assertTrue(node(page, "statusImageView").isVisible());
        });
    }

    @Test
    void flashRunProgramsEraseNowClearsAndVerifyNowThenFails() throws Exception {
        Path state = NarviPages.state("NAR0207B");
        BorderPane page = configurationPage("NAR0207B", design);
        Fx.run(() -> {
            ((Button) node(page, "FlashMemory")).fire();
            assertTrue(list(page).getSelectionModel().getSelectedItem().isProgramFlash());
            assertFalse(node(page, "eraseNow").isDisabled());
            click(node(page, "btnRun"));
        });
        await(page, "Configuration completed");
        // Only the first DESIGN.length bytes of flash.bin are compared because the file can be
        // longer. A flash run must leave fpga.bin absent.
        assertArrayEquals(DESIGN, Arrays.copyOf(Files.readAllBytes(state.resolve("flash.bin")), DESIGN.length));
        assertFalse(Files.exists(state.resolve("fpga.bin")));

        Fx.run(() -> click(node(page, "verifyNow")));
        await(page, "Verify completed");

        Fx.run(() -> click(node(page, "eraseNow")));
        await(page, "Erase completed");
        byte[] flash = Files.readAllBytes(state.resolve("flash.bin"));
        // After an erase, flash.bin is 16777216 bytes (16 MiB) and starts with 0xFF.
        assertEquals(16777216, flash.length);
        assertEquals((byte) 0xFF, flash[0]);

        Fx.run(() -> {
            // Verifying after the erase must fail because the flash no longer holds the design.
            // The progress bar turns red and the row shows the setup's failure image.
            click(node(page, "refresh"));
            click(node(page, "verifyNow"));
        });
        await(page, "Verify failed");
        Fx.run(() -> {
            assertTrue(node(page, "ConfigurationInProgressBar").getStyle().contains("red"));
            Image failed = list(page).getSelectionModel().getSelectedItem().getPath().getImage();
            assertNotNull(failed);
            // The row's status icon must be the same Image object as the one stored on the setup.
            assertSame(failed, ((ImageView) part(row(page, 0), true, 1)).getImage());
        });
    }

    @Test
    void unpluggedBoardLeavesThePageUnlockedAfterRunVerifyAndErase() throws Exception {
        BorderPane page = configurationPage("NAR0212B", design);
        // Fx.boards is called with no entries, so the board counts as unplugged before run, verify
        // and erase.
        Fx.boards();
        Fx.run(() -> {
            ((Button) node(page, "FlashMemory")).fire();
            click(node(page, "btnRun"));
            assertFalse(node(page, "btnAddConfigSetup").isDisabled());
            click(node(page, "verifyNow"));
            assertFalse(node(page, "btnAddConfigSetup").isDisabled());
            click(node(page, "eraseNow"));
            assertFalse(node(page, "btnAddConfigSetup").isDisabled());
            assertFalse(node(page, "eraseNow").isDisabled());
        });
    }

    @Test
    void runWithNoSetupSelectedOnlyWarns() throws Exception {
        BorderPane page = configurationPage("NAR0208B", design);
        Fx.run(() -> ((Button) node(page, "FlashMemory")).fire());
        Fx.run(() -> click(node(page, "eraseNow")));
        await(page, "Erase completed");
        // The click is queued with runLater and not waited for, and the test then polls all
        // windows for a dialog pane for up to 5 s.
        javafx.application.Platform.runLater(() -> click(node(page, "btnRun")));
        assertTrue(Fx.waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot().lookup(".dialog-pane") != null), 5000));
        Fx.run(() -> {
            DialogPane alert = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot().lookup(".dialog-pane")).filter(p -> p != null).findFirst().orElseThrow();
            assertEquals("Please select configuration.", alert.getContentText());
            ((Button) alert.lookupButton(ButtonType.OK)).fire();
            // The status still reads "Erase completed", so the run did nothing apart from the
            // warning.
            assertEquals("Erase completed", ((Label) node(page, "configurationStatus")).getText());
        });
    }

    @Test
    void runAfterSelectingASetupWhoseFileIsGoneStillLocksThePage() throws Exception {
        File gone = FILES.resolve("gone.bin").toFile();
        // gone.bin is never written, so the second setup refers to a file that does not exist.
        BorderPane page = configurationPage("NAR0209B", design, gone);
        Fx.run(() -> {
            ((RadioButton) part(row(page, 1), false, 0)).fire();
            ((RadioButton) part(row(page, 0), false, 0)).fire();
            click(node(page, "btnRun"));
            // While the run is going, adding a setup and editing the name are both disabled, and
            // they are enabled again once the run completes.
            assertTrue(node(page, "btnAddConfigSetup").isDisabled());
            assertTrue(node(page, "imgEditConfigurationName").isDisabled());
        });
        await(page, "Configuration completed");
        Fx.run(() -> assertFalse(node(page, "imgEditConfigurationName").isDisabled()));
    }

    @Test
    void refreshReloadsTheSavedSetupsAndBackLeadsToTheDevicePage() throws Exception {
        BorderPane page = configurationPage("NAR0210B", design);
        // Appends blinky.bit to the saved file after the page has loaded it. Refresh must then
        // show both setups.
        NarviconfigurationSetupModel model = JAXB.unmarshal(Fx.settings().resolve("NarviConfigurationSetups.xml").toFile(), NarviconfigurationSetupModel.class);
        model.AddConfigurationSetup(new NarviConfigurationSetup(new BitStream(blinky)));
        JAXB.marshal(model, Fx.settings().resolve("NarviConfigurationSetups.xml").toFile());
        Fx.run(() -> {
            click(node(page, "refresh"));
            assertEquals(2, list(page).getItems().size());
            ((Button) node(page, "backtoDevoceInfo")).fire();
            assertNotNull(node(page, "btnXVCServer"));
        });
    }
}
