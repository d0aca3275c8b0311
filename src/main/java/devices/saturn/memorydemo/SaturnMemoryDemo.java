/*
 * Represents the memory-exerciser feature of a device in the device list and builds its view on
 * demand. GetFeatureViewPane loads the FXML view and then hands the stored device info and border
 * pane to that view's controller. The IsDevice and IsFeature flags mark it as a feature node
 * rather than a device node.
 */
package devices.saturn.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public  class SaturnMemoryDemo implements  DeviceFeatureInterface,DeviceListNode
{
    private final String FeatureName="Memory Exerciser";

    private DeviceInfo deviceInfo;
    /**
     * Stays null when the one-argument constructor is used, and that null is then what the view
     * controller receives.
     */
    private BorderPane borederPane;
    public SaturnMemoryDemo(DeviceInfo deviceInfo)
    {
        this.deviceInfo=deviceInfo;
    }

    public SaturnMemoryDemo(DeviceInfo deviceInfo, BorderPane borderPane)
    {
        this.deviceInfo=deviceInfo;
        this.borederPane=borderPane;
    }

    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("SaturnMemoryDemoView.fxml"));
        AnchorPane  SaturnMemoryDemoView;
        SaturnMemoryDemoView  = loader.load();
        // The controller exists only after load() has run, so this call must come after it.
        SaturnMemoryDemoViewController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borederPane);
        return  SaturnMemoryDemoView ;

    }

    @Override
    public ImageView GetIv() {
        // A new ImageView is built on each call, because a JavaFX node can sit in only one place
        // in a scene graph.
        ImageView iv=new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public boolean IsDevice() {
        return false;
    }

    @Override
    public boolean IsFeature() {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }
}
