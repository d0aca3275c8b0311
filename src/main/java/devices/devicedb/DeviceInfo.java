/*
 * Holds one board's identity and description. The serial number, vid and pid are fixed at
 * construction. The display name is an observable JavaFX property, and the other fields are
 * mutable strings plus a native handle.
 */
package devices.devicedb;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * What is known of one attached board. The native library creates it; the board classes fill in
 * the descriptive fields.
 */
public class DeviceInfo {

    /**
     * Kept as a StringProperty so views bound through getDeviceNameP update when DeviceDB renames
     * the board.
     */
    private final StringProperty deviceName = new SimpleStringProperty("");
    /**
     * DeviceDB keys saved names and change detection on this value.
     */
    private final String serialNumber;
    private final int vid;
    private final int pid;
    private String manufacturer = "";
    private String hostInterface = "";
    private String configMem = "";
    private String fpga = "";
    private String memory = "";
    /**
     * The configurators store the open native handle here and reset it to 0 after release, so 0
     * means no handle is open.
     */
    private long ftHandle;

    public DeviceInfo(String deviceName, String serialNumber, int vid, int pid) {
        this.deviceName.set(deviceName);
        this.serialNumber = serialNumber;
        this.vid = vid;
        this.pid = pid;
    }

    public String getDeviceName() {
        return deviceName.get();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName.set(deviceName);
    }

    public StringProperty getDeviceNameP() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getHostInterface() {
        return hostInterface;
    }

    public void setHostInterface(String hostInterface) {
        this.hostInterface = hostInterface;
    }

    public String getConfigMem() {
        return configMem;
    }

    public void setConfigMem(String configMem) {
        this.configMem = configMem;
    }

    public String getFPGA() {
        return fpga;
    }

    public void setFPGA(String fpga) {
        this.fpga = fpga;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public long getFTHandle() {
        return ftHandle;
    }

    public void setFTHandle(long ftHandle) {
        this.ftHandle = ftHandle;
    }
}
