/*
 * Supplies a "Memory Exerciser" feature entry for a device in the device list. It reports itself
 * as a feature rather than a device and gives a shared feature icon. Its view pane is built from
 * StyxMemoryDemoView.fxml, and the controller the loader creates receives the device info and
 * border pane this object was built with. The one-argument constructor leaves the border pane
 * null, and that null is handed to the controller as is.
 */
package devices.styx.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class StyxMemoryDemo implements DeviceFeatureInterface,DeviceListNode {
    /**
     * Label returned by GetFeatureName for display in the list.
     */
    private final String FeatureName = "Memory Exerciser";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    public StyxMemoryDemo(DeviceInfo deviceInfo)
    {
        //Initialize common stuff here
        this.deviceInfo = deviceInfo;
    }
    public StyxMemoryDemo(DeviceInfo deviceInfo,BorderPane borderPane)
    {
        //Initialize common stuff here
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }
    //Common
    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws Exception{
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("StyxMemoryDemoView.fxml"));
        // The controller exists only after load(), so getController must follow this call.
        AnchorPane StyxMemoryDemoView = loader.load();
        StyxMemoryDemoViewController controller = loader.getController();
        // Each call loads a fresh pane and controller, so the device info and border pane are set
        // again every time.
        controller.setDeviceInfo(deviceInfo);
        controller.setBorderPane(borderPane);
        return StyxMemoryDemoView;
    }
    //End of Common
    //Common to all Features
    @Override
    public ImageView GetIv()
    {
        // A new ImageView is built per call; a JavaFX node can sit in only one parent at a time.
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public boolean IsDevice() {
        // Together with IsFeature, this marks the node as a feature entry under a device.
        return false;
    }

    @Override
    public boolean IsFeature() {
        return true;
    }

    //End of common to all features
    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }
}
