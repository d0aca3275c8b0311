/*
 * Represents one attached board as a device node in the device list. The static GetAttachedDevices
 * turns the native library's device array into DeviceInfo entries and rewrites one reported name;
 * each entry can then be wrapped in a Saturn. The node answers as a device rather than a feature,
 * hands out feature objects built on its DeviceInfo, and builds its information page with the
 * border pane given at construction.
 */
package devices.saturn;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.saturn.configuration.SaturnConfiguration;
import devices.saturn.deviceinfo.SaturnDeviceInfo;
import devices.saturn.memorydemo.SaturnMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

/**
 * Device-list entry for one attached board. Its features are configuration and the memory demo.
 */
public class Saturn implements DeviceInterface, DeviceListNode {

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    static {
        // Loaded once when the class initializes. SaturnGetAttachedDevices depends on it.
        System.loadLibrary("libifcel");
    }

    private native static DeviceInfo[] SaturnGetAttachedDevices();

    /**
     * Boards reporting the name ending in " A" get a shortened name and fixed descriptive fields.
     * All other entries are returned as reported.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {
        // The ArrayList copy of the fixed-size list from Arrays.asList lets callers add or remove
        // entries.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>(Arrays.asList(SaturnGetAttachedDevices()));
        for (DeviceInfo Info : attachedDevices) {
            // The match is exact and case-sensitive. A null device name throws here before any
            // later entry is examined.
            if (Info.getDeviceName().equals("Saturn Spartan 6 FPGA Module A")) {
                // Entries are changed in place, so the DeviceInfo objects from the native call
                // carry the new values.
                Info.setDeviceName("Saturn Spartan 6 FPGA Module");
                Info.setManufacturer("Acme Devices Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Spartan 6");
                Info.setMemory("512Mb LPDDR");
            }
        }

        return attachedDevices;
    }

    public Saturn(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Saturn(DeviceInfo deviceInfo, BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }

    @Override
    public boolean IsDevice() {
        return true;
    }

    @Override
    public boolean IsFeature() {
        return false;
    }

    @Override
    public String GetFeatureName() {
        // Empty, since a device node has no feature name of its own.
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Each call builds a new page and controller. With the one-argument constructor,
        // borderPane is null here.
        return new SaturnDeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Each call builds new feature objects, with configuration first and the memory demo
        // second.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new SaturnConfiguration(deviceInfo));
        deviceFeatureList.add(new SaturnMemoryDemo(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));
        return iv;
    }

    @Override
    public BorderPane getBorderPane() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
