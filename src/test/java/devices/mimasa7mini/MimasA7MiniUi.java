package devices.mimasa7mini;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import testsupport.Fx;

/**
 * Test support for the Mimas A7 Mini pages: one attached board, the main window's border pane
 * shown in a stage, clicks, and cleaning up the settings and board state the tests leave.
 */
final class MimasA7MiniUi {

    static final String SERIAL = "MMNT001B";
    static final String NAME = "Mimas A7 Mini FPGA Module";

    BorderPane borderPane;
    private Stage stage;

    /** Attaches the board, shows an empty main-window centre and returns the board's info. */
    DeviceInfo start() throws Exception {
        Fx.start();
        Fx.boards("Mimas A7 Mini FPGA Module B;" + SERIAL + ";2A19;1006");
        DeviceDB.getInstance();
        clean();
        Fx.run(() -> {
            borderPane = new BorderPane();
            stage = new Stage();
            stage.setScene(new Scene(borderPane, 1366, 680));
            stage.show();
        });
        return MimasA7Mini.GetAttachedDevices().get(0);
    }

    void stop() throws Exception {
        Fx.run(() -> stage.hide());
        clean();
    }

    /** The info page, as Select shows it, put in the centre. */
    void showInfo(DeviceInfo info) throws Exception {
        Fx.run(() -> borderPane.setCenter(new MimasA7Mini(info, borderPane).GetDeviceInfoViewPane()));
    }

    @SuppressWarnings("unchecked")
    <T extends Node> T node(String id) throws Exception {
        return Fx.call(() -> (T) borderPane.getCenter().lookup("#" + id));
    }

    static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    static Path state() {
        return Paths.get(System.getenv("IFCEL_STATE"), "MMNT001");
    }

    static Path setups() {
        return Fx.settings().resolve("MimasA7MiniConfigurationSetups.xml");
    }

    static Path parameters() {
        return Fx.settings().resolve("MimasA7MiniMemDemoParameters.xml");
    }

    /** Removes this board's setups, demo parameters, saved name and state. */
    static void clean() throws IOException {
        Files.deleteIfExists(setups());
        Files.deleteIfExists(parameters());
        Path names = Fx.settings().resolve("DeviceNames.properties");
        if (Files.exists(names)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(names)) {
                p.load(in);
            }
            if (p.remove(SERIAL) != null) {
                try (Writer out = Files.newBufferedWriter(names)) {
                    p.store(out, null);
                }
            }
        }
        if (Files.exists(state())) {
            try (Stream<Path> files = Files.walk(state())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }
}
