/*
 * Drives the Proteus configuration page through ProteusFx: each test resets the board, and open
 * fires Program Device on the info page, drops files on the Add page's drop target, then keeps the
 * list page, its list and its status label in fields. Helpers find rows and icons by walking a
 * cell's nodes, select rows through their radio buttons, and read the file at ProteusFx.SETUPS to
 * see what was saved. Jobs end later, so runAndWait clicks a job icon, polls until the back button
 * is enabled again, then reads the status; the flash is checked as flash.bin under
 * ProteusFx.STATE.
 */
package devices.proteus;

import static devices.proteus.ProteusFx.all;
import static devices.proteus.ProteusFx.center;
import static devices.proteus.ProteusFx.click;
import static devices.proteus.ProteusFx.enter;
import static devices.proteus.ProteusFx.fire;
import static devices.proteus.ProteusFx.infoPage;
import static devices.proteus.ProteusFx.key;
import static devices.proteus.ProteusFx.node;
import static devices.proteus.ProteusFx.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.proteus.configuration.ProteusConfigurationSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The configuration setups of the board, and programming its flash with them. */
class ProteusConfigurationTest {

    /**
     * Set by open; tests must call open before the helpers that use these fields.
     */
    private Parent page;
    private ListView<ProteusConfigurationSetup> list;
    private Label status;

    @BeforeEach
    void freshBoard() throws Exception {
        // Each test starts from a fresh board with no saved setups.
        ProteusFx.reset();
    }

    /** Program Device on a board without setups, then the files dropped on the Add page. */
    private void open(File... files) throws Exception {
        // A board without setups sends Program Device to the Add page.
        fire(infoPage(), "programDevicebtn");
        Parent add = center();
        Fx.run(() -> ProteusFx.drop(node(add, "DragTarget"), files));
        // The drop replaces the centre with the list page, so center is read again.
        page = center();
        list = node(page, "listConfigurationSetup");
        status = node(page, "configurationStatus");
        // Polls for up to 5 seconds until a setup is selected, since the list is filled after the
        // drop.
        assertTrue(Fx.waitFor(() -> list.getSelectionModel().getSelectedItem() != null, 5000));
    }

    private List<String> names() throws Exception {
        // Names in list order, read on the FX thread through Fx.call.
        return Fx.call(() -> list.getItems().stream().map(ProteusConfigurationSetup::getBitStreamconfigName)
                .collect(Collectors.toList()));
    }

    /** The row's cell of the setup with this name. */
    private ListCell<?> row(String name) throws Exception {
        return Fx.call(() -> {
            // CSS and layout make the ListView create its cells, so the node walk below finds
            // them; empty cells have no item and are skipped.
            list.applyCss();
            list.layout();
            return all(list).filter(n -> n instanceof ListCell && ((ListCell<?>) n).getItem() != null
                    && name.equals(((ProteusConfigurationSetup) ((ListCell<?>) n).getItem()).getBitStreamconfigName()))
                    .map(n -> (ListCell<?>) n).findFirst().orElseThrow(() -> new AssertionError("no row " + name));
        });
    }

    private void select(String name) throws Exception {
        ListCell<?> row = row(name);
        // A row is chosen by firing its radio button; get throws if the row has none.
        Fx.run(() -> all(row).filter(n -> n instanceof RadioButton).map(n -> (RadioButton) n).findFirst().get().fire());
    }

    /** The row's icon of this height: 10 comments, 15 trash, 20 status. */
    private static ImageView icon(ListCell<?> row, double height) {
        // Icons differ only in fit height, so the first ImageView with exactly this height is
        // taken.
        return all(row).filter(n -> n instanceof ImageView && ((ImageView) n).getFitHeight() == height)
                .map(n -> (ImageView) n).findFirst().orElseThrow(() -> new AssertionError("no icon " + height));
    }

    /** Clicks the job's icon and waits until the job has ended and unlocked the page. */
    private void runAndWait(String icon, String result) throws Exception {
        Fx.run(() -> click(node(page, icon)));
        // Up to 20 seconds; the back button being enabled again marks the job's end, and the
        // message names the failure.
        assertTrue(Fx.waitFor(() -> !node(page, "backtoDevoceInfo").isDisabled(), 20000), "window still locked");
        // Read on the FX thread, after the job unlocked the page.
        assertEquals(result, Fx.call(status::getText));
    }

    private String saved() throws Exception {
        // The saved XML as text in the platform's default charset.
        return new String(Files.readAllBytes(ProteusFx.SETUPS));
    }

    @Test
    void droppedBitAndBinFilesBecomeSavedSetups() throws Exception {
        // The .txt file is dropped with the others but gets no setup; only .bit and .bin do.
        open(ProteusFx.bitstream("a.bit", 256), ProteusFx.bitstream("b.bin", 256), ProteusFx.bitstream("c.txt", 9));

        assertEquals(Arrays.asList("a.bit", "b.bin"), names());
        // Only the kept setups reach the saved file.
        assertTrue(saved().contains("b.bin") && !saved().contains("c.txt"));
    }

    @Test
    void aCorruptSavedSetupsFileStillLetsFilesBeAdded() throws Exception {
        Files.createDirectories(ProteusFx.SETUPS.getParent());
        // A truncated XML file; adding files must still work and replace it with a readable list.
        Files.write(ProteusFx.SETUPS, "<proteusconfigurationSetupModel><configur".getBytes());

        open(ProteusFx.bitstream("a.bit", 256));
        assertEquals(Arrays.asList("a.bit"), names());
        assertTrue(saved().contains("a.bit"));
    }

    @Test
    void jobsOnAnUnpluggedBoardLeaveThePageUnlocked() throws Exception {
        open(ProteusFx.bitstream("a.bin", 4096));
        // Listing no boards unplugs the board after the page is open.
        Fx.boards();

        for (String icon : new String[] {"btnRun", "verifyNow", "eraseNow"}) {
            Fx.run(() -> click(node(page, icon)));
            // After each job icon neither the back button stays disabled nor the list stays
            // mouse-transparent; the icon name is the failure message.
            assertFalse(Fx.call(() -> node(page, "backtoDevoceInfo").isDisabled() || list.isMouseTransparent()), icon);
        }
    }

    @Test
    void savedSetupsAreListedWithTheSelectedOneShown() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256), ProteusFx.bitstream("b.bin", 256));
        ListCell<?> row = row("b.bin");

        // Each row offers a See comments label.
        assertNotNull(text(row, "See comments"));
        // The row's label with style class SRAM-Erased reads Ready.
        assertEquals("Ready", Fx.call(() -> all(row).filter(n -> n instanceof Label && ((Label) n).getStyleClass().contains("SRAM-Erased"))
                .map(n -> ((Label) n).getText()).findFirst().get()));
        // Whichever setup is selected, the name and file labels must match it.
        String selected = Fx.call(() -> list.getSelectionModel().getSelectedItem().getBitStreamconfigName());
        assertEquals(selected, ((Label) node(page, "lblConfigurationName")).getText());
        assertEquals("File name: " + selected, ((Label) node(page, "fileNamelbl")).getText());
    }

    @Test
    void selectingARowEnablesItsJobsAndASetupWithoutItsFileKeepsTheLockWorking() throws Exception {
        File gone = ProteusFx.bitstream("gone.bit", 256);
        // The file is made and then deleted, so its setup points to a missing file.
        Files.delete(gone.toPath());
        open(ProteusFx.bitstream("a.bit", 256), gone);

        select("gone.bit");
        assertEquals("gone.bit", ((Label) node(page, "lblConfigurationName")).getText());
        select("a.bit");
        assertEquals("a.bit", ((Label) node(page, "lblConfigurationName")).getText());
        for (String id : new String[] {"btnRun", "verifyNow", "eraseNow"}) {
            assertFalse(node(page, id).isDisabled(), id);
        }
        // Having selected a setup without its file must not break locking the page during a job.
        boolean locked = Fx.call(() -> {
            // Clicked and checked in one FX call, so the locks are read before the job can end and
            // unlock the page.
            click(node(page, "btnRun"));
            return node(page, "imgEditConfigurationName").isDisabled() && node(page, "btnAddConfigSetup").isDisabled();
        });
        assertTrue(locked);
        // The job runs for a.bit and ends with Configuration completed.
        assertTrue(Fx.waitFor(() -> "Configuration completed".equals(status.getText()), 20000));
    }

    @Test
    void addButtonOpensTheFileChooser() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256));

        // The headless toolkit has no file chooser: reaching it is all that can be seen here.
        Exception e = assertThrows(Exception.class, () -> fire(page, "btnAddConfigSetup"));
        // Walks to the innermost cause, whose stack shows where the failure began.
        Throwable root = e;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        // Reaching FileChooser shows the button tried to open it.
        assertTrue(Arrays.stream(root.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("FileChooser")));
    }

    @Test
    void renameByEnterOrSecondClickIsSavedAndEscapeCancels() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256), ProteusFx.bitstream("b.bin", 256));
        select("a.bit");
        TextField field = node(page, "txtConfigurationName");

        // Escape discards the typed name.
        Fx.run(() -> {
            click(node(page, "imgEditConfigurationName"));
            field.setText("Typo");
            key(field, KeyCode.ESCAPE);
        });
        // Both names are unchanged.
        assertEquals(Arrays.asList("a.bit", "b.bin"), names());

        Fx.run(() -> {
            click(node(page, "imgEditConfigurationName"));
            // Enter commits the new name.
            enter(field, "Release 1");
        });
        // The renamed setup is now listed after b.bin.
        assertEquals(Arrays.asList("b.bin", "Release 1"), names());
        // The new name is written to the setups file.
        assertTrue(saved().contains("<bitStreamconfigName>Release 1</bitStreamconfigName>"));

        select("b.bin");
        Fx.run(() -> {
            click(node(page, "imgEditConfigurationName"));
            field.setText("Release 2");
            // A second click on the edit icon commits the name as Enter does.
            click(node(page, "imgEditConfigurationName"));
        });
        assertEquals(Arrays.asList("Release 1", "Release 2"), names());
    }

    @Test
    void commentsAreSavedWithTabAndClearedWithTheTrash() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256));
        ListCell<?> row = row("a.bit");
        Fx.run(() -> click(text(row, "See comments")));
        // The comments popup is the first open popup.
        Stage popup = Fx.call(() -> ProteusFx.popups().get(0));
        assertEquals("Comments: a.bit", popup.getTitle());
        Parent root = popup.getScene().getRoot();
        TextArea area = all(root).filter(n -> n instanceof TextArea).map(n -> (TextArea) n).findFirst().get();

        Fx.run(() -> {
            // The 550-wide label in the popup switches it to editing.
            click(all(root).filter(n -> n instanceof Label && ((Label) n).getPrefWidth() == 550).findFirst().get());
            area.setText("Tested on rev B");
            // Tab commits the comment and saves it.
            key(area, KeyCode.TAB);
        });
        // The text is saved right before the closing comments tag.
        assertTrue(saved().contains("Tested on rev B</comments>"));

        // The popup's 25-wide icons; index 1 is the one that clears the comment and closes the
        // popup.
        List<ImageView> buttons = Fx.call(() -> all(root).filter(n -> n instanceof ImageView && ((ImageView) n).getFitWidth() == 25)
                .map(n -> (ImageView) n).collect(Collectors.toList()));
        Fx.run(() -> click(buttons.get(1)));
        assertFalse(popup.isShowing());
        assertTrue(saved().contains("<comments></comments>"));
    }

    @Test
    void deletingSetupsLeavesTheAddPageAfterTheLast() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256), ProteusFx.bitstream("b.bin", 256));
        select("a.bit");

        ListCell<?> a = row("a.bit");
        // Deleting a.bit drops it from the list and from the saved file.
        Fx.run(() -> click(icon(a, 15)));
        assertEquals(Arrays.asList("b.bin"), names());
        assertFalse(saved().contains("a.bit"));

        ListCell<?> b = row("b.bin");
        Fx.run(() -> click(icon(b, 15)));
        // Once the last setup is deleted the page returns to the Add page.
        assertNotNull(center().lookup("#DragTarget"));
    }

    @Test
    void refreshReloadsTheSavedSetups() throws Exception {
        open(ProteusFx.bitstream("a.bit", 256));
        // Edits the saved file behind the page's back.
        Files.write(ProteusFx.SETUPS, saved().replace("<bitStreamconfigName>a.bit<", "<bitStreamconfigName>Edited<").getBytes());

        // Refresh reads the file again and lists the edited name.
        Fx.run(() -> click(node(page, "refresh")));
        assertEquals(Arrays.asList("Edited"), names());
    }

    @Test
    void programWritesTheFlashAndMarksTheRowDone() throws Exception {
        // A 4096-byte bitstream file.
        File bit = ProteusFx.bitstream("a.bin", 4096);
        open(bit);

        runAndWait("btnRun", "Configuration completed");
        byte[] flash = Files.readAllBytes(ProteusFx.STATE.resolve("flash.bin"));
        // flash.bin may be longer than the design, so only its first 4096 bytes are compared.
        assertArrayEquals(Files.readAllBytes(bit.toPath()), Arrays.copyOf(flash, 4096));
        // The row's status icon loaded without error.
        assertFalse(icon(row("a.bin"), 20).getImage().isError());
    }

    @Test
    void programFailureIsShownInRed() throws Exception {
        open(ProteusFx.bitstream("a.bin", 4096));
        // A directory where flash.bin should be makes writing the flash fail.
        Files.createDirectory(ProteusFx.STATE.resolve("flash.bin"));

        runAndWait("btnRun", "Configuration failed");
        // The failure status is styled red.
        assertTrue(status.getStyle().contains("red"));
        assertFalse(icon(row("a.bin"), 20).getImage().isError());
    }

    @Test
    void verifyPassesAfterProgramAndFailsAfterErase() throws Exception {
        open(ProteusFx.bitstream("a.bin", 4096));
        runAndWait("btnRun", "Configuration completed");
        runAndWait("verifyNow", "Verify completed");

        // The erase leaves no setup selected, so a.bin is selected again before the second verify.
        runAndWait("eraseNow", "Erase completed");
        select("a.bin");
        runAndWait("verifyNow", "Verify failed");
    }

    @Test
    void eraseBlanksSixteenMebibytesThenRunNeedsASelection() throws Exception {
        open(ProteusFx.bitstream("a.bin", 4096));

        runAndWait("eraseNow", "Erase completed");
        byte[] flash = Files.readAllBytes(ProteusFx.STATE.resolve("flash.bin"));
        // 16 * 1024 * 1024 is 16,777,216 bytes.
        assertEquals(16 * 1024 * 1024, flash.length);
        // ISO-8859-1 maps each byte to one char from 0 to 255, so every char equal to 0xFF means
        // every byte is 0xFF.
        assertTrue(new String(flash, "ISO-8859-1").chars().allMatch(c -> c == 0xFF));

        // The erase clears the list's selection.
        assertNull(Fx.call(() -> list.getSelectionModel().getSelectedItem()));
        for (String icon : new String[] {"btnRun", "verifyNow"}) {
            AtomicReference<String> warning = new AtomicReference<>();
            Fx.run(() -> {
                // Queued before the click, so it runs while the click's warning is up, keeps the
                // dialog's content text and closes every popup.
                Platform.runLater(() -> ProteusFx.popups().forEach(s -> {
                    warning.set(((DialogPane) s.getScene().getRoot()).getContentText());
                    s.close();
                }));
                click(node(page, icon));
            });
            // Both icons refuse to run without a selection; the icon name is the failure message.
            assertEquals("Please select configuration.", warning.get(), icon);
        }
    }
}
