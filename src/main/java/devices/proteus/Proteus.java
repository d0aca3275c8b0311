/*
 * Lists attached boards through a native library and acts as the device-list node for one board.
 * The static GetAttachedDevices calls the native query, copies the result into a resizable list,
 * and fills descriptive fields on entries whose name matches one model. Each instance wraps a
 * single DeviceInfo, builds a fresh info view for it on demand, and offers a fixed list of two
 * features. The native library is loaded when the class is initialised, so any use of the class
 * fails if that library cannot be found.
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

public class Proteus implements DeviceInterface, DeviceListNode  {

    static{ System.loadLibrary("libifcel"); }
    private native static DeviceInfo[] ProteusGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {

        // The ArrayList copy of the native array gives callers a list they can add to or remove
        // from.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(ProteusGetAttachedDevices()));

        for (DeviceInfo Info : attachedDevices){
            // Only an exact, case-sensitive match on the native name gets these fields. The
            // DeviceInfo objects are changed in place, and other entries are returned as the
            // native code produced them.
            if (Info.getDeviceName().equals("Proteus Kintex 7 FPGA Module")){
                Info.setDeviceName("Proteus Kintex 7 FPGA Module");
                Info.setManufacturer("Acme Boards Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Kintex 7");
                Info.setMemory("4GB DDR3L");
            }

        }

        return attachedDevices;
    }

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    /**
     * With this constructor borderPane stays null and is passed as null to the info view.
     */
    public Proteus(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

    }

    public Proteus(DeviceInfo deviceInfo, BorderPane borderPane) {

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
        // A new info view is built on every call; nothing is cached between calls.
        return new ProteusDeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {

        // A new list holding new feature objects is built on each call, with configuration first
        // and the memory demo second. The features get only the device info, not the border pane.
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
