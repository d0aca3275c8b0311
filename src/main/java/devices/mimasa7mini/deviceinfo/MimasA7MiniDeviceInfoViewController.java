/*
 * Controls the device-information view. It fills labels from a DeviceInfo, lets the user rename
 * the device, and swaps the surrounding BorderPane's center to the configuration,
 * add-configuration or memory-demo views. setDeviceInfo and setBorderPane must be called before
 * UpdateDeviceDetails or any navigation handler, since these read both fields. The XVC button
 * toggles a server that runs on its own thread; while it runs, global input and this view's
 * controls are disabled. Stopping waits until the server reports cleanup before re-enabling them.
 */
package devices.mimasa7mini.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7mini.MimasA7Mini;
import devices.mimasa7mini.addconfiguration.MimasA7MiniAddConfiguration;
import devices.mimasa7mini.addconfiguration.MimasA7MiniAddConfigurationController;
import devices.mimasa7mini.configuration.MimasA7MiniConfiguration;
import devices.mimasa7mini.configuration.MimasA7MiniConfigurationSetup;
import devices.mimasa7mini.configuration.MimasA7MiniconfigurationSetupModel;
import devices.mimasa7mini.identify.MimasA7MiniIdentify;
import devices.mimasa7mini.memorydemo.MimasA7MiniMemoryDemo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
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
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import xvc.server.XVCServer;

public class MimasA7MiniDeviceInfoViewController implements Initializable{

    /**
     * One hover effect, created in initialize and shared by every mouse-entered handler; each exit
     * handler clears it by setting the effect to null.
     */
    DropShadow dropShadow;

    BooleanProperty XVCStarted = new SimpleBooleanProperty(false);
    /**
     * Toggle state read by onBtnXVCServerAction. It is set true as soon as a start is attempted
     * and reset when a start fails or a stop completes.
     */
    boolean XVCRunning;
    /**
     * Set together with xvcThread on a successful start, and both are reset to null on failure or
     * stop.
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
    
    private DeviceInfo deviceInfo;

    @FXML
    private Label lblDeviceName1;
    
    BorderPane borderPane;
    
    @FXML
    private Button btnXVCServer;

    
    /**
     * Only assigned through SetDevice, which casts, so an argument that is not a MimasA7Mini
     * throws ClassCastException.
     */
    private MimasA7Mini Device;
    /**
     * Rebuilt on every program-device click, either from the saved file or as an empty model.
     */
    MimasA7MiniconfigurationSetupModel mimasA7miniconfigurationSetupModel;

    @FXML
    private Button programDevicebtn1;

    @FXML
    private Button productDocumentation1;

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
     * Shows the configuration list when the saved setup file holds at least one setup, and the
     * add-configuration view otherwise. A missing file gives an empty model. If reading the file
     * fails, the error is logged and the model starts empty as well.
     */
    @FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception {
        // The path is fixed relative to user.home, so each user account has its own saved setups.
        File MimasA7MiniConfigurationSetup = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml");
        if (MimasA7MiniConfigurationSetup.exists()){
            try (FileInputStream in = new FileInputStream(MimasA7MiniConfigurationSetup)) {
                // A JAXB context is created per click and binds only the setup model class.
                JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel .class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // DTDs and external entities are not resolved when reading the setup file
                XMLInputFactory xif = XMLInputFactory.newFactory();
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xsr = xif.createXMLStreamReader(in);
                // Unmarshalling from the stream reader, not from the raw stream, is what makes the
                // factory settings above take effect.
                mimasA7miniconfigurationSetupModel = (MimasA7MiniconfigurationSetupModel ) unmarshaller.unmarshal(xsr);
            } catch (Exception e) {
                exception.IFCEException.LogStackTrace(e);
                mimasA7miniconfigurationSetupModel = new MimasA7MiniconfigurationSetupModel ();
            }                    
        }else{
            mimasA7miniconfigurationSetupModel = new MimasA7MiniconfigurationSetupModel ();                    
        }
        // The choice of view below depends only on whether this list is empty. For example, a file
        // holding two setups leads to the configuration list, while an unreadable file leads to
        // the add view.
        ObservableList<MimasA7MiniConfigurationSetup> configurationSetupList = mimasA7miniconfigurationSetupModel.GetConfigurationSetupList();

        if(configurationSetupList.size()>0){
            AnchorPane anchorPane = null;
            MimasA7MiniConfiguration mimasA7miniAddConfig = new MimasA7MiniConfiguration(this.deviceInfo,this.borderPane);
            try {
                anchorPane=mimasA7miniAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                // An IOException is only logged; anchorPane then stays null when it is passed to
                // setCenter.
                Logger.getLogger(MimasA7MiniAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            this.borderPane.setCenter(anchorPane);          
        }
        else{
            AnchorPane anchorPane = null;
            MimasA7MiniAddConfiguration mimasA7miniAddConfiguration= new MimasA7MiniAddConfiguration(this.deviceInfo,this.borderPane);
            // Unlike the branch above, any exception here propagates out of the handler, which
            // declares throws Exception.
            anchorPane =mimasA7miniAddConfiguration.GetFeatureViewPane();
            this.borderPane.setCenter(anchorPane);
        }
    }

    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {
        AnchorPane anchorPane = null;
        // Receives the same device info and border pane that this controller got from its setters.
        MimasA7MiniMemoryDemo mimasa7miniMemoryDemo = new MimasA7MiniMemoryDemo(this.deviceInfo, this.borderPane);
        try {
            anchorPane=mimasa7miniMemoryDemo.GetFeatureViewPane();
        } catch (IOException ex) {
            Logger.getLogger(IFCEException.class.getName()).log(Level.SEVERE, null, ex);
        }            
        this.borderPane.setCenter(anchorPane);
    }
    

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Desktop.browse opens the platform's default browser; URISyntaxException and IOException
        // propagate out of the handler.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/mimas-a7-mini-fpga-development-board/")); 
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
         // Needs only deviceInfo, because this action does not change the view.
         MimasA7MiniIdentify mimasa7miniIdentify = new MimasA7MiniIdentify(deviceInfo);
         mimasa7miniIdentify.IdentifyDevice();
    }
    
    @FXML
    void onbtnProgramDeviceMouseEntered(MouseEvent event) {
        programDevicebtn1.setEffect(dropShadow); 
    }

    @FXML
    void onbtnProgramDeviceMouseExited(MouseEvent event) {
        programDevicebtn1.setEffect(null);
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
        productDocumentation1.setEffect(dropShadow); 
    }  

    @FXML
    void onbtnProductDocumentationMouseExited(MouseEvent event) {
        productDocumentation1.setEffect(null);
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
    void MimasA7MiniSchematicsOnAction() throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor.example/help/wp-content/uploads/2019/07/mimasa7_mini_board_Sch.pdf"));
    }

    @FXML
    void onBtnXVCServerAction(ActionEvent event) {
         // Start branch. The flag is set first; if construction, InitConfigurator or the thread
         // start throws, all three fields are reset so the next click tries a start again.
         if (!(XVCRunning)) {
            XVCRunning = true;

            try {
                xvc = new XVCServer(deviceInfo);
                // Runs on the calling thread before the worker thread starts, so a failure here is
                // caught by this handler.
                xvc.InitConfigurator();
                xvcThread = new Thread(xvc);
                xvcThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                XVCRunning = false;
                xvcThread = null;
                xvc = null;
                return;
            }
            // Global input is disabled before the local controls, and the stop branch re-enables
            // them in the same pair.
            IfceUtil.getInstance().DisableGlobalUserInputXVC();
            DisableUserInputs();
            btnXVCServer.setText("XVC Server");
            running.setVisible(true);
            // Swapping the icon, together with the visible running label, is the only on-screen
            // sign that the server is active.
            xvcserverimg.setImage(new Image(this.getClass().getResource("/ifce/graphics/server_2.png").toExternalForm()));
        } else {
            // When no thread exists, only the flag, the inputs and the indicators are reset.
            if (xvcThread != null) {
                // Termination is requested first; interrupt then wakes the thread if it is blocked
                // in an interruptible call.
                xvc.XVCServerTerminate();
                xvcThread.interrupt();
                // wait until the server has released its resources
                while (!(xvc.XVCIsCleaned())){
                    
                }
                // The fields are cleared only after cleanup is reported, so the next start builds
                // a fresh server and thread.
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
    
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        // Enters edit mode: the label is hidden and the text field takes its place, starting from
        // deviceInfo's current name on each edit.
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        txtDeviceName.requestFocus();
        // The pencil icon turns into an enter icon while editing; both the commit and cancel paths
        // restore the pencil.
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));        
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        // Enter commits the edit: both name labels show the typed text before the name is stored.
        lblDeviceName.setText(txtDeviceName.getText());
        lblDeviceName1.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        // Stores the new name against this deviceInfo with a fixed model string through the shared
        // DeviceDB instance.
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(), "Mimas A7 Mini FPGA Module");
        imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm())); 
    }
    
    @FXML
    void onDeviceNameKeyPressed(KeyEvent e) {
        // Escape cancels the edit: the field is hidden without touching the labels or DeviceDB, so
        // the typed text is dropped.
        if (e.getCode().toString() == "ESCAPE") {
            txtDeviceName.setVisible(false);
            lblDeviceName.setVisible(true);
            imgEditDeviceName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm())); 
    }
 }  
 


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs after FXML injection and before any hover event, so the shadow exists by the time a
        // handler applies it. It is offset one pixel right and one pixel down.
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
        // Narrows the interface type to MimasA7Mini; no other code shown reads this field.
        this.Device = (MimasA7Mini) Device;
    }

    /**
     * Resets the view to display mode with the edit field hidden, then fills each label from
     * deviceInfo and hides the running indicator.
     */
    public void UpdateDeviceDetails() {
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        lblDeviceName1.setVisible(true);

        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblDeviceName1.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the argument's hashCode in upper-case hex; for an Integer that is the value
        // itself, so 1027 prints as 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));

        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());

        lblSerialNum.setText(deviceInfo.getSerialNumber()); 
        
        running.setVisible(false);
    }
    
    /**
     * Disables the same eight controls that EnableUserInputs re-enables, so a control added to one
     * method must also be added to the other.
     */
    private void DisableUserInputs(){
        programDevicebtn1.disableProperty().setValue(true);
        productDocumentation1.disableProperty().setValue(true);
        Memoryexerciserbtn.disableProperty().setValue(true);
        ReloadConfiguration.disableProperty().setValue(true);
        HboxDeviceName.disableProperty().setValue(true);
        GridPaneDetails.disableProperty().setValue(true);
        Schematics.disableProperty().setValue(true);
        Information.disableProperty().setValue(true);
    }
    
    private void EnableUserInputs(){
        programDevicebtn1.disableProperty().setValue(false);
        productDocumentation1.disableProperty().setValue(false);
        Memoryexerciserbtn.disableProperty().setValue(false);
        ReloadConfiguration.disableProperty().setValue(false);
        HboxDeviceName.disableProperty().setValue(false);
        GridPaneDetails.disableProperty().setValue(false);
        Schematics.disableProperty().setValue(false);
        Information.disableProperty().setValue(false);
    }
}
