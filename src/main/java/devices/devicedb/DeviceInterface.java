/*
 * Defines what the device list needs from an attached board: its DeviceInfo, an info view pane,
 * its feature pages, and the border pane it was given.
 */
package devices.devicedb;

import ifce.devicelistView.DeviceListNode;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;

/**
 * An attached board in the device list.
 */
public interface DeviceInterface extends DeviceListNode {

    @Override
    DeviceInfo GetDeviceInfo();

    Parent GetDeviceInfoViewPane() throws Exception;

    List<DeviceFeatureInterface> GetDeviceFeatures();

    BorderPane getBorderPane();
}
