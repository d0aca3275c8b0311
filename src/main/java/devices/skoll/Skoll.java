/*
 * Represents one attached board of this family and acts as a device node in the device list. A
 * static method lists the boards reported by a native library and fills in display details for one
 * known model name. Each instance serves one DeviceInfo. It delegates its info view to
 * SkollDeviceInfo and builds a fresh feature list on every call, with a configuration feature
 * followed by a memory-demo feature.
 */
package devices.skoll;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.skoll.configuration.SkollConfiguration;
import devices.skoll.deviceinfo.SkollDeviceInfo;
import devices.skoll.memorydemo.SkollMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class Skoll   implements DeviceInterface,DeviceListNode
{
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    static {
        System.loadLibrary("libifcel");
    }

    private static native DeviceInfo[] SkollGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException
    {
        // Copying the native array into a new ArrayList gives the caller a resizable list, but the
        // DeviceInfo objects are the same ones the native call returned and are changed in place
        // below.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(SkollGetAttachedDevices()));
        for (DeviceInfo Info : attachedDevices)
        {
            // Only an exact, case-sensitive match on this reported name is renamed and given fixed
            // details; every other entry is returned as reported.
            if (Info.getDeviceName().equals("Skoll Kintex 7 FPGA Module B"))
            {
                Info.setDeviceName("Skoll Kintex 7 FPGA Module");
                Info.setManufacturer("Example Hardware Co.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Kintex 7");
                Info.setMemory("2Gb DDR3");
            }
        }

        return attachedDevices;

    }


    public  Skoll(DeviceInfo deviceInfo)
    {
        this.deviceInfo  =  deviceInfo;
    }

    public Skoll(DeviceInfo deviceInfo, BorderPane borderPane)
    {
        this.deviceInfo = deviceInfo;
        this.borderPane=borderPane;
    }

    @Override
    public DeviceInfo GetDeviceInfo()
    {
        return  deviceInfo;
    }

    @Override
    public Parent  GetDeviceInfoViewPane() throws Exception {
       return new SkollDeviceInfo(deviceInfo,borderPane).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures()
    {
        List<DeviceFeatureInterface> deviceFeatureList=new ArrayList<>();
        // Both features use the one-argument constructor, so neither holds a border pane.
        deviceFeatureList.add(new SkollConfiguration(deviceInfo));
        deviceFeatureList.add(new SkollMemoryDemo(deviceInfo));
        return  deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv=new ImageView(new Image("devices/graphics/device.png"));
        return iv;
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
        // Empty because this node is a device, not a feature.
        return "";
    }

    @Override
    public BorderPane getBorderPane() {
        return borderPane;
    }

}
