/*
 * Provides the Memory Demo feature of a device in two roles: as a device list node, marked as a
 * feature and not a device, and as a page loaded from ProteusMemoryDemoView.fxml. The view's
 * controller is handed the device info and border pane and nothing more. Unlike the other feature
 * pages here, no update or set-up method is called on it afterwards.
 */
package devices.proteus.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class ProteusMemoryDemo implements DeviceFeatureInterface,DeviceListNode {
    private final String FeatureName = "Memory Demo";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
     /**
      * This constructor leaves borderPane null, and that null is later passed to the controller.
      */
     public ProteusMemoryDemo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public ProteusMemoryDemo(DeviceInfo deviceInfo,BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }
    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("ProteusMemoryDemoView.fxml"));
        AnchorPane proteusMemoryDemoView = loader.load();
        // The controller named in the FXML is available only after load() has run.
        ProteusMemoryDemoViewController Controller= loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        return proteusMemoryDemoView;
    }

    @Override
    public ImageView GetIv() {
        // A new ImageView is made on each call, since a JavaFX node can have only one parent.
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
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
