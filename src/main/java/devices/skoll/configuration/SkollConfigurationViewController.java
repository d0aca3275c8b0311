/*
 * JavaFX controller for the configuration screen of one device: it lists saved bitstream
 * configuration setups, lets the user add, rename, comment on and delete them, and runs erase,
 * program or verify jobs through SkollConfigurator on a separate thread. Setups live in
 * skollConfigurationModel, which is written to SkollConfigurationSetups.xml under the user's home
 * folder and read back in full by refreshConfiguration after most edits, so the ListView items are
 * replaced many times. The caller must call setDeviceInfo and setBorderPane before InitializeUI,
 * which loads the model, builds the list cells and adds the listeners. Each run reports back
 * through iAmDone, which fills in the progress and outcome. On action 4 or 5 it clears
 * ConfigurationInProgress, whose listener unlocks the screen again; eraseNowSelect and
 * verifyNowSelect record which kind of run is finishing.
 */
package devices.skoll.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.skoll.addconfiguration.SkollAddConfiguration;
import devices.skoll.deviceinfo.SkollDeviceInfo;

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
import javafx.scene.Node;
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
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Implements SkollConfigurator.Callback so each configurator it starts can report back through
 * iAmDone and prog_update, and Initializable so the FXML loader calls initialize once the fields
 * are injected.
 */
public class SkollConfigurationViewController implements SkollConfigurator.Callback, Initializable
{
    //Global data
    DeviceInfo deviceInfo;
    /**
     * Replaced with a new instance each time the XML is read in InitializeUI or
     * refreshConfiguration, so a reference kept across a refresh points at the old model.
     */
    SkollconfigurationSetupModel skollConfigurationModel;
    /**
     * True from the start of a run until iAmDone sees action 4 or 5, or until starting the run
     * throws; the listener in InitializeUI locks and unlocks input from this value and copies it
     * into ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Mirrors ConfigurationInProgress through its listener and is one input of the Run button's
     * disable bindings.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true; the radio-button listener sets it false when a row is picked, and the selection
     * listener sets it true again, so the Run button's state depends on which of these bindings
     * was set last.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneSkollConfig;
    @FXML
    ListView<SkollConfigurationSetup> listConfigurationSetup;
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
    private Button btnAddConfigSetup;
    @FXML
    Label lblConfigurationName;
    @FXML
    private TextField txtConfigurationName;
    @FXML
    Label fileNamelbl;

    /**
     * Created in initialize and shared as the hover effect by every button and icon, including
     * those in the comments popup.
     */
    DropShadow dropShadow;

    /**
     * Holds progress for an erase started with no row selected; iAmDone writes to it only when the
     * selection is empty, so it stays null until eraseNowOnMouseClicked has run.
     */
    SkollConfigurationSetup skollConfigurationSetup;
    /**
     * Raised when an erase starts and reset to 0 by iAmDone once it reports that outcome, so
     * iAmDone can show erase text instead of configuration text.
     */
    int eraseNowSelect = 0;
    /**
     * Works like eraseNowSelect for verify runs; iAmDone checks it before the erase counter.
     */
    int verifyNowSelect = 0;
    /**
     * Serves as both the tooltip text and the mode flag of the rename toggle: the literal "Click
     * to edit configuration name" means not editing, any other value means the text field is open.
     */
    String editConfigName = "Click to edit configuration name";

    @FXML
    private ImageView refresh;

    BorderPane borderPane;
    @FXML
    Label lblDeviceName;
    
   

    /**
     * Adds a setup from a .bin or .bit file chosen by the user, then saves and reloads the list.
     */
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) 
    {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(new ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new ExtensionFilter("All Files", "*.*"));

        // showOpenDialog returns null when the dialog is cancelled, so in that case no setup is
        // created.
        File confFile = bitFilechooser.showOpenDialog(new Stage());        
        if(confFile != null) {
            // The chosen file is wrapped in a BitStream and then in a new setup before it goes
            // into the model.
            SkollConfigurationSetup configSetup = new SkollConfigurationSetup(new BitStream(confFile));
            skollConfigurationModel.AddConfigurationSetup(configSetup);
        }

        // Saving and refreshing run even after a cancel, so the current model is written over the
        // XML file and then read back.
        SaveConfigSetups();
        refreshConfiguration();
    }

    /**
     * Starts a full erase, program and verify of the selected setup; without a selection it only
     * shows a warning.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) 
    {
        // Shows the status label and hides the old result icon from any previous run before the
        // new one starts.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!=null) {
            // Set before the try so the listener locks the screen at once; the catch resets it if
            // anything throws before the thread starts, otherwise the screen would stay locked
            // with no run to finish it.
            ConfigurationInProgress.set(true);
            try {
                // All three step flags are set on the item itself, so the configurator built from
                // this item does every step; verifyNowOnMouseClicked sets the same flags to false,
                // false, true.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);

                // The configurator takes the selected setup; the progress callback is set after
                // InitConfigurator and before the thread starts, so iAmDone gets every report from
                // this run.
                SkollConfigurator conf = new SkollConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                SkollConfigurationSetup selectedItem= listConfigurationSetup.getSelectionModel().getSelectedItem();
                // Binding the bar and status text to the item's own properties lets iAmDone's
                // setProgress and setAction calls on that item drive the display.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                // The job runs on a new thread; this handler returns at once and the outcome
                // arrives later through iAmDone.
                Thread configThread = new Thread(conf);
                configThread.start();
            } catch(Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Erases the device with no bitstream, so unlike Run and Verify it needs no selection and
     * marks the run as in progress straight away.
     */
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) 
    {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        ConfigurationInProgress.set(true);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // The selection is cleared so that iAmDone finds no selected item and writes to the
            // fresh skollConfigurationSetup built below.
            listConfigurationSetup.getSelectionModel().clearSelection();
        }

        try {
            // This constructor takes only the device info, with no setup.
            SkollConfigurator conf = new SkollConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            // A new empty setup is made for each erase so the bar and status label bind to a fresh
            // progress value.
            skollConfigurationSetup = new SkollConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(skollConfigurationSetup.getProgress());
            configurationStatus.textProperty().bind(skollConfigurationSetup.getActionDescription());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // The counter is raised before the thread starts so that iAmDone sees it when the
            // erase reports its outcome.
            eraseNowSelect++;
            configThread.start();
        } catch(Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Runs only the verify step on the selected setup; it warns when nothing is selected.
     */
    @FXML
    void verifyNowOnMouseClicked(MouseEvent event) 
    {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);

            try {
                // With erase and program off and verify on, the configurator is built from this
                // item and verifies it without writing to the device.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);

                SkollConfigurator conf = new SkollConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                SkollConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;");
    
                Thread configThread = new Thread(conf);
                // Raised before start so iAmDone reports this run as a verify and resets the
                // counter.
                verifyNowSelect++;
                configThread.start();
            } catch(Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Goes back to the device information view by placing a new SkollDeviceInfo pane in the centre
     * of the shared borderPane, so setBorderPane must have been called.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception 
    {
        Parent anchorPane = null;
        SkollDeviceInfo skollDeviceInfo = new SkollDeviceInfo(deviceInfo, borderPane);
        anchorPane = skollDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }
   
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException 
    {
        // Opens the documentation page in the system browser; URISyntaxException and IOException
        // pass to the caller.
        Desktop.getDesktop().browse(new URI("https://docs.example/skoll-kintex-7-fpga-module/"));
    }

    /**
     * Each enter/exit pair below puts the shared dropShadow on its control when the pointer enters
     * and removes it when the pointer leaves.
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
        // A new Tooltip with the current value of editConfigName is installed on each hover, so
        // the hint changes between "click to edit" and "press Enter to save".
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) 
    {
        imgEditConfigurationName.setEffect(null);
    }

    /**
     * Two-step rename toggle that only acts when a row is selected: the first click opens the text
     * field with the current name, and the second click commits the text field's contents to the
     * selected setup.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) 
    {
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >=0 ) {
            // The mode is read from the text of editConfigName, so this literal must stay equal to
            // the field's starting value and to the values set at the end of each branch.
            if(editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                // The icon changes to the enter image while editing and back to the pencil image
                // after a commit or an Escape.
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            } else {
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                // The new name is stored on the selected item before the model calls and the save,
                // and the refresh then rebuilds the list from the saved file.
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                skollConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                //Refreshing the model.
                skollConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                SaveConfigSetups();
                refreshConfiguration();
                // Resetting the mode text means the next click opens the editor again.
                editConfigName = "Click to edit configuration name";
            }
        }
    }

    @FXML
    void onConfigNameKeyPressed(KeyEvent e) 
    {
        // Escape closes the editor without saving: the label keeps its old text, so what was typed
        // is dropped, and the mode returns to "click to edit".
        if (e.getCode().toString() == "ESCAPE") {
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }

    /**
     * Enter in the name field commits just like the second click of the toggle, but it uses the
     * selected index directly, so a row must be selected.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) 
    {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        skollConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        //Refreshing the model.
        skollConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }

    @FXML
    void refreshOnMouseClicked(MouseEvent event) 
    {
        // Reloads the setups from the XML file and selects a row again.
        refreshConfiguration();
    }

    /**
     * Must be called before InitializeUI, which reads the device name, and before any run, since
     * every SkollConfigurator is built from this value.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) 
    {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Needed by the back button and by the delete handler, which both replace the centre of this
     * pane.
     */
    public void setBorderPane(BorderPane borderPane) 
    {
        this.borderPane = borderPane;
    }

    /**
     * Writes the whole model to SkollConfigurationSetups.xml, replacing the file; any failure,
     * such as the folder being missing, is logged and not thrown, so callers go on as if the save
     * had worked.
     */
    public void SaveConfigSetups() 
    {
        try {
            /* File xml file will save the designs that were added */    
            JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            // Formatted output makes the saved XML indented and readable by people.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The path matches the folder created in InitializeUI and refreshConfiguration.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/SkollConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                // try-with-resources closes the UTF-8 writer even when marshalling throws.
                marshaller.marshal(skollConfigurationModel, writer);
            }
        } catch(Exception e) {
            IFCEException.LogStackTrace(e);
        } 
    }

    /**
     * Sets up the screen once: it hides the status widgets, shows the device name, loads the
     * setups, installs the row cells and binds the Run button and the listeners, so it must follow
     * setDeviceInfo.
     */
    public void InitializeUI()
    {
        //Initial animations and effects.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        
        //Set device name
        lblDeviceName.setText(deviceInfo.getDeviceName());
   
        //.numatolab folder will be used to save all the configuration data of IFCE application
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        // mkdirs reports failure by returning false, which is ignored here; only a
        // SecurityException is caught and logged.
        if(!settingsDir.exists()) {
            try{
                settingsDir.mkdirs();
            } catch(SecurityException e) {
                IFCEException.LogStackTrace(e);          
            }
        }

        File skollConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SkollConfigurationSetups.xml");
        if (skollConfigurationSetups.exists()) {
            // Unmarshal the existing configuration setups
            try {
                JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                skollConfigurationModel = (SkollconfigurationSetupModel) unmarshaller.unmarshal(skollConfigurationSetups);        
            } catch(Exception e) {
                IFCEException.LogStackTrace(e);
                // If the XML cannot be read, the screen starts with an empty model;
                // refreshConfiguration keeps the previous model in the same case.
                skollConfigurationModel = new SkollconfigurationSetupModel();
            }
        } else {
            skollConfigurationModel = new SkollconfigurationSetupModel();
        }

        //Get configurations list
        ObservableList<SkollConfigurationSetup> configurationSetupList= skollConfigurationModel.GetConfigurationSetupList();

        //Binding configuration items to ListView
        listConfigurationSetup.setItems(configurationSetupList);

        // One ToggleGroup is shared by the radio buttons of every cell, so selecting one row's
        // button clears the others in the group.
        ToggleGroup group = new ToggleGroup();
        //Creating a custom cell factory using ListView<<Item>> listView
        listConfigurationSetup.setCellFactory(new Callback<ListView<SkollConfigurationSetup>, ListCell<SkollConfigurationSetup>>() {
            @Override
            public ListCell<SkollConfigurationSetup> call(ListView<SkollConfigurationSetup> listView) {
                // Each call to updateItem builds the row's graphic again from new nodes and new
                // bindings, since the ListView reuses cells for different items.
                ListCell<SkollConfigurationSetup> configSetupCell = new ListCell<SkollConfigurationSetup>() {
                    //Creating custom cell UI-defined in updateItem() method.
                    @Override
                    protected void updateItem(SkollConfigurationSetup item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty or null rows get no text and no graphic, so a reused cell does not
                        // keep showing an earlier item.
                        if(!empty && item!=null) {
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();
                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // The bidirectional binding keeps the item's selected flag and the
                            // radio button in step, and refreshConfiguration uses that flag to
                            // choose which row to select after a reload.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected,Boolean isNowSelected) {
                                    // Picking a radio button selects its row and shows its names;
                                    // it also enables Erase and Verify and binds the Run button to
                                    // RunBtnDisable, which has just been set to false.
                                    if (isNowSelected) {
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // An empty config name falls back to the file name; for
                                        // example config name "" and file name "a.bit" shows
                                        // "a.bit".
                                        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1.0);
                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1.0);
                                        btnRun.setOpacity(1.0);
                                        RunBtnDisable.set(false);
                                        // A node property holds one binding at a time, so this
                                        // bind replaces the or-binding set in InitializeUI or the
                                        // binding set by the selection listener.
                                        btnRun.disableProperty().bind(RunBtnDisable);
                                    } 
                                }
                            });
                          
                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(-1);
                            lblSetupname.setMaxWidth(-1);
                            // The source property is chosen once, when the cell is built: a row
                            // whose config name was empty at that moment keeps showing the file
                            // name until the cell is built again.
                            lblSetupname.textProperty().bind(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigNameProperty() : item.getBitStreamFileNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");
                            
                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10.0);
                            commentsImageView.setFitWidth(12.0);
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);
                            Label SeeComments = new Label("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.getStyleClass().add("see-comments");
                            // The comment icon and the "See comments" label both open the popup,
                            // and the popup uses the ListView's current selection, not necessarily
                            // this row's item.
                            commentsImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) 
                                {
                                    commentsPopup();
                                }
                            });  
                            SeeComments.setOnMouseClicked(new EventHandler<MouseEvent>() { 
                                @Override
                                public void handle(MouseEvent event) 
                                {
                                    commentsPopup();
                                }
                            });
                            
                            leftHBox.getChildren().addAll(selectRadioButton, lblSetupname, commentsImageView, SeeComments);
                           
                            Label statusLabel = new Label();
                            HBox.setHgrow(statusLabel, Priority.ALWAYS);
                            rightHBox.setAlignment(Pos.CENTER_RIGHT);
                            statusLabel.getStyleClass().add("SRAM-Erased");
                            // The status text follows the item's action description, which iAmDone
                            // changes through setAction and on completion.
                            statusLabel.textProperty().bind(item.getActionDescription());
                            
                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image (getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20.0);
                            satusImageView.setFitHeight(20.0);
                            // The green check set above is replaced by this binding, so the row
                            // icon follows the image of the item's getPath(), which iAmDone
                            // changes with setPath when a run fails.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());           
                            
                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12.0);
                            deleteImageView.setFitHeight(15.0);
                            // The trash icon deletes the currently selected setup, not necessarily
                            // this row's, and saves at once.
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) 
                                {
                                    SkollConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if(selectedItem!=null) {
                                        skollConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();                                  
                                    }

                                    // After removal, an empty list switches the centre of the
                                    // shared borderPane to the add-configuration view; otherwise
                                    // the list is reloaded from the file just saved.
                                    if (listConfigurationSetup.getItems().size() == 0) {
                                        SkollAddConfiguration skollAddConfiguration = new SkollAddConfiguration(deviceInfo, borderPane);
                                        try {
                                            borderPane.setCenter(skollAddConfiguration.GetFeatureViewPane());
                                        } catch(IOException ex) {
                                            Logger.getLogger(SkollConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    } else {
                                        refreshConfiguration();
                                    }
                                }
                            });

                            rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView);
                            rightHBox.setSpacing(20);
                            leftHBox.setSpacing(20);
                            leftHBox.setPadding(new Insets(0, 0, 0, 20));
                            rightHBox.setPadding(new Insets(0, 20, 0, 0));
                            // This local BorderPane only lays out the row and hides the
                            // controller's borderPane field inside this block.
                            BorderPane borderPane = new BorderPane();
                            borderPane.setRight(rightHBox);
                            borderPane.setLeft(leftHBox);
                            // Gives each filled row a light border line.
                            setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);              
                        }else{
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
                
                // Every time the ListView asks for a new cell, the XML file is read again and the
                // items are replaced before the cell is returned.
                refreshConfiguration();    
                return configSetupCell;
            }
        });

        //Disable the Run button when nothing is selected or configuration is disabled
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));

        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) 
            {
                // While a run is in progress, the list ignores the mouse and both the app-wide and
                // the screen's own inputs are disabled; all of these are undone when the flag goes
                // false.
                if(newVal == true) {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                // Copied last, so any Run button binding that uses ConfigurationDisabled changes
                // along with the lock.
                ConfigurationDisabled.set(newVal);
            }
        });

        // Reacts only to a non-null setup whose file path is set, and it resets the status label
        // and the bar colour for the newly selected row.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SkollConfigurationSetup>() {
            @Override
            public void changed(ObservableValue<? extends SkollConfigurationSetup> ob, SkollConfigurationSetup oldVal, SkollConfigurationSetup newVal) {
                if(newVal!= null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    // When the bitstream file still exists, Run follows ConfigurationDisabled,
                    // which is set to false, and the item is marked selected; when the file is
                    // missing, Run stays disabled through RunBtnDisable.
                    if(bitStreamFile.exists()) {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);
                        // Setting the flag reaches the row's radio button through the
                        // bidirectional binding, which fires the radio listener for that row.
                        newVal.setSelected(true);
                    } else {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    // A white accent hides the bar's fill left over from the previous run.
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                }
            }
        });
    }
    
    /**
     * Reads the setups from disk again, selects a row and updates the name labels; many handlers
     * call it right after SaveConfigSetups so the list shows what was written.
     */
    public void refreshConfiguration() 
    {
        //.numatolab folder will be used to save all the configuration data of IFCE application
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if(!settingsDir.exists()) {
            try{
                settingsDir.mkdirs();
            } catch(SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }

        File skollConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SkollConfigurationSetups.xml");
        if (skollConfigurationSetups.exists()) {
            // Unmarshal the existing configuration setups
            try {
                JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                skollConfigurationModel = (SkollconfigurationSetupModel) unmarshaller.unmarshal(skollConfigurationSetups);
            } catch (Exception e) {
                // On a read failure the error is only logged, so the model from before the refresh
                // stays in use.
                IFCEException.LogStackTrace(e);
            }
        } else {
            skollConfigurationModel = new SkollconfigurationSetupModel();
        }

        //Get configurations list.
        ObservableList<SkollConfigurationSetup> configurationSetupList= skollConfigurationModel.GetConfigurationSetupList();

        //Binding configuration items to ListView.
        listConfigurationSetup.setItems(configurationSetupList);
        
        // j becomes 1 once a row flagged as selected is found; 0 means no row was flagged.
        int j = 0;
        
        // The first flagged row wins and the loop stops there. The else-if branch applies only to
        // a list with exactly one item, which it selects at index 0.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {
            if(listConfigurationSetup.getItems().get(i).isSelected()) {
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            } else if(listConfigurationSetup.getItems().size()-1 == 0) {
                listConfigurationSetup.getSelectionModel().select(i);
            }
        }

        // With no flagged row, the last row is selected; for example, with 3 items and none
        // flagged, index 2 is selected.
        if (j == 0) {
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size()-1);
        }

        SkollConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();                            
        // Uses the same rule as the cells: config name if it is not empty, otherwise the file
        // name.
        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
        fileNamelbl.setText("File name: " + item.getBitStreamFileName());

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        // Clears the status from any earlier run, so a refresh after a run hides its result.
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
    }

    /**
     * Called back by the configurator: it stores Progress and Action on the selected setup, or on
     * skollConfigurationSetup when nothing is selected, and when the run ends it shows the outcome
     * and saves the model.
     */
    @Override
    public void iAmDone(int Action, int Progress) 
    {
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!=null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
        } else {
            skollConfigurationSetup.setProgress(Progress);
            skollConfigurationSetup.setAction(Action);
        }
        //Action 4 means the operation finished, 5 means it failed
        if(Action == 4 || Action == 5) {
            // Clearing the flag first unlocks the screen through its listener before the outcome
            // is shown.
            ConfigurationInProgress.set(false);
            if(Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // The outcome text is chosen in this order: a pending verify, then a pending
                // erase, then a normal run. Run increments no counter, so a run's outcome falls to
                // the last branch.
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                } else if (eraseNowSelect > 0) {
                    // An erase ran without a selected row, so its text goes into a standalone
                    // property bound to the status label instead of into an item.
                    StringProperty StringName = new SimpleStringProperty("Erase completed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                } else {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Configuration completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                }

                if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    // Progress is set to 100 and the bar is bound again to the same object that
                    // iAmDone wrote to above.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                } else {
                    skollConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(skollConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }   
            } else if(Action == 5) {
                statusImageView.setVisible(true);
                configurationStatus.setVisible(true);
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    // Setting the path to the error image changes the row's status icon through
                    // the binding made in the cell.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                } else if (eraseNowSelect > 0) {
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                } else {
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }

                if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!=null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                } else {
                    skollConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(skollConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }
            // Saving after each final outcome writes the updated state of the setups to the XML
            // file.
            SaveConfigSetups();
        }
    }

    /**
     * Left empty: the progress shown on screen comes from iAmDone alone.
     */
    @Override
    public void prog_update(int action, double Progress)
    {
    }

    /**
     * Locks the screen's own controls during a run and dims the program shape and Erase to half
     * opacity; the Run button is not changed here, since its disable binding handles it.
     */
    public void DisableUserInput()
    {
        backtoDevoceInfo.disableProperty().setValue(Boolean.TRUE);
        programDevice.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.setOpacity(0.5);
        eraseNow.disableProperty().setValue(Boolean.TRUE);
        eraseNow.setOpacity(0.5);
        verifyNow.disableProperty().setValue(Boolean.TRUE);
        productDocumentation.disableProperty().setValue(Boolean.TRUE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.TRUE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.TRUE);
    }

    /**
     * Undoes DisableUserInput control by control and brings the dimmed shape and Erase back to
     * full opacity.
     */
    public void EnableUserInput()
    {
        backtoDevoceInfo.disableProperty().setValue(Boolean.FALSE);
        programDevice.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.setOpacity(1);
        eraseNow.disableProperty().setValue(Boolean.FALSE);
        eraseNow.setOpacity(1);
        verifyNow.disableProperty().setValue(Boolean.FALSE);
        productDocumentation.disableProperty().setValue(Boolean.FALSE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        // The shadow is offset by one pixel right and down in the given colour, and all hover
        // handlers use this one instance.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));
    }  
    
    /**
     * Opens a modal, undecorated window to view and edit the selected setup's comment and does
     * nothing when no row is selected; the index and item are taken once, when it opens, and used
     * by every handler inside.
     */
    public void commentsPopup() 
    {
        SkollConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        if(selectedItem!=null) {
            Stage stage = new Stage();
            stage.setTitle("Comments: "+selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            StackPane sp = new StackPane();
            // The text area and label both start from the stored comment and sit in one StackPane;
            // only one is visible at a time, the label for reading and the text area for editing.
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
            lbl.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                }
            });
            lbl.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                }
            });
            
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent ke) 
                {
                    // Tab commits the edit through saveComments but leaves the window open and
                    // does not refresh the list.
                    if(ke.getCode().equals(KeyCode.TAB)) {
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    
                    // Escape brings the label back and resets the text area to the label's text,
                    // dropping the edit.
                    if(ke.getCode().equals(KeyCode.ESCAPE)) {
                        lbl.setVisible(true);
                        txtComments.setVisible(false);
                        txtComments.setText(lbl.getText());
                    }
                }
            });
            lbl.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) 
                {
                    // Clicking the label switches to the text area and copies the label's current
                    // text into it.
                    lbl.setVisible(false);
                    txtComments.setVisible(true);
                    txtComments.setText(lbl.getText());
                    txtComments.requestFocus();
                }
            });
            sp.getChildren().addAll(txtComments,lbl);
            sp.setAlignment(Pos.CENTER);

            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25.0);
            deleteImageView.setFitHeight(25.0);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) 
                {
                    // The trash icon sets the comment to an empty string, runs the model calls,
                    // saves and reloads, then closes the window.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    skollConfigurationModel.AddConfigurationSetup(selectedItem);
                    skollConfigurationModel.RemoveConfigurationSetup(selectedItem);
                    SaveConfigSetups();
                    refreshConfiguration();
                    stage.close();
                }
            });
            deleteImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    deleteImageView.setEffect(dropShadow);
                }
            });
            deleteImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    deleteImageView.setEffect(null);
                }
            });
            
            ImageView saveImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            saveImageView.setFitWidth(25.0);
            saveImageView.setFitHeight(25.0);
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) 
                {
                    // Saves only when the text differs from the saved comment and at least one side
                    // is non-empty; e.g. an empty label and an empty text area save nothing.
                    if(!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) {
                        // The comparison is with the stored comment, so text that was not changed
                        // is not saved again.
                        if(!txtComments.getText().equals(selectedItem.getComments())) {
                            saveComments(lbl, txtComments, index, selectedItem);
                        }
                    }
                    // Unlike the close icon, this handler closes the window before reloading the
                    // list.
                    stage.close();
                    refreshConfiguration();
                }
            });
            
            saveImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    saveImageView.setEffect(dropShadow);
                }
            });
            saveImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    saveImageView.setEffect(null);
                }
            });
            
            VBox vBox = new VBox();
            vBox.setSpacing(50);
            vBox.setAlignment(Pos.CENTER);
            // Clicking the icon column copies the edited text into the label and shows it without
            // saving; the item keeps its old comment until a save.
            vBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());
                }  
            });
            vBox.getChildren().addAll(saveImageView,deleteImageView);
            hBox.setSpacing(10);
            hBox.getChildren().addAll(sp,vBox);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(20, 20, 20, 20));
            
            HBox mainHBox = new HBox();
            mainHBox.setSpacing(10);
            HBox leftHBox = new HBox();
            ImageView commentsImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
            commentsImageView.setFitHeight(15.0);
            commentsImageView.setFitWidth(18);
            Label configNameLabel = new Label("Comments: "+selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
            leftHBox.setSpacing(10);
            leftHBox.setPadding(new Insets(10,10,10,10));
            leftHBox.getChildren().addAll(commentsImageView, configNameLabel);
            // The title area does the same as the icon column: it shows the edited text in the
            // label and saves nothing.
            leftHBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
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
            closeImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    closeImageView.setEffect(dropShadow);
                }
            });
            closeImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) 
                {
                    closeImageView.setEffect(null);
                }
            });
            
            closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) 
                {
                    // The close icon follows the same save rule as the save icon, then reloads the
                    // list and closes the window.
                    if(!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) {
                        if(!txtComments.getText().equals(selectedItem.getComments())) {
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
            stage.setScene(new Scene(bp, 650, 300));              
            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
            // Application-modal, so other windows of the app take no input until this window is
            // closed.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();
        }
    }
    
    /**
     * Commits a comment edit: it switches back to the label, stores the text on the item at the
     * given index, runs the model calls and saves; it does not refresh the list, so each caller
     * decides whether to reload.
     */
    public void saveComments(Label lbl, TextArea txtComments,int index, SkollConfigurationSetup selectedItem)
    {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        skollConfigurationModel.AddConfigurationSetup(selectedItem);
        skollConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
