/*
 * Represents a memory-exerciser feature as a leaf in the device list. It reports a fixed name and
 * icon, and marks itself as a feature rather than a device. Each GetFeatureViewPane call loads a
 * new view from an FXML file beside the class and hands this object's device info and border pane
 * to that view's controller. The pane reaches the controller only if the two-argument constructor
 * was used.
 */
package devices.neso.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class NesoMemoryDemo implements DeviceFeatureInterface, DeviceListNode {

    private final String FeatureName = "Memory Exerciser";
    private DeviceInfo deviceInfo;
    private BorderPane borderPane;

    public NesoMemoryDemo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public NesoMemoryDemo(DeviceInfo deviceInfo, BorderPane borderPane) {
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
        // The FXML is resolved relative to this class's package, so the file must sit beside the
        // class on the classpath or load fails.
        loader.setLocation(this.getClass().getResource("NesoMemoryDemoView.fxml"));
        AnchorPane nesoMemoryDemoView = loader.<AnchorPane>load();
        // The controller exists only once load() has run, so it is fetched afterwards and then
        // given the device info and pane.
        NesoMemoryDemoViewController Controller = loader.<NesoMemoryDemoViewController>getController();

        //Bind variable to controller
        Controller.setDeviceInfo(deviceInfo);
        Controller.setBorderPane(borderPane);

        return nesoMemoryDemoView;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
        return iv;
    }

    @Override
    public boolean IsDevice(){
        return false;
    }

    @Override
    public boolean IsFeature(){
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo(){
        return deviceInfo;
    }
}
