/*
 * Presents the memory demo as a feature node for one board. When asked for its page, it loads
 * MimasA7MiniMemoryDemoView.fxml and gives the controller the DeviceInfo and BorderPane it was
 * built with.
 */
package devices.mimasa7mini.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class MimasA7MiniMemoryDemo implements DeviceFeatureInterface,DeviceListNode {
    private final String FeatureName = "Memory Demo";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    public MimasA7MiniMemoryDemo(DeviceInfo deviceInfo,BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }
    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    /**
     * Every call produces a new view and controller, and the controller is only available after
     * load() because the loader creates it.
     */
    @Override
    public AnchorPane GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("MimasA7MiniMemoryDemoView.fxml"));
        AnchorPane mimasa7miniMemoryDemoView = loader.load();
        MimasA7MiniMemoryDemoViewController Controller= loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        return mimasa7miniMemoryDemoView;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    /**
     * The two flags match the interface defaults, while GetDeviceInfo returns the stored info
     * instead of the default null.
     */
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
