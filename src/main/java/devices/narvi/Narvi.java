/*
 * Describes the Narvi board to the device list and enumerates attached boards through a native
 * library loaded when the class is first initialised. GetAttachedDevices wraps the native array in
 * a list and, for one exact device name, overwrites the descriptive fields of those DeviceInfo
 * objects in place. Each instance wraps one DeviceInfo and, when the two-argument constructor is
 * used, the BorderPane it hands to the info view. It supplies the device-info pane, a
 * configuration feature and a memory-demo feature.
 */
package devices.narvi;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.narvi.configuration.NarviConfiguration;
import devices.narvi.deviceinfo.NarviDeviceInfo;
import devices.narvi.memorydemo.NarviMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class Narvi implements DeviceInterface, DeviceListNode{
    
    static {
        // Runs once at class initialisation, before any native method can be called; a load
        // failure surfaces as an UnsatisfiedLinkError then, and the platform adds its own prefix
        // and suffix to this name.
        System.loadLibrary("libifcel");
    }
    
    private static native DeviceInfo[] NarviGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException{
        // Copying into an ArrayList gives a mutable list the caller can change without touching
        // the native array's backing view.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>( Arrays.asList(NarviGetAttachedDevices()) );
        for (DeviceInfo Info : attachedDevices) {
            // Exact, case-sensitive match; only entries with this name are relabelled, and every
            // other entry is returned unchanged.
            if(Info.getDeviceName().equals("Narvi Spartan 7 FPGA Module B")){
                Info.setDeviceName("Narvi Spartan 7 FPGA Module");
                Info.setManufacturer("Example Devices Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Spartan 7");
                Info.setMemory("2Gb DDR3");                
            }
        }
    return attachedDevices;
    }
    
   
    private DeviceInfo deviceInfo;
     private BorderPane borderPane;
    
    /**
     * With this constructor borderPane stays null, and that null is passed to the info view and
     * returned by getBorderPane.
     */
    public Narvi(DeviceInfo deviceInfo){       
        this.deviceInfo = deviceInfo;      
       

    }
    public Narvi(DeviceInfo deviceInfo, BorderPane borderPane){
        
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
        return new NarviDeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
}

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A new list is built on each call, configuration first and memory demo second; both
        // features get only the DeviceInfo, not the BorderPane.
        List<DeviceFeatureInterface>  deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
        deviceFeatureList.add(new NarviConfiguration(deviceInfo));
        deviceFeatureList.add(new NarviMemoryDemo(deviceInfo));      
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Loads the image from the classpath and creates a new ImageView on each call, so callers
        // never share a node.
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));   
        return iv;
    }

    @Override
    public BorderPane getBorderPane() {
        return borderPane;
    }
    
}
