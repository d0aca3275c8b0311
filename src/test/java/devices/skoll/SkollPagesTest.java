package devices.skoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import ifce.devicelistView.devicelisttreeview.DeviceListTreeView;

import java.nio.file.Files;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** Jobs L1-L4 and L6: the list row, the device-information page and the ways to and from it. */
class SkollPagesTest {

    private static final String SERIAL = "SKP0001B";
    private BorderPane window;

    @AfterEach
    void clean() throws Exception {
        SkollPages.clean(window, SERIAL);
    }

    private static String text(BorderPane window, String id) throws Exception {
        return ((Label) SkollPages.find(window, id)).getText();
    }

    /** L1, L2: the row in the main list, and Select showing the board's details. */
    @Test
    void rowInTheListAndSelectShowTheDetails() throws Exception {
        SkollPages.board(SERIAL);
        window = SkollPages.window();
        DeviceDB.getInstance().setBorderPane(window);
        Fx.run(() -> DeviceDB.getInstance().EnumerateDevices());
        DeviceInterface skoll = DeviceDB.getInstance().getDeviceList().get(0);
        assertTrue(skoll instanceof Skoll);

        AnchorPane details = new AnchorPane();
        DeviceListTreeView list = new DeviceListTreeView();
        list.SetFeatureViewPane(details);
        list.borderPane(window);
        Fx.run(() -> window.setCenter(new VBox(list.GetDeviceList(), details)));
        SkollPages.find(window, "none");
        Node row = Fx.call(() -> {
            return window.lookupAll(".list-cell").stream()
                    .filter(c -> c.lookupAll(".label").stream().anyMatch(l -> "Skoll Kintex 7 FPGA Module".equals(((Label) l).getText())))
                    .findFirst().orElseThrow();
        });
        assertTrue(row.lookupAll(".label").stream().anyMatch(l -> "Serial Number: SKP0001B | Memory: 2Gb DDR3".equals(((Label) l).getText())));
        Optional<Node> image = row.lookupAll(".image-view").stream().filter(v -> ((ImageView) v).getFitWidth() == 160).findFirst();
        assertNotNull(((ImageView) image.orElseThrow()).getImage());

        Node select = row.lookupAll(".image-view").stream().filter(v -> ((ImageView) v).getFitWidth() == 150).findFirst().orElseThrow();
        Fx.run(() -> SkollPages.click(select));
        Fx.run(() -> window.setCenter(details));
        assertEquals("Skoll Kintex 7 FPGA Module", text(window, "lblDeviceName"));
        assertEquals("Example Hardware Co.", text(window, "lblManufacturer"));
        assertEquals("USB", text(window, "lblHostInterface"));
        assertEquals("0x2A19 / 0x1007", text(window, "lblVIDPID"));
        assertEquals(SERIAL, text(window, "lblSerialNum"));
        assertEquals("Xilinx Kintex 7", text(window, "lblFPGADevice"));
        assertEquals("SPI Flash", text(window, "lblConfigMemory"));
    }

    /** L3, L6: Program Device opens the add page without setups, the configuration page with one; back returns. */
    @Test
    void programDeviceOpensTheAddPageThenTheConfigurationPage() throws Exception {
        DeviceInfo info = SkollPages.board(SERIAL);
        window = SkollPages.window();
        Fx.run(() -> window.setCenter(new Skoll(info, window).GetDeviceInfoViewPane()));
        SkollPages.fire(window, "programDevicebtn");
        assertNotNull(SkollPages.find(window, "DragTarget"));
        assertEquals("Skoll Kintex 7 FPGA Module", text(window, "lblDeviceName"));

        SkollPages.fire(window, "backtoDevoceInfo");
        assertNotNull(SkollPages.find(window, "programDevicebtn"));

        Files.createDirectories(Fx.settings());
        Files.writeString(Fx.settings().resolve("SkollConfigurationSetups.xml"),
                "<skollconfigurationSetupModel><configSetupList><configSetupList><bitStreamconfigName>Blink</bitStreamconfigName>"
                + "<bitStreamFileName>blink.bin</bitStreamFileName><bitStream><fileAbsolutePath>/nowhere/blink.bin</fileAbsolutePath></bitStream>"
                + "</configSetupList></configSetupList></skollconfigurationSetupModel>");
        SkollPages.fire(window, "programDevicebtn");
        ListView<?> setups = SkollPages.find(window, "listConfigurationSetup");
        assertEquals(1, setups.getItems().size());
        assertEquals("Blink", text(window, "lblConfigurationName"));

        SkollPages.fire(window, "backtoDevoceInfo");
        assertNotNull(SkollPages.find(window, "Memoryexerciserbtn"));
    }

    /** L4, L6: Memory Demo opens the demo page with the board's name and the bases as prompts; back returns. */
    @Test
    void memoryDemoShowsTheBoardAndTheMemoryBases() throws Exception {
        DeviceInfo info = SkollPages.board(SERIAL);
        window = SkollPages.window();
        Fx.run(() -> window.setCenter(new Skoll(info, window).GetDeviceInfoViewPane()));
        SkollPages.fire(window, "Memoryexerciserbtn");
        assertEquals("Skoll Kintex 7 FPGA Module", text(window, "lblDeviceName"));

        SkollPages.fire(window, "DDRSRAMD");
        AnchorPane target = SkollPages.find(window, "parameterPaneTgt");
        assertEquals("0", ((TextField) target.lookup(".text-field")).getPromptText());
        SkollPages.fire(window, "BlockRAMD");
        assertEquals("10000000", ((TextField) target.lookup(".text-field")).getPromptText());

        SkollPages.fire(window, "backtoDevoceInfo");
        assertEquals(SERIAL, text(window, "lblSerialNum"));
    }
}
