/*
 * Tests a board's add page and configuration page. Each test starts from NesoPages.reset and
 * writes three 3000-byte designs into a fresh temporary folder. It then either drops files on the
 * add page or saves setups through NesoPages and reaches the configuration page via Program
 * Device. The tests work the rows' radio buttons, comments and trash, renaming, refresh, and the
 * run, erase and verify jobs. They check the saved setups text and the board's flash.bin, and long
 * jobs are awaited by polling the status label for up to 10 s.
 */
package devices.neso;

import static devices.neso.NesoPages.click;
import static devices.neso.NesoPages.find;
import static devices.neso.NesoPages.fire;
import static devices.neso.NesoPages.fx;
import static devices.neso.NesoPages.main;
import static devices.neso.NesoPages.row;
import static devices.neso.NesoPages.savedSetups;
import static devices.neso.NesoPages.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import devices.neso.configuration.NesoConfigurationSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The add page and the configuration page, with the flash of the stand-in board. */
class NesoConfigurationTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so no design carries
     * over.
     */
    @TempDir
    Path dir;

    File a;
    File b;
    File c;

    @BeforeEach
    void plugIn() throws Exception {
        NesoPages.reset();
        a = design("a.bin", 1);
        b = design("b.bin", 2);
        c = design("c.bin", 3);
    }

    @AfterEach
    void cleanUp() throws Exception {
        NesoPages.clean();
    }

    /**
     * Each byte is i*seed+seed cut to its low eight bits, so the three files differ. With seed 2
     * the bytes start 2, 4, 6, and i=127 gives 256, stored as 0.
     */
    private File design(String name, int seed) throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * seed + seed);
        }
        return Files.write(dir.resolve(name), data).toFile();
    }

    /** Saves the setups and goes Select, then Program Device, to the configuration page. */
    private void openConfiguration(int flagged, File... files) throws Exception {
        // flagged marks the setup to open on. The tests pass 0, 1 and -1, and -1 leads to the last
        // row.
        NesoPages.saveSetups(flagged, files);
        NesoPages.openDevicePage();
        fx(() -> fire("#programDevicebtn"));
        fx(() -> {
            // CSS and layout are forced so the list view builds its cells before tests look up
            // rows and their graphics.
            main.applyCss();
            main.layout();
        });
    }

    private static ListView<NesoConfigurationSetup> list() {
        return find("#listConfigurationSetup");
    }

    /**
     * Each row's graphic is a BorderPane with an HBox on either side. The tests use left index 0
     * as the radio button and 3 as the comments label, and right indexes 0, 1 and 2 as the status
     * label, the status image and the trash icon.
     */
    private static Node rowPart(ListCell<NesoConfigurationSetup> cell, boolean right, int index) {
        BorderPane graphic = (BorderPane) cell.getGraphic();
        return ((HBox) (right ? graphic.getRight() : graphic.getLeft())).getChildren().get(index);
    }

    /**
     * The label must be visible and hold exactly the given text.
     */
    private static boolean statusIs(String text) throws Exception {
        return Fx.waitFor(() -> find("#configurationStatus").isVisible() && text.equals(text("#configurationStatus")), 10000);
    }

    @Test
    void droppedDesignsAreAddedAndTheConfigurationPageShowsThem() throws Exception {
        NesoPages.openDevicePage();
        File notes = Files.write(dir.resolve("notes.txt"), new byte[]{1}).toFile();
        fx(() -> {
            fire("#programDevicebtn");
            BorderPane target = find("#DragTarget");
            // The dragboard sits on a local clipboard, and the drop handler is called with a built
            // DRAG_DROPPED event, so no real drag gesture takes place.
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            ClipboardContent content = new ClipboardContent();
            content.putFiles(Arrays.asList(a, notes, b));
            dragboard.setContent(content);
            target.getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0,
                    TransferMode.COPY, null, target, null));

            // Of the three dropped files, only the two designs become setups, and the text file is
            // skipped.
            assertEquals(2, list().getItems().size());
        });
        // The setups are saved as soon as they are added, with each design's absolute path in the
        // file.
        assertTrue(savedSetups().contains(a.getAbsolutePath()) && savedSetups().contains(b.getAbsolutePath()));
        assertFalse(savedSetups().contains("notes.txt"));
    }

    @Test
    void corruptSavedSetupsStillLeadToTheAddPageAndAddingWorks() throws Exception {
        // The setups file ends inside its list. The page must still fall back to the add page,
        // accept a drop, and rewrite the file with the new design.
        Files.writeString(Fx.settings().resolve("NesoConfigurationSetups.xml"), "<nesoconfigurationSetupModel><configSetupList>");
        NesoPages.openDevicePage();
        fx(() -> {
            fire("#programDevicebtn");
            BorderPane target = find("#DragTarget");
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            ClipboardContent content = new ClipboardContent();
            content.putFiles(Arrays.asList(a));
            dragboard.setContent(content);
            target.getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0,
                    TransferMode.COPY, null, target, null));

            assertEquals(1, list().getItems().size());
        });
        assertTrue(savedSetups().contains(a.getAbsolutePath()));
    }

    @Test
    void addPageBackReturnsToTheDevicePage() throws Exception {
        NesoPages.openDevicePage();
        fx(() -> {
            fire("#programDevicebtn");
            fire("#backtoDevoceInfo");
            // Back restores the device page, recognised by the serial label.
            assertEquals("NES0001B", text("#lblSerialNum"));
        });
    }

    @Test
    void pageOpensOnTheFlaggedSetupElseTheLast() throws Exception {
        // With setup 1 flagged among three, the page opens on b.bin and shows its name and file
        // name. a.bin's comments label reads See comments.
        openConfiguration(1, a, b, c);
        fx(() -> {
            assertEquals(3, list().getItems().size());
            assertEquals(1, list().getSelectionModel().getSelectedIndex());
            assertEquals("b.bin", text("#lblConfigurationName"));
            assertEquals("File name: b.bin", text("#fileNamelbl"));
            assertEquals("See comments", ((Label) rowPart(row("a.bin"), false, 3)).getText());
        });

        // With -1 the selection falls to the last row, index 2.
        openConfiguration(-1, a, b, c);
        fx(() -> assertEquals(2, list().getSelectionModel().getSelectedIndex()));
    }

    @Test
    void clickingARowsRadioSelectsIt() throws Exception {
        openConfiguration(0, a, b);
        fx(() -> {
            ((RadioButton) rowPart(row("b.bin"), false, 0)).fire();

            // The radio selects its row in the list and enables run, erase and verify.
            assertEquals(1, list().getSelectionModel().getSelectedIndex());
            assertEquals("File name: b.bin", text("#fileNamelbl"));
            assertFalse(find("#btnRun").isDisabled());
            assertFalse(find("#eraseNow").isDisabled());
            assertFalse(find("#verifyNow").isDisabled());
        });
    }

    @Test
    void renameWithEnterMovesTheRowToTheEndAndEscapeCancels() throws Exception {
        openConfiguration(0, a, b);
        fx(() -> {
            TextField name = find("#txtConfigurationName");
            click(find("#imgEditConfigurationName"));
            assertTrue(name.isVisible());
            name.setText("Discarded");
            // Escape hides the field and keeps the old name.
            name.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
            assertFalse(name.isVisible());
            assertEquals("a.bin", text("#lblConfigurationName"));

            click(find("#imgEditConfigurationName"));
            name.setText("Blinky");
            name.fireEvent(new ActionEvent());

            // A renamed setup moves to the end of the list, so a.bin renamed Blinky is now at
            // index 1 of two. The new name is saved under bitStreamconfigName.
            assertEquals("Blinky", list().getItems().get(1).getBitStreamconfigName());
        });
        assertTrue(savedSetups().contains("<bitStreamconfigName>Blinky</bitStreamconfigName>"));
    }

    @Test
    void commentsAreEditedInTheirWindowAndSaved() throws Exception {
        openConfiguration(0, a);
        // Clicking the comments label opens a separate window titled with the row's name, found by
        // scanning the open windows.
        fx(() -> click(rowPart(row("a.bin"), false, 3)));
        Stage popup = Fx.call(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage && "Comments: a.bin".equals(((Stage) window).getTitle())) {
                    return (Stage) window;
                }
            }
            return null;
        });
        assertNotNull(popup);
        fx(() -> {
            // The window is 650 wide. Its centre HBox holds a StackPane with the text area and a
            // second node that is clicked to start editing, then a column whose first node saves
            // and closes the window.
            assertEquals(650, popup.getScene().getWidth());
            HBox body = (HBox) ((BorderPane) popup.getScene().getRoot()).getCenter();
            StackPane texts = (StackPane) body.getChildren().get(0);
            click(texts.getChildren().get(1));
            ((TextArea) texts.getChildren().get(0)).setText("Rev B, 50 MHz clock");
            click(((VBox) body.getChildren().get(1)).getChildren().get(0));
            assertFalse(popup.isShowing());
        });
        // The comments are saved in the setups file once the window closes.
        assertTrue(savedSetups().contains("<comments>Rev B, 50 MHz clock</comments>"));
    }

    @Test
    void trashRemovesASetupAndTheLastOneLeadsToTheAddPage() throws Exception {
        openConfiguration(0, a, b);
        fx(() -> {
            // Deleting one of two setups leaves one. Deleting the last returns to the add page,
            // and that deletion is saved too.
            click(rowPart(row("a.bin"), true, 2));
            assertEquals(1, list().getItems().size());
            click(rowPart(row("b.bin"), true, 2));
            assertNotNull(find("#DragTarget"));
        });
        assertFalse(savedSetups().contains("b.bin"));
    }

    @Test
    void runErasesProgramsAndVerifiesTheFlash() throws Exception {
        openConfiguration(0, a);
        fx(() -> {
            click(find("#btnRun"));
            // Back is locked while the job runs and released when it ends.
            assertTrue(find("#backtoDevoceInfo").isDisabled());
        });

        assertTrue(statusIs("Configuration completed"));
        fx(() -> {
            assertFalse(find("#backtoDevoceInfo").isDisabled());
            assertTrue(find("#statusImageView").isVisible());
            // A finished run leaves the bar full at 1.0 and shows the status image.
            assertEquals(1.0, NesoPages.<ProgressBar>find("#ConfigurationInProgressBar").getProgress());
        });
        byte[] flash = Files.readAllBytes(NesoPages.state().resolve("flash.bin"));
        // Only the first 3000 bytes, a's length, are compared, and the rest of the flash is not
        // checked.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Arrays.copyOf(flash, (int) a.length()));
    }

    @Test
    void aJobThatCannotStartUnlocksThePage() throws Exception {
        openConfiguration(0, a);
        // The attached boards are reset to a single Narvi entry, so the jobs cannot start. Each
        // button must leave the page unlocked at once.
        Fx.boards("Narvi Spartan 7 FPGA Module B;NAR0001B;2A19;1008");
        fx(() -> {
            click(find("#btnRun"));
            assertFalse(find("#backtoDevoceInfo").isDisabled());
            assertFalse(find("#btnRun").isDisabled());

            click(find("#verifyNow"));
            assertFalse(find("#backtoDevoceInfo").isDisabled());

            click(find("#eraseNow"));
            assertFalse(find("#backtoDevoceInfo").isDisabled());
            assertFalse(find("#btnAddConfigSetup").isDisabled());
        });
    }

    @Test
    void eraseNowThenVerifyNowFails() throws Exception {
        openConfiguration(0, a);
        fx(() -> click(find("#btnRun")));
        assertTrue(statusIs("Configuration completed"));

        fx(() -> click(find("#eraseNow")));
        assertTrue(statusIs("Erase completed"));
        byte[] flash = Files.readAllBytes(NesoPages.state().resolve("flash.bin"));
        // After an erase, flash.bin is 16 MiB, 16 × 1024 × 1024 = 16777216 bytes, and starts with
        // 0xFF.
        assertEquals(16 * 1024 * 1024, flash.length);
        assertEquals((byte) 0xFF, flash[0]);

        fx(() -> {
            // The erase leaves no row selected, so row 0 is picked again before verify, and verify
            // against the erased flash must fail.
            list().getSelectionModel().select(0);
            click(find("#verifyNow"));
        });
        assertTrue(statusIs("Verify failed"));
        fx(() -> {
            // A failed verify turns the status text and the bar's accent red and sets the row's
            // status image and label.
            assertTrue(find("#configurationStatus").getStyle().contains("red"));
            assertTrue(find("#ConfigurationInProgressBar").getStyle().contains("-fx-accent: red"));
            assertNotNull(((ImageView) rowPart(row("a.bin"), true, 1)).getImage());
            assertEquals("Verify failed", ((Label) rowPart(row("a.bin"), true, 0)).getText());
        });
    }

    @Test
    void runWithNoSetupSelectedAsksForOne() throws Exception {
        openConfiguration(0, a);
        fx(() -> click(find("#eraseNow")));
        assertTrue(statusIs("Erase completed"));

        // Run is posted with runLater rather than fx, so the test thread stays free to find the
        // alert it opens. The loop then polls all windows for a DialogPane root for up to 5 s.
        Platform.runLater(() -> click(find("#btnRun")));
        Window[] dialog = new Window[1];
        assertTrue(Fx.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                    dialog[0] = window;
                }
            }
            return dialog[0] != null;
        }, 5000));
        fx(() -> {
            DialogPane pane = (DialogPane) dialog[0].getScene().getRoot();
            assertEquals("Please select configuration.", pane.getContentText());
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            assertFalse(dialog[0].isShowing());
        });
    }

    @Test
    void setupWithAMissingFileStillLocksAndUnlocksThePage() throws Exception {
        // gone.bin is never written, so the setup points at a missing file. Erase must still lock
        // the add button and the name edit icon, then release them when it ends.
        openConfiguration(0, new File(dir.toFile(), "gone.bin"));
        fx(() -> {
            click(find("#eraseNow"));
            assertTrue(find("#btnAddConfigSetup").isDisabled());
            assertTrue(find("#imgEditConfigurationName").isDisabled());
        });
        assertTrue(statusIs("Erase completed"));
        fx(() -> {
            assertFalse(find("#btnAddConfigSetup").isDisabled());
            assertFalse(find("#imgEditConfigurationName").isDisabled());
        });
    }

    @Test
    void refreshReloadsTheSavedListAndBackReturns() throws Exception {
        openConfiguration(0, a);
        // The saved setups change behind the open page, and refresh reloads them, growing the list
        // from one row to two.
        NesoPages.saveSetups(0, a, b);
        fx(() -> {
            click(find("#refresh"));
            assertEquals(2, list().getItems().size());
            fire("#backtoDevoceInfo");
            assertEquals("NES0001B", text("#lblSerialNum"));
        });
    }
}
