/*
 * Drives a JavaFX screen that keeps a list of saved configuration setups, each built from a bit
 * stream file, and runs erase, program and verify passes on the device given by deviceInfo. The
 * setup list lives in a model that is loaded from and saved to an XML file under the user's home
 * folder with JAXB. UpdateDeviceDetails has to run first, because it loads that model and installs
 * the list cells, listeners and bindings that the other handlers rely on. Each run builds a
 * SaturnConfigurator, registers this controller as its callback, starts it on its own thread and
 * gets results back through iAmDone. The ConfigurationInProgress flag ties these together: setting
 * it locks the list and global input, and iAmDone clears it when a run reports success or failure.
 */
package devices.saturn.config;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.saturn.configuration.SaturnConfigurator;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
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
import javafx.scene.shape.Polygon;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * Registered as the progress callback of every configurator it starts, so run results arrive at
 * iAmDone.
 */
public class SaturnDeviceConfigController implements SaturnConfigurator.Callback {

    /**
     * Device target passed to every SaturnConfigurator this controller builds; it is set only
     * through setDeviceInfo.
     */
    private DeviceInfo deviceInfo;
    /**
     * Holds the setups shown in listConfigurationSetup. Every load from disk replaces it with a
     * new object, so code must not keep a reference to an older model across a call to
     * refreshConfiguration or UpdateDeviceDetails.
     */
    SaturnconfigurationSetupModel saturnConfigurationModel;
    /**
     * True while a run is active. A listener added in UpdateDeviceDetails locks the list and
     * global input when it turns true, unlocks them when it turns false, and copies its value into
     * ConfigurationDisabled.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Mirror of ConfigurationInProgress that drives the run button's disabled state through the
     * bindings made in UpdateDeviceDetails.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true and this class never changes it, so binding the run button to it keeps the
     * button disabled. The selection listener does this when the selected setup's bit stream file
     * is missing.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);
    @FXML
    private AnchorPane anchorPaneSaturnConfig;
    @FXML
    ListView<SaturnConfigurationSetup> listConfigurationSetup;
    @FXML
    private ImageView btnRun;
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
    private ImageView eraseNow;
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

    DropShadow dropShadow;
    /**
     * Blank setup created for each erase-only run. Its progress feeds the progress bar, and
     * iAmDone reports to it while eraseNowSelect is non-zero or no row is selected.
     */
    SaturnConfigurationSetup saturnConfigurationSetup;
    /**
     * A non-zero value marks the current run as erase-only. eraseNowOnMouseClicked sets it, and
     * iAmDone clears it when the run succeeds or fails.
     */
    int eraseNowSelect = 0;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Lets the user pick a bit stream file and adds a new setup for it to the model. The save
     * comes before refreshConfiguration because the refresh rebuilds the model from the XML file;
     * in the other order the new setup would be lost. If the dialog is cancelled the file is null,
     * nothing is added, and the current model is still saved and reloaded.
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
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            SaturnConfigurationSetup configSetup = new SaturnConfigurationSetup(new BitStream(confFile));
            saturnConfigurationModel.AddConfigurationSetup(configSetup);
        }
        SaveConfigSetups();
        refreshConfiguration();
    }

    /**
     * Runs a full pass of erase, program and verify for the selected setup; with no selection it
     * only shows a warning. The three flags are set on the setup object itself, and that same
     * object is handed to the configurator.
     */
    @FXML
    void btnRunOnMouseClicked(MouseEvent event) {
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            // Set before any work so the list and global input are locked from the start. If
            // building or starting the run throws, the catch block clears it again, which unlocks
            // them through the listener.
            ConfigurationInProgress.set(true);
            try {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(true);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                SaturnConfigurator conf = new SaturnConfigurator(deviceInfo,
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                // Initialisation and callback registration both happen before the thread starts,
                // so even the first report from the run reaches iAmDone.
                conf.InitConfigurator();
                conf.setProgressCallback(this);

                SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                // The bar follows the progress of the setup that iAmDone calls setProgress on.
                // Binding replaces any earlier binding of the bar, such as the one to an
                // erase-only setup.
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;");
                // The run goes on its own thread so the handler returns at once and the UI thread
                // stays free to redraw the progress bar.
                Thread configThread = new Thread(conf);
                configThread.start();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                ConfigurationInProgress.set(false);
            }
        } else {
            // showAndWait blocks this handler until the user closes the warning.
            Alert alert = new Alert(AlertType.WARNING, "Please select configuration.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Starts an erase-only run. The configurator gets only the device and no setup, and a new
     * blank setup is made just to carry progress for the bar. There is no selection check, so this
     * works even with an empty list.
     */
    @FXML
    void eraseNowOnMouseClicked(MouseEvent event) {
        ConfigurationInProgress.set(true);
        try {
            SaturnConfigurator conf = new SaturnConfigurator(deviceInfo);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            saturnConfigurationSetup = new SaturnConfigurationSetup();
            ConfigurationInProgressBar.progressProperty().bind(saturnConfigurationSetup.getProgress());
            Thread configThread = new Thread(conf);
            // Incremented before the thread starts so that iAmDone, which can be called as soon as
            // the run begins, already sees the run as erase-only. That routes its reports to the
            // blank setup and picks the erase message. Worked case: from 0, one click makes it 1,
            // and a success report sets it back to 0.
            eraseNowSelect = eraseNowSelect + 1;
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Runs a verify-only pass for the selected setup. Erase and program are switched off and
     * verify on, and then the same start steps as a full run follow. UpdateDeviceDetails disables
     * the verify icon, and selecting a row's radio button enables it.
     */
    @FXML
    void verifyNowOnMouseClicked(MouseEvent event) {
        if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            ConfigurationInProgress.set(true);
            try {
                listConfigurationSetup.getSelectionModel().getSelectedItem().setErase(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setProgram(false);
                listConfigurationSetup.getSelectionModel().getSelectedItem().setVerify(true);
                SaturnConfigurator conf = new SaturnConfigurator(deviceInfo,
                        listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                ConfigurationInProgressBar.progressProperty().bind(selectedItem.getProgress());
                ConfigurationInProgressBar.setStyle("-fx-accent: #7ab800;");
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
     * Hover effects for the edit icon: entering applies dropShadow, and leaving removes any
     * effect.
     */
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {

        imgEditConfigurationName.setEffect(dropShadow);
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {

        imgEditConfigurationName.setEffect(null);
    }

    /**
     * Switches the name label into edit mode. The text field replaces the label, starts with the
     * selected setup's name and takes focus, and the icon image is swapped. Image paths here and
     * below are resolved against the working directory.
     */
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        // Needs a selected row. With none, nothing happens.
        if (listConfigurationSetup.getSelectionModel().getSelectedIndex() < 0) {
            return;
        }
        txtConfigurationName.setVisible(true);
        lblConfigurationName.setVisible(false);
        // The field starts with the name stored on the setup, not with the label's current text.
        txtConfigurationName.setText(listConfigurationSetup.getItems().get(
                listConfigurationSetup.getSelectionModel().getSelectedIndex()).getBitStreamconfigName());
        txtConfigurationName.requestFocus();
        imgEditConfigurationName.setImage(
                new Image(new File(".\\src\\devices\\graphics\\enter.png").toURI().toString()));
    }

    /**
     * Commits the edited name. The label and the selected setup take the text field's value, the
     * field is hidden and the pencil image returns, and then the model is saved and reloaded from
     * disk.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblConfigurationName.setText(txtConfigurationName.getText());
        txtConfigurationName.setVisible(false);
        lblConfigurationName.setVisible(true);
        // Needs a valid selected index. onImgEditDeviceNameClick only opens the text field while a
        // row is selected.
        listConfigurationSetup.getItems().get(
                listConfigurationSetup.getSelectionModel().getSelectedIndex()).setBitStreamconfigName(lblConfigurationName.getText());
        saturnConfigurationModel.AddConfigurationSetup(listConfigurationSetup.getItems().get(
                listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        imgEditConfigurationName.setImage(
                new Image(new File(".\\src\\ifce\\graphics\\Pencil Icon.png").toURI().toString()));
        saturnConfigurationModel.RemoveConfigurationSetup(listConfigurationSetup.getItems().get(
                listConfigurationSetup.getSelectionModel().getSelectedIndex()));
        SaveConfigSetups();
        refreshConfiguration();
    }

    /**
     * Reloads the list from the XML file, which drops any changes to the model that were not
     * saved.
     */
    @FXML
    void refreshOnMouseClicked(MouseEvent event) {
        refreshConfiguration();
    }

    /**
     * Prepares the screen and must run before the other handlers. It hides the status widgets,
     * disables verify until a row is chosen, and loads the model from disk or starts empty. It
     * then installs the list cells and the bindings for the run button, the in-progress lock and
     * the selection. Each call adds further listeners to ConfigurationInProgress and to the
     * selection.
     */
    public void UpdateDeviceDetails() {

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        txtConfigurationName.setVisible(false);
        verifyNow.setDisable(true);
        verifyNow.setOpacity(0.5);
        // Creates the settings folder under the user's home, so that SaveConfigSetups can later
        // write the XML file there. The path uses backslash separators.
        File settingsDir = new File(
                System.getProperty(
                        "user.home") + "\\.numatolab\\ifce\\");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        // This is the file that SaveConfigSetups writes. If it is absent, the model starts empty.
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\SaturnConfigurationSetups.xml");
        if (SaturnConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Parse without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                // Both properties are set on the factory before the reader is created. The JAXB
                // unmarshaller then reads through this reader rather than the raw file, so no DTD
                // is loaded and no outside entity is resolved.
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (FileInputStream in = new FileInputStream(SaturnConfigurationSetups)) {
                    XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
                    // If reading fails, the error is only logged and the model keeps its earlier
                    // value, or starts empty if there is none.
                    saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(reader);
                }
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (saturnConfigurationModel == null) {
                    saturnConfigurationModel = new SaturnconfigurationSetupModel();
                }
            }
        } else {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }
        ObservableList<SaturnConfigurationSetup> configurationSetupList
                = saturnConfigurationModel.GetConfigurationSetupList();
        // The view shows whatever list the model returns. After the model is replaced,
        // refreshConfiguration calls setItems again to follow the new one.
        listConfigurationSetup.setItems(configurationSetupList);
        // One toggle group is shared by all rows this factory builds, so selecting one row's radio
        // button clears the others.
        ToggleGroup group = new ToggleGroup();

        // Each non-empty cell is rebuilt from scratch in updateItem. The left box holds the radio
        // button, name and comments icon, and the right box holds the status text, status image
        // and delete icon. Empty cells clear both text and graphic, so a reused cell shows nothing
        // from its earlier item.
        listConfigurationSetup.setCellFactory(new Callback<ListView<SaturnConfigurationSetup>, ListCell<SaturnConfigurationSetup>>() {
            @Override
            public ListCell<SaturnConfigurationSetup> call(ListView<SaturnConfigurationSetup> listView) {
                ListCell<SaturnConfigurationSetup> configSetupCell = new ListCell<SaturnConfigurationSetup>() {
                    @Override
                    protected void updateItem(final SaturnConfigurationSetup item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setText(null);
                            setGraphic(null);
                        } else {
                            // Kept so the radio listener can read the cell's index at the moment
                            // it fires, not when the cell was built.
                            final ListCell<SaturnConfigurationSetup> cell = this;
                            HBox leftHBox = new HBox();
                            HBox rightHBox = new HBox();
                            RadioButton selectRadioButton = new RadioButton();
                            selectRadioButton.setMinWidth(30);
                            selectRadioButton.setMinHeight(30);
                            selectRadioButton.setToggleGroup(group);
                            selectRadioButton.setStyle("-fx-selected-color: red;");
                            selectRadioButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {

                                    // Selecting a radio button selects its row in the list, fills
                                    // the name and file-name labels and enables verify. Turning a
                                    // radio button off does nothing.
                                    if (isNowSelected) {
                                        listConfigurationSetup.getSelectionModel().select(cell.getIndex());
                                        lblConfigurationName.setText(item.getBitStreamconfigName());
                                        fileNamelbl.setText("File name: " + item.getBitStreamFileName());
                                        verifyNow.setDisable(false);
                                        verifyNow.setOpacity(1.0);
                                    }
                                }
                            });
                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(200);
                            lblSetupname.setMaxWidth(200);
                            // Bound to the setup's name property, so the label follows changes to
                            // that property without rebuilding the cell.
                            lblSetupname.textProperty().bind(item.getBitStreamconfigNameProperty());
                            lblSetupname.getStyleClass().add("Saturn-16bit");

                            ImageView commentsImageView = new ImageView();
                            commentsImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Comment Icon.png").toURI().toString()));
                            HBox.setHgrow(commentsImageView, Priority.ALWAYS);

                            leftHBox.setAlignment(Pos.CENTER_LEFT);

                            // Opens a separate comments window for the selected setup, which is
                            // not necessarily this row's setup if the row was not selected first.
                            // Nothing opens when no row is selected.
                            commentsImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) {
                                        Stage stage = new Stage();
                                        stage.setTitle("Comments: " + selectedItem.getBitStreamconfigName());
                                        BorderPane bp = new BorderPane();

                                        HBox hBox = new HBox();
                                        hBox.setStyle("-fx-background-color: white; -fx-border-color: #bfbfbf;");
                                        StackPane sp = new StackPane();
                                        TextField txtComments = new TextField();
                                        txtComments.setVisible(false);
                                        txtComments.setMinWidth(650);
                                        txtComments.setMinHeight(45);
                                        // The label and the text field sit in one StackPane and
                                        // swap visibility. Clicking the label shows the field with
                                        // the same text, Enter commits and Escape returns to the
                                        // label without saving.
                                        Label lbl = new Label(selectedItem.getComments());
                                        lbl.setStyle("-fx-background-color: white; -fx-border-color: #007db8; -fx-font-family: Roboto; -fx-font-size: 14px;");
                                        lbl.setMinWidth(650);
                                        lbl.setMinHeight(50);

                                        lbl.setOnMouseEntered(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent event) {
                                            }
                                        });
                                        lbl.setOnMouseExited(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent event) {
                                            }
                                        });
                                        txtComments.setOnKeyPressed(new EventHandler<KeyEvent>() {
                                            @Override
                                            public void handle(KeyEvent event) {
                                                // Enter copies the text to the label and to the
                                                // selected setup's comments, then saves the model to
                                                // the XML file.
                                                if (event.getCode().equals(KeyCode.ENTER)) {
                                                    lbl.setVisible(true);
                                                    txtComments.setVisible(false);
                                                    lbl.setText(txtComments.getText());
                                                    listConfigurationSetup.getItems().get(
                                                            listConfigurationSetup.getSelectionModel().getSelectedIndex()).setComments(txtComments.getText());
                                                    saturnConfigurationModel.AddConfigurationSetup(selectedItem);
                                                    saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                                    SaveConfigSetups();
                                                }
                                                // Escape only swaps the views back. The label keeps
                                                // its old text because the field's text is not
                                                // copied.
                                                if (event.getCode().equals(KeyCode.ESCAPE)) {
                                                    lbl.setVisible(true);
                                                    txtComments.setVisible(false);
                                                    lbl.setText(lbl.getText());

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
                                        sp.setAlignment(Pos.TOP_CENTER);
                                        ImageView deleteImageView = new ImageView(new Image(new File(".\\src\\ifce\\graphics\\Trash Icon.png").toURI().toString()));
                                        // Clears the selected setup's comments, saves the model
                                        // and closes the window.
                                        deleteImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent e) {
                                                listConfigurationSetup.getItems().get(
                                                        listConfigurationSetup.getSelectionModel().getSelectedIndex()).setComments("");
                                                saturnConfigurationModel.AddConfigurationSetup(selectedItem);
                                                saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                                SaveConfigSetups();
                                                stage.close();
                                            }
                                        });
                                        hBox.setSpacing(10);
                                        hBox.getChildren().addAll(sp, deleteImageView);
                                        hBox.setAlignment(Pos.TOP_CENTER);
                                        hBox.setPadding(new Insets(30, 10, 10, 10));

                                        // Title bar built by hand: the stage uses the TRANSPARENT
                                        // style and has no system decorations, so the close icon
                                        // on the right closes it.
                                        HBox mainHBox = new HBox();
                                        mainHBox.setSpacing(10);

                                        HBox leftHBox = new HBox();
                                        ImageView commentsImageView = new ImageView(new Image(new File(".\\src\\ifce\\graphics\\Comments Icon.png").toURI().toString()));
                                        Label configNameLabel = new Label("Comments: " + selectedItem.getBitStreamconfigName());
                                        configNameLabel.setStyle("-fx-text-fill: #FFFFFF; -fx-font-size: 25px");
                                        leftHBox.setSpacing(10);
                                        leftHBox.setPadding(new Insets(10, 10, 10, 10));
                                        leftHBox.getChildren().addAll(commentsImageView, configNameLabel);
                                        HBox.setHgrow(leftHBox, Priority.ALWAYS);
                                        leftHBox.setAlignment(Pos.CENTER_LEFT);

                                        HBox rightHBox = new HBox();
                                        rightHBox.setSpacing(10);
                                        rightHBox.setPadding(new Insets(10, 10, 10, 10));
                                        ImageView closeImageView = new ImageView(new Image(new File(".\\src\\ifce\\graphics\\Close Window Icon.png").toURI().toString()));
                                        closeImageView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                            @Override
                                            public void handle(MouseEvent e) {
                                                stage.close();
                                            }
                                        });
                                        rightHBox.getChildren().add(closeImageView);
                                        HBox.setHgrow(rightHBox, Priority.ALWAYS);
                                        rightHBox.setAlignment(Pos.CENTER_RIGHT);

                                        mainHBox.getChildren().add(leftHBox);
                                        mainHBox.getChildren().add(rightHBox);
                                        mainHBox.setMinWidth(700);
                                        mainHBox.setMinHeight(20);
                                        mainHBox.setPadding(new Insets(10, 10, 10, 10));
                                        mainHBox.setStyle("-fx-background-color: #007db8");
                                        bp.setTop(mainHBox);
                                        bp.setCenter(hBox);
                                        stage.setScene(new Scene(bp, 750, 350));
                                        stage.getIcons().add(new Image(new File(".\\src\\ifce\\graphics\\Comment Icon.png").toURI().toString()));
                                        // The style must be set before show, since JavaFX rejects
                                        // initStyle on a stage that has already been shown.
                                        stage.initStyle(StageStyle.TRANSPARENT);
                                        stage.show();

                                    }
                                }
                            });
                            leftHBox.getChildren().addAll(selectRadioButton, lblSetupname, commentsImageView);

                            Label statusLabel = new Label();
                            HBox.setHgrow(statusLabel, Priority.ALWAYS);
                            rightHBox.setAlignment(Pos.CENTER_RIGHT);
                            statusLabel.setStyle("-fx-font-size: 16px; -fx-text-fill: black;");
                            // Bound to the setup's action description, so the row's status text
                            // changes as that property changes.
                            statusLabel.textProperty().bind(item.getActionDescription());
                            ImageView satusImageView = new ImageView();
                            satusImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Green Check Icon.png").toURI().toString()));
                            satusImageView.setFitWidth(35);
                            satusImageView.setFitHeight(35);
                            // The status icon follows the image of the ImageView that the setup's
                            // getPath returns.
                            satusImageView.imageProperty().bind(item.getPath().imageProperty());

                            ImageView deleteImageView = new ImageView();
                            deleteImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Trash Icon.png").toURI().toString()));
                            // Removes the selected setup, not necessarily this row's, then saves
                            // and reloads. With no selection it only reloads.
                            deleteImageView.setOnMouseClicked((new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
                                    if (selectedItem != null) {
                                        saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
                                        SaveConfigSetups();
                                    }
                                    refreshConfiguration();
                                }
                            }));
                            rightHBox.getChildren().addAll(statusLabel, satusImageView, deleteImageView);
                            rightHBox.setSpacing(30);
                            leftHBox.setSpacing(30);
                            leftHBox.setPadding(new Insets(0, 0, 0, 30));
                            rightHBox.setPadding(new Insets(0, 30, 0, 0));

                            BorderPane borderPane = new BorderPane();
                            borderPane.setRight(rightHBox);
                            borderPane.setLeft(leftHBox);
                            setStyle("-fx-border-color: #e9ebed;");
                            setGraphic(borderPane);

                        }
                    }
                };
                return configSetupCell;
            }
        });

        // The run button is disabled while nothing is selected or while a run is active. The
        // selection listener below rebinds the button later, which replaces this binding.
        btnRun.disableProperty().bind(Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled));
        // Makes the list ignore the mouse and turns off global user input through IfceUtil while a
        // run is active. It also copies the flag into ConfigurationDisabled so the run button
        // follows.
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable, Boolean oldVal, Boolean newVal
            ) {
                if (newVal) {
                    listConfigurationSetup.setMouseTransparent(true);
                    IfceUtil.getInstance().DisableGlobalUserInput();

                } else {
                    listConfigurationSetup.setMouseTransparent(false);
                    IfceUtil.getInstance().EnableGlobalUserInput();

                }
                ConfigurationDisabled.set(newVal);
            }
        });
        // When a setup with a file path is selected, the run button's disabled state is rebound.
        // If the bit stream file exists, the button follows ConfigurationDisabled, which is set
        // false here; if not, it follows RunBtnDisable and stays disabled. The status widgets are
        // hidden for the new selection. A null selection or a setup without a path changes
        // nothing, so the last binding stays.
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SaturnConfigurationSetup>() {
            @Override
            public void changed(ObservableValue<? extends SaturnConfigurationSetup> observable, SaturnConfigurationSetup oldVal, SaturnConfigurationSetup newVal) {

                if (newVal != null && newVal.getBitStreamAbsoluteFilePath() != null) {
                    File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                    if (bitStreamFile.exists()) {
                        btnRun.disableProperty().bind(ConfigurationDisabled);
                        ConfigurationDisabled.set(false);

                    } else {
                        btnRun.disableProperty().bind(RunBtnDisable);
                    }
                    configurationStatus.setVisible(false);
                    statusImageView.setVisible(false);

                }
            }
        });

    }

    /**
     * Writes the whole model as indented UTF-8 XML, replacing the file that UpdateDeviceDetails
     * and refreshConfiguration read. It does not create the folder; both loaders do that. Failures
     * are only logged, so the caller cannot tell whether the save worked.
     */
    public void SaveConfigSetups() {
        try {
            JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "\\.numatolab\\ifce\\SaturnConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(saturnConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Reloads the model from the XML file and points the list at the new model's setups, which
     * discards changes made in memory but not saved. Unlike UpdateDeviceDetails, it leaves the
     * cell factory, listeners and bindings as they are.
     */
    public void refreshConfiguration() {

        File settingsDir = new File(
                System.getProperty(
                        "user.home") + "\\.numatolab\\ifce\\");
        if (!settingsDir.exists()) {
            try {
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\SaturnConfigurationSetups.xml");
        if (SaturnConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // Parse without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (FileInputStream in = new FileInputStream(SaturnConfigurationSetups)) {
                    XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
                    saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(reader);
                }
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                if (saturnConfigurationModel == null) {
                    saturnConfigurationModel = new SaturnconfigurationSetupModel();
                }
            }
        } else {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }
        ObservableList<SaturnConfigurationSetup> configurationSetupList
                = saturnConfigurationModel.GetConfigurationSetupList();
        // Points the view at the newly loaded model's list, so that later edits, saves and the
        // view all refer to the same setups.
        listConfigurationSetup.setItems(configurationSetupList);

    }

    @Override
    public void prog_update(int action, double Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Called by the configurator when a run reports back. Results go to the selected setup; during
     * an erase-only run or with no selection they go to the blank setup made by
     * eraseNowOnMouseClicked, which must exist by then. Action 4 means success and 5 means
     * failure. Any other value only updates progress and action.
     */
    @Override
    public void iAmDone(int Action, int Progress) {
        // Worked case: with a row selected and eraseNowSelect at 1, an erase report updates only
        // the blank setup, and the selected row's progress and action are left alone.
        if (eraseNowSelect == 0 && listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
            listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
        } else {
            saturnConfigurationSetup.setProgress(Progress);
            saturnConfigurationSetup.setAction(Action);
        }
        // 4: finished successfully, 5: failed
        if (Action == 4 || Action == 5) {

            // Clearing the flag here releases the list lock and global input through the listener
            // set up in UpdateDeviceDetails.
            ConfigurationInProgress.set(false);
        }
        if (Action == 4) {
            configurationStatus.setVisible(true);
            statusImageView.setVisible(true);
            // A positive counter means the run that just ended was started by
            // eraseNowOnMouseClicked. The counter is reset here, and also on failure.
            if (eraseNowSelect > 0) {
                configurationStatus.setText("Erase completed!");
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                statusImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Green Check Icon.png").toURI().toString()));
                eraseNowSelect = 0;
            } else {
                configurationStatus.setText("Configuration completed!");
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                statusImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Green Check Icon.png").toURI().toString()));
            }
        } else if (Action == 5) {
            // On failure, the selected setup's path is also set to the error image, even when the
            // failed run was erase-only.
            statusImageView.setVisible(true);
            configurationStatus.setVisible(true);
            configurationStatus.setText("Configuration failed!");
            configurationStatus.setStyle("-fx-text-fill: red;");
            statusImageView.setImage(new Image(new File(".\\src\\ifce\\graphics\\Error Configuration Icon.png").toURI().toString()));
            eraseNowSelect = 0;
            if (listConfigurationSetup.getSelectionModel().selectedItemProperty().get() != null) {
                listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setPath(new Image(new File(".\\src\\ifce\\graphics\\Error Configuration Icon.png").toURI().toString()));
            }
        }
    }

    /**
     * Disables nine controls of this screen: the back button, the program button and shape, erase,
     * verify, both links, the add button and the rename icon.
     */
    public void DisableUserInput() {
        backtoDevoceInfo.disableProperty().setValue(true);
        programDevice.disableProperty().setValue(true);
        programDeviceShape.disableProperty().setValue(true);
        eraseNow.disableProperty().setValue(true);
        verifyNow.disableProperty().setValue(true);
        productDocumentation.disableProperty().setValue(true);
        firmwareUpdate.disableProperty().setValue(true);
        btnAddConfigSetup.disableProperty().setValue(true);
        imgEditConfigurationName.disableProperty().setValue(true);
    }

    /**
     * Re-enables the same nine controls, verify included, whether or not a row is selected.
     */
    public void EnableUserInput() {
        backtoDevoceInfo.disableProperty().setValue(false);
        programDevice.disableProperty().setValue(false);
        programDeviceShape.disableProperty().setValue(false);
        eraseNow.disableProperty().setValue(false);
        verifyNow.disableProperty().setValue(false);
        productDocumentation.disableProperty().setValue(false);
        firmwareUpdate.disableProperty().setValue(false);
        btnAddConfigSetup.disableProperty().setValue(false);
        imgEditConfigurationName.disableProperty().setValue(false);
    }

}
