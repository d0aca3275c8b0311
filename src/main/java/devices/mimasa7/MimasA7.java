/*
 * Wraps one attached board as a device-list entry. The static GetAttachedDevices asks the native
 * library for attached devices and fills in fixed hardware details for those reporting a
 * particular name. Each instance pairs one DeviceInfo with an optional BorderPane. The info view
 * and the single configuration feature are both built from that same DeviceInfo, and only the info
 * view also receives the BorderPane so it can replace the center content.
 */
package devices.mimasa7;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7.configuration.MimasA7Configuration;
import devices.mimasa7.deviceinfo.MimasA7DeviceInfo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class MimasA7 implements DeviceInterface, DeviceListNode{
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    /**
     * Loads the native library when the class is initialized, so the native method below is linked
     * before GetAttachedDevices first calls it.
     */
    static
    {
        System.loadLibrary("libifcel");
    }
    private static native DeviceInfo[] MimasA7GetAttachedDevices();
    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException
    {
        // Copies the native array into a mutable list; matching entries are then changed in place
        // and the same objects are returned.
        ArrayList<DeviceInfo> ifcelDevices = new ArrayList<>(Arrays.asList(MimasA7GetAttachedDevices()));
        for (DeviceInfo Info : ifcelDevices) {
            // Only entries reporting exactly this name are renamed and given fixed manufacturer,
            // interface, memory and FPGA fields; every other entry is returned as the native call
            // produced it.
            if(Info.getDeviceName().equals("Mimas Artix 7 FPGA Module B"))
            {
                Info.setDeviceName("Mimas Artix 7 FPGA Module");
                Info.setManufacturer("Sample Hardware Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Artix 7");
                Info.setMemory("2Gb DDR3");
            }
        }
        return ifcelDevices;
    }
    
    /**
     * Leaves borderPane null, so getBorderPane returns null and GetDeviceInfoViewPane passes null
     * to the info view.
     */
    public MimasA7(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public MimasA7(DeviceInfo deviceInfo,BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane=borderPane;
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
        
        // Builds a fresh info view on every call rather than reusing one.
        return new MimasA7DeviceInfo(deviceInfo,borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Returns a new list on each call holding one configuration feature built from deviceInfo
        // alone, without the border pane.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new MimasA7Configuration(deviceInfo));
        return deviceFeatureList;
    }
    @Override
    public ImageView GetIv() {
        // Loads the image from a classpath-relative path and creates a new ImageView on every
        // call.
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));
 	return iv;
    }

    @Override
    public BorderPane getBorderPane() {
        return borderPane;
    }
    
    
    
}
