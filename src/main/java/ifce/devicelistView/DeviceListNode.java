package ifce.devicelistView;

import devices.devicedb.DeviceInfo;

import javafx.scene.image.ImageView;

/**
 * A node of the device list: a device or one of its features.
 */
public interface DeviceListNode {

    boolean IsDevice();

    boolean IsFeature();

    DeviceInfo GetDeviceInfo();

    String GetFeatureName();

    ImageView GetIv();
}
