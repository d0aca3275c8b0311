/*
 * JavaFX controller for the screen that adds FPGA configuration files for a Narvi board. The FXML
 * loader injects the annotated controls and calls initialize, which sets up the hover shadow and
 * the drag-and-drop handlers. The caller then sets deviceInfo and borderPane and must call
 * UpdateDeviceDetails, which shows the device name and loads, or creates, the saved setup model
 * from an XML file under the user's home directory. A file picked in the chooser or dropped on the
 * target becomes a setup that is appended to the model. The whole model is then rewritten to that
 * XML file, and the BorderPane centre is switched to the configuration view.
 */
package devices.narvi.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.narvi.configuration.NarviConfiguration;
import devices.narvi.configuration.NarviConfigurationSetup;
import devices.narvi.configuration.NarviconfigurationSetupModel;
import devices.narvi.deviceinfo.NarviDeviceInfo;

import exception.IFCEException;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class NarviAddConfigurationController implements Initializable {

    /**
     * Filled from deviceInfo in UpdateDeviceDetails.
     */
    @FXML
    Label lblDeviceName;
    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    /**
     * Null until UpdateDeviceDetails runs. If loading the saved XML throws, this keeps its
     * previous value, or starts as an empty model if there was none.
     */
    NarviconfigurationSetupModel narviConfigurationModel;
    /**
     * Created in initialize and shared by both hover-enter handlers; the exit handlers remove it
     * by setting the effect to null.
     */
    DropShadow dropShadow;
 
 
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
       
    @FXML
    void onbtnAddConfigMouseEntered(MouseEvent event) {
        btnAddConfigSetup.setEffect(dropShadow);
    }

    @FXML
    void onbtnAddConfigMouseExited(MouseEvent event) {
        btnAddConfigSetup.setEffect(null);
    }

    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event) {
        backtoDevoceInfo.setEffect(dropShadow);
    }
    
    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event) {
        backtoDevoceInfo.setEffect(null);
    }

    /**
     * Builds a fresh device-info view and swaps it into the centre, so borderPane must have been
     * set.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        NarviDeviceInfo narviDeviceInfo = new NarviDeviceInfo(deviceInfo, borderPane);
        anchorPane = narviDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation page in the system browser through Desktop.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/narvi-spartan-7-fpga-module/"));
    }

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception{
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
     		new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
     		new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
            	new FileChooser.ExtensionFilter("All Files", "*.*"));
        // A new, unowned Stage is used as the dialog owner; the call returns null when the user
        // cancels.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        
        // Cancelling leaves the model, the file and the view unchanged.
        if(confFile != null) {
            NarviConfigurationSetup configSetup = new NarviConfigurationSetup(new BitStream(confFile));
            narviConfigurationModel.AddConfigurationSetup(configSetup);
            // Saving happens before the configuration view is built, so the XML file already holds
            // the new entry when that view appears.
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            NarviConfiguration narviAddConfig = new NarviConfiguration(deviceInfo, borderPane);
            try {
                // Only IOException is caught here; if it occurs, anchorPane stays null and
                // setCenter(null) empties the centre, while other exceptions propagate out of the
                // handler.
                anchorPane = narviAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(NarviAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
           
        }
    }
    
    
    public void SaveConfigSetups(){
    try {
       // A new JAXBContext is built on every save, and formatted output keeps the file readable.
       JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);        
        // The FileWriter truncates the file, so the whole model is written each time, and
        // try-with-resources closes the writer even when marshalling fails.
        try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/NarviConfigurationSetups.xml", StandardCharsets.UTF_8)) {
            marshaller.marshal(narviConfigurationModel, writer);
        }
    } catch (Exception e) {
                // Any failure, such as a missing settings directory, is only logged, so the
                // in-memory model still holds the entry even though the file does not.
                IFCEException.LogStackTrace(e);
    }
    }

    
    public void UpdateDeviceDetails() {        
        // deviceInfo must be set before this call, because its name is read here.
        lblDeviceName.setText(deviceInfo.getDeviceName());
        
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if(!settingsDir.exists()) {
            try {
                // The boolean result of mkdirs is ignored, so a directory that could not be
                // created shows up only later, as logged load or save errors.
                settingsDir.mkdirs();                 
            } catch(SecurityException e) {
                IFCEException.LogStackTrace(e); 
            } 
        }
       
        File narviConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NarviConfigurationSetups.xml");
        // Three outcomes: the file is read into the model, a read failure keeps the previous model
        // or creates an empty one, or a missing file gives an empty model.
        if(narviConfigurationSetups.exists()){
            try {
                JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();                
                narviConfigurationModel = (NarviconfigurationSetupModel) unmarshaller.unmarshal(narviConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (narviConfigurationModel == null) {
                    narviConfigurationModel = new NarviconfigurationSetupModel();
                }
            }
            
        }
        else{
            narviConfigurationModel = new NarviconfigurationSetupModel();         
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));
        
        // Fires repeatedly during a drag, dimming the labels and hiding the button; a copy or move
        // is accepted only when files are offered and the gesture did not start on this same pane.
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);
                if (event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                 }               
                event.consume();
            }
        });
        
              
        // Restores the idle look; this also runs after a drop, undoing the drag-over styling.
        DragTarget.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #d6d9dd");
                btnAddConfigSetup.setVisible(true);
                DargConfig.setDisable(false);
                supported.setOpacity(0.87);
                prefer.setOpacity(0.87);
            }
        });
       
        DragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;

                if (db.hasFiles()) {
                    // Each dropped file is handled on its own. For example, dropping a.bit, b.txt
                    // and c.bin adds two setups with two saves, rebuilds the view twice so the
                    // last build stays, ignores b.txt and reports success.
                    for (File file : db.getFiles()) {
                        
                        String fileType = getFileExtension(file);  
                        // The comparison is exact and case-sensitive, so a file named X.BIT is
                        // skipped.
                        if(fileType.equals("bit") || fileType.equals("bin")){                            
                            NarviConfigurationSetup configSetup = new NarviConfigurationSetup(new BitStream(file));
                            narviConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            NarviConfiguration narviAddConfig = new NarviConfiguration(deviceInfo, borderPane);
                            try {
                                anchorPane = narviAddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(NarviAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(NarviAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            borderPane.setCenter(anchorPane);                                   
                            success = true;
                        }
                    }
                                                    
                }
                 // The drop reports success when at least one file was accepted.
                 event.setDropCompleted(success);
                 event.consume();
            }
        });
    }
    
    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * is the first character. For example, "top.v2.bit" gives "bit", ".bit" gives "", and "file."
     * gives "".
     */
    private static String getFileExtension(File file) {
    String fileName = file.getName();
    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
    return fileName.substring(fileName.lastIndexOf(".")+1);
    else return "";
    }
    
    
    /**
     * These controls are injected by fx:id, so each field name must match its id in the FXML
     * exactly, misspellings included.
     */
    @FXML
    private Button backtoDevoceInfo;
    @FXML
    private Button btnAddConfigSetup;
    @FXML
    private BorderPane DragTarget;
    @FXML
    private Label DargConfig;
    @FXML
    private Label supported;
    @FXML
    private Label prefer;



}
