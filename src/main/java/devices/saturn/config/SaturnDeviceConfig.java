/*
 * Supplies the "Device Information" feature entry for a Saturn device: a fixed name, an icon, and
 * a view pane built from SaturnDeviceConfig.fxml. Its controller is given the stored DeviceInfo
 * before the pane is returned. The BorderPane passed to the second constructor is only stored.
 */
package devices.saturn.config;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class SaturnDeviceConfig implements DeviceFeatureInterface
{
    private final String FeatureName = "Device Information";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    
    public SaturnDeviceConfig( DeviceInfo deviceInfo )
    {
        this.deviceInfo = deviceInfo;
    }

    public SaturnDeviceConfig( DeviceInfo deviceInfo, BorderPane borderPane)
    {
        this.deviceInfo = deviceInfo;
        this.borderPane=borderPane;
    }

    
    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }
    
    @Override
    public ImageView GetIv()
    {
        // Each call builds a new ImageView, so every caller gets its own node; a JavaFX node can
        // sit in only one parent at a time.
        ImageView iv = new ImageView(new Image( "devices/graphics/feature.png") );
        return iv;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws IOException
    {
        FXMLLoader loader = new FXMLLoader();

        loader.setLocation(getClass().getResource( "SaturnDeviceConfig.fxml" ) );

        AnchorPane mimasa7InfoView = (AnchorPane) loader.load();

        SaturnDeviceConfigController Controller = (SaturnDeviceConfigController) loader.getController();

        // The info must be set before UpdateDeviceDetails, which fills the controller's labels
        // from it.
        Controller.setDeviceInfo(deviceInfo);
        Controller.UpdateDeviceDetails();

        return mimasa7InfoView;    }
    
}
