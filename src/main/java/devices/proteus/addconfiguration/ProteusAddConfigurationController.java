/*
 * Drives the screen where a user adds a configuration bit stream for a board, either through a
 * file chooser or by dropping files on a drop area. Each accepted file becomes a setup appended to
 * an XML-backed model. The whole model is then written back to a file in the user's home settings
 * directory, and the border pane's center switches to the configuration view. FXML loading runs
 * initialize first; the owner must then call setDeviceInfo, setBorderPane and UpdateDeviceDetails,
 * which creates the model that both add paths append to.
 */
package devices.proteus.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.proteus.configuration.ProteusConfiguration;
import devices.proteus.configuration.ProteusConfigurationSetup;
import devices.proteus.configuration.ProteusconfigurationSetupModel;
import devices.proteus.deviceinfo.ProteusDeviceInfo;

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

public class ProteusAddConfigurationController implements Initializable {

    @FXML
    Label lblDeviceName;
    private DeviceInfo deviceInfo;
    /**
     * The application's main layout: the back button, the add button and the drop handler each
     * replace its center with another view.
     */
    BorderPane borderPane;

    /**
     * Set only by UpdateDeviceDetails, either from the saved XML or as a new empty model. The add
     * button and the drop handler append to it and save it whole.
     */
    ProteusconfigurationSetupModel ProteusConfigurationModel;

    /**
     * Created in initialize and shared as the hover effect of both buttons; the exited handlers
     * clear it by setting the effect to null.
     */
    DropShadow dropShadow ;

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
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception{
        Parent anchorPane = null;
        // A new info view is built for the same device and pane each time, replacing this screen
        // as the pane's center.
        ProteusDeviceInfo nesoDeviceInfo = new ProteusDeviceInfo(deviceInfo, borderPane);
        anchorPane = nesoDeviceInfo.GetFeatureViewPane();

        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.acme-boards.example/proteus-kintex-7-usb-3-1-development-board/"));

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

        // A fresh Stage is passed as the dialog's owner. showOpenDialog blocks until the user
        // picks a file or cancels, and returns null on cancel, so cancelling does nothing.
        File confFile = bitFilechooser.showOpenDialog(new Stage());

        if(confFile != null){

            // Append and save happen before the view swap, so the new setup is written even if
            // building the view fails.
            ProteusConfigurationSetup configSetup = new ProteusConfigurationSetup(new BitStream(confFile));
            ProteusConfigurationModel.AddConfigurationSetup(configSetup);
            SaveConfigSetups();

            AnchorPane anchorPane = null;
            ProteusConfiguration ProteusAddConfig = new ProteusConfiguration(deviceInfo, borderPane);

            try {
                anchorPane = ProteusAddConfig.GetFeatureViewPane();
            } catch (IOException ex) {
                Logger.getLogger(ProteusAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
            }

            borderPane.setCenter(anchorPane);
        }
    }

    public void SaveConfigSetups(){
        try {

            // The whole model is serialised on each save, overwriting the file rather than
            // appending to it.
            JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The writer is closed by try-with-resources and writes UTF-8. Any failure, including
            // a missing settings directory, is only logged and never reaches the caller.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home")+ "/.numatolab/ifce/ProteusConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(ProteusConfigurationModel, writer);
            }
        }
        catch(Exception e){
            IFCEException.LogStackTrace(e);
        }
    }

    public void UpdateDeviceDetails() {

        lblDeviceName.setText(deviceInfo.getDeviceName());

        // Makes sure the settings directory exists before any later save writes into it. mkdirs
        // also creates missing parents, and its boolean result is ignored.
        File settingsDir = new File(System.getProperty("user.home")+ "/.numatolab/ifce/");

        //noinspection ResultOfMethodCallIgnored
        if (!settingsDir.exists()) {
            try{
                settingsDir.mkdirs();
            } catch(SecurityException e){
                IFCEException.LogStackTrace(e);
            }
        }

        File ProteusConfigurationSetups = new File(System.getProperty("user.home")+ "/.numatolab/ifce/ProteusConfigurationSetups.xml");
        // A missing file, or one that fails to parse, leaves an empty model, so the screen starts
        // with no saved setups instead of failing. Parse errors are logged.
        if(ProteusConfigurationSetups.exists()){

            try {

                JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                ProteusConfigurationModel = (ProteusconfigurationSetupModel)unmarshaller.unmarshal(ProteusConfigurationSetups);

            }
            catch(Exception e){
                IFCEException.LogStackTrace(e);
                ProteusConfigurationModel =  new ProteusconfigurationSetupModel();
            }
        }
        else {
            ProteusConfigurationModel =  new ProteusconfigurationSetupModel();
        }
    }

    @FXML
    private BorderPane DragTarget;

    @FXML
    private Label DargConfig;

    @FXML
    private Label supported;

    @FXML
    private Label prefer;
    public void initialize(URL location, ResourceBundle resources) {

        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        // Drag-over fires repeatedly while the pointer moves. On every event it dims the hints and
        // hides the button, and the exited handler below restores them.
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle( DragEvent event ) {
                /* data is dragged over the target */
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);
                /* only if the source is not the same as the target and the
                 * dragBoard of drag event contains files */

                if( event.getGestureSource() != DragTarget && event.getDragboard().hasFiles()) {
                    // Files are accepted only from sources other than the drop area itself;
                    // without this acceptance, no drop is delivered here.
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });

        DragTarget.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle( DragEvent event ) {
                DragTarget.setStyle("-fx-border-color: #d6d9dd");
                btnAddConfigSetup.setVisible(true);
                DargConfig.setDisable(false);
                supported.setOpacity(0.87);
                prefer.setOpacity(0.87);
            }
        } );



        DragTarget.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    // Each dropped file whose extension is exactly bit or bin is added, saved and
                    // followed by a view rebuild, and other files are ignored. Dropping two such
                    // files therefore saves twice and leaves the second view showing.
                    for (File file:db.getFiles()) {
                        String fileType = getFileExtension(file);
                        if (fileType.equals("bit") || fileType.equals("bin")){
                            ProteusConfigurationSetup configSetup = new ProteusConfigurationSetup(new BitStream(file));
                            ProteusConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();

                            AnchorPane anchorPane = null;
                            ProteusConfiguration ProteusAddConfig = new ProteusConfiguration(deviceInfo, borderPane);

                            try {
                                anchorPane = ProteusAddConfig.GetFeatureViewPane();
                            } catch (IOException ex) {
                                Logger.getLogger(ProteusAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(ProteusAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                            borderPane.setCenter(anchorPane);
                            // success becomes true once any file is added, and tells the drag
                            // source whether the drop completed.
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
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * starts the name. For example, design.v2.bit gives bit, .bit gives an empty string, and
     * Makefile gives an empty string. Case is kept, so X.BIT gives BIT and is not accepted.
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            return fileName.substring(fileName.lastIndexOf(".")+1);
        else return "";
    }
}
