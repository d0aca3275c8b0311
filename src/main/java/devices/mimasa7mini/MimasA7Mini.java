/*
 * Represents one attached board of this model in the device list. A static native call enumerates
 * the attached boards and returns each one as a DeviceInfo. An instance built from one of them
 * exposes that board's info view and a single configuration feature. The native library is loaded
 * once, when the class is first initialized, so it is in place before GetAttachedDevices reaches
 * the native method. The border pane given at construction is passed on to the info view so that
 * view can swap the window's central content.
 */
package devices.mimasa7mini;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7mini.configuration.MimasA7MiniConfiguration;
import devices.mimasa7mini.deviceinfo.MimasA7MiniDeviceInfo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class MimasA7Mini implements DeviceInterface,DeviceListNode {
    

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    static {System.loadLibrary("libifcel"); // Load native library
    }
   private static native DeviceInfo[] MimasA7MiniGetAttachedDevices(); 
 
    /**
     * Wraps the native array in a mutable list. Each entry whose reported name matches the module
     * B string exactly gets the shorter display name, and its manufacturer, host interface,
     * configuration memory, FPGA and memory fields are filled in. Other entries pass through
     * unchanged.
     */
    public static  ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException{
    ArrayList<DeviceInfo> attachedDevices  = new ArrayList<>(Arrays.asList(MimasA7MiniGetAttachedDevices()));
    for (DeviceInfo Info : attachedDevices) {
        if(Info.getDeviceName().equals("Mimas A7 Mini FPGA Module B"))
        {
            Info.setDeviceName("Mimas A7 Mini FPGA Module");
            Info.setManufacturer("Acme Electronics Inc.");
            Info.setHostInterface("USB");
            Info.setConfigMem("SPI Flash");
            Info.setFPGA("Xilinx Artix 7");
            Info.setMemory("2Gb DDR3");
        }
        
    }
   return attachedDevices;
    }
    public MimasA7Mini(DeviceInfo deviceInfo){
        this.deviceInfo = deviceInfo;
    }
    public MimasA7Mini(DeviceInfo deviceInfo,BorderPane borderPane){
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
        return new MimasA7MiniDeviceInfo(deviceInfo,borderPane).GetFeatureViewPane(); 
    }
   
    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList  = new ArrayList<>();
        // The configuration feature is built from the device info alone, without the border pane.
        deviceFeatureList.add(new MimasA7MiniConfiguration(deviceInfo));
        return deviceFeatureList;    }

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
