package devices.devicedb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Properties;
import java.io.Reader;

import org.junit.jupiter.api.Test;

import testsupport.Fx;

class DeviceDBTest {

    @Test
    void placeholderWhenNoBoardIsAttached() throws Exception {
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
        DeviceDB.getInstance().addDeviceNameSerialMapping(info, "Lab bench", "");

        assertEquals("Lab bench", info.getDeviceName());
        Properties names = new Properties();
        try (Reader in = Files.newBufferedReader(Fx.settings().resolve("DeviceNames.properties"))) {
            names.load(in);
        }
        assertEquals("Lab bench", names.getProperty("SER42"));
    }
}
