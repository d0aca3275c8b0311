/*
 * Turns the add-configuration screen into a feature entry. GetFeatureViewPane loads the FXML view,
 * gives its controller the DeviceInfo and BorderPane, and then has the controller fill in device
 * details and saved setups. It returns the loaded pane for the caller to place.
 */
package devices.neso.addconfiguration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * Feature that shows the add-configuration view.
 */
public class NesoAddConfiguration implements DeviceFeatureInterface {

    private final String FeatureName = "Add Configuration";

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    /**
     * borderPane stays null, so a controller built from this instance has no pane to switch views
     * in.
     */
    public NesoAddConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public NesoAddConfiguration(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        loader.setLocation(getClass().getResource("NesoAddConfiguration.fxml"));
        AnchorPane nesoAddConfigView = loader.load();

        NesoAddConfigurationController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        
        // This must come after setDeviceInfo, because it reads the device name and loads the saved
        // setups model that the add handlers later append to.
        Controller.UpdateDeviceDetails();
        
        return nesoAddConfigView;
    }

}
