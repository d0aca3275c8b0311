/*
 * Drives the Program Device page of an attached Styx through StyxBoard and checks each result in
 * three places: the widgets on the page, the setups XML at StyxBoard.setups(), and the board's
 * flash.bin under its state folder. Every test first calls setups(), which attaches a board under
 * its own serial, opens Program Device and drops generated bitstreams on the add page. It then
 * acts on the setup list that the drop produces. The board field links setups() to unplug(), so
 * each test's window, settings and flash are removed before the next test attaches.
 */
package devices.styx;

import static devices.styx.StyxBoard.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.styx.configuration.StyxConfigurationSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** Program Device: the saved setups and erase, program and verify. */
class StyxConfigurationTest {

    /**
     * Set only by setups(); it stays null when a test fails before attaching, and unplug then has
     * nothing to clean.
     */
    private StyxBoard board;

    /**
     * JUnit gives each test a new folder, so a dropped file's absolute path is unique to that test
     * and can be searched for in the saved XML.
     */
    @TempDir
    Path files;

    /**
     * Runs once before any test in the class, so the Fx.call and Fx.run helpers have a toolkit to
     * post to.
     */
    @BeforeAll
    static void toolkit() {
        Fx.start();
    }

    @AfterEach
    void unplug() throws Exception {
        // cleanUp deletes the setups XML, and setups() needs that: Program Device only opens the
        // add page, with its DragTarget, while no setups are saved.
        if (board != null) {
            board.cleanUp();
        }
    }

    /** Program Device on a board with no saved setups, and these files dropped on the add page. */
    private ListView<StyxConfigurationSetup> setups(String serial, File... dropped) throws Exception {
        // The order matters: attach shows the device page, the button opens the add page, and the
        // drop switches the page to the list. If the drop added nothing, find fails on the missing
        // list.
        board = StyxBoard.attach(serial);
        click(board.find("programDevicebtn"));
        StyxBoard.drop(board.find("DragTarget"), dropped);
        return board.find("listConfigurationSetup");
    }

    /**
     * Reads the display name, which rename changes, not the file name that StyxDeviceInfoTest
     * reads.
     */
    private List<String> names(ListView<StyxConfigurationSetup> list) throws Exception {
        return Fx.call(() -> list.getItems().stream().map(StyxConfigurationSetup::getBitStreamconfigName).toList());
    }

    /** The node of a kind in the row that shows this setup. */
    private <T extends Node> List<T> row(ListView<StyxConfigurationSetup> list, String name, Class<T> type) throws Exception {
        // Applies CSS and layout first so that the list's cells exist for lookupAll. A row is the
        // first cell with a Label equal to name, and orElseThrow fails the test when no cell shows
        // it.
        board.page();
        return Fx.call(() -> list.lookupAll(".list-cell").stream()
                .filter(cell -> StyxBoard.all(cell, Label.class).stream().anyMatch(l -> name.equals(l.getText())))
                .findFirst().map(cell -> StyxBoard.all(cell, type)).orElseThrow());
    }

    /**
     * Reads the label once; use shows() to wait for a job's final text.
     */
    private String status() throws Exception {
        return board.text("configurationStatus");
    }

    private boolean shows(String status) throws Exception {
        // Looks the label up directly because find throws a checked exception, which a
        // BooleanSupplier cannot. It polls for up to 15 s.
        return StyxBoard.waitFor(() -> status.equals(((Label) board.window.getCenter().lookup("#configurationStatus")).getText()));
    }

    /**
     * Tests match substrings of the raw XML rather than parsing it.
     */
    private String saved() throws Exception {
        return Files.readString(StyxBoard.setups());
    }

    @Test
    void droppingBitstreamsAddsTheFirstSetups() throws Exception {
        // Four files go in but two come out, in drop order: blink.bin and uart.bit are accepted,
        // while notes.txt and the upper-case LED.BIT are left out.
        ListView<StyxConfigurationSetup> list = setups("STXC001B", StyxBoard.bitstream(files, "blink.bin"),
                StyxBoard.bitstream(files, "notes.txt"), StyxBoard.bitstream(files, "LED.BIT"), StyxBoard.bitstream(files, "uart.bit"));

        assertEquals(List.of("blink.bin", "uart.bit"), names(list));
        // The setup stores the bitstream's absolute path.
        assertTrue(saved().contains(files.resolve("uart.bit").toString()));
    }

    @Test
    void corruptSavedSetupsStillOpenTheAddPageAndADropAddsTheSetup() throws Exception {
        // The parent folder may not exist yet, because cleanUp removes only the files.
        Files.createDirectories(StyxBoard.setups().getParent());
        // Unclosed tags make the saved setups unreadable, yet the add page must still open and the
        // drop must rewrite the file.
        Files.writeString(StyxBoard.setups(), "<styxconfigurationSetupModel><configurationSetup>");

        ListView<StyxConfigurationSetup> list = setups("STXC013B", StyxBoard.bitstream(files, "blink.bin"));

        assertEquals(List.of("blink.bin"), names(list));
        assertTrue(saved().contains(files.resolve("blink.bin").toString()));
    }

    @Test
    void checkingARowPicksThatSetup() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC002B", StyxBoard.bitstream(files, "blink.bin"), StyxBoard.bitstream(files, "uart.bin"));
        // After two drops the last dropped file, uart.bin, is the one shown.
        assertEquals("uart.bin", board.text("lblConfigurationName"));

        // Checking blink.bin's radio button switches both labels and enables the three action
        // buttons.
        click(row(list, "blink.bin", RadioButton.class).get(0));

        assertEquals("blink.bin", board.text("lblConfigurationName"));
        assertEquals("File name: blink.bin", board.text("fileNamelbl"));
        for (String id : new String[] {"eraseNow", "verifyNow", "btnRun"}) {
            Node node = board.find(id);
            assertFalse(Fx.call(node::isDisabled), id);
        }
    }

    @Test
    void renameTakesEnterAndEscapeKeepsTheName() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC003B", StyxBoard.bitstream(files, "blink.bin"));
        // The edit field is on the page before it is shown, so it can be fetched first.
        TextField field = board.find("txtConfigurationName");

        // The edit image opens the field filled with the current name.
        board.click("imgEditConfigurationName");
        assertEquals("blink.bin", Fx.call(field::getText));
        Fx.run(() -> {
            field.setText("Blinky");
            // Fires the action event that Enter would raise, which commits the new name to the
            // label, the list, the row and the XML.
            field.fireEvent(new javafx.event.ActionEvent());
        });

        assertEquals("Blinky", board.text("lblConfigurationName"));
        assertEquals(List.of("Blinky"), names(list));
        assertFalse(row(list, "Blinky", Label.class).isEmpty());
        assertTrue(saved().contains("<bitStreamconfigName>Blinky</bitStreamconfigName>"));

        board.click("imgEditConfigurationName");
        Fx.run(() -> field.setText("Other"));
        // Escape hides the field and keeps the name "Blinky" rather than "Other".
        StyxBoard.key(field, KeyCode.ESCAPE);
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Blinky", board.text("lblConfigurationName"));

        board.click("imgEditConfigurationName");
        Fx.run(() -> field.setText("Blinky 2"));
        // A second click on the edit image while editing also commits the typed text.
        board.click("imgEditConfigurationName");
        assertFalse(Fx.call(field::isVisible));
        assertEquals(List.of("Blinky 2"), names(list));
        assertTrue(saved().contains("<bitStreamconfigName>Blinky 2</bitStreamconfigName>"));
    }

    @Test
    void commentIsSavedWithTheSetup() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC004B", StyxBoard.bitstream(files, "blink.bin"));

        // The row's "See comments" label opens a popup titled with the setup's name.
        click(row(list, "blink.bin", Label.class).stream().filter(l -> "See comments".equals(l.getText())).findFirst().get());
        Stage popup = StyxBoard.window(stage -> "Comments: blink.bin".equals(stage.getTitle()));
        // The popup's label and close image are picked out by their sizes because the test does
        // not look them up by id.
        Label comment = Fx.call(() -> StyxBoard.all(popup.getScene().getRoot(), Label.class).stream()
                .filter(l -> l.getPrefWidth() == 550).findFirst().get());
        TextArea editor = Fx.call(() -> StyxBoard.all(popup.getScene().getRoot(), TextArea.class).get(0));
        // The label is clicked before the text is set, and clicking the image then closes the
        // popup and saves the comment.
        click(comment);
        Fx.run(() -> editor.setText("Needs the 3.3 V jumper"));
        click(Fx.call(() -> StyxBoard.all(popup.getScene().getRoot(), ImageView.class).stream()
                .filter(iv -> iv.getFitWidth() == 25).findFirst().get()));

        assertFalse(Fx.call(popup::isShowing));
        assertTrue(saved().contains("<comments>Needs the 3.3 V jumper</comments>"));
        // The comment reaches both the saved XML and the list's model item.
        assertEquals("Needs the 3.3 V jumper", Fx.call(() -> list.getItems().get(0).getComments()));
    }

    @Test
    void deleteRemovesTheSelectedSetupAndTheLastOneOpensTheAddPage() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC005B", StyxBoard.bitstream(files, "blink.bin"), StyxBoard.bitstream(files, "uart.bin"));

        // The row's image of fit size 12 by 15 is the one clicked, and uart.bin then leaves both
        // the list and the XML.
        click(row(list, "uart.bin", ImageView.class).stream().filter(iv -> iv.getFitWidth() == 12 && iv.getFitHeight() == 15).findFirst().get());
        assertEquals(List.of("blink.bin"), names(list));
        assertFalse(saved().contains("uart.bin"));

        click(row(list, "blink.bin", ImageView.class).stream().filter(iv -> iv.getFitWidth() == 12 && iv.getFitHeight() == 15).findFirst().get());
        // Removing the last setup brings back the add page, and find asserts its DragTarget.
        board.find("DragTarget");
        assertFalse(saved().contains("blink.bin"));
    }

    @Test
    void refreshReloadsTheSetupsFromDisk() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC006B", StyxBoard.bitstream(files, "blink.bin"));
        // Matching the element's text up to the closing "<" renames only the name element, not the
        // stored path, which also contains blink.bin.
        Files.writeString(StyxBoard.setups(), saved().replace("<bitStreamconfigName>blink.bin<", "<bitStreamconfigName>From elsewhere<"));

        // The new name appears only after refresh, because the page re-reads the file rather than
        // keeping its own copy.
        board.click("refresh");

        assertEquals(List.of("From elsewhere"), names(list));
    }

    @Test
    void programWritesTheFlashAndReportsCompletion() throws Exception {
        File bitstream = StyxBoard.bitstream(files, "blink.bin");
        // With one dropped file, that setup is the selected one that btnRun programs.
        setups("STXC007B", bitstream);

        board.click("btnRun");

        assertTrue(shows("Configuration completed!"), status());
        assertEquals(1.0, Fx.call(((ProgressBar) board.find("ConfigurationInProgressBar"))::getProgress));
        assertTrue(Fx.call(((Node) board.find("statusImageView"))::isVisible));
        assertFalse(Fx.call(((Node) board.find("backtoDevoceInfo"))::isDisabled), "the page is unlocked");
        byte[] flash = Files.readAllBytes(board.state().resolve("flash.bin"));
        // The flash file may be longer than the bitstream, so only its first 4096 bytes, the size
        // that bitstream() writes, are compared.
        assertArrayEquals(Files.readAllBytes(bitstream.toPath()), Arrays.copyOf(flash, 4096));
        assertTrue(saved().contains("blink.bin"));
    }

    @Test
    void programFailureIsShownOnThePageAndTheRow() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC008B", StyxBoard.bitstream(files, "blink.bin"));
        // A folder named flash.bin stops the flash from being written, which forces the failure
        // path.
        Files.createDirectories(board.state().resolve("flash.bin"));

        board.click("btnRun");

        assertTrue(shows("Configuration failed!"), status());
        assertTrue(Fx.call(() -> ((Label) board.window.getCenter().lookup("#configurationStatus")).getStyle().contains("red")));
        // The failure also reaches the row's action description, not only the page status.
        assertEquals("Failed", Fx.call(() -> list.getItems().get(0).getActionDescription().get()));
        assertFalse(Fx.call(((Node) board.find("btnRun"))::isDisabled), "the page is unlocked");
    }

    @Test
    void eraseClearsSixteenMegabytesAndThenVerifyFails() throws Exception {
        ListView<StyxConfigurationSetup> list = setups("STXC009B", StyxBoard.bitstream(files, "blink.bin"));
        board.click("btnRun");
        assertTrue(shows("Configuration completed!"), status());

        board.click("eraseNow");

        assertTrue(shows("Erase completed!"), status());
        byte[] flash = Files.readAllBytes(board.state().resolve("flash.bin"));
        // 16 * 1024 * 1024 = 16777216 bytes, every one of them 0xFF after the erase.
        assertEquals(16 * 1024 * 1024, flash.length);
        for (byte b : flash) {
            assertEquals((byte) 0xFF, b);
        }

        // The row is checked again because after an erase Run finds no selected setup, as
        // runWithNoSetupSelectedAsksForOne shows.
        click(row(list, "blink.bin", RadioButton.class).get(0));
        board.click("verifyNow");
        // The erased flash no longer matches blink.bin, so verify reports a failure.
        assertTrue(shows("Verify failed!"), status());
        assertTrue(Fx.call(((Node) board.find("statusImageView"))::isVisible));
    }

    @Test
    void verifyPassesAfterProgramming() throws Exception {
        setups("STXC010B", StyxBoard.bitstream(files, "blink.bin"));
        board.click("btnRun");
        assertTrue(shows("Configuration completed!"), status());

        board.click("verifyNow");

        assertTrue(shows("Verify completed!"), status());
    }

    @Test
    void runWithNoSetupSelectedAsksForOne() throws Exception {
        setups("STXC011B", StyxBoard.bitstream(files, "blink.bin"));
        board.click("eraseNow");
        assertTrue(shows("Erase completed!"), status());
        Node run = board.find("btnRun");

        // The handler shows a dialog and waits for it, so the click is posted without waiting. The
        // dialog is then found by its DialogPane root.
        StyxBoard.clickLater(run);
        Stage alert = StyxBoard.window(stage -> stage.getScene().getRoot() instanceof DialogPane);
        DialogPane dialog = (DialogPane) alert.getScene().getRoot();

        assertEquals("Please select configuration.", Fx.call(dialog::getContentText));
        click(Fx.call(() -> dialog.lookupButton(ButtonType.OK)));
        assertTrue(StyxBoard.waitFor(() -> !alert.isShowing()));
        // The flash's first byte is still 0xFF from the erase, which shows that Run wrote nothing.
        assertEquals((byte) 0xFF, Files.readAllBytes(board.state().resolve("flash.bin"))[0], "nothing was programmed");
    }

    @Test
    void aSetupWhoseFileIsGoneStillLocksThePageDuringAJob() throws Exception {
        File gone = StyxBoard.bitstream(files, "gone.bin");
        ListView<StyxConfigurationSetup> list = setups("STXC012B", StyxBoard.bitstream(files, "blink.bin"), gone);
        // The setup keeps its entry after its file is deleted, so a selected setup can point at a
        // missing file.
        Files.delete(gone.toPath());
        click(row(list, "blink.bin", RadioButton.class).get(0));
        click(row(list, "gone.bin", RadioButton.class).get(0));
        Node erase = board.find("eraseNow");
        Node add = board.find("btnAddConfigSetup");
        Node edit = board.find("imgEditConfigurationName");

        // The press and the check run in one FX-thread step, so the buttons are read before the
        // erase job can finish and unlock them.
        boolean locked = Fx.call(() -> {
            StyxBoard.press(erase);
            return add.isDisabled() && edit.isDisabled();
        });

        assertTrue(shows("Erase completed!"), status());
        assertTrue(locked, "the page is locked while erasing");
        // After the erase finishes, the add and edit controls are enabled again.
        assertFalse(Fx.call(() -> add.isDisabled() || edit.isDisabled()), "the page is unlocked");
    }
}
