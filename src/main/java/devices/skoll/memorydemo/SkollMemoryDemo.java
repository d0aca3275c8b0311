/*
 * Presents a memory exerciser feature as a non-device node in the device list. It returns a fixed
 * feature name and icon, and it builds its view by loading an FXML layout from its own package,
 * then passing the stored device info and border pane to that layout's controller.
 */
package devices.skoll.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class SkollMemoryDemo implements DeviceFeatureInterface,DeviceListNode {
    // <editor-fold defaultstate="collapsed" desc="Class Level Variables">
    private final String FeatureName = "Memory Exerciser";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    // </editor-fold>

    public SkollMemoryDemo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public SkollMemoryDemo(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        loader.setLocation(getClass().getResource("SkollMemoryDemoView.fxml"));
        AnchorPane skollMemoryDemoView = loader.load();
        // The controller exists only after load() has run, so the setters must come after it. With
        // the one-argument constructor, the border pane passed on is null.
        SkollMemoryDemoViewController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        return skollMemoryDemoView; 
    }

    @Override
    public ImageView GetIv() {
        // A path without a URL scheme is looked up on the classpath, and a new Image and ImageView
        // are created on every call.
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
    public DeviceInfo GetDeviceInfo()
    {
        return deviceInfo;
    }

}
