package devices.callistok7;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import testsupport.Fx;

/** Test support for the CallistoK7 pages: the attached board, the window centre, clicks. */
final class K7 {

    static final String SERIAL = "CAL0001";
    static final String NAME = "Callisto Kintex 7 FPGA Module";

    static BorderPane window;

    private K7() {
    }

    /** Attaches one CallistoK7, empties its stand-in state and its saved settings. */
    static void attach() throws Exception {
        Fx.start();
        Fx.boards(NAME + ";" + SERIAL + ";2A19;1009");
        deleteTree(state());
        Files.deleteIfExists(setups());
        Files.deleteIfExists(Fx.settings().resolve("CallistoK7MemDemoParameters.xml"));
    }

    /** Lists the boards as the main window does and returns the CallistoK7 row. */
    static DeviceInterface listed() throws Exception {
        return Fx.call(() -> {
            if (window == null) {
                window = new BorderPane();
                Stage stage = new Stage();
                stage.setScene(new Scene(window, 1366, 680));
                stage.show();
            }
            DeviceDB.getInstance().setBorderPane(window);
            DeviceDB.getInstance().EnumerateDevices();
            for (DeviceInterface d : DeviceDB.getInstance().getDeviceList()) {
                if (d instanceof CallistoK7) {
                    return d;
                }
            }
            return null;
        });
    }

    /** Select on the board's row: its device information page in the window centre. */
    static Parent infoPage() throws Exception {
        DeviceInterface board = listed();
        return Fx.call(() -> {
            Parent page = board.GetDeviceInfoViewPane();
            window.setCenter(page);
            layout();
            return page;
        });
    }

    /** Opens the device information page and presses one of its buttons; returns the new centre. */
    static Parent openFromInfo(String buttonId) throws Exception {
        Parent info = infoPage();
        Fx.run(() -> fire(info, buttonId));
        return Fx.call(() -> {
            layout();
            return (Parent) window.getCenter();
        });
    }

    static void layout() {
        window.applyCss();
        window.layout();
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T find(Node root, String id) {
        return (T) root.lookup("#" + id);
    }

    static void fire(Node root, String buttonId) {
        ((Button) find(root, buttonId)).fire();
    }

    static void enter(Node field) {
        Event.fireEvent(field, new ActionEvent());
    }

    static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    static String text(Node root, String labelId) {
        return ((Label) find(root, labelId)).getText();
    }

    static Path state() {
        return Paths.get(System.getenv("IFCEL_STATE"), SERIAL);
    }

    static Path setups() {
        return Fx.settings().resolve("CallistoK7ConfigurationSetups.xml");
    }

    /** A bitstream file of the given bytes, in the test's temporary folder. */
    static File bitstream(Path dir, String name, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + 3);
        }
        return Files.write(dir.resolve(name), data).toFile();
    }

    /** One saved setup of the setups file, flagged selected or not. */
    static String setup(File bitstream, boolean selected) {
        return "<configSetupList><bitStream><fileAbsolutePath>" + bitstream + "</fileAbsolutePath></bitStream>"
                + "<bitStreamFileName>" + bitstream.getName() + "</bitStreamFileName>"
                + "<bitStreamconfigName>" + bitstream.getName() + "</bitStreamconfigName>"
                + "<selected>" + selected + "</selected></configSetupList>";
    }

    static void saveSetups(String... setups) throws IOException {
        Files.writeString(setups(), "<callistok7configurationSetupModel><configSetupList>" + String.join("", setups)
                + "</configSetupList></callistok7configurationSetupModel>");
    }

    /**
     * Answers the next alert with OK once it shows (call before the action that raises it, on the
     * FX thread); the alert's text lands in the returned holder.
     */
    static AtomicReference<String> answerAlert() {
        AtomicReference<String> text = new AtomicReference<>();
        Platform.runLater(() -> {
            for (Window w : List.copyOf(Window.getWindows())) {
                Node found = w.getScene() == null ? null : w.getScene().getRoot().lookup(".dialog-pane");
                if (found instanceof DialogPane) {
                    DialogPane pane = (DialogPane) found;
                    text.set(pane.getContentText());
                    ((Button) pane.lookupButton(ButtonType.OK)).fire();
                }
            }
        });
        return text;
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
