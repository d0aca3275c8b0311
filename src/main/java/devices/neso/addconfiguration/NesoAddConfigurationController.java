/*
 * Drives the add-configuration view. The user picks a file in a dialog or drops files on a target
 * area, and each accepted file becomes a configuration setup appended to a model. The whole model
 * is then written to an XML file under the user's home directory, and the centre of the shared
 * BorderPane switches to the configuration view. FXMLLoader calls initialize first, which builds
 * the hover shadow and installs the drag handlers. The owner must then call setDeviceInfo,
 * setBorderPane and UpdateDeviceDetails before any action, since the handlers use all three and
 * UpdateDeviceDetails creates the model.
 */
package devices.neso.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.neso.configuration.NesoConfiguration;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.neso.configuration.NesoconfigurationSetupModel;
import devices.neso.deviceinfo.NesoDeviceInfo;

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

/**
 * FXML Controller class
 */
public class NesoAddConfigurationController implements Initializable {

    private DeviceInfo deviceInfo;
    BorderPane borderPane;

    /**
     * Null until UpdateDeviceDetails runs. Both add paths append to it, and SaveConfigSetups
     * writes the whole of it.
     */
    NesoconfigurationSetupModel nesoConfigurationModel;

    @FXML
    Label lblDeviceName;

    /**
     * One shadow instance, created in initialize, is shared by both buttons: it is set on mouse
     * entry and removed with null on exit.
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

    @FXML
    private Label supported;

    @FXML
    private Label prefer;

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
        // Builds a fresh device-info view, reusing the same BorderPane so that view can switch
        // screens again.
        Parent anchorPane = null;
        NesoDeviceInfo nesoDeviceInfo = new NesoDeviceInfo(deviceInfo, borderPane);
        anchorPane = nesoDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor-docs.example/docs/neso-artix-7-fpga-development-board/"));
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

        // Uses a new, unshown Stage as the dialog owner. A null result means the user cancelled,
        // and then nothing changes.
        File confFile = bitFilechooser.showOpenDialog(new Stage());

        if (confFile != null) {
            NesoConfigurationSetup configSetup;

            // Unlike the drop path, no extension check is done here, so a file picked under "All
            // Files" is also added.
            configSetup = new NesoConfigurationSetup(new BitStream(confFile));

            nesoConfigurationModel.AddConfigurationSetup(configSetup);
            // Saves right after appending, so the file on disk holds every setup added so far.
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            NesoConfiguration nesoAddConfig = new NesoConfiguration(deviceInfo, borderPane);

            // If loading the view throws IOException, the error is logged and anchorPane stays
            // null, so setCenter below clears the centre.
            try {
                anchorPane = nesoAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(NesoAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }

            borderPane.setCenter(anchorPane);
        }
    }

    /**
     * Writes the whole model as indented XML and replaces any earlier file contents. Any failure,
     * including a missing settings directory, is logged and not thrown, so callers go on to switch
     * views.
     */
    public void SaveConfigSetups() {
        try {

            JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(nesoConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // Creates the settings directory that SaveConfigSetups writes into.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                // Only a SecurityException is caught; the boolean result of mkdirs is not checked.
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }

        File nesoConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml");

        // With no file yet, the model starts empty. If the file fails to parse, the error is
        // logged and the model also starts empty.
        if (nesoConfigurationSetups.exists()) {

            try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                nesoConfigurationModel = (NesoconfigurationSetupModel) unmarshaller.unmarshal(nesoConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                nesoConfigurationModel = new NesoconfigurationSetupModel();
            }

        } else {
            nesoConfigurationModel = new NesoconfigurationSetupModel();
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();

        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        // Fires repeatedly while a drag is over the target. It highlights the area and dims the
        // hints, then accepts only drags that carry files and do not start from the target itself.
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.50);
                prefer.setOpacity(0.50);

                if (event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });

        // Restores the normal border, button and label opacity once the drag leaves the area.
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
        // Each dropped file whose extension is exactly "bit" or "bin" is added and saved, and the
        // view is switched for that file. Dropping a.bit and b.bin adds two setups, saves twice
        // and builds the view twice; the last view stays. "A.BIT" is skipped because the
        // comparison is case-sensitive.
        DragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    for (File file : db.getFiles()) {

                        String fileType = getFileExtension(file);

                        if (fileType.equals("bit") || fileType.equals("bin")) {
                            NesoConfigurationSetup configSetup;

                            configSetup = new NesoConfigurationSetup(new BitStream(file));

                            nesoConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            NesoConfiguration nesoAddConfig = new NesoConfiguration(deviceInfo, borderPane);

                            try {
                                anchorPane = nesoAddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(NesoAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(NesoAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                            borderPane.setCenter(anchorPane);
                            success = true;

                        }

                    }
                }

                // success is true if at least one file was added, which tells the drag source
                // whether the drop was taken.
                event.setDropCompleted(success);
                event.consume();

            }

        });
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character. For example, "design.v2.bit" gives "bit", ".bit" gives "", and "file." gives "".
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
