package devices.neso.deviceinfo;

import devices.devicedb.DeviceInfo;
import devices.neso.addconfiguration.NesoAddConfiguration;
import devices.neso.configuration.NesoConfiguration;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.neso.configuration.NesoconfigurationSetupModel;
import devices.neso.memorydemo.NesoMemoryDemo;

import exception.IFCEException;

import java.io.File;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Controller for the device information view: the board's details and the way to its two pages.
 * setDeviceInfo and setBorderPane must be called before UpdateDeviceDetails or any button
 * handler, since those read deviceInfo and place pages into borderPane.
 */
public class NesoDeviceInfoViewController {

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
    NesoconfigurationSetupModel nesoConfigurationModel;

    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        // Load the saved configuration setups list from the user's home folder if the file exists,
        // otherwise start with an empty list.
        File NesoConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml");
        if (NesoConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                nesoConfigurationModel = (NesoconfigurationSetupModel) unmarshaller.unmarshal(NesoConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                nesoConfigurationModel = new NesoconfigurationSetupModel();
            }
        } else {
            nesoConfigurationModel = new NesoconfigurationSetupModel();
        }

        // Saved setups lead to the configuration list page. An empty list leads to the page for
        // adding the first setup.
        ObservableList<NesoConfigurationSetup> configurationSetupList
                = nesoConfigurationModel.GetConfigurationSetupList();
        if (configurationSetupList.size() > 0) {
            borderPane.setCenter(new NesoConfiguration(deviceInfo, borderPane).GetFeatureViewPane());
        } else {
            borderPane.setCenter(new NesoAddConfiguration(deviceInfo, borderPane).GetFeatureViewPane());
        }
    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        // The memory demo page replaces the center of the shared borderPane.
        borderPane.setCenter(new NesoMemoryDemo(deviceInfo, borderPane).GetFeatureViewPane());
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
        // %H prints the value as uppercase hex, so a VID of 0x2A19 shows as 0x2A19.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblSerialNum.setText(deviceInfo.getSerialNumber());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblConfigMemory.setText(deviceInfo.getConfigMem());
    }
}
