/*
 * Manages the screen that lists saved bitstream configuration setups for one device and runs
 * program, erase and verify jobs on it. The setups live in a model that JAXB writes to an XML file
 * under the user's home directory and reads back from it. Most edits follow one order: change the
 * model, save it, then call refreshConfiguration, so the list shows what is in the file. Each job
 * builds a configurator, binds the progress bar and status label to a setup's progress and
 * description properties, starts the job on a new thread, and later gets the outcome through
 * iAmDone. The ConfigurationInProgress flag locks and unlocks the UI around a job, and the Sram
 * and FlashM flags decide whether the selected setup targets the FPGA or flash.
 */
package devices.mimasa7.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.addconfiguration.MimasA7AddConfiguration;
import devices.mimasa7.deviceinfo.MimasA7DeviceInfo;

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
import javafx.scene.layout.Region;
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
 * Serves as the FXML controller for the view and as the completion callback that each configurator
 * receives through setProgressCallback. setDeviceInfo and setBorderPane must be called before
 * InitializeUI and before any navigation.
 */
public class MimasA7ConfigurationViewController implements MimasA7Configurator.Callback, Initializable {

    /**
     * Device that every job runs against, also passed to the views this controller switches to.
     * InitializeUI reads its name right away, so it must be set first.
     */
    public DeviceInfo deviceInfo;
    /**
     * In-memory list of setups. Every refreshConfiguration replaces it with a fresh load from
     * disk, so any change not yet written by SaveConfigSetups is lost at the next refresh.
     */
    MimasA7configurationSetupModel mimasa7ConfigurationModel;
    /**
     * True while a job runs. Its listener in InitializeUI locks the list and the controls, and
     * copies the value into ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Copy of ConfigurationInProgress. The run button's disable state is bound to it in the
     * initial rule and in the selection listener's existing-file branch.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Other disable source for the run button. It starts true and is set false when
     * refreshConfiguration or a radio selection makes a setup current.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneMimasA7Config;

    @FXML
    public ListView<MimasA7ConfigurationSetup> listConfigurationSetup;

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
     * Host layout whose center is replaced by other views. setBorderPane sets it, and it must not
     * be null before going back to device info or deleting the last setup.
     */
    BorderPane borderPane;

    /**
     * Shared hover effect, built in initialize and applied by every mouse-entered handler,
     * including those inside the comments popup.
     */
    DropShadow dropShadow;

    /**
     * Scratch setup created for each erase. It carries progress and description for the bar and
     * label while the list has no selection, and iAmDone uses it when the selection is null.
     */
    MimasA7ConfigurationSetup mimasA7ConfigurationSetup;

    /**
     * Marks that an erase job started. iAmDone checks the verify mark first, then this one, to
     * pick the result message, and resets whichever one it used to 0.
     */
    int eraseNowSelect = 0;
    int verifyNowSelect = 0;

    /**
     * Serves both as the rename state and as the tooltip text. The default text means the label is
     * showing; the other text means the name field is being edited.
     */
    String editConfigName = "Click to edit configuration name";

    @FXML
    Label lblDeviceName;

    /**
     * Target flags, each 0 or 1. Both start at 0, so no target is forced until the user clicks
     * SRAM or flash, and those two handlers always set the flags to opposite values.
     */
    int Sram;
    int FlashM = 0;

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        // Lets the user pick a bitstream file, wraps it in a new setup and adds that setup to the
        // model. If the dialog is cancelled, the chooser returns null and nothing is added, but
        // the model is still saved and reloaded.
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        // Set extension filters
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        //show open file dialog
        File confFile = bitFilechooser.showOpenDialog(new Stage());

        if (confFile != null) {
            // The setup is built from the chosen file, so its file name and absolute path come
            // from that file. The selection listener later checks this path to decide whether the
            // run button can be enabled.
            MimasA7ConfigurationSetup configSetup = new MimasA7ConfigurationSetup(new BitStream(confFile));
            mimasa7ConfigurationModel.AddConfigurationSetup(configSetup);

        }
        
        // The save must come before the refresh, because refreshConfiguration reloads the model
        // from the file and would otherwise drop the new setup.
        SaveConfigSetups();
        refreshConfiguration();
    }

    @FXML
    void sramOnAction(ActionEvent event) {

        // Choosing SRAM greys out erase and verify; EnableUserInput keeps them disabled after a
        // job for as long as Sram is 1.
        eraseNow.setDisable(true);
        eraseNow.setOpacity(0.5);
        verifyNow.setDisable(true);
        verifyNow.setOpacity(0.5);

        FlashMemory.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");
        SRAM.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4;");

        SRAM.getStyleClass().add("SRAM-select");

        FlashMemory.getStyleClass().add("Flash-memory-select");

        // The flags are read later by refreshConfiguration, by the radio-button listener and by
        // EnableUserInput, which reapply the target to whichever setup becomes selected.
        Sram = 1;
        FlashM = 0;

        // The target is applied to the selected setup at once. With no selection only the flags
        // change, and the target reaches a setup when one is next selected.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
        }

    }

    @FXML
    void flashMemoryOnAction(ActionEvent event) {
        // The flash target re-enables erase and verify at full opacity, the reverse of
        // sramOnAction.
        eraseNow.setDisable(false);
        eraseNow.setOpacity(1);
        verifyNow.setDisable(false);
        verifyNow.setOpacity(1);

        FlashMemory.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4;");
        SRAM.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");

        FlashMemory.getStyleClass().add("Flash-memory-select1");

        SRAM.getStyleClass().add("SRAM-select1");

        Sram = 0;

        FlashM = 1;

        // Marks the selected setup to program flash rather than the FPGA, the opposite of the SRAM
        // handler.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
        }
    }

    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {
        //toggle ui elements...
        configurationStatus.setVisible(true);
        // Shows the status label and hides the result icon left from any earlier job before
        // checking whether a job can start.
        statusImageView.setVisible(false);

        // A run needs a selected setup. Without one, a modal warning is shown and no job starts.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            //disable user interaction with UI
            ConfigurationInProgress.set(true);

            try {
                // A full run asks for erase, program and verify on the selected setup.
                // verifyNowOnMouseClicked sets only verify. These flags stay on the setup until
                // another job sets them again.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);

                //configure...
                MimasA7Configurator conf = new MimasA7Configurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                // The configurator is initialised and given this controller as its callback before
                // its thread starts, so iAmDone can be reached once the job runs.
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                MimasA7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // The progress bar and status text are bound to the setup's own properties; the
                // list row binds to the same description, so both show the same text.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                // The job runs on its own thread so the UI thread stays free. The in-progress lock
                // is cleared only by iAmDone or by the catch block below.
                Thread configThread = new Thread(conf);
                configThread.start();
            } catch (Exception e) {
                // If anything fails before the thread starts, the lock is released so the screen
                // does not stay disabled.
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();

        }

    }

    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {

        // An erase needs no setup. It locks the UI without checking the selection and clears any
        // selection, so iAmDone later reports through the scratch setup created below.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);

        //disable user interaction with UI
        ConfigurationInProgress.set(true);

        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().clearSelection();
        }

        try {
            //configure...
            MimasA7Configurator conf = new MimasA7Configurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            // A new scratch setup for each erase supplies the progress and description properties
            // that the bar and label bind to.
            mimasA7ConfigurationSetup = new MimasA7ConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(mimasA7ConfigurationSetup.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.textProperty().bind(mimasA7ConfigurationSetup.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Marks the job as an erase for iAmDone. The mark is set before the thread starts, so
            // it is in place as soon as the job can finish.
            eraseNowSelect++;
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
            //disable user interaction with UI
            ConfigurationInProgress.set(true);

            try {
                // A verify clears erase and program and keeps only verify, so the selected setup
                // is checked against the device without being written again.
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);

                //configure...
                MimasA7Configurator conf = new MimasA7Configurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                MimasA7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                Thread configThread = new Thread(conf);
                // Marks the job as a verify. iAmDone checks this counter before the erase counter.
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
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {

        // Replaces the host's center with a newly built device-information view. Exceptions from
        // building it propagate to the caller.
        Parent anchorPane = null;
        MimasA7DeviceInfo mimasA7DeviceInfo = new MimasA7DeviceInfo(deviceInfo, borderPane);
        anchorPane = mimasA7DeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);

    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the documentation page in the system browser through the AWT Desktop API. URI and
        // IO errors propagate to the caller.
        Desktop.getDesktop().browse(new URI("https://docs.board-vendor.example/fpga-board/"));

    }

    @FXML
    void onbtnEraseNowMouseEntered(MouseEvent event) {
        // This handler and the enter/exit handlers after it only add the shared drop shadow on
        // mouse enter and remove it on mouse exit.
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
        // A new tooltip is installed on each hover so its text follows editConfigName, which
        // switches between the edit hint and the save hint.
        Tooltip.install(imgEditConfigurationName, new Tooltip(editConfigName));

    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditConfigurationName.setEffect(null);
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {

        // Works only while a row is selected. The first click swaps the label for a filled,
        // focused text field and shows the enter icon. The second click copies the text back,
        // stores it as the setup's configuration name, saves, reloads and resets the hint.
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0) {

            // The hint text is the state: the default text means editing has not started yet.
            if (editConfigName.equals("Click to edit configuration name")) {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);

                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();

                // The icon changes to the enter image while editing and goes back to the pencil
                // image when the edit is committed or cancelled.
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";

            } else {

                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);

                // The new name is set on the selected row's setup before the model calls and the
                // save.
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());

                mimasa7ConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));

                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));

                mimasa7ConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));

                // Save, then reload, so the list, the name label and the file-name label are
                // rebuilt from the file that was just written.
                SaveConfigSetups();
                refreshConfiguration();

                // Resetting the hint sends the next icon click back to the start-editing branch.
                editConfigName = "Click to edit configuration name";
            }
        }
    }

    @FXML
    void onConfigNameKeyPressed(KeyEvent e) {
        // Escape cancels editing. The field is hidden without copying its text, so the label keeps
        // the old name and nothing is saved.
        if (e.getCode().toString() == "ESCAPE") {
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        // Pressing Enter in the name field commits the edit the same way as the second click on
        // the edit icon: copy the text to the label, store it on the selected setup, save, reload
        // and reset the hint.
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);

        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());

        mimasa7ConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));

        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));

        mimasa7ConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));

        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";

    }

    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        // Reloads the setups from the saved file and selects a row again, which drops any
        // in-memory change that was not saved.
        refreshConfiguration();
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Writes the whole model to the settings XML, truncating any earlier file. Failures are only
     * logged, so callers cannot tell whether the save succeeded.
     */
    public void SaveConfigSetups() {

        //serialize Mimas A7 configuration setups to $HOME/.numatolab/ifce/MimasA7ConfigurationSetups.xml
        try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7ConfigurationSetups.xml", StandardCharsets.UTF_8)) {

            // A JAXB context is created on every save, and formatted output writes the XML with
            // line breaks and indentation.
            JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(mimasa7ConfigurationModel, writer);

        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * deviceInfo must be set and the FXML fields injected before this is called, because the
     * device name and list are used right away. If the settings file exists, it is loaded;
     * otherwise an empty model is created. Load errors are logged and an empty model is used.
     */
    public void InitializeUI() {
        // The status label, result icon and name field start hidden until a job runs or editing
        // begins.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

        txtConfigurationName.setVisible(false);

        // This line reads deviceInfo, so setDeviceInfo must have been called.
        lblDeviceName.setText(deviceInfo.getDeviceName());

        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                // mkdirs creates every missing directory on the settings path so a later save has
                // somewhere to write. Its boolean result is not checked, and only a
                // SecurityException is caught.
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }

        }
        //if settings file is present, load the setups from it
        // else...start with an empty model
        File MimasA7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7ConfigurationSetups.xml");

        if (MimasA7ConfigurationSetups.exists()) {
            try {
                //deserialize Mimas A7 configuration setups from $HOME/.numatolab/ifce/MimasA7ConfigurationSetups.xml

                JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Any parse or IO problem falls back to an empty model. refreshConfiguration
                // differs: it keeps the previous model on a load error.
                mimasa7ConfigurationModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(MimasA7ConfigurationSetups);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
            }

        } else {
            //start with an empty model...
            mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
        }
        ObservableList<MimasA7ConfigurationSetup> configurationSetupList = mimasa7ConfigurationModel.GetConfigurationSetupList();

        // The list view shows the model's observable list, so changes made to that list appear in
        // the view.
        listConfigurationSetup.setItems(configurationSetupList);

        // One toggle group is shared by the radio buttons of all cells, so selecting one row's
        // radio button deselects the others.
        final ToggleGroup group = new ToggleGroup();

        // Each cell rebuilds its row graphic on every update. The left side holds the radio
        // button, the name and the comment link; the right side holds the status text, the result
        // icon and the delete icon.
        listConfigurationSetup.setCellFactory(new Callback<ListView<MimasA7ConfigurationSetup>, ListCell<MimasA7ConfigurationSetup>>() {
            @Override
            public ListCell<MimasA7ConfigurationSetup> call(ListView<MimasA7ConfigurationSetup> listView) {
                ListCell<MimasA7ConfigurationSetup> configSetupCell = new ListCell<MimasA7ConfigurationSetup>() {

                    @Override
                    protected void updateItem(MimasA7ConfigurationSetup item, boolean empty) {
                        // super.updateItem must run first so the cell's item and empty state are
                        // current before the graphic is built.
                        super.updateItem(item, empty);


                        // Empty or null rows clear their text and graphic in the else branch, so a
                        // reused cell does not keep an earlier row's controls.
                        if (!empty && item != null) {

                            HBox leftHBox = new HBox();

                            HBox rightHBox = new HBox();

                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            // A bidirectional binding ties the radio state to the setup's selected
                            // flag, which refreshConfiguration reads to select the stored choice
                            // again.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());

                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                                    // Only selection acts, not deselection: the row becomes the
                                    // list selection, and the labels, the run button and the
                                    // target flags follow it.
                                    if (isNowSelected) {

                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // Shows the configuration name, or the file name when that
                                        // name is empty. For example, name "" and file "top.bit"
                                        // shows "top.bit".
                                        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());

                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        btnRun.setOpacity(1);
                                        RunBtnDisable.set(false);
                                        // Binding to RunBtnDisable, which was just set false,
                                        // enables the run button and replaces any earlier binding
                                        // on its disable property.
                                        btnRun.disableProperty().bind(RunBtnDisable);

                                        // Verify follows erase: when erase is enabled, as it is
                                        // for the flash target, verify is enabled too.
                                        if (!eraseNow.isDisable()) {
                                            verifyNow.setDisable(false);
                                            verifyNow.setOpacity(1);

                                        }

                                        // Applies the stored target to the newly selected setup,
                                        // so switching rows keeps the SRAM or flash choice.
                                        if (FlashM == 1) {
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);

                                            verifyNow.setDisable(false);
                                            verifyNow.setOpacity(1);
                                            eraseNow.setDisable(false);
                                            eraseNow.setOpacity(1);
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
                            // The property to bind is chosen once per update: a non-empty name
                            // binds to the name property, otherwise to the file-name property. The
                            // choice is made again when the cell is next updated.
                            lblSetupname.textProperty().bind(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigNameProperty() : item.getBitStreamFileNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");

                            Label SeeComments = new Label("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.getStyleClass().add("see-comments");

                            ImageView commentsImageView = new ImageView();
                            // Resource paths are looked up on the classpath. The toExternalForm
                            // call dereferences the lookup result, so a missing image fails here.
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);

                            // Make the hbox to cover the layout
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);

                            // Both the icon and the "See comments" text open the comments popup,
                            // which works on the list's selected setup.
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

                            // The status text and the result image are bound to the setup, so the
                            // description and the error image that iAmDone sets appear in the row.
                            statusLabel.textProperty().bind(item.getActionDescription());

                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);

                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();

                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    //the selected item is null when nothing is selected (e.g. after an erase)
                                    MimasA7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    // The removal is saved at once. With no selection, nothing is
                                    // removed or saved.
                                    if (selectedItem != null) {
                                        mimasa7ConfigurationModel.RemoveConfigurationSetup(selectedItem);

                                        SaveConfigSetups();
                                    }

                                    // If no setups are left, the host pane switches to the
                                    // add-configuration view; otherwise the list is reloaded from
                                    // the saved file.
                                    if (listConfigurationSetup.getItems().size() == 0) {
                                        MimasA7AddConfiguration mimasA7AddConfiguration = new MimasA7AddConfiguration(deviceInfo, borderPane);
                                        Parent anchorPane;

                                        try {
                                            anchorPane = mimasA7AddConfiguration.GetFeatureViewPane();
                                            borderPane.setCenter(anchorPane);
                                        } catch (IOException ex) {
                                            // A failure to build that view is only logged, and the
                                            // current view stays in place.
                                            Logger.getLogger(MimasA7ConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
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

                            // A local pane for the row; inside this method it hides the
                            // controller's borderPane field.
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

                // Each time the list view asks for a new cell, the model is reloaded from disk and
                // a row is selected again before the cell is returned.
                refreshConfiguration();

                return configSetupCell;
            }
        });

        // Starting rule for the run button: disabled while no row is selected or while a job runs.
        // The selection listener and refreshConfiguration later replace this binding.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));

        //disable user input when in ConfigurationInProgress..
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
                // update the UI/disable UI elements here...
                if (newVal) {
                    // Making the list ignore the mouse blocks row and icon clicks during a job.
                    // The global lock and DisableUserInput cover the rest of the window.
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();

                }
                // Copying the flag updates any run-button binding that watches
                // ConfigurationDisabled.
                ConfigurationDisabled.set(newVal);
            }
        });

        listConfigurationSetup.getSelectionModel().selectedItemProperty()
                .addListener(new ChangeListener<MimasA7ConfigurationSetup>() {
                    @Override
                    public void changed(
                            ObservableValue<? extends MimasA7ConfigurationSetup> ob, MimasA7ConfigurationSetup oldVal,
                            MimasA7ConfigurationSetup newVal) {

                        // Acts only on a non-null selection with a stored file path. Otherwise the
                        // run button keeps its current binding.
                        if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                            File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                            // If the file still exists, the button follows ConfigurationDisabled,
                            // set false here, so it is enabled. If the file is missing, the button
                            // is bound to RunBtnDisable, set true, so it stays disabled.
                            if (bitStreamFile.exists()) {
                                RunBtnDisable.set(true);

                                btnRun.disableProperty().bind(ConfigurationDisabled);

                                ConfigurationDisabled.set(false);

                                // Marks the newly selected setup as selected, so the radio button
                                // bound to it in its cell turns on.
                                newVal.setSelected(true);

                            } else {
                                //disable btnRun...
                                RunBtnDisable.set(true);
                                btnRun.disableProperty().bind(RunBtnDisable);

                            }

                            // Hides the previous job's status and result icon and resets the bar's
                            // accent colour for the new selection.
                            configurationStatus.setVisible(false);
                            statusImageView.setVisible(false);
                            ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

                        }
                    }
                });
    }

    public void refreshConfiguration() {
        // Repeats the directory creation and loading from InitializeUI. On a load error the
        // previous model is kept.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");

        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }

        }
        //if settings file is present, load the setups from it
        // else...start with an empty model
        File MimasA7ConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7ConfigurationSetups.xml");

        if (MimasA7ConfigurationSetups.exists()) {
            try {
                //deserialize Mimas A7 configuration setups from $HOME/.numatolab/ifce/MimasA7ConfigurationSetups.xml

                JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                mimasa7ConfigurationModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(MimasA7ConfigurationSetups);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }

        } else {
            //start with an empty model...
            mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
        }

        ObservableList<MimasA7ConfigurationSetup> configurationSetupList = mimasa7ConfigurationModel.GetConfigurationSetupList();

        // New list items replace the old ones; a row is then chosen from the stored selected
        // flags.
        listConfigurationSetup.setItems(configurationSetupList);

        int j = 0;

        // Selects the first setup whose selected flag is set and stops. For example, with three
        // setups where only the second is flagged, index 1 is selected and j becomes 1.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) {

            if (listConfigurationSetup.getItems().get(i).isSelected()) {
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);

                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            } else if (listConfigurationSetup.getItems().size() - 1 == 0) {
                listConfigurationSetup.getSelectionModel().select(i);

            }

        }

        // When no setup is flagged, the last row is selected. For example, three unflagged setups
        // select index 2, and a single one selects index 0 again.
        if (j == 0) {

            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }

        // Expects a selected setup here, which holds when the list has at least one setup.
        MimasA7ConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();

        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());

        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
        btnRun.setOpacity(1);
        // Binding the run button to RunBtnDisable, set false, enables it and replaces the binding
        // from InitializeUI or from the selection listener.
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");

        // Verify is enabled whenever erase is, matching the rule in the radio-button listener.
        if (!eraseNow.isDisable()) {
            verifyNow.setDisable(false);
            verifyNow.setOpacity(1);
        }

        // Applies the stored target to the chosen setup, as the radio-button listener does, so a
        // reload keeps the SRAM or flash choice.
        if (FlashM == 1) {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);

            verifyNow.setDisable(false);
            verifyNow.setOpacity(1);
            eraseNow.setDisable(false);
            eraseNow.setOpacity(1);
        }

        if (Sram == 1) {

            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
        }
    }

    @Override
    public void prog_update(int action, double Progress) {
    }

    @Override
    public void iAmDone(int Action, int Progress) {
        //use mimas a7 configuration setup if config setup from list is null
        //else use configuration setup from list.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());

        } else {
            mimasA7ConfigurationSetup.setProgress(Progress);
            mimasA7ConfigurationSetup.setAction(Action);

        }
        // Actions 4 and 5 end a job: 4 leads to the "completed" messages and 5 to the "failed"
        // ones. Other values only store progress and action. Either ending unlocks the UI and then
        // saves the model.
        if (Action == 4 || Action == 5) {
            // enable user interaction with UI
            ConfigurationInProgress.set(false);

            if (Action == 4) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);

                // The verify mark is checked before the erase mark, and whichever one matched is
                // reset to 0 so the next job starts unmarked.
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                } else if (eraseNowSelect > 0) {
                    // The erase result is bound to a separate property because the erase job has
                    // no list setup to carry it.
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

                // Sets the progress to 100 on whichever setup drove the job, rebinds the bar to it
                // and colours it green.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

                } else {
                    mimasA7ConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(mimasA7ConfigurationSetup.getProgress());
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
                    // On a failed verify, the row's result image is switched to the error image,
                    // which the cell shows through its bound image property.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect = 0;
                } else if (eraseNowSelect > 0) {
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect = 0;
                } else {
                    // A failed full run shows its message through a separate property, but it
                    // still sets the error image on the selected row.
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));

                }

                // A failure also fills the bar, in red instead of green, on the same setup choice
                // as the success path.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");

                } else {
                    mimasA7ConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(mimasA7ConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }

            }
            //save configuration states
            SaveConfigSetups();
        }
    }

    /**
     * Disables the navigation, program, erase, verify, link, add and rename controls. The
     * ConfigurationInProgress listener calls it when a job starts.
     */
    public void DisableUserInput() {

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

    public void EnableUserInput() {

        backtoDevoceInfo.disableProperty().setValue(Boolean.FALSE);
        programDevice.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.setOpacity(1);
        // Erase and verify come back only for the flash target. With Sram at 1 they stay disabled
        // and erase stays dimmed, matching sramOnAction.
        eraseNow.disableProperty().setValue(Sram == 1);
        eraseNow.setOpacity(Sram == 1 ? 0.5 : 1);
        verifyNow.disableProperty().setValue(Sram == 1);
        productDocumentation.disableProperty().setValue(Boolean.FALSE);
        firmwareUpdate.disableProperty().setValue(Boolean.FALSE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);

    }

    /**
     *
     * Initializes the controller class.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // FXMLLoader calls this after injecting the fields. It only builds the hover effect;
        // InitializeUI sets up the list and model later.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));

    }

    public void commentsPopup() {

        // The selected setup and its index are captured once, so every handler in the popup edits
        // that setup even if the list selection changes. With no selection, nothing opens.
        MimasA7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();

        if (selectedItem != null) {

            Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());

            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");

            StackPane sp = new StackPane();

            // The text area and the label both start from the stored comments. The label shows
            // them, and the text area is the hidden editor.
            TextArea txtComments = new TextArea(selectedItem.getComments());
            txtComments.setVisible(false);
            txtComments.setPrefWidth(550.00);
            txtComments.setPrefHeight(400.00);
            txtComments.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");

            Label lbl = new Label(selectedItem.getComments());
            lbl.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");
            lbl.setPrefWidth(550.00);
            lbl.setPrefHeight(400.00);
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

            // Tab saves the field and returns to the label. Escape resets the field to the label
            // text, dropping the edit.
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent ke) {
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

            // Clicking the label starts editing with the current label text and moves focus into
            // the field.
            lbl.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    lbl.setVisible(false);
                    txtComments.setVisible(true);
                    txtComments.setText(lbl.getText());
                    txtComments.requestFocus();
                }
            });

            // The label is added after the text area, so it sits on top; the field is seen only
            // while the label is hidden.
            sp.getChildren().addAll(txtComments, lbl);

            sp.setAlignment(Pos.CENTER);

            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Clears the comments of the captured row, saves at once, then reloads the
                    // list and closes the popup.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    mimasa7ConfigurationModel.AddConfigurationSetup(selectedItem);
                    mimasa7ConfigurationModel.RemoveConfigurationSetup(selectedItem);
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

                    // Saving happens only when the field differs from the saved comments and the
                    // two texts are not both empty. For example, saved "abc" and field "abc" are
                    // not saved.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) {

                        saveComments(lbl, txtComments, index, selectedItem);

                    }
                    // The popup closes and the list reloads even when nothing was saved.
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

            // Clicking the button column or the header leaves edit mode and shows the typed text
            // on the label without saving it. A later save or close compares that text with the
            // stored comments.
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

            // The header repeats the configuration name; an empty name leaves only "Comments: ".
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

// Make the hbox to cover the layout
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
                    // Closing applies the same save check as the save icon, so changed text is
                    // kept rather than dropped.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) {

                        saveComments(lbl, txtComments, index, selectedItem);
                    }

                    refreshConfiguration();
                    stage.close();
                }
            });

            rightHBox.getChildren().add(closeImageView);

            //take up the entire layout.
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

            stage.setScene(new Scene(bp, 650.00, 300.00));

            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));

            // Application-modal, so the other windows ignore input until the popup closes. The
            // header row with its close icon takes the place of a title bar.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.toFront();
            stage.show();
        }

    }

    public void saveComments(Label lbl, TextArea txtComments, int index, MimasA7ConfigurationSetup selectedItem) {
        // Commits the text area: shows the text on the label, stores it on the setup at the
        // captured index and in the model, and saves the file. It does not reload the list;
        // callers that need that call refreshConfiguration themselves.
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        mimasa7ConfigurationModel.AddConfigurationSetup(selectedItem);
        mimasa7ConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
    }
}
