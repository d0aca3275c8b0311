package devices.neso;

import bitstream.BitStream;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.neso.configuration.NesoconfigurationSetupModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;

import testsupport.Fx;

/**
 * Test support for the Neso pages: the main window's centre, the board as DeviceDB lists it, the
 * settings files and the board's state, and clicks on the FX thread.
 */
final class NesoPages {

    static final String BOARD = "Neso Artix 7 FPGA Module B;NES0001B;2A19;1005";

    static BorderPane main;
    private static Stage stage;

    private NesoPages() {
    }

    /** Plugs in the board, empties its state and settings, and shows an empty main window. */
    static void reset() throws Exception {
        Fx.start();
        DeviceDB.getInstance();
        Fx.boards("Narvi Spartan 7 FPGA Module B;NAR0001B;2A19;1008", BOARD);
        fx(() -> {
            if (stage == null) {
                stage = new Stage();
            }
            main = new BorderPane();
            stage.setScene(new Scene(main, 1366, 680));
            stage.show();
        });
        clean();
    }

    /** Closes the page, then deletes the board's state and the settings files. */
    static void clean() throws Exception {
        fx(() -> main.setCenter(null));
        delete(state());
        Files.deleteIfExists(Fx.settings().resolve("NesoConfigurationSetups.xml"));
        Files.deleteIfExists(Fx.settings().resolve("NesoMemDemoParameters.xml"));
    }

    private static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }

    /** Runs the work on the FX thread and waits; a failed assertion fails the test. */
    static void fx(Fx.FxRunnable work) throws Exception {
        Error[] failed = new Error[1];
        Fx.run(() -> {
            try {
                work.run();
            } catch (Error e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    /** The board's state folder in the stand-in: its serial without the channel letter. */
    static Path state() {
        return Paths.get(System.getenv("IFCEL_STATE"), "NES0001");
    }

    /** The Neso that DeviceDB lists, with the main window's pane. */
    static Neso board() {
        DeviceDB.getInstance().setBorderPane(main);
        DeviceDB.getInstance().EnumerateDevices();
        for (DeviceInterface device : DeviceDB.getInstance().getDeviceList()) {
            if (device instanceof Neso) {
                return (Neso) device;
            }
        }
        throw new AssertionError("no Neso listed");
    }

    /** Opens the board's device page in the main window's centre, as the home page's Select does. */
    static void openDevicePage() throws Exception {
        fx(() -> main.setCenter(board().GetDeviceInfoViewPane()));
    }

    /** Saves setups for the files; only the one at index flagged keeps its selected flag (-1: none). */
    static void saveSetups(int flagged, File... files) throws Exception {
        NesoconfigurationSetupModel model = new NesoconfigurationSetupModel();
        for (int i = 0; i < files.length; i++) {
            NesoConfigurationSetup setup = new NesoConfigurationSetup(new BitStream(files[i]));
            setup.setSelected(i == flagged);
            model.AddConfigurationSetup(setup);
        }
        JAXBContext.newInstance(NesoconfigurationSetupModel.class).createMarshaller()
                .marshal(model, Fx.settings().resolve("NesoConfigurationSetups.xml").toFile());
    }

    static String savedSetups() throws IOException {
        return Files.readString(Fx.settings().resolve("NesoConfigurationSetups.xml"));
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T find(String id) {
        Node node = main.lookup(id);
        if (node == null) {
            throw new AssertionError("no " + id + " on the page");
        }
        return (T) node;
    }

    static String text(String id) {
        return NesoPages.<Label>find(id).getText();
    }

    static void fire(String id) {
        NesoPages.<ButtonBase>find(id).fire();
    }

    static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null));
    }

    /** The configuration list's cell that shows the setup of the given file name. */
    @SuppressWarnings("unchecked")
    static ListCell<NesoConfigurationSetup> row(String fileName) {
        ListView<NesoConfigurationSetup> list = find("#listConfigurationSetup");
        list.applyCss();
        list.layout();
        for (Node node : list.lookupAll(".list-cell")) {
            ListCell<NesoConfigurationSetup> cell = (ListCell<NesoConfigurationSetup>) node;
            if (cell.getItem() != null && cell.getItem().getBitStreamFileName().equals(fileName)) {
                return cell;
            }
        }
        throw new AssertionError("no row for " + fileName);
    }
}
