/*
 * Supplies the "Add Configuration" feature: a fixed name, the generic feature icon, and a view
 * loaded from FXML whose controller receives this object's device info and border pane.
 */
package devices.mimasa7mini.addconfiguration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class MimasA7MiniAddConfiguration implements DeviceFeatureInterface {

    private final String FeatureName = "Add Configuration";

    private DeviceInfo deviceInfo;

    private BorderPane borderPane;

    /**
     * Leaves borderPane null, and the controller then receives null as its navigation target.
     */
    public MimasA7MiniAddConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public MimasA7MiniAddConfiguration(DeviceInfo deviceInfo, BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("MimasA7MiniAddConfiguration.fxml")); 
        AnchorPane mimasA7MiniAddConfigView = loader.load();
        // The two setters must run before UpdateDeviceDetails. That call reads deviceInfo for the
        // label and loads the saved setup list that the controller's add actions append to.
        MimasA7MiniAddConfigurationController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        Controller.UpdateDeviceDetails();
        return mimasA7MiniAddConfigView;
    }

}
