/*
 * Test helpers that bring up one shared JavaFX window, reset the Proteus board's files and saved
 * settings, find the board through DeviceDB and put its pages in the window's centre pane. reset()
 * has to run before the others: it starts the toolkit and creates the stage and pane on its first
 * call, then keeps them for every later test. board(), infoPage() and center() work through that
 * pane, and they, fire and the page getters hop to the FX thread themselves. The lookups, click,
 * key, enter and drop act on the thread that calls them.
 */
package devices.proteus;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import testsupport.Fx;

/** The Proteus board's pages in a shown window, on the stand-in board PRO0001. */
final class ProteusFx {

    static final String NAME = "Proteus Kintex 7 FPGA Module";
    /**
     * Paths.get is given the IFCEL_STATE environment variable directly, so the class cannot
     * initialise when that variable is unset; reset() empties this folder and the tests write
     * flash.bin into it.
     */
    static final Path STATE = Paths.get(System.getenv("IFCEL_STATE"), "PRO0001");
    static final Path SETUPS = Fx.settings().resolve("ProteusConfigurationSetups.xml");
    static final Path PARAMS = Fx.settings().resolve("ProteusMemDemoParameters.xml");
    /**
     * Resolved against the working directory; reset() empties it, and the generated bitstreams and
     * output files are written here.
     */
    static final Path WORK = Paths.get("target", "proteus-files").toAbsolutePath();

    /**
     * Created on the FX thread by the first reset() and reused afterwards; popups() tells the test
     * window apart from other windows by comparing with it.
     */
    private static Stage stage;
    static BorderPane pane;

    private ProteusFx() {
    }

    /** A fresh board: attached, blank flash, no saved setups, parameters or name. */
    static void reset() throws Exception {
        Fx.start();
        Fx.boards(NAME + ";PRO0001;2A19;100A");
        // For each of the two folders the tree is deleted and the folder recreated empty. In
        // reverse order a child path such as "x/y" sorts before its folder "x", so files go before
        // the folders that hold them. The walk is collected to a list before any delete runs.
        for (Path p : new Path[] {STATE, WORK}) {
            if (Files.exists(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                        Files.delete(f);
                    }
                }
            }
            Files.createDirectories(p);
        }
        Files.deleteIfExists(SETUPS);
        Files.deleteIfExists(PARAMS);
        // Only the PRO0001 entry is dropped; all other saved names are loaded and written back.
        Path names = Fx.settings().resolve("DeviceNames.properties");
        if (Files.exists(names)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(names)) {
                p.load(in);
            }
            p.remove("PRO0001");
            try (Writer out = Files.newBufferedWriter(names)) {
                p.store(out, null);
            }
        }
        Fx.run(() -> {
            // The window list is copied first, because hiding a window can change
            // Window.getWindows() while the loop is still running.
            for (Window w : List.copyOf(Window.getWindows())) {
                if (w != stage) {
                    w.hide();
                }
            }
            // Only the first reset builds the stage; later resets keep it and just clear its
            // centre.
            if (stage == null) {
                pane = new BorderPane();
                stage = new Stage();
                stage.setScene(new Scene(pane, 1280, 720));
                stage.show();
            }
            // After this, center() returns null until a page is put in the centre.
            pane.setCenter(null);
        });
    }

    /** The board as DeviceDB lists it, wrapped with the window's pane. */
    static DeviceInterface board() throws Exception {
        // DeviceDB gets the pane before it enumerates, and it enumerates again on each call. The
        // first Proteus instance in its list is returned; if it lists none, an AssertionError is
        // thrown.
        return Fx.call(() -> {
            DeviceDB.getInstance().setBorderPane(pane);
            DeviceDB.getInstance().EnumerateDevices();
            for (DeviceInterface d : DeviceDB.getInstance().getDeviceList()) {
                if (d instanceof Proteus) {
                    return d;
                }
            }
            throw new AssertionError("Proteus not listed");
        });
    }

    /** Select on the board's row: its info page in the window. */
    static Parent infoPage() throws Exception {
        DeviceInterface board = board();
        return Fx.call(() -> {
            // The info page goes in the window's centre, so center() and the button fx:ids used by
            // tests resolve against it.
            Parent page = board.GetDeviceInfoViewPane();
            pane.setCenter(page);
            return page;
        });
    }

    /** The page in the window's centre once the FX thread has laid it out. */
    static Parent center() throws Exception {
        return Fx.call(() -> {
            // CSS and layout are forced before returning, so children that controls build during
            // that pass exist when the page is searched by id.
            pane.applyCss();
            pane.layout();
            return (Parent) pane.getCenter();
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Parent root, String id) {
        Node n = root.lookup("#" + id);
        if (n == null) {
            throw new AssertionError("no #" + id);
        }
        return (T) n;
    }

    /**
     * Pre-order walk: a Parent comes before its children, and children are visited in
     * getChildrenUnmodifiable order.
     */
    static Stream<Node> all(Node n) {
        return n instanceof Parent
                ? Stream.concat(Stream.of(n), ((Parent) n).getChildrenUnmodifiable().stream().flatMap(ProteusFx::all))
                : Stream.of(n);
    }

    /**
     * Exact, case-sensitive match on the text; a Labeled whose text is null never matches. The
     * first match in walk order wins.
     */
    static Labeled text(Parent root, String text) {
        return all(root).filter(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())).map(n -> (Labeled) n)
                .findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }

    static List<TextField> fields(Parent root) {
        return all(root).filter(n -> n instanceof TextField).map(n -> (TextField) n).collect(Collectors.toList());
    }

    /**
     * A single primary-button MOUSE_CLICKED at 0,0, with the primary button down and the
     * synthesized flag set. fireEvent sends it to the node's handlers without checking whether the
     * node is shown or enabled.
     */
    static void click(Node n) {
        n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** Fires the button with this fx:id on the FX thread. */
    static void fire(Parent root, String id) throws Exception {
        Fx.run(() -> ((ButtonBase) node(root, id)).fire());
    }

    /**
     * KEY_PRESSED with empty character and text and no modifier keys.
     */
    static void key(Node n, KeyCode code) {
        n.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
    }

    /**
     * Setting the text fires no ActionEvent, so one is sent by hand afterwards to run the field's
     * onAction as Enter would.
     */
    static void enter(TextField field, String text) {
        field.setText(text);
        field.fireEvent(new ActionEvent());
    }

    /** Drops the files on the node, as a file manager would. */
    static void drop(Node target, File... files) {
        // A proxy clipboard that answers only hasContent and getContent, and only for
        // DataFormat.FILES, where it returns the given files. Any other method returns false when
        // it returns a boolean, 0.0 when it returns a double, and null otherwise.
        TKClipboard peer = (TKClipboard) Proxy.newProxyInstance(ProteusFx.class.getClassLoader(),
                new Class<?>[] {TKClipboard.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "hasContent":
                            return DataFormat.FILES.equals(a[0]);
                        case "getContent":
                            return DataFormat.FILES.equals(a[0]) ? Arrays.asList(files) : null;
                        default:
                            return m.getReturnType() == boolean.class ? false : m.getReturnType() == double.class ? 0.0 : null;
                    }
                });
        // Sends DRAG_DROPPED with COPY mode, no gesture source and the node as gesture target.
        target.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, DragboardHelper.createDragboard(peer),
                0, 0, 0, 0, TransferMode.COPY, null, target, null));
    }

    /** A bitstream file of its own under target/proteus-files. */
    static File bitstream(String name, int size) throws Exception {
        // Each byte is (i * 7 + name length), cut to 8 bits, so the content depends only on the
        // name's length and the size. For example, "a.bin" (length 5) gives 5, 12, 19, … An
        // existing file with that name is overwritten.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + name.length());
        }
        return Files.write(WORK.resolve(name), data).toFile();
    }

    /** The other windows now showing, e.g. a popup or a dialog. */
    static List<Stage> popups() {
        // Every window that is showing, apart from the test stage, is cast to Stage and returned.
        return Window.getWindows().stream().filter(w -> w != stage && w.isShowing())
                .map(w -> (Stage) w).collect(Collectors.toList());
    }
}
