/*
 * Tests of the Saturn FPGA module's JavaFX pages, driven as a user would through the SaturnBoard
 * helper: attach a board, then click, type, press keys or drop files and check labels, saved
 * names, state files and which page is shown. Each test keeps its attached board in the board
 * field so that unplug can remove it afterwards, and the toolkit is started once before any test.
 * Most tests work on the device-information page directly, while home builds the full main window
 * to check the device list and the selection of a row.
 */
package devices.saturn;

import static devices.saturn.SaturnBoard.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.saturn.configuration.SaturnConfigurationSetup;

import ifce.devicelist.IfceDeviceInfo;

import java.awt.HeadlessException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/** The Saturn in the main list and its device-information page. */
class SaturnDeviceInfoTest {

    /**
     * JUnit makes a new instance for each test by default, so this is null whenever a test did not
     * get as far as attaching a board.
     */
    private SaturnBoard board;

    /**
     * A fresh folder for each test, holding the bitstream files dropped on the programming page.
     */
    @TempDir
    Path files;

    /**
     * Runs once for the class so the JavaFX toolkit is up before any Stage or control is created.
     */
    @BeforeAll
    static void toolkit() {
        Fx.start();
    }

    /**
     * Runs even after a failed test, so one board's window and state never leak into the next
     * test; the null check covers a test that failed before attaching.
     */
    @AfterEach
    void unplug() throws Exception {
        if (board != null) {
            board.cleanUp();
        }
    }

    /** The home page of the main window, with the boards DeviceDB lists from the boards file. */
    private Parent home(String serial) throws Exception {
        // Assigning the field here lets unplug clean up this board as well.
        board = SaturnBoard.attach(serial, 0x1003);
        BorderPane window = new BorderPane();
        return Fx.call(() -> {
            DeviceDB.getInstance().setBorderPane(window);
            DeviceDB.getInstance().EnumerateDevices();
            window.setCenter(new IfceDeviceInfo(window).GetFeatureViewPane());
            Stage stage = new Stage();
            stage.setScene(new Scene(window, 1366, 680));
            stage.show();
            // A CSS pass and layout are forced now so that lookups and image sizes are ready
            // before the test reads the tree.
            window.applyCss();
            window.layout();
            return window;
        });
    }

    @Test
    void mainListShowsTheSaturnRow() throws Exception {
        Parent home = home("SATL001A");

        // Every label in the window is collected, and on failure the message lists all the texts
        // that were found.
        List<String> texts = Fx.call(() -> SaturnBoard.all(home, Label.class).stream().map(Label::getText).toList());
        assertTrue(texts.contains("Saturn Spartan 6 FPGA Module"), texts.toString());
        assertTrue(texts.contains("Serial Number: SATL001A | Memory: 512Mb LPDDR"), texts.toString());
        // A fit width of 160 picks out the board picture in the row, and a null image would mean
        // the picture did not load.
        assertTrue(Fx.call(() -> SaturnBoard.all(home, ImageView.class).stream()
                .anyMatch(iv -> iv.getFitWidth() == 160 && iv.getImage() != null)), "the board's picture");
        // The stage made by home is hidden here, because unplug only cleans up the board.
        Fx.run(() -> home.getScene().getWindow().hide());
    }

    @Test
    void selectOpensTheDeviceInformation() throws Exception {
        Parent home = home("SATL002A");

        // The image with fit width 150 is clicked as the row's select control; if there is no such
        // image, get() throws and the test fails.
        click(Fx.call(() -> SaturnBoard.all(home, ImageView.class).stream().filter(iv -> iv.getFitWidth() == 150).findFirst().get()));

        Fx.run(() -> {
            // The click replaced the centre page, so CSS and layout are applied again before the
            // labels are looked up.
            home.applyCss();
            home.layout();
            assertEquals("Saturn Spartan 6 FPGA Module", ((Label) home.lookup("#lblDeviceName")).getText());
            assertEquals("Saturn Spartan 6 FPGA Module", ((Label) home.lookup("#lblDeviceName1")).getText());
            assertEquals("Acme Devices Inc.", ((Label) home.lookup("#lblManufacturer")).getText());
            assertEquals("USB", ((Label) home.lookup("#lblHostInterface")).getText());
            // The PID half matches the 0x1003 given to attach.
            assertEquals("0x2A19 / 0x1003", ((Label) home.lookup("#lblVIDPID")).getText());
            assertEquals("SPI Flash", ((Label) home.lookup("#lblConfigMemory")).getText());
            assertEquals("Xilinx Spartan 6", ((Label) home.lookup("#lblFPGADevice")).getText());
            assertEquals("SATL002A", ((Label) home.lookup("#lblSerialNum")).getText());
            home.getScene().getWindow().hide();
        });
    }

    @Test
    void renameKeepsTheNameForTheSerialAndEscapeKeepsTheOldOne() throws Exception {
        board = SaturnBoard.attach("SATR001A", 0x1003);
        // The field is found while still hidden, and the edit icon makes it visible.
        TextField field = board.find("txtDeviceName");

        board.click("imgEditDeviceName");
        assertTrue(Fx.call(field::isVisible));
        assertEquals("Saturn Spartan 6 FPGA Module", Fx.call(field::getText));
        Fx.run(() -> {
            field.setText("Bench Saturn");
            // An ActionEvent stands for pressing Enter and commits the new name.
            field.fireEvent(new javafx.event.ActionEvent());
        });

        assertEquals("Bench Saturn", board.text("lblDeviceName"));
        assertEquals("Bench Saturn", board.text("lblDeviceName1"));
        assertFalse(Fx.call(field::isVisible));
        Properties names = new Properties();
        // The name is read back from DeviceNames.properties on disk, keyed by serial, which shows
        // it was persisted and not only shown.
        try (InputStream in = Files.newInputStream(Fx.settings().resolve("DeviceNames.properties"))) {
            names.load(in);
        }
        assertEquals("Bench Saturn", names.getProperty("SATR001A"));

        board.click("imgEditDeviceName");
        Fx.run(() -> field.setText("Other"));
        // Escape after typing drops the edit: the field hides and the label keeps the saved name,
        // not "Other".
        SaturnBoard.key(field, KeyCode.ESCAPE);
        assertFalse(Fx.call(field::isVisible));
        assertEquals("Bench Saturn", board.text("lblDeviceName"));
    }

    @Test
    void identifyPulsesProgB() throws Exception {
        board = SaturnBoard.attach("SATI001A", 0x1003);
        // A fresh board may have no state folder yet, and a non-empty fpga.bin marks an FPGA image
        // as loaded.
        Files.createDirectories(board.state());
        Path fpga = Files.write(board.state().resolve("fpga.bin"), new byte[] {1, 2, 3});
        // Kept so the test can check that identifying leaves the same page in place.
        Node page = board.page();

        board.click("btnIdentifyDevice");

        // Polled with a timeout, so the test passes as soon as the loaded image has been removed.
        assertTrue(SaturnBoard.waitFor(() -> !Files.exists(fpga)), "PROG_B cleared the loaded FPGA image");
        assertSame(page, board.page());
    }

    /** Each link goes to the system browser, which a headless test does not have. */
    private static void assertBrowses(ButtonBase link) {
        // Without a browser the click must fail with a RuntimeException.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> click(link));
        Throwable cause = failure;
        // The HeadlessException may be wrapped several levels deep, so the cause chain is walked
        // until one is found or the chain ends in null.
        while (cause != null && !(cause instanceof HeadlessException)) {
            cause = cause.getCause();
        }
        assertNotNull(cause, "the link opens the browser: " + failure);
    }

    @Test
    void documentationLinksOpenTheBrowser() throws Exception {
        board = SaturnBoard.attach("SATD001A", 0x1003);
        assertBrowses(board.find("productDocumentationbtn"));
        assertBrowses(board.labelled(Hyperlink.class, "Saturn Schematics"));

        // With no saved setups, the program page shows its own documentation link.
        click(board.find("programDevicebtn"));
        assertBrowses(board.labelled(Hyperlink.class, "Product Documentation"));
        // Once a bitstream is dropped, the page that lists the setup has a separate documentation
        // node.
        SaturnBoard.drop(board.find("DragTarget"), SaturnBoard.bitstream(files, "blink.bin"));
        assertBrowses(board.find("productDocumentation"));

        click(board.find("backtoDevoceInfo"));
        click(board.find("Memoryexerciserbtn"));
        assertBrowses(board.labelled(Hyperlink.class, "Product Documentation"));
    }

    @Test
    void programDeviceOpensTheAddPageFirstAndTheSetupsOnceSaved() throws Exception {
        board = SaturnBoard.attach("SATP001A", 0x1003);

        // With no saved setups, the first page is the add page, and find asserts that its
        // DragTarget exists.
        click(board.find("programDevicebtn"));
        board.find("DragTarget");
        assertEquals("Saturn Spartan 6 FPGA Module", board.text("lblDeviceName"));

        // Dropping blink.bin saves a setup, so going back and opening programming again shows the
        // setups list instead.
        SaturnBoard.drop(board.find("DragTarget"), SaturnBoard.bitstream(files, "blink.bin"));
        click(board.find("backtoDevoceInfo"));
        click(board.find("programDevicebtn"));

        ListView<SaturnConfigurationSetup> setups = board.find("listConfigurationSetup");
        // Exactly one setup, named after the dropped file.
        assertEquals(List.of("blink.bin"), Fx.call(() -> setups.getItems().stream().map(SaturnConfigurationSetup::getBitStreamFileName).toList()));
    }

    @Test
    void backReturnsToTheDeviceInformationFromEveryPage() throws Exception {
        board = SaturnBoard.attach("SATB001A", 0x1003);

        click(board.find("programDevicebtn"));
        // Finding the page's own node first confirms which page opened before going back, and the
        // serial label then confirms the return.
        board.find("DragTarget");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SATB001A", board.text("lblSerialNum"));

        click(board.find("programDevicebtn"));
        SaturnBoard.drop(board.find("DragTarget"), SaturnBoard.bitstream(files, "blink.bin"));
        board.find("listConfigurationSetup");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SATB001A", board.text("lblSerialNum"));

        click(board.find("Memoryexerciserbtn"));
        board.find("btnCopy");
        click(board.find("backtoDevoceInfo"));
        assertEquals("SATB001A", board.text("lblSerialNum"));
    }
}
