/*
 * Checks the board's row in the main device list, the device-information page that row leads to,
 * and navigation from that page to Program Device and the memory demo and back. home builds the
 * main window by hand. It gives the shared DeviceDB instance a new BorderPane, enumerates devices,
 * and places the IfceDeviceInfo feature view in the center of a 1366 by 680 stage. The other tests
 * reach pages through the board's own window using board.find and click. Each test stores its
 * board in the field so the AfterEach hook can clean it up.
 */
package devices.skoll;

import static devices.skoll.SkollBoard.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.skoll.configuration.SkollConfigurationSetup;

import ifce.devicelist.IfceDeviceInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The Skoll in the main list and its device-information page. */
class SkollDeviceInfoTest {

    private SkollBoard board;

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
        // Attach comes first so the board is present when DeviceDB enumerates.
        board = SkollBoard.attach(serial);
        BorderPane window = new BorderPane();
        return Fx.call(() -> {
            // DeviceDB is a single shared instance, and it is given this window before
            // enumerating. The feature view is built after enumeration.
            DeviceDB.getInstance().setBorderPane(window);
            DeviceDB.getInstance().EnumerateDevices();
            window.setCenter(new IfceDeviceInfo(window).GetFeatureViewPane());
            Stage stage = new Stage();
            stage.setScene(new Scene(window, 1366, 680));
            stage.show();
            // CSS and layout are applied here so that lookups and label texts are ready when the
            // window is returned.
            window.applyCss();
            window.layout();
            return window;
        });
    }

    @Test
    void mainListShowsTheSkollRowAndSelectOpensItsDetails() throws Exception {
        Parent home = home("SKOL001B");

        // Every Label text in the window is collected, and the list doubles as the failure
        // message.
        List<String> texts = Fx.call(() -> SkollBoard.all(home, Label.class).stream().map(Label::getText).toList());
        assertTrue(texts.contains("Skoll Kintex 7 FPGA Module"), texts.toString());
        assertTrue(texts.contains("Serial Number: SKOL001B | Memory: 2Gb DDR3"), texts.toString());
        // The board's picture is identified by its 160 width and an image that has loaded.
        assertTrue(Fx.call(() -> SkollBoard.all(home, ImageView.class).stream()
                .anyMatch(iv -> iv.getFitWidth() == 160 && iv.getImage() != null)), "the board's picture");

        // The 150-wide image in the row is the control that opens the details.
        click(Fx.call(() -> SkollBoard.all(home, ImageView.class).stream().filter(iv -> iv.getFitWidth() == 150).findFirst().get()));

        List<String> details = Fx.call(() -> {
            // CSS and layout are applied again after the click so the details page's labels can be
            // found by id.
            home.applyCss();
            home.layout();
            return Stream.of("lblDeviceName", "lblManufacturer", "lblHostInterface", "lblVIDPID", "lblSerialNum", "lblFPGADevice", "lblConfigMemory")
                    .map(id -> ((Label) home.lookup("#" + id)).getText()).toList();
        });
        assertEquals(List.of("Skoll Kintex 7 FPGA Module", "Example Hardware Co.", "USB", "0x2A19 / 0x1007", "SKOL001B", "Xilinx Kintex 7", "SPI Flash"), details);
        // Hides the stage that home showed.
        Fx.run(() -> home.getScene().getWindow().hide());
    }

    @Test
    void programDeviceOpensTheAddPageFirstAndTheSetupsOnceSaved() throws Exception {
        board = SkollBoard.attach("SKOP001B");

        // With no saved setups, the first visit lands on the add page, and that page still shows
        // the device name.
        click(board.find("programDevicebtn"));
        board.find("DragTarget");
        assertEquals("Skoll Kintex 7 FPGA Module", board.text("lblDeviceName"));

        SkollBoard.drop(board.find("DragTarget"), SkollBoard.bitstream(files, "blink.bin"));
        // After a drop, leaving and returning must open the setup list instead of the add page.
        click(board.find("backtoDevoceInfo"));
        click(board.find("programDevicebtn"));

        ListView<SkollConfigurationSetup> setups = board.find("listConfigurationSetup");
        // File names are compared here, not configuration names.
        assertEquals(List.of("blink.bin"), Fx.call(() -> setups.getItems().stream().map(SkollConfigurationSetup::getBitStreamFileName).toList()));
    }

    @Test
    void backReturnsToTheDeviceInformationFromEveryPage() throws Exception {
        board = SkollBoard.attach("SKOB001B");

        // Each leg opens one page and waits for a control only that page has: DragTarget,
        // listConfigurationSetup or btnCopy. It then goes back and checks the serial label.
        click(board.find("programDevicebtn"));
        board.find("DragTarget");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SKOB001B", board.text("lblSerialNum"));

        click(board.find("programDevicebtn"));
        SkollBoard.drop(board.find("DragTarget"), SkollBoard.bitstream(files, "blink.bin"));
        board.find("listConfigurationSetup");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SKOB001B", board.text("lblSerialNum"));

        click(board.find("Memoryexerciserbtn"));
        board.find("btnCopy");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SKOB001B", board.text("lblSerialNum"));
    }
}
