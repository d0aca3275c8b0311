/*
 * Runs a JavaFX screen that lists saved bit-stream configuration setups and starts erase, full
 * program or verify jobs for a device. The setup list lives in a JAXB model. refreshConfiguration
 * re-reads that model from an XML file under the user's home directory, and SaveConfigSetups
 * writes it back after each add, rename, comment change, delete and finished job. Each job is a
 * ProteusConfigurator run on its own Thread. It reports back through iAmDone, which updates the
 * selected setup, or a standalone setup during an erase, and clears ConfigurationInProgress; a
 * listener on that flag locks and unlocks the controls. setDeviceInfo and setBorderPane must be
 * called before InitializeUI, which creates the model and the list cells the handlers depend on.
 */
package devices.proteus.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.proteus.addconfiguration.ProteusAddConfigurationView;
import devices.proteus.deviceinfo.ProteusDeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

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
import javafx.scene.control.Control;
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

public class ProteusConfigurationViewController implements ProteusConfigurator.Callback, Initializable {

    /**
     * Passed to every ProteusConfigurator and to the views this screen navigates to. InitializeUI
     * reads its device name, so it must be set first.
     */
    public DeviceInfo deviceInfo;
    /**
     * Holds the list the ListView shows. Every reload from disk replaces this object and re-points
     * the ListView at the new model's list.
     */
    ProteusconfigurationSetupModel proteusConfigurationModel;

    /**
     * True while a job runs. The listener in InitializeUI disables input while it is true and
     * copies its value into ConfigurationDisabled. It is cleared by iAmDone on codes 4 and 5, or
     * when starting a job throws.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * One input of the run button's disable binding. It follows ConfigurationInProgress, so the
     * button stays disabled while a job runs.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * A second disable source for btnRun. Several places rebind btnRun.disableProperty() to this
     * or to ConfigurationDisabled, and each bind replaces the previous one, so only the latest
     * bind takes effect.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneProteusConfig;

    @FXML
    public ListView<ProteusConfigurationSetup> listConfigurationSetup;

    @FXML
    ImageView btnRun;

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
     * Built in initialize and shared as the hover effect by every icon and button, including those
     * in the comments popup.
     */
    DropShadow dropShadow;
    /**
     * A setup that belongs to no list row and is used only for erase runs. eraseNowOnMouseClicked
     * clears the selection, so iAmDone falls back to this object for progress.
     */
    ProteusConfigurationSetup proteusConfigurationSetup;

    /**
     * Nonzero only while an erase or verify job started from this screen is pending. iAmDone
     * checks verifyNowSelect first, then eraseNowSelect, to choose the status message, and resets
     * the one it used to 0. A full run leaves both at 0.
     */
    int eraseNowSelect = 0;
    int verifyNowSelect = 0;
    /**
     * Serves as the tooltip text and also as the state flag of the rename toggle.
     * onImgEditDeviceNameClick compares it with the first literal, so both literals here and in
     * the handlers must stay identical.
     */
    String editConfigName = "Click to edit configuration name";
    /**
     * The host pane whose center is swapped when navigating back to device info or to the
     * add-configuration view.
     */
    BorderPane borderPane;

    @FXML
    Label lblDeviceName;

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event)
    {
        // The first filter accepts both .bin and .bit. The last one lets any file be picked.
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));

        // Returns null if the dialog is cancelled, and then no setup is added.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            ProteusConfigurationSetup configSetup = new ProteusConfigurationSetup(new BitStream(confFile));
            proteusConfigurationModel.AddConfigurationSetup(configSetup);
        }

        // Runs even when the dialog is cancelled, so the XML file is rewritten and then re-read.
        // refreshConfiguration also resets the selection and the labels.
        SaveConfigSetups();
        refreshConfiguration();
    }

    @FXML
    void btnRunOnMouseClicked(MouseEvent event)
    {
        // Shows the status label and hides the previous result icon before anything is started.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Set before the configurator is built. If construction or startup throws, the catch
            // block clears it again so the controls unlock.
            ConfigurationInProgress.set(true);

            try {

                // A full run enables all three steps on the selected setup.
                // verifyNowOnMouseClicked sets a different combination on the same object, so
                // these flags must be set on every run.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                
                // The configurator gets the selected setup, whose erase/program/verify flags were
                // just set. The progress callback is attached before the thread starts, so no
                // report is missed.
                ProteusConfigurator conf = new ProteusConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);

                //Binding progress bar with progress
                ProteusConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // bind replaces any earlier binding, such as one left over from a previous erase's
                // standalone setup.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                //Binding status text with action description
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                // The job runs off the UI thread. If setup or start throws, the error is
                // logged and ConfigurationInProgress is cleared.
                Thread configThread = new Thread(conf);
                configThread.start();

            }catch(Exception e){
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        }else{
            // With no selection, nothing starts and ConfigurationInProgress is left unchanged.
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();

        }
    }

    @FXML
    void eraseNowOnMouseClicked(MouseEvent event)
    {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        // Unlike the run and verify handlers, an erase needs no selected setup, so the flag is set
        // unconditionally.
        ConfigurationInProgress.set(true);

        // Clearing the selection makes iAmDone take its else branches, so progress goes to the
        // standalone proteusConfigurationSetup created below.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().clearSelection();
        }

        try {
            // This constructor takes only deviceInfo and no setup, unlike the run and verify
            // handlers.
            ProteusConfigurator conf = new ProteusConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);

            // A fresh standalone setup for each erase, so its progress and description start blank
            // and the bar and label bound below follow only this job.
            proteusConfigurationSetup = new ProteusConfigurationSetup();

            //Binding progress bar with progress
            ConfigurationInProgressBar.progressProperty().bind(proteusConfigurationSetup.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            //Binding status text with action description
            configurationStatus.textProperty().bind(proteusConfigurationSetup.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

            Thread configThread = new Thread(conf);
            // Incremented before the thread starts, so iAmDone already sees a nonzero value when
            // it reports completion or failure and shows the erase messages.
            eraseNowSelect++;
            configThread.start();

        }catch(Exception e){
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    @FXML
    void verifyNowOnMouseClicked(MouseEvent event)
    {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);

            try {

                // Verify-only: erase and program are turned off on the selected setup before it is
                // handed to the configurator.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);

                ProteusConfigurator conf = new ProteusConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);

                //Binding progress bar with progress
                ProteusConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                //Binding status text with action description
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                Thread configThread = new Thread(conf);
                // Marks this job as a verify so iAmDone shows "Verify completed" or "Verify
                // failed". iAmDone checks this counter before the erase counter.
                verifyNowSelect++;
                configThread.start();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception
    {
        // Builds a new device-info view for the same device and host pane, then puts its root into
        // the center of the shared BorderPane.
        Parent anchorPane = null;

        ProteusDeviceInfo proteusDeviceInfo = new ProteusDeviceInfo(deviceInfo, borderPane);
        anchorPane = proteusDeviceInfo.GetFeatureViewPane();

        borderPane.setCenter(anchorPane);
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product page in the system browser through AWT Desktop. URI and IO errors are
        // passed to the caller.
        java.awt.Desktop.getDesktop().browse(new URI("https://docs.example/proteus-kintex-7-usb-3-1-development-board/"));
    }

    /**
     * These enter/exit pairs add the shared drop shadow on hover and remove it on exit.
     */
    @FXML
    void onbtnEraseNowMouseEntered(MouseEvent event)
    {
        eraseNow.setEffect(dropShadow);
    }

    @FXML
    void onbtnEraseNowMouseExited(MouseEvent event)
    {
        eraseNow.setEffect(null);
    }

    @FXML
    void onbtnVerifyNowMouseEntered(MouseEvent event)
    {
        verifyNow.setEffect(dropShadow);
    }

    @FXML
    void onbtnVerifyNowMouseExited(MouseEvent event)
    {
        verifyNow.setEffect(null);
    }

    @FXML
    void onbtnRunMouseEntered(MouseEvent event)
    {
        btnRun.setEffect(dropShadow);
    }

    @FXML
    void onbtnRunMouseExited(MouseEvent event)
    {
        btnRun.setEffect(null);
    }

    @FXML
    void onbtnAddConfigMouseEntered(MouseEvent event)
    {
        btnAddConfigSetup.setEffect(dropShadow);
    }

    @FXML
    void onbtnAddConfigMouseExited(MouseEvent event)
    {
        btnAddConfigSetup.setEffect(null);
    }

    @FXML
    void onbtnRefreshMouseEntered(MouseEvent event)
    {
        refresh.setEffect(dropShadow);
    }

    @FXML
    void onbtnRefreshMouseExited(MouseEvent event)
    {
        refresh.setEffect(null);
    }

    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event)
    {
        backtoDevoceInfo.setEffect(dropShadow);
    }

    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event)
    {
        backtoDevoceInfo.setEffect(null);
    }
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event)
    {
        imgEditConfigurationName.setEffect(dropShadow);
        // Installs a new tooltip on each hover, so it always shows the current value of
        // editConfigName, the prompt for whichever edit state is active.
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event)
    {
        imgEditConfigurationName.setEffect(null);
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event)
    {
        // Does nothing when no row is selected, so the index lookups below never see -1.
        if(listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0 ) {
            // First click: the text field replaces the label, starts with the current name, takes
            // focus, and the icon switches to the enter image.
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            } else {
                // Second click commits the edit. The label takes the typed text, and the selected
                // row's setup gets it as its configuration name.
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                // The model is updated through its add and remove calls in this order, then saved.
                // refreshConfiguration then reloads the list from the saved file.
                proteusConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                proteusConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                SaveConfigSetups();
                refreshConfiguration();
                // Returns the toggle to its first state so the next click starts a new edit.
                editConfigName = "Click to edit configuration name";
            }
        }
    }

    @FXML
    void onConfigNameKeyPressed( KeyEvent e){
        // Escape abandons the rename. The label keeps its old text, the icon and state flag reset,
        // and nothing is saved.
        if(e.getCode().toString() == "ESCAPE"){
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage( new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        // Pressing Enter in the name field commits it with the same steps as the second click on
        // the edit icon. It uses the selected index, so a row must be selected.
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        proteusConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        proteusConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }

    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        // Discards the in-memory model and reloads it from the XML file, which also resets the
        // selection and the labels.
        refreshConfiguration();
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    public void SaveConfigSetups()
    {
        //Write Configuration XML
        try {
            // Marshals the whole model in one go, so the file is fully rewritten each time and
            // reflects only what the model holds now.
            JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);

            //create marshaller
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            //create XML file
            try (FileWriter writer = new FileWriter(System.getProperty("user.home")+"/.numatolab/ifce/ProteusConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(proteusConfigurationModel, writer);
            }
        }catch(Exception e){
            IFCEException.LogStackTrace(e);
        }
    }

    public void InitializeUI()
    {
        // Status widgets and the rename field stay hidden until a job or an edit shows them.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);

        // Reads the device name, so setDeviceInfo must have been called first.
        lblDeviceName.setText(deviceInfo.getDeviceName());

        // Creates the settings directory if it is missing. The mkdirs result is not checked, and
        // only a SecurityException is caught and logged.
        File settingsDir = new File(System.getProperty("user.home")+"/.numatolab/ifce/");
        if (!settingsDir.exists()){
            try{
                settingsDir.mkdirs();
            }catch(SecurityException e){
                IFCEException.LogStackTrace(e);
            }
        }

        File ProteusConfigurationSetups = new File(System.getProperty("user.home")+"/.numatolab/ifce/ProteusConfigurationSetups.xml");
        // If the file exists but cannot be parsed, the exception is logged and the model keeps its
        // previous value. A new empty model is made only when the file is absent.
        if (ProteusConfigurationSetups.exists()){
            try {
                JAXBContext context = JAXBContext.newInstance( ProteusconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                proteusConfigurationModel = (ProteusconfigurationSetupModel) unmarshaller.unmarshal(ProteusConfigurationSetups);
            }catch(Exception e){
                IFCEException.LogStackTrace(e);
            }
        }else{
            proteusConfigurationModel = new ProteusconfigurationSetupModel();
        }

        //For Bit stream Setup
        ObservableList<ProteusConfigurationSetup> configurationSetupList = proteusConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);

        // One group shared by every cell's radio button, so at most one setup shows as picked at a
        // time.
        ToggleGroup group = new ToggleGroup();

        //Custom List View Cell
        listConfigurationSetup.setCellFactory(new Callback<ListView<ProteusConfigurationSetup>,ListCell<ProteusConfigurationSetup>>(){

            @Override
            public ListCell<ProteusConfigurationSetup> call(ListView<ProteusConfigurationSetup> listView) {
                ListCell<ProteusConfigurationSetup> configSetupCell = new ListCell<ProteusConfigurationSetup> ()
                {
                    @Override
                    protected void updateItem(ProteusConfigurationSetup item, boolean empty){
                        // Must run first so the cell's base item and empty state are kept in step
                        // before the graphic is rebuilt.
                        super.updateItem(item, empty);
                        // A new row graphic is built on every update, with new nodes, listeners
                        // and bindings for the current item.
                        if(!empty && item != null)
                        {
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();

                            RadioButton selectRadioButton = new RadioButton();

                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // Two-way binding, so picking the radio button sets the setup's own
                            // selected flag, and setting that flag picks the button.
                            // refreshConfiguration relies on the flag to restore the selection
                            // after a reload.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());

                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                                    // Reacts only to becoming selected. Deselection when another
                                    // radio in the group is picked does nothing here.
                                    if (isNowSelected) {

                                        // getIndex() is this cell's current row, so picking a
                                        // radio also selects that row in the list.
                                        listConfigurationSetup.getSelectionModel().select(getIndex());

                                        // An empty configuration name falls back to the file name.
                                        // For example, a setup named "" from a file "top.bit"
                                        // shows "top.bit".
                                        if(!item.getBitStreamconfigName().equals("")) {
                                            lblConfigurationName.setText(item.getBitStreamconfigName());
                                        }else{
                                            lblConfigurationName.setText(item.getBitStreamFileName());
                                        }
                                        fileNamelbl.setText("File name: "+item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1.0);
                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1.0);
                                        btnRun.setOpacity(1.0);
                                        RunBtnDisable.set(false);
                                        // Enables the run button by rebinding it to RunBtnDisable,
                                        // which was just set to false. This replaces the
                                        // ConfigurationDisabled binding.
                                        btnRun.disableProperty().bind(RunBtnDisable);
                                    }
                                }
                            });

                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(Control.USE_COMPUTED_SIZE);
                            lblSetupname.setMaxWidth(Control.USE_COMPUTED_SIZE);
                            // The choice between name and file name is made when the cell is
                            // built. A name set later shows only after the cell is rebuilt, for
                            // example after refreshConfiguration.
                            if(!item.getBitStreamconfigName().equals("")) {
                                lblSetupname.textProperty().bind(item.getBitStreamconfigNameProperty());
                            }else{
                                lblSetupname.textProperty().bind(item.getBitStreamFileNameProperty());
                            }
                            lblSetupname.getStyleClass().add("Saturn-16bit");

                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);
                            HBox.setHgrow(commentsImageView,Priority.ALWAYS);


                            leftHBox.setAlignment(Pos.CENTER_RIGHT);
                            Label SeeComments = new Label("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.getStyleClass().add("see-comments");

                            // Both the icon and the "See comments" label open the popup.
                            // commentsPopup reads the list's current selection, not this cell's
                            // item.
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

                            leftHBox.getChildren().addAll(selectRadioButton,lblSetupname,commentsImageView,SeeComments);

                            Label statusLabel = new Label();

                            HBox.setHgrow(statusLabel,Priority.ALWAYS);
                            rightHBox.setAlignment(Pos.CENTER_RIGHT);
                            statusLabel.getStyleClass().add("SRAM-Erased");
                            // Follows the setup's action description, so messages that iAmDone
                            // writes into it, such as "Verify failed", appear in the row.
                            statusLabel.textProperty().bind(item.getActionDescription());

                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);
                            // Once bound, the image follows the object returned by item.getPath(),
                            // so the green check set above shows only until the binding supplies
                            // its value.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    // Deletes the selected setup, which is not necessarily the row
                                    // whose trash icon was clicked, and saves only if something
                                    // was selected.
                                    ProteusConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if(selectedItem != null) {
                                        proteusConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                    // When the list is empty after the delete, the screen is
                                    // replaced by the add-configuration view. Otherwise the list
                                    // is reloaded from the file.
                                    if(listConfigurationSetup.getItems().size() ==0) {
                                        ProteusAddConfigurationView proteusAddConfiguration = new ProteusAddConfigurationView(deviceInfo,borderPane);
                                        try {
                                            borderPane.setCenter(proteusAddConfiguration.GetFeatureViewPane());
                                        } catch (IOException ex) {
                                            Logger.getLogger(ProteusConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }else{
                                        refreshConfiguration();
                                    }
                                }
                            });

                            rightHBox.getChildren().addAll(statusLabel,satusImageView,deleteImageView);
                            rightHBox.setSpacing(20);
                            leftHBox.setSpacing(20);
                            leftHBox.setPadding(new Insets(0,0,0,20));
                            rightHBox.setPadding(new Insets(0,20,0,0));

                            // A local pane for the row layout. It shadows the borderPane field,
                            // which stays untouched within this cell.
                            BorderPane borderPane = new BorderPane();
                            borderPane.setRight(rightHBox);

                            borderPane.setLeft(leftHBox);
                            setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);
                        }else {
                            // Empty or reused cells are cleared so they don't keep showing an
                            // earlier item's graphic.
                            setText(null);
                            setGraphic(null);
                        }

                    }
                };
                // Runs each time the factory creates a cell, so the model is reloaded from disk
                // and the selection reset once per new cell.
                refreshConfiguration();
                return configSetupCell;
            }
        });

        // Disable run button when nothing is selected or configuration is disabled
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()),ConfigurationDisabled));

        //Disable/Enable all other controls while a configuration is running
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue <? extends Boolean > ob, Boolean oldVal, Boolean newVal){
                // While a job runs, list clicks are ignored, the app-wide input lock from the
                // IfceUtil singleton is applied, and this screen's controls are disabled. All of
                // this is undone when the flag goes false.
                if(newVal){
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                }else{
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                // Copied so that whichever of the two btnRun bindings uses ConfigurationDisabled
                // also follows the job state.
                ConfigurationDisabled.set(newVal);
            }
        });

        // Runs on each selection change. Setups without a stored file path are ignored. A path to
        // a missing file leaves the run button on RunBtnDisable.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener( new ChangeListener<ProteusConfigurationSetup> ()
        {
            @Override
            public void changed(ObservableValue<? extends ProteusConfigurationSetup> ob, ProteusConfigurationSetup oldVal, ProteusConfigurationSetup newVal){

                if(newVal != null) {
                    if (newVal.getBitStreamAbsoluteFilePath() != null) {
                        File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                        if (bitStreamFile.exists()) {
                            // The bitstream file exists, so the run button follows
                            // ConfigurationDisabled, which is set false here so the button enables
                            // at once.
                            btnRun.disableProperty().bind(ConfigurationDisabled);
                            ConfigurationDisabled.set(false);
                            // Marks this setup as the picked one. Through the two-way binding its
                            // radio button turns on, and refreshConfiguration can find it after a
                            // reload.
                            newVal.setSelected(true);
                        } else {
                            RunBtnDisable.set(true);
                            btnRun.disableProperty().bind(RunBtnDisable);
                        }
                        // Changing the selection hides the previous job's status and icon, and
                        // resets the progress bar accent to white.
                        configurationStatus.setVisible(false);
                        statusImageView.setVisible(false);
                        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                    }
                }
            }
        });
    }

    public void refreshConfiguration()
    {
        // Same directory check as InitializeUI, so this method also works when called first.
        File settingsDir = new File(System.getProperty("user.home")+"/.numatolab/ifce/");
        if (!settingsDir.exists()){
            try{
                settingsDir.mkdirs();
            }catch(SecurityException e){
                IFCEException.LogStackTrace(e);
            }
        }

        File proteusConfigurationSetups = new File(System.getProperty("user.home")+"/.numatolab/ifce/ProteusConfigurationSetups.xml");
        if (proteusConfigurationSetups.exists()){
            try {
                JAXBContext context = JAXBContext.newInstance( ProteusconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Replaces the model with a fresh copy from disk. Any setup objects held from
                // before are no longer the ones in the list.
                proteusConfigurationModel = (ProteusconfigurationSetupModel) unmarshaller.unmarshal(proteusConfigurationSetups);
            }catch(Exception e){
                IFCEException.LogStackTrace(e);
            }
        }else{
            proteusConfigurationModel = new ProteusconfigurationSetupModel();
        }

        ObservableList<ProteusConfigurationSetup> configurationSetupList = proteusConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // j records whether a stored selected flag was found. If none was, the last row is
        // selected below.
        int j=0;
        for(int i = 0; i <= listConfigurationSetup.getItems().size()-1; i++)
        {
            // The first setup whose flag is set is selected and the scan stops. For example, in
            // three rows with only row 1 flagged, row 0 is skipped and row 1 is selected with j=1.
            if(listConfigurationSetup.getItems().get(i).isSelected()){
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            }
            // True only for a one-row list, which is then selected even without a flag.
            if(listConfigurationSetup.getItems().size()-1 == 0){
                listConfigurationSetup.getSelectionModel().select(i);
            }
        }

        if(j==0){
            // If no flag was found, the last row is selected. For three unflagged rows, that is
            // index 2.
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size()-1);
        }
        // The labels use the same fallback as the cell listener: the configuration name, or the
        // file name when it is empty.
        ProteusConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        if(!item.getBitStreamconfigName().equals("")) {
            lblConfigurationName.setText(item.getBitStreamconfigName());
        }else{
            lblConfigurationName.setText(item.getBitStreamFileName());
        }
        fileNamelbl.setText("File name: "+item.getBitStreamFileName());

        btnRun.setOpacity(1.0);
        // Enables the run button through RunBtnDisable whether or not the selected setup's file
        // exists.
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable);

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

    }

    @Override
    public void iAmDone(int Action, int Progress) {
        // Reports go to the selected setup when there is one. Otherwise, as during an erase, which
        // clears the selection, they go to the standalone setup.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        } else {
            proteusConfigurationSetup.setProgress(Progress);
            proteusConfigurationSetup.setAction(Action);
        }

        // 4 = completed, 5 = failed
        if (Action == 4 || Action == 5) {
            // Both outcomes unlock the UI through the ConfigurationInProgress listener before the
            // result is shown.
            ConfigurationInProgress.set(false);
            if (Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                if (verifyNowSelect >0)
                {
                    // Writing the message into the setup's description property also updates that
                    // row's status label, which is bound to it.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }else if(eraseNowSelect > 0)
                {

                    // An erase has no selected setup, so the message comes from a fresh property
                    // bound only to the status label.
                    StringProperty StringName = new SimpleStringProperty("Erase completed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                }
                else
                {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Configuration completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                }

                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
                {
                    // Forces the bar to 100 on success, whatever the last reported value was, and
                    // gives it the green accent.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                } else {
                    proteusConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(proteusConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }
            }else if(Action == 5){
                statusImageView.setVisible(true);
                configurationStatus.setVisible(true);

                if(verifyNowSelect > 0){
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    // On a failed verify, setPath with the error image marks the setup. Its row's
                    // status image is bound through getPath().
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }else if(eraseNowSelect > 0){
                    // A failed erase only changes the status label and the icon, since there is no
                    // list row to mark.
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                }else{
                    // Failures of a full run are treated like verify failures but use a standalone
                    // message property. The row is still marked with the error image.
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }

                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    // The bar also goes to 100 on failure, but with a red accent so the two
                    // outcomes can be told apart.
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }else{
                    proteusConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(proteusConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }
            // The model is saved only on codes 4 and 5. Intermediate reports update progress in
            // memory only.
            SaveConfigSetups();
        }
    }

    @Override
    public void prog_update(int action, double Progress) {
    }

    /**
     * Runs when a job starts. The program shape and erase icon are also dimmed to half opacity.
     * btnRun is not touched here because its disable state comes from its binding.
     */
    public void DisableUserInput(){
        backtoDevoceInfo.disableProperty().setValue(Boolean.TRUE);
        programDevice.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.setOpacity(0.5);
        eraseNow.disableProperty().setValue(Boolean.TRUE);
        eraseNow.setOpacity(0.5);
        verifyNow.disableProperty().setValue(Boolean.TRUE);
        productDocumentation.disableProperty().setValue(Boolean.TRUE);
        firmwareUpdate.disableProperty().setValue(Boolean.TRUE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.TRUE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.TRUE);
    }

    /**
     * Reverses DisableUserInput when a job ends. Erase and verify are re-enabled whether or not a
     * row is selected.
     */
    public void EnableUserInput(){
        backtoDevoceInfo.disableProperty().setValue(Boolean.FALSE);
        programDevice.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.setOpacity(1.0);
        eraseNow.disableProperty().setValue(Boolean.FALSE);
        eraseNow.setOpacity(1.0);
        verifyNow.disableProperty().setValue(Boolean.FALSE);
        productDocumentation.disableProperty().setValue(Boolean.FALSE);
        firmwareUpdate.disableProperty().setValue(Boolean.FALSE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);
    }

    /**
     * Called by FXMLLoader after injection. Only the hover effect is built here; the rest waits
     * for InitializeUI, which needs deviceInfo.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // Hover effect shared by the clickable icons
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }

    public void commentsPopup(){
        // Row and index are captured when the popup opens. Every later save or delete in the popup
        // writes to that index, even if the list changes meanwhile.
        ProteusConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        if(selectedItem != null) {
            Stage stage = new Stage();

            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();

            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            StackPane sp = new StackPane();

            // A read-only label and an editable text area share a StackPane, and only one is
            // visible at a time. Clicking the label switches to editing.
            TextArea txtComments = new TextArea(selectedItem.getComments());
            txtComments.setVisible(false);
            txtComments.setPrefWidth(550);
            txtComments.setPrefHeight(400);
            txtComments.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");

            Label lbl = new Label(selectedItem.getComments());
            lbl.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");
            lbl.setPrefWidth(550);
            lbl.setPrefHeight(400);
            lbl.setWrapText(true);

            lbl.setOnMouseEntered( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){}
            });

            lbl.setOnMouseExited( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){}
            });

            // Tab commits through saveComments. Escape leaves editing and resets the text area to
            // the label's text, dropping what was typed.
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent ke) {
                    if (ke.getCode().equals(KeyCode.TAB))
                    {
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    if(ke.getCode().equals(KeyCode.ESCAPE)){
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

            // The text area is added first, so the label sits above it in the stack.
            sp.getChildren().addAll(txtComments, lbl);
            sp.setAlignment(Pos.CENTER);

            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);

            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent e) {
                    // Clears the comment on the captured row, saves the model, reloads the list
                    // from disk, then closes the popup.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    proteusConfigurationModel.AddConfigurationSetup(selectedItem);
                    proteusConfigurationModel.RemoveConfigurationSetup(selectedItem);
                    SaveConfigSetups();
                    refreshConfiguration();
                    stage.close();
                }
            });

            deleteImageView.setOnMouseEntered( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    deleteImageView.setEffect(dropShadow);
                }
            });

            deleteImageView.setOnMouseExited( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    deleteImageView.setEffect(null);
                }
            });

            ImageView saveImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            saveImageView.setFitWidth(25);
            saveImageView.setFitHeight(25);

            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent e) {
                    // The comment is saved only when the text area differs from the saved comment,
                    // that is, when the typed text has not yet been committed with Tab.
                    if (!lbl.getText().isEmpty() || !txtComments.getText().isEmpty())
                    {
                        if (!txtComments.getText().equals(selectedItem.getComments()))
                        {
                            saveComments(lbl, txtComments, index, selectedItem);
                        }
                    }
                    // The popup closes before the reload, so the reload reflects what was just
                    // saved.
                    stage.close();
                    refreshConfiguration();
                }
            });

            saveImageView.setOnMouseEntered( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    saveImageView.setEffect(dropShadow);
                }
            });

            saveImageView.setOnMouseExited( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    saveImageView.setEffect(null);
                }
            });
            
            VBox vBox = new VBox();
            vBox.setSpacing(50);
            vBox.setAlignment(Pos.CENTER);
            
            // Clicking outside the text area leaves editing and copies the typed text into the
            // label without saving it. A later save or close still sees the text as differing from
            // the stored comment and saves it then.
            vBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());
                }
            });
            
            vBox.getChildren().addAll(saveImageView, deleteImageView);

            hBox.setSpacing(10);
            hBox.getChildren().addAll(sp,vBox);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(20,20,20,20));

            HBox mainHBox = new HBox();
            mainHBox.setSpacing(10);

            HBox leftHBox = new HBox();

            ImageView commentsImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
            commentsImageView.setFitHeight(15);
            commentsImageView.setFitWidth(18);

            Label configNameLabel = new Label("Comments: "+selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;-fx-text-fill: #FFFFFF; -fx-font-size: 20px");

            leftHBox.setSpacing(10);
            leftHBox.setPadding(new Insets(10,10,10,10));
            leftHBox.getChildren().addAll(commentsImageView,configNameLabel);
            // The header area behaves like the button column: it leaves editing and shows the
            // typed text without saving.
            leftHBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());
                }
            });

            HBox.setHgrow(leftHBox, Priority.ALWAYS);
            leftHBox.setAlignment(Pos.CENTER_LEFT);

            HBox rightHBox = new HBox();
            rightHBox.setSpacing(10);
            rightHBox.setPadding(new Insets(10,10,10,10));

            ImageView closeImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Close Window Icon.png").toExternalForm()));
            closeImageView.setFitHeight(18);
            closeImageView.setFitWidth(18); 
            
            closeImageView.setOnMouseEntered( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    closeImageView.setEffect(dropShadow);
                }
            });

            closeImageView.setOnMouseExited( new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent ke){
                    closeImageView.setEffect(null);
                }
            });
                        
            closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent e) {
                    // The same save rule as the check icon, but the list is reloaded before the
                    // popup closes.
                    if (!lbl.getText().isEmpty() || !txtComments.getText().isEmpty())
                    {
                        if (!txtComments.getText().equals(selectedItem.getComments()))
                        {
                            saveComments(lbl, txtComments, index, selectedItem);
                        }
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
            mainHBox.setPadding(new Insets(10,10,10,10));
            mainHBox.setStyle("-fx-background-color: #107eb4");

            bp.setTop(mainHBox);
            bp.setCenter(hBox);
            bp.setStyle("-fx-border-color: #bfbfbf");

            // The popup is 650 by 300. Application modality blocks input to other windows until it
            // closes, while show() returns at once.
            stage.setScene(new Scene(bp, 650, 300));
            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
            stage.initModality(Modality.APPLICATION_MODAL);
            // Both style calls come before show(), and the later TRANSPARENT one is the one in
            // effect. The blue header bar built above stands in for window decorations.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();
        }
    }
    /**
     * Leaves editing, copies the text to the label, and stores it as the comment of the row at the
     * captured index. The model is then updated and written to disk. It does not reload the list;
     * its callers do that when needed.
     */
    public void saveComments( Label lbl, TextArea txtComments, int index, ProteusConfigurationSetup selectedItem){
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        proteusConfigurationModel.AddConfigurationSetup(selectedItem);
        proteusConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
