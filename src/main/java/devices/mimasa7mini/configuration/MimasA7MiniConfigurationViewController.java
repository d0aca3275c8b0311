/*
 * Drives the JavaFX screen for a board's saved configuration setups. It loads them from an XML
 * file in a settings directory under the user's home and shows each as a list row with a radio
 * button, name, comments link, status and delete icon. It lets the user run, erase or verify
 * through a configurator started on its own thread. The list selection, the SRAM and flash mode
 * flags and the two operation counters are shared state that the row handlers, the buttons and the
 * iAmDone callback all read. Each edit to names, comments or the list is written back with
 * SaveConfigSetups and then reloaded through refreshConfiguration.
 */
package devices.mimasa7mini.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7mini.addconfiguration.MimasA7MiniAddConfiguration;
import devices.mimasa7mini.deviceinfo.MimasA7MiniDeviceInfo;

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
import javafx.scene.control.Alert.AlertType;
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
import javafx.scene.layout.Region;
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
 * Controller for the FXML view, acting both as the Initializable that builds the shared drop
 * shadow and as the callback that a MimasA7MiniConfigurator reports to through iAmDone and
 * prog_update. The same instance is registered with every configurator it starts, so reports from
 * erase, verify and run all land in one place.
 */
public class MimasA7MiniConfigurationViewController  implements MimasA7MiniConfigurator.Callback , Initializable{
    
    
    /**
     * Board the configurators work on; must be set before InitializeUI, which reads its device
     * name, and before any operation starts.
     */
    public DeviceInfo deviceInfo;
    /**
     * Model whose list backs the ListView. It is replaced whenever the XML file is read, so the
     * list items are reset from the new model each time rather than kept in step by hand.
     */
    MimasA7MiniconfigurationSetupModel mimasa7miniConfigurationModel;
    /**
     * True while a configurator thread is running. Its listener locks the list and the other
     * controls and copies the value into ConfigurationDisabled; it goes back to false when iAmDone
     * gets a finishing action or when starting an operation throws.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Copy of ConfigurationInProgress that Run's disable state can be bound to, alone or combined
     * with an empty selection.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Second disable source for Run: starts true, is set false when a row is chosen or the list is
     * refreshed, and is set true when a newly selected setup's bit stream file is checked.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);
    
    @FXML
    private AnchorPane anchorPaneMimasA7MiniConfig;

    @FXML
    public ListView<MimasA7MiniConfigurationSetup> listConfigurationSetup;
    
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

    @FXML
    private Button SRAM;

    @FXML
    private Button FlashMemory;

    @FXML
    private ImageView refresh;
    /**
     * Host pane supplied by the caller; its center is swapped to the device-info or
     * add-configuration view.
     */
    BorderPane borderPane;
    /**
     * Shared hover effect for every icon and button; created in initialize, so it is null until
     * the FXML loader has called that.
     */
    DropShadow dropShadow;
    /**
     * Progress holder for an erase, which runs with no selected setup; iAmDone writes to it
     * whenever the selection is empty.
     */
    MimasA7MiniConfigurationSetup mimasA7miniConfigurationSetup;
    /**
     * Counters that mark which button started the running operation. iAmDone checks verify first,
     * then erase, and otherwise reports a full run, resetting the matching counter to 0 when the
     * operation ends.
     */
    int eraseNowSelect = 0;
    int verifyNowSelect = 0;
    /**
     * Tooltip text for the edit icon that also serves as the edit state: while it holds this
     * initial text, no name edit is open.
     */
    String editConfigName = "Click to edit configuration name";


    @FXML
    Label lblDeviceName;
    /**
     * Mode flags for SRAM versus flash programming, each 1 when its button was pressed last. Both
     * start at 0, so until a button is pressed neither mode is pushed onto a chosen setup.
     */
    int Sram;
    int FlashM = 0;


    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        FileChooser bitFilechooser = new FileChooser();
    bitFilechooser.setTitle("Open Configuration Stream");
    bitFilechooser.getExtensionFilters().addAll(
                    new ExtensionFilter("All Supported Bit Streams", "*.bin","*.bit"),
                    new ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                    new ExtensionFilter("Binary Configuration Stream", "*.bin"),
                    new ExtensionFilter("All Files", "*.*"));
        // showOpenDialog returns null on cancel; the new Stage only serves as the dialog's owner.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            MimasA7MiniConfigurationSetup configSetup = new MimasA7MiniConfigurationSetup(new BitStream(confFile));
            mimasa7miniConfigurationModel.AddConfigurationSetup(configSetup);
        }
        // Writing before refreshConfiguration matters, because the refresh replaces the model with
        // whatever is read from the file.
        SaveConfigSetups();
        refreshConfiguration();
    }

    @FXML
    void sramOnAction(ActionEvent event) {

        eraseNow.setDisable(true);
        eraseNow.setOpacity(0.5);
        verifyNow.setDisable(true);
        verifyNow.setOpacity(0.5);
        FlashMemory.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");
        SRAM.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4;");
        SRAM.getStyleClass().add("SRAM-select");
        FlashMemory.getStyleClass().add("Flash-memory-select");
        Sram = 1;
        FlashM = 0;
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
        listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
        listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
        }

    }

    @FXML
    void flashMemoryOnAction(ActionEvent event) {

        eraseNow.setDisable(false);
        eraseNow.setOpacity(1.0);
        verifyNow.setDisable(false);
        verifyNow.setOpacity(1.0);
        FlashMemory.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4;");
        SRAM.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");
        FlashMemory.getStyleClass().add("Flash-memory-select1");
        SRAM.getStyleClass().add("SRAM-select1");
        Sram = 0;
        FlashM = 1;
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
        listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
        listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
        }

    }

    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {

        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Set before the try so the controls lock at once; the catch releases them again if
            // building or starting the configurator throws.
            ConfigurationInProgress.set(true);
                try {
                    listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                    listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                    listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                    MimasA7MiniConfigurator conf = new MimasA7MiniConfigurator(deviceInfo,listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                    // InitConfigurator runs on this thread before the callback is registered and
                    // before the thread starts, so a failure in it is caught below and no thread
                    // is started.
                    conf.InitConfigurator();
                    conf.setProgressCallback(this);
                    MimasA7MiniConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                    // The bar follows the setup's progress property, which iAmDone updates with
                    // each report.
                    ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                    configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                    configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                    // The configurator is a Runnable and runs off the JavaFX thread; its results
                    // come back through iAmDone.
                    Thread configThread = new Thread(conf);
                    configThread.start();

                } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
                }
        } else {
            Alert alert = new Alert(AlertType.WARNING,"Please select configuration.", ButtonType.OK);
            alert.showAndWait();

        }
    }

    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {
            configurationStatus.setVisible(true);
            statusImageView.setVisible(false);
            ConfigurationInProgress.set(true);
            if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                // Clearing fires the selection listener with null, which it ignores.
                listConfigurationSetup.getSelectionModel().clearSelection();
            }
            try {
           
            MimasA7MiniConfigurator conf = new MimasA7MiniConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            mimasA7miniConfigurationSetup = new MimasA7MiniConfigurationSetup();
            // Progress and status follow the fresh erase setup, which iAmDone updates for as long
            // as the selection stays empty.
            ConfigurationInProgressBar.progressProperty().bind(mimasA7miniConfigurationSetup.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.textProperty().bind(mimasA7miniConfigurationSetup.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Counted before the thread starts, so iAmDone already sees an erase when the first
            // report arrives and picks the erase messages.
            eraseNowSelect = eraseNowSelect + 1;
            configThread.start();

            } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
            }

    }


    @FXML
    void verifyNowOnMouseClicked(MouseEvent event) {

        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);
            try {
                // Erase and program are switched off and verify on for the chosen setup before it
                // is handed to the configurator.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                MimasA7MiniConfigurator conf = new MimasA7MiniConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                MimasA7MiniConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                Thread configThread = new Thread(conf);
                verifyNowSelect = verifyNowSelect + 1;
                configThread.start();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            Alert alert = new Alert(AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();

        }

    }

    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {

        Parent anchorPane = null;
        MimasA7MiniDeviceInfo mimasA7miniDeviceInfo = new MimasA7MiniDeviceInfo( deviceInfo, borderPane);
        anchorPane = mimasA7miniDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor-docs.example/mimas-a7-mini-fpga-development-board/"));
    }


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

    @FXML
    void SRAMMouseEntered(MouseEvent event) {
        SRAM.setEffect(dropShadow);
    }

    @FXML
    void SRAMMouseExited(MouseEvent event) {
        SRAM.setEffect(null);
    }

    @FXML
    void FlashMemoryMouseEntered(MouseEvent event) {
        FlashMemory.setEffect(dropShadow);
    }

    @FXML
    void FlashMemoryMouseExited(MouseEvent event) {
        FlashMemory.setEffect(null);
    }
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditConfigurationName.setEffect(dropShadow);
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditConfigurationName.setEffect(null);
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0) {
            // editConfigName holding the initial hint means no edit is open, so this click opens
            // one.
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            } else {
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                // The new name goes into the setup object held by the list, so SaveConfigSetups
                // writes it; the model's add and remove calls both receive that same object before
                // the save.
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                mimasa7miniConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                mimasa7miniConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                SaveConfigSetups();
                // Reloading rebuilds the list from the saved file, so the row labels pick up the
                // new name.
                refreshConfiguration();
                editConfigName = "Click to edit configuration name";

            }
        }
    }

    @FXML
    void onConfigNameKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        mimasa7miniConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        mimasa7miniConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }

    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        refreshConfiguration();
    }
    

    /**
     * Must be called before InitializeUI, which reads the device name from it.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
    
    
    /**
     * Writes the whole model as formatted XML to the setups file in the settings directory,
     * replacing its contents. The writer is closed by try-with-resources; any JAXB or I/O failure
     * is only logged, so callers carry on and a later refresh reads whatever the file last held.
     */
    public void SaveConfigSetups(){
    try {
            JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(mimasa7miniConfigurationModel, writer);
            }
            
        } catch (Exception e) {
        IFCEException.LogStackTrace(e);
        }
        
    }
    
    /**
     * Builds the screen once the device and host pane are set: hides the status, shows the device
     * name, loads the saved setups, installs the row factory and wires the listeners that tie Run,
     * the lock-out and the selection together.
     */
    public void InitializeUI(){
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // mkdirs can fail without throwing; the file check below then finds nothing and an empty
        // model is used.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();

            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File MimasA7MiniConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml");
        // With no file yet, an empty model is used. A file that fails to unmarshal is logged
        // and also leaves an empty model.
        if (MimasA7MiniConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                mimasa7miniConfigurationModel = (MimasA7MiniconfigurationSetupModel) unmarshaller.unmarshal(MimasA7MiniConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
            }

        } else {
            mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
        }
        // The ListView is given the model's list object itself.
        ObservableList<MimasA7MiniConfigurationSetup> configurationSetupList = mimasa7miniConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // One toggle group shared by every row, so choosing one row's radio button clears the
        // others.
        final ToggleGroup group = new ToggleGroup();
        // Each cell this factory creates lays out a full row with its own handlers for selection,
        // comments and deletion.
        listConfigurationSetup.setCellFactory(new Callback<ListView<MimasA7MiniConfigurationSetup>, ListCell<MimasA7MiniConfigurationSetup>>() {
            @Override
            public ListCell<MimasA7MiniConfigurationSetup> call(ListView<MimasA7MiniConfigurationSetup> listView) {
                ListCell<MimasA7MiniConfigurationSetup> configSetupCell = new ListCell<MimasA7MiniConfigurationSetup>() {
                    @Override
                    protected void updateItem(MimasA7MiniConfigurationSetup item, boolean empty) {

                        super.updateItem(item, empty);
                        // Cells are reused for other items, so an empty or null update must clear
                        // both text and graphic, which the else branch does.
                        if (!empty && item != null) {
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();

                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // Bound both ways to the setup's selected flag: the saved flag checks
                            // the button, and clicking the button sets the flag that
                            // SaveConfigSetups writes.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                                    // Only a change to selected acts; losing selection to another
                                    // row in the group does nothing here.
                                    if (isNowSelected) {
                                        // getIndex is the cell's row when the change fires;
                                        // selecting it moves the list selection to this row and so
                                        // also triggers the selection listener set up below.
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // An empty configuration name falls back to the file name,
                                        // e.g. name "" and file "top.bit" shows "top.bit".
                                        lblConfigurationName.setText((!(item.getBitStreamconfigName().equals("")))?item.getBitStreamconfigName():item.getBitStreamFileName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        btnRun.setOpacity(1.0);
                                        RunBtnDisable.set(false);
                                        // Binding again replaces whatever Run was bound to before,
                                        // so from here Run follows RunBtnDisable, which was just
                                        // set false.
                                        btnRun.disableProperty().bind(RunBtnDisable);
                                        // Verify is re-enabled only when erase is enabled, which
                                        // is the case outside SRAM mode.
                                        if (!eraseNow.isDisable()) {
                                            verifyNow.setDisable(false);
                                            verifyNow.setOpacity(1.0);
                                        }
                                        // The mode flags are pushed onto the newly chosen setup so
                                        // it matches the highlighted mode button; with both flags
                                        // 0 the setup keeps its own flags.
                                        if(FlashM == 1){
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
                                            verifyNow.setDisable(false);
                                            verifyNow.setOpacity(1.0);
                                            eraseNow.setDisable(false);
                                            eraseNow.setOpacity(1.0);
                                            
                                        }
                                        if (Sram == 1) {
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
                                        }
                                    }
                                }
                            });
                          
                          Label lblSetupname = new Label();
                          lblSetupname.setMinWidth(Region.USE_COMPUTED_SIZE);
                          lblSetupname.setMaxWidth(Region.USE_COMPUTED_SIZE);
                          // The choice between the name property and the file-name property is
                          // made once, when the cell is built; a name given later shows only after
                          // the row is rebuilt, which a refresh causes.
                          lblSetupname.textProperty().bind(!(item.getBitStreamconfigName().equals("")) ? item.getBitStreamconfigNameProperty() : item.getBitStreamFileNameProperty());
                          lblSetupname.getStyleClass().add("Saturn-16bit");
                          
                          Label SeeComments = new Label("See comments");
                          SeeComments.setOpacity(0.7);
                          SeeComments.getStyleClass().add("see-comments");
                          
                          ImageView commentsImageView = new ImageView();
                          commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                          commentsImageView.setFitHeight(10);
                          commentsImageView.setFitWidth(12);
                          HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                          leftHBox.setAlignment(Pos.CENTER_RIGHT);
                          // The icon and the See comments text both open the comments window for
                          // the list's selected setup.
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
                          commentsImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent ke) {
                                commentsImageView.setEffect(dropShadow);
                            }
                          });
                          commentsImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                              @Override
                              public void handle(MouseEvent ke) {
                                  commentsImageView.setEffect(null);
                              }
                          });
                          SeeComments.setOnMouseEntered(new EventHandler<MouseEvent>() {
                              @Override
                              public void handle(MouseEvent ke) {
                                  SeeComments.setEffect(dropShadow);
                              }
                          });
                          SeeComments.setOnMouseExited(new EventHandler<MouseEvent>() {
                              @Override
                              public void handle(MouseEvent ke) {
                                  SeeComments.setEffect(null);
                              }
                          });
                          
                          leftHBox.getChildren().addAll(selectRadioButton, lblSetupname, commentsImageView,SeeComments);
                          Label statusLabel = new Label();
                          HBox.setHgrow(statusLabel, Priority.ALWAYS);
                          rightHBox.setAlignment(Pos.CENTER_RIGHT);
                          // The status text follows the setup's action description, so it changes
                          // as iAmDone sets the action.
                          statusLabel.getStyleClass().add("SRAM-Erased");
                          statusLabel.textProperty().bind(item.getActionDescription());
                          ImageView satusImageView = new ImageView();
                          satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                          satusImageView.setFitWidth(20);
                          satusImageView.setFitHeight(20);
                          // Bound to the image of the setup's path, so the green check set just
                          // above is overridden as soon as the binding is made, and the row shows
                          // the error icon once iAmDone sets the path after a failure.
                          satusImageView.imageProperty().bind(item.getPath().imageProperty());
                          
                          ImageView deleteImageView = new ImageView();
                          deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                          deleteImageView.setFitWidth(12);
                          deleteImageView.setFitHeight(15);
                          deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // Acts on the list's selected setup, then saves before the
                                    // list is checked.
                                    MimasA7MiniConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) {
                                        mimasa7miniConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                   // With no setups left, go back to the add-configuration view
                                   if (listConfigurationSetup.getItems().size() == 0) {
                                    // borderPane here is still the controller's field: the local
                                    // BorderPane of the same name is declared further down and is
                                    // not in scope inside this handler.
                                    MimasA7MiniAddConfiguration mimasA7miniAddConfiguration = new MimasA7MiniAddConfiguration(deviceInfo, borderPane);
                                    try {
                                        borderPane.setCenter(mimasA7miniAddConfiguration.GetFeatureViewPane());
                                    } catch (IOException ex) {
                                        Logger.getLogger(MimasA7MiniConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                } else {
                                    refreshConfiguration();
                                }
                           
                                }
                          });
                          deleteImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                              @Override
                              public void handle(MouseEvent ke) {
                                  deleteImageView.setEffect(dropShadow);
                              }
                          });
                          deleteImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                              @Override
                              public void handle(MouseEvent ke) {
                                  deleteImageView.setEffect(null);
                              }
                          });
                          rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView);
                          rightHBox.setSpacing(20);
                          leftHBox.setSpacing(20);
                          leftHBox.setPadding(new Insets(0, 0, 0, 20));
                          rightHBox.setPadding(new Insets(0, 20, 0, 0));
                          // Local pane that lays out the row; it shadows the field of the same
                          // name from here to the end of updateItem.
                          BorderPane borderPane = new BorderPane();
                          borderPane.setRight(rightHBox);
                          borderPane.setLeft(leftHBox);
                          // setStyle and setGraphic act on the cell itself.
                          setStyle("-fx-border-color: #e9ebed;");
                          setGraphic(borderPane);
                        } else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
                // Runs for every cell the ListView creates: the model is reloaded from disk and
                // the items and selection are reset each time.
                refreshConfiguration();
                return configSetupCell;
            }

           
        });
        
        // Starting rule: Run is disabled with no selection or while an operation runs. Later binds
        // in the row handler, the selection listener and refreshConfiguration replace this
        // binding.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
                // The whole app is locked through IfceUtil as well as this screen, and the list
                // ignores the mouse so the selection cannot change mid-run.
                if (newVal == true) {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                // Copied last, so anything bound to ConfigurationDisabled sees the new state after
                // the controls have been locked or released.
                ConfigurationDisabled.set(newVal);
            }
        });
        // Runs whenever the selected row changes, including selections made by
        // refreshConfiguration and by the row radio buttons.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MimasA7MiniConfigurationSetup>() {
            @Override
            public void changed(ObservableValue<? extends MimasA7MiniConfigurationSetup> ob, MimasA7MiniConfigurationSetup oldVal, MimasA7MiniConfigurationSetup newVal) {
                // A null selection, as after the clear in erase, or a setup without a file path
                // leaves the view as it is.
                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    // File present: Run follows ConfigurationDisabled, which is set false here, so
                    // Run is enabled. RunBtnDisable is set true, but it has no effect on Run until
                    // something binds Run to it again. File missing: Run follows RunBtnDisable
                    // instead.
                    if (bitStreamFile.exists()) {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);
                        // Marks the setup selected, which through the two-way binding checks its
                        // radio button.
                        newVal.setSelected(true);

                    } else {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    // A new selection hides the previous operation's result and resets the bar
                    // colour.
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                }
            }
        });

    }
    
    /**
     * Re-reads the setups file into a new model, shows its list, selects one setup and updates the
     * name labels, Run and the erase and verify controls. If the file exists but cannot be read,
     * the old model is kept and its list reinstalled; if it does not exist, an empty model is
     * used.
     */
    public void refreshConfiguration(){
       File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();

            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File MimasA7MiniConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniConfigurationSetups.xml");
        if (MimasA7MiniConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                mimasa7miniConfigurationModel = (MimasA7MiniconfigurationSetupModel) unmarshaller.unmarshal(MimasA7MiniConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }

        } else {
            mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
        }
        ObservableList<MimasA7MiniConfigurationSetup> configurationSetupList = mimasa7miniConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // Select the setup marked as selected, otherwise fall back to the last one
        int j = 0;
        // Example with three setups where only the second is marked selected: the first is
        // skipped, the second is set and selected, j becomes 1 and the loop stops. With none
        // marked, j stays 0 and the third is chosen below. A single unmarked setup is selected
        // inside the loop and again below.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {
            if (listConfigurationSetup.getItems().get(i).isSelected()) {
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j = j + 1;
                break;
            } else {
                if ((listConfigurationSetup.getItems().size() - 1) == 0) {
                    listConfigurationSetup.getSelectionModel().select(i);
                }
            }
        }
        if (j == 0) {
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }

        // Everything below reads the selected setup, so the list needs at least one item here.
        MimasA7MiniConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        lblConfigurationName.setText((!(item.getBitStreamconfigName().equals("")))?item.getBitStreamconfigName():item.getBitStreamFileName());
        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
        btnRun.setOpacity(1.0);
        RunBtnDisable.set(false);
        // Run follows RunBtnDisable, now false, replacing any earlier binding.
        btnRun.disableProperty().bind(RunBtnDisable);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

        if (!eraseNow.isDisable()) {
            verifyNow.setDisable(false);
            verifyNow.setOpacity(1.0);
        }
         // Same mode handling as the row handler, so the reselected setup gets the current SRAM or
         // flash choice.
         if (FlashM == 1) {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
            verifyNow.setDisable(false);
            verifyNow.setOpacity(1.0);
            eraseNow.setDisable(false);
            eraseNow.setOpacity(1.0);
            
        }
        if (Sram == 1) {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
        }
        
     }

    @Override
    public void iAmDone(int Action, int Progress) {
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null){
        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
         listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
       // Binding here makes the header follow the selected setup's description even after an erase
       // left it bound elsewhere.
       configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        }
        else
        {
            mimasA7miniConfigurationSetup.setProgress(Progress);
            mimasA7miniConfigurationSetup.setAction(Action);
        }
        // Action 4 means the operation completed, 5 means it failed
        if (Action == 4 || Action == 5) {
            
            // Released first so the controls come back before the result is shown.
            ConfigurationInProgress.set(false);
                if (Action == 4) {
                    configurationStatus.setVisible(true);
                    statusImageView.setVisible(true);
                    // Verify is checked before erase; each counter is reset after its message, so
                    // a later Run is reported as a configuration.
                    if (verifyNowSelect > 0) {
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                        configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                        configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                        statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                        verifyNowSelect = 0;
                    } else if (eraseNowSelect > 0) {
                        // Erase has no selected setup to hold its text, so a standalone property
                        // is bound instead.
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
                    // The selected setup, or the erase setup when none is selected, is set to 100
                    // and the bar bound to it again.
                    if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
                    {
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                        ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                        ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                    }
                    else
                    {
                        mimasA7miniConfigurationSetup.setProgress(100);
                        ConfigurationInProgressBar.progressProperty().bind(mimasA7miniConfigurationSetup.getProgress());
                        ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                    }

                } else if (Action == 5) {
                    statusImageView.setVisible(true);
                    configurationStatus.setVisible(true);
                    if (verifyNowSelect > 0) {
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed");
                        configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                        configurationStatus.setStyle("-fx-text-fill: red;");
                        statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                        // Setting the path changes the row's status image, which is bound to it,
                        // to the error icon.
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
                    if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
                    {
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                        ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                        ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                    }
                    else
                    {
                        mimasA7miniConfigurationSetup.setProgress(100);
                        ConfigurationInProgressBar.progressProperty().bind(mimasA7miniConfigurationSetup.getProgress());
                        ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                    }
                }
                // Saved after both outcomes, so the setups' state is written after each finished
                // operation.
                SaveConfigSetups();
        }
    }
    
    @Override
    public void prog_update(int action, double Progress) {
    }

    /**
     * Greys out navigation, documentation, add, name editing, erase and verify while an operation
     * runs; called from the ConfigurationInProgress listener.
     */
    public void DisableUserInput(){
        backtoDevoceInfo.disableProperty().setValue(true);
        programDevice.disableProperty().setValue(true);
        programDeviceShape.disableProperty().setValue(true);
        programDeviceShape.setOpacity(0.5);
        eraseNow.disableProperty().setValue(true);
        eraseNow.setOpacity(0.5);
        verifyNow.disableProperty().setValue(true);
        productDocumentation.disableProperty().setValue(true);
        firmwareUpdate.disableProperty().setValue(true);
        btnAddConfigSetup.disableProperty().setValue(true);
        imgEditConfigurationName.disableProperty().setValue(true);
    }
    
    /**
     * Releases the same controls, except that in SRAM mode erase and verify stay disabled and
     * erase stays dimmed, matching what the SRAM button set.
     */
    public void EnableUserInput(){
        backtoDevoceInfo.disableProperty().setValue(false);
        programDevice.disableProperty().setValue(false);
        programDeviceShape.disableProperty().setValue(false);
        programDeviceShape.setOpacity(1.0);
        eraseNow.disableProperty().setValue(Sram == 1);
        eraseNow.setOpacity(Sram == 1 ? 0.5 : 1);
        verifyNow.disableProperty().setValue(Sram == 1);
        productDocumentation.disableProperty().setValue(false);
        firmwareUpdate.disableProperty().setValue(false);
        btnAddConfigSetup.disableProperty().setValue(false);
        imgEditConfigurationName.disableProperty().setValue(false);
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }
    
    
    /**
     * Opens a modal window to read and edit the selected setup's comments; nothing happens with no
     * selection. A label sits over a hidden text area; clicking the label swaps to the text area,
     * and clicking the icon column or the title bar swaps back, carrying the typed text to the
     * label. Tab saves, Escape discards, the check and close icons save when the text changed, and
     * the trash icon clears the comments.
     */
    public void commentsPopup() {
       MimasA7MiniConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
       // The index is captured now, so every handler in the window writes to the row that was
       // selected when it opened.
       int index = (int)listConfigurationSetup.getSelectionModel().getSelectedIndex();
       if (selectedItem != null) {
            Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            StackPane sp = new StackPane();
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
                public void handle(MouseEvent ke) {
                }
            });
            lbl.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                }
            });
            
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                    public void handle(KeyEvent ke) {
                        if (ke.getCode().equals(KeyCode.TAB)) {
                            // Tab commits the text without closing the window.
                            saveComments(lbl, txtComments, index, selectedItem);
                        }
                        if (ke.getCode().equals(KeyCode.ESCAPE)) {
                            lbl.setVisible(true);
                            txtComments.setVisible(false);
                            // Escape restores the text area from the label, dropping the typed
                            // text.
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
           
            // The label is added last, so it lies on top of the text area; visibility decides
            // which of the two is seen and clicked.
            sp.getChildren().addAll(txtComments,lbl);
            sp.setAlignment(Pos.CENTER);
            
            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Clears the comments on the setup held by the list, then saves and reloads
                    // before closing.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    mimasa7miniConfigurationModel.AddConfigurationSetup(selectedItem);
                    mimasa7miniConfigurationModel.RemoveConfigurationSetup(selectedItem);
                    SaveConfigSetups();
                    refreshConfiguration();
                    stage.close();
                    
                }
            });
            deleteImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    deleteImageView.setEffect(dropShadow);
                }
            });
            deleteImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    deleteImageView.setEffect(null);
                }
            });
            
            ImageView saveImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            saveImageView.setFitWidth(25);
            saveImageView.setFitHeight(25);
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Saves only when there is some text and the text area differs from the saved
                    // comments. Example: saved "a" and area "ab" save; both "a", or both empty, skip
                    // the save.
                    if((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !(txtComments.getText().equals(selectedItem.getComments())) ){
                     saveComments(lbl, txtComments, index, selectedItem);
                    } 
                    stage.close();
                    refreshConfiguration();
                }
            });
            saveImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    saveImageView.setEffect(dropShadow);
                }
            });
            saveImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    saveImageView.setEffect(null);
                }
            });
           
            VBox vBox = new VBox();
            vBox.setSpacing(50);
            vBox.setAlignment(Pos.CENTER);
            // Clicking outside the text area ends editing and copies its text to the label without
            // saving it; the check or close icon still decides whether to save.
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
            hBox.getChildren().addAll(sp, vBox);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(20, 20, 20, 20));
            HBox mainHBox = new HBox();           
            mainHBox.setSpacing(10);
            HBox leftHBox = new HBox();
            ImageView commentsImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
            commentsImageView.setFitHeight(15);
            commentsImageView.setFitWidth(18);
            // The title uses the configuration name only, without the file-name fallback used in
            // the list.
            Label configNameLabel = new Label("Comments: " + selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;" + "-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
            
            leftHBox.setSpacing(10);
            leftHBox.setPadding(new Insets(10, 10, 10, 10));
            leftHBox.getChildren().addAll(commentsImageView, configNameLabel);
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
            rightHBox.setPadding(new Insets(10, 10, 10, 10));
            ImageView closeImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Close Window Icon.png").toExternalForm()));
            closeImageView.setFitHeight(18);
            closeImageView.setFitWidth(18);
            closeImageView.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    closeImageView.setEffect(dropShadow);
                }
            });
            closeImageView.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent ke) {
                    closeImageView.setEffect(null);
                }
            });
            closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Same test as the check icon, so closing also saves changed text.
                    if((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !(txtComments.getText().equals(selectedItem.getComments()))) {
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
            // Application-modal blocks the other windows while this one is open; show returns at
            // once, so this method does not wait for it.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            // The later initStyle call decides the style, so the window is transparent and has no
            // decorations.
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();
        }
    }
    
    /**
     * Ends editing, copies the text to the label and to the setup at the given index, passes the
     * setup to the model's add and remove calls and writes the file. It does not reload, so
     * callers that close the window call refreshConfiguration themselves.
     */
    public void saveComments(Label lbl, TextArea txtComments, int index, MimasA7MiniConfigurationSetup selectedItem) {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        (listConfigurationSetup.getItems().get(index)).setComments(txtComments.getText());
        mimasa7miniConfigurationModel.AddConfigurationSetup(selectedItem);
        mimasa7miniConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
