/*
 * Drives the screen where a user keeps a list of bitstream configuration setups for one device,
 * picks one, and starts a full run (erase, program, verify), a verify-only run or an erase on that
 * device. Each action builds a CallistoK7Configurator, registers this controller as its callback,
 * binds the progress bar and status label to a setup's progress and description, and runs the
 * configurator on a new thread; iAmDone reports back and ends the run on action 4 or 5. The setup
 * list lives in CallistoK7ConfigurationModel, which is written to an XML file under the user's
 * home by SaveConfigSetups and read back by InitializeUI and refreshConfiguration. The boolean
 * properties ConfigurationInProgress, ConfigurationDisabled and RunBtnDisable are shared by the
 * handlers and decide when Run and the other inputs are enabled. setDeviceInfo and setBorderPane
 * must be called before InitializeUI, which itself needs the FXML fields already injected.
 */
package devices.callistok7.configuration;

import bitstream.BitStream;

import devices.callistok7.addconfiguration.CallistoK7AddConfigurationView;
import devices.callistok7.deviceinfo.CallistoK7DeviceInfo;
import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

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

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

public class CallistoK7ConfigurationViewController implements CallistoK7Configurator.Callback, Initializable {

    /**
     * Passed to every CallistoK7Configurator created here and to the device-info and
     * add-configuration views; InitializeUI reads its device name, so it must be set before that
     * call.
     */
    public DeviceInfo deviceInfo;
    /**
     * Holds the setups shown in the list; InitializeUI and refreshConfiguration replace it with
     * the model read from the XML file, and SaveConfigSetups writes it back, so any change made to
     * it must be saved before the next refresh or it is lost.
     */
    CallistoK7configurationSetupModel CallistoK7ConfigurationModel;
    /**
     * True while a configurator thread runs; the listener installed in InitializeUI locks the list
     * and input when it turns true, unlocks them when it turns false, and copies the value into
     * ConfigurationDisabled. The action handlers set it true; it is set false when a run fails to
     * start or when iAmDone receives action 4 or 5.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Mirror of ConfigurationInProgress that the Run image's disable property is bound to, either
     * alone or together with an empty selection.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true and is set to false whenever a setup is selected, and back to true when the
     * selected setup's bitstream file is missing.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneCallistoK7Config;

    
    /**
     * The current selection of this list is the setup that Run, Verify, rename, delete and the
     * comments popup all act on.
     */
    @FXML
    public ListView<CallistoK7ConfigurationSetup> listConfigurationSetup;

    @FXML
    ImageView btnRun;

    /**
     * Rebound on every action to the progress property of the setup being worked on; the style's
     * accent turns green while running or on success, red on failure, and white when the selection
     * changes.
     */
    @FXML
    private ProgressBar ConfigurationInProgressBar;

    @FXML
    private Label configurationStatus;
    @FXML
    private ImageView statusImageView;
    @FXML
    private AnchorPane programDeviceAnchorPane;
    @FXML
    private Button backtoDevoceInfo;
    @FXML
    private Button programDevice;
    @FXML
    private Polygon programDeviceShape;
    @FXML
    ImageView eraseNow;
    @FXML
    ImageView verifyNow;
    @FXML
    private Hyperlink productDocumentation;
    @FXML
    private Hyperlink firmwareUpdate;

    @FXML
    private ImageView imgEditConfigurationName;
    @FXML
    private ImageView refresh;

    @FXML
    private Button btnAddConfigSetup;

    @FXML
    Label lblConfigurationName;

    @FXML
    private TextField txtConfigurationName;

    @FXML
    Label fileNamelbl;

    /**
     * One shadow created in initialize and shared by every hover handler and by the icons of the
     * comments popup.
     */
    DropShadow dropShadow;
    /**
     * Blank setup created by eraseNowOnMouseClicked only to carry progress and description during
     * an erase, which runs with no list selection; iAmDone writes into it whenever nothing is
     * selected.
     */
    CallistoK7ConfigurationSetup CallistoK7ConfigurationSetup;
    /**
     * Counts erases started and not yet reported; iAmDone checks it after verifyNowSelect to
     * choose the erase messages and resets it to 0 on action 4 or 5.
     */
    int eraseNowSelect = 0;
    /**
     * Counts verifies started and not yet reported; iAmDone checks it first, so a pending verify
     * wins over a pending erase, and resets it to 0 on action 4 or 5.
     */
    int verifyNowSelect = 0;
    /**
     * Serves both as the tooltip text of the edit icon and as a two-state flag: while it equals
     * the initial text the next click opens the name editor, otherwise the next click commits the
     * edit.
     */
    String editConfigName = "Click to edit configuration name";
    /**
     * Host pane whose center is swapped for the device-info view or the add-configuration view;
     * set through setBorderPane.
     */
    BorderPane borderPane;

    @FXML
    Label lblDeviceName;
    
    /**
     * Lets the user pick a .bin or .bit file, wraps it in a BitStream and a new setup, and adds it
     * to the model. Save and refresh run even when the dialog is cancelled, so the XML file is
     * rewritten from the current model and the list is reloaded from it either way.
     */
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
       FileChooser bitFilechooser = new FileChooser();
       bitFilechooser.setTitle("Open Configuration Stream");
       bitFilechooser.getExtensionFilters().addAll(
       new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
       new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
       new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
       new FileChooser.ExtensionFilter("All Files", "*.*"));
       // showOpenDialog blocks until the user chooses, and returns null on cancel.
       File confFile = bitFilechooser.showOpenDialog(new Stage());
       if(confFile!=null){
           CallistoK7ConfigurationSetup configSetup = new CallistoK7ConfigurationSetup(new BitStream(confFile));
           CallistoK7ConfigurationModel.AddConfigurationSetup(configSetup);
       }
       // Saving must come before the refresh, because refreshConfiguration replaces the model with
       // the file's content; in the opposite order the new setup would vanish from the list.
       SaveConfigSetups();
       refreshConfiguration();
    }

    /**
     * Full run on the selected setup: flags erase, program and verify, builds and initialises a
     * configurator for that setup, binds the bar and status label to the setup so the thread's
     * updates appear, and starts the thread. With no selection it only shows a warning.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {
        // The status text is shown and the old result icon hidden until iAmDone sets a new one.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Set before the try so the listener locks the list and input before the thread
            // starts; the catch sets it back to false, which unlocks them again when the
            // configurator cannot be built or started.
            ConfigurationInProgress.set(true);
            try {
                // These three flags on the setup tell the configurator which steps to perform; the
                // verify handler sets only verify.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                CallistoK7Configurator conf = new CallistoK7Configurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                CallistoK7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // bind replaces any earlier binding, such as the one left by a previous run or by
                // the blank erase setup.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                // The configurator runs off the FX application thread so the window keeps
                // responding; results arrive through iAmDone with this controller as the callback.
                Thread configThread = new Thread(conf);
                configThread.start();
            }
            catch (Exception e) {
               IFCEException.LogStackTrace(e);
               ConfigurationInProgress.set(false);
            }

        }
        else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Erases the device without a bitstream: the configurator gets only the device info, and the
     * list selection is cleared so iAmDone routes progress into the blank setup field.
     * ConfigurationInProgress is set true at once because erase does not depend on a selection.
     */
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        ConfigurationInProgress.set(true);

        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // With the selection null, iAmDone takes its else branches and uses the blank setup;
            // the selection listener also fires with null and does nothing because of its null
            // check.
            listConfigurationSetup.getSelectionModel().clearSelection();
        }
        try {
            CallistoK7Configurator conf = new CallistoK7Configurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            // A new object for each erase, so the bar and label bind to values not left over from
            // a previous erase.
            CallistoK7ConfigurationSetup = new CallistoK7ConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(CallistoK7ConfigurationSetup.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.textProperty().bind(CallistoK7ConfigurationSetup.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Incremented before the thread starts, so the counter is already set when the thread
            // reports completion and iAmDone picks the erase messages.
            eraseNowSelect++;
            configThread.start();
        }
        catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Same flow as the Run handler, but only the verify flag is set on the selected setup, and
     * verifyNowSelect marks the run so iAmDone reports verify messages.
     */
    @FXML
    void verifyNowOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);
            try {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                CallistoK7Configurator conf = new CallistoK7Configurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                CallistoK7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                Thread configThread = new Thread(conf);
                // Incremented just before start for the same reason as eraseNowSelect.
                verifyNowSelect++;
                configThread.start();
            }
            catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        }
        else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Opens the product documentation page in the system browser through Desktop; URI and IO
     * errors propagate out of the handler.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.example/callisto-kintex-7-usb-3-1-fpga-module/"));
    }
    /**
     * Builds the device-info view for the same device and host pane and puts it in the center of
     * borderPane, replacing this screen.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        CallistoK7DeviceInfo CallistoK7DeviceInfo1 = new CallistoK7DeviceInfo(deviceInfo, borderPane);
        anchorPane = CallistoK7DeviceInfo1.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * The hover handlers from here on come in pairs: entering applies the shared drop shadow, and
     * exiting removes it by setting the effect to null.
     */
    @FXML
    void onbtnEraseNowMouseEntered(MouseEvent event) {
        eraseNow.setEffect(dropShadow);
    }

    @FXML
    void onbtnEraseNowMouseExited(MouseEvent event) {
        eraseNow.setEffect(null);
    }

    @FXML
    void onbtnVerifyNowMouseEntered(MouseEvent event) {
        verifyNow.setEffect(dropShadow);
    }

    @FXML
    void onbtnVerifyNowMouseExited(MouseEvent event) {
        verifyNow.setEffect(null);
    }

    @FXML
    void onbtnRunMouseEntered(MouseEvent event) {
        btnRun.setEffect(dropShadow);
    }

    @FXML
    void onbtnRunMouseExited(MouseEvent event) {
        btnRun.setEffect(null);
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
    void onbtnRefreshMouseEntered(MouseEvent event) {
        refresh.setEffect(dropShadow);
    }

    @FXML
    void onbtnRefreshMouseExited(MouseEvent event) {
        refresh.setEffect(null);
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
     * A new tooltip is installed on each hover, so its text always shows the current mode held in
     * editConfigName.
     */
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditConfigurationName.setEffect(dropShadow);
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditConfigurationName.setEffect(null);
    }

    /**
     * Acts only when a setup is selected. In the first mode it hides the name label, shows the
     * text field filled with the current name, focuses it and swaps the icon. In the second mode
     * it writes the text to the label and the selected setup, saves, refreshes and returns to the
     * first mode.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0) {
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            }
            else {
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                // The list's items are the model's own list (set in InitializeUI and
                // refreshConfiguration), so renaming the item renames the setup held by the model
                // that SaveConfigSetups writes.
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                CallistoK7ConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                CallistoK7ConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                // Save before refresh, since the refresh reloads the model from the file.
                SaveConfigSetups();
                refreshConfiguration();
                editConfigName = "Click to edit configuration name";
            }
        }

    }

    /**
     * Cancels the rename: the text field is hidden without copying its text, so the label keeps
     * the old name, and the icon and mode return to their initial state.
     */
    @FXML
    void onConfigNameKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }

    /**
     * Fired when Enter is pressed in the name field; commits the rename exactly like the second
     * branch of onImgEditDeviceNameClick.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        CallistoK7ConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        CallistoK7ConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }

    /**
     * Reloads the setups from the XML file and restores the selection.
     */
    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        refreshConfiguration();
    }

    /**
     * Must be called before InitializeUI, which reads the device name from this value.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Needed by the back button and by the row delete action, which both replace the center of
     * this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Writes the whole model as formatted XML to the setups file under the user's home, replacing
     * its content. Errors are logged and not thrown, so callers carry on and a later refresh reads
     * whatever file is left.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // try-with-resources closes the writer even when marshalling throws; the directory
            // must already exist, which InitializeUI and refreshConfiguration ensure.
            try (FileWriter setupsWriter = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(CallistoK7ConfigurationModel, setupsWriter);
            }

        }
        catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Sets up the screen once after the FXML is loaded: hides status and name editor, shows the
     * device name, makes sure the settings directory exists, loads the model, fills the list,
     * installs the row factory, and binds Run and the listeners that react to runs and selection
     * changes.
     */
    public void InitializeUI() {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // mkdirs also creates missing parent directories; only a SecurityException is caught here,
        // and any other failure shows up later when the file is written.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            }
            catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File CallistoK7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml");
        // Unlike refreshConfiguration, a failed read here falls back to an empty model, so the
        // model is never null once this method returns.
        if (CallistoK7ConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // DTDs and external entities are not needed to read the saved setups
                XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader setupsReader = xmlInputFactory.createXMLStreamReader(new StreamSource(CallistoK7ConfigurationSetups));
                CallistoK7ConfigurationModel = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(setupsReader);
            }
            catch (Exception e) {
                IFCEException.LogStackTrace(e);
                CallistoK7ConfigurationModel = new CallistoK7configurationSetupModel();
            }
        }
        else {
            CallistoK7ConfigurationModel = new CallistoK7configurationSetupModel();
        }
        // The list shows the model's own observable list, so adding or removing setups on the
        // model updates the list at once.
        ObservableList<CallistoK7ConfigurationSetup> configurationSetupList = CallistoK7ConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);

        // one toggle group shared by the radio buttons of all cells
        final ToggleGroup group = new ToggleGroup();
        // Each call to updateItem rebuilds the whole row from scratch: radio button, name,
        // comments icon and link on the left, status text, status image and delete icon on the
        // right.
        listConfigurationSetup.setCellFactory(new Callback<ListView<CallistoK7ConfigurationSetup>, ListCell<CallistoK7ConfigurationSetup>>() {
            @Override
            public ListCell<CallistoK7ConfigurationSetup> call(ListView<CallistoK7ConfigurationSetup> listView) {
                ListCell<CallistoK7ConfigurationSetup> configSetupCell = new ListCell<CallistoK7ConfigurationSetup>() {
                   @Override
                    protected void updateItem(final CallistoK7ConfigurationSetup item, boolean bln) {
                        super.updateItem(item, bln);
                        // bln is the cell's empty flag; empty or null cells take the else branch,
                        // which clears text and graphic so reused cells show no stale row.
                        if (!bln && item != null) {
                           HBox leftHBox = new HBox();
                           HBox rightHBox = new HBox();
                           final RadioButton selectRadioButton = new RadioButton();
                           selectRadioButton.setMinWidth(30);
                           selectRadioButton.setMinHeight(30);
                           // All radio buttons share one group, so checking one row unchecks the
                           // others.
                           selectRadioButton.setToggleGroup(group);
                           selectRadioButton.setStyle("-fx-selected-color: red;");
                           // The bidirectional binding keeps the radio button and the setup's
                           // selected flag equal; refreshConfiguration uses that flag to restore
                           // the selection, and SaveConfigSetups writes it with the setup.
                           selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());
                           selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                                    // Only a radio becoming checked matters; the previous radio
                                    // turning off fires with false and is ignored.
                                    if (isNowSelected) {
                                        // getIndex is read when the change happens, so it is this
                                        // cell's index at that moment, which the list selection
                                        // then follows.
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // An empty configuration name falls back to the file name:
                                        // name "" with file "a.bit" shows "a.bit", while name
                                        // "Board A" shows "Board A".
                                        lblConfigurationName.setText(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileName() : item.getBitStreamconfigName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1);
                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1);
                                        btnRun.setOpacity(1);
                                        RunBtnDisable.set(false);
                                        // From here Run follows RunBtnDisable, which was just set
                                        // false; the selection listener may bind it to another
                                        // property again.
                                        btnRun.disableProperty().bind(RunBtnDisable);
                                    }
                                }
                            });
                           final Label lblSetupname = new Label();
                           lblSetupname.setMinWidth(-1);
                           lblSetupname.setMaxWidth(-1);
                           // The choice is made once when the row is built: if the name is empty
                           // at that time the label tracks the file name property until updateItem
                           // runs again.
                           lblSetupname.textProperty().bind(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileNameProperty() : item.getBitStreamconfigNameProperty());
                           lblSetupname.getStyleClass().add("Saturn-16bit");
                           ImageView commentsImageView = new ImageView();
                           commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                           commentsImageView.setFitHeight(10);
                           commentsImageView.setFitWidth(12);

                           HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                           leftHBox.setAlignment(Pos.CENTER_RIGHT);
                           final Label SeeComments = new Label("See comments");
                           SeeComments.setOpacity(0.7);
                           SeeComments.getStyleClass().add("see-comments");
                           // Both the icon and the "See comments" label open commentsPopup, which
                           // works on the list's selected setup.
                           commentsImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                               @Override
                               public void handle(MouseEvent event) {
                                   commentsPopup();
                               }
                           });
                           SeeComments.setOnMouseClicked(new EventHandler<MouseEvent>() {
                               @Override
                               public void handle(MouseEvent event) {
                                   commentsPopup();
                               }
                           });

                           leftHBox.getChildren().addAll(selectRadioButton, lblSetupname, commentsImageView, SeeComments);
                           final Label statusLabel;
                           statusLabel = new Label();
                           HBox.setHgrow(statusLabel, Priority.ALWAYS);
                           rightHBox.setAlignment(Pos.CENTER_RIGHT);
                           statusLabel.getStyleClass().add("SRAM-Erased");
                           // Tracks the setup's action description, so text written by the running
                           // configurator shows in the row.
                           statusLabel.textProperty().bind(item.getActionDescription());
                           ImageView satusImageView = new ImageView();
                           satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                           satusImageView.setFitWidth(20);
                           satusImageView.setFitHeight(20);
                           // The green check set above is overridden by this binding; iAmDone sets
                           // the setup's image to the error icon when a verify or full run fails.
                           satusImageView.imageProperty().bind(item.getPath().imageProperty());
                           ImageView deleteImageView = new ImageView();
                           deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                           deleteImageView.setFitWidth(12);
                           deleteImageView.setFitHeight(15);
                           // Removes the list's selected setup and saves. If the list is then
                           // empty the add-configuration view replaces this screen; otherwise a
                           // refresh reloads the file and picks a selection again.
                           deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                               @Override
                               public void handle(MouseEvent event) {
                                   CallistoK7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                   if (selectedItem != null) {
                                       CallistoK7ConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                       SaveConfigSetups();
                                   }
                                   if (listConfigurationSetup.getItems().size() == 0) {
                                       // borderPane here is the controller's field, since the
                                       // local BorderPane of the same name is declared further
                                       // down in updateItem.
                                       CallistoK7AddConfigurationView callistoK7AddConfiguration = new CallistoK7AddConfigurationView(deviceInfo, borderPane);
                                       try {
                                           borderPane.setCenter(callistoK7AddConfiguration.GetFeatureViewPane());
                                       }
                                       catch (IOException ex) {
                                           // This failure is logged through java.util.logging at
                                           // SEVERE, unlike the other failures here, which go
                                           // through IFCEException.LogStackTrace.
                                           Logger.getLogger(CallistoK7ConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                       }
                                   }
                                   else {
                                       refreshConfiguration();
                                   }
                               }
                           });
                           rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView);
                           rightHBox.setSpacing(20);
                           leftHBox.setSpacing(20);
                           leftHBox.setPadding(new Insets(0, 0, 0, 20));
                           rightHBox.setPadding(new Insets(0, 20, 0, 0));
                           // This local pane lays out the row with the left box on the left and
                           // the status box on the right, and becomes the cell's graphic.
                           BorderPane borderPane = new BorderPane();
                           borderPane.setRight(rightHBox);
                           borderPane.setLeft(leftHBox);
                           setStyle("-fx-border-color: #e9ebed;");
                           setGraphic(borderPane);

                       }
                       else {
                           setText(null);
                           setGraphic(null);
                       }
                   }

                };
                refreshConfiguration();
                return configSetupCell;
            }
        }
        );

        // Run starts disabled while nothing is selected or while a run is in progress; later bind
        // calls replace this binding.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
                if (newVal) {
                    // Making the list ignore the mouse during a run keeps its selection fixed,
                    // which iAmDone reads to decide where results go.
                    listConfigurationSetup.setMouseTransparent(true);
                    // Besides this screen's inputs, the IfceUtil singleton is asked to disable,
                    // and later enable, input across the application.
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                }
                else {                                       
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                // Copying the value into ConfigurationDisabled disables Run whenever it is bound
                // to that property.
                ConfigurationDisabled.set(newVal);
            }
        });

        // If the selected setup's bitstream file still exists, Run follows ConfigurationDisabled;
        // if the file is missing, Run is disabled through RunBtnDisable instead. In both cases any
        // earlier status is hidden and the bar accent is reset.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CallistoK7ConfigurationSetup>() {
            @Override
            public void changed(ObservableValue<? extends CallistoK7ConfigurationSetup> ob, CallistoK7ConfigurationSetup oldVal, CallistoK7ConfigurationSetup newVal) {
                // A null selection, as after eraseNow clears it, or a setup with no file path,
                // leaves everything as it is.
                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    final File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    if (bitStreamFile.exists()) {
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);
                        // Marks the setup selected, which checks its radio button through the cell
                        // binding and lets refreshConfiguration restore it.
                        newVal.setSelected(true);
                    }
                    else {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    // The white accent hides the green or red color left by the last result.
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                }
            }
        });
    }

    /**
     * Rereads the XML file into the model, or starts an empty model when the file is missing,
     * shows its list, restores the selection and updates the name labels and buttons. When reading
     * fails the current model is kept, unlike in InitializeUI.
     */
    public void refreshConfiguration() {
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            }
            catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File CallistoK7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7ConfigurationSetups.xml");
        if (CallistoK7ConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // DTDs and external entities are not needed to read the saved setups
                XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader setupsReader = xmlInputFactory.createXMLStreamReader(new StreamSource(CallistoK7ConfigurationSetups));
                CallistoK7ConfigurationModel = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(setupsReader);
            }
            catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        }
        else {
            CallistoK7ConfigurationModel = new CallistoK7configurationSetupModel();
        }
        ObservableList<CallistoK7ConfigurationSetup> configurationSetupList = CallistoK7ConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);

        // j counts the setups found marked as selected; the break stops at the first, so it ends
        // as 0 or 1.
        int j = 0;
        // Trace: setups [A no, B yes, C no] select index 1 with j = 1; setups [A no, B no] select
        // nothing here, j stays 0, and index 1 is selected below.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {
            if (listConfigurationSetup.getItems().get(i).isSelected()) {
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            }
            else if (listConfigurationSetup.getItems().size() - 1 == 0) {
                listConfigurationSetup.getSelectionModel().select(i);
            }
        }

        // nothing marked as selected: fall back to the last setup
        if (j == 0) {
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }
        CallistoK7ConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        // Same empty-name fallback to the file name as in the row's radio listener.
        lblConfigurationName.setText(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileName() : item.getBitStreamconfigName());
        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
        btnRun.setOpacity(1);
        // Every refresh ends with Run, Verify and Erase enabled and Run bound to RunBtnDisable.
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable);
        verifyNow.setDisable(false);
        eraseNow.setDisable(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

    }

    @Override
    public void prog_update(int action, double Progress) {

    }

    /**
     * Receives results from a configurator. Progress and action go into the selected setup, or
     * into the blank erase setup when nothing is selected; on action 4 or 5 the run ends, the
     * status text and icon are set according to which action started, the bar is filled and
     * colored, and the setups are saved.
     */
    @Override
    public void iAmDone(final int Action, final int Progress) {
        // A selection means a full run or a verify is in progress; no selection means an erase,
        // since eraseNow cleared it.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        }
        else {
            CallistoK7ConfigurationSetup.setProgress(Progress);
            CallistoK7ConfigurationSetup.setAction(Action);
        }

        // Action 4 reports success, 5 reports failure
        if (Action == 4 || Action == 5) {
            // Setting this false fires the listener that unlocks the list and input and re-enables
            // Run.
            ConfigurationInProgress.set(false);

            if (Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // The counter checked here is reset to 0 so the next action is not taken for a
                // verify; when neither counter is set the result is reported as a full run.
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }
                else if (eraseNowSelect > 0) {
                    // The erase has no list item whose description could carry the message, so the
                    // label is bound to a new standalone property.
                    StringProperty StringName = new SimpleStringProperty("Erase completed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                }
                else {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Configuration completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                }
                // Progress is set to 100 on whichever setup carried the action, and the bar is
                // bound to it so it shows full with the success color.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }
                else {
                    CallistoK7ConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(CallistoK7ConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }
            }
            else if (Action == 5) {
                statusImageView.setVisible(true);
                configurationStatus.setVisible(true);
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    // Sets the setup's image to the error icon, and the row's status image is
                    // bound to it, so the row shows the failure too.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }
                else if (eraseNowSelect > 0) {
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                }
                else {
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
                // Same as the success case, but the bar's accent is red.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
                else {
                    CallistoK7ConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(CallistoK7ConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }
            // Saving after every finished or failed action keeps the setups' current state in the
            // file across restarts.
            SaveConfigSetups();
        }

    }

    /**
     * Disables navigation, program, erase, verify, both links, add and rename while a run is in
     * progress, and halves the opacity of the program shape and the erase icon. Run is not touched
     * here, since it follows ConfigurationDisabled.
     */
    public void DisableUserInput() {
        backtoDevoceInfo.disableProperty().setValue(Boolean.TRUE);
        programDevice.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.setOpacity(0.500);
        eraseNow.disableProperty().setValue(Boolean.TRUE);
        eraseNow.setOpacity(0.500);
        verifyNow.disableProperty().setValue(Boolean.TRUE);
        productDocumentation.disableProperty().setValue(Boolean.TRUE);
        firmwareUpdate.disableProperty().setValue(Boolean.TRUE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.TRUE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.TRUE);
    }

    /**
     * Exact inverse of DisableUserInput, restoring full opacity.
     */
    public void EnableUserInput() {
        backtoDevoceInfo.disableProperty().setValue(Boolean.FALSE);
        programDevice.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.setOpacity(1);
        eraseNow.disableProperty().setValue(Boolean.FALSE);
        eraseNow.setOpacity(1);
        verifyNow.disableProperty().setValue(Boolean.FALSE);
        productDocumentation.disableProperty().setValue(Boolean.FALSE);
        firmwareUpdate.disableProperty().setValue(Boolean.FALSE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);
    }

    /**
     * Called by the FXML loader after the fields are injected; builds the shared hover shadow with
     * a one-pixel offset in both directions and the color given.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));
    }

    /**
     * Opens a modal, undecorated window for the selected setup's comments. A label shows them and
     * a click turns it into an editor; Tab saves, Escape discards, and the save and close icons
     * save only changed text. The trash icon clears the comments. The index and setup are captured
     * when the window opens, so its edits go to that setup even if the selection changes.
     */
    public void commentsPopup() {
        final CallistoK7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        final int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        if (selectedItem != null) {
            final Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            final HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            final StackPane sp = new StackPane();
            // The text area and label are stacked with only one visible at a time; the label is
            // added last, so it sits on top, and the editor starts hidden.
            final TextArea txtComments = new TextArea(selectedItem.getComments());

            txtComments.setVisible(false);
            txtComments.setPrefWidth(550);
            txtComments.setPrefHeight(400);
            txtComments.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");
            final Label lbl = new Label(selectedItem.getComments());
            lbl.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");
            lbl.setPrefWidth(550);
            lbl.setPrefHeight(400);
            lbl.setWrapText(true);
            lbl.setOnMouseEntered(new EventHandler<MouseEvent>() {
               @Override
                public void handle(final MouseEvent ke) {
                }
            });
            lbl.setOnMouseExited(new EventHandler<MouseEvent>() {
               @Override
                public void handle(final MouseEvent ke) {
                }
            });
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent ke) {
                    // Tab saves the editor text and switches back to the label view.
                    if (ke.getCode().equals(KeyCode.TAB)) {
                        saveComments(lbl, txtComments, index, selectedItem);

                    }
                    // Escape hides the editor and copies the label back into it, so unsaved edits
                    // are discarded.
                    if (ke.getCode().equals(KeyCode.ESCAPE)) {
                        lbl.setVisible(true);
                        txtComments.setVisible(false);
                        txtComments.setText(lbl.getText());
                    }
                }

            });
            lbl.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    lbl.setVisible(false);
                    txtComments.setVisible(true);
                    txtComments.setText(lbl.getText());
                    txtComments.requestFocus();
                }
            });
            sp.getChildren().addAll(txtComments, lbl);
            sp.setAlignment(Pos.CENTER);
            final ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Clears the comments of the setup at the index captured when the window
                    // opened, then saves, refreshes and closes.
                    listConfigurationSetup.getItems().get(index).setComments("");

                    CallistoK7ConfigurationModel.AddConfigurationSetup(selectedItem);
                    CallistoK7ConfigurationModel.RemoveConfigurationSetup(selectedItem);

                    SaveConfigSetups();
                    refreshConfiguration();
                    stage.close();

                }
            });
            deleteImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    deleteImageView.setEffect(dropShadow);
                }
            });
            deleteImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    deleteImageView.setEffect(null);
                }
            });
            final ImageView saveImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            saveImageView.setFitWidth(25);
            saveImageView.setFitHeight(25);
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Saves only when the label or the editor holds text and the editor differs
                    // from the stored comments: stored "x" with editor "x" saves nothing; stored
                    // "x" with editor "" and label "x" saves the empty text; all three empty saves
                    // nothing.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) {
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    stage.close();
                    refreshConfiguration();
                }
            });
            saveImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    saveImageView.setEffect(dropShadow);
                }
            });
            saveImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    saveImageView.setEffect(null);
                }
            });

            VBox vBox = new VBox();
            vBox.setSpacing(50);
            vBox.setAlignment(Pos.CENTER);
            // Clicking the icon column, like the header below, only copies the editor text into
            // the label and shows the label again; nothing is saved until save, close or Tab.
            vBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());

                }
            });
            vBox.getChildren().addAll(saveImageView, deleteImageView);

            hBox.setSpacing(10);
            hBox.getChildren().addAll(sp, vBox);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(20, 20, 20, 20));

            final HBox mainHBox = new HBox();
            mainHBox.setSpacing(10);
            final HBox leftHBox = new HBox();
            final ImageView commentsImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
            commentsImageView.setFitHeight(15);
            commentsImageView.setFitWidth(18);

            final Label configNameLabel = new Label("Comments: " + selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
            leftHBox.setSpacing(10);
            leftHBox.setPadding(new Insets(10, 10, 10, 10));
            leftHBox.getChildren().addAll(commentsImageView, configNameLabel);
            leftHBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());

                }

            });

            HBox.setHgrow(leftHBox, Priority.ALWAYS);
            leftHBox.setAlignment(Pos.CENTER_LEFT);
            final HBox rightHBox = new HBox();
            rightHBox.setSpacing(10);
            rightHBox.setPadding(new Insets(10, 10, 10, 10));

            final ImageView closeImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Close Window Icon.png").toExternalForm()));
            closeImageView.setFitHeight(18);
            closeImageView.setFitWidth(18);
            closeImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    closeImageView.setEffect(dropShadow);
                }
            });
            closeImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(final MouseEvent ke) {
                    closeImageView.setEffect(null);
                }
            });
            closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // The close icon applies the same save rule as the save icon, then refreshes
                    // and closes.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) {
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    refreshConfiguration();

                    stage.close();
                }
            });

            rightHBox.getChildren().add(closeImageView);
            HBox.setHgrow(rightHBox, Priority.ALWAYS);
            rightHBox.setAlignment(Pos.CENTER_RIGHT);

            mainHBox.getChildren().add(leftHBox);
            mainHBox.getChildren().add(rightHBox);

            mainHBox.setMinWidth(600);
            mainHBox.setMinHeight(20);
            mainHBox.setPadding(new Insets(10, 10, 10, 10));
            mainHBox.setStyle("-fx-background-color: #107eb4");

            bp.setTop(mainHBox);
            bp.setCenter(hBox);
            bp.setStyle("-fx-border-color: #bfbfbf");
            stage.setScene(new Scene(bp, 650, 300));
            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
            // An application-modal window blocks input to the other windows of the application
            // until it closes.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            // show returns at once, unlike showAndWait, so commentsPopup ends here and all saving
            // happens later in the handlers.
            stage.show();

        }
    }

    /**
     * Shows the editor text in the label, writes it to the setup at the given index and saves the
     * model to XML. It does not refresh the list; the save and close handlers do that themselves.
     */
    public void saveComments(Label lbl, TextArea txtComments, int index, CallistoK7ConfigurationSetup selectedItem) {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        CallistoK7ConfigurationModel.AddConfigurationSetup(selectedItem);
        CallistoK7ConfigurationModel.RemoveConfigurationSetup(selectedItem);

        SaveConfigSetups();
    }

}
