/*
 * Declares a single contract for objects that can supply a JavaFX BorderPane.
 */
package devices.saturn.addconfiguration;

import javafx.scene.layout.BorderPane;

public interface DeviceListPane {
    public BorderPane GetBorderPane();
}
