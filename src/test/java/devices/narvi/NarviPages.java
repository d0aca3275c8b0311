package devices.narvi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import testsupport.Fx;

/**
 * Test support for the Narvi pages: attaches a board, lists it through DeviceDB as the main window
 * does, shows its device page in a window's centre and works its controls as a user would.
 */
final class NarviPages {

    static final String USB_NAME = "Narvi Spartan 7 FPGA Module B";

    private NarviPages() {
    }

    /** A window whose centre shows the device page of the one attached Narvi with this serial. */
    static BorderPane open(String serial) throws Exception {
        Fx.start();
        Fx.boards(USB_NAME + ";" + serial + ";2A19;1008");
        BorderPane borderPane = Fx.call(() -> {
            BorderPane shown = new BorderPane();
            Stage stage = new Stage();
            stage.setScene(new Scene(shown, 1366, 680));
            stage.show();
            return shown;
        });
        DeviceInterface narvi = Fx.call(() -> {
            DeviceDB.getInstance().setBorderPane(borderPane);
            DeviceDB.getInstance().EnumerateDevices();
            return DeviceDB.getInstance().getDeviceList().get(0);
        });
        assertTrue(narvi instanceof Narvi);
        Fx.run(() -> borderPane.setCenter(narvi.GetDeviceInfoViewPane()));
        return borderPane;
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(BorderPane borderPane, String id) {
        borderPane.getCenter().applyCss();
        return (T) borderPane.getCenter().lookup("#" + id);
    }

    static void click(Node node) {
        node.getOnMouseClicked().handle(null);
    }

    static void enter(TextField field) {
        field.fireEvent(new ActionEvent());
    }

    static void key(Node node, KeyCode code) {
        node.getOnKeyPressed().handle(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
    }

    /** The board's emptied state folder (IFCEL_STATE), keyed by the serial less its 'B'. */
    static Path state(String serial) throws Exception {
        Path folder = Paths.get(System.getenv("IFCEL_STATE"), serial.substring(0, serial.length() - 1));
        Files.createDirectories(folder);
        for (String file : new String[]{"fpga.bin", "flash.bin", "memory.bin"}) {
            Files.deleteIfExists(folder.resolve(file));
        }
        return folder;
    }

    /** Closes the test's windows and removes the Narvi settings files. */
    static void cleanUp() throws Exception {
        Fx.run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
        Files.deleteIfExists(Fx.settings().resolve("NarviConfigurationSetups.xml"));
        Files.deleteIfExists(Fx.settings().resolve("NarviMemDemoParameters.xml"));
    }
}
