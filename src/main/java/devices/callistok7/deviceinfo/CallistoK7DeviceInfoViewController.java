/*
 * Controls the device-information page: it shows the fields of one DeviceInfo, lets the user
 * rename the device inline and stores the new name in DeviceDB. Its buttons replace the center of
 * the shared BorderPane with other feature pages, open documentation in the desktop browser, or
 * pulse the device so it can be identified. The creator must call setDeviceInfo and setBorderPane
 * before UpdateDeviceDetails or any handler runs, since those methods read both fields. initialize
 * builds the drop shadow that the hover handlers add on mouse enter and clear on mouse exit.
 */
package devices.callistok7.deviceinfo;

import devices.callistok7.CallistoK7;
import devices.callistok7.addconfiguration.CallistoK7AddConfigurationController;
import devices.callistok7.addconfiguration.CallistoK7AddConfigurationView;
import devices.callistok7.configuration.CallistoK7Configuration;
import devices.callistok7.configuration.CallistoK7ConfigurationSetup;
import devices.callistok7.configuration.CallistoK7configurationSetupModel;
import devices.callistok7.identify.CallistoK7Identify;
import devices.callistok7.memorydemo.CallistoK7MemoryDemo;
import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import exception.IFCEException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class CallistoK7DeviceInfoViewController implements Initializable {
    /**
     * One hover effect shared by all highlighted controls; it is created in initialize, so it is
     * null before FXML loading finishes.
     */
    DropShadow dropShadow;
    @FXML
    private ImageView imgEditDeviceName;

    @FXML
    private Label lblHeader;

    @FXML
    private TextField txtDeviceName;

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
    private Button btnIdentifyDevice;

    private DeviceInfo deviceInfo;
    /**
     * Assigned only through SetDevice, which casts to the concrete device type.
     */
    private CallistoK7 Device;

    /**
     * Second name label, kept in step with lblDeviceName on load and on rename.
     */
    @FXML
    private Label lblDeviceName1;

    BorderPane borderPane;
    /**
     * Rebuilt on every Program Device click, so it reflects the saved file as it is at that
     * moment.
     */
    CallistoK7configurationSetupModel callistoK7configurationSetupModel;

    @FXML
    private Button programDevicebtn;

    @FXML
    private Button productDocumentation;

    @FXML
    private Button Memoryexerciserbtn;

    /**
     * Picks the next page from the setups saved under the user's home folder: the configuration
     * list page if any exist, otherwise the add-configuration page.
     */
    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        /*******************************************************************************************************/
        /* Load the saved configuration setups list from the user's home folder if the file exists,            */
        /*  otherwise start with an empty list.                                                                */
        /*******************************************************************************************************/
        File CallistoK7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml");
        if ( CallistoK7ConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                callistoK7configurationSetupModel = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(CallistoK7ConfigurationSetups);
            } catch (Exception e) {
                // A file that cannot be parsed is logged and treated like a missing file, so the
                // user lands on the add-configuration page.
                IFCEException.LogStackTrace(e);
                callistoK7configurationSetupModel = new CallistoK7configurationSetupModel();
            }
        } else {
            callistoK7configurationSetupModel = new CallistoK7configurationSetupModel();
        }

        /*******************************************************************************************************/
        /* If configuration setups list is non empty goto program device page else goto configuration page     */
        /*******************************************************************************************************/
        ObservableList<CallistoK7ConfigurationSetup> configurationSetupList
                = callistoK7configurationSetupModel.GetConfigurationSetupList();
        // For example, a file holding two setups gives size 2 and opens the list page; a missing
        // or empty file gives 0.
        if (configurationSetupList.size() > 0) {
            AnchorPane anchorPane = null;
            CallistoK7Configuration callistoK7AddConfig = new CallistoK7Configuration(deviceInfo , borderPane);
            try {
                // If this throws IOException the error is logged and anchorPane stays null, so
                // setCenter(null) below empties the center area.
                anchorPane = callistoK7AddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(CallistoK7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        } else {  /* Goto configuration page */
            AnchorPane anchorPane = null;
            CallistoK7AddConfigurationView callistoK7AddConfiguration = new CallistoK7AddConfigurationView(deviceInfo , borderPane);
            // No catch here: any exception leaves the handler through its throws clause, and the
            // center is left unchanged.
            anchorPane = callistoK7AddConfiguration.GetFeatureViewPane();
            borderPane.setCenter(anchorPane);
        }



    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        AnchorPane anchorPane = null;
        // Builds a new memory-exerciser page on each click and puts it in the shared center area.
        CallistoK7MemoryDemo callistoK7MemoryDemo  = new CallistoK7MemoryDemo(deviceInfo , borderPane);
        anchorPane = callistoK7MemoryDemo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Uses the AWT Desktop to open the default browser; getDesktop throws
        // UnsupportedOperationException on platforms without desktop support.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/callisto-kintex-7-usb-3-1-fpga-module/"));
    }

    @FXML
    void onbtnProgramDeviceMouseEntered(MouseEvent event) {
        programDevicebtn.setEffect(dropShadow);
    }

    @FXML
    void onbtnProgramDeviceMouseExited(MouseEvent event) {
        programDevicebtn.setEffect(null);
    }

    @FXML
    void onbtnMemoryExerciserMouseEntered(MouseEvent event) {
        Memoryexerciserbtn.setEffect(dropShadow);
    }

    @FXML
    void onbtnMemoryExerciserMouseExited(MouseEvent event) {
        Memoryexerciserbtn.setEffect(null);
    }

    @FXML
    void onbtnProductDocumentationMouseEntered(MouseEvent event) {
        productDocumentation.setEffect(dropShadow);
    }

    @FXML
    void onbtnProductDocumentationMouseExited(MouseEvent event) {
        productDocumentation.setEffect(null);
    }





    /**
     * Declared without an event parameter, which FXML allows for handlers. It opens the schematic
     * PDF in the browser.
     */
    @FXML
    void NesoSchematicsOnAction() throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor.example/help/wp-content/uploads/2018/06/CallistoK7Sch.pdf"));
    }


    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditDeviceName.setEffect(dropShadow);
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditDeviceName.setEffect(null);
    }

    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
        // A new identifier is made per click, and the pin is released later on a timer thread, so
        // this returns at once.
        CallistoK7Identify callistoK7Identify = new CallistoK7Identify(deviceInfo);
        callistoK7Identify.IdentifyDevice();
    }

    /**
     * Enters edit mode: the text field replaces the label, is preloaded with the stored name and
     * gets focus, and the pencil icon becomes an enter icon.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        /* Show the devicename textfield to accept device names */
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        txtDeviceName.requestFocus();
        imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        // Pressing Enter commits the name. Both name labels get the new text, the edit state is
        // undone, and the serial-to-name mapping is saved in DeviceDB under a fixed model
        // description.
        lblDeviceName.setText(txtDeviceName.getText());
        lblDeviceName1.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        /* Save the device serial numbers and names in DB */
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(), "callistoK7 Kintex 7 FPGA Module");
        imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
    }

    @FXML
    void onDeviceNameKeyPressed(KeyEvent e) {
        // Escape leaves edit mode without saving, so the labels keep the name they had before
        // editing began.
        if (e.getCode().toString() == "ESCAPE") {
            txtDeviceName.setVisible(false);
            lblDeviceName.setVisible(true);
            imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs when the FXML is loaded, before the creator calls the setters, so only state that
        // needs no DeviceInfo is set up here.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public void SetDevice(DeviceInterface Device) {
        // Throws ClassCastException if the given device is of another DeviceInterface type.
        this.Device = (CallistoK7)Device;
    }

    /**
     * Resets the name area to display mode and copies each DeviceInfo field into its label; it
     * must be called after setDeviceInfo.
     */
    public void UpdateDeviceDetails() {
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        lblDeviceName1.setVisible(true);
        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblDeviceName1.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the uppercase hex of each argument's hashCode, which for an Integer is its
        // value: 1234 is shown as 0x4D2.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
    }
}
