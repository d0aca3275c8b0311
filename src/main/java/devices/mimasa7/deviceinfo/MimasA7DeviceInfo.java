/*
 * Offers the Device Information page as a board feature. It loads MimasA7DeviceInfoView.fxml and
 * passes its controller the DeviceInfo and BorderPane given at construction.
 */
package devices.mimasa7.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class MimasA7DeviceInfo implements DeviceFeatureInterface{
    private final String FeatureName = "Device Information";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;
    
    public MimasA7DeviceInfo(DeviceInfo deviceInfo, BorderPane borderPane){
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

    /**
     * Each call yields a new view and controller; the controller is set up only after load(),
     * since the loader creates it, and UpdateDeviceDetails runs after both setters.
     */
    @Override
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("MimasA7DeviceInfoView.fxml"));
        AnchorPane mimasa7InfoView = (AnchorPane) loader.load();
        
        // The casts throw ClassCastException if the FXML root or its controller is of another
        // type.
        MimasA7DeviceInfoViewController Controller = (MimasA7DeviceInfoViewController) loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);     
        Controller.UpdateDeviceDetails();
        
        return mimasa7InfoView;
    }
    
}
