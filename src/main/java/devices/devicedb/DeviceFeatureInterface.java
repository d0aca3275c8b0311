package devices.devicedb;

import ifce.devicelistView.DeviceListNode;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

/**
 * A page of a board: device information, program device or memory demo.
 */
public interface DeviceFeatureInterface extends DeviceListNode {

    @Override
    String GetFeatureName();

    @Override
    ImageView GetIv();

    Parent GetFeatureViewPane() throws Exception;

    @Override
    default boolean IsDevice() {
        return false;
    }

    @Override
    default boolean IsFeature() {
        return true;
    }

    @Override
    default DeviceInfo GetDeviceInfo() {
        return null;
    }
}
