/*
 * Drives the add-configuration screen, where the user picks or drops bit streams that become saved
 * configuration setups for the board. The FXML loader calls initialize first, which builds the
 * hover shadow and installs the drag handlers. The owner then calls setDeviceInfo, setBorderPane
 * and UpdateDeviceDetails, the last of which creates the settings folder and loads the setup model
 * from XML. Each accepted file is wrapped in a setup and appended to that model, the model is
 * written back to the XML file in full, and the window's center switches to the configuration view
 * so it reflects the new entry.
 */
package devices.mimasa7mini.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7mini.configuration.MimasA7MiniConfiguration;
import devices.mimasa7mini.configuration.MimasA7MiniConfigurationSetup;
import devices.mimasa7mini.deviceinfo.MimasA7MiniDeviceInfo;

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

public class MimasA7MiniAddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;
    private DeviceInfo deviceInfo;
    BorderPane borderPane;
    /**
     * Null until UpdateDeviceDetails runs; both add paths append to it, so that call has to come
     * first.
     */
    MimasA7MiniconfigurationSetupModel mimasA7miniconfigurationSetupModel;
    /**
     * Created in initialize and shared by the hover handlers of both buttons; the exit handlers
     * clear the effect by setting null.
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
        // Builds a fresh device info view with the same device and border pane and puts it in the
        // center, replacing this screen.
        MimasA7MiniDeviceInfo mimasA7miniDeviceInfo = new MimasA7MiniDeviceInfo(deviceInfo, borderPane);
        anchorPane = mimasA7miniDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation page in the system's default browser through AWT
        // Desktop.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/mimas-a7-mini-fpga-development-board/"));
    }

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // The dialog is shown on a new, unowned Stage; a cancelled dialog returns null and nothing
        // changes.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            // Adding and then saving right away means the XML file is rewritten with the new entry
            // before the view switches.
            MimasA7MiniConfigurationSetup configSetup = new MimasA7MiniConfigurationSetup(new BitStream(confFile));
            mimasA7miniconfigurationSetupModel.AddConfigurationSetup(configSetup);
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            // If loading the configuration view throws IOException, the error is logged and
            // anchorPane stays null, and that null is then set as the center.
            MimasA7MiniConfiguration mimasa7miniAddConfig = new MimasA7MiniConfiguration(deviceInfo, borderPane);
            try {
                anchorPane = mimasa7miniAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(MimasA7MiniAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);

        }
    }

    /**
     * Marshals the whole model as indented UTF-8 XML, overwriting the setups file in the settings
     * folder. Try-with-resources closes the writer, and any failure is logged rather than thrown,
     * so callers carry on even if nothing was written.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The settings folder is created by UpdateDeviceDetails, because FileWriter does not
            // create missing parent directories.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(mimasA7miniconfigurationSetupModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // The folder is created up front so a later save has somewhere to write; mkdirs also
        // creates every missing parent.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            // make directory, if necessary
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File MimasA7MiniconfigurationSetup = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml");

        // Without a saved file, the model starts as an empty list.
        if (MimasA7MiniconfigurationSetup.exists()) {
            // read data from disk
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // If reading fails, the error is logged and the model keeps its previous value,
                // or starts empty when there is none yet.
                mimasA7miniconfigurationSetupModel = (MimasA7MiniconfigurationSetupModel) unmarshaller.unmarshal(MimasA7MiniconfigurationSetup);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (mimasA7miniconfigurationSetupModel == null) {
                    mimasA7miniconfigurationSetupModel = new MimasA7MiniconfigurationSetupModel();
                }
            }
        } else {
            mimasA7miniconfigurationSetupModel = new MimasA7MiniconfigurationSetupModel();
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Offset by one pixel down and to the right, in the accent colour used on hover.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1);
        dropShadow.setOffsetX(1);
        dropShadow.setColor(Color.web("#9055a2"));
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Runs on every drag-over event, not just on entry. It highlights the border,
                // hides the add button and dims the hint labels until drag exit restores them.
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);

                /* data is dragged over the target */
                /* accept it only if it is  not dragged from the same node 
                     * and if it has files */
                if (event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }

                // Consuming the event stops it from reaching parent nodes.
                event.consume();
            }
        });
        DragTarget.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Restores the idle look: a grey border, the add button shown, and the labels back
                // at 0.87 opacity.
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
                /* data dropped */
                /* if there are files on the dragboard, add each bit stream */
                Dragboard db = event.getDragboard();
                // Stays false unless at least one file has a bit or bin extension, and is reported
                // back to the drag source through setDropCompleted.
                boolean success = false;
                if (db.hasFiles()) {
                    for (File file : db.getFiles()) {
                        String fileType = getFileExtension(file);
                        // The match is case-sensitive: a file named design.BIT yields BIT and is
                        // skipped.
                        if (fileType.equals("bit") || fileType.equals("bin")) {
                            MimasA7MiniConfigurationSetup configSetup = new MimasA7MiniConfigurationSetup(new BitStream(file));
                            mimasA7miniconfigurationSetupModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            // Each accepted file triggers its own save and view reload. Dropping
                            // three streams rewrites the XML three times and rebuilds the view
                            // three times, and the last view built stays shown.
                            MimasA7MiniConfiguration mimasa7miniAddConfig = new MimasA7MiniConfiguration(deviceInfo, borderPane);
                            try {
                                anchorPane = mimasa7miniAddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(MimasA7MiniAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(MimasA7MiniAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            borderPane.setCenter(anchorPane);
                            success = true;
                        }
                    }
                }

                /* let the source know whether the files were successfully 
                     * transferred and used */
                event.setDropCompleted(success);

                event.consume();
            }
        });

    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * starts the name. For example, top.v2.bit gives bit, and .bit gives an empty string because
     * its dot is at index 0. README also gives an empty string.
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            return "";
        }
    }

}
