/*
 * Controls the main window. It drags the undecorated window by its title bar and handles the close
 * and minimize buttons and the hover effects. It opens web pages in the system browser, switches
 * the device list between two display modes and filters it by a search box. It also rebuilds the
 * device list and details pane whenever DeviceDB reports a change. FXMLLoader first injects the
 * fields and calls initialize, which creates the shared hover shadow. Ifce then calls setAppInfo
 * and InitializeUI, which build the device list, hook this object into DeviceDB as its change
 * callback and start change detection.
 */
package ifce;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInterface;

import ifce.devicelist.IfceDeviceInfo;
import ifce.devicelistView.devicelisttreeview.DeviceListTreeView;
import ifce.ifceutil.IfceUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class IfceController implements  DeviceDB.Callback, Initializable {
    /**
     * Set by setAppInfo before InitializeUI runs.
     */
    IfceUtil appInfo;
    Stage stage;
    DeviceListTreeView deviceListView;
    private AnchorPane FeatureViewPane;
    Parent devListView;
    TreeView dummyTreeView;
    /**
     * Built once in initialize and reused as the hover effect of every image button; setting the
     * effect to null removes it.
     */
    DropShadow dropShadow;
    /**
     * Offset from the pointer to the window origin, captured on press and added on drag. Example:
     * window x 100, press at screen x 130 gives -30; dragging to 180 moves the window to 150.
     */
    private static double XStart;
    private static double YStart;
    @FXML
    private SplitPane paneMain;

    @FXML
    private BorderPane borderPane;

    @FXML
    private ImageView imgHelp;

    @FXML
    private ImageView imgSettings;

    @FXML
    private ImageView imgRefresh;

    @FXML
    private HBox hBoxTitleBar;

    @FXML
    private ImageView minButton;

    @FXML
    private ImageView closeBtn;

    @FXML
    private AnchorPane paneDeviceListView;

    @FXML
    private AnchorPane paneFeatureView;

    @FXML
    private Label lblAppVersion;

    @FXML
    private ImageView maxButton;

    @FXML
    private AnchorPane deviceListPane;

    @FXML
    private ListView productslistView;

    @FXML
    private AnchorPane anchorPaneTitleBar;

    @FXML
    private ImageView detailedView;

    @FXML
    private ImageView listView;

    @FXML
    private AnchorPane detailsPane;

    @FXML
    private Button homebtn;

    @FXML
    private Button btnHelp;

    @FXML
    private HBox topHBox;



    @FXML
    void OnHomebtnAction(ActionEvent actionEvent) {
        // Clears any feature pane shown in detailsPane, then puts the device details pane back in
        // the border pane's center.
        detailsPane.getChildren().clear();
        ShowDeviceDetails();
    }

    @FXML
    void TitleBarOnMouseDragged(MouseEvent event) {
        // Keeps the grab point fixed under the pointer by adding the offset captured in
        // TitleBarOnMousePressed.
        anchorPaneTitleBar.getScene().getWindow().setX(event.getScreenX() + XStart);
        anchorPaneTitleBar.getScene().getWindow().setY(event.getScreenY() + YStart);
    }

    @FXML
    void TitleBarOnMousePressed(MouseEvent event) {
        XStart = anchorPaneTitleBar.getScene().getWindow().getX() - event.getScreenX();
        YStart = anchorPaneTitleBar.getScene().getWindow().getY() - event.getScreenY();
    }

    @FXML
    void HelpMouseEntered(MouseEvent event) {
        btnHelp.setOpacity(0.8);

    }

    @FXML
    void HelpMouseExited(MouseEvent event) {
        btnHelp.setOpacity(1);
    }

    @FXML
    void HomeMouseEntered(MouseEvent event) {
        homebtn.setOpacity(0.8);

    }

    @FXML
    void HomeMouseExited(MouseEvent event) {
        homebtn.setOpacity(1);
    }

    @FXML
    void HelpOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the page in the default browser; URI or I/O failures propagate out of the handler.
        java.awt.Desktop.getDesktop().browse(new URI("https://devicemaker.example/help/"));
    }
    @FXML
    void CompanyPageOnAction(ActionEvent event) throws  URISyntaxException, IOException {
        java.awt.Desktop.getDesktop().browse(new URI("https://devicemaker.example/"));
    }
    @FXML
    void PrivacyPolicyOnAction(ActionEvent event) throws  URISyntaxException, IOException {
        java.awt.Desktop.getDesktop().browse(new URI("https://devicemaker.example/privacy-policy"));
    }
    @FXML
    void TermsOfUseOnActioin(ActionEvent event) throws  URISyntaxException, IOException {
        java.awt.Desktop.getDesktop().browse(new URI("https://devicemaker.example/terms-of-use"));
    }


    @FXML
    void imgRefreshMouseEntered(MouseEvent event) {
        imgRefresh.setEffect(dropShadow);
    }

    @FXML
    void imgRefreshMouseExited(MouseEvent event) {
        imgRefresh.setEffect(null);
    }

    @FXML
    void imgRefreshMouseClicked(MouseEvent event) {
        // Refreshes the device database, then rebuilds the tree view's list; the returned node is
        // not used here.
        DeviceDB.getInstance().UpdatedeviceList(1);
        deviceListView.GetDeviceList();
    }

    @FXML
    void imgSettingsMouseEntered(MouseEvent event) {
        imgSettings.setEffect(dropShadow);
    }

    @FXML
    void imgSettingsMouseExited(MouseEvent event) {
        imgSettings.setEffect(null);
    }

    @FXML
    void imgDetailedMouseEntered(MouseEvent event) {
        detailedView.setEffect(dropShadow);
    }

    @FXML
    void imgDetailedMouseExited(MouseEvent event) {
        detailedView.setEffect(null);
    }

    @FXML
    void imgListMouseEntered(MouseEvent event) {
        listView.setEffect(dropShadow);
    }

    @FXML
    void imgListMouseExited(MouseEvent event) {
        listView.setEffect(null);
    }

    @FXML
    void onExitClicked(MouseEvent event) {
        // Stops device change detection before Platform.exit, which lets launch in main return and
        // reach System.exit.
        DeviceDB.getInstance().DeInitDeviceChangeDetector();
        Platform.exit();
    }

    @FXML
    void onExitMouseEntered(MouseEvent event) {
        closeBtn.setOpacity(0.8);
    }

    @FXML
    void onExitMouseExited(MouseEvent event) {
        closeBtn.setOpacity(1);
    }

    @FXML
    void onMinimizeMouseEntered(MouseEvent event) {
        minButton.setOpacity(0.8);
    }

    @FXML
    void onMinimizeMouseExited(MouseEvent event) {
        minButton.setOpacity(1);
    }

    @FXML
    void onMinimizelicked(MouseEvent event) {
        // The border pane's window is the application's stage, so it can be cast and minimized.
        Stage stage = ( Stage ) borderPane.getScene().getWindow();
        stage.setIconified(true);
    }

    @FXML
    void onMaximizeMouseEntered(MouseEvent event) {

    }

    @FXML
    void onMaximizeMouseExited(MouseEvent event) {

    }

    @FXML
    void onMaximizeClicked(MouseEvent event) {

    }

    @FXML
    void OnDetailedViewClicked(MouseEvent event) {
        // 0 selects the detailed mode and 1 the compact mode; detailedView redraws the list for
        // the value just set. The two icons are then swapped so that the enabled one marks the
        // active mode.
        deviceListView.listView = 0;
        deviceListView.detailedView();
        detailedView.setImage(new Image(getClass().getResource("/ifce/graphics/Comfortable View Icon Enabled.png").toExternalForm()));
        listView.setImage(new Image(getClass().getResource("/ifce/graphics/Compact View Icon Disabled.png").toExternalForm()));
    }

    @FXML
    void OnListViewClicked(MouseEvent event) {
        deviceListView.listView = 1;
        deviceListView.detailedView();
        listView.setImage(new Image(getClass().getResource("/ifce/graphics/Compact View Icon Enabled.png").toExternalForm()));
        detailedView.setImage(new Image(getClass().getResource("/ifce/graphics/Comfortable View Icon Disabled.png").toExternalForm()));
    }

    public void setAppInfo(IfceUtil appInfo) {
        this.appInfo = appInfo;
    }
    /**
     * If building the details pane throws, the error is logged and p stays null, so
     * setCenter(null) leaves the center empty.
     */
    private void ShowDeviceDetails() {
        AnchorPane p = null;
        try {
            IfceDeviceInfo di = new IfceDeviceInfo(borderPane);
            p = di.GetFeatureViewPane();
        } catch (Exception ex) {
            Logger.getLogger(IfceController.class.getName()).log(Level.SEVERE, null, ex);
        }
        borderPane.setCenter(p);
    }
    public void InitializeUI(){
        // The tree view gets the details and border panes before DeviceDB enumerates devices and
        // the list is built.
        deviceListView= new DeviceListTreeView();
        deviceListView.SetFeatureViewPane(detailsPane);
        deviceListView.borderPane(borderPane);
        DeviceDB.getInstance().setBorderPane(borderPane);
        DeviceDB.getInstance().EnumerateDevices();
        devListView = deviceListView.GetDeviceList();
        deviceListPane.getChildren().add(devListView);
        lblAppVersion.setText(IfceUtil.getAppVersion() +" " + IfceUtil.getAppRelease());
        // Anchoring all four edges at 0 makes the list fill deviceListPane.
        AnchorPane.setTopAnchor(devListView,0.0);
        AnchorPane.setBottomAnchor(devListView,0.0);
        AnchorPane.setLeftAnchor(devListView,0.0);
        AnchorPane.setRightAnchor(devListView,0.0);
        // The callback is registered before detection starts, so any change seen from then on
        // reaches DeviceDBChanged.
        DeviceDB.getInstance().setDeviceDBChangeCallBack(this);
        DeviceDB.getInstance().InitDeviceChangeDetector();

        //Search the devices in tree.
        txtSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            // A new ListView's item list serves only as a fresh, empty observable list to collect
            // matches.
            ObservableList <DeviceInterface> searchedList = new ListView().getItems();//Searched list
            deviceListPane.getChildren().clear();
            devListView = deviceListView.GetDeviceList();
            deviceListPane.getChildren().add(devListView);
            ObservableList <DeviceInterface> searchList = deviceListView.productslistView.getItems();
            for (DeviceInterface device :searchList){
                if (device.GetDeviceInfo().getDeviceName().toLowerCase().contains(newValue.toLowerCase())){
                    searchedList.add(device);
                }
            }deviceListView.productslistView.setItems(searchedList);
        });
    }
    @Override
    public void DeviceDBChanged()
    {
        // Resets the main view to the device details, rebuilds the list, then turns global user
        // input back on as the last step.
        detailsPane.getChildren().clear();
        ShowDeviceDetails();
        deviceListView.GetDeviceList();
        IfceUtil.getInstance().EnableGlobalUserInput();
    }

    public void DisableUserInput()
    {
        // Disabling borderPane disables everything inside it; topHBox is disabled along with it.
        borderPane.disableProperty().setValue(true);
        topHBox.disableProperty().setValue(true);
    }
    public void EnableUserInput()
    {
        borderPane.disableProperty().setValue(false);
        topHBox.disableProperty().setValue(false);
    }
    public void DisableUserInputXVC()
    {
        // Disables only the top bar and leaves borderPane usable.
        topHBox.disableProperty().setValue(true);
    }
    public void EnableUserInputXVC()
    {
        topHBox.disableProperty().setValue(false);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs during FXML loading, before InitializeUI, so the shadow exists before any hover
        // handler can fire.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }
    public static double dx;
    public static double dy;
    int val=0;

    /**
     * Injected by FXMLLoader, so the search listener in InitializeUI can attach only after the
     * FXML has loaded.
     */
    @FXML
    private TextField txtSearch;

    public static BorderPane bPane;
}
