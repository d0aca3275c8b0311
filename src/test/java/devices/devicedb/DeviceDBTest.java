/*
 * Checks how DeviceDB builds its device list from the boards given to Fx.boards, and how a name
 * given to a device is tied to its serial number. Renames land in DeviceNames.properties in the Fx
 * settings folder, which the tests read back with Properties. The third test deletes its own entry
 * and clears the boards again, so later tests start without them.
 */
package devices.devicedb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import devices.saturn.Saturn;

import java.nio.file.Files;
import java.util.Properties;
import java.io.Reader;
import java.io.Writer;

import org.junit.jupiter.api.Test;

import testsupport.Fx;

class DeviceDBTest {

    @Test
    void placeholderWhenNoBoardIsAttached() throws Exception {
        // With no board descriptors, enumeration still yields one row: a placeholder whose name is
        // "No Device Found" and whose serial is empty.
        Fx.boards();
        DeviceDB.getInstance().EnumerateDevices();

        assertEquals(1, DeviceDB.getInstance().getDeviceList().size());
        DeviceInfo info = DeviceDB.getInstance().getDeviceList().get(0).GetDeviceInfo();
        assertEquals("No Device Found", info.getDeviceName());
        assertEquals("", info.getSerialNumber());
    }

    @Test
    void renameShowsAtOnceAndIsKeptBySerial() throws Exception {
        DeviceInfo info = new DeviceInfo("Board", "SER42", 0, 0);
        // The mapping changes the passed DeviceInfo at once and writes the new name under the
        // serial key "SER42".
        DeviceDB.getInstance().addDeviceNameSerialMapping(info, "Lab bench", "");

        assertEquals("Lab bench", info.getDeviceName());
        Properties names = new Properties();
        try (Reader in = Files.newBufferedReader(Fx.settings().resolve("DeviceNames.properties"))) {
            names.load(in);
        }
        assertEquals("Lab bench", names.getProperty("SER42"));
    }

    @Test
    void enumeratesASaturnAndReappliesItsSavedName() throws Exception {
        // The descriptor's name field ends in " A", yet the listed name is asserted without it.
        Fx.boards("Saturn Spartan 6 FPGA Module A;SATDB1A;2A19;1003");
        DeviceDB.getInstance().EnumerateDevices();
        DeviceInterface saturn = DeviceDB.getInstance().getDeviceList().get(0);
        assertInstanceOf(Saturn.class, saturn);
        assertEquals("Saturn Spartan 6 FPGA Module", saturn.GetDeviceInfo().getDeviceName());
        assertEquals("SATDB1A", saturn.GetDeviceInfo().getSerialNumber());

        DeviceDB.getInstance().addDeviceNameSerialMapping(saturn.GetDeviceInfo(), "Bench Saturn", "Saturn Spartan 6 FPGA Module");
        // Enumerating again builds fresh rows, so the saved name has to be applied by serial
        // during enumeration; it cannot be carried on the old object.
        DeviceDB.getInstance().EnumerateDevices();

        assertEquals("Bench Saturn", DeviceDB.getInstance().getDeviceList().get(0).GetDeviceInfo().getDeviceName());
        Properties names = new Properties();
        try (Reader in = Files.newBufferedReader(Fx.settings().resolve("DeviceNames.properties"))) {
            names.load(in);
        }
        // Drops only this test's entry, then clears the boards so later enumerations are
        // unaffected.
        names.remove("SATDB1A");
        try (Writer out = Files.newBufferedWriter(Fx.settings().resolve("DeviceNames.properties"))) {
            names.store(out, null);
        }
        Fx.boards();
    }
}
