package devices.styx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import devices.devicedb.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import testsupport.Fx;

/**
 * A Styx attached through the stand-in's boards file, shown in a window as the main window shows
 * it, and the user's clicks, keys and drops on its pages.
 */
final class StyxBoard {

    static final String NAME = "Styx Zynq FPGA Module";

    final String serial;
    final BorderPane window = new BorderPane();
    final Styx styx;
    private final Stage stage = new Stage();

    private StyxBoard(DeviceInfo info) {
        serial = info.getSerialNumber();
        styx = new Styx(info, window);
        stage.setScene(new Scene(window, 1366, 680));
        stage.show();
    }

    /** Plugs in one Styx with a blank flash and memory and shows its device-information page. */
    static StyxBoard attach(String serial) throws Exception {
        Fx.boards(NAME + " B;" + serial + ";2A19;100B");
        delete(state(serial));
        StyxBoard board = Fx.call(() -> {
            for (DeviceInfo info : Styx.GetAttachedDevices()) {
                if (info.getSerialNumber().equals(serial)) {
                    return new StyxBoard(info);
                }
            }
            return null;
        });
        assertNotNull(board, "the boards file lists " + serial);
        Fx.run(() -> board.window.setCenter(board.styx.GetDeviceInfoViewPane()));
        return board;
    }

    void close() throws Exception {
        Fx.run(stage::close);
    }

    /** The board's flash, FPGA and memory files (the serial without its channel letter). */
    static Path state(String serial) {
        return Paths.get(System.getenv("IFCEL_STATE"), serial.substring(0, serial.length() - 1));
    }

    Path state() {
        return state(serial);
    }

    /** The page in the centre of the window, laid out. */
    Parent page() throws Exception {
        return Fx.call(() -> {
            window.applyCss();
            window.layout();
            return (Parent) window.getCenter();
        });
    }

    @SuppressWarnings("unchecked")
    <T extends Node> T find(String id) throws Exception {
        Parent page = page();
        T node = Fx.call(() -> (T) page.lookup("#" + id));
        assertNotNull(node, "#" + id + " on the page");
        return node;
    }

    String text(String id) throws Exception {
        Labeled label = find(id);
        return Fx.call(label::getText);
    }

    /** The nodes of a kind under the root, in scene-graph order. */
    static <T extends Node> List<T> all(Node root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                found.addAll(all(child, type));
            }
        }
        if (root instanceof Labeled && ((Labeled) root).getGraphic() != null) {
            found.addAll(all(((Labeled) root).getGraphic(), type));
        }
        return found;
    }

    /** The labelled control on the page (button, link or label) that shows this text. */
    <T extends Labeled> T labelled(Class<T> type, String text) throws Exception {
        Parent page = page();
        return Fx.call(() -> {
            for (T node : all(page, type)) {
                if (text.equals(node.getText())) {
                    return node;
                }
            }
            fail("no " + type.getSimpleName() + " \"" + text + "\" on the page");
            return null;
        });
    }

    /** A click as a user makes it: only on a node that is shown and enabled. */
    static void click(Node node) throws Exception {
        assertTrue(Fx.call(node::isVisible), node + " is shown");
        assertFalse(Fx.call(node::isDisabled), node + " is enabled");
        Fx.run(() -> press(node));
    }

    /** A click whose handler waits for the user (a dialog): it does not wait for the handler. */
    static void clickLater(Node node) {
        Platform.runLater(() -> press(node));
    }

    /** The click itself, on the FX thread. */
    static void press(Node node) {
        if (node instanceof ButtonBase) {
            ((ButtonBase) node).fire();
        } else {
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, true, null));
        }
    }

    void click(String id) throws Exception {
        click(find(id));
    }

    static void key(Node node, KeyCode code) throws Exception {
        Fx.run(() -> Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
    }

    /** Drops files from the desktop on a drop target. */
    static void drop(Node target, File... files) throws Exception {
        Fx.run(() -> {
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            ClipboardContent content = new ClipboardContent();
            content.putFiles(List.of(files));
            dragboard.setContent(content);
            DragboardHelper.setDataAccessRestriction(dragboard, false);
            Event.fireEvent(target, new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, target, null));
        });
    }

    /** The dialog or popup window whose scene holds this node, once it is shown. */
    static Stage window(java.util.function.Predicate<Stage> which) throws Exception {
        Stage[] found = new Stage[1];
        assertTrue(Fx.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Stage && w.isShowing() && which.test((Stage) w)) {
                    found[0] = (Stage) w;
                    return true;
                }
            }
            return false;
        }, 10000), "the window opens");
        return found[0];
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        return Fx.waitFor(condition, 15000);
    }

    /** A configuration stream of a few KiB, not all 0xFF. */
    static File bitstream(Path folder, String name) throws IOException {
        byte[] data = new byte[4096];
        new Random(name.hashCode()).nextBytes(data);
        return Files.write(folder.resolve(name), data).toFile();
    }

    static Path setups() {
        return Fx.settings().resolve("StyxConfigurationSetups.xml");
    }

    static Path parameters() {
        return Fx.settings().resolve("StyxMemDemoParameters.xml");
    }

    /** Removes the settings the Styx pages write, and the board's state. */
    void cleanUp() throws Exception {
        close();
        Files.deleteIfExists(setups());
        Files.deleteIfExists(parameters());
        delete(state());
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
