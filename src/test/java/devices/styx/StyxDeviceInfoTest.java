/*
 * Checks the Styx as the application's main list shows it and its device-information page. home()
 * builds a second window like the main one: it gives the DeviceDB singleton a new BorderPane,
 * enumerates the boards that attach listed in the boards file, and shows IfceDeviceInfo's feature
 * pane. The two tests that use home() hide that window themselves, since cleanUp closes only the
 * board's own stage. The other tests work in the board's own window, moving between the device
 * page, Program Device and the memory demo.
 */
package devices.styx;

import static devices.styx.StyxBoard.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.styx.configuration.StyxConfigurationSetup;

import ifce.devicelist.IfceDeviceInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The Styx in the main list and its device-information page. */
class StyxDeviceInfoTest {

    /**
     * Set by home() or attach and read by unplug, which runs cleanUp only once a board was
     * attached.
     */
    private StyxBoard board;

    /**
     * Holds the bitstreams that the Program Device tests drop.
     */
    @TempDir
    Path files;

    @BeforeAll
    static void toolkit() {
        Fx.start();
    }

    @AfterEach
    void unplug() throws Exception {
        if (board != null) {
            board.cleanUp();
        }
    }

    /** The home page of the main window, with the boards DeviceDB lists from the boards file. */
    private Parent home(String serial) throws Exception {
        // attach writes the boards file that EnumerateDevices reads, so it has to come first.
        board = StyxBoard.attach(serial);
        BorderPane window = new BorderPane();
        return Fx.call(() -> {
            // The DeviceDB calls run inside one Fx.call, on the FX thread, with the new pane in
            // place before the enumeration.
            DeviceDB.getInstance().setBorderPane(window);
            DeviceDB.getInstance().EnumerateDevices();
            window.setCenter(new IfceDeviceInfo(window).GetFeatureViewPane());
            Stage stage = new Stage();
            stage.setScene(new Scene(window, 1366, 680));
            stage.show();
            // CSS and layout are applied before returning, so callers can search the tree and read
            // bounds right away.
            window.applyCss();
            window.layout();
            return window;
        });
    }

    @Test
    void mainListShowsTheStyxRow() throws Exception {
        Parent home = home("STXL001B");

        List<String> texts = Fx.call(() -> StyxBoard.all(home, Label.class).stream().map(Label::getText).toList());
        assertTrue(texts.contains("Styx Zynq FPGA Module"), texts.toString());
        // One label joins the serial and the memory size, separated by " | ".
        assertTrue(texts.contains("Serial Number: STXL001B | Memory: 2Gb DDR3"), texts.toString());
        // The board's picture is found by its fit width of 160, with an image actually loaded.
        assertTrue(Fx.call(() -> StyxBoard.all(home, ImageView.class).stream()
                .anyMatch(iv -> iv.getFitWidth() == 160 && iv.getImage() != null)), "the board's picture");
        // Hides the home window, which cleanUp does not close.
        Fx.run(() -> home.getScene().getWindow().hide());
    }

    @Test
    void selectOpensTheDeviceInformationInTheDetailsPane() throws Exception {
        Parent home = home("STXL002B");

        // Clicking the first image of fit width 150 opens the board's details in the home window.
        click(Fx.call(() -> StyxBoard.all(home, ImageView.class).stream().filter(iv -> iv.getFitWidth() == 150).findFirst().get()));

        List<String> shown = Fx.call(() -> {
            // The details are laid out again after the click so that the lookups and the bounds
            // below are current.
            home.applyCss();
            home.layout();
            return Stream.of("lblDeviceName", "lblManufacturer", "lblHostInterface", "lblVIDPID", "lblSerialNum", "lblFPGADevice", "lblConfigMemory")
                    .map(id -> ((Label) home.lookup("#" + id)).getText()).toList();
        });
        // The VID/PID label shows the boards line's "2A19;100B" as "0x2A19 / 0x100B".
        assertEquals(List.of("Styx Zynq FPGA Module", "Example Devices Inc.", "USB", "0x2A19 / 0x100B", "STXL002B", "Xilinx Zynq", "SPI Flash"), shown);
        Node details = home.lookup("#detailsPane");
        // Compares each labelled node's right edge in scene coordinates with the pane's right
        // edge. Any node that sticks out is listed, so the expected result is an empty list.
        assertEquals(List.of(), Fx.call(() -> StyxBoard.all(details, Labeled.class).stream()
                .filter(node -> node.localToScene(node.getLayoutBounds()).getMaxX() > details.localToScene(details.getLayoutBounds()).getMaxX())
                .toList()), "what the details pane cuts off");
        Fx.run(() -> home.getScene().getWindow().hide());
    }

    @Test
    void programDeviceOpensTheAddPageFirstAndTheSetupsOnceSaved() throws Exception {
        board = StyxBoard.attach("STXP001B");

        click(board.find("programDevicebtn"));
        // With no saved setups the first visit opens the add page.
        board.find("DragTarget");
        assertEquals("Styx Zynq FPGA Module", board.text("lblDeviceName"));

        StyxBoard.drop(board.find("DragTarget"), StyxBoard.bitstream(files, "blink.bin"));
        click(board.find("backtoDevoceInfo"));
        // Once the drop has saved a setup, a second visit opens the list instead of the add page.
        click(board.find("programDevicebtn"));

        ListView<StyxConfigurationSetup> setups = board.find("listConfigurationSetup");
        // Reads the stored file name, which stays "blink.bin" whatever display name the setup has.
        assertEquals(List.of("blink.bin"), Fx.call(() -> setups.getItems().stream().map(StyxConfigurationSetup::getBitStreamFileName).toList()));
    }

    @Test
    void memoryDemoOpensTheDemoOfThisBoard() throws Exception {
        board = StyxBoard.attach("STXM000B");

        click(board.find("Memoryexerciserbtn"));

        // find succeeds only if the demo's copy button is on the page.
        board.find("btnCopy");
        assertEquals("Styx Zynq FPGA Module", board.text("lblDeviceName"));
    }

    @Test
    void backReturnsToTheDeviceInformationFromEveryPage() throws Exception {
        board = StyxBoard.attach("STXB001B");

        click(board.find("programDevicebtn"));
        board.find("DragTarget");
        click(board.find("backtoDevoceInfo"));
        // The serial label proves the device page is back. The same check follows each of the
        // three pages.
        assertEquals("STXB001B", board.text("lblSerialNum"));

        click(board.find("programDevicebtn"));
        // The drop here makes the list page, not the add page, the one the next back click leaves
        // from.
        StyxBoard.drop(board.find("DragTarget"), StyxBoard.bitstream(files, "blink.bin"));
        board.find("listConfigurationSetup");
        click(board.find("backtoDevoceInfo"));
        assertEquals("STXB001B", board.text("lblSerialNum"));

        click(board.find("Memoryexerciserbtn"));
        board.find("btnCopy");
        click(board.find("backtoDevoceInfo"));
        assertEquals("STXB001B", board.text("lblSerialNum"));
    }
}
