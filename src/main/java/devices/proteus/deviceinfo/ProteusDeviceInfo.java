package devices.proteus.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * Feature entry for the device information page. The controller receives borderPane exactly as
 * given here, so the page can navigate.
 */
public class ProteusDeviceInfo implements DeviceFeatureInterface {

    private final String FeatureName = "Device Information";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    public ProteusDeviceInfo(DeviceInfo deviceInfo, BorderPane borderPane)
    {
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
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("ProteusDeviceInfoView.fxml"));
        AnchorPane ProteusInfoView = loader.load();
        // deviceInfo must be set before UpdateDeviceDetails, which reads it to fill the labels.
        ProteusDeviceInfoViewController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        Controller.UpdateDeviceDetails();
        return ProteusInfoView;
    }

}
