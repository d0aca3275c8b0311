/*
 * Fills the labels from the injected DeviceInfo and, on a button click, replaces the centre of the
 * shared BorderPane with another feature page. The program-device handler first loads the saved
 * setups from an XML file in the user's home folder with JAXB. It falls back to an empty model
 * when the file is missing or cannot be read. It then opens the programming page if any setup
 * exists and the add-configuration page if none does. The memory-demo handler builds its page
 * directly, with no file access.
 */
package devices.skoll.deviceinfo;

import devices.devicedb.DeviceInfo;
import devices.skoll.addconfiguration.SkollAddConfiguration;
import devices.skoll.configuration.SkollConfiguration;
import devices.skoll.configuration.SkollConfigurationSetup;
import devices.skoll.configuration.SkollconfigurationSetupModel;
import devices.skoll.memorydemo.SkollMemoryDemo;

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
 * Controller for the device information view. setDeviceInfo and setBorderPane must be called
 * before UpdateDeviceDetails or any button handler, since those read deviceInfo and place pages
 * into borderPane.
 */
public class SkollDeviceInfoViewController {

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
    /**
     * Reassigned on every program-device click, so it always reflects the file as it was at that
     * moment. It is only read here to count the setups and is not handed to the next page.
     */
    SkollconfigurationSetupModel skollConfigurationModel;

    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        /*******************************************************************************************************/
        /* Load the saved configuration setups list from the user's home folder if the file exists,            */
        /*  otherwise start with an empty list.                                                                */
        /*******************************************************************************************************/
        File SkollConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SkollConfigurationSetups.xml");
        // A missing file is not an error. A first run simply starts with no setups.
        if (SkollConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // The cast holds because the context is built for the model class, which is the
                // XML root element.
                skollConfigurationModel = (SkollconfigurationSetupModel) unmarshaller.unmarshal(SkollConfigurationSetups);
            } catch (Exception e) {
                // An unreadable or malformed file is logged and then treated like an absent one.
                // The user therefore reaches the add-configuration page instead of seeing an
                // error.
                IFCEException.LogStackTrace(e);
                skollConfigurationModel = new SkollconfigurationSetupModel();
            }
        } else {
            skollConfigurationModel = new SkollconfigurationSetupModel();
        }

        /*******************************************************************************************************/
        /* If configuration setups list is non empty goto program device page else goto add configuration page */
        /*******************************************************************************************************/
        ObservableList<SkollConfigurationSetup> configurationSetupList
                = skollConfigurationModel.GetConfigurationSetupList();
        // One or more saved setups lead to the programming page. An empty list leads to the add
        // page, so the first setup can be created.
        if (configurationSetupList.size() > 0) {
            AnchorPane anchorPane = null;
            SkollConfiguration skollConfiguration = new SkollConfiguration(deviceInfo, borderPane);
            try {
                // On an IOException the error is logged and anchorPane stays null, so setCenter
                // below empties the centre. Other exceptions leave the handler through its throws
                // clause.
                anchorPane = skollConfiguration.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(SkollDeviceInfoViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        } else {
            AnchorPane anchorPane = null;
            SkollAddConfiguration skollAddConfiguration = new SkollAddConfiguration(deviceInfo, borderPane);
            // Unlike the branch above, any exception here leaves the handler before setCenter, so
            // the current page stays in place.
            anchorPane = skollAddConfiguration.GetFeatureViewPane();
            borderPane.setCenter(anchorPane);
        }
    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        // The memory demo page replaces the center of the shared borderPane.
        AnchorPane anchorPane = null;
        SkollMemoryDemo skollMemoryDemo = new SkollMemoryDemo(deviceInfo, borderPane);
        // If loading the demo page throws, the next line never runs and the centre is left
        // unchanged.
        anchorPane = skollMemoryDemo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public void UpdateDeviceDetails() {
        // Needs the FXML labels already injected, so this may run only after the loader's load()
        // has finished, as well as after setDeviceInfo.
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
