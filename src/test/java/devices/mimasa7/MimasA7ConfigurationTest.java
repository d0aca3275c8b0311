/*
 * Drives the add-configuration and configuration pages of the board built by Board, using two
 * generated bitstreams in a per-test temporary folder: first.bin of 4096 bytes and second.bin of
 * 2048. Most tests save setups first and then press programDevicebtn1, so the page that opens
 * depends on the saved file at that moment. Runs, verifies and erases finish in the background, so
 * results are awaited on the configurationStatus label before the STATE files are checked. Row
 * controls are reached by position inside the rendered list cells, which needs CSS and layout
 * applied first.
 */
package devices.mimasa7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;

import devices.mimasa7.configuration.MimasA7ConfigurationSetup;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The add-configuration and configuration pages and their error paths. */
class MimasA7ConfigurationTest {

    @TempDir
    Path dir;

    Board board;
    File first;
    File second;

    @BeforeEach
    void attach() throws Exception {
        board = new Board();
        first = Board.bitstream(dir, "first.bin", 4096);
        second = Board.bitstream(dir, "second.bin", 2048);
    }

    @AfterEach
    void detach() throws Exception {
        board.close();
    }

    /** Opens the configuration page on saved setups for these files. */
    ListView<MimasA7ConfigurationSetup> open(File... files) throws Exception {
        // Saving has to come before the button, because the info page picks which page to open
        // from the saved setups when the button is pressed.
        Board.saveSetups(files);
        board.fire("programDevicebtn1");
        ListView<MimasA7ConfigurationSetup> list = board.node("listConfigurationSetup");
        Fx.run(() -> {
            // Without CSS and layout the list has no cells, and rowPart would find no row.
            list.getScene().getRoot().applyCss();
            list.getScene().getRoot().layout();
        });
        return list;
    }

    /** The row's parts: radio button, name, comment icon, "See comments" | status, icon, trash. */
    static Node rowPart(ListView<?> list, int row, boolean right, int index) {
        // Only the rendered cells are searched; a cell with another index, or with no graphic (an
        // empty cell), is skipped.
        for (Node cell : list.lookupAll(".list-cell")) {
            javafx.scene.control.ListCell<?> c = (javafx.scene.control.ListCell<?>) cell;
            if (c.getIndex() == row && c.getGraphic() != null) {
                BorderPane pane = (BorderPane) c.getGraphic();
                // Left box: 0 radio button, 1 name, 2 comment icon, 3 "See comments". Right box: 0
                // status, 1 icon, 2 trash.
                return ((HBox) (right ? pane.getRight() : pane.getLeft())).getChildren().get(index);
            }
        }
        throw new AssertionError("no row " + row);
    }

    boolean waitStatus(String text) throws Exception {
        return board.waitText("configurationStatus", text, 10000);
    }

    @Test
    void droppedBitAndBinFilesAreAddedAndOpenTheConfigurationPage() throws Exception {
        board.fire("programDevicebtn1");
        Node target = board.node("DragTarget");
        File other = Files.write(dir.resolve("notes.txt"), new byte[]{1}).toFile();
        // The clipboard proxy reports only the files format and hands back first.bin and
        // notes.txt; every other call returns null.
        TKClipboard files = (TKClipboard) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TKClipboard.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "hasContent" -> args[0] == DataFormat.FILES;
                    case "getContent" -> args[0] == DataFormat.FILES ? Arrays.asList(first, other) : null;
                    default -> null;
                });
        Fx.run(() -> {
            // DragboardHelper, an internal JavaFX class, wraps the proxy so a drop event can carry
            // it. The drop is fired on the FX thread as a copy drop on DragTarget.
            Dragboard dragboard = DragboardHelper.createDragboard(files);
            target.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
        });
        assertNotNull(board.node("listConfigurationSetup"));
        List<MimasA7ConfigurationSetup> saved = Board.savedSetups().GetConfigurationSetupList();
        // Only the .bin file is kept, so the add page leaves notes.txt out.
        assertEquals(1, saved.size());
        assertEquals("first.bin", saved.get(0).getBitStreamFileName());
    }

    @Test
    void corruptSavedSetupsStillOpenTheAddPage() throws Exception {
        // An unclosed root element cannot be parsed, and the info page must still fall back to the
        // add page.
        Files.write(Board.SETUPS, "<mimasA7configurationSetupModel>".getBytes());
        board.fire("programDevicebtn1");
        assertNotNull(board.node("DragTarget"));
    }

    @Test
    void addPageGoesBackToTheInfoPage() throws Exception {
        board.fire("programDevicebtn1");
        board.fire("backtoDevoceInfo");
        assertEquals(Board.SERIAL, board.text("lblSerialNum"));
    }

    @Test
    void listShowsSetupsAndSelectingOneFillsTheDetails() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first, second);
        assertEquals(2, Fx.call(() -> list.getItems().size()));
        // At open the details show second.bin, the last saved setup, even though row 0 is
        // first.bin and shows "Ready!".
        assertEquals("second.bin", board.text("lblConfigurationName"));
        assertEquals("Ready!", Fx.call(() -> ((javafx.scene.control.Label) rowPart(list, 0, true, 0)).getText()));

        // Selecting row 0's radio button moves the details to first.bin and enables btnRun.
        Fx.run(() -> ((RadioButton) rowPart(list, 0, false, 0)).setSelected(true));
        assertEquals("first.bin", board.text("lblConfigurationName"));
        assertEquals("File name: first.bin", board.text("fileNamelbl"));
        assertFalse(Fx.call(() -> board.node("btnRun").isDisabled()));
    }

    @Test
    void trashDeletesTheSelectedSetupAndTheLastOneLeadsToTheAddPage() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first, second);
        // second.bin is selected at open, so the trash on row 0 removes second.bin and leaves row
        // 0's first.bin.
        Fx.run(() -> Board.click(rowPart(list, 0, true, 2)));
        assertEquals(1, Board.savedSetups().GetConfigurationSetupList().size());
        assertEquals("first.bin", Board.savedSetups().GetConfigurationSetupList().get(0).getBitStreamFileName());

        // The list has changed, so its cells are laid out again before the next rowPart lookup.
        Fx.run(() -> {
            list.getScene().getRoot().applyCss();
            list.getScene().getRoot().layout();
        });
        Fx.run(() -> Board.click(rowPart(list, 0, true, 2)));
        assertEquals(0, Board.savedSetups().GetConfigurationSetupList().size());
        // Removing the last setup leaves the add page in the centre.
        assertNotNull(board.node("DragTarget"));
    }

    @Test
    void renameSavesWithEnterAndEscapeCancels() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first, second);
        Fx.run(() -> ((RadioButton) rowPart(list, 0, false, 0)).setSelected(true));
        TextField field = board.node("txtConfigurationName");
        board.click("imgEditConfigurationName");
        Fx.run(() -> {
            // Escape must throw away the typed text and keep the old name.
            field.setText("Ignored");
            Board.key(field, KeyCode.ESCAPE);
        });
        assertEquals("first.bin", board.text("lblConfigurationName"));

        board.click("imgEditConfigurationName");
        Fx.run(() -> {
            field.setText("Blinky");
            Board.enter(field);
        });
        List<MimasA7ConfigurationSetup> saved = Board.savedSetups().GetConfigurationSetupList();
        assertEquals(2, saved.size());
        // After the rename, first.bin is saved second in the list, with the new name and its
        // unchanged file name.
        assertEquals("Blinky", saved.get(1).getBitStreamconfigName());
        assertEquals("first.bin", saved.get(1).getBitStreamFileName());
    }

    @Test
    void commentsAreSavedWithTab() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first);
        // Left index 3 is "See comments", which opens a separate window titled after the file
        // name.
        Fx.run(() -> Board.click(rowPart(list, 0, false, 3)));
        Stage popup = Fx.call(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().equals("Comments: first.bin"))
                .findFirst().orElse(null));
        assertNotNull(popup);
        Fx.run(() -> {
            TextArea comments = (TextArea) popup.getScene().getRoot().lookup(".text-area");
            comments.setText("Rev B, LED test");
            // The caret is moved to the end and then Tab saves the comments; strip() lets the
            // check ignore whitespace around the saved text.
            comments.end();
            Board.key(comments, KeyCode.TAB);
            popup.close();
        });
        assertEquals("Rev B, LED test", Board.savedSetups().GetConfigurationSetupList().get(0).getComments().strip());
    }

    @Test
    void targetButtonsChooseSramOrFlash() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first);
        board.fire("SRAM");
        // SRAM disables erase and verify and marks the selected setup to program the FPGA.
        // FlashMemory enables both and switches the setup to flash only.
        assertTrue(Fx.call(() -> board.node("eraseNow").isDisabled() && board.node("verifyNow").isDisabled()));
        assertTrue(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFPGA()));
        board.fire("FlashMemory");
        assertFalse(Fx.call(() -> board.node("eraseNow").isDisabled() || board.node("verifyNow").isDisabled()));
        assertTrue(Fx.call(() -> list.getSelectionModel().getSelectedItem().isProgramFlash()
                && !list.getSelectionModel().getSelectedItem().isProgramFPGA()));
    }

    @Test
    void runInSramLoadsTheFpga() throws Exception {
        open(first);
        board.fire("SRAM");
        board.click("btnRun");
        assertTrue(waitStatus("Configuration completed"));
        // The FPGA file must hold exactly the bitstream's bytes.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Board.state("fpga.bin"));
        assertFalse(Fx.call(() -> board.node("backtoDevoceInfo").isDisabled()));
    }

    @Test
    void runInFlashProgramsTheFlashAndTheBoardBootsFromIt() throws Exception {
        Files.createDirectories(Board.STATE);
        // A one-byte fpga.bin is placed first so the test can see that programming the flash
        // removes it.
        Files.write(Board.STATE.resolve("fpga.bin"), new byte[]{9});
        open(first);
        board.fire("FlashMemory");
        board.click("btnRun");
        assertTrue(waitStatus("Configuration completed"));
        // Only the first 4096 bytes, the bitstream's size, are compared, because flash.bin may be
        // longer.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Arrays.copyOf(Board.state("flash.bin"), 4096));
        assertFalse(Files.exists(Board.STATE.resolve("fpga.bin")));
    }

    @Test
    void eraseFillsTheFlashAndVerifyThenFails() throws Exception {
        open(first);
        board.fire("FlashMemory");
        board.click("btnRun");
        assertTrue(waitStatus("Configuration completed"));
        board.click("verifyNow");
        assertTrue(waitStatus("Verify completed"));

        board.click("eraseNow");
        assertTrue(waitStatus("Erase completed"));
        byte[] flash = Board.state("flash.bin");
        // Erase leaves 16777216 bytes (2^24), starting with 0xFF.
        assertEquals(16777216, flash.length);
        assertEquals((byte) 0xFF, flash[0]);

        // No setup is selected after an erase, so row 0 is selected again before verifying; its
        // bytes no longer match the erased flash.
        Fx.run(() -> board.<ListView<?>>node("listConfigurationSetup").getSelectionModel().select(0));
        board.click("verifyNow");
        assertTrue(waitStatus("Verify failed"));
    }

    @Test
    void runAfterEraseHasNoSetupSelectedAndWarns() throws Exception {
        open(first);
        board.click("eraseNow");
        assertTrue(waitStatus("Erase completed"));
        assertFalse(Fx.call(() -> board.node("btnRun").isDisabled()));
        String[] warning = new String[1];
        // The warning blocks the click until it is dismissed, so a second thread is started first.
        // It waits up to 10 s for a window whose root is a DialogPane, reads its text and closes
        // it. If waiting fails, the error text lands in warning so the assertion shows it.
        Thread closer = new Thread(() -> {
            try {
                Fx.waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                            warning[0] = ((DialogPane) w.getScene().getRoot()).getContentText();
                            ((Stage) w).close();
                            return true;
                        }
                    }
                    return false;
                }, 10000);
            } catch (Exception e) {
                warning[0] = e.toString();
            }
        });
        closer.start();
        board.click("btnRun");
        // Joined before asserting, so warning holds its final value.
        closer.join();
        assertEquals("Please select configuration.", warning[0]);
        assertFalse(Files.exists(Board.STATE.resolve("fpga.bin")));
    }

    @Test
    void unpluggedBoardLeavesThePageUnlockedAfterRunVerifyOrErase() throws Exception {
        open(first);
        board.fire("FlashMemory");
        // With no descriptors, the board is gone before any action runs.
        Fx.boards();
        for (String action : new String[]{"btnRun", "verifyNow", "eraseNow"}) {
            board.click(action);
            // Each failed action must unlock the page again; the action name labels the failure.
            assertFalse(Fx.call(() -> board.node("btnAddConfigSetup").isDisabled()), action);
        }
    }

    @Test
    void setupWithMissingFileStillLocksAndUnlocksThePage() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first, second);
        // The second setup stays in the list even though its file is gone.
        Files.delete(first.toPath());
        Fx.run(() -> list.getSelectionModel().select(0));
        // Clicking and reading in one FX call checks that the page is locked before the background
        // erase can finish.
        assertTrue(Fx.call(() -> {
            Board.click(board.node("eraseNow"));
            return board.node("btnAddConfigSetup").isDisabled() && board.node("imgEditConfigurationName").isDisabled();
        }));
        assertTrue(waitStatus("Erase completed"));
        // Once the erase completes, the page is unlocked again.
        assertFalse(Fx.call(() -> board.node("btnAddConfigSetup").isDisabled() || board.node("imgEditConfigurationName").isDisabled()));
    }

    @Test
    void refreshReloadsSavedSetupsAndBackReturnsToTheInfoPage() throws Exception {
        ListView<MimasA7ConfigurationSetup> list = open(first);
        // The file changes behind the open page, and refresh has to read it again.
        Board.saveSetups(first, second);
        board.click("refresh");
        assertEquals(2, Fx.call(() -> list.getItems().size()));
        board.fire("backtoDevoceInfo");
        assertEquals(Board.SERIAL, board.text("lblSerialNum"));
    }
}
