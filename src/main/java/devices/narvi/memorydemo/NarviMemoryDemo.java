/*
 * Shows a device's memory exerciser as a feature entry in the device list: it reports itself as a
 * feature rather than a device, with a fixed name and icon. GetFeatureViewPane builds a new view
 * on each call by loading an FXML resource that sits beside this class, then hands the stored
 * DeviceInfo and BorderPane to that view's controller before returning the pane.
 */
package devices.narvi.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class NarviMemoryDemo implements DeviceFeatureInterface, DeviceListNode {

    private final String FeatureName = "Memory Exerciser";

    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    /**
     * Leaves borderPane null, so a view built from an instance made here passes null to the
     * controller's setBorderPane.
     */
    public NarviMemoryDemo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public NarviMemoryDemo(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        loader.setLocation(getClass().getResource("NarviMemoryDemoView.fxml"));

        // load() throws if the FXML resource is missing or malformed, and the exception passes to
        // the caller through the method's throws clause.
        AnchorPane narviMemoryDemoView = (AnchorPane) loader.load();
        // The controller object is the one that load() created from the FXML, so it is only
        // available after load() returns.
        NarviMemoryDemoViewController Controller = loader.getController(); 
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);

        return narviMemoryDemoView;
    }

    @Override
    public ImageView GetIv() {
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
