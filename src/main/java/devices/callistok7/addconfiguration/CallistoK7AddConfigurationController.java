/*
 * Drives the add-configuration screen for a Callisto Kintex 7 board. It loads saved configuration
 * setups from an XML file under the user's home directory. The user adds a bitstream through a
 * file dialog or by dropping .bit or .bin files onto a target pane. The updated list is then saved
 * back to the same file, and the center of the shared BorderPane is replaced with the
 * configuration view. UpdateDeviceDetails must run after setDeviceInfo and before any add action,
 * because it is the only place the setup model is created, and the model is null until then.
 */
package devices.callistok7.addconfiguration;

import bitstream.BitStream;

import devices.callistok7.configuration.CallistoK7Configuration;
import devices.callistok7.configuration.CallistoK7ConfigurationSetup;
import devices.callistok7.deviceinfo.CallistoK7DeviceInfo;
import devices.devicedb.DeviceInfo;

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

public class CallistoK7AddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;

    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    /**
     * Set only by UpdateDeviceDetails, either loaded from the XML file or newly created; adding a
     * setup and SaveConfigSetups both depend on it being set.
     */
    CallistoK7configurationSetupModel CallistoK7ConfigurationModel;
    /**
     * Built once in initialize and shared by both hover handlers; setting the effect to null
     * removes the highlight again.
     */
    DropShadow dropShadow;
    
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    @FXML
    private Button backtoDevoceInfo;

    @FXML
    private Button btnAddConfigSetup;

    @FXML
    private BorderPane DragTarget;

    @FXML
    private Label DargConfig;

    @FXML private Label supported;

    @FXML private Label prefer;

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

    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        // Builds a new device-info pane from the same DeviceInfo and BorderPane and shows it in
        // place of this screen; if borderPane was never set, setCenter throws
        // NullPointerException.
        CallistoK7DeviceInfo nesoDeviceInfo = new CallistoK7DeviceInfo(deviceInfo, borderPane);
        anchorPane = nesoDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException{
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/CallistoK7-kintex-7-usb-3-1-development-board/"));
    }

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception {
        // The filters only narrow what the dialog lists, and the last one accepts any file, so the
        // chosen file is passed to BitStream whatever its extension.
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
        new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
        new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
        new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
        new FileChooser.ExtensionFilter("All Files", "*.*"));
        // A new Stage serves as the dialog owner. showOpenDialog returns null when the user
        // cancels, and in that case nothing changes.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            CallistoK7ConfigurationSetup configSetup = new CallistoK7ConfigurationSetup(new BitStream(confFile));
            // The setup is added to the in-memory list first, and then the whole list is written
            // out, so the saved file holds every setup in the model, including the new one.
            CallistoK7ConfigurationModel.AddConfigurationSetup(configSetup);
            SaveConfigSetups();  
            AnchorPane anchorPane = null;
            // A new configuration feature, built with the shared BorderPane, supplies the next
            // screen. If loading its pane throws IOException, the error is logged and setCenter
            // receives null, which empties the center area.
            CallistoK7Configuration CallistoK7AddConfig = new CallistoK7Configuration(deviceInfo, borderPane);

            try {
                anchorPane = CallistoK7AddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(CallistoK7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }

            borderPane.setCenter(anchorPane);
        }
    }
    /**
     * Serializes the whole model to the settings file with JAXB, as formatted UTF-8, overwriting
     * the file on each call. Any failure, such as a settings directory that does not exist, is
     * logged and not rethrown, so callers cannot tell whether the save succeeded.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // try-with-resources closes the writer even when marshalling throws.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(CallistoK7ConfigurationModel, writer);
            }
            
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Shows the device name and makes sure the settings directory exists. It then loads the saved
     * setups, or starts with an empty model when the file is absent.
     */
    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());

        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try{
                // mkdirs reports an ordinary failure by returning false rather than throwing, and
                // that result is ignored here; only a SecurityException is caught.
                settingsDir.mkdirs();
            }
            catch(SecurityException e){
                IFCEException.LogStackTrace(e);
            }        
        }
        
        File CallistoK7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml");
        if(CallistoK7ConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // If unmarshalling throws, the error is logged and the model starts empty.
                CallistoK7ConfigurationModel = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(CallistoK7ConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                CallistoK7ConfigurationModel = new CallistoK7configurationSetupModel();
            }
        }
        else  
            CallistoK7ConfigurationModel = new CallistoK7configurationSetupModel();
    } 

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
        // FXMLLoader calls initialize after it injects the @FXML fields and before setDeviceInfo
        // or UpdateDeviceDetails can run, so the handlers below read deviceInfo, borderPane and
        // the model only when an event fires.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // The blue border and the dimmed labels are applied on every drag-over event, even
                // for drags that are not accepted.
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);
                // A drag is accepted only if it carries files and did not start from the target
                // itself; if it is not accepted, no drop event reaches the handler below.
                if (event.getGestureSource() != DragTarget
                        && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });
        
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
                    // Each matching file is added and saved on its own, and the configuration view
                    // is rebuilt after each one. For example, dropping three .bit files writes the
                    // settings file three times, and the view built last stays on screen. Files
                    // with other extensions are skipped.
                    for (File file : db.getFiles()) {
                        String fileType = getFileExtension(file);
                        // The check is case-sensitive, so a file named design.BIT is skipped.
                        if (fileType.equals("bit") || fileType.equals("bin")) {
                            CallistoK7ConfigurationSetup configSetup = new CallistoK7ConfigurationSetup(new BitStream(file));
                            CallistoK7ConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();  
                            AnchorPane anchorPane = null;
                            CallistoK7Configuration CallistoK7AddConfig = new CallistoK7Configuration(deviceInfo, borderPane);

                            try {
                                anchorPane = CallistoK7AddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(CallistoK7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(CallistoK7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            borderPane.setCenter(anchorPane);

                            // success becomes true once at least one file has been added, and
                            // setDropCompleted reports it back to the drag source.
                            success = true;
                        }
                    }
                }

                event.setDropCompleted(success);
                event.consume();
            }
        });
    }
    
    /**
     * Returns the text after the last dot, or an empty string when there is no dot or when the
     * last dot is the first character. For example, design.bit gives bit, archive.tar.bin gives
     * bin, .bit gives an empty string and README gives an empty string.
     */
    private static String getFileExtension(File file) {
          String fileName = file.getName();
         if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
         return fileName.substring(fileName.lastIndexOf(".")+1);
         }
          else {
         return "";
         }
    }
}
