/*
 * UI tests of the board's program device pages, driven through the K7 and Fx helpers. Each test
 * attaches the board, writes two bitstream files, saves setup entries, opens the page from the
 * info page, then clicks icons, drops files or edits fields on the JavaFX thread. Run, erase and
 * verify finish later, so the tests wait until the add button is enabled again before reading the
 * status label. Results are checked on screen, in the saved setups file and in the flash.bin file
 * under K7.state().
 */
package devices.callistok7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;

import devices.callistok7.configuration.CallistoK7ConfigurationSetup;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The Program Device pages (saved setups; erase, program, verify). */
class CallistoK7ConfigurationTest {

    /**
     * A fresh directory for each test, so bitstream files never carry over between tests.
     */
    @TempDir
    Path tmp;

    File first;
    File second;

    @BeforeEach
    void attach() throws Exception {
        K7.attach();
        // first is 4096 bytes with a .bit name and second is 2048 bytes with a .bin name; the run
        // test compares the flash against first's 4096 bytes.
        first = K7.bitstream(tmp, "first.bit", 4096);
        second = K7.bitstream(tmp, "second.bin", 2048);
    }

    private Parent page(String... setups) throws Exception {
        K7.saveSetups(setups);
        return K7.openFromInfo("programDevicebtn");
    }

    @SuppressWarnings("unchecked")
    private static ListView<CallistoK7ConfigurationSetup> list(Parent page) {
        // The cast through ListView<?> turns the looked-up node into the typed list; it is
        // unchecked, hence the annotation.
        return (ListView<CallistoK7ConfigurationSetup>) (ListView<?>) K7.find(page, "listConfigurationSetup");
    }

    private static String status(Parent page) throws Exception {
        return Fx.call(() -> K7.text(page, "configurationStatus"));
    }

    /** Clicks an icon of the page and waits until the job has unlocked the page. */
    private static String job(Parent page, String iconId) throws Exception {
        Fx.run(() -> K7.click(K7.find(page, iconId)));
        // The job counts as finished once the add button is enabled again; if that takes more than
        // 20 seconds, the assertion fails.
        assertTrue(Fx.waitFor(() -> !K7.find(page, "btnAddConfigSetup").isDisabled(), 20000));
        return status(page);
    }

    /** The trash icon of the first row (the only row icon 15 px high). */
    private static Node trash(Parent page) {
        // get() throws if the list has no row, so callers must leave at least one setup before
        // calling this.
        return list(page).lookupAll("ImageView").stream().filter(iv -> ((ImageView) iv).getFitHeight() == 15).findFirst().get();
    }

    /** Drops the files on the add page's drop target; returns the new centre. */
    private Parent drop(Parent add, List<File> files) throws Exception {
        // A clipboard peer that offers only a file list: hasContent and getContent answer only for
        // FILES, and every other method returns null.
        TKClipboard peer = (TKClipboard) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TKClipboard.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hasContent": return DataFormat.FILES.equals(args[0]);
                        case "getContent": return DataFormat.FILES.equals(args[0]) ? files : null;
                        case "getContentTypes": return Set.of(DataFormat.FILES);
                        default: return null;
                    }
                });

        Fx.run(() -> {
            Dragboard board = DragboardHelper.createDragboard(peer);
            // Lifting the access restriction lets the drop handler read the files from this
            // hand-made dragboard.
            DragboardHelper.setDataAccessRestriction(board, false);
            Event.fireEvent(K7.find(add, "DragTarget"), new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0,
                    TransferMode.COPY, null, null, null));
            K7.layout();
        });
        // The centre is read after the FX task that fired the drop, so it is the page the drop
        // switched to.
        return Fx.call(() -> (Parent) K7.window.getCenter());
    }

    @Test
    void droppedBitstreamBecomesTheFirstSetup() throws Exception {
        Parent add = K7.openFromInfo("programDevicebtn");
        File notes = Files.writeString(tmp.resolve("notes.txt"), "x").toFile();

        // notes.txt is dropped along with the bitstream, yet only one setup results, so the
        // non-bitstream file is not added.
        Parent page = drop(add, Arrays.asList(first, notes));
        assertEquals(1, Fx.call(() -> list(page).getItems().size()));
        assertEquals("File name: first.bit", Fx.call(() -> K7.text(page, "fileNamelbl")));
        assertTrue(Files.readString(K7.setups()).contains(first.getAbsolutePath()));
    }

    @Test
    void aCorruptSetupsFileLeadsToTheAddPageAndAddingStillWorks() throws Exception {
        // An unclosed XML document; the page must fall back to the add page rather than fail, and
        // a later drop must rewrite the file.
        Files.writeString(K7.setups(), "<callistok7configurationSetupModel><configSetupList>");
        Parent add = K7.openFromInfo("programDevicebtn");
        assertNotNull(K7.find(add, "DragTarget"));

        Parent page = drop(add, List.of(first));
        assertEquals(1, Fx.call(() -> list(page).getItems().size()));
        assertTrue(Files.readString(K7.setups()).contains(first.getAbsolutePath()));
    }

    @Test
    void theFirstFlaggedSetupElseTheLastIsSelected() throws Exception {
        // With neither setup flagged, the last one, second.bin, is shown; with first flagged,
        // first is shown and run is enabled.
        Parent page = page(K7.setup(first, false), K7.setup(second, false));
        assertEquals("File name: second.bin", Fx.call(() -> K7.text(page, "fileNamelbl")));

        Parent flagged = page(K7.setup(first, true), K7.setup(second, false));
        assertEquals("first.bit", Fx.call(() -> K7.text(flagged, "lblConfigurationName")));
        assertFalse(Fx.call(() -> K7.find(flagged, "btnRun").isDisabled()));
    }

    @Test
    void runProgramsTheFlashAndVerifyThenPasses() throws Exception {
        Parent page = page(K7.setup(first, true));

        assertEquals("Configuration completed", job(page, "btnRun"));
        assertFalse(Fx.call(() -> list(page).getItems().get(0).getPath().getImage().isError()));
        // flash.bin may be longer than the file, so only its first 4096 bytes are compared.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Arrays.copyOf(Files.readAllBytes(K7.state().resolve("flash.bin")), 4096));
        assertEquals("Verify completed", job(page, "verifyNow"));
    }

    @Test
    void eraseClearsTheSelectionSoRunWarnsAndVerifyFailsAfterRefresh() throws Exception {
        Parent page = page(K7.setup(first, true));
        assertEquals("Configuration completed", job(page, "btnRun"));

        assertEquals("Erase completed", job(page, "eraseNow"));
        // answerAlert is prepared in the same FX call as the click, before it, and the reference
        // it returns receives the alert's text.
        AtomicReference<String> alert = Fx.call(() -> {
            AtomicReference<String> text = K7.answerAlert();
            K7.click(K7.find(page, "btnRun"));
            return text;
        });
        assertEquals("Please select configuration.", alert.get());

        // After the refresh, verifying against the erased flash fails.
        Fx.run(() -> K7.click(K7.find(page, "refresh")));
        assertEquals("Verify failed", job(page, "verifyNow"));
    }

    @Test
    void runFailsWhenTheFlashCannotBeWritten() throws Exception {
        Parent page = page(K7.setup(first, true));
        // A directory at flash.bin's path makes writing the flash fail, so run reports failure and
        // the row's action text becomes Failed.
        Files.createDirectories(K7.state().resolve("flash.bin"));

        assertEquals("Configuration failed", job(page, "btnRun"));
        assertEquals("Failed", Fx.call(() -> list(page).getItems().get(0).getActionDescription().get()));
    }

    @Test
    void aSetupWithoutItsFileStillLocksAndUnlocksThePage() throws Exception {
        // Written, then deleted, so the second setup points at a file that no longer exists.
        File gone = K7.bitstream(tmp, "gone.bit", 16);
        Files.delete(gone.toPath());
        Parent page = page(K7.setup(first, false), K7.setup(gone, false));

        // Both lock checks run in the same FX call as the click, so the page is seen locked before
        // the job can finish.
        boolean locked = Fx.call(() -> {
            K7.click(K7.find(page, "eraseNow"));
            return K7.find(page, "btnAddConfigSetup").isDisabled() && K7.find(page, "imgEditConfigurationName").isDisabled();
        });
        assertTrue(locked);
        assertTrue(Fx.waitFor(() -> "Erase completed".equals(K7.text(page, "configurationStatus")), 20000));
        assertFalse(Fx.call(() -> K7.find(page, "btnAddConfigSetup").isDisabled() || K7.find(page, "imgEditConfigurationName").isDisabled()));
    }

    @Test
    void jobsOnADetachedBoardUnlockThePageAgain() throws Exception {
        Parent page = page(K7.setup(first, true));
        // With the board detached, each job must leave the page unlocked by the time its click
        // handler returns.
        Fx.boards();

        for (String icon : List.of("btnRun", "verifyNow", "eraseNow")) {
            boolean unlocked = Fx.call(() -> {
                K7.click(K7.find(page, icon));
                return !K7.find(page, "btnAddConfigSetup").isDisabled() && !list(page).isMouseTransparent();
            });
            assertTrue(unlocked, icon);
        }
    }

    @Test
    void renameSavesTheNewName() throws Exception {
        Parent page = page(K7.setup(first, true));
        TextField field = K7.find(page, "txtConfigurationName");

        Fx.run(() -> {
            K7.click(K7.find(page, "imgEditConfigurationName"));
            field.setText("Blinky");
            K7.enter(field);
        });

        assertEquals("Blinky", Fx.call(() -> K7.text(page, "lblConfigurationName")));
        assertTrue(Files.readString(K7.setups()).contains("<bitStreamconfigName>Blinky</bitStreamconfigName>"));
    }

    @Test
    void commentIsSavedFromThePopup() throws Exception {
        Parent page = page(K7.setup(first, true));

        // Finds the popup among the showing windows by its title prefix; null if none is showing,
        // which fails the next line.
        Stage popup = Fx.call(() -> {
            K7.click(list(page).lookup(".see-comments"));
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Stage && String.valueOf(((Stage) w).getTitle()).startsWith("Comments: ")) {
                    return (Stage) w;
                }
            }
            return null;
        });
        assertEquals("Comments: first.bit", popup.getTitle());

        Fx.run(() -> {
            Parent root = popup.getScene().getRoot();
            Node editor = root.lookup(".text-area");
            // The label that shares a parent with the text area is clicked before typing, then the
            // 25 px wide icon, after which the popup must be closed and the comment saved.
            Label shown = (Label) root.lookupAll(".label").stream().filter(l -> l.getParent() == editor.getParent()).findFirst().get();
            K7.click(shown);
            ((TextArea) editor).setText("Needs the 100 MHz clock");
            K7.click(root.lookupAll("ImageView").stream().filter(n -> ((ImageView) n).getFitWidth() == 25).findFirst().get());
        });

        assertFalse(popup.isShowing());
        assertTrue(Files.readString(K7.setups()).contains("<comments>Needs the 100 MHz clock</comments>"));
    }

    @Test
    void deleteRemovesTheSetupAndTheLastLeadsToTheAddPage() throws Exception {
        Parent page = page(K7.setup(first, false), K7.setup(second, false));

        // The first click leaves one row and removes second's path from the file; deleting the
        // remaining row leads back to the drop target.
        Fx.run(() -> K7.click(trash(page)));
        assertEquals(1, Fx.call(() -> list(page).getItems().size()));
        assertFalse(Files.readString(K7.setups()).contains(second.getAbsolutePath()));

        Fx.run(() -> K7.click(trash(page)));
        assertNotNull(K7.find(Fx.call(() -> K7.window.getCenter()), "DragTarget"));
    }

    @Test
    void refreshReadsTheSavedSetupsAgain() throws Exception {
        Parent page = page(K7.setup(first, false));
        // Saved after the page opened, so only the refresh can show the second setup.
        K7.saveSetups(K7.setup(first, false), K7.setup(second, false));

        Fx.run(() -> K7.click(K7.find(page, "refresh")));

        assertEquals(2, Fx.call(() -> list(page).getItems().size()));
    }
}
