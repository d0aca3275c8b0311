/*
 * Represents one attached Styx board as a device node in the device list. The static
 * GetAttachedDevices asks native code for the attached boards and fills in descriptive fields for
 * the entries it recognises. Each resulting DeviceInfo can then back a Styx instance, which builds
 * the device-info view and creates a configuration feature and a memory-demo feature that share
 * that device info.
 */
package devices.styx;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.styx.configuration.StyxConfiguration;
import devices.styx.deviceinfo.StyxDeviceInfo;
import devices.styx.memorydemo.StyxMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class Styx implements DeviceInterface,DeviceListNode {

    // <editor-fold defaultstate="collapsed" desc="Class Level Variables">
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Native Methods">
    static {
        // This runs once, when the class is first initialized, so the native method below is bound
        // before any call to it. If the library cannot be loaded, class initialization fails with
        // an error.
        System.loadLibrary("libifcel");
    }
    private static native DeviceInfo[] StyxGetAttachedDevices();
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Static Methods">
    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {
        // The native array is copied into a resizable ArrayList so that callers can add or remove
        // entries.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(StyxGetAttachedDevices()));
        for (DeviceInfo Info : attachedDevices) {
            // Only an entry whose name equals this exact string is renamed and given fixed
            // manufacturer, host interface, configuration memory, FPGA and memory values. All
            // other entries are returned as the native code produced them, and the matching
            // objects are changed in place.
            if (Info.getDeviceName().equals("Styx Zynq FPGA Module B") == true) {
                Info.setDeviceName("Styx Zynq FPGA Module");
                Info.setManufacturer("Example Devices Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Zynq");
                Info.setMemory("2Gb DDR3");
            }
        }
        return attachedDevices;
    }
    // </editor-fold>

    public Styx(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Styx(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // A fresh info view is built on each call with the border pane given at construction,
        // which is null when the one-argument constructor was used.
        return new StyxDeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // New feature objects are created on every call and receive only the device info, not the
        // border pane.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
        deviceFeatureList.add(new StyxConfiguration(deviceInfo));
        deviceFeatureList.add(new StyxMemoryDemo(deviceInfo));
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
