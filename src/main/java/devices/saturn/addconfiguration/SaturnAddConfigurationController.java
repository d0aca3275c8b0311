/*
 * Drives a JavaFX screen that turns a chosen or dropped bit stream file into a new configuration
 * setup for the device. A file picked in the chooser, or a .bit or .bin file dropped on the drag
 * target, is wrapped in a SaturnConfigurationSetup and added to the shared setup model. The whole
 * model is then written as XML to a settings file in the user's home directory, and the center of
 * the host BorderPane switches to the configuration view. Callers must call setDeviceInfo and
 * setBorderPane and then UpdateDeviceDetails before any add action, because UpdateDeviceDetails is
 * the only place that creates or loads the model.
 */
package devices.saturn.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.saturn.config.SaturnconfigurationSetupModel;
import devices.saturn.configuration.SaturnConfiguration;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.saturn.deviceinfo.SaturnDeviceInfo;

import exception.IFCEException;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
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
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class SaturnAddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;
    /**
     * Supplied by the caller. It provides the name label text and is passed on to each view this
     * controller navigates to.
     */
    private DeviceInfo deviceInfo;
    /**
     * Host pane whose center this controller replaces when it navigates back or forward.
     */
    BorderPane borderPane;

    /**
     * Holds every saved setup. It is created or loaded only in UpdateDeviceDetails, and each add
     * rewrites the whole model to disk.
     */
    SaturnconfigurationSetupModel saturnConfigurationModel;

    /**
     * Built once in initialize and shared by the hover handlers of both buttons. Each exit handler
     * clears it by setting the effect to null.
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
        // Going back builds a fresh device info view from the same device and host pane instead of
        // reusing an earlier one.
        Parent anchorPane = null;
        SaturnDeviceInfo saturnDeviceInfo = new SaturnDeviceInfo(deviceInfo, borderPane);
        anchorPane = saturnDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);

    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/saturn-spartan-6-fpga-development-board-with-ddr-sdram/"));
    }

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        // The first filter is the default and accepts both extensions. Choosing "All Files" lets
        // any extension through, unlike the drop handler, which checks the extension.
        bitFilechooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // The dialog returns null on cancel, which leaves the model and the current view
        // unchanged.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {

            // The setup is added and saved before the view switches, so the XML file already holds
            // it when the configuration view is built.
            SaturnConfigurationSetup configSetup = new SaturnConfigurationSetup(new BitStream(confFile));
            saturnConfigurationModel.AddConfigurationSetup(configSetup);
            SaveConfigSetups();
            AnchorPane anchorPane = null;
            SaturnConfiguration saturnAddConfig = new SaturnConfiguration(deviceInfo, borderPane);
            try {
                anchorPane = saturnAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                // On an IOException the pane stays null and the center is set to null. Any other
                // exception propagates out of this handler.
                Logger.getLogger(SaturnAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }

            borderPane.setCenter(anchorPane);
        }
    }

    /**
     * Marshals the entire model with indented output and overwrites the file in UTF-8 each time.
     * Any failure, such as a missing settings directory, is logged and swallowed so the caller
     * carries on.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(saturnConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }

    }

    /**
     * Shows the device name, makes sure the settings directory exists and loads the saved setups.
     * A missing file starts an empty model. A file that fails to parse is logged and leaves the
     * model as it was, or starts an empty one if none was loaded yet.
     */
    public void UpdateDeviceDetails() {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // mkdirs also creates missing parent directories. It reports most failures by returning
        // false rather than throwing, so only a SecurityException reaches the catch.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml");
        if (SaturnConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // read without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (FileInputStream in = new FileInputStream(SaturnConfigurationSetups)) {
                    XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
                    // A successful read replaces the model object entirely instead of merging into
                    // the one already held.
                    saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(reader);
                }
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (saturnConfigurationModel == null) {
                    saturnConfigurationModel = new SaturnconfigurationSetupModel();
                }
            }
        } else {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A small down-right offset gives the buttons a subtle hover shadow.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        //when drag over set color of drag area
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(.5);
                prefer.setOpacity(.5);

                // Only file drags that start somewhere other than the target itself are accepted.
                // Without acceptTransferModes the drop handler would not fire.
                if (event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });
        //when drag leaves the area change back the area color
        DragTarget.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #d6d9dd");
                btnAddConfigSetup.setVisible(true);
                DargConfig.setDisable(false);
                supported.setOpacity(.87);
                prefer.setOpacity(.87);

            }
        });
        DragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {

                Dragboard db = event.getDragboard();
                boolean success = false;

                if (db.hasFiles()) {

                    // Each matching file adds a setup, saves and rebuilds the view in turn.
                    // Dropping two .bit files therefore adds two setups, writes the file twice and
                    // leaves the last view showing. The check is case-sensitive, so "top.BIT"
                    // gives "BIT" and is skipped.
                    for (File file : db.getFiles()) {
                        String fileType = getFileExtension(file);
                        if (fileType.equals("bit") || fileType.equals("bin")) {
                            SaturnConfigurationSetup configSetup = new SaturnConfigurationSetup(new BitStream(file));
                            saturnConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            SaturnConfiguration saturnAddConfig = new SaturnConfiguration(deviceInfo, borderPane);
                            try {
                                anchorPane = saturnAddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(SaturnAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(SaturnAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                            borderPane.setCenter(anchorPane);
                            success = true;

                        }

                    }

                }
                // Reports true if at least one file was accepted, which tells the drag source that
                // the transfer happened.
                event.setDropCompleted(success);

                event.consume();
            }
        });

    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * comes first. For example, "board.bit" gives "bit", "a.tar.bin" gives "bin", ".bit" gives ""
     * because the dot is at index 0, and "name." gives "".
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return "";
    }

}
