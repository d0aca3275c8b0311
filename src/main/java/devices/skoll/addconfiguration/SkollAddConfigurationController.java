/*
 * Lets the user add a configuration bit stream for the board, either through a file dialog or by
 * dropping .bit or .bin files onto a target area. The list of setups is kept in an XML file in a
 * settings directory under the user's home. Before any setup is added, setDeviceInfo,
 * setBorderPane and UpdateDeviceDetails must all have run, because the handlers use the device
 * info, the border pane and the model that UpdateDeviceDetails loads or creates. Each added setup
 * is appended to that model, SaveConfigSetups writes the whole model back, and the border pane's
 * center then switches to the configuration view. A back button swaps in the device-info view
 * instead.
 */
package devices.skoll.addconfiguration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.skoll.configuration.SkollConfiguration;
import devices.skoll.configuration.SkollConfigurationSetup;
import devices.skoll.configuration.SkollconfigurationSetupModel;
import devices.skoll.deviceinfo.SkollDeviceInfo;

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

public class SkollAddConfigurationController implements Initializable
{

    @FXML
    Label lblDeviceName;


    /**
     * Set by setDeviceInfo; used for the name label and passed to every view this controller
     * builds.
     */
    private DeviceInfo deviceInfo;

    /**
     * The host layout whose center is replaced on every navigation, so it must be set before any
     * button or drop is used.
     */
    BorderPane borderPane;

    /**
     * Only UpdateDeviceDetails loads or creates this model; the add and drop handlers append to
     * it, and SaveConfigSetups writes all of it.
     */
    SkollconfigurationSetupModel skollConfigurationModel;

    /**
     * Built once in initialize and shared by both buttons' hover handlers, which set it on mouse
     * enter and clear it on mouse exit.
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

    public void setBorderPane(BorderPane borderPane)
    {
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
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception{
        Parent anchorPane = null;
        // Builds the device-info view for the same device and border pane and puts it in the
        // center, replacing this view.
        SkollDeviceInfo skollDeviceInfo = new SkollDeviceInfo(deviceInfo,borderPane) ;
        anchorPane = skollDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void ProductDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation in the platform's default browser; the checked
        // exceptions from building the URI or launching the browser propagate out of the handler.
        Desktop.getDesktop().browse(new URI("https://docs.example/skoll-kintex-7-fpga-module/"));

    }




    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) throws Exception
    {


        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        // The first filter accepts both stream kinds, and "All Files" lets any file through;
        // unlike the drop path, no extension check follows.
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin","*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));


        // Returns null when the dialog is cancelled, in which case nothing is added and the view
        // stays as it is.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null)
        {
            // The setup is appended to the in-memory model, and the whole model is rewritten to
            // disk before the view switches.
            SkollConfigurationSetup configSetup =  new SkollConfigurationSetup(new BitStream(confFile));;
            skollConfigurationModel.AddConfigurationSetup(configSetup);
            SaveConfigSetups();

            // Switch to the configuration view
            AnchorPane anchorPane = null;
            SkollConfiguration skollAddConfig = new SkollConfiguration(deviceInfo, borderPane) ;

            try
            {
                // An IOException here is logged and leaves anchorPane null; any other exception
                // propagates out of the handler.
                anchorPane = skollAddConfig.GetFeatureViewPane();
            } catch (IOException ex)
            {
                Logger.getLogger(SkollAddConfigurationController.class. getName()).log(Level.SEVERE, null, ex);
            }
            borderPane.setCenter(anchorPane);
        }

    }

    /**
     * Writes the entire model, not just the latest setup, as indented XML and replaces the file
     * each time. FileWriter does not create missing directories, so UpdateDeviceDetails must
     * already have made the settings directory. Any failure is logged and not rethrown, so callers
     * carry on as if the save succeeded.
     */
    public  void  SaveConfigSetups()
    {
        try {
            JAXBContext context  =  JAXBContext.newInstance(SkollconfigurationSetupModel.class);
            Marshaller marshaller =   context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // UTF-8 is named explicitly so the file's encoding does not depend on the platform's
            // default charset.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home")+"/.numatolab/ifce/SkollConfigurationSetups.xml", StandardCharsets.UTF_8))
            {
                marshaller.marshal(skollConfigurationModel, writer);
            }
        }
        catch (Exception e)
        {

            IFCEException.LogStackTrace(e);
        }
    }
    public  void  UpdateDeviceDetails()
    {
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // mkdirs also creates any missing parent directories; a SecurityException is logged and
        // the method continues to the load step.
        File settingsDir = new File(System.getProperty("user.home")+"/.numatolab/ifce/");
        if(!settingsDir.exists())
        {
            try
            {
                settingsDir.mkdirs();
            }
            catch(SecurityException e)
            {
                IFCEException.LogStackTrace(e);
            }
        }
        File skollConfigurationSetups  = new File(System.getProperty("user.home")+"/.numatolab/ifce/SkollConfigurationSetups.xml");
        // If the file exists but cannot be parsed, the error is logged and the model keeps its
        // previous value, or starts empty on the first call.
        if(skollConfigurationSetups.exists())
        {
            try {
                JAXBContext context  =  JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                Unmarshaller  unmarshaller  =  context.createUnmarshaller();
                // Parse without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (FileInputStream input = new FileInputStream(skollConfigurationSetups))
                {
                    XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
                    try
                    {
                        // The cast expects the file's root element to map to the model class; a
                        // mismatch throws and is handled by the catch below.
                        this.skollConfigurationModel  = (SkollconfigurationSetupModel)  unmarshaller.unmarshal(reader);
                    }
                    finally
                    {
                        reader.close();
                    }
                }
            } catch (Exception e) {

                IFCEException.LogStackTrace(e);
                if (this.skollConfigurationModel == null)
                {
                    this.skollConfigurationModel  =  new SkollconfigurationSetupModel();
                }
            }
        }
        else
        {
            // No file yet means first use, so the method starts with an empty model, which the
            // first save writes out.
            this.skollConfigurationModel  =  new SkollconfigurationSetupModel();

        }
    }
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1);
        dropShadow.setOffsetX(1);
        dropShadow.setColor(Color.web("#9055a2"));

        // Runs repeatedly while a drag moves over the target. Each time, it highlights the border,
        // hides the add button and dims the hints. It accepts a copy or move only when the gesture
        // carries files and did not start at the target itself.
        DragTarget.setOnDragOver(new EventHandler<DragEvent>() {
            public void handle(DragEvent event) {
                /* data is dragged over the target */
                DragTarget.setStyle("-fx-border-color: #007db8; -fx-border-width: 2");
                btnAddConfigSetup.setVisible(false);
                DargConfig.setDisable(true);
                supported.setOpacity(0.5);
                prefer.setOpacity(0.5);


                // Without acceptTransferModes the drop is refused, and the dropped handler below
                // never runs for this gesture.
                if (event.getGestureSource() != DragTarget &&
                        event.getDragboard().hasFiles()) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }

                event.consume();
            }
        });

        // Undoes the drag-over changes: it restores the normal border, shows the add button again
        // and returns the hints to 0.87 opacity.
        DragTarget.setOnDragExited(new EventHandler<DragEvent>() {
            public void handle(DragEvent event) {
                DragTarget.setStyle("-fx-border-color: #d6d9dd");
                btnAddConfigSetup.setVisible(true);
                DargConfig.setDisable(false);
                supported.setOpacity(0.87);
                prefer.setOpacity(0.87);



            }
        });

        DragTarget.setOnDragDropped(new EventHandler<DragEvent>()
        {

            public void handle(DragEvent event)
            {
                Dragboard db = event.getDragboard();
                boolean success  =  false;
                if (db.hasFiles())
                {
                    // Each file is checked on its own. For example, "a.bit" and "b.bin" are added,
                    // saved and shown, while "notes.txt" and "a.BIT" are skipped. With several
                    // matching files, the model is saved once per file and the center is replaced
                    // each time, ending on the view built for the last one.
                    for(File file:db.getFiles())
                    {
                        String fileType  =  getFileExtension(file);
                        if(fileType.equals("bit") || fileType.equals("bin"))
                        {
                            SkollConfigurationSetup configSetup =  new SkollConfigurationSetup(new BitStream(file));;
                            skollConfigurationModel.AddConfigurationSetup(configSetup);
                            SaveConfigSetups();
                            AnchorPane anchorPane = null;
                            SkollConfiguration skollAddConfig = new SkollConfiguration(deviceInfo,borderPane);
                            try
                            {
                                anchorPane = skollAddConfig.GetFeatureViewPane();
                            }
                            catch (IOException ex)
                            {
                                Logger.getLogger(SkollAddConfigurationController .class.getName()).log(Level.SEVERE, null, ex);
                            }
                            catch (Exception ex)
                            {
                                Logger.getLogger(SkollAddConfigurationController .class.getName()).log(Level.SEVERE, null, ex);
                            }
                            borderPane.setCenter(anchorPane);
                            // Becomes true once at least one file is added, and that value is what
                            // setDropCompleted reports back to the drag source.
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
     * Returns the text after the last dot, or an empty string when there is no dot or the dot is
     * the first character. For example, "design.v2.bit" gives "bit", ".bit" and "README" give "",
     * and "name." gives "".
     */
    private static String getFileExtension(File file)
    {
        String fileName = file.getName();
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            return fileName.substring(fileName.lastIndexOf(".")+1);
        else return "";
    }
}
