package devices.styx.deviceinfo;

import devices.devicedb.DeviceInfo;
import devices.styx.addconfiguration.StyxAddConfiguration;
import devices.styx.configuration.StyxConfiguration;
import devices.styx.configuration.StyxConfigurationSetup;
import devices.styx.configuration.StyxconfigurationSetupModel;
import devices.styx.memorydemo.StyxMemoryDemo;

import exception.IFCEException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Controller for the Styx device information view: the board's details, and the buttons that open
 * Program Device and Memory Demo. setDeviceInfo and setBorderPane must be called before
 * UpdateDeviceDetails or any button handler, since those read deviceInfo and place pages into
 * borderPane.
 */
public class StyxDeviceInfoViewController {

    @FXML
    private Label lblDeviceName;

    @FXML
    private Label lblManufacturer;

    @FXML
    private Label lblHostInterface;

    @FXML
    private Label lblVIDPID;

    @FXML
    private Label lblSerialNum;

    @FXML
    private Label lblFPGADevice;

    @FXML
    private Label lblConfigMemory;

    @FXML
    private Button programDevicebtn;

    @FXML
    private Button Memoryexerciserbtn;

    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    StyxconfigurationSetupModel styxConfigurationModel;

    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        // Saved configuration setups are read from this file under the user's home directory. A
        // missing file yields an empty model, which routes the user to the add configuration page
        // below.
        File StyxConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/StyxConfigurationSetups.xml");
        if (StyxConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                styxConfigurationModel = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                styxConfigurationModel = new StyxconfigurationSetupModel();
            }
        } else {
            styxConfigurationModel = new StyxconfigurationSetupModel();
        }

        // Saved setups lead to the configuration list page. An empty list leads to the page for
        // adding the first setup.
        ObservableList<StyxConfigurationSetup> configurationSetupList = styxConfigurationModel.GetConfigurationSetupList();
        if (configurationSetupList.size() > 0) {
            AnchorPane anchorPane = null;
            StyxConfiguration styxConfiguration = new StyxConfiguration(deviceInfo, borderPane);
            try {
                // On IOException the error is logged and anchorPane stays null, so setCenter
                // empties the centre.
                anchorPane = styxConfiguration.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(StyxDeviceInfoViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        } else {
            AnchorPane anchorPane = null;
            StyxAddConfiguration styxAddConfiguration = new StyxAddConfiguration(deviceInfo, borderPane);
            anchorPane = styxAddConfiguration.GetFeatureViewPane();
            borderPane.setCenter(anchorPane);
        }
    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        // The memory demo page replaces the center of the shared borderPane.
        AnchorPane anchorPane = null;
        StyxMemoryDemo styxMemoryDemo = new StyxMemoryDemo(deviceInfo, borderPane);
        anchorPane = styxMemoryDemo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // For an Integer, %H prints its value as uppercase hex, so a VID of 1027 shows as 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblSerialNum.setText(deviceInfo.getSerialNumber());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblConfigMemory.setText(deviceInfo.getConfigMem());
    }
}
