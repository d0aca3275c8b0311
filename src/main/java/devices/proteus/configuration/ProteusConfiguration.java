/*
 * Represents the Program Device feature of a device in two roles. As an entry in the device list
 * tree it reports itself as a feature, not a device, and exposes its device info. As a feature
 * page its view is loaded from ProteusConfigurationView.fxml, and the loaded controller gets the
 * stored device info and border pane before being asked to set up its UI.
 */
package devices.proteus.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class ProteusConfiguration implements DeviceFeatureInterface, DeviceListNode {

    private final String FeatureName = "Program Device";

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    /**
     * When this constructor is used, borderPane stays null, and GetFeatureViewPane passes that
     * null on to the controller.
     */
    public ProteusConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ProteusConfiguration(DeviceInfo deviceInfo, BorderPane borderPane) {
        this.deviceInfo = deviceInfo;
        this.borderPane = borderPane;
    }

    /**
     * Both flags are fixed, so the list always treats this node as a feature.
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

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public ImageView GetIv() {
        // A fresh ImageView is returned on each call, since one JavaFX node cannot be shown in two
        // places.
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public AnchorPane GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("ProteusConfigurationView.fxml"));

        // The cast holds only if the root element of the FXML is an AnchorPane.
        AnchorPane ProteusConfigView = (AnchorPane) loader.load();
        // The controller gets deviceInfo and borderPane before InitializeUI so the UI set-up can
        // use them.
        ProteusConfigurationViewController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);
        Controller.InitializeUI();
        return ProteusConfigView;
    }

}
