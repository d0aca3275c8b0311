/*
 * Sets up one attached board for the tests in this package. The constructor registers its
 * descriptor with Fx.boards and wipes the saved setups, the demo parameters and the STATE folder.
 * It then opens a 1366 by 680 window whose border pane shows the device information page. Tests
 * reach controls by id through node, which always looks in whatever page the border pane has in
 * its centre, so lookups follow page changes. The helpers fire buttons, clicks, Enter and key
 * presses on the FX thread, and close removes the window and the files again.
 */
package devices.mimasa7;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.mimasa7.configuration.MimasA7configurationSetupModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import javax.xml.bind.JAXB;

import testsupport.Fx;

/**
 * One attached Mimas A7 board with a fresh state, and its device information page shown in a
 * window's border pane, as the main window shows it; with the clicks the tests make on its pages.
 */
final class Board {

    static final String SERIAL = "MA7T01B";
    /**
     * Folder whose files the tests read and write as the board's fpga.bin and flash.bin.
     */
    static final Path STATE = Paths.get(System.getenv("IFCEL_STATE"), "MA7T01");
    static final Path SETUPS = Fx.settings().resolve("MimasA7ConfigurationSetups.xml");
    static final Path PARAMETERS = Fx.settings().resolve("MimasA7MemDemoParameters.xml");

    final BorderPane main = new BorderPane();
    final DeviceInfo info;
    private Stage stage;

    Board() throws Exception {
        Fx.start();
        Fx.boards("Mimas Artix 7 FPGA Module B;" + SERIAL + ";2A19;1004");
        clean();
        // The settings folder has to exist before saveSetups marshals into it.
        Files.createDirectories(Fx.settings());
        // Taken after Fx.boards so the list holds the descriptor just registered; index 0 assumes
        // it is the only one.
        info = MimasA7.GetAttachedDevices().get(0);
        Fx.run(() -> {
            stage = new Stage();
            stage.setScene(new Scene(main, 1366, 680));
            stage.show();
            main.setCenter(new MimasA7(info, main).GetDeviceInfoViewPane());
        });
    }

    void close() throws Exception {
        Fx.run(() -> stage.close());
        clean();
    }

    private static void clean() throws IOException {
        Files.deleteIfExists(SETUPS);
        Files.deleteIfExists(PARAMETERS);
        if (Files.exists(STATE)) {
            try (Stream<Path> files = Files.walk(STATE)) {
                // Reverse order deletes files before the folders that hold them, so each directory
                // is empty by the time it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Saves setups for these files, as the add page does. */
    static void saveSetups(File... files) {
        MimasA7configurationSetupModel model = new MimasA7configurationSetupModel();
        for (File file : files) {
            model.AddConfigurationSetup(new MimasA7ConfigurationSetup(new BitStream(file)));
        }
        // Overwrites any earlier setups file, with one setup per file in argument order.
        JAXB.marshal(model, SETUPS.toFile());
    }

    static MimasA7configurationSetupModel savedSetups() {
        return JAXB.unmarshal(SETUPS.toFile(), MimasA7configurationSetupModel.class);
    }

    /** A placeholder bitstream of n bytes, not all 0xFF. */
    static File bitstream(Path dir, String name, int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            // For "first.bin" (9 characters) the bytes run 9, 16, 23 and so on, wrapping past 255,
            // so the content differs from an erased flash full of 0xFF.
            data[i] = (byte) (i * 7 + name.length());
        }
        return Files.write(dir.resolve(name), data).toFile();
    }

    static byte[] state(String file) throws IOException {
        return Files.readAllBytes(STATE.resolve(file));
    }

    /** The node of the page shown now; looked up on the FX thread. */
    @SuppressWarnings("unchecked")
    <T extends Node> T node(String id) throws Exception {
        // Off the FX thread the method re-enters itself through Fx.call and lands in this branch.
        // It returns null when the current page has no such id.
        if (Platform.isFxApplicationThread()) {
            return (T) main.getCenter().lookup("#" + id);
        }
        return Fx.call(() -> node(id));
    }

    String text(String id) throws Exception {
        Labeled labeled = node(id);
        return Fx.call(labeled::getText);
    }

    void fire(String id) throws Exception {
        ButtonBase button = node(id);
        Fx.run(button::fire);
    }

    void click(String id) throws Exception {
        Node node = node(id);
        Fx.run(() -> click(node));
    }

    static void click(Node node) {
        // A synthesized single click with the primary button: button down, still since press, at
        // 0,0 and with no modifier keys.
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null));
    }

    static void enter(Node field) {
        // A TextField raises its action event on Enter, so firing one here acts as pressing Enter.
        field.fireEvent(new ActionEvent());
    }

    static void key(Node node, KeyCode code) {
        node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
    }

    boolean waitText(String id, String text, long millis) throws Exception {
        Labeled labeled = node(id);
        // Polls the label text until it matches or the given millis pass; the tests assert on the
        // returned result.
        return Fx.waitFor(() -> text.equals(labeled.getText()), millis);
    }
}
