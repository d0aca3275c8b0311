/*
 * Offers the add-configuration screen as a device feature with a fixed name and icon. On request
 * it loads the FXML layout and passes the DeviceInfo and BorderPane to the controller. The
 * controller then loads the saved setups before the pane is returned.
 */
package devices.callistok7.addconfiguration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class CallistoK7AddConfigurationView implements DeviceFeatureInterface {

    final private String FeatureName = "Add Configuration";

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    public CallistoK7AddConfigurationView(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Only this constructor sets the BorderPane that the controller later uses to switch screens.
     */
    public CallistoK7AddConfigurationView(DeviceInfo deviceInfo, BorderPane borderPane) {
        this.deviceInfo = deviceInfo;

        this.borderPane = borderPane;
    }

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public ImageView GetIv(){
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        // The FXML file is found relative to this class's package.
        loader.setLocation(getClass().getResource("CallistoK7AddConfiguration.fxml"));
        AnchorPane callistoK7AddConfigView = loader.load();
        CallistoK7AddConfigurationController Controller = (CallistoK7AddConfigurationController) loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        // Must come after both setters, because it reads deviceInfo and creates the setup model
        // that the add actions use.
        Controller.UpdateDeviceDetails();

        return callistoK7AddConfigView;
    }  
}
