/*
 * Manages a JavaFX view that lists saved configuration setups, each wrapping a bitstream file
 * chosen by the user. From this view the user can add, rename, comment on and delete setups, and
 * can start an erase, a full erase-program-verify run or a verify-only run on a background thread.
 * Setups are stored as XML through JAXB in a settings folder under the user's home directory.
 * UpdateDeviceDetails loads that file and builds the list cells, refreshConfiguration reloads it
 * and restores the selection, and SaveConfigSetups writes the model back after each change. Run
 * state is shared through ConfigurationInProgress, which locks input, and through the
 * eraseNowSelect and verifyNowSelect counters, which tell iAmDone what finished. setDeviceInfo and
 * setBorderPane must be called before UpdateDeviceDetails, and UpdateDeviceDetails must run before
 * any handler that touches saturnConfigurationModel.
 */
package devices.saturn.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.saturn.addconfiguration.SaturnAddConfiguration;
import devices.saturn.config.SaturnconfigurationSetupModel;
import devices.saturn.deviceinfo.SaturnDeviceInfo;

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
import javafx.scene.control.Alert.AlertType;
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
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Implements SaturnConfigurator.Callback so that each configurator it starts can report progress
 * back through iAmDone. Implements Initializable so that the shared hover shadow is built when the
 * FXML is loaded.
 */
public class SaturnConfigurationViewController implements SaturnConfigurator.Callback, Initializable {

    /**
     * Device handed to every SaturnConfigurator and to the views this one navigates to. It is set
     * only through setDeviceInfo, and UpdateDeviceDetails reads its name, so it must be set first.
     */
    DeviceInfo deviceInfo;
    /**
     * Replaced by a fresh object on every load from disk. The list view's items come from this
     * model's GetConfigurationSetupList, so each reload also resets the items the list shows.
     */
    SaturnconfigurationSetupModel saturnConfigurationModel;
    /**
     * True while a run is active. The listener added in UpdateDeviceDetails locks or unlocks input
     * when this changes and copies the value into ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Second operand of the Run-button disable binding set up in UpdateDeviceDetails. It is
     * written only by the ConfigurationInProgress listener and the selection listener.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true. Several methods rebind btnRun.disableProperty to this property alone, and each
     * such bind replaces the earlier OR binding, so from then on only this value decides whether
     * Run is disabled.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneSaturnConfig;
    @FXML
    ListView<SaturnConfigurationSetup> listConfigurationSetup;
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
     * Hover effect shared by every icon and button in this view and in the comments window. It is
     * created in initialize and is null before that runs.
     */
    DropShadow dropShadow;
    
    /**
     * Holds progress for an erase started with no setup selected. iAmDone writes into it whenever
     * the list has no selected item.
     */
    SaturnConfigurationSetup saturnConfigurationSetup;
    /**
     * Incremented when an erase starts and reset to 0 by iAmDone on a final result. Any value
     * above 0 picks the erase messages, unless verifyNowSelect is also above 0.
     */
    int eraseNowSelect = 0; 
    /**
     * Incremented when a verify-only run starts and reset to 0 by iAmDone on a final result. This
     * counter is checked before eraseNowSelect.
     */
    int verifyNowSelect = 0; 
    /**
     * Serves as both the rename icon's tooltip text and the rename state. While it holds the click
     * text no edit is open; once it is switched to the Enter text, the text field is showing.
     */
    String editConfigName = "Click to edit configuration name";

    @FXML
    Label lblDeviceName;
    @FXML
    private ImageView refresh;

    //Add Configuration Ui variables
    BorderPane borderPane;

    /**
     * Must be called before UpdateDeviceDetails, which reads the device name.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Host pane whose center is swapped out when leaving this view, either back to device info or
     * to the add-configuration view once the last setup is deleted.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Lets the user pick a .bin or .bit file and adds a setup built from it to the model. The
     * first extension filter listed is the one selected when the dialog opens.
     */
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(
                new ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new ExtensionFilter("All Files", "*.*"));
        // Returns null when the dialog is cancelled. The dialog's owner is a newly created Stage.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            // The chosen file is wrapped in a BitStream, and that wraps into a new setup.
            SaturnConfigurationSetup configSetup = new SaturnConfigurationSetup(new BitStream(confFile));

            saturnConfigurationModel.AddConfigurationSetup(configSetup);
        }
        // Runs even when the dialog was cancelled. The model is written to disk first, so
        // refreshConfiguration reloads what was just saved and then selects the marked or the last
        // setup.
        SaveConfigSetups();
        refreshConfiguration();

    }

    /**
     * Starts a full run on the selected setup with erase, program and verify all set true. With
     * nothing selected it only shows a warning and starts nothing.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Set before the try so that input is locked while the configurator is being built.
            // The catch sets it back to false so the view does not stay locked if setup fails.
            ConfigurationInProgress.set(true);
            try {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                // Uses the two-argument constructor, so the configurator works on this setup's
                // bitstream. InitConfigurator runs before the callback is registered and before
                // the thread starts.
                SaturnConfigurator conf = new SaturnConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // The bar and status label are bound to the setup's own progress and description
                // properties, so they follow whatever values the configurator and iAmDone write
                // there. The bindings are made before the thread starts.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                // The configurator runs as a Runnable on its own thread, so the long device work
                // stays off the FX thread and this handler returns at once.
                Thread configThread = new Thread(conf);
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

    /**
     * Erases with no bitstream. Unlike Run and Verify, it does not need a selected setup, and it
     * locks input before the try.
     */
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        ConfigurationInProgress.set(true);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Clearing the selection makes iAmDone take its no-selection branch, which writes
            // progress into saturnConfigurationSetup rather than into a list item.
            listConfigurationSetup.getSelectionModel().clearSelection();
        }
        try {
            // The one-argument constructor is given only the device, with no setup.
            SaturnConfigurator conf = new SaturnConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            // A fresh empty setup is created for each erase so that the bar and label bind to
            // values no list row shows.
            saturnConfigurationSetup = new SaturnConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(saturnConfigurationSetup.getProgress());
            configurationStatus.textProperty().bind(saturnConfigurationSetup.getActionDescription());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Incremented before start so that iAmDone already sees a value above 0 when the erase
            // finishes.
            eraseNowSelect++;
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Verifies the selected setup's bitstream against the device without erasing or programming.
     * Like Run, it does nothing but warn when no setup is selected.
     */
    @FXML
    void verifyNowOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);
            try {
                // Erase and program are turned off and verify is turned on. These flags stay on
                // the item until the next Run sets all three true.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                SaturnConfigurator conf = new SaturnConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;");
                Thread configThread = new Thread(conf);
                // Incremented before start so that iAmDone reports the verify messages instead of
                // the configuration messages.
                verifyNowSelect++;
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

    /**
     * Builds the device-info view with the same device and host pane and puts its pane into the
     * host's center, replacing this view. An exception from GetFeatureViewPane propagates to the
     * FXML caller.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        SaturnDeviceInfo saturnDeviceInfo = new SaturnDeviceInfo(deviceInfo, borderPane);
        anchorPane = saturnDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);

    }

    /**
     * Opens the board's documentation page in the system browser through java.awt.Desktop. URI and
     * I/O errors propagate to the caller.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.example/saturn-spartan-6-fpga-development-board-with-ddr-sdram/"));
    }

    /**
     * Each hover pair below works the same way: enter applies the shared dropShadow and exit
     * clears it with null.
     */
    @FXML
    void onbtnEraseNowMouseEntered(MouseEvent event) {
        eraseNow.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnEraseNowMouseExited(MouseEvent event) {
        eraseNow.setEffect(null);
    }

    @FXML
    void onbtnVerifyNowMouseEntered(MouseEvent event) {
        verifyNow.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnVerifyNowMouseExited(MouseEvent event) {
        verifyNow.setEffect(null);
    }
    
    
    @FXML
    void onbtnRunMouseEntered(MouseEvent event) {
        btnRun.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnRunMouseExited(MouseEvent event) {
        btnRun.setEffect(null);
    }
    
    @FXML
    void onbtnAddConfigMouseEntered(MouseEvent event) {
        btnAddConfigSetup.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnAddConfigMouseExited(MouseEvent event) {
        btnAddConfigSetup.setEffect(null);
    }
    
    @FXML
    void onbtnRefreshMouseEntered(MouseEvent event) {
        refresh.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnRefreshMouseExited(MouseEvent event) {
        refresh.setEffect(null);
    }
    
    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event) {
        backtoDevoceInfo.setEffect(this.dropShadow);
    }

    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event) {
        backtoDevoceInfo.setEffect(null);
    }
    
    /**
     * A new Tooltip is installed on every entry with the current editConfigName, so the tip always
     * describes the next step of the rename toggle.
     */
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditConfigurationName.setEffect(this.dropShadow);
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditConfigurationName.setEffect(null);
    }

    /**
     * Rename toggle, active only when a row is selected (the index is -1 when none is). The first
     * click swaps the label for a text field filled with the current name; the second click
     * commits the typed name.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        if(listConfigurationSetup.getSelectionModel().getSelectedIndex() >=0){
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                // The icon changes to the Enter icon and the state string changes, so the next
                // click or hover follows the commit branch.
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            } else {
                // Commit: the label takes the typed text, and the item at the selected index gets
                // it as its config name.
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                // The edited item goes through the model's AddConfigurationSetup and then
                // RemoveConfigurationSetup, in that order. The file written afterwards reflects
                // the model after both calls.
                saturnConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                saturnConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                // Saves before refreshing, because refreshConfiguration rebuilds the list from the
                // file on disk.
                SaveConfigSetups();
                refreshConfiguration();
                editConfigName = "Click to edit configuration name";
            }
        }
    }
    
    /**
     * Escape cancels a rename. The field is hidden and the label, which was never changed, shows
     * the old name again, so the typed text is dropped.
     */
    @FXML
    void onConfigNameKeyPressed(KeyEvent e){
        if(e.getCode().toString() == "ESCAPE"){
            txtConfigurationName.setVisible(false);
             lblConfigurationName.setVisible(true);
             imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
             editConfigName = "Click to edit configuration name";
        }
    }

    /**
     * Enter in the name field commits the rename with the same steps as the commit branch of
     * onImgEditDeviceNameClick, including save, reload and resetting the state string.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        // Uses the selected index, so this assumes a row is still selected while the field is
        // open.
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        saturnConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        saturnConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }

    /**
     * Rebuilds the list from the XML file and restores the marked selection.
     */
    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        refreshConfiguration();
    }

    /**
     * One-time setup of the view. It hides the status widgets and name field, shows the device
     * name, loads the stored setups, installs the cell factory, binds the Run button, and adds the
     * run-state and selection listeners.
     */
    public void UpdateDeviceDetails() {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        lblDeviceName.setText(deviceInfo.getDeviceName());
        // Settings live under the user's home directory. The directory is created when it is
        // missing.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        // When the file is missing, an empty model is used. When reading it throws, the error is
        // logged and an empty model is used too, and the next SaveConfigSetups writes that empty
        // model over the file.
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml");
        if (SaturnConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                saturnConfigurationModel = new SaturnconfigurationSetupModel();
            }
        } else {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }

        // The list view shows the model's own list object, so any change the model makes to that
        // list appears in the list view.
        ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // One group is shared by the radio buttons of every cell, so selecting one radio deselects
        // the others.
        final ToggleGroup group = new ToggleGroup();
        // Each cell lays out a radio button, the name, a comment icon and a comments link on the
        // left, and the status text, status image and a delete icon on the right.
        listConfigurationSetup.setCellFactory(new Callback<ListView<SaturnConfigurationSetup>, ListCell<SaturnConfigurationSetup>>() {
            @Override
            public ListCell<SaturnConfigurationSetup> call(ListView<SaturnConfigurationSetup> listView) {
                ListCell<SaturnConfigurationSetup> configSetupCell = new ListCell<SaturnConfigurationSetup>() {
                    @Override
                    protected void updateItem(SaturnConfigurationSetup item, boolean empty) {
                        // ListCell requires super.updateItem to be called first so that its item
                        // and empty state stay correct as cells are reused.
                        super.updateItem(item, empty);
                        if (!empty && item != null) {
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();

                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // The radio and the item's selected property move together, so
                            // clicking a radio marks the item. refreshConfiguration later reads
                            // isSelected to restore that choice after a reload.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {

                                    // Only a radio becoming selected acts here. Deselection, which
                                    // the group causes on the other radios, does nothing.
                                    if (isNowSelected) {
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // An empty config name falls back to the file name. For
                                        // example, config name "" with file "top.bit" shows
                                        // "top.bit".
                                        lblConfigurationName.setText(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileName() : item.getBitStreamconfigName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1);
                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1);
                                        btnRun.setOpacity(1);
                                        // This is the path that enables Run once a radio is
                                        // picked. Rebinding to RunBtnDisable alone drops the
                                        // earlier OR with ConfigurationDisabled.
                                        RunBtnDisable.set(false);
                                        btnRun.disableProperty().bind(RunBtnDisable);
                                    }
                                }
                            });

                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(Control.USE_COMPUTED_SIZE);
                            lblSetupname.setMaxWidth(Control.USE_COMPUTED_SIZE);
                            // The name or file-name property is chosen once each time updateItem
                            // runs. If a name is set later, this label keeps following the file
                            // name until the cell is updated again.
                            lblSetupname.textProperty().bind(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileNameProperty() : item.getBitStreamconfigNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");

                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);

                            Label SeeComments = new Label("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.getStyleClass().add("see-comments");
                            // Both the icon and the text open commentsPopup, which acts on the
                            // list's selected item, not on the item this cell holds.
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

                            Label statusLabel = new Label();
                            HBox.setHgrow(statusLabel, Priority.ALWAYS);
                            rightHBox.setAlignment(Pos.CENTER_RIGHT);
                            statusLabel.getStyleClass().add("SRAM-Erased");
                            // Follows the item's action description, which the run handlers and
                            // iAmDone change.
                            statusLabel.textProperty().bind(item.getActionDescription());

                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);
                            // The status image follows the image of the object returned by
                            // item.getPath(). iAmDone gives setPath the error icon after a failed
                            // verify or configuration.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);
                            // Delete acts on the selected item, not on this cell's item. When the
                            // list then has no items, the view switches to the add-configuration
                            // view; otherwise the list is reloaded from disk.
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) {
                                        saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                    if (listConfigurationSetup.getItems().size() == 0) {
                                        // This borderPane is the controller's field. The local
                                        // BorderPane declared further down is not yet in scope
                                        // inside this handler.
                                        SaturnAddConfiguration saturnAddConfiguration = new SaturnAddConfiguration(deviceInfo, borderPane);
                                        try {
                                            borderPane.setCenter(saturnAddConfiguration.GetFeatureViewPane());
                                        } catch (IOException ex) {
                                            Logger.getLogger(SaturnConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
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
                            // This local name hides the field only for the rest of this block. It
                            // is the container holding the two HBoxes of this one cell.
                            BorderPane borderPane = new BorderPane();
                            borderPane.setRight(rightHBox);
                            borderPane.setLeft(leftHBox);
                            setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);
                        } else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
                // Each time the factory creates a cell, the setups are also reloaded from disk and
                // the selection is restored.
                refreshConfiguration();
                return configSetupCell;
            }
        });

        // Initial Run rule: disabled when nothing is selected or while ConfigurationDisabled is
        // true. A later bind to RunBtnDisable replaces this rule.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));
        // While a run is active, the list ignores the mouse, app-wide input is disabled through
        // the IfceUtil singleton, and this view's controls are disabled. All of this is reversed
        // when the flag drops.
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> ob,
                    Boolean oldVal, Boolean newVal) {
                if (newVal) {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                ConfigurationDisabled.set(newVal);
            }
        });

        // On a new selection whose bitstream path is set, the status widgets are hidden and the
        // bar's accent is turned white. Selections with a null path are ignored.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SaturnConfigurationSetup>() {
            public void changed(ObservableValue<? extends SaturnConfigurationSetup> ob,
                    SaturnConfigurationSetup oldVal, SaturnConfigurationSetup newVal) {
                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    // When the file exists, Run is disabled through RunBtnDisable,
                    // ConfigurationDisabled is cleared and the item is marked selected. The radio
                    // listener in the cell factory is what sets RunBtnDisable back to false.
                    if (bitStreamFile.exists()) {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);
                        ConfigurationDisabled.set(false);
                        newVal.setSelected(true);
                    } else {
                        // The bitstream file is missing on disk: Run keeps following
                        // RunBtnDisable.
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    // A white accent hides the colour left on the bar from the previous run.
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

                }
            }
        });
    }

    /**
     * Writes the whole model as indented UTF-8 XML, replacing the file. Errors are only logged.
     * The settings folder must already exist, and UpdateDeviceDetails and refreshConfiguration
     * create it.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Try-with-resources closes the writer even when marshal throws.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(saturnConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Reloads the model from disk, shows its list and restores the selection. The first item whose
     * isSelected is true wins; if none is marked, the last item is selected. The view then shows
     * that item's names and enables Run.
     */
    public void refreshConfiguration() {
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        // Creates the settings folder if needed, the same way UpdateDeviceDetails does, so a later
        // SaveConfigSetups has a place to write.
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml");
        // Same fallback as in UpdateDeviceDetails: a missing or unreadable file gives an empty
        // model.
        if (SaturnConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                saturnConfigurationModel = new SaturnconfigurationSetupModel();
            }
        } else {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }

        ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // j records whether a marked item was found. The break stops at the first one.
        int j = 0;
        // Example: items [A unmarked, B marked, C unmarked] selects index 1 and sets j to 1. With
        // none marked among three items, j stays 0 and index 2 is selected below.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {
            if (listConfigurationSetup.getItems().get(i).isSelected()) {
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            } else if ((listConfigurationSetup.getItems().size() - 1) == 0) {
                listConfigurationSetup.getSelectionModel().select(i); 
            }
        }
        if (j == 0) {
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }
        SaturnConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        // The name label falls back to the file name when the config name is empty, the same rule
        // the cell's radio listener uses.
        lblConfigurationName.setText(item.getBitStreamconfigName().equals("") ? item.getBitStreamFileName() : item.getBitStreamconfigName());
        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
        btnRun.setOpacity(1);
        // Enables Run by rebinding it to RunBtnDisable alone, which replaces any OR binding.
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
    }

    /**
     * Progress callback from a SaturnConfigurator. The action and progress go to the selected
     * setup, or to saturnConfigurationSetup when nothing is selected, as after an erase. Action 4
     * and action 5 end the run and show the final result; every other action only updates
     * progress.
     */
    @Override
    public void iAmDone(int Action, int Progress) {
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            // The status label is rebound to the selected item's description each time, because an
            // erase may have left it bound to a standalone property.
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        } else {
            saturnConfigurationSetup.setProgress(Progress);
            saturnConfigurationSetup.setAction(Action);
        }

        // Dropping the flag re-enables input through the listener set up in UpdateDeviceDetails.
        if (Action == 4 || Action == 5) {
            ConfigurationInProgress.set(false);
            // Action 4 leads to the "completed" texts, a green tint and the check icon.
            if (Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);

                // Verify is checked before erase. For example, verifyNowSelect = 1 and
                // eraseNowSelect = 0 shows "Verify completed" and resets the verify counter. If
                // both are above 0, only the verify counter is reset.
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }else if(eraseNowSelect > 0){
                    // The erase result goes into a new standalone property because the erase
                    // holder belongs to no list row.
                    StringProperty StringName = new SimpleStringProperty("Erase completed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                } else {
                     // Neither counter is set, so this is a Run. The selected item's description
                     // is overwritten with the final text.
                     listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Configuration completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                }
                // The bar is set to 100 on whichever setup drove the run and then rebound to it.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                } else {
                    saturnConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(saturnConfigurationSetup.getProgress());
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
                    // For verify, the row's status image is given the error icon through setPath.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                }else if(eraseNowSelect > 0){
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                   statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                } else {
                    // A failed Run shows its message through a standalone property and also sets
                    // the row's status image to the error icon.
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                   statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                } else {
                    saturnConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(saturnConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }
            // Saved only on action 4 or action 5, so the item's final progress, action and
            // selected flag reach the XML file.
            SaveConfigSetups();
        }
    }

    @Override
    public void prog_update(int action, double Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Locks this view's controls during a run. Only programDeviceShape and eraseNow are faded to
     * 0.5 opacity; the rest are only disabled. EnableUserInput reverses each of these.
     */
    public void DisableUserInput() {
        backtoDevoceInfo.disableProperty().setValue(true);
        programDevice.disableProperty().setValue(true);
        programDeviceShape.disableProperty().setValue(true);
        programDeviceShape.setOpacity(0.5);
        eraseNow.disableProperty().setValue(true);
        eraseNow.setOpacity(0.5);
        verifyNow.disableProperty().setValue(true);
        productDocumentation.disableProperty().setValue(true);
        firmwareUpdate.disableProperty().setValue(true);
        // Add configuration
        btnAddConfigSetup.disableProperty().setValue(true);
        imgEditConfigurationName.disableProperty().setValue(true);
    }

    /**
     * Counterpart of DisableUserInput. It clears the same disable flags and restores full opacity
     * on the two faded controls.
     */
    public void EnableUserInput() {

        backtoDevoceInfo.disableProperty().setValue(false);
        programDevice.disableProperty().setValue(false);
        programDeviceShape.disableProperty().setValue(false);
        programDeviceShape.setOpacity(1);
        eraseNow.disableProperty().setValue(false);
        eraseNow.setOpacity(1);
        verifyNow.disableProperty().setValue(false);
        productDocumentation.disableProperty().setValue(false);
        firmwareUpdate.disableProperty().setValue(false);
        // Add configuration
        btnAddConfigSetup.disableProperty().setValue(false);
        imgEditConfigurationName.disableProperty().setValue(false);
    }
    
    /**
     * Builds the shared hover shadow: a one-pixel offset right and down in the given web colour.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }
    
     /**
      * Opens a modal window to read and edit the selected setup's comment, and does nothing when
      * no setup is selected. A label shows the text and a click on it swaps in a TextArea. Tab
      * saves, Escape cancels, the check icon saves if the text changed, the trash icon clears the
      * comment, and the header icon closes.
      */
     public void commentsPopup() {
        SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        // The index is captured once and used by the trash and save paths to reach the item in the
        // list. The window is application-modal, so the main list gets no input while it is open.
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        if (selectedItem != null) {
            Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            StackPane sp = new StackPane();
            // The editor and the label share one StackPane. The label is added last and sits on
            // top, and visibility decides which of the two shows.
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
                        // Tab saves straight away and keeps the window open. saveComments does not
                        // reload the list.
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    // Escape hides the editor and puts the label's text back into it, so the edit
                    // is not saved.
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

            // txtComments is added first and lbl second, which puts the label in front.
            sp.getChildren().addAll(txtComments, lbl);
            sp.setAlignment(Pos.CENTER);

            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Clears the comment on the captured item, runs the model's add and then
                    // remove calls, saves, reloads the list and closes the window.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    saturnConfigurationModel.AddConfigurationSetup(selectedItem);
                    saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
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
            // Example: stored "abc" and editor "abc" skips saving. Stored "abc" and editor cleared
            // to "" while the label still shows "abc" saves "".
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Saving is skipped when both texts are empty or the editor text equals the
                    // saved comment. The window closes in either case.
                    if (lbl.getText().isEmpty() && txtComments.getText().isEmpty() || txtComments.getText().equals(selectedItem.getComments())) {
                    } else {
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

            // A click on the icon column or the header ends editing by copying the editor text
            // into the label without saving it. The later save check compares the editor text with
            // the stored comment.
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
            // The header repeats the config name, which may be empty when only a file name was
            // ever set.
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

                    // Same skip rule as the check icon. Here the list is reloaded before the
                    // window closes.
                    if (lbl.getText().isEmpty() && txtComments.getText().isEmpty() || txtComments.getText().equals(selectedItem.getComments())) {
                    } else {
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

            // The window has no system decorations. The header close icon, the check icon and the
            // trash icon are the controls in it that close it.
            stage.setScene(new Scene(bp, 650, 300));
            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();
        }
    }

    /**
     * Ends editing and copies the editor text into the label and into the comments of the item at
     * index. It then runs the model's add and remove calls on selectedItem, in that order, and
     * writes the file. It does not reload the list; callers refresh when they need to.
     */
    public void saveComments(Label lbl, TextArea txtComments, int index, SaturnConfigurationSetup selectedItem) {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        saturnConfigurationModel.AddConfigurationSetup(selectedItem);
        saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
