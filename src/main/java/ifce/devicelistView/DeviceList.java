/*
 * A device list supplies its view node and can refresh its contents.
 */
package ifce.devicelistView;

import javafx.scene.Parent;

public interface DeviceList {

    Parent GetDeviceListView();

    void RefreshDeviceList();
}
