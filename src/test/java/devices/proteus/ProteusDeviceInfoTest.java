/*
 * Checks the Proteus board as DeviceDB lists it, its info page reached through ProteusFx.infoPage,
 * and the moves between the info, Add, list and memory demo pages. Each test resets the board
 * first; page actions run on the FX thread through ProteusFx and Fx, and files in the board's
 * state folder ProteusFx.STATE show what the pages did to the board. The toolkit runs headless, so
 * the link test checks for the HeadlessException its clicks end in.
 */
package devices.proteus;

import static devices.proteus.ProteusFx.center;
import static devices.proteus.ProteusFx.click;
import static devices.proteus.ProteusFx.enter;
import static devices.proteus.ProteusFx.fire;
import static devices.proteus.ProteusFx.infoPage;
import static devices.proteus.ProteusFx.key;
import static devices.proteus.ProteusFx.node;
import static devices.proteus.ProteusFx.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import java.awt.HeadlessException;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/** The board's row, its info page, and the way to and back from its pages. */
class ProteusDeviceInfoTest {

    @BeforeEach
    void freshBoard() throws Exception {
        // Each test starts with the board freshly plugged in.
        ProteusFx.reset();
    }

    @Test
    void listedWithItsDetails() throws Exception {
        // The board as the device list returns it, before any page is opened.
        DeviceInterface board = ProteusFx.board();
        DeviceInfo info = board.GetDeviceInfo();

        assertEquals(ProteusFx.NAME, info.getDeviceName());
        assertEquals("PRO0001", info.getSerialNumber());
        assertEquals("4GB DDR3L", info.getMemory());
        assertTrue(board.IsDevice());
    }

    @Test
    void infoPageShowsTheBoard() throws Exception {
        Parent page = infoPage();

        // Pairs of label id and expected text; the id is the failure message.
        for (String[] row : new String[][] {{"lblDeviceName", ProteusFx.NAME}, {"lblDeviceName1", ProteusFx.NAME},
                {"lblManufacturer", "Acme Boards Inc."}, {"lblHostInterface", "USB"}, {"lblVIDPID", "0x2A19 / 0x100A"},
                {"lblConfigMemory", "SPI Flash"}, {"lblFPGADevice", "Xilinx Kintex 7"}, {"lblSerialNum", "PRO0001"}}) {
            assertEquals(row[1], ((Label) node(page, row[0])).getText(), row[0]);
        }
    }

    @Test
    void renameIsShownAndKeptEscapeCancels() throws Exception {
        Parent page = infoPage();
        TextField field = node(page, "txtDeviceName");
        Label name = node(page, "lblDeviceName");

        Fx.run(() -> {
            click(node(page, "imgEditDeviceName"));
            field.setText("Typo");
            // Escape keeps the old name and hides the edit field.
            key(field, KeyCode.ESCAPE);
        });
        assertEquals(ProteusFx.NAME, name.getText());
        assertFalse(field.isVisible());

        Fx.run(() -> {
            click(node(page, "imgEditDeviceName"));
            // Enter commits; both name labels change and the listed board's DeviceInfo holds the
            // new name.
            enter(field, "Bench board");
        });
        assertEquals("Bench board", name.getText());
        assertEquals("Bench board", ((Label) node(page, "lblDeviceName1")).getText());
        assertEquals("Bench board", ProteusFx.board().GetDeviceInfo().getDeviceName());
    }

    @Test
    void identifyPulsesProgBAlsoAfterUnplugging() throws Exception {
        Parent page = infoPage();
        // A one-byte fpga.bin marks a loaded FPGA image that the Identify pulse removes.
        Files.write(ProteusFx.STATE.resolve("fpga.bin"), new byte[] {1});

        fire(page, "btnIdentifyDevice");
        assertFalse(Files.exists(ProteusFx.STATE.resolve("fpga.bin")));

        // The released handle stays in DeviceInfo; an unplugged board must neither crash nor
        // touch the board's image.
        Thread.sleep(200);
        // The image is written again, then the board is unplugged before the second Identify.
        Files.write(ProteusFx.STATE.resolve("fpga.bin"), new byte[] {1});
        Fx.boards();
        fire(page, "btnIdentifyDevice");
        // The fixed pause gives the click's work time to act before the file is checked.
        Thread.sleep(200);
        assertTrue(Files.exists(ProteusFx.STATE.resolve("fpga.bin")));
    }

    /** Every documentation and schematics link hands its address to the desktop's browser. */
    @Test
    void linksOpenTheBrowser() throws Exception {
        Parent info = infoPage();
        // Every page's documentation link must ask for a browser: info, memory demo, Add and list
        // pages.
        assertBrowses(node(info, "productDocumentation"));
        assertBrowses(text(info, "Schematics"));

        fire(info, "Memoryexerciserbtn");
        assertBrowses(text(center(), "Product Documentation"));

        fire(infoPage(), "programDevicebtn");
        Parent add = center();
        assertBrowses(text(add, "Product Documentation"));

        // After the drop the centre is the list page, whose link is checked next.
        Fx.run(() -> ProteusFx.drop(node(add, "DragTarget"), ProteusFx.bitstream("a.bit", 256)));
        assertBrowses(node(center(), "productDocumentation"));
    }

    private static void assertBrowses(Node link) {
        // Firing on the FX thread must throw, with a HeadlessException somewhere in the cause
        // chain.
        Exception e = assertThrows(Exception.class, () -> Fx.run(((ButtonBase) link)::fire));
        Throwable t = e;
        // Stops at the first HeadlessException or at the chain's end, which leaves t null.
        while (t != null && !(t instanceof HeadlessException)) {
            t = t.getCause();
        }
        assertNotNull(t, "no browser asked for");
    }

    @Test
    void programDeviceOpensAddPageThenTheSavedSetups() throws Exception {
        // Without setups Program Device opens the Add page.
        fire(infoPage(), "programDevicebtn");
        Parent add = center();
        assertNotNull(add.lookup("#DragTarget"));

        // Once a file is dropped and saved, Program Device opens the list page instead.
        Fx.run(() -> ProteusFx.drop(node(add, "DragTarget"), ProteusFx.bitstream("a.bit", 256)));
        fire(infoPage(), "programDevicebtn");
        assertNotNull(center().lookup("#listConfigurationSetup"));
    }

    @Test
    void backReturnsToTheInfoPageFromEveryPage() throws Exception {
        // Back is tried from the Add page, the memory demo and the list page in turn.
        fire(infoPage(), "programDevicebtn");
        back();
        fire(infoPage(), "Memoryexerciserbtn");
        back();
        fire(infoPage(), "programDevicebtn");
        Parent add = center();
        Fx.run(() -> ProteusFx.drop(node(add, "DragTarget"), ProteusFx.bitstream("a.bit", 256)));
        assertNotNull(center().lookup("#listConfigurationSetup"));
        back();
    }

    private static void back() throws Exception {
        // Fires the current page's back button and checks the info page returned, by its serial
        // label.
        fire(center(), "backtoDevoceInfo");
        assertEquals("PRO0001", ((Label) node(center(), "lblSerialNum")).getText());
    }
}
