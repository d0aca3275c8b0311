/*
 * Runs the screen that keeps a list of configuration setups for one device and starts
 * configuration, erase and verify jobs on it. Each setup wraps a chosen bit stream file, and the
 * whole list is saved as XML in a settings folder under the user's home. InitializeUI needs
 * setDeviceInfo to have been called first, and the back and delete paths need setBorderPane.
 * InitializeUI loads the model, wires the list cells and installs the listeners;
 * refreshConfiguration later re-reads the file and restores the selection from each setup's saved
 * selected flag. A job builds a NarviConfigurator, registers this controller as its callback,
 * binds the progress bar and status label, and runs it on a new thread. iAmDone takes the reported
 * action and progress codes and, on code 4 or 5, clears ConfigurationInProgress, which unlocks the
 * UI, then saves; the Sram and FlashM flags and the erase and verify counters are shared by all of
 * these methods.
 */
package devices.narvi.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.narvi.addconfiguration.NarviAddConfiguration;
import devices.narvi.deviceinfo.NarviDeviceInfo;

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
 * Implements NarviConfigurator.Callback so that every configurator started here reports back
 * through iAmDone and prog_update. Implements Initializable so that FXMLLoader calls initialize
 * after the FXML fields are injected.
 */
public class NarviConfigurationViewController implements NarviConfigurator.Callback, Initializable
{
    /**
     * Device that every NarviConfigurator and every navigation pane built here works on;
     * InitializeUI reads its name, so this must be set before that call.
     */
    public DeviceInfo deviceInfo;
    /**
     * Replaced as a whole each time InitializeUI or refreshConfiguration reads the XML file, so
     * any reference to an older model or its list goes stale after a refresh; SaveConfigSetups
     * writes whatever instance is current.
     */
    NarviconfigurationSetupModel narviConfigurationModel;
    /**
     * True while a job runs. The listener added in InitializeUI reacts to each change by locking
     * or unlocking the list and controls and copying the value into ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Kept equal to ConfigurationInProgress by that listener. It is one of the sources that
     * btnRun's disable property gets bound to.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Second source for btnRun's disable property. Each bind call replaces the last one, so
     * whichever of this flag, ConfigurationDisabled or the initial OR binding was bound most
     * recently decides whether Run is usable.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneNarviConfig;
    @FXML
    public ListView<NarviConfigurationSetup> listConfigurationSetup;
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
     * Host pane whose center this controller swaps out when going back to device info or when the
     * last setup is deleted; set through setBorderPane.
     */
    BorderPane borderPane;
    /**
     * One hover effect shared by every hover handler: mouse-enter sets it on a node and mouse-exit
     * clears it with null. It is built in initialize.
     */
    DropShadow dropShadow;
    /**
     * Holds the progress and action description for an erase job. Erase clears the list selection,
     * so iAmDone writes into this object whenever no setup is selected.
     */
    NarviConfigurationSetup narviConfigurationSetup;
    /**
     * Each counter goes up when its job starts and is read and reset to 0 by iAmDone to pick the
     * finish message; verify is checked before erase.
     */
    int eraseNowSelect=0;
    int verifyNowSelect=0;
    /**
     * Used both as the tooltip text on the edit icon and as the state of the name editor. While it
     * holds the click text the label is shown; any other value means the text field is open and
     * the next icon click commits.
     */
    String editConfigName = "Click to edit configuration name";    
    @FXML
    Label lblDeviceName;
    /**
     * Target mode flags: the SRAM button sets Sram=1, FlashM=0 and the flash button does the
     * reverse. Both start at 0, so until a button is pressed neither mode branch in the radio
     * listener or refreshConfiguration runs.
     */
    int Sram;
    int FlashM =0;
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) 
    {
        // Opens a file chooser for a bit stream. When a file is picked, it is wrapped in a
        // BitStream and a new setup and added to the model. The save and refresh below run even
        // when the dialog is cancelled and confFile is null: the current model is written back and
        // then reloaded.
        FileChooser bitFilechooser = new FileChooser();
	bitFilechooser.setTitle("Open Configuration Stream");
	bitFilechooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
	new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
	new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
	new FileChooser.ExtensionFilter("All Files", "*.*"));
	// The owner is a new Stage that is never shown; showOpenDialog blocks until the user chooses
	// and returns null on cancel.
	File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) 
        {
            NarviConfigurationSetup configSetup = new NarviConfigurationSetup(new BitStream(confFile));
            narviConfigurationModel.AddConfigurationSetup(configSetup);
        }
        // Saving before refreshing matters, because refreshConfiguration rebuilds the model from
        // the file and would otherwise drop the setup just added.
        SaveConfigSetups();
        refreshConfiguration();
    }
    @FXML
    void sramOnAction(ActionEvent event) 
    {
        // SRAM mode disables erase and verify. EnableUserInput and refreshConfiguration re-enable
        // them only while FlashM is 1.
        eraseNow.setDisable(true);
        eraseNow.setOpacity(0.5);
        verifyNow.setDisable(true);
        verifyNow.setOpacity(0.5);
        FlashMemory.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");
        SRAM.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4");
        SRAM.getStyleClass().add("SRAM-select");
        FlashMemory.getStyleClass().add("Flash-memory-select");   
        // The flags have to change before any later radio selection or refresh, since those read
        // them to set the target on whichever setup is selected then.
        Sram = 1;
        FlashM = 0;
        // With no selection, only the flags change; the target is set on a setup later, when its
        // radio is checked or refreshConfiguration selects it.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
        }       
    }
    @FXML
    void flashMemoryOnAction(ActionEvent event) 
    {
        // Flash mode mirrors sramOnAction: erase and verify are enabled and the selected setup
        // gets programFlash=true and programFPGA=false.
        eraseNow.setDisable(false);
        eraseNow.setOpacity(1.0);
        verifyNow.setDisable(false);
        verifyNow.setOpacity(1.0);
        FlashMemory.setStyle("-fx-text-fill: #FFFFFF; -fx-background-color:#107eb4");
        SRAM.setStyle("-fx-text-fill: #007db8; -fx-background-color:#FFFFFF; -fx-border-color:#d6d9dd;");
        FlashMemory.getStyleClass().add("Flash-memory-select1");
        SRAM.getStyleClass().add("SRAM-select1");
        Sram = 0;
        FlashM = 1;
       if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
        }        
    }
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) 
    {
        // Starts a full run on the selected setup. Erase, program and verify are all set true on
        // it before the configurator reads it. Neither counter is touched, so iAmDone reports this
        // as configuration completed or failed.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
            // Set before the configurator is built so that the UI is locked before any work
            // starts. The catch below sets it false again, and that change unlocks the input
            // through the listener.
            ConfigurationInProgress.set(true);
            try 
            {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                // The configurator receives the selected setup. InitConfigurator runs on this
                // thread before the callback is registered and before the worker thread starts.
                NarviConfigurator conf = new NarviConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                NarviConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // The bar and the status label follow the setup's own progress and action
                // description properties, which iAmDone updates as callbacks arrive.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.textProperty().bind(selectedItem.getActionDescription());
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                // The configurator runs on a new plain thread, so this handler returns at once and
                // the result arrives only through iAmDone.
                Thread configThread = new Thread(conf);
                configThread.start();
            } 
            catch (Exception e) 
            {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        }
        else
        {                 
            // Without a selection no job starts, and the only effect beyond showing the status
            // label is this modal warning.
            Alert alert = new Alert(Alert.AlertType.WARNING,"Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }    
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) 
    {
        // Erase works on the device alone. ConfigurationInProgress is set before anything else,
        // and the configurator is built with deviceInfo only.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        ConfigurationInProgress.set(true);
       if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
       {
        // Clearing the selection sends iAmDone into its no-selection branch, so progress goes to
        // the placeholder setup made below. The selection listener ignores the null this produces.
        listConfigurationSetup.getSelectionModel().clearSelection();
       }            
        try 
        {
            NarviConfigurator conf = new NarviConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            // A fresh placeholder for each erase; the bar and status label are bound to it.
            narviConfigurationSetup = new NarviConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(narviConfigurationSetup.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.textProperty().bind(narviConfigurationSetup.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Counted before the thread starts, so any completion report that arrives already sees
            // it and shows the erase message.
            eraseNowSelect++;
            configThread.start();
        } 
        catch (Exception e) 
        {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }
    @FXML
    void verifyNowOnMouseClicked(MouseEvent event)
    {        
        // Verify only: erase and program are turned off and verify is turned on for the selected
        // setup.
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
            ConfigurationInProgress.set(true);        
            try 
            {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                NarviConfigurator conf = new NarviConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                NarviConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                // The status label is not rebound here; the first iAmDone call with a selection
                // binds it to this setup's description.
                Thread configThread = new Thread(conf);
                // Counted before start so that iAmDone picks the verify message when the run ends.
                verifyNowSelect++;
                configThread.start();
            } 
            catch (Exception e) 
            {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }  
        }
        else
        {
            Alert alert = new Alert(Alert.AlertType.WARNING,"Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception 
    {            
        // Builds the device info pane for the same device and host, and puts it in the host's
        // center in place of this screen. Exceptions from building the pane go to the caller.
        Parent anchorPane = null;            
        NarviDeviceInfo mimasA7DeviceInfo = new NarviDeviceInfo(deviceInfo, borderPane);
        anchorPane = mimasA7DeviceInfo.GetFeatureViewPane();  
        borderPane.setCenter(anchorPane);
    }
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException 
    {
	// Opens the product page in the system browser through java.awt.Desktop. URI and I/O errors
	// are declared and go to the caller.
	Desktop.getDesktop().browse(new URI("https://docs.vendor.example/narvi-spartan-7-fpga-module/"));
    }   
    @FXML
    void onbtnEraseNowMouseEntered(MouseEvent event) 
    {
        // The hover handlers from here down to the edit icon differ only in their node: each puts
        // the shared dropShadow on enter and removes it on exit.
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
        btnAddConfigSetup.setEffect (dropShadow);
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
        // A tooltip is installed each time the mouse enters, using the current editConfigName, so
        // it reads as either the click hint or the Enter hint.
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
        // Toggles the name editor, but only when a setup is selected. The first click opens the
        // text field filled with the current label and switches the icon; the second click
        // commits.
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() >= 0) 
        {
            // The editor state is read from the tooltip text rather than from a separate flag.
            if (editConfigName.equals("Click to edit configuration name")) 
            {
                txtConfigurationName.setVisible(true);
                lblConfigurationName.setVisible(false);
                txtConfigurationName.setText(lblConfigurationName.getText());
                txtConfigurationName.requestFocus();
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
                editConfigName = "Press Enter to save configuration name";
            } 
            else  
            {
                // Commit: the label takes the field text, and that text becomes the selected
                // setup's config name. The setup is then passed to the model through
                // AddConfigurationSetup and then RemoveConfigurationSetup, and SaveConfigSetups
                // writes the model. refreshConfiguration rebuilds the list from that file.
                lblConfigurationName.setText(txtConfigurationName.getText());
                txtConfigurationName.setVisible(false);
                lblConfigurationName.setVisible(true);
                listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
                narviConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
                narviConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
                SaveConfigSetups();
                refreshConfiguration();
                // Resetting the text puts the editor back in its closed state for the next click.
                editConfigName = "Click to edit configuration name";
            }
        }
    }
    @FXML
    void onConfigNameKeyPressed(KeyEvent e) 
    {
        // Escape closes the field without copying its text, so the label keeps the old name; the
        // icon and the editor state are reset.
        if (e.getCode().toString() == "ESCAPE") 
        {
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            editConfigName = "Click to edit configuration name";
        }
    }
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) 
    {
        // The text field's action fires on Enter and commits the same way as the second icon
        // click. It uses the selected index directly, so a setup must be selected.
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        narviConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        narviConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
        editConfigName = "Click to edit configuration name";
    }
  
    @FXML
    void refreshOnMouseClicked(MouseEvent event) 
    {
        refreshConfiguration();
    }
    /**
     * Must run before InitializeUI, which reads the device name and passes this object to every
     * configurator.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) 
    {
        this.deviceInfo = deviceInfo;
    }
    /**
     * Must be set before the back button or the last delete are used, since both replace this
     * pane's center.
     */
    public void setBorderPane(BorderPane borderPane) 
    {
        this.borderPane = borderPane;
    }   
    /**
     * Writes the whole model as formatted XML to NarviConfigurationSetups.xml under the user's
     * home directory. InitializeUI and refreshConfiguration read the same file. Errors are only
     * logged, and callers are not told.
     */
    public void SaveConfigSetups() 
    {
        try 
        {
	    JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
	    Marshaller marshaller = context.createMarshaller();
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	    try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/NarviConfigurationSetups.xml", StandardCharsets.UTF_8))
	    {
	        marshaller.marshal(narviConfigurationModel, writer);
	    }
	} 
        catch (Exception e) 
        {
           IFCEException.LogStackTrace(e);
	}
    }
    public void InitializeUI() 
    {       
        // Start state: the status label, status icon and name field are hidden, and erase and
        // verify are greyed out because no target mode has been chosen yet.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        lblDeviceName.setText(deviceInfo.getDeviceName());
        verifyNow.setDisable(true);
        verifyNow.setOpacity(0.5);
        eraseNow.setDisable(true);
        eraseNow.setOpacity(0.5);
        // Tries to create the settings folder so that SaveConfigSetups can write there later. The
        // boolean result of mkdirs is ignored; only a SecurityException is logged.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
	if (!settingsDir.exists()) 
        {
	    try 
            {
		settingsDir.mkdirs();
	    } 
            catch (SecurityException e) 
            {
		IFCEException.LogStackTrace(e);
	    }
	} 
        // An existing file is unmarshalled into the model. A file that cannot be read is logged
        // and replaced by an empty model, and no file also gives an empty model.
        File NarviConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NarviConfigurationSetups.xml");
        if (NarviConfigurationSetups.exists()) 
        {
            try 
            {
                JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();               
                narviConfigurationModel = (NarviconfigurationSetupModel) unmarshaller.unmarshal(NarviConfigurationSetups);                    
            } 
            catch (Exception e) 
            {
                IFCEException.LogStackTrace(e);
                narviConfigurationModel = new NarviconfigurationSetupModel();
            }   
        }
        else
        {
            narviConfigurationModel = new NarviconfigurationSetupModel();
        }
        // The list view shows the model's own observable list, so the rows follow that list until
        // a refresh swaps in a new model.
        ObservableList <NarviConfigurationSetup> configurationSetupList = narviConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);        
        // One toggle group shared by every cell, so checking one row's radio unchecks the radio in
        // any other row.
        final ToggleGroup group = new ToggleGroup();
        listConfigurationSetup.setCellFactory(new Callback<ListView<NarviConfigurationSetup>, ListCell<NarviConfigurationSetup>>() 
        {
            @Override
            public ListCell<NarviConfigurationSetup> call(ListView<NarviConfigurationSetup> listView) 
            {
                final ListCell<NarviConfigurationSetup> configSetupCell = new ListCell<NarviConfigurationSetup>()
                {
                    @Override
                    protected void updateItem(NarviConfigurationSetup item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if (!empty && null != item)
                        {
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();
                            
                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
			    selectRadioButton.setStyle("-fx-selected-color: red;");
                            // Two-way binding keeps the radio and the setup's selected property
                            // equal, so a change in the saved flag checks the radio and a user
                            // click sets the flag.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());                               
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() 
                            {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) 
                                {
                                    // Only a newly checked radio acts. It selects this row in the
                                    // list and shows its name and file. It enables Run through
                                    // RunBtnDisable and then applies the current target mode to
                                    // the selected setup.
                                    if (isNowSelected) 
                                    {
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // The config name wins when it is non-empty. Example:
                                        // config name "" and file "a.bit" give "a.bit"; config
                                        // name "Board A" gives "Board A".
                                        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
                                        fileNamelbl.setText("File name: "+item.getBitStreamFileName());
                                        btnRun.setOpacity(1.0);
                                        RunBtnDisable.set(false);
                                        btnRun.disableProperty().bind(RunBtnDisable); 
                                        
                                        // Verify is enabled only if erase is already enabled,
                                        // which is the case in flash mode.
                                        if(!eraseNow.isDisable())
                                        {
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1.0);
                                        }
                                        
                                        if(FlashM == 1)
                                        {
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
                                            verifyNow.setDisable(false);
                                            verifyNow.setOpacity(1.0);
                                            eraseNow.setDisable(false);
                                            eraseNow.setOpacity(1.0);                                            
                                        }
                                        if(Sram == 1)
                                        {
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
                                            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
                                            verifyNow.setDisable(true);
                                            verifyNow.setOpacity(0.5);
                                            eraseNow.setDisable(true);
                                            eraseNow.setOpacity(0.5);
                                        }
                                    }
                                }
                            });                            
                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(Control.USE_COMPUTED_SIZE);
                            lblSetupname.setMaxWidth(Control.USE_COMPUTED_SIZE);
                            // The name source is chosen once, when the cell is built: the config
                            // name property if it is non-empty then, otherwise the file name
                            // property. A later rename shows after the row is rebuilt.
                            lblSetupname.textProperty().bind(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigNameProperty() : item.getBitStreamFileNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");
                            
                            ImageView commentsImageView = new ImageView();                            
                            commentsImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);
                            
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);
                            
                            Label SeeComments = new Label ("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.getStyleClass().add("see-comments");
                            
                            // Both the comment icon and the "See comments" label open the dialog
                            // for whichever setup the list has selected.
                            commentsImageView.setOnMouseClicked(new EventHandler<MouseEvent>() 
                            {
                                @Override
                                public void handle(MouseEvent event) 
                                {
                                    commentsPopup();
                                }
                            });
                            SeeComments.setOnMouseClicked(new EventHandler<MouseEvent>() 
                            {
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
                            // The row's status text follows the setup's action description, which
                            // iAmDone sets on each callback.
                            statusLabel.textProperty().bind(item.getActionDescription());

                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);
                            // The binding overrides the check image set just above; the row then
                            // shows whatever image the setup's path holds, and iAmDone sets that
                            // to the error icon on some failures.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);

                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() 
                            {
                                @Override
                                public void handle(MouseEvent event) 
                                {
				    // Deletes the list's selected setup, saves, and then either goes to the
				    // add-configuration screen when no items remain or reloads the list.
				    NarviConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) 
                                    {
                                        narviConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                    if (listConfigurationSetup.getItems().size() == 0) 
                                    {
                                        NarviAddConfiguration narviAddConfiguration = new NarviAddConfiguration(deviceInfo, borderPane);
                                        try 
                                        {
                                            // Navigation failure is logged, and the empty list
                                            // screen stays shown.
                                            borderPane.setCenter(narviAddConfiguration.GetFeatureViewPane());
                                        } 
                                        catch (IOException ex) 
                                        {
                                            Logger.getLogger(NarviConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    else
                                    {
                                        refreshConfiguration();
                                    }
                                }
                            });
                            
                            rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView); //Status Label, delete

                            rightHBox.setSpacing(20);
                            leftHBox.setSpacing(20);
                            leftHBox.setPadding(new Insets(0, 0, 0, 20));
                            rightHBox.setPadding(new Insets(0, 20, 0, 0));
                            // This local name comes after the delete handler, so borderPane inside
                            // that handler still means the controller's host field and not this
                            // row layout.
                            BorderPane borderPane = new BorderPane();
                            borderPane.setRight(rightHBox);
                            borderPane.setLeft(leftHBox);
                            setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);

                        } else 
                        {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
                // Each time the list asks for a new cell, the model is reloaded from the file and
                // the list items are reset.
                refreshConfiguration();
                return configSetupCell;
            }
        });        
	// Initial rule: Run is disabled while nothing is selected or while a job runs. The later bind
	// calls in this class replace this rule.
	btnRun.disableProperty().bind(
        Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()),
        ConfigurationDisabled));        
        
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) 
            {       
                // On start the list is made mouse-transparent and both global and local input are
                // disabled; on finish all of it is reversed. ConfigurationDisabled follows the new
                // value in both cases.
                if (newVal == true) 
                {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    DisableUserInput();
                }
                else
                {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    EnableUserInput();
                }
                ConfigurationDisabled.set(newVal);
            }
        });
        // Reacts only to a non-null selection that has a file path. If the file exists, Run
        // follows ConfigurationDisabled and the setup is marked selected; if it is missing, Run is
        // disabled. In both cases the status label, icon and bar accent from the last job are
        // cleared.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<NarviConfigurationSetup>()
        {
            @Override
            public void changed(ObservableValue<? extends NarviConfigurationSetup> ob, NarviConfigurationSetup oldVal, NarviConfigurationSetup newVal) 
            {                
                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) 
                {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    if (bitStreamFile.exists() == true) 
                    {
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);
                        // Marks the setup as the selected one; refreshConfiguration uses this flag
                        // to restore the selection after each reload.
                        newVal.setSelected(true);
                    }
                    else
                    {
                        RunBtnDisable.set(true);
                        btnRun.disableProperty().bind(RunBtnDisable);  
                    }
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);
                    ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                }
            }
        });
    }
    public void refreshConfiguration() 
    { 
        // Rebuilds the list from the saved XML and picks the selection again. If reading fails,
        // the error is logged and the in-memory model stays, unlike InitializeUI, which starts an
        // empty one.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
	if (!settingsDir.exists()) 
        {
	    try 
            {
		settingsDir.mkdirs();
	    } 
            catch (SecurityException e) 
            {
		IFCEException.LogStackTrace(e);
	    }
	} 
        File narviConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/NarviConfigurationSetups.xml");
        if (narviConfigurationSetups.exists()) 
        {
            try 
            {
                JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();   
                narviConfigurationModel = (NarviconfigurationSetupModel) unmarshaller.unmarshal(narviConfigurationSetups);
            } 
            catch (Exception e) 
            {
                IFCEException.LogStackTrace(e);
            }
        } 
        else 
        {
            narviConfigurationModel = new NarviconfigurationSetupModel();
        }
        ObservableList<NarviConfigurationSetup> configurationSetupList = narviConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
        int j=0;
        // Selects the first setup whose flag is set and stops there. Examples: flags
        // [false,true,false] select index 1; [false,false,false] leave j at 0, and the check after
        // the loop selects the last index, 2.
        for (int i = 0; i <= listConfigurationSetup.getItems().size() - 1; i++) 
        {            
            if (listConfigurationSetup.getItems().get(i).isSelected() == true) 
            {         
                listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                listConfigurationSetup.getSelectionModel().select(i);
                j++;
                break;
            }
            else
            {
                // True only for a one-item list, which selects index 0 even when that item is not
                // flagged.
                if (listConfigurationSetup.getItems().size()-1 == 0) 
                {
                    listConfigurationSetup.getSelectionModel().select(i);
                }
            }
        }
        if (j == 0) 
        {
            // With an empty list this selects index -1, which leaves nothing selected and makes
            // item null below.
            listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size() - 1);
        }
        NarviConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
        // With no selection the name, file label and buttons are left as they were.
        if (item == null)
        {
            return;
        }
        // Same display and mode steps as the radio listener: the name (config name, or file name
        // when that is empty), Run enabled, and the target flags applied to the selected setup.
        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("") ? item.getBitStreamconfigName() : item.getBitStreamFileName());
        fileNamelbl.setText("File name: "+item.getBitStreamFileName());
        btnRun.setOpacity(1.0);
        RunBtnDisable.set(false);
        btnRun.disableProperty().bind(RunBtnDisable); 
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
        if(!eraseNow.isDisable())
        {
        verifyNow.setDisable(false);
        verifyNow.setOpacity(1.0);
        }
                             
        if(FlashM == 1)
        {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(false);
            verifyNow.setDisable(false);
            verifyNow.setOpacity(1.0);
            eraseNow.setDisable(false);
            eraseNow.setOpacity(1.0);
        }
        if(Sram == 1)
        {
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFlash(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgramFPGA(true);
            verifyNow.setDisable(true);
            verifyNow.setOpacity(0.5);
            eraseNow.setDisable(true);
            eraseNow.setOpacity(0.5);
        }         
    }   
    @Override
    public void iAmDone(int Action, int Progress) 
    {
        // Called by the configurator with an action code and a progress value. They go into the
        // selected setup, or into the erase placeholder when nothing is selected. The status label
        // is bound again each time the selected setup reports.
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
        {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        }
        else
        {
            narviConfigurationSetup.setProgress(Progress);
            narviConfigurationSetup.setAction(Action);
        }        
        // Action 4: finished successfully, Action 5: failed
	if (Action == 4 || Action == 5) 
        {
	    ConfigurationInProgress.set(false);
            // On success the message is chosen in this order: verify counter, then erase counter,
            // then configuration. Example: after a verify click verifyNowSelect is 1, the text
            // becomes "Verify completed", and the counter goes back to 0.
            if (Action == 4) 
            {  
                configurationStatus.setVisible(true); 
                statusImageView.setVisible(true);
                if(verifyNowSelect > 0)
                {
                    // The verify and configuration messages are written into the setup's own
                    // description, so the row status label shows them too.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm())); 
                    verifyNowSelect =0;
                }
                else if(eraseNowSelect > 0)
                {
                    // Erase has no selected setup, so its message goes through a standalone
                    // property bound only to the status label.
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
                // The finished job's progress is set to 100 on the same object the run used, and
                // the bar is bound to it with the success colour.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
                {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }
                else
                {
                    narviConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(narviConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }
            } 
            else if (Action == 5) 
            {
                statusImageView.setVisible(true);
                configurationStatus.setVisible(true);                
                // Failure uses the same order. The verify and configuration branches also set the
                // setup's path image to the error icon, and the row's status icon is bound to that
                // image.
                if(verifyNowSelect > 0)
                {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm())); 
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect =0;
                }
                else if(eraseNowSelect > 0)
                {
                    StringProperty StringName = new SimpleStringProperty("Erase failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm())); 
                    eraseNowSelect = 0;
                }                
                else 
                {
                    StringProperty StringName = new SimpleStringProperty("Configuration failed");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm())); 
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
                // Same as the success case, but the bar accent is red.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null)
                {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
                else
                {
                    narviConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(narviConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }
            }
            // Runs after both outcomes, so the setup's changed state is written to the XML file.
            SaveConfigSetups();
	}
    }
    @Override
    public void prog_update(int action, double Progress) {}
    public void DisableUserInput() 
    {
        // Called when ConfigurationInProgress becomes true: navigation, add, rename, links, erase
        // and verify are disabled, and the device shape and erase are dimmed.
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
    public void EnableUserInput() 
    {
        backtoDevoceInfo.disableProperty().setValue(Boolean.FALSE);
        programDevice.disableProperty().setValue(Boolean.FALSE); 
        programDeviceShape.disableProperty().setValue(Boolean.FALSE);
        programDeviceShape.setOpacity(1.0);
        // Erase and verify come back only in flash mode; in SRAM mode, or before a mode is chosen,
        // they stay disabled after a job.
        if (FlashM == 1)
        {
            eraseNow.disableProperty().setValue(Boolean.FALSE);
            eraseNow.setOpacity(1.0);
            verifyNow.disableProperty().setValue(Boolean.FALSE);
        }
        productDocumentation.disableProperty().setValue(Boolean.FALSE);
        firmwareUpdate.disableProperty().setValue(Boolean.FALSE);
        btnAddConfigSetup.disableProperty().setValue(Boolean.FALSE);
        imgEditConfigurationName.disableProperty().setValue(Boolean.FALSE);
    }   
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // FXMLLoader calls this before any hover can happen, which gives every hover handler the
        // shared shadow.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
    }
    public void commentsPopup()
    {
        // The selected setup and its index are captured when the dialog opens; the save, Tab and
        // delete actions use these captured values even if the list changes behind the dialog.
        // With no selection nothing opens.
        NarviConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        int index = listConfigurationSetup.getSelectionModel().getSelectedIndex();
        
        if (selectedItem != null) 
        {
            Stage stage = new Stage();
            stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
            BorderPane bp = new BorderPane();
            HBox hBox = new HBox();
            hBox.setStyle("-fx-background-color: white;");
            StackPane sp = new StackPane();
            // The text area starts hidden under a wrapping label that shows the saved comment.
            // Clicking the label swaps in the editor with the label text.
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
            lbl.setOnMouseEntered(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       

                }
            });
            lbl.setOnMouseExited(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       

                }
            });
            // Tab saves through saveComments. Escape discards by showing the label again and
            // resetting the area to the label text.
            txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() 
            {
                @Override
                public void handle(KeyEvent ke) 
                {                       
                    if (ke.getCode().equals(KeyCode.TAB)) 
                    {
                        saveComments(lbl, txtComments, index,selectedItem);
                    }
                    if (ke.getCode().equals(KeyCode.ESCAPE)) 
                    {                        
                        lbl.setVisible(true);
                        txtComments.setVisible(false);
                        txtComments.setText(lbl.getText());
                    }
                }
            });
            lbl.setOnMouseClicked(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent e) 
                {
                    lbl.setVisible(false);
                    txtComments.setVisible(true);
                    txtComments.setText(lbl.getText());
                    txtComments.requestFocus();
                }
            });
            // The label is added last, so it sits on top of the area in the stack.
            sp.getChildren().addAll(txtComments, lbl);
            sp.setAlignment(Pos.CENTER);
            ImageView deleteImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
            deleteImageView.setFitWidth(25);
            deleteImageView.setFitHeight(25);
            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent e) 
                {

                    // Delete clears the comment of the setup at the captured index, passes it to
                    // the model, saves, reloads the list and closes the dialog.
                    listConfigurationSetup.getItems().get(index).setComments("");
                    narviConfigurationModel.AddConfigurationSetup(selectedItem);
                    narviConfigurationModel.RemoveConfigurationSetup((NarviConfigurationSetup) selectedItem);
                    SaveConfigSetups();
                    refreshConfiguration();
                    stage.close();
                }
            });
            deleteImageView.setOnMouseEntered(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    deleteImageView.setEffect(dropShadow);
                }
            });
            deleteImageView.setOnMouseExited(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    deleteImageView.setEffect(null);  
                }
            });
            ImageView saveImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            saveImageView.setFitWidth(25);
            saveImageView.setFitHeight(25);
            saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent e)
                {
                    // Saves only when the area differs from the saved comment and the label or the
                    // area is non-empty. Example: saved "abc" with area "abc" skips the save; saved
                    // "abc" with an empty area saves an empty comment.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) 
                    {
                        saveComments(lbl,txtComments,index,selectedItem);
                    }                    
                    // Closes before refreshing; the close icon below does both in the reverse
                    // order.
                    stage.close();
                    refreshConfiguration();
                }
            });
            saveImageView.setOnMouseEntered(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    saveImageView.setEffect(dropShadow);
                }
            });
            saveImageView.setOnMouseExited(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    saveImageView.setEffect(null);  
                }
            });
            VBox vBox = new VBox();
            vBox.setSpacing(50);
            vBox.setAlignment(Pos.CENTER);
            // A click on the side column or the header leaves edit mode: the area text moves into
            // the label without being saved, and a later save or close compares it against the
            // stored comment.
            vBox.setOnMouseClicked(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());
                }
            });
            vBox.getChildren().addAll(saveImageView, deleteImageView);
            hBox.setSpacing(10);
            hBox.getChildren().addAll(sp, vBox);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(20,20,20,20));
            HBox mainHBox = new HBox();
            mainHBox.setSpacing(10);
            HBox leftHBox = new HBox();
            ImageView commentsImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
            commentsImageView.setFitHeight(15);
            commentsImageView.setFitWidth(18);
            Label configNameLabel = new Label("Comments: " + selectedItem.getBitStreamconfigName());
            configNameLabel.setStyle("-fx-font-family: Roboto;-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
            leftHBox.setSpacing(10);
            leftHBox.setPadding(new Insets(10,10,10,10));
            leftHBox.getChildren().addAll(commentsImageView, configNameLabel);
            
            leftHBox.setOnMouseClicked(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    lbl.setVisible(true);
                    txtComments.setVisible(false);
                    lbl.setText(txtComments.getText());
                }
            });
            
            HBox.setHgrow(leftHBox, Priority.ALWAYS);
            leftHBox.setAlignment( Pos.CENTER_LEFT);            
            HBox rightHBox = new HBox();
            rightHBox.setSpacing(10);
            rightHBox.setPadding(new Insets(10,10,10,10));
            ImageView closeImageView = new ImageView(new Image(getClass().getResource("/ifce/graphics/Close Window Icon.png").toExternalForm()));
            closeImageView.setFitHeight(18);
            closeImageView.setFitWidth(18);
            closeImageView.setOnMouseEntered(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    closeImageView.setEffect(dropShadow);
                }
            });            
            closeImageView.setOnMouseExited(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent ke) 
                {                       
                    closeImageView.setEffect(null);  
                }
            });           
            closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent e) 
                {
                    // Same save rule as the save icon, so closing with changed text also saves it.
                    if ((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())) 
                    {
                        saveComments(lbl,txtComments,index,selectedItem);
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
            Scene scene = new Scene(bp, 650, 300);
            stage.setScene(scene);

            stage.getIcons().add(new Image(getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));        
            // Modal, so the main window takes no input while the dialog is open. The second
            // initStyle call sets the style actually used, since both run before the stage is
            // shown.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            
            stage.toFront();
            stage.show();
        }
    }
    public void saveComments(Label lbl,TextArea txtComments,int index,NarviConfigurationSetup selectedItem) 
    {
        // Shows the label again with the edited text and writes that text into the setup at the
        // captured index. The setup then goes through the model's add and remove calls and the
        // file is saved. No refresh happens here; the callers do it.
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        narviConfigurationModel.AddConfigurationSetup(selectedItem);
        narviConfigurationModel.RemoveConfigurationSetup((NarviConfigurationSetup) selectedItem);
        SaveConfigSetups();
    }    
}
