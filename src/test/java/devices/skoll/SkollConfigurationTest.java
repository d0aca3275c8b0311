/*
 * Drives the Program Device page of an attached board from end to end. Each test attaches a board
 * by serial, opens the page and drops bitstream files on the add page. It then works the setup
 * list, rename, comments, delete, refresh and the run, erase and verify buttons. Results are
 * checked in three places: the JavaFX controls, the saved setups file read back through
 * SkollBoard.setups(), and flash.bin under board.state(). Run, erase and verify finish after their
 * click returns, so their outcome is awaited by polling the status label's text.
 */
package devices.skoll;

import static devices.skoll.SkollBoard.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.skoll.configuration.SkollConfigurationSetup;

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
class SkollConfigurationTest {

    /**
     * Every test stores the board it attaches here so the AfterEach hook can clean it up. It stays
     * null when a test throws before attaching.
     */
    private SkollBoard board;

    /**
     * JUnit supplies a fresh directory for each test, and every bitstream file a test creates goes
     * into it, so the paths written to the setups file point inside it.
     */
    @TempDir
    Path files;

    @BeforeAll
    static void toolkit() {
        // Called once for the whole class, before any test builds or clicks a JavaFX control.
        Fx.start();
    }

    @AfterEach
    void unplug() throws Exception {
        // The hook runs after passing and failing tests alike; the null check covers a test that
        // failed before attach.
        if (board != null) {
            board.cleanUp();
        }
    }

    /** Program Device on a board with no saved setups, and these files dropped on the add page. */
    private ListView<SkollConfigurationSetup> setups(String serial, File... dropped) throws Exception {
        // The order is required: the Program Device button exists only once the board is attached,
        // and the drop target appears only after that button is clicked. A board with no saved
        // setups opens the add page first, so the setup list is looked up only after the drop.
        board = SkollBoard.attach(serial);
        click(board.find("programDevicebtn"));
        SkollBoard.drop(board.find("DragTarget"), dropped);
        return board.find("listConfigurationSetup");
    }

    private List<String> names(ListView<SkollConfigurationSetup> list) throws Exception {
        // Maps each item to its configuration name, not its file name, so a rename shows up here.
        return Fx.call(() -> list.getItems().stream().map(SkollConfigurationSetup::getBitStreamconfigName).toList());
    }

    /** The node of a kind in the row that shows this setup. */
    private <T extends Node> List<T> row(ListView<SkollConfigurationSetup> list, String name, Class<T> type) throws Exception {
        // board.page() runs first. The row is then the first .list-cell holding a Label whose text
        // equals name, matched by text rather than by position. Every node of the requested type
        // inside that cell is returned, and orElseThrow fails the test when no row matches.
        board.page();
        return Fx.call(() -> list.lookupAll(".list-cell").stream()
                .filter(cell -> SkollBoard.all(cell, Label.class).stream().anyMatch(l -> name.equals(l.getText())))
                .findFirst().map(cell -> SkollBoard.all(cell, type)).orElseThrow());
    }

    private String status() throws Exception {
        return board.text("configurationStatus");
    }

    private boolean shows(String status) throws Exception {
        // Polls until the label's text equals status exactly. The label is looked up afresh from
        // the window's center on each poll rather than through board.find.
        return SkollBoard.waitFor(() -> status.equals(((Label) board.window.getCenter().lookup("#configurationStatus")).getText()));
    }

    private String saved() throws Exception {
        // Returns the whole setups file as text. Callers search it for XML elements such as
        // bitStreamconfigName and comments, or for bitstream paths.
        return Files.readString(SkollBoard.setups());
    }

    @Test
    void droppingBitstreamsAddsTheFirstSetups() throws Exception {
        // Four files are dropped and only blink.bin and uart.bit are expected back, in drop order.
        // notes.txt is left out, and so is LED.BIT, so only the lower-case extensions .bin and
        // .bit are accepted.
        ListView<SkollConfigurationSetup> list = setups("SKOC001B", SkollBoard.bitstream(files, "blink.bin"),
                SkollBoard.bitstream(files, "notes.txt"), SkollBoard.bitstream(files, "LED.BIT"), SkollBoard.bitstream(files, "uart.bit"));

        assertEquals(List.of("blink.bin", "uart.bit"), names(list));
        // The setups file must hold the full path under the temp directory, not just the file
        // name.
        assertTrue(saved().contains(files.resolve("uart.bit").toString()));
    }

    @Test
    void aCorruptSetupsFileOpensTheAddPageAndTakesADrop() throws Exception {
        board = SkollBoard.attach("SKOC014B");
        // The file is overwritten with unclosed XML after attach but before the page opens. The
        // page then meets a file it cannot parse, yet must still show the add page, accept a drop
        // and save a file naming blink.bin.
        Files.writeString(SkollBoard.setups(), "<skollconfigurationSetupModel><configSetupList>");

        click(board.find("programDevicebtn"));
        SkollBoard.drop(board.find("DragTarget"), SkollBoard.bitstream(files, "blink.bin"));

        ListView<SkollConfigurationSetup> list = board.find("listConfigurationSetup");
        assertEquals(List.of("blink.bin"), names(list));
        assertTrue(saved().contains(files.resolve("blink.bin").toString()));
    }

    @Test
    void checkingARowPicksThatSetup() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC002B", SkollBoard.bitstream(files, "blink.bin"), SkollBoard.bitstream(files, "uart.bin"));
        // Before any row is checked, the name label already shows uart.bin, the last file dropped.
        assertEquals("uart.bin", board.text("lblConfigurationName"));

        click(row(list, "blink.bin", RadioButton.class).get(0));

        // Checking the radio button in blink.bin's row must switch both labels to blink.bin and
        // enable erase, verify and run.
        assertEquals("blink.bin", board.text("lblConfigurationName"));
        assertEquals("File name: blink.bin", board.text("fileNamelbl"));
        for (String id : new String[] {"eraseNow", "verifyNow", "btnRun"}) {
            Node node = board.find(id);
            // The id is the assertion message, so a failure names the button that is still
            // disabled.
            assertFalse(Fx.call(node::isDisabled), id);
        }
    }

    @Test
    void renameTakesEnterAndEscapeKeepsTheName() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC003B", SkollBoard.bitstream(files, "blink.bin"));
        TextField field = board.find("txtConfigurationName");

        board.click("imgEditConfigurationName");
        // Clicking the edit image must fill the field with the current name.
        assertEquals("blink.bin", Fx.call(field::getText));
        // setText alone does not commit the name. Firing the ActionEvent that Enter sends must
        // update the label, the list item and the saved XML.
        Fx.run(() -> {
            field.setText("Blinky");
            field.fireEvent(new javafx.event.ActionEvent());
        });

        assertEquals("Blinky", board.text("lblConfigurationName"));
        assertEquals(List.of("Blinky"), names(list));
        // The row is now found by its new name, so the cell itself shows Blinky.
        assertFalse(row(list, "Blinky", Label.class).isEmpty());
        assertTrue(saved().contains("<bitStreamconfigName>Blinky</bitStreamconfigName>"));

        // A second edit is typed and then abandoned with Escape. The field must hide, and the name
        // must stay Blinky rather than Other.
        board.click("imgEditConfigurationName");
        Fx.run(() -> field.setText("Other"));
        SkollBoard.key(field, KeyCode.ESCAPE);
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Blinky", board.text("lblConfigurationName"));
    }

    @Test
    void commentIsSavedWithTheSetup() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC004B", SkollBoard.bitstream(files, "blink.bin"));

        // The row's See comments label opens a separate window. That window is found among the
        // open stages by its title, which includes the setup name.
        click(row(list, "blink.bin", Label.class).stream().filter(l -> "See comments".equals(l.getText())).findFirst().get());
        Stage popup = SkollBoard.window(stage -> "Comments: blink.bin".equals(stage.getTitle()));
        // Neither the comment label nor the save image has an id, so they are picked by size: the
        // label is 550 wide and the image is 25 wide.
        Label comment = Fx.call(() -> SkollBoard.all(popup.getScene().getRoot(), Label.class).stream()
                .filter(l -> l.getPrefWidth() == 550).findFirst().get());
        TextArea editor = Fx.call(() -> SkollBoard.all(popup.getScene().getRoot(), TextArea.class).get(0));
        // The label is clicked before the TextArea is filled, as a user would click to start
        // editing.
        click(comment);
        Fx.run(() -> editor.setText("Needs the 3.3 V jumper"));
        click(Fx.call(() -> SkollBoard.all(popup.getScene().getRoot(), ImageView.class).stream()
                .filter(iv -> iv.getFitWidth() == 25).findFirst().get()));

        // Clicking the 25-wide image must close the popup, write the comment to the file and set
        // it on the list item.
        assertFalse(Fx.call(popup::isShowing));
        assertTrue(saved().contains("<comments>Needs the 3.3 V jumper</comments>"));
        assertEquals("Needs the 3.3 V jumper", Fx.call(() -> list.getItems().get(0).getComments()));
    }

    @Test
    void deleteRemovesTheSelectedSetupAndTheLastOneOpensTheAddPage() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC005B", SkollBoard.bitstream(files, "blink.bin"), SkollBoard.bitstream(files, "uart.bin"));

        // The delete icon has no id, so it is picked by its 12 by 15 size inside uart.bin's row.
        click(row(list, "uart.bin", ImageView.class).stream().filter(iv -> iv.getFitWidth() == 12 && iv.getFitHeight() == 15).findFirst().get());
        assertEquals(List.of("blink.bin"), names(list));
        assertFalse(saved().contains("uart.bin"));

        click(row(list, "blink.bin", ImageView.class).stream().filter(iv -> iv.getFitWidth() == 12 && iv.getFitHeight() == 15).findFirst().get());
        // Deleting the last setup must bring back the add page; this bare find is the check that
        // the page returned.
        board.find("DragTarget");
        assertFalse(saved().contains("blink.bin"));
    }

    @Test
    void refreshReloadsTheSetupsFromDisk() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC006B", SkollBoard.bitstream(files, "blink.bin"));
        // The file is edited on disk behind the page. The replacement keeps the trailing <, so
        // only the element's text changes, and refresh must show the new name.
        Files.writeString(SkollBoard.setups(), saved().replace("<bitStreamconfigName>blink.bin<", "<bitStreamconfigName>From elsewhere<"));

        board.click("refresh");

        assertEquals(List.of("From elsewhere"), names(list));
    }

    @Test
    void programWritesTheFlashAndReportsCompletion() throws Exception {
        // The File is kept so the flash can be compared with its bytes afterwards.
        File bitstream = SkollBoard.bitstream(files, "blink.bin");
        setups("SKOC007B", bitstream);

        board.click("btnRun");

        // status() is the failure message, so a timeout reports the label's last text.
        assertTrue(shows("Configuration completed"), status());
        assertEquals(1.0, Fx.call(((ProgressBar) board.find("ConfigurationInProgressBar"))::getProgress));
        assertTrue(Fx.call(((Node) board.find("statusImageView"))::isVisible));
        assertFalse(Fx.call(((Node) board.find("backtoDevoceInfo"))::isDisabled), "the page is unlocked");
        byte[] flash = Files.readAllBytes(board.state().resolve("flash.bin"));
        // Only the first 4096 bytes of flash.bin are compared with the whole bitstream, so the
        // test bitstream must be exactly 4096 bytes long.
        assertArrayEquals(Files.readAllBytes(bitstream.toPath()), Arrays.copyOf(flash, 4096));
        assertTrue(saved().contains("blink.bin"));
    }

    @Test
    void programFailureIsShownOnThePageAndTheRow() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC008B", SkollBoard.bitstream(files, "blink.bin"));
        // A directory is created where flash.bin would go, so the flash write fails. The page must
        // turn the status red, set the row's action text to Failed. and leave the run button
        // enabled.
        Files.createDirectories(board.state().resolve("flash.bin"));

        board.click("btnRun");

        assertTrue(shows("Configuration failed"), status());
        assertTrue(Fx.call(() -> ((Label) board.window.getCenter().lookup("#configurationStatus")).getStyle().contains("red")));
        assertEquals("Failed.", Fx.call(() -> list.getItems().get(0).getActionDescription().get()));
        assertFalse(Fx.call(((Node) board.find("btnRun"))::isDisabled), "the page is unlocked");
    }

    @Test
    void eraseClearsSixteenMegabytesAndThenVerifyFails() throws Exception {
        ListView<SkollConfigurationSetup> list = setups("SKOC009B", SkollBoard.bitstream(files, "blink.bin"));
        // The board is programmed first so the flash holds data before it is erased.
        board.click("btnRun");
        assertTrue(shows("Configuration completed"), status());

        board.click("eraseNow");

        assertTrue(shows("Erase completed"), status());
        byte[] flash = Files.readAllBytes(board.state().resolve("flash.bin"));
        // Erase must leave exactly 16 * 1024 * 1024 = 16777216 bytes in the file, and every byte
        // must be 0xFF.
        assertEquals(16 * 1024 * 1024, flash.length);
        for (byte b : flash) {
            assertEquals((byte) 0xFF, b);
        }

        click(row(list, "blink.bin", RadioButton.class).get(0));
        // Verify then compares blink.bin against the erased flash, so the verify must fail while
        // the status image stays shown.
        board.click("verifyNow");
        assertTrue(shows("Verify failed"), status());
        assertTrue(Fx.call(((Node) board.find("statusImageView"))::isVisible));
    }

    @Test
    void verifyPassesAfterProgramming() throws Exception {
        setups("SKOC010B", SkollBoard.bitstream(files, "blink.bin"));
        board.click("btnRun");
        assertTrue(shows("Configuration completed"), status());

        board.click("verifyNow");

        assertTrue(shows("Verify completed"), status());
    }

    @Test
    void runWithNoSetupSelectedAsksForOne() throws Exception {
        setups("SKOC011B", SkollBoard.bitstream(files, "blink.bin"));
        // Erasing first leaves the flash all 0xFF, and the final assertion relies on that to show
        // nothing was programmed.
        board.click("eraseNow");
        assertTrue(shows("Erase completed"), status());
        Node run = board.find("btnRun");

        // clickLater lets the test go on to find the alert while it is open. The alert's stage is
        // the one whose scene root is a DialogPane.
        SkollBoard.clickLater(run);
        Stage alert = SkollBoard.window(stage -> stage.getScene().getRoot() instanceof DialogPane);
        DialogPane dialog = (DialogPane) alert.getScene().getRoot();

        assertEquals("Please select configuration.", Fx.call(dialog::getContentText));
        click(Fx.call(() -> dialog.lookupButton(ButtonType.OK)));
        // Waits for the alert to close after OK is clicked, before the flash is read.
        assertTrue(SkollBoard.waitFor(() -> !alert.isShowing()));
        assertEquals((byte) 0xFF, Files.readAllBytes(board.state().resolve("flash.bin"))[0], "nothing was programmed");
    }

    @Test
    void runVerifyAndEraseOnAnUnpluggedBoardLeaveThePageUnlocked() throws Exception {
        setups("SKOC015B", SkollBoard.bitstream(files, "blink.bin"));
        // Fx.boards() is called after the page is open. Each of run, verify and erase must then
        // leave the back button enabled and the setup list accepting mouse input.
        Fx.boards();

        for (String id : new String[] {"btnRun", "verifyNow", "eraseNow"}) {
            board.click(id);
            assertFalse(Fx.call(((Node) board.find("backtoDevoceInfo"))::isDisabled), id + " leaves the page unlocked");
            assertFalse(Fx.call(((Node) board.find("listConfigurationSetup"))::isMouseTransparent), id);
        }
    }

    /** The headless toolkit has no file dialog: reaching it is as far as a test can go. */
    private static void assertAsksForAFile(Node add) {
        // The click is expected to throw a RuntimeException. The cause chain is walked until an
        // UnsupportedOperationException turns up, and reaching null means the dialog was never
        // reached.
        Throwable cause = assertThrows(RuntimeException.class, () -> click(add));
        while (cause != null && !(cause instanceof UnsupportedOperationException)) {
            cause = cause.getCause();
        }
        assertNotNull(cause, "the button opens the file dialog");
    }

    @Test
    void addButtonsAskForAFile() throws Exception {
        // The add page's button is tried first, on a board with no setups. Then cleanUp runs and
        // the same serial is attached again with one setup, so the button on the list page is
        // tried as well.
        board = SkollBoard.attach("SKOC012B");
        click(board.find("programDevicebtn"));
        assertAsksForAFile(board.find("btnAddConfigSetup"));
        board.cleanUp();

        ListView<SkollConfigurationSetup> list = setups("SKOC012B", SkollBoard.bitstream(files, "blink.bin"));
        assertAsksForAFile(board.find("btnAddConfigSetup"));
        // The failed add must leave the list holding only the existing setup.
        assertEquals(List.of("blink.bin"), names(list));
    }

    @Test
    void aSetupWhoseFileIsGoneStillLetsEraseLockAndUnlockThePage() throws Exception {
        File bitstream = SkollBoard.bitstream(files, "blink.bin");
        setups("SKOC013B", bitstream);
        // The bitstream is deleted and the list refreshed, so the remaining setup points at a
        // missing file.
        Files.delete(bitstream.toPath());
        board.click("refresh");
        Node erase = board.find("eraseNow");
        Node edit = board.find("imgEditConfigurationName");

        // Erase is pressed and the edit image's disabled flag is read in the same call, so the
        // lock is seen before the erase finishes.
        assertTrue(Fx.call(() -> {
            SkollBoard.press(erase);
            return edit.isDisabled();
        }), "the page is locked while erasing");

        assertTrue(shows("Erase completed"), status());
        // After the erase completes, both the edit image and the add button must be enabled again.
        assertFalse(Fx.call(edit::isDisabled), "the page is unlocked");
        assertFalse(Fx.call(((Node) board.find("btnAddConfigSetup"))::isDisabled));
    }
}
