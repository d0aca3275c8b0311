/*
 * Stands for one attached board in the device list, and finds boards through a native library that
 * is loaded when the class initializes. GetAttachedDevices asks the native layer for an array of
 * DeviceInfo, copies it into a resizable list, and fills in fixed details for entries with one
 * exact reported name. An instance holds one DeviceInfo and an optional BorderPane. Its info view
 * is built by NesoDeviceInfo with that pane, and its feature list is rebuilt on every call.
 */
package devices.neso;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.neso.configuration.NesoConfiguration;
import devices.neso.deviceinfo.NesoDeviceInfo;
import devices.neso.memorydemo.NesoMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class Neso implements DeviceInterface, DeviceListNode {
    
    static {
        // Runs once, when the class initializes. If the library cannot be found, initialization
        // fails with UnsatisfiedLinkError and no member of this class can be used.
        System.loadLibrary("libifcel");
    } 

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    
    private static native DeviceInfo[] NesoGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {

        // Arrays.asList returns a fixed-size view of the array, so it is copied into an ArrayList
        // to give callers a list they can grow or shrink.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>(Arrays.asList(NesoGetAttachedDevices()));

        for (DeviceInfo Info: attachedDevices) {
            
            // Fill in the details for the module reported by the native layer
            if(Info.getDeviceName().equals("Neso Artix 7 FPGA Module B"))
            {
                // Matching above is exact and case-sensitive, and entries with any other name keep
                // the values the native layer gave them.
                Info.setDeviceName("Neso Artix 7 FPGA Module");
                Info.setManufacturer("Sample Electronics Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Artix 7");
                Info.setMemory("2Gb DDR3");
            }
        }

        return attachedDevices;        
    }
    
    /**
     * borderPane stays null here, so GetDeviceInfoViewPane passes null to NesoDeviceInfo.
     */
    public Neso(DeviceInfo deviceInfo) {
        this.deviceInfo  = deviceInfo;
    }

    public Neso(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        // Empty because this node is a device, not a feature, as IsDevice and IsFeature report.
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }
    
    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        return (new NesoDeviceInfo(deviceInfo, borderPane)).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        
        // A new list with new feature objects is built on every call, in a fixed order:
        // configuration first, then the memory demo. Neither feature receives borderPane, because
        // only the DeviceInfo constructors are used.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();

        deviceFeatureList.add(new NesoConfiguration(deviceInfo));
        deviceFeatureList.add(new NesoMemoryDemo(deviceInfo));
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
