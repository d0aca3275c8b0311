package devices.mimasa7.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.mimasa7.configuration.MimasA7Configurator;
import devices.mimasa7.configuration.MimasA7configurationSetupModel;
import devices.mimasa7.deviceinfo.MimasA7DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.animation.PauseTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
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
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Registered with setProgressCallback on each MimasA7DemoProgress and MimasA7Configurator it
 * creates, so progress and log messages from those runs arrive at this controller's callback
 * methods.
 */
public class MimasA7MemoryDemoViewController implements Initializable, MimasA7DemoProgress.MemoryDemoCallBack, MimasA7Configurator.Callback {

    /**
     * Configuration model read from ./data/config/MimasA7AutoConfiguration.xml; the entry at
     * configIndex supplies the base addresses and ranges in setMemoryParameters and the bitstream
     * path in ProgramDevice.
     */
    MimasA7configurationSetupModel mimasa7ConfigurationModel;

    /**
     * Holds every saved demo setting. Field listeners write into it and SaveInputValues marshals
     * the whole object; each source or destination pick replaces it with a fresh copy read from
     * the file, so the values of the side not being edited survive the next save.
     */
    MimasA7MemoryDemoParameters mimasa7MemDemoParameter = new MimasA7MemoryDemoParameters();

    /**
     * True while a copy or a board programming run is active; the listener installed in initialize
     * disables Copy, Clear Log, both parameter panes and the back button while it holds. It is
     * cleared by progDone, prog_update and the failure paths of ProgramDevice.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true; prog_update sets it to false when it reports action 4 or 5.
     */
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);

    Boolean leaveFunct = false;

    /**
     * Stays 0 until ProgramDevice first runs, then becomes 1. onButtonCopy checks it so that a
     * failed ping after one programming attempt only logs and returns, rather than programming the
     * board again.
     */
    int configcount = 0;
    /**
     * Last and current readings seen by prog_update; a current value below the previous one marks
     * the end of a stage.
     */
    double preValue = 0.0;
    double currentValue = 0.0;

    /**
     * Setting this to true starts ProgramDevice through the listener in initialize; prog_update
     * sets it back to false when programming ends, which makes the same listener schedule a retry
     * of Copy. A ChangeListener fires only on an actual change of value.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);

    private byte[] srcBuffer;

    /**
     * Source kind codes passed to MimasA7DemoProgress. The destination codes below reuse 3, 4 and
     * 5 for the matching file, DDR and Block RAM kinds.
     */
    private final static int SRC_RANDOM = 1;
    private final static int SRC_PATTERN = 2;
    private final static int SRC_FILE = 3;
    private final static int SRC_DDR = 4;
    private final static int SRC_BRAM = 5;

    private final static int DEST_FILE = 3;
    private final static int DEST_DDR = 4;
    private final static int DEST_BRAM = 5;

    /**
     * Upper bound for the end of a DDR destination, copied from ddrRange in setMemoryParameters.
     * It stays 0 until that runs with a device, so no DDR destination can pass ValidateParams
     * before then, since that check also needs a length above 0.
     */
    private long SIZE_MEGA;

    //Values loaded from configuration XML file
    private long baseddrAddr;
    /**
     * The two base addresses appear only as prompt text in empty address fields; bramRange is the
     * largest Block RAM destination length that ValidateParams and ShowTgtParamsBRAM accept.
     */
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;

    private DoubleProperty Progress;

    /**
     * Length fields of the source and destination panes built most recently. The length listeners
     * copy text between them so both sides show one length; a pane rebuilt for a kind without a
     * length field leaves the previous reference in place.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;

    /**
     * JAXB context for the parameters class, created again on every load and every save.
     */
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    /**
     * Copy of the Verify box taken when Copy is clicked; progDone uses it to choose which log
     * message ends the run.
     */
    private boolean enabledVerify = true;

    private boolean enableCopy = false;
    /**
     * Results of the last ValidateParams call for the source and destination sides; Copy is
     * enabled there only when both are true.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;

    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    /**
     * Connection built from deviceInfo in InitializeXBLite; every copy and every programming run
     * goes through it.
     */
    private XBLite xbLite;

    private Path Path;
    /**
     * Byte count shared by both panes and by every memory copy; the hex length fields on either
     * side parse into it, and 0 means no length.
     */
    private long length;
    /**
     * Addresses parsed from hex; -1 marks an empty field, which ValidateParams rejects and the
     * panes show as the base address prompt.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    /**
     * Start offset into the source file, passed to MimasA7DemoProgress for file sources.
     */
    private long srcFileOffset;

    /**
     * Raw pattern text such as "00,55,AA,FF"; null when the field is empty, which keeps Copy
     * disabled for a pattern source.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    /**
     * Size of the source file last read, used only to colour the offset field red when the offset
     * goes past it.
     */
    private long fileLength;

    /**
     * Verify setting as the string "true" or "false", the form the parameters object stores. When
     * null, each new Verify box starts checked.
     */
    private String checkVerify;

    /**
     * Pattern text split at commas, one entry per byte.
     */
    private String[] byteValues;
    /**
     * Whole source file read into memory by ShowSrcParamsFile and handed to file-source copies.
     */
    private byte[] fileBuffer;
    /**
     * Pattern bytes parsed from dataPattern; their count becomes the destination length.
     */
    private byte[] bytesPattern;
    /**
     * Fresh random bytes made for each random-source copy.
     */
    private byte[] randomBuffer;

    /**
     * Index of the configuration entry in use; no shown code changes it from 0.
     */
    int configIndex = 0;
    File mimasa7ConfigurationSetup;

    /**
     * Chosen destination and source files; null until picked or restored from the saved names, and
     * ValidateParams requires the one that matches the pick.
     */
    File tgtFile;
    File srcFile;

    @FXML
    private AnchorPane parameterPaneSrc;

    @FXML
    private AnchorPane parameterPaneTgt;

    @FXML
    private TextArea txtLog;

    /**
     * Injected Verify box. Each ShowTgtParams method replaces this reference with a new CheckBox
     * in its own pane, so once a destination is picked, onButtonCopy reads the new box.
     */
    @FXML
    private CheckBox chkBoxVerify;

    @FXML
    private Button btnCopy;

    /**
     * Shows progress as a fraction from 0 to 1; prog_update divides its percentage by 100 before
     * setting it.
     */
    @FXML
    private ProgressBar progIndicator;
    @FXML
    private Button btnClrLog;

    MimasA7DemoProgress mimasa7demoProgress = new MimasA7DemoProgress(progIndicator);

    @FXML
    private Pane LogPane;

    @FXML
    private ImageView showlogicon;

    @FXML
    private Label source;

    @FXML
    private Label destination;

    @FXML
    private Button backtoDevoceInfo;

    @FXML
    private Label lblDeviceName;

    /**
     * Status icon and text shown after a run ends or a programming stage completes; they are
     * hidden again whenever a pick changes or Copy starts.
     */
    @FXML
    private ImageView statusImageView;
    @FXML
    private Label configurationStatus;

    /**
     * Source buttons. Their trimmed labels are the strings matched by selectedItems,
     * getDefualtSourceData, ValidateParams and onButtonCopy, so any label change in the FXML must
     * match those cases.
     */
    @FXML
    private Button randomData;

    @FXML
    private Button dataPatterns;
    @FXML
    private Button fileS;
    @FXML
    private Button DDRSDRAMS;
    @FXML
    private Button BlockRAMS;
    /**
     * Destination buttons, whose trimmed labels are matched in the same way by selectedItemd,
     * getDefualtDestinationData, ValidateParams and onButtonCopy.
     */
    @FXML
    private Button fileD;
    @FXML
    private Button DDRSRAMD;
    @FXML
    private Button BlockRAMD;

    /**
     * Labels of the current source and destination picks; null until the first pick, and
     * onButtonCopy chooses its branch by this pair.
     */
    String sourcevalue;
    String destinationvalue;

    /**
     * Host layout whose centre holds this page; the back button swaps another view into that
     * centre.
     */
    BorderPane borderPane;
    /**
     * Hover effect shared by the page's buttons, built in initialize.
     */
    DropShadow dropShadow;

    /**
     * 0 when the next click on the log icon hides the log pane, 1 when it shows it again.
     */
    int showl = 0;

    /**
     * Must be set before the back button is used, as backtoDevoceInfoOnAction places the device
     * info view into this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Toggles the log pane and swaps the icon image to match, flipping showl each time.
     */
    @FXML
    void ShowlogMouseClicked(MouseEvent event) {
        if (showl == 0) {
            LogPane.setVisible(false);
            showlogicon.setImage(new Image("devices/graphics/Back Icon_1.png"));
            showl = 1;
        } else {
            LogPane.setVisible(true);
            showlogicon.setImage(new Image("devices/graphics/Back Icon.png"));
            showl = 0;
        }
    }

    /**
     * Builds the device info view for the same device and layout and puts it in the centre of
     * borderPane, replacing this page. The button is disabled while CopyinProgress is true, so
     * this runs only between runs.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        MimasA7DeviceInfo mimasA7DeviceInfo = new MimasA7DeviceInfo(deviceInfo, borderPane);
        anchorPane = mimasA7DeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * Each Entered and Exited handler below adds the shared drop shadow while the pointer is over
     * its control and removes it by setting the effect to null.
     */
    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event) {
        backtoDevoceInfo.setEffect(dropShadow);
    }

    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event) {
        backtoDevoceInfo.setEffect(null);
    }

    /**
     * Opens the board documentation page in the default browser. Desktop.getDesktop throws
     * UnsupportedOperationException where the platform lacks desktop support, and that exception
     * propagates out of this handler.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.vendor.example/mimas-artix-7-fpga-development-board-with-ddr-sdram-and-gigabit-ethernet/"));
    }

    @FXML
    void onbtnTransferMouseEntered(MouseEvent event) {
        btnCopy.setEffect(dropShadow);
    }

    @FXML
    void onbtnTransferMouseExited(MouseEvent event) {
        btnCopy.setEffect(null);
    }

    @FXML
    void onbtnClearLogMouseEntered(MouseEvent event) {
        btnClrLog.setEffect(dropShadow);
    }

    @FXML
    void onbtnClearLogMouseExited(MouseEvent event) {
        btnClrLog.setEffect(null);
    }

    @FXML
    void onbtnLogMouseEntered(MouseEvent event) {
        showlogicon.setEffect(dropShadow);
    }

    @FXML
    void onbtnLogMouseExited(MouseEvent event) {
        showlogicon.setEffect(null);
    }

    @FXML
    void onbtnRandomDataMouseEntered(MouseEvent event) {
        randomData.setEffect(dropShadow);
    }

    @FXML
    void onbtnRandomDataMouseExited(MouseEvent event) {
        randomData.setEffect(null);
    }

    /**
     * Each source button handler highlights its own border, then passes its trimmed label to
     * selectedItems, which resets the other source buttons and loads that source's pane.
     */
    @FXML
    void RandomDataOnAction(ActionEvent event) {
        randomData.setStyle("-fx-border-color: #007db8");
        selectedItems(randomData.getText().trim());
    }

    @FXML
    void onbtnDataPatternMouseEntered(MouseEvent event) {
        dataPatterns.setEffect(dropShadow);
    }

    @FXML
    void onbtnDataPatternMouseExited(MouseEvent event) {
        dataPatterns.setEffect(null);
    }

    @FXML
    void DataPatternOnAction(ActionEvent event) {
        dataPatterns.setStyle("-fx-border-color: #007db8");
        selectedItems(dataPatterns.getText().trim());
    }

    @FXML
    void onbtnFileSMouseEntered(MouseEvent event) {
        fileS.setEffect(dropShadow);
    }

    @FXML
    void onbtnFileSMouseExited(MouseEvent event) {
        fileS.setEffect(null);
    }

    @FXML
    void FileSOnAction(ActionEvent event) {
        fileS.setStyle("-fx-border-color: #007db8");
        selectedItems(fileS.getText().trim());
    }

    @FXML
    void onbtnDDRSRAMSMouseEntered(MouseEvent event) {
        DDRSDRAMS.setEffect(dropShadow);
    }

    @FXML
    void onbtnDDRSRAMSMouseExited(MouseEvent event) {
        DDRSDRAMS.setEffect(null);
    }

    @FXML
    void DDRSDRAMSOnAction(ActionEvent event) {
        DDRSDRAMS.setStyle("-fx-border-color: #007db8");
        selectedItems(DDRSDRAMS.getText().trim());
    }

    @FXML
    void onbtnBlockRAMSMouseEntered(MouseEvent event) {
        BlockRAMS.setEffect(dropShadow);
    }

    @FXML
    void onbtnBlockRAMSMouseExited(MouseEvent event) {
        BlockRAMS.setEffect(null);
    }

    @FXML
    void BlockRAMSOnAction(ActionEvent event) {
        BlockRAMS.setStyle("-fx-border-color: #007db8");
        selectedItems(BlockRAMS.getText().trim());
    }

    @FXML
    void onbtnFileDMouseEntered(MouseEvent event) {
        fileD.setEffect(dropShadow);
    }

    @FXML
    void onbtnFileDMouseExited(MouseEvent event) {
        fileD.setEffect(null);
    }

    /**
     * Destination handlers work the same way, through selectedItemd.
     */
    @FXML
    void FileDOnAction(ActionEvent event) {
        fileD.setStyle("-fx-border-color: #007db8");
        selectedItemd(fileD.getText().trim());
    }

    @FXML
    void onbtnDDRSRAMDMouseEntered(MouseEvent event) {
        DDRSRAMD.setEffect(dropShadow);
    }

    @FXML
    void onbtnDDRSRAMDMouseExited(MouseEvent event) {
        DDRSRAMD.setEffect(null);
    }

    @FXML
    void DDRSRAMDOnAction(ActionEvent event) {
        DDRSRAMD.setStyle("-fx-border-color: #007db8");
        selectedItemd(DDRSRAMD.getText().trim());
    }

    @FXML
    void onbtnBlockRAMDMouseEntered(MouseEvent event) {
        BlockRAMD.setEffect(dropShadow);
    }

    @FXML
    void onbtnBlockRAMDMouseExited(MouseEvent event) {
        BlockRAMD.setEffect(null);
    }

    @FXML
    void BlockRAMDOnAction(ActionEvent event) {
        BlockRAMD.setStyle("-fx-border-color: #007db8");
        selectedItemd(BlockRAMD.getText().trim());
    }

    /**
     * Resets the border of every source button except the one named, whose highlight the caller
     * has just set. A label that matches no case resets nothing, but it still goes to
     * getDefualtSourceData, which then shows no pane and records the label as the source.
     */
    public void selectedItems(String newVal) {
        switch (newVal) {
            case "Random Data":
                DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMS.setStyle("-fx-border-color: #d6d9dd");
                dataPatterns.setStyle("-fx-border-color: #d6d9dd");
                fileS.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "Data Pattern":
                DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMS.setStyle("-fx-border-color: #d6d9dd");
                randomData.setStyle("-fx-border-color: #d6d9dd");
                fileS.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "File":
                DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMS.setStyle("-fx-border-color: #d6d9dd");
                randomData.setStyle("-fx-border-color: #d6d9dd");
                dataPatterns.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "DDR SDRAM":
                fileS.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMS.setStyle("-fx-border-color: #d6d9dd");
                randomData.setStyle("-fx-border-color: #d6d9dd");
                dataPatterns.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "Block RAM":
                randomData.setStyle("-fx-border-color: #d6d9dd");
                dataPatterns.setStyle("-fx-border-color: #d6d9dd");
                fileS.setStyle("-fx-border-color: #d6d9dd");
                DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd");
                break;
            default:
                break;
        }

        // Reloading here means the pane reflects the values last saved to the parameters file.
        getDefualtSourceData(newVal);

    }

    /**
     * Destination counterpart of selectedItems, for the three destination buttons.
     */
    public void selectedItemd(String newVal) {
        switch (newVal) {
            case "File":
                DDRSRAMD.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMD.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "DDR SDRAM":
                fileD.setStyle("-fx-border-color: #d6d9dd");
                BlockRAMD.setStyle("-fx-border-color: #d6d9dd");
                break;
            case "Block RAM":
                fileD.setStyle("-fx-border-color: #d6d9dd");
                DDRSRAMD.setStyle("-fx-border-color: #d6d9dd");
                break;
            default:
                break;
        }
        getDefualtDestinationData(newVal);
    }

    /**
     * Loads saved values for the source side, rebuilds the source pane for the pick, records the
     * pick and revalidates. When the parameters file is missing, pattern, addresses and length are
     * reset, while srcFileName and srcFileOffset keep what they held; when reading fails, the
     * error is logged and every field keeps its previous value.
     */
    public void getDefualtSourceData(String newVal) {

        // The parameters file lives under the user's home directory.
        File mimasa7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MemDemoParameters.xml");

        if (mimasa7MemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(MimasA7MemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                // The whole parameters object is replaced, destination values included, so the
                // next save writes back the destination settings read here rather than older ones
                // held in memory. Only the source fields are copied out; the destination fields
                // are refreshed by getDefualtDestinationData.
                mimasa7MemDemoParameter = (MimasA7MemoryDemoParameters) unmarshaller.unmarshal(mimasa7MemoryDemoParameters);
                srcAddrDDR = mimasa7MemDemoParameter.getSrcAddrDDR();
                length = mimasa7MemDemoParameter.getLength();
                srcAddrBRAM = mimasa7MemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = mimasa7MemDemoParameter.getSrcFileOffset();
                srcFileName = mimasa7MemDemoParameter.getSrcFileName();
                dataPattern = mimasa7MemDemoParameter.getdataPattern();

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            // No saved settings: -1 marks both addresses unset so the panes show base address
            // prompts, and a 0 length leaves Copy disabled for memory sources.
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;

        }

        switch (newVal) {
            case "Random Data":
                ShowSrcParamsRandomData();
                break;
            case "Data Pattern":
                ShowSrcParamsDataPattern();
                break;
            case "File":
                ShowSrcParamsFile();
                break;
            case "DDR SDRAM":
                ShowSrcParamsDDR();
                break;
            case "Block RAM":
                ShowSrcParamsBRAM();
                break;
            default:
                break;
        }

        // sourcevalue must be set before the ValidateParams call below. ShowSrcParamsFile may
        // already have validated while sourcevalue still held the previous pick, and this call
        // replaces that result.
        source.setText(newVal);

        sourcevalue = newVal;

        ValidateParams();

        // Any change of pick clears the result of the previous run from the progress bar and the
        // status.
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

    }

    /**
     * Destination counterpart of getDefualtSourceData. With no parameters file, only the two
     * destination addresses are reset; checkVerify and tgtFileName keep their previous values, and
     * length, shared with the source side, is left alone.
     */
    public void getDefualtDestinationData(String newVal) {
        File mimasA7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MemDemoParameters.xml");

        if (mimasA7MemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(MimasA7MemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                mimasa7MemDemoParameter = (MimasA7MemoryDemoParameters) unmarshaller.unmarshal(mimasA7MemoryDemoParameters);
                tgtAddrDDR = mimasa7MemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = mimasa7MemDemoParameter.getTgtAddrBRAM();
                checkVerify = mimasa7MemDemoParameter.getCheckVerify();
                tgtFileName = mimasa7MemDemoParameter.getTgtFileName();

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            tgtAddrDDR = -1;
            tgtAddrBRAM = -1;
        }

        switch (newVal) {
            case "File":
                ShowTgtParamsFile();
                break;
            case "DDR SDRAM":
                ShowTgtParamsDDR();
                break;
            case "Block RAM":
                ShowTgtParamsBRAM();
                break;
            default:
                break;
        }

        destination.setText(newVal);

        destinationvalue = newVal;

        // ValidateParams runs after the pane is built, so its result overrides the direct btnCopy
        // changes that the DDR and Block RAM destination panes make while showing a saved length.
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Starts a copy for the current source and destination pair. It opens the connection and pings
     * the board; if the ping fails before any programming attempt, it locks the page and sets
     * runProgDevice, so the board is programmed and Copy is fired again after a reboot wait.
     * Otherwise it locks the page, prepares the data buffer for the pair and starts a
     * MimasA7DemoProgress on its own thread, returning at once. Each of the fifteen source and
     * destination pairs has a branch, so any pair that ValidateParams accepts starts a run.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {

        // Clears the last status and resets the bar with its accent colour before this run.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

        // enabledVerify is fixed here for the whole run, so toggling Verify during the copy does
        // not change which message progDone waits for.
        if (chkBoxVerify.isSelected() == false) {
            enabledVerify = false;
        } else {
            enabledVerify = true;
        }

        // Opened on each click; ProgramDevice closes the connection before programming, and the
        // next click reopens it.
        xbLite.XBLiteOpen();

        AddLog("Connecting to device...");

        if (xbLite.Ping() == false) {
            AddLog("Connection failed...");
            // After one programming attempt, a second failed ping only logs and returns, leaving
            // the page unlocked, so programming is tried at most once per controller.
            if (configcount == 1) {
                return;
            }
            // Locking first keeps the settings fixed through programming and the reboot wait; the
            // runProgDevice listener then calls ProgramDevice.
            CopyinProgress.set(true);
            runProgDevice.set(true);
            return;
        } else {
            CopyinProgress.set(true);
        }

        if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) { //source --> random

            // The int cast keeps the value, since ValidateParams accepts a random source only with
            // a length up to Integer.MAX_VALUE. A new unseeded Random fills the buffer on each
            // click, so two copies write different data.
            randomBuffer = new byte[(int) length];
            Random random = new Random();
            random.nextBytes(randomBuffer);

            // checkVerify follows the box here too, but only the field changes; the saved setting
            // is written by the box listener.
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // Arguments follow one order in every branch: connection, source address, destination
            // address, length, data buffer, source code, destination code, verify flag, source
            // file, target file and file offset. Kinds without an address pass 0, and kinds
            // without a file pass null.
            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Random Data".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            randomBuffer = new byte[(int) length];
            Random random = new Random();
            random.nextBytes(randomBuffer);

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Random Data".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            randomBuffer = new byte[(int) length];
            Random random = new Random();
            random.nextBytes(randomBuffer);

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) { //ddr--> file

            // No read happens in this branch: a zero-filled buffer of length bytes goes out with
            // the DDR source address and the target file.
            byte[] sourceData = new byte[(int) length];

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            // The source memory is read here, on the calling thread, before the run starts, in one
            // Read call of length bytes at the int-cast address.
            byte[] readDDR = xbLite.Read((int) srcAddrDDR, (int) length);
            
            byte[] sourceData = new byte[(int) length];
            
            // When the read returns exactly length zero bytes, the fresh zero array takes its
            // place, with the same content; any other result, including one of another length, is
            // passed on as read.
            if(!Arrays.equals(readDDR, new byte[(int) length])){
                sourceData = readDDR;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            // Same read and zero comparison as the DDR to DDR branch, with a Block RAM destination
            // address.
            byte[] readDDR = xbLite.Read((int) srcAddrDDR, (int) length);
            
            byte[] sourceData = new byte[(int) length];
            
            if(!Arrays.equals(readDDR, new byte[(int) length])){
                sourceData = readDDR;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // Block RAM sources are read the same way as DDR sources, from srcAddrBRAM, before the
            // run starts.
            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            
            byte[] sourceData = new byte[(int) length];

            if(!Arrays.equals(readBRAM, new byte[(int) length])){
                sourceData = readBRAM;
            }
            
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            
            byte[] sourceData = new byte[(int) length];

            if(!Arrays.equals(readBRAM, new byte[(int) length])){
                sourceData = readBRAM;
            }
            
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            
            byte[] sourceData = new byte[(int) length];

            if(!Arrays.equals(readBRAM, new byte[(int) length])){
                sourceData = readBRAM;
            }
                   
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        }

        /** From here we have new combination
         1.Source - data pattern and Destination - File
         2.Source - data pattern and Destination - DDR
         3.Source - data pattern and Destination - Block Ram
         */
        else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) { //source --> data pattern

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // For a file destination, the length passed is the pattern's own byte count, for
            // example 4 for "00,55,AA,FF"; the memory destinations below pass the shared length
            // together with the pattern bytes.
            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // When a memory destination pane is shown, length follows the pattern byte count,
            // because the pattern pane writes that count into the destination length field, whose
            // listener parses it into length.
            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // File to file takes its length from the source file size rather than the shared
            // length, and passes both files and the offset.
            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // File sources to memory use the shared length with the offset; fileBuffer holds the
            // whole file as last read.
            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7DemoProgress demoProgress = new MimasA7DemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);

            Thread progressThread = new Thread(demoProgress);

            progressThread.start();

        }
    }

    /**
     * Empties the log; the button is disabled while a run is active.
     */
    @FXML
    void onButtonClrLog(ActionEvent event) {
        txtLog.clear();
    }

    /**
     * Runs once after the FXML fields are injected. Copy starts disabled and is enabled only by
     * ValidateParams or the destination panes, and the three listeners installed here tie the log,
     * programming and locking state to the controls.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1);
        dropShadow.setOffsetX(1);
        dropShadow.setColor(Color.web("#9055a2"));

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

        btnCopy.setDisable(true);

        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> observable, Object oldVal, Object newVal) {
                txtLog.setScrollTop(Double.MAX_VALUE); //this will scroll to the bottom
            }
        });

        // On true, the board is programmed. On false, which prog_update sets when programming
        // ends, Copy is fired again after the reboot wait; prog_update clears CopyinProgress
        // first, which enables Copy so the isDisabled check here passes.
        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue == true) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(MimasA7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (!btnCopy.isDisabled()) {
                    // The 12000 ms wait for the device to reboot runs on the FX clock, so the
                    // window keeps drawing, and the page stays locked until the copy is retried. As
                    // fire() does nothing on a disabled button, the retry is only scheduled while
                    // Copy is enabled.
                    CopyinProgress.set(true);
                    PauseTransition reboot = new PauseTransition(Duration.millis(12000));
                    reboot.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            CopyinProgress.set(false);
                            btnCopy.fire();
                        }
                    });
                    reboot.play();
                }
            }
        });

        //This will disable and enable of button as per progress
        CopyinProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Both branches rebind the pane disable properties to CopyinProgress; bind
                // replaces any earlier binding, so from the first change on, the panes follow the
                // property by themselves. The global input calls go through IfceUtil's shared
                // instance and come in pairs: disable on true, enable on false.
                if (newValue) {
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    backtoDevoceInfo.setDisable(true);
                } else {
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    IfceUtil.getInstance().EnableGlobalUserInput();
                    backtoDevoceInfo.setDisable(false);
                }
            }
        });
    }

    /**
     * Copy is enabled only when both the source and the destination are valid. File sources need a
     * file and an offset of at least 0. Random data needs a length above 0. DDR and Block RAM need
     * an address of at least 0 and a length above 0. A pattern needs non-null text. A file
     * destination needs a chosen file. Memory destinations need an address of at least 0 and a
     * length above 0, a DDR destination must end within SIZE_MEGA, and a Block RAM destination
     * length must fit bramRange. A random, DDR or Block RAM source length must also fit in an int.
     */
    private void ValidateParams() {

        // Until both sides are picked, nothing can be copied.
        if (sourcevalue == null || destinationvalue == null) {
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
        } else {

            // Both flags are cleared before the checks, so a pick that matches no case below
            // leaves Copy disabled.
            srcenableCopy = false;
            tgtenableCopy = false;

            if (null != sourcevalue) {
                switch (sourcevalue) {
                    case "File":
                        // The offset is not compared with the file size here.
                        if (srcFile != null && srcFileOffset >= 0) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Random Data":
                        // The Integer.MAX_VALUE bound matters because onButtonCopy casts length to
                        // int when it sizes buffers.
                        if (length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // As in the random data case above, only a length above 0 passes.
                        if (srcAddrDDR >= 0 && length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        if (srcAddrBRAM >= 0 && length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Data Pattern":
                        // Only non-null text is checked; whether the pattern parsed shows only in
                        // the field colour.
                        if (dataPattern != null) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    default:
                        srcenableCopy = false;
                        break;
                }
            }

            if (null != destinationvalue) {
                switch (destinationvalue) {
                    case "File":
                        // The file only needs to be chosen; it need not exist yet.
                        if (tgtFile != null) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // The end address is compared with SIZE_MEGA as is. With SIZE_MEGA 0x2000,
                        // address 0x1000 and length 0x800 end at 0x1800 and pass; address 0x1900
                        // with the same length ends at 0x2100 and fails.
                        if (tgtAddrDDR >= 0 && length > 0 && (tgtAddrDDR + length) <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        // Only the length is compared with bramRange, and the address is not
                        // added. With bramRange 0x800, length 0x800 passes and 0x801 fails,
                        // whatever the address.
                        if (tgtAddrBRAM >= 0 && length > 0 && length <= bramRange) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    default:
                        tgtenableCopy = false;
                        break;
                }
            }

            // == binds tighter than &&, so this holds only when both flags are true.
            if (srcenableCopy && tgtenableCopy == true) {
                btnCopy.setDisable(false);
            } else {
                btnCopy.setDisable(true);
            }
        }
    }

    /**
     * Writes the whole parameters object as formatted UTF-8 XML over the file in the user's home
     * directory, closing the writer even when marshalling fails. It runs on nearly every edit. Any
     * failure, such as FileWriter throwing because the directory is missing, is logged and
     * otherwise ignored, so the values on screen and in the file can differ.
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(MimasA7MemoryDemoParameters.class);

            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(mimasa7MemDemoParameter, writer);
            }

        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Must run after the FXML load, since setMemoryParameters writes to injected labels. XBLite is
     * built before the configuration is read; with a null device, neither happens.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();
    }

    /**
     * Shows the device name and reads the memory ranges from the configuration entry at
     * configIndex. SIZE_MEGA takes ddrRange, which bounds DDR destinations in ValidateParams.
     */
    public void setMemoryParameters() {

        if (deviceInfo != null) {

            lblDeviceName.setText(deviceInfo.getDeviceName());

            // This path is relative to the working directory.
            mimasa7ConfigurationSetup = new File("./data/config/MimasA7AutoConfiguration.xml");
            if (mimasa7ConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();

                    mimasa7ConfigurationModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(mimasa7ConfigurationSetup);
                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                }
            } else {
                // With no configuration file, a model holding one default setup is made so that
                // index 0 exists for the reads below.
                mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
                MimasA7ConfigurationSetup configSetup = new MimasA7ConfigurationSetup();
                mimasa7ConfigurationModel.AddConfigurationSetup(configSetup);
            }

            ObservableList<MimasA7ConfigurationSetup> configurationSetupList = mimasa7ConfigurationModel.GetConfigurationSetupList();

            baseddrAddr = configurationSetupList.get(configIndex).getBaseddrAddr();
            basebramAddr = configurationSetupList.get(configIndex).getBasebramAddr();
            ddrRange = configurationSetupList.get(configIndex).getDdrRange();
            bramRange = configurationSetupList.get(configIndex).getBramRange();

            SIZE_MEGA = ddrRange;

        }
    }

    /**
     * Builds the board connection from the device name and a serial number whose last character is
     * replaced with "A", so "1234B" becomes "1234A". An empty serial number makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void InitializeXBLite() {
        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "A";
            boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
        }
    }

    /**
     * Appends one line to the log; the text listener from initialize scrolls to it.
     */
    public void AddLog(String Text) {
        txtLog.appendText(Text + "\n");
    }

    /**
     * Builds the random source pane with one hex length field, records that field as
     * srcLengthTextField and pushes a known length into the destination length field.
     */
    void ShowSrcParamsRandomData() {

        parameterPaneSrc.getChildren().clear();

        Label lblRandomLength = new Label("Source Length");
        lblRandomLength.setPrefWidth(57);
        lblRandomLength.setPrefHeight(39);
        lblRandomLength.setWrapText(true);
        lblRandomLength.getStyleClass().add("Source-Adress");
        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));
        TextField txtRandomLength = new TextField();
        txtRandomLength.setPrefWidth(80);
        txtRandomLength.setPrefHeight(35);
        // A length above 0 is shown in upper-case hex, for example 2048 as "800"; otherwise the
        // prompt suggests 800.
        if (length > 0) {
            txtRandomLength.setText(String.format("%X", length));
            if (tgtLengthTextField != null) {
                tgtLengthTextField.setText(String.format("%X", length));
            }
        } else {
            txtRandomLength.setPromptText("800");
        }

        srcLengthTextField = txtRandomLength;

        txtRandomLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Upper-cases what is typed; Long.parseLong with radix 16 accepts either case.
                txtRandomLength.setText(newValue.toUpperCase());

                try {
                    // Parsed as hex, so "800" gives 2048 bytes. A leading minus parses to a
                    // negative length, which is not saved and fails validation. On a parse error,
                    // length keeps its previous value, and the validation below still uses it.
                    length = Long.parseLong(txtRandomLength.getText(), 16);

                    if (length > 0) {
                        mimasa7MemDemoParameter.setLength(length);
                    }

                    if (tgtLengthTextField != null) {
                        // Lower-case hex goes to the destination field, whose own listener
                        // upper-cases it and parses the same length.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    // Not valid
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }
                SaveInputValues();
                ValidateParams();
            }
        });

        HBox hBox = new HBox(5);

        hBox.getChildren().addAll(lblRandomLength, lblPreFixHex, txtRandomLength);

        VBox vBox = new VBox(5);

        vBox.getChildren().addAll(hBox);
        vBox.setPadding(new Insets(5, 5, 5, 30));

        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 40);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Builds the pattern source pane. A saved pattern is parsed at once so bytesPattern is ready
     * for Copy, and its byte count is written into the destination length field.
     */
    void ShowSrcParamsDataPattern() {

        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Data pattern (Bytes)");
        lblAddress.setPrefWidth(80);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));
        TextField txtDataPattern = new TextField();
        txtDataPattern.setPrefWidth(80);
        txtDataPattern.setPrefHeight(35);
        if (dataPattern != null) {
            
            txtDataPattern.setText(dataPattern);
            
            // The pattern is a comma-separated list of hex bytes. "00,55,AA,FF" gives 4 bytes:
            // 0x00, 0x55, 0xAA and 0xFF. Each value is cast to byte, so only the low 8 bits
            // survive: "1FF" parses to 0x1FF and is stored as 0xFF. Only a pattern that parsed is
            // saved, so this load has no try block.
            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");

            bytesPattern = new byte[byteValues.length];

            for (int i = 0; i < bytesPattern.length; i++) {
                bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
            }
            if (tgtLengthTextField != null) {
                // "00,55,AA,FF" gives 4 bytes, written as "4".
                tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
            }
        } else {
            txtDataPattern.setPromptText("00,55,AA,FF");
        }

        HBox hBox = new HBox(5);

        hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);

        VBox vBox = new VBox();
        vBox.getChildren().addAll(hBox);

        txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtDataPattern.setText(newValue.toUpperCase());

                // Emptying the field sets dataPattern to null, which disables Copy, but saves
                // nothing, so the file keeps the last parsed pattern.
                if (!newValue.isEmpty()) {
                    try {

                        // dataPattern is assigned before parsing, so text that fails to parse
                        // still counts as a pattern for ValidateParams; it is stored in the
                        // parameters object only once every entry has parsed. For "00,5G" the
                        // second entry throws, leaving bytesPattern as the new two-byte array
                        // holding 0x00 and 0x00.
                        dataPattern = txtDataPattern.getText();

                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");

                        bytesPattern = new byte[byteValues.length];

                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                        }

                        if (dataPattern != null){
                            mimasa7MemDemoParameter.setdataPattern(dataPattern);
                        }

                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }

                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtDataPattern.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    dataPattern = null;
                    ValidateParams();
                }
            }
        });

        vBox.setSpacing(5);
        vBox.setPadding(new Insets(5, 5, 5, 30));

        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 40);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Builds the file source pane: a file label and an Open button above a hex offset field. A
     * saved file name is restored and the whole file read into fileBuffer again, so the buffer
     * matches the file as it is now on disk.
     */
    void ShowSrcParamsFile() {

        parameterPaneSrc.getChildren().clear();
        
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");

        Label lblOffset = new Label("Source Offset");
        lblOffset.setPrefWidth(57);
        lblOffset.setPrefHeight(39);
        lblOffset.setWrapText(true);
        lblOffset.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.setPadding(new Insets(5, 5, 5, 5));
        lblHexPrefix.getStyleClass().add("common-label-header3-black");

        Button openFilButton = new Button("Open file...");

        openFilButton.getStyleClass().add("Source-Adress");

        txtOffset = new TextField();
        txtOffset.setPrefWidth(80);
        txtOffset.setPrefHeight(35);

        if (srcFileName != null) {
            srcFile = new File(srcFileName);
            if (srcFile != null) {
                if (srcFile.getName() != null) {
                    lblFileName.setText(srcFile.getName());
                    try {
                        // Paths.get with an empty first part and an absolute second part yields
                        // the absolute path.
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(MimasA7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ValidateParams();
                }
            }
        } else {
            srcFile = null;
        }

        // An offset of 0 or more is shown in upper-case hex; a negative one leaves the prompt.
        if (srcFileOffset > -1) {
            txtOffset.setText(String.format("%X", srcFileOffset));
        } else {
            txtOffset.setPromptText("0");
        }

        // An offset equal to the file size passes and one past it warns: with a 0x100-byte file,
        // 0x100 stays black while 0x101 turns red and logs. With no file read, fileLength is 0, so
        // any positive offset warns. The check only colours and logs; ValidateParams accepts any
        // offset of at least 0.
        if (srcFileOffset > fileLength) {
            txtOffset.setStyle("-fx-text-inner-color: red;");
            AddLog("Offset exceeds the file size...");
        } else {
            txtOffset.setStyle("-fx-text-inner-color: black;");
        }

        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();

                fileChooser.setInitialFileName("data.bin");

                // A cancelled dialog returns null, so srcFile becomes null and Copy is disabled
                // even if a file was chosen before, while the label still shows the old name.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();

                if (srcFile != null) {
                    if (srcFile.getName() != null) {
                        lblFileName.setText(srcFile.getName());
                        srcFileName = srcFile.getAbsolutePath();
                        mimasa7MemDemoParameter.setSrcFileName(srcFileName);
                        try {
                            // If the read fails, the error is logged and fileBuffer and fileLength
                            // keep the previous file's values.
                            fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                            fileLength = srcFile.length();
                        } catch (IOException ex) {
                            Logger.getLogger(MimasA7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        SaveInputValues();
                        ValidateParams();
                    }
                }
            }
        });

        txtOffset.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // Lower-case letters are only upper-cased here: setText re-enters this listener
                // with the upper-case text, and that nested pass does the parsing. The outer pass
                // skips parsing but still saves and validates.
                boolean dirty = false;    // flag for the pattern
                Pattern p = Pattern.compile("[a-z]");
                Matcher m = p.matcher(newValue);
                if (m.find()) {
                    dirty = true;
                }

                if (dirty) {
                    txtOffset.setText(newValue.toUpperCase());
                }

                if (dirty == false){

                    try {

                        txtOffset.setStyle("-fx-text-inner-color: black;");

                        // Empty text throws NumberFormatException, so clearing the field turns it
                        // red and keeps the previous offset. A negative result stays in
                        // srcFileOffset, where it fails validation, but is not saved.
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);

                        if (srcFileOffset > -1) {
                            mimasa7MemDemoParameter.setSrcFileOffset(srcFileOffset);

                            if (srcFileOffset > fileLength) {
                                txtOffset.setStyle("-fx-text-inner-color: red;");
                                AddLog("Offset exceeds the file size...");
                            } else {
                                txtOffset.setStyle("-fx-text-inner-color: black;");
                            }
                        }

                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtOffset.setStyle("-fx-text-inner-color: red;");
                    }
                }
                SaveInputValues();
                ValidateParams();
            }
        });

        HBox hBox = new HBox();
        hBox.getChildren().addAll(lblOffset, lblHexPrefix, txtOffset);

        VBox vBox1 = new VBox();
        VBox vBox2 = new VBox();

        VBox vBox = new VBox();

        vBox1.setSpacing(5);
        vBox2.setSpacing(5);
        vBox.setSpacing(5);

        vBox1.setAlignment(Pos.CENTER);
        vBox2.setPadding(new Insets(5, 5, 5, 18));
        vBox1.getChildren().addAll(lblFileName, openFilButton);
        vBox2.getChildren().addAll(hBox);
        vBox.getChildren().addAll(vBox1, vBox2);

        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 10);
        AnchorPane.setBottomAnchor(vBox, (double) 10);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Builds the DDR source pane with hex address and length fields, showing the saved values or
     * the base address as a prompt.
     */
    void ShowSrcParamsDDR() {

        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Source Address");
        lblAddress.setPrefWidth(57);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80);
        txtAddress.setPrefHeight(35);
        if (srcAddrDDR > -1) {
            txtAddress.setText(String.format("%X", srcAddrDDR));
        } else {
            txtAddress.setPromptText(String.format("%X", baseddrAddr));
        }
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox = new HBox(5);
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtAddress.setText(newValue.toUpperCase());

                // An empty address becomes -1, which fails validation, and is not saved.
                if (!newValue.isEmpty()) {
                    try {

                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);

                        // A negative address stays in srcAddrDDR for validation to reject but is
                        // not written to the parameters object.
                        if (srcAddrDDR > -1) {
                            mimasa7MemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    ValidateParams();
                    SaveInputValues();
                } else {
                    srcAddrDDR = -1;
                    ValidateParams();
                }
            }
        });

        Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
        } else {
            txtLength.setPromptText("0");
        }

        srcLengthTextField = txtLength;

        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox2 = new HBox(5);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtLength.setText(newValue.toUpperCase());

                // Keep the destination length in step with the source length
                if (tgtLengthTextField != null) {
                    // The raw text is copied before parsing, so the destination listener parses
                    // the same text and sets length as well.
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {

                        length = Long.parseLong(txtLength.getText(), 16);

                        if (length > 0) {
                            // The int cast loses nothing for any length that passes validation,
                            // which caps lengths at Integer.MAX_VALUE.
                            mimasa7MemDemoParameter.setLength((int) length);
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    // Empty text means no length, which disables Copy for every memory side.
                    length = 0;
                    ValidateParams();
                }
            }
        });


        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hbox, hbox2);
        vBox.setSpacing(5);

        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 0);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Block RAM source pane, built and handled like the DDR one but with srcAddrBRAM and
     * basebramAddr.
     */
    void ShowSrcParamsBRAM() {

        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Source Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(57);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80);
        txtAddress.setPrefHeight(35);
        if (srcAddrBRAM > -1) {
            txtAddress.setText(String.format("%X", srcAddrBRAM));
        } else {
            txtAddress.setPromptText(String.format("%X", basebramAddr));
        }

        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox = new HBox(5);
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtAddress.setText(newValue.toUpperCase());

                if (!newValue.isEmpty()) {
                    try {

                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);

                        if (srcAddrBRAM > -1) {
                            mimasa7MemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
                        }

                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    srcAddrBRAM = -1;
                    ValidateParams();
                }

            }
        });

        Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
        } else {
            txtLength.setPromptText("0");
        }

        srcLengthTextField = txtLength;

        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox2 = new HBox(5);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtLength.setText(newValue.toUpperCase());

                // Keep the destination length in step with the source length
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {

                        length = Long.parseLong(txtLength.getText(), 16);

                        if (length > 0) {
                            mimasa7MemDemoParameter.setLength((int) length);
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    length = 0;
                    ValidateParams();
                }

            }
        });


        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hbox, hbox2);
        vBox.setSpacing(5);

        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 0);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Builds the file destination pane with a file label, a Select button and a new Verify box. A
     * saved target file name is restored without checking whether the file exists, and the pane
     * gets a top border.
     */
    void ShowTgtParamsFile() {

        parameterPaneTgt.getChildren().clear();

        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblSpace = new Label("");

        // The new box replaces chkBoxVerify, which onButtonCopy reads.
        chkBoxVerify = new CheckBox("Verify");

        if (checkVerify != null) {
            // Boolean.valueOf gives true only for "true" in any letter case.
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }

        chkBoxVerify.getStyleClass().add("common-label-header3-black");

        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                // Each toggle is saved at once, whether or not a copy follows.
                if (newValue == false) {
                    checkVerify = "false";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                }

                SaveInputValues();
            }
        });

        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");

        if (tgtFileName != null) {
            tgtFile = new File(tgtFileName);
            if (tgtFile != null) {
                if (tgtFile.getName() != null) {
                    lblFileName.setText(tgtFile.getName());

                    ValidateParams();
                }
            }
        } else {
            tgtFile = null;
        }

        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();

                fileChooser.setInitialFileName("data.bin");

                // showSaveDialog returns null on cancel, which clears tgtFile and disables Copy.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();

                if (tgtFile != null) {
                    if (tgtFile.getName() != null) {
                        lblFileName.setText(tgtFile.getName());
                        mimasa7MemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
                        SaveInputValues();
                        ValidateParams();
                    }
                }
            }
        });

        HBox hbox = new HBox();
        hbox.getChildren().add(chkBoxVerify);
        hbox.setAlignment(Pos.BASELINE_LEFT);

        VBox vBox = new VBox();
        vBox.setSpacing(5);
        vBox.setAlignment(Pos.CENTER);
        vBox.getChildren().addAll(lblFileName, openFilButton, lblSpace, hbox);

        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 50);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Builds the DDR destination pane with address and length fields and a new Verify box. Its
     * length field becomes tgtLengthTextField and is kept in step with the source length field.
     */
    void ShowTgtParamsDDR() {

        parameterPaneTgt.getChildren().clear();
        chkBoxVerify = new CheckBox("Verify");

        if (checkVerify != null) {
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }

        chkBoxVerify.getStyleClass().add("common-label-header3-black");

        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue == false) {
                    checkVerify = "false";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });
        Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80);
        txtAddress.setPrefHeight(35);
        if (tgtAddrDDR > -1) {
            txtAddress.setText(String.format("%X", tgtAddrDDR));
        } else {
            txtAddress.setPromptText(String.format("%X", baseddrAddr));
        }
        HBox hbox = new HBox(5);
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());

                if (!newValue.isEmpty()) {
                    try {

                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);

                        // A negative address stays in tgtAddrDDR for validation to reject but is
                        // not saved.
                        if (tgtAddrDDR > -1) {
                            mimasa7MemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    tgtAddrDDR = -1;
                    ValidateParams();
                }

            }
        });
        Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);

        if (length > 0) {

            txtLength.setText(String.format("%X", length));

            // Sets Copy directly when a saved length is shown; getDefualtDestinationData validates
            // afterwards, so this setting lasts only until then. With SIZE_MEGA 0x2000, address
            // 0x1800 and length 0x1000 end at 0x2800 and log the warning.
            if (SIZE_MEGA < (tgtAddrDDR + length)) {
                AddLog("WARNING: Length exceeds size of memory mapped region!");
                btnCopy.setDisable(true);
            } else {
                btnCopy.setDisable(false);
            }

        } else {
            txtLength.setPromptText("0");
        }

        tgtLengthTextField = txtLength;

        HBox hbox2 = new HBox(5);
        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtLength.setText(newValue.toUpperCase());

                // Keep the source length in step with the destination length
                if (srcLengthTextField != null) {
                    // Mirrors the raw text into the source length field, whose listener parses it
                    // too.
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            mimasa7MemDemoParameter.setLength((int) length);
                        }
                        // ValidateParams runs only when the data fits. On overflow the button
                        // stays disabled.
                        if (SIZE_MEGA < (tgtAddrDDR + length)) {
                            AddLog("WARNING: The data size will exceed the memory mapped region!");
                            btnCopy.setDisable(true);
                        } else {
                            btnCopy.setDisable(false);
                            ValidateParams();
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");

                    } catch (NumberFormatException nfe) {

                        // Not valid
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    // The length is saved even when it overflows the region, so the next load
                    // shows it again with the warning.
                    SaveInputValues();
                } else {
                    length = 0;
                    ValidateParams();
                }
            }
        });

        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hbox, hbox2, chkBoxVerify);
        vBox.setSpacing(5);

        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 0);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Block RAM destination pane, like the DDR one but with tgtAddrBRAM, and the length checked
     * against bramRange alone.
     */
    void ShowTgtParamsBRAM() {

        parameterPaneTgt.getChildren().clear();

        chkBoxVerify = new CheckBox("Verify");

        if (checkVerify != null) {
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }

        chkBoxVerify.getStyleClass().add("common-label-header3-black");

        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue == false) {
                    checkVerify = "false";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7MemDemoParameter.setCheckVerify(checkVerify);
                }

                SaveInputValues();
            }
        });

        Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80);
        txtAddress.setPrefHeight(35);
        if (tgtAddrBRAM > -1) {
            txtAddress.setText(String.format("%X", tgtAddrBRAM));
        } else {
            txtAddress.setPromptText(String.format("%X", basebramAddr));
        }

        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hBox = new HBox(5);
        hBox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());

                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);

                        if (tgtAddrBRAM > -1) {
                            mimasa7MemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
                        }

                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // Not valid
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    tgtAddrBRAM = -1;
                    ValidateParams();
                }

            }
        });
        Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);
        // Unlike the DDR pane, a length of 0 is written as "0" rather than left as a prompt.
        if (length >= 0) {
            txtLength.setText(String.format("%X", length));
            // With bramRange 0x800, a saved length of 0x801 logs the warning and disables Copy.
            if (bramRange < length) {
                AddLog("WARNING: Length exceeds size of memory mapped region!");
                btnCopy.setDisable(true);
            } else {
                btnCopy.setDisable(false);
            }
        } else {
            txtLength.setPromptText("0");
        }

        tgtLengthTextField = txtLength;

        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hBox2 = new HBox(5);
        hBox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtLength.setText(newValue.toUpperCase());

                // Keep the source length in step with the destination length
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            mimasa7MemDemoParameter.setLength((int) length);
                        }
                        if (bramRange < length) {
                            AddLog("WARNING: The data size will exceed the memory mapped region!");
                            btnCopy.setDisable(true);
                        } else {
                            btnCopy.setDisable(false);
                            ValidateParams();
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");

                    } catch (NumberFormatException nfe) {

                        // Not valid
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    // Saved even when the length exceeds bramRange.
                    SaveInputValues();
                } else {
                    length = 0;
                    ValidateParams();
                }

            }
        });

        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hBox, hBox2, chkBoxVerify);
        vBox.setSpacing(5);

        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, (double) 0);
        AnchorPane.setBottomAnchor(vBox, (double) 0);
        AnchorPane.setLeftAnchor(vBox, (double) 0);
        AnchorPane.setRightAnchor(vBox, (double) 0);

    }

    /**
     * Formats each byte as two lower-case hex digits; Formatter treats a negative byte as
     * unsigned, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    private static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (final byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Programs the board with the bitstream named in the configuration entry at configIndex.
     * configcount is set first, so onButtonCopy will not call this again even if this attempt
     * stops early. The connection is closed before the configurator starts, and the configurator
     * is initialised before its callback is set and its thread started; its progress then reaches
     * this controller through the callback methods.
     */
    private void ProgramDevice() throws InterruptedException {
        configcount = 1;
        String bitfileName = null;
        xbLite.XBLiteClose();

        File MimasA7ConfigurationSetup1 = new File("./data/config/MimasA7AutoConfiguration.xml");
        if (MimasA7ConfigurationSetup1.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();

                mimasa7ConfigurationModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(MimasA7ConfigurationSetup1);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            // Unlike setMemoryParameters, no default setup is added here. The configuration file
            // must therefore exist and hold an entry at configIndex, otherwise programming is
            // abandoned below.
            mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
        }

        // With configIndex 0, an empty list already fails here; the page is unlocked so the user
        // can change settings or leave.
        if (mimasa7ConfigurationModel == null || mimasa7ConfigurationModel.GetConfigurationSetupList() == null
                || mimasa7ConfigurationModel.GetConfigurationSetupList().size() <= configIndex) {
            AddLog("Memory Demo bitstream configuration not found...");
            CopyinProgress.set(false);
            return;
        }

        ObservableList<MimasA7ConfigurationSetup> configurationSetupList = mimasa7ConfigurationModel.GetConfigurationSetupList();

        bitfileName = configurationSetupList.get(configIndex).getBitStreamAbsoluteFilePath();

        // The path is used as stored in the configuration file, so a relative path resolves
        // against the working directory.
        File bitFile = new File(bitfileName);

        BitStream bitStream = new BitStream(bitFile);

        MimasA7ConfigurationSetup mimasa7ConfigSetup = new MimasA7ConfigurationSetup(bitStream);

        try {
            MimasA7Configurator conf = new MimasA7Configurator(deviceInfo, mimasa7ConfigSetup, Boolean.valueOf(true));
            conf.InitConfigurator();
            conf.setProgressCallback(this);

            Thread configThread = new Thread(conf);

            AddLog("Attempting to download Memory Demo bitstream...");

            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            CopyinProgress.set(false);
        }
    }

    /**
     * Receives progress as a fraction and log lines. Only exact message strings end a run: without
     * verification, "Write Successful" unlocks the page; with verification, one of the three
     * verification messages unlocks it and shows the status. A run that ends with any other
     * message leaves the page locked.
     */
    @Override
    public void progDone(double progress, String log) {
        progIndicator.setProgress(progress);

        if (log != null) {
            AddLog(log);
        }

        if (enabledVerify == false) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else if ("Verification completed successfully...".equals(log)
                || "Verification failed...".equals(log) || "Verification failed because the data exceeds memory size...".equals(log)) {

            CopyinProgress.set(false);

            // The status text and icon appear only for the verification messages; a run without
            // verification ends with just the log line.
            configurationStatus.setVisible(true);
            statusImageView.setVisible(true);

            // Green text and a check icon when the message contains "successfully", red text and
            // an error icon otherwise.
            if (log.contains("successfully")) {
                configurationStatus.setText("Transfer completed!");
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                // Icons load from the classpath; getResource returns null for a missing image, and
                // toExternalForm would then throw NullPointerException.
                statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            } else {
                configurationStatus.setText("Transfer failed!");
                configurationStatus.setStyle("-fx-text-fill: red;");
                statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
            }
        }
    }

    /**
     * Handles stage progress as a percentage, so 50 shows as 0.5 on the bar. The message is chosen
     * by the action value that comes with a lower reading than the last one: 100 followed by 0
     * with action 2 logs the download message. Action 3 also logs the reboot wait, and action 4 or
     * 5 ends programming.
     */
    @Override
    public void prog_update(int action, double Progress) {

        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress(Progress / 100);

        // A drop in progress marks the end of the current stage
        if ((currentValue - preValue) < 0) {
            switch (action) {
                case 1:
                    AddLog("Erase complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Erase complete..");
                    statusImageView.setVisible(true);
                    break;
                case 2:
                    AddLog("Download complete. Starting verification...");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Download complete. Starting verification...");
                    statusImageView.setVisible(true);
                    break;
                case 3:
                    AddLog("Verification complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Verification complete..");
                    statusImageView.setVisible(true);
                    status = true;
                    break;
                default:
                    break;
            }
        }
        // preValue is never reset, so the first reading of a later run is compared with the last
        // reading of the previous one.
        preValue = currentValue;
        if (status == true) {
            AddLog("Waiting for Device to reboot...");
        }

        // CopyinProgress is cleared before runProgDevice, so Copy is already enabled when the
        // runProgDevice listener checks it; in the other order, no retry would be scheduled.
        if (action == 4 || action == 5) {
            ProgramInProgress.setValue(false);
            CopyinProgress.set(false);
            runProgDevice.set(false);
        }

    }

    /**
     * Any call throws UnsupportedOperationException.
     */
    @Override
    public void iAmDone(int action, int Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
