/*
 * Drives the device-details screen for one connected board. It fills labels from a DeviceInfo,
 * lets the user rename the device inline, and swaps the center of a shared BorderPane for the
 * programming, add-configuration or memory-demo views. The owner must call setDeviceInfo and
 * setBorderPane before any handler runs, because the handlers read both fields, and
 * UpdateDeviceDetails fills the labels. The XVC button toggles a server that runs on its own
 * thread. While it runs, this screen's inputs and the global inputs are disabled; stopping it
 * waits for the server to clean up before turning them back on.
 */
package devices.narvi.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.narvi.Narvi;
import devices.narvi.addconfiguration.NarviAddConfiguration;
import devices.narvi.addconfiguration.NarviAddConfigurationController;
import devices.narvi.configuration.NarviConfiguration;
import devices.narvi.configuration.NarviConfigurationSetup;
import devices.narvi.configuration.NarviconfigurationSetupModel;
import devices.narvi.identify.NarviIdentify;
import devices.narvi.memorydemo.NarviMemoryDemo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import xvc.server.XVCServer;

public class NarviDeviceInfoViewController implements Initializable { 
    
    /**
     * Built in initialize; each hover handler applies it on enter and clears it on exit.
     */
    DropShadow dropShadow;
    BooleanProperty XVCStarted = new SimpleBooleanProperty(false);
    /**
     * Chooses between the start and stop branches on each press of the XVC button.
     */
    boolean XVCRunning;
    /**
     * xvc and xvcThread are set together on start and cleared together on stop.
     */
    XVCServer xvc;
    Thread xvcThread;
    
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
    
    /**
     * Read by most handlers, so it must be set through setDeviceInfo before the screen is used.
     */
    private DeviceInfo deviceInfo; 

    private Narvi Device;
    
    @FXML
    private Label lblDeviceName1;
    
    BorderPane borderPane;
    
    @FXML
    private Button btnXVCServer;
    /**
     * Reloaded from disk on every program-device press rather than being cached between presses.
     */
    NarviconfigurationSetupModel narviconfigurationSetupModel;

    @FXML
    private Button programDevicebtn;

    @FXML
    private Button productDocumentationbtn;

    @FXML
    private Button Memoryexerciserbtn;

    @FXML
    private Button ReloadConfiguration;

    @FXML
    private HBox HboxDeviceName;

    @FXML
    private GridPane GridPaneDetails;
    
    @FXML
    private Label Information;
    @FXML
    private Hyperlink Schematics;
    @FXML
    private Label running;
    @FXML
    private ImageView xvcserverimg;

    /**
     * Saved setups are loaded from XML under the user's home directory. If that file is missing,
     * an empty model is used. If unmarshalling fails, the error is only logged and the model keeps
     * whatever it held before, or an empty model is used if it held none.
     */
    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        // The path is rebuilt on each press, so changes written to the file since the last press
        // are picked up.
        File narviConfigurationSetups = new File(System.getProperty("user.home") +
                    "/.numatolab/ifce/NarviConfigurationSetups.xml");
        if (narviConfigurationSetups.exists()){
            try {
                JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                narviconfigurationSetupModel = (NarviconfigurationSetupModel) unmarshaller.unmarshal(narviConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (narviconfigurationSetupModel == null) {
                    narviconfigurationSetupModel = new NarviconfigurationSetupModel();
                }
            }
        }
        else {           
            narviconfigurationSetupModel = new NarviconfigurationSetupModel();
        }
        
        // A non-empty list opens the saved configuration view; an empty one sends the user to add
        // a first setup.
        ObservableList<NarviConfigurationSetup> configurationSetupList = narviconfigurationSetupModel.GetConfigurationSetupList();       
        if (configurationSetupList.size() > 0) {
            AnchorPane anchorPane = null;
            //handle NarviConfiguration UI
            NarviConfiguration narviAddConfig = new NarviConfiguration(deviceInfo, borderPane);
            try {
                // If loading the view throws, anchorPane stays null and the center is set to null,
                // which leaves the area blank.
                anchorPane = narviAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(NarviAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        }
        else {            
            AnchorPane anchorPane = null;
            //handle NarviAddConfiguration UI
            NarviAddConfiguration narviAddConfiguration = new NarviAddConfiguration(deviceInfo, borderPane);
            try {
                anchorPane = narviAddConfiguration.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(NarviDeviceInfoViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        }        
    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        AnchorPane anchorPane = null;
        //handle NarviMemoryDemo UI
        NarviMemoryDemo narviMemoryDemo = new NarviMemoryDemo(deviceInfo, borderPane);
        try {
            anchorPane = narviMemoryDemo.GetFeatureViewPane();
        } catch (IOException ex) {
            Logger.getLogger(IFCEException.class.getName()).log(Level.SEVERE, null, ex);
        }
        borderPane.setCenter(anchorPane);        
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the documentation page in the system browser; Desktop.browse throws if the
        // platform cannot open a browser.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/narvi-spartan-7-fpga-module/"));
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
        // Hands the device to NarviIdentify, which performs the identify request.
        NarviIdentify narviIdentify = new NarviIdentify(deviceInfo);
        narviIdentify.IdentifyDevice();
    }

    /**
     * Swaps the name label for an editable field prefilled with the current name, and changes the
     * pencil to an enter icon to show that Enter commits.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        
        txtDeviceName.setText(deviceInfo.getDeviceName());
        txtDeviceName.requestFocus();
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
    }

    /**
     * Commits on Enter: both name labels take the new text, the field is hidden, and the name is
     * passed with the device info to DeviceDB's name-to-serial mapping.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblDeviceName.setText(txtDeviceName.getText());
        lblDeviceName1.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(), "Narvi Spartan 7 FPGA Module");
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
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
        productDocumentationbtn.setEffect(dropShadow);
    }

    @FXML
    void onbtnProductDocumentationMouseExited(MouseEvent event) {
        productDocumentationbtn.setEffect(null);
    }
        
    @FXML
    void StartXVCServerMouseEntered(MouseEvent event) {
        btnXVCServer.setEffect(dropShadow);
    }

    @FXML
    void StartXVCServerMouseExited(MouseEvent event) {
        btnXVCServer.setEffect(null);
    }

    @FXML
    void NarviSchematicsOnAction() throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor.example/wp-content/uploads/2019/01/Narvi_Schematics.pdf"));
    }

    /**
     * Escape cancels the edit: the field is hidden and the pencil returns, and the old name still
     * shows because neither the labels nor DeviceDB were touched.
     */
    @FXML
    void onDeviceNameKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtDeviceName.setVisible(false);
            lblDeviceName.setVisible(true);
            imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        }
    }

    @FXML
    void onBtnXVCServerAction(ActionEvent event) {
        if (!XVCRunning) {
            XVCRunning = true;
            try {
                // InitConfigurator is called before the thread starts, so the server is configured
                // before its run loop begins.
                xvc = new XVCServer(deviceInfo);
                xvc.InitConfigurator();
                xvcThread = new Thread(xvc);
                xvcThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Global inputs are turned off through IfceUtil and this screen's own through
            // DisableUserInputs; the stop branch undoes both as a pair.
            IfceUtil.getInstance().DisableGlobalUserInputXVC();
            DisableUserInputs();

            btnXVCServer.setText("XVC Server");
            
            running.setVisible(true);
            
            xvcserverimg.setImage(new Image(this.getClass().getResource("/ifce/graphics/server_2.png").toExternalForm()));
            
        } else {
            if (xvcThread != null) {
                // Asks the server to stop, then interrupts its thread in case it is blocked.
                xvc.XVCServerTerminate();
                xvcThread.interrupt();

                // wait until the server has released its resources
                while (!xvc.XVCIsCleaned());

                // Clearing both references lets the next press build a fresh server and thread.
                xvcThread = null;
                xvc = null;
            }
            XVCRunning = false;

            IfceUtil.getInstance().EnableGlobalUserInputXVC();
            EnableUserInputs();

            btnXVCServer.setText("XVC Server");
            
            running.setVisible(false);
            xvcserverimg.setImage(new Image(this.getClass().getResource("/ifce/graphics/server_1.png").toExternalForm()));
        }
    }
    
    /**
     * Runs once after FXML injection and builds the shared hover shadow, offset one pixel down and
     * right.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * The cast throws ClassCastException if the device passed in is not a Narvi.
     */
    public void SetDevice(DeviceInterface Device) {
        this.Device = (Narvi) Device;
    }
    
    /**
     * Shows both name labels and hides the edit field, which also closes any edit left open.
     */
    public void UpdateDeviceDetails() {        
        txtDeviceName.setVisible(false);

        lblDeviceName.setVisible(true);
        lblDeviceName1.setVisible(true);
        
        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblDeviceName1.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H formats each argument's hashCode in upper-case hex, which for an integer value is the
        // value itself: 1027 prints as 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
        
    }
    /**
     * Disables the buttons, name editor, detail grid and links while the XVC server holds the
     * device. EnableUserInputs clears the same eight controls, and btnXVCServer is left out of
     * both, so the server can still be stopped.
     */
    private void DisableUserInputs() {
        programDevicebtn.disableProperty().setValue(Boolean.TRUE);
        productDocumentationbtn.disableProperty().setValue(Boolean.TRUE);
        Memoryexerciserbtn.disableProperty().setValue(Boolean.TRUE);
        ReloadConfiguration.disableProperty().setValue(Boolean.TRUE);
        HboxDeviceName.disableProperty().setValue(Boolean.TRUE);
        GridPaneDetails.disableProperty().setValue(Boolean.TRUE);
        Schematics.disableProperty().setValue(Boolean.TRUE);
        Information.disableProperty().setValue(Boolean.TRUE);
    }

    private void EnableUserInputs() {
        programDevicebtn.disableProperty().setValue(Boolean.FALSE);
        productDocumentationbtn.disableProperty().setValue(Boolean.FALSE);
        Memoryexerciserbtn.disableProperty().setValue(Boolean.FALSE);
        ReloadConfiguration.disableProperty().setValue(Boolean.FALSE);
        HboxDeviceName.disableProperty().setValue(Boolean.FALSE);
        GridPaneDetails.disableProperty().setValue(Boolean.FALSE);
        Schematics.disableProperty().setValue(Boolean.FALSE);
        Information.disableProperty().setValue(Boolean.FALSE);
    }
}
