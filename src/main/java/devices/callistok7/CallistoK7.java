/*
 * Represents one attached Callisto Kintex 7 board as a device in the device database and as a node
 * in the device list view. A static native call, backed by a library loaded when the class
 * initializes, lists the attached boards. GetAttachedDevices wraps that result in a list and fills
 * in fixed descriptive fields for boards that report the expected name. Each instance keeps the
 * DeviceInfo and optional BorderPane it was built with, and hands them to the device-info pane and
 * to the two feature objects it creates on request.
 */
package devices.callistok7;

import devices.callistok7.configuration.CallistoK7Configuration;
import devices.callistok7.deviceinfo.CallistoK7DeviceInfo;
import devices.callistok7.memorydemo.CallistoK7MemoryDemo;
import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class CallistoK7 implements DeviceInterface, DeviceListNode {

    static {
      // Runs once, when the class is first initialized, so the native method below is linked
      // before any call to enumerate boards; if the library cannot be found, loading the class
      // fails with a link error.
      System.loadLibrary("libifcel");
    }

    private static native DeviceInfo[] CallistoK7GetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {
        // Arrays.asList throws NullPointerException if the native call returns null, and an empty
        // array gives an empty list; copying into an ArrayList gives the caller a list it can
        // resize.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(CallistoK7GetAttachedDevices()));
        for (DeviceInfo Info : attachedDevices) {
        	// Update attached device name and descriptions
        	if(Info.getDeviceName().equals("Callisto Kintex 7 FPGA Module")) {
	    		Info.setDeviceName("Callisto Kintex 7 FPGA Module");
	    		Info.setManufacturer("Example Devices Ltd.");
	    		Info.setHostInterface("USB");
	    		Info.setConfigMem("SPI Flash");
	    		Info.setFPGA("Xilinx Kintex 7");
	    		Info.setMemory("4Gb DDR3");
	    	}	
        }

        return attachedDevices;
    }

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    public CallistoK7(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The one-argument constructor leaves borderPane null, and GetDeviceInfoViewPane and
     * getBorderPane then pass that null on.
     */
    public CallistoK7(DeviceInfo deviceInfo,BorderPane borderPane) {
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
        // A new device-info view is built on every call rather than cached.
        return new CallistoK7DeviceInfo(deviceInfo, borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Each call makes a new list with new feature objects, and both features get only the
        // DeviceInfo, not the BorderPane.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
		deviceFeatureList.add(new CallistoK7Configuration(deviceInfo));
		deviceFeatureList.add(new CallistoK7MemoryDemo(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv(){
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));
        return iv;
    }

    @Override
    public BorderPane getBorderPane() {
        return borderPane;
    }
}
