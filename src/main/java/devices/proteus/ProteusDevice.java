/*
 * Queries a native library for attached boards and serves as the device-list node for one of them.
 * GetAttachedDevices turns the native array into a mutable list. For entries reporting one
 * specific model name, it replaces that name with a shorter display name and sets the
 * manufacturer, interface, configuration memory, FPGA and memory fields. An instance holds one
 * DeviceInfo and an optional border pane, builds a new info view on each request, and returns two
 * feature objects. The native library loads at class initialisation, so the class is unusable
 * without it.
 */
package devices.proteus;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.proteus.configuration.ProteusConfiguration;
import devices.proteus.deviceinfo.ProteusDeviceInfo;
import devices.proteus.memorydemo.ProteusMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class ProteusDevice implements DeviceInterface, DeviceListNode  {

    static{ System.loadLibrary("libifcel"); }
    private native static DeviceInfo[] ProteusGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(ProteusGetAttachedDevices()));

        for (DeviceInfo Info : attachedDevices){
            // Matching is exact and case-sensitive on the native name. Afterwards the entry's name
            // no longer carries the B suffix, and entries that do not match pass through
            // untouched.
            if (Info.getDeviceName().equals("Proteus Artix 7 FPGA Module B")){
                Info.setDeviceName("Proteus Artix 7 FPGA Module");
                Info.setManufacturer("Acme Boards Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Artix 7");
                Info.setMemory("2GB DDR3");
            }

        }

        return attachedDevices;
    }

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    /**
     * borderPane stays null here, so GetDeviceInfoViewPane hands a null pane to the info view.
     */
    public ProteusDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

    }

    public ProteusDevice(DeviceInfo deviceInfo, BorderPane borderPane) {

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
        return new ProteusDeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {

        // Features are created afresh on each call, configuration first and then the memory demo,
        // and receive only the device info.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
        deviceFeatureList.add(new ProteusConfiguration(deviceInfo));
        deviceFeatureList.add(new ProteusMemoryDemo(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));
        return iv;
    }

    @Override
    public BorderPane getBorderPane() {
        return borderPane;
    }
}
