/*
 * Loads the home view from its FXML, hands its controller the shared border pane, then has it fill
 * in the device details before returning the view.
 */
package ifce.devicelist;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * The home page: the list of attached boards beside the selected board's page.
 */
public class IfceDeviceInfo {

    private final BorderPane borderPane;

    public IfceDeviceInfo(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public AnchorPane GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("IfceDeviceInfoView.fxml"));
        AnchorPane homeView = loader.load();
        // The controller is created by load(), so it can only be fetched afterwards.
        IfceDeviceInfoViewController controller = loader.getController();
        controller.SetBorderPane(borderPane);
        controller.UpdateDeviceDetails();
        return homeView;
    }
}
