/*
 * Shows the saved bitstream configuration setups for one device and lets the user add, rename,
 * comment on and delete them. It also starts erase, program-and-verify or verify jobs against the
 * device. Setups live in a model that JAXB loads from and writes to NesoConfigurationSetups.xml,
 * in a settings directory under the user's home. Most edits save the whole model and then call
 * refreshConfiguration, which reloads the file and picks a selected row. A job runs a
 * NesoConfigurator on its own thread, with this controller as the callback, and iAmDone ends the
 * job on action 4 or 5. setDeviceInfo must come before InitializeUI, which reads the device name.
 */
package devices.neso.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.neso.addconfiguration.NesoAddConfiguration;
import devices.neso.deviceinfo.NesoDeviceInfo;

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

/**
 * Implements NesoConfigurator.Callback so that each configurator started here reports back through
 * iAmDone and prog_update. Implements Initializable so that initialize runs once the FXML fields
 * are injected.
 */
public class NesoConfigurationViewController implements NesoConfigurator.Callback, Initializable {

    /**
     * The device that every NesoConfigurator here is built for, and whose name InitializeUI shows;
     * set through setDeviceInfo.
     */
    public DeviceInfo deviceInfo;
    /**
     * Holds the setup list shown in the view. InitializeUI and refreshConfiguration replace it
     * each time they read the XML file, which is why both then hand its list to the list view
     * again. SaveConfigSetups writes it out whole.
     */
    NesoconfigurationSetupModel nesoConfigurationModel;
    /**
     * True while a run, erase or verify is under way. It is cleared when iAmDone receives action
     * 4 or 5, or when the job fails to start.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Mirrors ConfigurationInProgress through the listener in InitializeUI. It is one of the
     * properties that btnRun's disable property gets bound to.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true. refreshConfiguration and a radio selection set it false; selecting a setup
     * whose file is missing sets it true. A property holds only one binding, so whichever of the
     * bind calls on btnRun ran last decides which of the two properties governs it.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);
    @FXML
    private AnchorPane anchorPaneNesoConfig;
    @FXML
    public ListView<NesoConfigurationSetup> listConfigurationSetup;
    /**
     * Image that acts as the run control; a click runs erase, program and verify as a single job
     * on the selected setup.
     */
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
     * One shared hover effect, built in initialize. Each mouse-entered handler applies it and the
     * matching mouse-exited handler clears it.
     */
    DropShadow dropShadow;

    /**
     * A fresh setup that eraseNowOnMouseClicked creates to carry progress and status text for an
     * erase, because an erase clears the list selection. When no row is selected, iAmDone writes
     * progress and action into this object.
     */
    NesoConfigurationSetup nesoConfigurationSetup;
    /**
     * Raised when an erase starts and reset to 0 by iAmDone on action 4 or 5. While it is nonzero,
     * the end messages read "Erase completed" or "Erase failed". iAmDone checks verifyNowSelect
     * first, so if both counters are nonzero the verify texts win.
     */
    int eraseNowSelect = 0;
    /**
     * Raised when a verify starts and reset to 0 by iAmDone when the job ends. While it is
     * nonzero, the end messages read "Verify completed" or "Verify failed".
     */
    int verifyNowSelect = 0;

    /**
     * Serves both as the tooltip text of the edit icon and as the edit-mode flag.
     * onImgEditDeviceNameClick compares it with the "Click to edit" text to decide whether a click
     * starts or finishes an edit.
     */
    String editConfigName = "Click to edit configuration name";
    /**
     * Host layout whose center this controller swaps for the device-info view or the
     * add-configuration view. It is handed on to those views.
     */
    BorderPane borderPane;
    @FXML
    Label lblDeviceName;

    /**
     * Lets the user pick a stream file and adds it to the model as a new setup, then saves and
     * reloads the list.
     */
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");

        // The first filter accepts both .bin and .bit, and the last accepts any file. The
        // extension is therefore not checked before a BitStream is built from the file.
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*")
        );

        // The owner is a new Stage that is never shown. showOpenDialog returns null when the user
        // cancels, so nothing is added in that case.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            // Exceptions thrown while building the BitStream from the file are not caught in this
            // method.
            NesoConfigurationSetup configSetup = new NesoConfigurationSetup(new BitStream(confFile));
            nesoConfigurationModel.AddConfigurationSetup(configSetup);

        }
        // These two calls also run after a cancel. The file is then rewritten with the unchanged
        // model and the list is reloaded from it.
        SaveConfigSetups();
        refreshConfiguration();

    }

    /**
     * Sets all three flags on the selected setup, so the configurator's one run erases, programs
     * and then verifies it.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {

        // The status text is shown at once. The result icon stays hidden until iAmDone reports
        // action 4 or 5.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {

            // Set before the configurator is built so that the listener in InitializeUI locks the
            // inputs at once. The catch below clears it again if building or starting the job
            // throws.
            ConfigurationInProgress.set(true);
            try {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                // The configurator receives the device and the selected setup. Registering this
                // controller as its progress callback is what routes results to iAmDone.
                NesoConfigurator conf = new NesoConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                NesoConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // The bar and the status text are bound to the setup's own properties. They
                // therefore move whenever the configurator or iAmDone writes progress or action
                // into that setup.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;");

                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");

                // The job runs on its own thread and nothing waits for it here; this controller
                // learns that it ended only through iAmDone.
                Thread configThread = new Thread(conf);
                configThread.start();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            // With no selection, only a warning dialog appears; nothing starts and
            // ConfigurationInProgress stays as it was.
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }

    }

    /**
     * An erase uses no bitstream, so the configurator is built from the device alone and works
     * without a selected setup.
     */
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {

        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        // Unlike run and verify, the flag is raised before any check, because an erase does not
        // depend on a selection.
        ConfigurationInProgress.set(true);

        // Clearing the selection makes iAmDone find no selected item, so it writes progress and
        // action into nesoConfigurationSetup.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().clearSelection();
        }
        try {
            NesoConfigurator conf = new NesoConfigurator(deviceInfo);

            conf.InitConfigurator();
            conf.setProgressCallback(this);

            // A new object is made for each erase, and the bar and status text below are bound to
            // it.
            nesoConfigurationSetup = new NesoConfigurationSetup();

            ConfigurationInProgressBar.progressProperty().bind(nesoConfigurationSetup.getProgress());
            configurationStatus.textProperty().bind(nesoConfigurationSetup.getActionDescription());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;");
            configurationStatus.setStyle("-fx-text-fill: #7ab800;");

            Thread configThread = new Thread(conf);
            // Raised before the thread starts, so the counter is already nonzero when iAmDone
            // reports the end of the job.
            eraseNowSelect += 1;
            configThread.start();

        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Leaves only the verify flag true on the selected setup; erase and program are set false
     * before the configurator is built.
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

                NesoConfigurator conf = new NesoConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                NesoConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;");

                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                Thread configThread = new Thread(conf);

                // Marks this run as a verify so that iAmDone picks the verify texts when the job
                // ends.
                verifyNowSelect += 1;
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

    /**
     * Builds the device-info view for the same device and host pane and places it in the center,
     * replacing this screen. Errors from loading that view propagate to the caller.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event)throws Exception {
        Parent anchorPane = null;
        NesoDeviceInfo nesoDeviceInfo = new NesoDeviceInfo(deviceInfo,borderPane);
        anchorPane = nesoDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * Opens the product documentation page in the system browser through Desktop. URI and IO
     * errors are thrown on to the caller.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException,IOException {
        Desktop.getDesktop().browse(new URI("https://docs.vendor.example/neso-artix-7-fpga-development-board/"));

    }

    /**
     * Every mouse-entered and mouse-exited pair below follows the same pattern: entering applies
     * the shared dropShadow and exiting removes it, for one control each.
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
     * A new Tooltip is installed on every entry. It takes the current editConfigName, so the hint
     * reads differently while an edit is under way.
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
     * Toggles name editing for the selected setup, and does nothing while no row is selected. The
     * editConfigName text decides whether the click opens the text field or commits it.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0) {
            // Opening an edit shows the text field filled with the current name and swaps the icon
            // to the enter image. It also changes editConfigName, so the next click commits.
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);

                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();

                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";

            } else {
                // Committing copies the typed text to the label and to the selected setup's name.
                // It then updates the model, saves the file, reloads the list and puts the icon
                // and mode text back.
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);

                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                nesoConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                nesoConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                SaveConfigSetups();

                // refreshConfiguration reads back the file that was just written, which replaces
                // the model and the list items.
                refreshConfiguration();
                editConfigName = "Click to edit configuration name";

            }
        }
    }

    /**
     * On Escape, the text field is hidden and the label, pencil icon and mode text are restored.
     * The setup is not changed, and the label keeps its old text because it was never overwritten.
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
     * Runs when Enter is pressed in the name field and performs the same commit as the second
     * branch of onImgEditDeviceNameClick. It does not check for a selection: getSelectedIndex
     * returns -1 with none, and the list lookup then throws.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);

        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        nesoConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        nesoConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();

        refreshConfiguration();
        editConfigName = "Click to edit configuration name";

    }

    /**
     * Reloads the setups from the XML file and reselects a row through refreshConfiguration.
     */
    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        refreshConfiguration();

    }


    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The delete handler in each row and backtoDevoceInfoOnAction both place their new view into
     * this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;

    }



    /**
     * Overwrites NesoConfigurationSetups.xml with the whole model on each call. Failures are only
     * logged, so callers cannot tell whether a save succeeded.
     */
    public void SaveConfigSetups() {
        // The JAXB context is built on every call. Formatted output writes the XML indented across
        // several lines.
        try {
            JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // FileWriter truncates any existing file, and try-with-resources closes it even when
            // marshalling throws. If the settings directory is missing, the constructor throws and
            // the catch below logs it. JAXB declares UTF-8 by default, which matches the writer's
            // charset.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(nesoConfigurationModel, writer);
            }

        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Needs the injected FXML fields and deviceInfo. It hides the status widgets and name field,
     * loads the model, then installs the cell factory, the in-progress listener and the selection
     * listener.
     */
    public void InitializeUI() {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);

        lblDeviceName.setText(deviceInfo.getDeviceName());
        // The settings directory is created when missing so that later saves can open the file.
        // The result of mkdirs is not checked, and only a SecurityException is caught.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File NesoConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml");
        // If no setups have been saved yet, there is no NesoConfigurationSetups.xml
        if (NesoConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Any failure to read or parse the file gives an empty model, so the screen opens
                // with no setups. The file on disk stays as it is until the next save overwrites
                // it.
                nesoConfigurationModel = (NesoconfigurationSetupModel) unmarshaller.unmarshal(NesoConfigurationSetups);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                nesoConfigurationModel = new NesoconfigurationSetupModel();
            }

        } else {
            nesoConfigurationModel = new NesoconfigurationSetupModel();
        }

        ObservableList<NesoConfigurationSetup> configurationSetupList = nesoConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        // One ToggleGroup is shared by the radio buttons of all rows, so selecting one row's radio
        // clears the radios in the others.
        final ToggleGroup group = new ToggleGroup();
        // Builds each row from a radio button, the setup name, a comment icon with a "See
        // comments" link, a status text, a status icon and a delete icon.
        listConfigurationSetup.setCellFactory(new Callback<ListView<NesoConfigurationSetup>, ListCell<NesoConfigurationSetup>>() {
            @Override
            public ListCell<NesoConfigurationSetup> call(ListView<NesoConfigurationSetup> p) {

                ListCell<NesoConfigurationSetup> configSetupCell = new ListCell<NesoConfigurationSetup>() {


                    @Override
                    protected void updateItem(NesoConfigurationSetup item, boolean empty) {
                        // The super call keeps the cell's item and empty state correct. Empty or
                        // null rows clear both text and graphic, so reused cells do not keep an
                        // old row's content.
                        super.updateItem(item, empty);
                        if (!empty && item != null) {
                            // Create the HBox
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();

                            // Build the RadioButton
                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // The bidirectional binding ties the radio to the setup's selected
                            // property. refreshConfiguration or the selection listener marking a
                            // setup checks its radio, and a click stores the choice in the setup
                            // for SaveConfigSetups to write.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());

                            final ListCell<NesoConfigurationSetup> cell = this;

                            // When a radio turns on, its row becomes selected in the list, the
                            // name and file labels are filled, erase and verify are enabled, and
                            // btnRun is rebound to RunBtnDisable, set false.
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {

                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {

                                    if (isNowSelected) {
                                        listConfigurationSetup.getSelectionModel().select(cell.getIndex());
                                        // A setup's configured name is shown when it is not empty,
                                        // and its file name otherwise. For example, a name of ""
                                        // with file "top.bit" shows "top.bit".
                                        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1);

                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1);

                                        btnRun.setOpacity(1);
                                        RunBtnDisable.set(false);
                                        btnRun.disableProperty().bind(RunBtnDisable);

                                    }
                                }
                            });

                            // Build the Label for Configuration Setup Name
                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(Control.USE_COMPUTED_SIZE);
                            lblSetupname.setMaxWidth(Control.USE_COMPUTED_SIZE);
                            // The choice of source property is made once, when the cell is
                            // updated. A name set later on a setup that had none shows only after
                            // the cell is updated again, for example by refreshConfiguration.
                            lblSetupname.textProperty().bind(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigNameProperty() : item.getBitStreamFileNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");

                            //Build the Comments Image
                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);

                            //Build the label to see comments
                            Label SeeComments = new Label("See comments");
                            SeeComments.setOpacity(.7);
                            SeeComments.getStyleClass().add("see-comments");
                            // The icon and the "See comments" text both open the popup.
                            // commentsPopup works on whichever row the list has selected.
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
                            // Each row's status text follows its own setup's action description,
                            // so a row keeps showing the last action run on it.
                            statusLabel.textProperty().bind(item.getActionDescription());

                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);

                            // The row icon follows the image property of the object getPath
                            // returns. iAmDone puts the error icon there through setPath after a
                            // failed verify or configuration.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);
                            // Delete removes the list's selected setup, which need not be the row
                            // clicked, and saves the model. When the list then has no items, the
                            // add-configuration view replaces this screen; otherwise the list is
                            // reloaded.
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                @Override
                                public void handle(MouseEvent event) {

                                    // Get the item currently selected in the list
                                    NesoConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    // Remove the item
                                    if (selectedItem != null) {
                                        nesoConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();

                                    }
                                    if (listConfigurationSetup.getItems().size() == 0) {
                                        NesoAddConfiguration nesoAddConfiguration = new NesoAddConfiguration(deviceInfo, borderPane);
                                        try {
                                            // An IOException while loading the add-configuration
                                            // view is logged at SEVERE, and the current screen
                                            // stays in place.
                                            borderPane.setCenter(nesoAddConfiguration.GetFeatureViewPane());
                                        } catch (IOException ex) {
                                            Logger.getLogger(NesoConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }else{
                                      refreshConfiguration();  
                                    }
                                }
                            });
                            rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView);
                            rightHBox.setSpacing(20);
                            leftHBox.setSpacing(20);
                            leftHBox.setPadding(new Insets(0, 0, 0, 20));
                            rightHBox.setPadding(new Insets(0, 20, 0, 0));

                            // This local borderPane hides the field of the same name within this
                            // block; it only lays out the row.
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
                // Every time the factory creates a cell, refreshConfiguration reloads the model
                // from disk and resets the selection and labels.
                refreshConfiguration();
                return configSetupCell;
            }
        });
        // The first binding disables run while nothing is selected or a job is under way. Later
        // bind calls on btnRun replace it.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));
        // A job start makes the list ignore the mouse and turns off global input through IfceUtil
        // and the local controls. The end of a job reverses all three.
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
                if (newVal == true) {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();

                }
                // Copying the flag here lets any btnRun binding on ConfigurationDisabled follow
                // the job state.
                ConfigurationDisabled.set(newVal);
            }
        });

        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<NesoConfigurationSetup>() {

            @Override
            public void changed(ObservableValue<? extends NesoConfigurationSetup> ob, NesoConfigurationSetup oldVal, NesoConfigurationSetup newVal) {
                // Only an existing bitstream file binds btnRun to ConfigurationDisabled and marks
                // the setup selected, so its radio follows. For a missing file, RunBtnDisable is
                // set and btnRun follows it.
                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    if (bitStreamFile.exists()) {
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);
                        newVal.setSelected(true);
                    } else {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    // Choosing a setup that has a file path hides the last result's text and icon
                    // and sets the bar accent to white. A null selection or a null path leaves all
                    // of this unchanged.
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                }
            }
        });

    }

    /**
     * Reloads the model from the XML file, hands its list to the view again, picks a selected row,
     * fills the name labels and enables run. Most edits end with a call to this method.
     */
    public void refreshConfiguration() {

        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File nesoConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoConfigurationSetups.xml");

        // If no setups have been saved yet, there is no NesoConfigurationSetups.xml
        if (nesoConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // If reading fails here, unlike in InitializeUI, the model that was already in
                // memory stays in place.
                nesoConfigurationModel = (NesoconfigurationSetupModel) unmarshaller.unmarshal(nesoConfigurationSetups);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }

        } else {
            nesoConfigurationModel = new NesoconfigurationSetupModel();
        }

        ObservableList<NesoConfigurationSetup> configurationSetupList = nesoConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);

        // j records whether a row marked as selected was found, which tells the check below
        // whether to fall back to the last row.
        int j = 0;
        // The first item whose isSelected is true gets its property set, which checks its radio
        // through the binding; its row is then selected and the loop stops. For items A (false), B
        // (true), C (false), index 1 is selected and j becomes 1.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {

            if (listConfigurationSetup.getItems().get(i).isSelected()) {

                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);

                listConfigurationSetup.getSelectionModel().select(i);

                j += 1;

                break;
            } else if ((listConfigurationSetup.getItems().size() - 1) == 0) {
                listConfigurationSetup.getSelectionModel().select(i);

            }
        }
        // With no item marked, the last row is selected; for A, B and C all false, that is index
        // 2. The labels below read the selected item, so this method expects at least one setup in
        // the list.
        if (j == 0) {
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }
        NesoConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        
        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
        fileNamelbl.setText("File name: " + item.getBitStreamFileName());

        // This binding comes after the select calls above, so it replaces whichever binding the
        // selection listener set on btnRun.
        btnRun.setOpacity(1);
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable);

        configurationStatus.setVisible(false);
       
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
    }


    /**
     * Receives each report from a configurator. Action and Progress go into the selected setup, or
     * into nesoConfigurationSetup when no row is selected. Action 4 gives the "completed" texts
     * and the green check, action 5 the "failed" texts and the error icon. Both end the job.
     */
    @Override
    public void iAmDone(int Action, int Progress) {
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            // The status text is bound again on every report, so it follows the selected setup's
            // description even after an erase bound it elsewhere.
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        } else {
            nesoConfigurationSetup.setProgress(Progress);
            nesoConfigurationSetup.setAction(Action);
        }
        // Only these two actions end the job; any other action just updates the progress and
        // description above.
        if (Action == 4 || Action == 5) {
            // Clearing the flag here lets the listener release the list and the inputs again.
            ConfigurationInProgress.set(false);
            if (Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // The message is chosen by the verify counter first, then the erase counter, and
                // otherwise configuration. After a verify, verifyNowSelect is 1, so "Verify
                // completed" is shown and the counter returns to 0.
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                } else if (eraseNowSelect > 0) {
                    // An erase has no selected setup to hold its text, so a new standalone
                    // property supplies the message.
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
                // Progress is forced to 100 and the bar is bound again, so the bar shows full
                // whatever the last reported value was.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                } else {
                    nesoConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(nesoConfigurationSetup.getProgress());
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
                    // A failed verify also puts the error icon on the setup's path, which that
                    // row's status icon follows.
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
                // On failure the bar is likewise filled to 100 but with a red accent, so a full
                // red bar marks the failed run.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                } else {
                    nesoConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(nesoConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }

            // The whole model is saved after either end action.
            SaveConfigSetups();
        }
    }

    /**
     * Does nothing; this screen takes progress only through iAmDone.
     */
    @Override
    public void prog_update(int action, double Progress) {
    }

    /**
     * Called when a job starts. It disables navigation, programming, erase, verify, documentation,
     * add and name editing. Only the program shape and the erase image are dimmed to half opacity.
     * btnRun is left to its binding.
     */
    public void DisableUserInput() {

        backtoDevoceInfo.disableProperty().setValue(Boolean.TRUE);
        programDevice.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.disableProperty().setValue(Boolean.TRUE);
        programDeviceShape.setOpacity(.5);
        eraseNow.disableProperty().setValue(Boolean.TRUE);
        eraseNow.setOpacity(.5);
        verifyNow.disableProperty().setValue(Boolean.TRUE);
        productDocumentation.disableProperty().setValue(Boolean.TRUE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.TRUE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.TRUE);

    }

    /**
     * Called when a job ends; it reverses DisableUserInput and enables erase and verify whether or
     * not a setup is selected.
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
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);

    }

    /**
     * Runs after FXML injection and only builds the shared hover shadow, offset by one pixel right
     * and down.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }

    /**
     * Opens a modal, undecorated window for the selected setup's comments. A label shows the text
     * and a click on it swaps in a text area. Tab or the save or close icon stores the text,
     * Escape drops the edit and the trash icon clears the comments. Nothing happens while no row
     * is selected.
     */
    public void commentsPopup() {
        NesoConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        // The index and item are captured when the popup opens. saveComments and the trash handler
        // use that index to find the setup in the list as it stands when they run.
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        if (selectedItem != null) {
            Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");

            StackPane sp = new StackPane();
            // The text area and the label sit in one StackPane, and their visibility is switched
            // so that only one shows. The label is added last, so it lies on top.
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
                    // Tab stores the typed text through saveComments. Escape copies the label's
                    // text back into the area and shows the label again.
                    if (ke.getCode().equals(KeyCode.TAB)) {
                        saveComments(lbl, txtComments, index, selectedItem);
                    }
                    if (ke.getCode().equals(KeyCode.ESCAPE)) {
                        lbl.setVisible(true);
                        txtComments.setVisible(false);
                        txtComments.setText(lbl.getText());
                    }

                }
            });
            // Clicking the label starts an edit that begins from the label's current text.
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
            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent e) {
                    (listConfigurationSetup.getItems().get(index)).setComments("");
                    nesoConfigurationModel.AddConfigurationSetup(selectedItem);
                    nesoConfigurationModel.RemoveConfigurationSetup(selectedItem);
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
            // The save icon stores the text when the check below allows it, then closes the window
            // and reloads the list.
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent e) {
                    // Saves only when the text differs from the saved comments and not both are
                    // empty. For example, saved "a" with area "a" skips the save, while saved ""
                    // with area "b" saves.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) {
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
            // A click on the icon column or, below, the header puts the typed text into the label
            // without saving it. A later save or close still compares that text with the stored
            // comments.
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
            // The header uses the configured name even when it is empty, whereas the row label
            // falls back to the file name.
            Label configNameLabel = new Label("Comments: " + selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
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
                    // Uses the same save check as the save icon, but reloads the list before
                    // closing the window rather than after.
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
            // The popup opens at 650 by 300.
            stage.setScene(new Scene(bp, 650, 300));
            stage.getIcons().add(new javafx.scene.image.Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
            // Application modal, so other windows of the app take no input until the popup closes.
            stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);

            stage.initStyle(StageStyle.UNDECORATED);
            // The second initStyle call replaces the first before the stage is shown, so the popup
            // opens transparent.
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();

        }

    }

    /**
     * Shows the label with the typed text, stores that text as comments on the item at index,
     * updates the model and saves the file. It does not reload the list; the save and close icons
     * do that afterwards, and the Tab path does not.
     */
    public void saveComments(Label lbl, TextArea txtComments, int index, NesoConfigurationSetup selectedItem) {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        (listConfigurationSetup.getItems().get(index)).setComments(txtComments.getText());
        nesoConfigurationModel.AddConfigurationSetup(selectedItem);
        nesoConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
