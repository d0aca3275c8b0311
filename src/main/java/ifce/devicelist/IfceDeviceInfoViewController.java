/*
 * A JavaFX controller for the device screen, which places a product list built by
 * DeviceListTreeView inside deviceListPane, switches that list between two layouts, renames the
 * current device and reacts to DeviceDB changes. FXML injects the annotated fields and then calls
 * initialize, which builds the hover shadow. Callers must pass setDeviceInfo and SetBorderPane
 * before UpdateDeviceDetails, because that method hands borderPane to the list and to DeviceDB,
 * and the rename and identify handlers read deviceInfo. UpdateDeviceDetails also registers this
 * object as the DeviceDB change callback and attaches the search filter, so DeviceDBChanged and
 * the search listener work only after it has run.
 */
package ifce.devicelist;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.saturn.Saturn;
import devices.saturn.identify.SaturnIdentify;

import ifce.devicelistView.devicelisttreeview.DeviceListTreeView;
import ifce.ifceutil.IfceUtil;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public class IfceDeviceInfoViewController implements DeviceDB.Callback, Initializable {

    
    /**
     * Shared hover highlight built in initialize; each mouse-entered handler applies it and the
     * matching mouse-exited handler sets the effect back to null.
     */
    DropShadow dropShadow;
    
    @FXML private ImageView imgEditDeviceName;
    @FXML private Label lblHeader;
    @FXML private TextField txtDeviceName;
    @FXML private Label lblDeviceName;
    @FXML private Label lblManufacturer;
    @FXML private Label lblHostInterface;
    @FXML private Label lblVIDPID;
    @FXML private Label lblSerialNum;
    @FXML private Label lblFPGADevice;
    @FXML private Label lblConfigMemory;
    @FXML private Button btnIdentifyDevice;
    private DeviceInfo deviceInfo;
    private Saturn Device;
    @FXML private Label lblDeviceName1;
    DeviceListTreeView deviceListView ;
    Parent devListView;
    @FXML private AnchorPane deviceListPane;

    @FXML private ImageView detailedView;
    @FXML private ImageView listView;
    @FXML private AnchorPane detailsPane;
    @FXML private ImageView imgRefresh;
    @FXML private TextField txtSearch;
    
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditDeviceName.setEffect(dropShadow);
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditDeviceName.setEffect(null);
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

    DropShadow dShadow;
    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
        // Uses the deviceInfo passed through setDeviceInfo, so that must be called before the
        // button is used.
        SaturnIdentify saturnIdentify = new SaturnIdentify(deviceInfo);
        saturnIdentify.IdentifyDevice();
    }

    @FXML
    void OnKeyTypedSearch(KeyEvent event) {
    
    }

    @FXML
    void OnDetailedViewClicked(MouseEvent event) {
    // A flag value of 0 selects the layout with an image and a stacked text column. detailedView
    // reinstalls the cell factory, which reads the flag each time a cell is drawn. The two icons
    // are then swapped so the enabled one marks the active mode.
    deviceListView.listView = 0;
    deviceListView.detailedView();
    detailedView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Comfortable View Icon Enabled.png").toExternalForm()));
    listView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Compact View Icon Disabled.png").toExternalForm()));
    }

    @FXML
    void OnListViewClicked(MouseEvent event) {
    // A value of 1 selects the single-row compact layout; the icons swap the other way.
    deviceListView.listView = 1;
    deviceListView.detailedView();
    listView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Compact View Icon Enabled.png").toExternalForm()));
    detailedView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Comfortable View Icon Disabled.png").toExternalForm()));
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
        // The database is updated first, because GetDeviceList copies whatever DeviceDB holds at
        // the moment of the call into the list items.
        DeviceDB.getInstance().UpdatedeviceList(1);
        deviceListView.GetDeviceList();
    }

    /**
     * Replaces the name label with a text field filled with the current name, and shows the enter
     * icon until OntxtDeviceNameAction restores the pencil.
     */
    @FXML void onImgEditDeviceNameClick(MouseEvent event) {
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        txtDeviceName.requestFocus();
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
    }
    
    @FXML void OntxtDeviceNameAction(ActionEvent event) {
        // Both name labels take the typed text before the field is hidden, and DeviceDB then
        // stores the new name against deviceInfo, with an empty third argument.
        lblDeviceName.setText(txtDeviceName.getText());
        lblDeviceName1.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(), "");
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo1) {
        deviceInfo = deviceInfo1;        
    }
    
    public void SetDevice(DeviceInterface Device){
        // The cast throws ClassCastException for any DeviceInterface that is not a Saturn.
        this.Device = (Saturn)Device; 
    }

    BorderPane borderPane;
    public void SetBorderPane(BorderPane BorderPane){
        borderPane = BorderPane;
    }
    
    public void UpdateDeviceDetails() {
        
    // Each call builds a fresh list object, appends its view to deviceListPane and adds another
    // search listener.
    deviceListView = new DeviceListTreeView();
    deviceListView.SetFeatureViewPane(detailsPane);
    deviceListView.borderPane(borderPane);
    // borderPane is whatever SetBorderPane stored; it is null if that was not called first.
    DeviceDB.getInstance().setBorderPane(borderPane);
    devListView = deviceListView.GetDeviceList();
    
    deviceListPane.getChildren().add(devListView);
    
    // Zero anchors on all four sides stretch the list to fill the pane.
    AnchorPane.setTopAnchor(devListView, 0.0);
    AnchorPane.setBottomAnchor(devListView, 0.0);
    AnchorPane.setLeftAnchor(devListView, 0.0);
    AnchorPane.setRightAnchor(devListView, 0.0);
        
    DeviceDB.getInstance().setDeviceDBChangeCallBack(this);
    
    // Each change reloads the full device list and filters it afresh.
    txtSearch.textProperty().addListener((observable, oldValue, newValue) -> {
        // A throwaway ListView supplies an empty ObservableList in which the matching devices are
        // collected.
        ObservableList<DeviceInterface> searchedList = new ListView<DeviceInterface>().getItems();
        deviceListPane.getChildren().clear();
        devListView = deviceListView.GetDeviceList();
        deviceListPane.getChildren().add(devListView);
        ObservableList<DeviceInterface>  searchList = deviceListView.productslistView.getItems();
        for (DeviceInterface device : searchList) {
            // The match is a case-insensitive substring test: "AbC" matches a name such as
            // "xabcy", and an empty search keeps every device because contains("") is true.
            if(device.GetDeviceInfo().getDeviceName().toLowerCase().contains(newValue.toLowerCase())) {
               searchedList.add(device);
            }        
        }
        // Swaps in the filtered list; the next GetDeviceList clears this list and refills it from
        // DeviceDB.
        deviceListView.productslistView.setItems(searchedList);
        });
    } 

    @Override
    public void DeviceDBChanged() {
        // If building the IfceDeviceInfo pane throws, the error is logged and p stays null, so
        // setCenter empties the centre region. The list is then reloaded and global user input is
        // re-enabled.
        AnchorPane p = null;
        try {
            IfceDeviceInfo di  = new IfceDeviceInfo(borderPane);
            p = di.GetFeatureViewPane();
        } catch (Exception ex) {
            Logger.getLogger(IfceDeviceInfoViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
        borderPane.setCenter(p);   
        deviceListView.GetDeviceList();
        IfceUtil.getInstance().EnableGlobalUserInput();
        
        
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    // The shadow is offset 1 pixel right and 1 pixel down, in a fixed web colour.
    dropShadow = new DropShadow();
    dropShadow.setOffsetY(1.0f);
    dropShadow.setOffsetX(1.0f);
    dropShadow.setColor(Color.web("#9055a2"));
    }
 
}
