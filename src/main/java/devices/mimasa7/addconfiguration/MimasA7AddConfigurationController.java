/*
 * Drives the screen that adds configuration bit streams for a board. The user picks a file through
 * a chooser or drops files onto the drag target; each accepted file becomes a setup appended to
 * the shared model, the whole model is written as XML under the user's home directory, and the
 * border pane's center switches to the configuration view. UpdateDeviceDetails loads that XML into
 * the model, so it must run after setDeviceInfo and before any add, because both add paths use the
 * model. setBorderPane must be called before any navigation. initialize creates the hover shadow
 * and wires the drag handlers that restyle the target.
 */
package devices.mimasa7.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7Configuration;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.mimasa7.deviceinfo.MimasA7DeviceInfo;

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

public class MimasA7AddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;
    /**
     * Supplies the name label and is passed to every view this screen navigates to.
     */
    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    /**
     * Null until UpdateDeviceDetails runs; both add paths append to it and SaveConfigSetups writes
     * it out whole.
     */
    MimasA7configurationSetupModel mimasA7configurationSetupModel;
    /**
     * One shadow instance created in initialize, applied on hover and removed by setting the
     * effect to null on exit.
     */
    DropShadow dropShadow;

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
    
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        // Rebuilds the device info view from the stored info and pane and shows it, replacing this
        // screen in the center.
        MimasA7DeviceInfo mimasA7DeviceInfo = new MimasA7DeviceInfo(deviceInfo,borderPane);
        anchorPane = mimasA7DeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }
    
    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation in the system browser through AWT Desktop.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/mimas-artix-7-fpga-development-board-with-ddr-sdram-and-gigabit-ethernet/"));
    }
    
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        // The first filter accepts both extensions; "All Files" lets any file through, whereas
        // drag and drop checks the extension.
        bitFilechooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        // A cancelled dialog returns null, and then nothing is added or changed.
        if (confFile != null) {
            // Each pick appends a new setup even if the same file was added before, since the
            // model does not check for duplicates.
            MimasA7ConfigurationSetup configSetup = new MimasA7ConfigurationSetup(new BitStream(confFile));
            mimasA7configurationSetupModel.AddConfigurationSetup(configSetup);
            // Rewrites the full list to the XML file before switching to the configuration view.
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            MimasA7Configuration mimasa7AddConfig = new MimasA7Configuration(deviceInfo, borderPane);
            try {
                anchorPane = mimasa7AddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(MimasA7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        }
    }

    /**
     * Serializes the whole model with JAXB as indented UTF-8 XML, replacing the previous file; any
     * failure, including a missing settings directory, is logged and swallowed so the UI keeps
     * running.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // try-with-resources closes the writer even when marshalling throws.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home")+"/.numatolab/ifce/MimasA7ConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(mimasA7configurationSetupModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Shows the device name, makes sure the settings directory exists, then loads saved setups or
     * falls back to an empty model.
     */
    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        File settingsDir = new File(System.getProperty("user.home")+"/.numatolab/ifce/");
        if(!settingsDir.exists())
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        File MimasA7configurationSetup = new File(System.getProperty("user.home")+"/.numatolab/ifce/MimasA7ConfigurationSetups.xml");
        // If the file exists but cannot be unmarshalled, the error is logged and an empty model
        // is used instead.
        if (MimasA7configurationSetup.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Replaces the model with the unmarshalled one, discarding any earlier in-memory
                // list.
                mimasA7configurationSetupModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(MimasA7configurationSetup);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                mimasA7configurationSetupModel = new MimasA7configurationSetupModel();
            }
        } else {
            mimasA7configurationSetupModel = new MimasA7configurationSetupModel();
        }
    }

 
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        //Drop Shadow
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1f);
        dropShadow.setOffsetX(1f);
        dropShadow.setColor(Color.web("#9055a2"));
        // While a drag hovers, the border turns blue, the add button hides and the hint labels
        // fade; a transfer is accepted only for file drags whose source is not the target itself.
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);
                if (event.getGestureSource() != DragTarget
                        && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });
        // Restores the idle border, button and label opacity once the drag leaves the target.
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
        // Each dropped file whose extension matches is added and saved in turn, and the view is
        // rebuilt per file; dropping a.bit, b.txt and c.BIN adds only a.bit.
        DragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    for (File file : db.getFiles()) {
                        String fileType = getFileExtension(file);
                        // The comparison is case-sensitive, so "BIN" or "Bit" is skipped.
                        if (fileType.equals("bit") || fileType.equals("bin")) {
                            MimasA7ConfigurationSetup configSetup = new MimasA7ConfigurationSetup(new BitStream(file));
                            mimasA7configurationSetupModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            MimasA7Configuration mimasa7AddConfig = new MimasA7Configuration(deviceInfo, borderPane);
                            try {
                                anchorPane = mimasa7AddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(MimasA7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(MimasA7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            borderPane.setCenter(anchorPane);
                            // success becomes true once at least one file matches and stays true
                            // for the rest of the loop.
                            success = true;
                        }
                    }
                }
                // Tells the drag source whether any file was accepted.
                event.setDropCompleted(success);
                event.consume();
            }

         

        });

    }

    /**
     * Returns the text after the last dot: "design.bit" gives "bit", "a.b.bin" gives "bin", and
     * ".bit" or "readme" give "".
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        // If fileName does not contain "." or starts with "." then it has no extension
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return "";
    }

}
