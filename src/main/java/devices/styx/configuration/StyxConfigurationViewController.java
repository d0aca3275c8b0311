/*
 * Lists the bit-stream configuration setups kept for one device and runs erase,
 * erase-program-verify or verify-only jobs for them on a background thread through
 * StyxConfigurator. Setups are stored as one JAXB XML file under the user's home folder:
 * SaveConfigSetups writes it, and InitializeUI and refreshConfiguration read it back into
 * styxConfigurationModel, replacing that object each time. After FXML loading (which calls
 * initialize), the host must call setDeviceInfo and setBorderPane and then InitializeUI, which
 * builds the list cells and the bindings. While a job runs, ConfigurationInProgress locks the UI.
 * Progress returns through iAmDone, which uses the eraseNowSelect and verifyNowSelect counters to
 * choose the message it shows when the job finishes.
 */
package devices.styx.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.styx.addconfiguration.StyxAddConfiguration;
import devices.styx.deviceinfo.StyxDeviceInfo;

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
 * Serves both as the FXML controller and as the progress callback handed to each StyxConfigurator.
 * initialize only prepares the hover shadow, so nothing that needs deviceInfo or the stored setups
 * works until InitializeUI has run.
 */
public class StyxConfigurationViewController implements StyxConfigurator.Callback, Initializable{

    /**
     * Passed to every StyxConfigurator and to the device-info and add-configuration views. It must
     * be set before InitializeUI, which reads the device name from it.
     */
    DeviceInfo deviceInfo;
    /**
     * Each load from disk replaces this object with a newly unmarshalled one. Setups fetched
     * before a refreshConfiguration therefore belong to the previous model's list.
     */
    StyxconfigurationSetupModel styxConfigurationModel;
    /**
     * True from the start of a job until iAmDone gets a finish code or the start fails. Its
     * listener in InitializeUI locks input and copies the value into ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Read only by the first Run-button binding in InitializeUI, where it stands for "a job is
     * running".
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true. The selection listener, the row radio listener and refreshConfiguration each
     * bind btnRun's disable property to it, which replaces any earlier binding on that property.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneStyxConfig;
    
    @FXML
    ListView<StyxConfigurationSetup> listConfigurationSetup;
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
     * Shared hover effect for the icons and buttons. It stays null until initialize builds it.
     */
    DropShadow dropShadow;
     /**
      * Holds progress and status text for an erase, which runs with no setup selected. iAmDone
      * writes to this object whenever the list selection is empty.
      */
     StyxConfigurationSetup styxConfigurationSetup;
    
    /**
     * Above zero while an erase is outstanding. iAmDone checks it only after verifyNowSelect, then
     * resets it to 0 on the finish code.
     */
    int eraseNowSelect=0;
    /**
     * Above zero while a verify-only run is outstanding. iAmDone checks it first, so it decides
     * the finish message if both counters are set.
     */
    int verifyNowSelect=0;
    /**
     * Used both as the tooltip text for the edit icon and as the edit-mode flag: the click handler
     * compares it with the first text to decide whether to start editing or to commit.
     */
    String editConfigName ="Click to edit configuration name";
    @FXML
    private ImageView refresh;
    /**
     * Host pane whose center this view swaps out when going back to device info or, once the last
     * setup is deleted, to the add-configuration view.
     */
    BorderPane borderPane;
    @FXML
    Label lblDeviceName;
    
    /**
     * Lets the user pick a .bit or .bin file, wraps it in a new setup and adds it to the model.
     * The save and the reload run even when the dialog is cancelled, so the list is read back from
     * disk either way.
     */
    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        // The first filter, which covers both extensions, is listed first and is therefore the
        // default.
        bitFilechooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*")
        );
        // The dialog is owned by a new Stage and blocks until a file is chosen; it returns null on
        // cancel.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            StyxConfigurationSetup configSetup = new StyxConfigurationSetup(new BitStream(confFile));
            styxConfigurationModel.AddConfigurationSetup(configSetup);
           
        }
         // The save has to come before the refresh, because refreshConfiguration replaces the
         // model with the XML on disk; without it, the setup just added would be lost in the
         // reload.
         SaveConfigSetups();
        refreshConfiguration();
    }

    /**
     * Runs the full erase, program and verify sequence on the selected setup. Without a selection
     * it only shows a warning.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
           if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!= null){
               // Set before the configurator is built so the listener locks input at once. The
               // catch below clears it again if the start fails.
               ConfigurationInProgress.set(true);

       try {
            // The setup keeps these step flags between runs, and verifyNowOnMouseClicked turns
            // erase and program off, so all three must be set again for every full run.
            listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
            // The configurator gets the same selected setup whose flags were just set. Any
            // exception from construction or InitConfigurator lands in the catch, so no thread is
            // started.
            StyxConfigurator conf = new StyxConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
            conf.InitConfigurator();

            // Registers this controller so the configurator reports to iAmDone.
            conf.setProgressCallback(this);
            StyxConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
            // Binding the bar to the setup's progress property lets each setProgress call in
            // iAmDone move the bar without further wiring.
            ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.textProperty().bind(selectedItem.getActionDescription());
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            // The configurator runs as a Runnable on its own thread, so the FX thread stays free
            // to redraw the bar while the device is worked on.
            Thread configThread = new Thread(conf);
            configThread.start();
        } catch (Exception e) {
            // Logging and clearing the busy flag unlocks the controls that the listener disabled a
            // few lines earlier.
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
        }else{
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
    }
    }

    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {
        configurationStatus.setVisible(true);
        statusImageView.setVisible(false);
        // Unlike run and verify, the busy flag is set without any selection check, because erase
        // does not need a setup.
        ConfigurationInProgress.set(true);
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!= null){
            listConfigurationSetup.getSelectionModel().clearSelection();
        }
        
        try {
            
            StyxConfigurator conf = new StyxConfigurator(deviceInfo);
            conf.InitConfigurator();
            
           
            conf.setProgressCallback(this);
            // A fresh scratch setup is made for each erase, so the bar and status start from its
            // initial values rather than from an earlier erase.
            styxConfigurationSetup =  new StyxConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(styxConfigurationSetup.getProgress());
            configurationStatus.textProperty().bind(styxConfigurationSetup.getActionDescription());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // The counter is raised before the thread starts so that iAmDone already sees it if
            // the first callback arrives immediately.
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
        if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!= null){
        ConfigurationInProgress.set(true);
        try {
            // These flags stay on the setup, which is why btnRunOnMouseClicked sets all three back
            // to true before a full run.
            listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
            listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
            StyxConfigurator conf = new StyxConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
            conf.InitConfigurator();

            conf.setProgressCallback(this);
            StyxConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
            ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
            configurationStatus.textProperty().bind(selectedItem.getActionDescription());
            ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            configurationStatus.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
            Thread configThread = new Thread(conf);
            // Raised before start for the same reason as eraseNowSelect. iAmDone resets it to 0
            // once the job finishes.
            verifyNowSelect++;
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }else{
            Alert alert = new Alert(Alert.AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
    }
    }

    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        StyxDeviceInfo styxDeviceInfo =new StyxDeviceInfo(deviceInfo, borderPane);
        anchorPane = styxDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.vendor.example/styx-zynq-module/"));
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
        if(listConfigurationSetup.getSelectionModel().getSelectedIndex()>=0){
        // The text doubles as the mode flag: it still holds the first hint only when no edit is
        // open.
        if(editConfigName.equals("Click to edit configuration name")){
        txtConfigurationName.setVisible(true);
        lblConfigurationName.setVisible(false);
        txtConfigurationName.setText(lblConfigurationName.getText());
        txtConfigurationName.requestFocus();
        imgEditConfigurationName.setImage(new Image(this.getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
        // After this change the next click takes the commit branch below, and the tooltip shows
        // the Enter hint.
        editConfigName= "Press Enter to save configuration name";
        }
        else{
             // Commit: the text goes to the label and to the setup's configuration name before the
             // model is saved and reloaded, and the mode text is reset so the next click starts a
             // new edit.
             lblConfigurationName.setText(txtConfigurationName.getText());
            txtConfigurationName.setVisible(false);
            lblConfigurationName.setVisible(true);
            listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
            // Add and then Remove are called on the model with the same setup, in this order, and
            // the save that follows writes whatever the model holds after both calls.
            styxConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
            imgEditConfigurationName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            styxConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
            // Saved before the refresh, because the refresh rebuilds the list from the file and
            // would otherwise show the old name.
            SaveConfigSetups();
            refreshConfiguration();
             editConfigName= "Click to edit configuration name";
            
        }
        }
        
    }

    @FXML
    void onConfigNameKeyPressed(KeyEvent e){
        if(e.getCode().toString()=="ESCAPE"){
            txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        imgEditConfigurationName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
        editConfigName="Click to edit configuration name";
        }
    }
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
         
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        styxConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
            imgEditConfigurationName.setImage(new Image(this.getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
            styxConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(listConfigurationSetup.getSelectionModel().getSelectedIndex()));
            SaveConfigSetups();
             refreshConfiguration();
             editConfigName="Click to edit configuration name";
    }
    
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
     * The same pane is passed on to the views this controller switches to, so they can swap the
     * center in turn.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
    
    /**
     * Writes the whole model as indented UTF-8 XML to the fixed settings file. Every failure is
     * logged and swallowed, so callers carry on, and a later refresh reads whatever file is on
     * disk.
     */
    public void SaveConfigSetups(){
        try {
            JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The settings folder has to exist already, because FileWriter does not create parent
            // folders. InitializeUI and refreshConfiguration create it.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") +"/.numatolab/ifce/StyxConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(styxConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }
     /**
      * Builds the view state once: hides the status widgets, loads the stored setups, installs the
      * row cell factory, then binds the Run button and adds the busy and selection listeners.
      */
     public void InitializeUI() {
         
          configurationStatus.setVisible(false);
          statusImageView.setVisible(false);
          txtConfigurationName.setVisible(false);
         lblDeviceName.setText(deviceInfo.getDeviceName());
         
        // mkdirs signals an ordinary failure by returning false rather than throwing; only a
        // SecurityException reaches the catch.
        File settingsDir = new File(System.getProperty("user.home") + "/.numatolab/ifce/");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File StyxConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/StyxConfigurationSetups.xml");
        // If the file cannot be parsed, an empty model is used so the view still opens.
        // refreshConfiguration instead keeps the current model in that case.
        if (StyxConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                styxConfigurationModel = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                styxConfigurationModel = new StyxconfigurationSetupModel();
            }
        } else {
            styxConfigurationModel = new StyxconfigurationSetupModel();
        }

        ObservableList<StyxConfigurationSetup> configurationSetupList = styxConfigurationModel.GetConfigurationSetupList();
        // The list view shows the model's own observable list, so changes the model makes to that
        // list appear in the view.
        listConfigurationSetup.setItems(configurationSetupList);
        
        // A single group is captured by the factory and shared by every row's radio button, so at
        // most one row is checked at a time.
        final ToggleGroup group = new ToggleGroup();
        listConfigurationSetup.setCellFactory(new Callback<ListView<StyxConfigurationSetup>, ListCell<StyxConfigurationSetup>>() {
            @Override
            public ListCell<StyxConfigurationSetup> call(ListView<StyxConfigurationSetup> listView) {
                 ListCell<StyxConfigurationSetup> configSetupCell = new ListCell<StyxConfigurationSetup>() {
                    @Override
                    protected void updateItem(StyxConfigurationSetup item, boolean empty) {
                        // Calling super keeps the cell's own state correct. Clearing text and
                        // graphic on empty rows stops reused cells from showing a setup they no
                        // longer hold.
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setText(null);
                            setGraphic(null);
                        } else {
                            
                            // Left box: radio, name and comment links; right box: status text,
                            // status icon and delete icon. Both are placed at the two sides of a
                            // per-row BorderPane.
                            HBox leftHBox = new HBox();
                            HBox rightHBox= new HBox();
                            
                            RadioButton selectRadioButton= new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                           selectRadioButton.setStyle("-fx-selected-color: red;");
                            // The bidirectional binding keeps the radio and the setup's selected
                            // flag in step. refreshConfiguration looks for that flag to decide
                            // which row to select.
                            selectRadioButton.selectedProperty().bindBidirectional(item.getSelectedProperty());
                            // Only a change to checked does anything: it selects this row, fills
                            // the name and file labels, and enables erase, verify and Run.
                            // Unchecking is ignored.
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                                    if (isNowSelected) {
                                        listConfigurationSetup.getSelectionModel().select(getIndex());
                                        // The configuration name is shown when it is non-empty,
                                        // otherwise the file name. For example, name "" and file
                                        // "top.bit" show "top.bit".
                                        lblConfigurationName.setText(!item.getBitStreamconfigName().equals("")? item.getBitStreamconfigName():item.getBitStreamFileName());
                                        fileNamelbl.setText("File name: "+item.getBitStreamFileName());            
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1.0);
                                        eraseNow.setDisable(false);
                                        eraseNow.setOpacity(1.0);
                                        btnRun.setOpacity(1.0);
                                        RunBtnDisable.set(false);
                                        // Binding again replaces the earlier disable rule, so from
                                        // here on Run follows RunBtnDisable alone.
                                        btnRun.disableProperty().bind(RunBtnDisable);
                            }
                        }
                    });
                            
                             Label lblSetupname= new Label();
                             lblSetupname.setMinWidth(Region.USE_COMPUTED_SIZE);
                             lblSetupname.setMaxWidth(Region.USE_COMPUTED_SIZE);
                             // The choice of property is made once, when the cell is updated. A
                             // row that started with an empty name keeps tracking the file name
                             // until the row is updated again, for example after the refresh that
                             // follows a rename.
                             lblSetupname.textProperty().bind(!item.getBitStreamconfigName().equals("")? item.getBitStreamconfigNameProperty():item.getBitStreamFileNameProperty());
                             lblSetupname.getStyleClass().add("Saturn-16bit");
                             
                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                            commentsImageView.setFitHeight(10);
                            commentsImageView.setFitWidth(12);
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);
                            leftHBox.setAlignment(Pos.CENTER_RIGHT);
                            Label SeeComments= new Label("See comments");
                            SeeComments.setOpacity(0.7);
                            SeeComments.setStyle("-fx-font-family: Roboto; -fx-font-size: 12px; -fx-font-weight: 300; -fx-font-style: normal; -fx-text-fill: #606571;");
                            // Both the icon and the text open the popup, which works on the list's
                            // selected setup rather than on the row that was clicked.
                            commentsImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                commentsPopup();
                                
                               
                            }
                           });
                          SeeComments.setOnMouseClicked(new EventHandler<MouseEvent>(){
                            @Override
                            public void handle(MouseEvent event) {
                                commentsPopup();
                               
                            }
                           });
                            leftHBox.getChildren().addAll(selectRadioButton,lblSetupname,commentsImageView,SeeComments);
                            
                            
                            Label statusLabel= new Label();
                            HBox.setHgrow(statusLabel, Priority.ALWAYS);
                            rightHBox.setAlignment(Pos.CENTER_RIGHT);
                            statusLabel.getStyleClass().add("SRAM-Erased");
                            // Row status text follows the setup's action description, which
                            // iAmDone updates on every callback.
                            statusLabel.textProperty().bind(item.getActionDescription());
                             ImageView satusImageView= new ImageView();
                            satusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                            satusImageView.setFitWidth(20);
                            satusImageView.setFitHeight(20);
                            // This binding replaces the check icon set two lines above. It follows
                            // the object returned by getPath, whose image iAmDone changes through
                            // setPath when a job fails.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());
                            
                            
                            ImageView deleteImageView= new ImageView();
                            deleteImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(12);
                            deleteImageView.setFitHeight(15);
                             // Deletes the list's selected setup, which may not be this row, then
                             // saves. An empty list switches the host to the add-configuration
                             // view; otherwise the list is reloaded from disk.
                             deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                    StyxConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) {
                                        styxConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                    // With no configurations left, go back to the add-configuration view
                                    if (listConfigurationSetup.getItems().size() == 0) {
                                    StyxAddConfiguration styxAddConfiguration=new StyxAddConfiguration(deviceInfo, borderPane);
                                       try {
                                            borderPane.setCenter(styxAddConfiguration.GetFeatureViewPane());
                                        } catch (IOException ex) {
                                            // A failure to load the add-configuration view is
                                            // logged, and the view stays as it is.
                                            Logger.getLogger(StyxConfigurationViewController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    } else {
                                         refreshConfiguration();
                                    }
                            }
                           });
                            rightHBox.getChildren().addAll(statusLabel,satusImageView,deleteImageView);
                            rightHBox.setSpacing(20);
                            leftHBox.setSpacing(20);
                            leftHBox.setPadding(new Insets(0, 0, 0, 20));
                            rightHBox.setPadding(new Insets(0, 20, 0, 0));
                            
                            // This local pane holds one row's layout; it hides the borderPane
                            // field inside this method.
                            BorderPane borderPane= new BorderPane();
                            borderPane.setRight(rightHBox);
                            borderPane.setLeft(leftHBox);
                            
                            this.setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);
                        }
                    }
                };
                 
                 // Each time the list view asks for a new cell, the model is reloaded from the XML
                 // file and the selection restored before the cell is returned.
                 refreshConfiguration();
                
                return configSetupCell;
            }
        });
        
       
        // Calling bind again on a property drops its earlier binding. The later binds to
        // RunBtnDisable (selection listener, radio listener, refreshConfiguration) replace this
        // empty-selection-or-busy rule with RunBtnDisable-or-busy until it is set up again.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()),ConfigurationDisabled));
       // When a job starts, the list stops taking mouse input and both the global and the local
       // controls are disabled; when it ends, all of these are reversed. The value is then copied
       // into ConfigurationDisabled for the first Run binding.
       ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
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
              ConfigurationDisabled.set(newVal);
            }
          });
        
       // Runs only for a new selection whose setup has a file path. It disables Run, hides the
       // last job's status and resets the bar colour.
       listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<StyxConfigurationSetup>() {
           public void changed(ObservableValue<? extends StyxConfigurationSetup> ob, StyxConfigurationSetup oldVal, StyxConfigurationSetup newVal) {
              if(newVal != null && newVal.getBitStreamAbsoluteFilePath()!=null){
                  File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                  // When the file exists, the setup is also marked selected and
                  // ConfigurationDisabled is cleared. Run stays disabled here until the row radio
                  // listener or refreshConfiguration sets RunBtnDisable to false.
                  if(bitStreamFile.exists()){
                      RunBtnDisable.set(true);
                      btnRun.disableProperty().bind(RunBtnDisable);
                      ConfigurationDisabled.set(false);
                      newVal.setSelected(true);
                      
                  } else {
                      // If the setup's file no longer exists, this listener disables Run.
                      RunBtnDisable.set(true);
                      btnRun.disableProperty().bind(RunBtnDisable);
                  }
                  // The status text and bar colour belong to the previous job, so they are hidden
                  // or reset when the selection changes.
                  configurationStatus.setVisible(false);
          statusImageView.setVisible(false);
          ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
                 
              }
           }
          });
     }
     
    /**
     * Reloads the model from disk, shows its list, then restores the selection: the first setup
     * flagged as selected, or else the last one. It then fills the name labels and re-enables Run.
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
        File styxConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/StyxConfigurationSetups.xml");
        // A parse failure is only logged here, so the model loaded earlier stays in use.
        if (styxConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                styxConfigurationModel = (StyxconfigurationSetupModel) unmarshaller.unmarshal(styxConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            styxConfigurationModel = new StyxconfigurationSetupModel();
        }

        ObservableList<StyxConfigurationSetup> configurationSetupList = styxConfigurationModel.GetConfigurationSetupList();
        listConfigurationSetup.setItems(configurationSetupList);
          int j=0;
                // Stops at the first flagged setup. For example, with three setups where only
                // index 1 is flagged, row 1 is selected and j becomes 1.
                for(int i=0;i<=listConfigurationSetup.getItems().size()-1;i++){
                    if(listConfigurationSetup.getItems().get(i).isSelected()){
                        listConfigurationSetup.getItems().get(i).getSelectedProperty().set(true);
                       listConfigurationSetup.getSelectionModel().select(i);
                       j++;
                       break;
                    }
                    // With exactly one setup, index 0 is selected while scanning, even if it is
                    // not flagged.
                    if (listConfigurationSetup.getItems().size()-1 ==0){
                        listConfigurationSetup.getSelectionModel().select(i);
                    }
                }
                // No stored selection: fall back to the last entry
                if(j==0){
                    // With three setups and none flagged, j is still 0, so index 2 is selected.
                    listConfigurationSetup.getSelectionModel().select(listConfigurationSetup.getItems().size()-1);
                }
                 // Expects a selected setup, which the steps above provide whenever the list has
                 // at least one entry.
                 StyxConfigurationSetup item = listConfigurationSetup.getSelectionModel().getSelectedItem();
                 lblConfigurationName.setText(!item.getBitStreamconfigName().equals("")? item.getBitStreamconfigName():item.getBitStreamFileName());
                 fileNamelbl.setText("File name: "+item.getBitStreamFileName());     
                   btnRun.setOpacity(1.0);
                   RunBtnDisable.set(false);
                   // Run is enabled here and bound to RunBtnDisable, replacing the binding made in
                   // InitializeUI.
                   btnRun.disableProperty().bind(RunBtnDisable);
                   // Hides the last job's status and resets the bar colour, as a switch of
                   // selection does.
                   configurationStatus.setVisible(false);
                   statusImageView.setVisible(false);
                   ConfigurationInProgressBar.setStyle("-fx-accent: #FFFFFF;");
    }

    @Override
    public void iAmDone(int Action, int Progress) {
       // The selection is empty during an erase, because eraseNowOnMouseClicked clears it before
       // starting.
       if(listConfigurationSetup.getSelectionModel().selectedItemProperty().get()!= null){
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
        } else{
            styxConfigurationSetup.setProgress(Progress);
            styxConfigurationSetup.setAction(Action);
        }
        // 0x04: operation succeeded, 0x05: operation failed
        if (Action == 0x04 || Action == 0x05) {
            // Clearing the busy flag first lets the listener unlock the controls before the result
            // is shown.
            ConfigurationInProgress.set(false);
            if (Action == 0x04) {
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // Checked in order verify, erase, then full run. A verify-only job leaves
                // verifyNowSelect at 1, which gives "Verify completed!" and resets it to 0; a
                // Run-button job leaves both counters at 0 and falls through to "Configuration
                // completed!".
                if (verifyNowSelect > 0) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify completed!");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    verifyNowSelect=0;

                } else if (eraseNowSelect > 0) {
                    // An erase has no selected setup to carry its text, so the status is bound to
                    // a standalone property.
                    StringProperty StringName = new SimpleStringProperty("Erase completed!");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    eraseNowSelect =0;
                } else {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Configuration completed!");
            configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());

                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                    
                }
                // Whichever setup received this job's progress is set to 100, and the bar is bound
                // to it again with the success colour.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                }else {
                    styxConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(styxConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
                
                }
            } else if (Action == 0x05) {
                statusImageView.setVisible(true);
                configurationStatus.setVisible(true);
                if (verifyNowSelect > 0) {
                    // On a failed verify the message is written into the setup's own description,
                    // which the row status label also shows.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription().setValue("Verify failed!");
                    configurationStatus.textProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getActionDescription());
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    // Setting the error image on the setup's path changes the row's status icon,
                    // which is bound to it.
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    verifyNowSelect=0;
                    
                } else if (eraseNowSelect > 0) {
                    // As with success, erase failure text goes to a standalone property because no
                    // setup is selected.
                    StringProperty StringName = new SimpleStringProperty("Erase failed!");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    eraseNowSelect=0;
                } else {
                    // A failed full run shows its text through a standalone property, but still
                    // marks the selected setup with the error icon below.
                    StringProperty StringName = new SimpleStringProperty("Configuration failed!");
                    configurationStatus.textProperty().bind(StringName);
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
                // Progress is set to 100 on failure as well, so the bar shows complete but in red.
                if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                    listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(listConfigurationSetup.getSelectionModel().selectedItemProperty().get().getProgress());
                     ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                }else {
                    styxConfigurationSetup.setProgress(100);
                    ConfigurationInProgressBar.progressProperty().bind(styxConfigurationSetup.getProgress());
                    ConfigurationInProgressBar.setStyle("-fx-accent: red;-fx-text-box-border: #FFFFFF;");
                    
                }
            }
            // The model is written only after a finish code; other codes change progress and
            // action in memory only.
            SaveConfigSetups();
               
           
        }
        
       
    }

    @Override
    public void prog_update(int action, double Progress) {  
    }
/**
 * Disables navigation, program, erase, verify, both links, add and rename, and dims the program
 * shape and the erase icon to half opacity. Run is not listed here; it follows its disable
 * binding.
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

    /**
     * Reverses DisableUserInput control by control and restores full opacity. Erase and verify are
     * enabled whether or not a setup is selected.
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
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow=new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);      
        dropShadow.setColor(Color.web("#9055a2"));
    }
    
    
    /**
     * Opens a modal comments window for the selected setup and does nothing without a selection. A
     * label shows the comment; clicking it swaps in a text area. Tab or the check icon saves,
     * Escape cancels, the trash icon clears the comment and closes, and the close icon saves first
     * if the text changed.
     */
    public void commentsPopup(){ 
                    StyxConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                        // The index and setup are captured when the window opens, and the handlers
                        // below use them after the user acts.
                        int index= listConfigurationSetup.getSelectionModel().getSelectedIndex();
                        if (selectedItem != null) {
                            Stage stage = new Stage();
                            stage.setTitle("Comments: "+selectedItem.getBitStreamconfigName());
                            
                            BorderPane bp = new BorderPane();
                            HBox hBox = new HBox();
                            hBox.setStyle("-fx-background-color: white;");
                                    
                            StackPane sp = new StackPane();
                            // The text area and the label hold the same comment and share a
                            // StackPane; only one of the two is visible at a time.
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
                  // Tab commits the text through saveComments. Escape leaves edit mode and resets
                  // the text area to the label's text, dropping the edit.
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
                    // Clicking the label enters edit mode with the text area pre-filled and
                    // focused.
                    lbl.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent e) {
                                    lbl.setVisible(false);
                                    txtComments.setVisible(true);
                                    txtComments.setText(lbl.getText());
                                    txtComments.requestFocus();
                                  
                                }
                            });
                    // The label is added last, so it sits on top and receives the clicks that
                    // start editing.
                    sp.getChildren().addAll(txtComments,lbl);
                    sp.setAlignment(Pos.CENTER);
                
                    ImageView deleteImageView = new ImageView(new Image(this.getClass().getResource("/ifce/graphics/Trash Icon.png").toExternalForm()));
                            deleteImageView.setFitWidth(25);
                            deleteImageView.setFitHeight(25);
                            deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent e) {
                                // Clears the comment on the list entry at the captured index, then
                                // runs the model add and remove calls, saves, reloads and closes
                                // the window.
                                listConfigurationSetup.getItems().get(index).setComments("");
                                styxConfigurationModel.AddConfigurationSetup(selectedItem);
                                styxConfigurationModel.RemoveConfigurationSetup(selectedItem);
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
                
                        ImageView saveImageView= new ImageView(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                        saveImageView.setFitWidth(25);
                        saveImageView.setFitHeight(25);
                        saveImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent e) {
                                // Saves only when the edited text differs from the saved comment
                                // and the label or the edited text is non-empty.
                                if((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())){
                                    saveComments(lbl, txtComments, index, selectedItem);
                                }
                                // The window closes before the list is reloaded from disk; the
                                // close icon below does these two steps in the opposite order.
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
                    VBox vBox= new VBox();
                    vBox.setSpacing(50);
                    vBox.setAlignment(Pos.CENTER);
                    // A click on the save or delete icon reaches the icon's own handler before it
                    // bubbles up here.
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
                
                
                    HBox mainHBox= new HBox();
                    mainHBox.setSpacing(10);
                    HBox leftHBox= new HBox();
                    ImageView commentsImageView= new ImageView(new Image(this.getClass().getResource("/ifce/graphics/Comments Icon.png").toExternalForm()));
                    commentsImageView.setFitHeight(15);
                    commentsImageView.setFitWidth(18);
                    Label configNameLabel= new Label("Comments: "+selectedItem.getBitStreamconfigName());
                    configNameLabel.setStyle("-fx-font-family: Roboto;"+
                                             "-fx-text-fill: #FFFFFF; -fx-font-size: 20px");
                    
                    leftHBox.setSpacing(10);
                    leftHBox.setPadding(new Insets(10,10,10,10));
                    leftHBox.getChildren().addAll(commentsImageView,configNameLabel);
                    // Clicking the header leaves edit mode and copies the typed text into the
                    // label only; nothing is saved until a save path runs.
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
                    
                    
                    HBox rightHBox= new HBox();
                    rightHBox.setSpacing(10);
                    rightHBox.setPadding(new Insets(10,10,10,10));
                    
                    ImageView closeImageView= new ImageView(new Image(this.getClass().getResource("/ifce/graphics/Close Window Icon.png").toExternalForm()));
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
                 
                    // Closing uses the same change test as the check icon. For example, a saved
                    // comment "abc" with "abc" in the text area closes without saving.
                    closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent e) {
                                if((!lbl.getText().isEmpty() || !txtComments.getText().isEmpty()) && !txtComments.getText().equals(selectedItem.getComments())){
                                    saveComments(lbl, txtComments, index, selectedItem);
                                }
                               refreshConfiguration();
                                stage.close();
                            }
                           });
                    rightHBox.getChildren().add(closeImageView);
                    HBox.setHgrow(rightHBox,Priority.ALWAYS);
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
                    // The window has a fixed 650 by 300 scene with the header on top and the
                    // comment area below.
                    stage.setScene(new Scene(bp, 650, 300));
                    stage.getIcons().add(new Image(this.getClass().getResource("/ifce/graphics/Comment Icon.png").toExternalForm()));
                    // Application-modal, so the rest of the application takes no input until this
                    // window closes.
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initStyle(StageStyle.TRANSPARENT);
                    stage.toFront();
                    // show does not block, so commentsPopup returns at once and the handlers above
                    // do the work later.
                    stage.show();
                
            }
                
               
    }
    
    /**
     * Leaves edit mode, copies the text into the label and onto the list entry at the given index,
     * runs the model add and remove calls for the given setup, and writes the file. It does not
     * reload the list; each caller that needs that calls refreshConfiguration itself.
     */
    public void saveComments(Label lbl, TextArea txtComments, int index, StyxConfigurationSetup selectedItem) {
        lbl.setVisible(true);
        txtComments.setVisible(false);
        lbl.setText(txtComments.getText());
        
        listConfigurationSetup.getItems().get(index).setComments(txtComments.getText());
        styxConfigurationModel.AddConfigurationSetup(selectedItem);
        styxConfigurationModel.RemoveConfigurationSetup(selectedItem);
        SaveConfigSetups();
      
    }
}
