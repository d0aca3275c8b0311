/*
 * Starts the JavaFX toolkit once, writes a boards file with one board line, and opens the main
 * window on the FX thread, so every test shares that one stage. Each test finds nodes by id
 * through the scene and runs its checks inside Fx.run, so they execute on the FX thread. Tests
 * that rewrite the boards file poll with Fx.waitFor until the device list catches up, and then put
 * back the one-board file so other tests start from the same list. After all tests the device
 * change detector is stopped and the window closed.
 */
package ifce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;

import ifce.ifceutil.IfceUtil;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The main window as the program starts it, with the boards of the stand-in's boards file.
 */
class IfceTest {

    /**
     * One "name;serial;vid;pid" line for Fx.boards; the first test expects the listed device name
     * without the trailing " A".
     */
    private static final String SATURN = "Saturn Spartan 6 FPGA Module A;MW0001A;2A19;1003";
    private static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
        // Written before the window starts so the first device scan already finds this board.
        Fx.boards(SATURN);
        // Ifce.start must run on the FX thread; Fx.call waits up to 3 s and rethrows any failure
        // here.
        stage = Fx.call(() -> {
            Stage window = new Stage();
            new Ifce().start(window);
            return window;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        DeviceDB.getInstance().DeInitDeviceChangeDetector();
        Fx.run(stage::close);
    }

    /**
     * The unchecked cast means a node of the wrong type fails only where the caller assigns the
     * result.
     */
    private static <T extends Node> T find(String id) {
        @SuppressWarnings("unchecked")
        T node = (T) stage.getScene().lookup("#" + id);
        return node;
    }

    @SuppressWarnings("unchecked")
    private static ListView<DeviceInterface> list() {
        // Relies on the list view being the first child of the pane with id deviceListPane.
        return (ListView<DeviceInterface>) ((javafx.scene.layout.Pane) find("deviceListPane")).getChildren().get(0);
    }

    private static void click(Node node) {
        // A synthetic primary-button single click, fired straight at the node, so no real mouse or
        // focused window is needed.
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
    }

    @Test
    void listsTheAttachedBoardsAndTheVersion() throws Exception {
        Fx.run(() -> {
            assertEquals("Saturn Spartan 6 FPGA Module", list().getItems().get(0).GetDeviceInfo().getDeviceName());
            // The label holds the version and the release joined by one space.
            assertEquals(IfceUtil.getAppVersion() + " " + IfceUtil.getAppRelease(), ((javafx.scene.control.Label) find("lblAppVersion")).getText());
        });
    }

    @Test
    void searchNarrowsTheListAndAnEmptyFieldBringsItBack() throws Exception {
        Fx.run(() -> {
            TextField search = find("txtSearch");
            search.setText("mimas");
            assertTrue(list().getItems().isEmpty());
            // An upper-case term still finds the board, so matching ignores case.
            search.setText("SATURN");
            assertEquals(1, list().getItems().size());
            search.setText("");
            assertEquals(1, list().getItems().size());
        });
    }

    @Test
    void aChangedSearchTermSearchesAllBoardsAgain() throws Exception {
        // The detector picks up the file change on its own schedule, hence the poll of up to 5 s.
        Fx.boards(SATURN, "Narvi Spartan 7 FPGA Module B;MW0002B;2A19;1008");
        assertTrue(Fx.waitFor(() -> list().getItems().size() == 2, 5000));
        Fx.run(() -> {
            TextField search = find("txtSearch");
            search.setText("saturn");
            assertEquals(1, list().getItems().size());
            // After "saturn" cut the list to one, "spartan" finds both, so each term filters all
            // boards rather than the last result.
            search.setText("spartan");
            assertEquals(2, list().getItems().size());
            search.setText("");
        });
        // Puts back the one-board file so later tests see a single entry.
        Fx.boards(SATURN);
        assertTrue(Fx.waitFor(() -> list().getItems().size() == 1, 5000));
    }

    @Test
    void pluggingAndUnpluggingIsDetectedAndRefreshFollowsTheFile() throws Exception {
        Fx.boards();
        // With no boards the list still holds one entry, a placeholder named "No Device Found".
        assertTrue(Fx.waitFor(() -> "No Device Found".equals(list().getItems().get(0).GetDeviceInfo().getDeviceName()), 5000));
        Fx.boards(SATURN);
        Fx.run(() -> click(find("imgRefresh")));
        // This check does not poll, so the refresh click must already have rescanned the file.
        Fx.run(() -> assertEquals("MW0001A", list().getItems().get(0).GetDeviceInfo().getSerialNumber()));
    }

    @Test
    void jobsLockTheWindowAndXvcLocksOnlyTheTitleBar() throws Exception {
        Fx.run(() -> {
            BorderPane pane = find("borderPane");
            Node top = find("topHBox");
            IfceUtil.getInstance().DisableGlobalUserInput();
            assertTrue(pane.isDisabled() && top.isDisabled());
            IfceUtil.getInstance().EnableGlobalUserInput();
            // The XVC variant disables only the top bar and leaves the rest of the window usable.
            IfceUtil.getInstance().DisableGlobalUserInputXVC();
            assertFalse(pane.isDisabled());
            assertTrue(top.isDisabled());
            IfceUtil.getInstance().EnableGlobalUserInputXVC();
            assertFalse(top.isDisabled());
        });
    }

    @Test
    void homeShowsAFreshHomePage() throws Exception {
        Fx.run(() -> {
            BorderPane pane = find("borderPane");
            Node before = pane.getCenter();
            ((javafx.scene.control.Button) find("homebtn")).fire();
            // Home must put in a new center node, not the old one, and that node must hold a
            // device list pane.
            assertTrue(pane.getCenter() != before && pane.getCenter().lookup("#deviceListPane") != null);
        });
    }
}
