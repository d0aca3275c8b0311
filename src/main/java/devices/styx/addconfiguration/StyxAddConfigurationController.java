/*
 * Backs the view for adding configuration bitstreams to a Styx board. The caller sets the device
 * info and border pane, then calls UpdateDeviceDetails, which shows the device name, makes sure
 * the settings directory exists and loads the saved setup list from an XML file there. Both the
 * add button and the drop target depend on that loaded model. Each chosen or dropped .bit or .bin
 * file is wrapped as a bitstream setup and appended to the model, the whole model is written back
 * to the XML file, and the shared border pane's center switches to the configuration view.
 */
package devices.styx.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.styx.configuration.StyxconfigurationSetupModel;
import devices.styx.configuration.StyxConfiguration;
import devices.styx.configuration.StyxConfigurationSetup;
import devices.styx.deviceinfo.StyxDeviceInfo;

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

public class StyxAddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;

    // <editor-fold defaultstate="collapsed" desc="Class Level Variables">
    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    /**
     * Holds the setup list, which stays null until UpdateDeviceDetails runs. After that it grows
     * with each added file and is written out in full by SaveConfigSetups.
     */
    StyxconfigurationSetupModel styxConfigurationModel;
    DropShadow dropShadow;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Setter">  

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="View Event Handlers">   
    // <editor-fold defaultstate="collapsed" desc="Mouse Hover">  
    @FXML
    void onbtnAddConfigMouseEntered(MouseEvent event) {

        // The shadow is created in initialize and shared by the hover handlers of both buttons,
        // and the matching exit handler removes it by setting the effect to null.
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
    // </editor-fold>
    @FXML
    private Button backtoDevoceInfo;

    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        // Builds a fresh device-info view and swaps it into the shared border pane, so
        // setBorderPane must have been called before this runs.
        StyxDeviceInfo styxDeviceInfo = new StyxDeviceInfo(deviceInfo, borderPane);
        anchorPane = styxDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens a fixed documentation page in the system's default browser through AWT Desktop.
        Desktop.getDesktop().browse(new URI("https://docs.vendor.example/styx-zynq-module/"));
    }
    // </editor-fold>
    @FXML
    private Button btnAddConfigSetup;
    // <editor-fold defaultstate="collapsed" desc="Action">
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // A null result means the dialog was cancelled, in which case nothing changes. The dialog
        // is owned by a new stage that is never shown, not by the application window.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            StyxConfigurationSetup configSetup = new StyxConfigurationSetup(new BitStream(confFile));
            styxConfigurationModel.AddConfigurationSetup(configSetup);
            // Saving right after adding keeps the XML file in step with the model before the view
            // changes.
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            StyxConfiguration styxAddConfig = new StyxConfiguration(deviceInfo, borderPane);
            // Only IOException is caught here, so any other failure while building the view
            // propagates out of this handler.
            try {
                anchorPane = styxAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(StyxAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);

        }
    }

    public void SaveConfigSetups() {
        try {
            // The whole model is marshalled, so the file is overwritten with the complete list
            // every time. Any failure, including a missing settings directory, is logged and not
            // passed on to the caller.
            JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/StyxConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(styxConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Update">
    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // Check if directory exists, else create them
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                // mkdirs also creates any missing parent folders. Its boolean result is ignored,
                // so a failed creation shows up later as a logged error when saving.
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File StyxConfigurationSetups = new File(
                System.getProperty("user.home") + "/.numatolab/ifce/StyxConfigurationSetups.xml");
        // If the file exists but fails to parse, the error is logged and the model keeps its
        // previous value, or starts empty if it had none.
        if (StyxConfigurationSetups.exists()) {

            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                styxConfigurationModel = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (styxConfigurationModel == null) {
                    styxConfigurationModel = new StyxconfigurationSetupModel();
                }
            }

        } else {
            styxConfigurationModel = new StyxconfigurationSetupModel();
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="For Drag And Drop">
    @FXML
    private BorderPane DragTarget;
    @FXML
    private Label DargConfig;
    @FXML
    private Label supported;
    @FXML
    private Label prefer;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
               
                // The highlight and the dimmed labels are applied on every drag-over event,
                // whether or not the drag is accepted, and the drag-exited handler restores them.
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);
                // Only drags that carry files and did not start from the target itself are
                // accepted. Without acceptTransferModes, the drop handler would not be invoked.
                if(event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });
        DragTarget.setOnDragExited(new EventHandler<DragEvent>()
        {
           @Override
           public void handle(DragEvent event) {
               // Restores the border, the button and the label state that the drag-over handler
               // changed.
               DragTarget.setStyle("-fx-border-color: #d6d9dd");
               btnAddConfigSetup.setVisible(true);
               DargConfig.setDisable(false);
               supported.setOpacity(0.87);
               prefer.setOpacity(0.87);
               
           }
        });
        DragTarget.setOnDragDropped(new EventHandler<DragEvent>()
        {
            @Override
           public void handle(DragEvent event) {
               Dragboard db = event.getDragboard();
               boolean success = false;
                    if(db.hasFiles())
                    {
                        
                        // Each matching file is added and saved on its own, and the configuration
                        // view is rebuilt for each one. Dropping three .bit files therefore writes
                        // the XML file three times and leaves the last built view showing.
                        for (File file : db.getFiles())
                        {
                             String fileType = getFileExtension(file);
                             // The comparison is case-sensitive, so a file named design.BIT is
                             // skipped and does not count toward success.
                             if(fileType.equals("bit") ||  fileType.equals("bin"))
                             {
                                StyxConfigurationSetup configSetup = new StyxConfigurationSetup(new BitStream(file));
                                styxConfigurationModel.AddConfigurationSetup(configSetup);
                                SaveConfigSetups();
                               
                                AnchorPane anchorPane = null;
                                StyxConfiguration styxAddConfig = new StyxConfiguration(deviceInfo, borderPane);
                                try {
                                            anchorPane = styxAddConfig.GetFeatureViewPane();
                                } catch (IOException ex) {
                                            Logger.getLogger(StyxAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                                } catch (Exception ex) {
                                                Logger.getLogger(StyxAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                   // Every exception from building the view is caught here, and
                                   // the current center is kept when no view was built.
                                   if (anchorPane != null) {
                                       borderPane.setCenter(anchorPane);
                                   }
                               
                               
                               // The drop is reported as completed if at least one dropped file
                               // had a supported extension.
                               success = true;
                          }
                      }
                }
                   event.setDropCompleted(success);
                   event.consume();
           }
            
        });

        
    }

    private static String getFileExtension(File file){
        String fileName = file.getName();
        // Returns the text after the last dot, or an empty string when there is no dot or the last
        // dot is the first character. For example, design.bit gives bit, archive.tar.bin gives
        // bin, and both .bin and README give an empty string.
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
        return fileName.substring(fileName.lastIndexOf(".")+1);
        else return "";
    }
    // </editor-fold>
}
