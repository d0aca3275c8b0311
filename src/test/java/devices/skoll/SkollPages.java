package devices.skoll;

import devices.devicedb.DeviceInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import testsupport.Fx;

/**
 * Test support for the Skoll pages: a window whose centre takes the pages (as the main window's
 * does), one attached Skoll board, clicks, and clean-up of the files the pages write.
 */
public final class SkollPages {

    private SkollPages() {
    }

    /** Attaches one Skoll board with this serial (it must end in "B") and returns it as listed. */
    public static DeviceInfo board(String serial) throws Exception {
        Fx.start();
        Fx.boards("Skoll Kintex 7 FPGA Module B;" + serial + ";2A19;1007");
        return Skoll.GetAttachedDevices().get(0);
    }

    /** A shown window; the pages go into the centre of the returned pane. */
    public static BorderPane window() throws Exception {
        return Fx.call(() -> {
            BorderPane borderPane = new BorderPane();
            Stage stage = new Stage();
            stage.setScene(new Scene(borderPane, 1366, 680));
            stage.show();
            return borderPane;
        });
    }

    /** The node with this fx:id on the page now in the window's centre, after a layout pass. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T find(BorderPane window, String id) throws Exception {
        return (T) Fx.call(() -> {
            window.applyCss();
            window.layout();
            return window.getCenter().lookup("#" + id);
        });
    }

    /** Fires the button with this fx:id, as a click on it does. */
    public static void fire(BorderPane window, String id) throws Exception {
        ButtonBase button = find(window, id);
        Fx.run(button::fire);
    }

    /** Clicks the node with this fx:id. */
    public static void click(BorderPane window, String id) throws Exception {
        Node node = find(window, id);
        Fx.run(() -> click(node));
    }

    /** A primary-button click, delivered to the node's handlers. */
    public static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null));
    }

    /** The content text of the open alert, which is then closed; null when none is open. */
    public static String closeAlert() {
        for (Window w : Window.getWindows()) {
            Parent root = w.getScene() == null ? null : w.getScene().getRoot();
            if (root instanceof DialogPane) {
                String text = ((DialogPane) root).getContentText();
                ((Stage) w).close();
                return text;
            }
        }
        return null;
    }

    public static Path state(String serial) {
        return Paths.get(System.getenv("IFCEL_STATE"), serial.substring(0, serial.length() - 1));
    }

    /** Closes the window and deletes the board's state and the Skoll settings files. */
    public static void clean(BorderPane window, String serial) throws Exception {
        if (window != null) {
            Fx.run(() -> window.getScene().getWindow().hide());
        }
        Files.deleteIfExists(Fx.settings().resolve("SkollConfigurationSetups.xml"));
        Files.deleteIfExists(Fx.settings().resolve("SkollMemDemoParameters.xml"));
        delete(state(serial));
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
