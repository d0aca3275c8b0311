/*
 * Drives a JavaFX page that copies bytes from a source (random bytes, a hex byte pattern, a file,
 * DDR SDRAM or Block RAM) to a destination (a file, DDR SDRAM or Block RAM) on a board reached
 * through XBLite. Source and destination buttons rebuild parameter panes whose listeners set
 * shared fields, save them as XML and call ValidateParams to enable Copy. onButtonCopy pings the
 * board and starts a MimasA7MiniDemoProgress thread, whose progDone callbacks clear
 * CopyinProgress, the flag that locks the page. A failed ping instead runs ProgramDevice, and the
 * end of programming, reported through prog_update, resets runProgDevice and retries Copy after a
 * pause. setDeviceInfo must run before Copy, since it creates xbLite.
 */
package devices.mimasa7mini.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.mimasa7mini.configuration.MimasA7MiniConfigurationSetup;
import devices.mimasa7mini.configuration.MimasA7MiniConfigurator;
import devices.mimasa7mini.configuration.MimasA7MiniconfigurationSetupModel;
import devices.mimasa7mini.deviceinfo.MimasA7MiniDeviceInfo;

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
 * Receives transfer progress through progDone and configurator progress through prog_update and
 * iAmDone, so one controller instance handles both the copy thread and the programming thread that
 * this class starts.
 */
public class MimasA7MiniMemoryDemoViewController implements Initializable, MimasA7MiniDemoProgress.MemoryDemoCallBack, MimasA7MiniConfigurator.Callback {

    /**
     * Loaded from the auto-configuration XML by setMemoryParameters and again by ProgramDevice;
     * entry j of its setup list supplies the memory bases and ranges and the bitstream path.
     */
    MimasA7MiniconfigurationSetupModel mimasa7miniConfigurationModel;
    /**
     * Holds the values saved to the user's XML settings file. The getDefualt methods replace it
     * with a freshly read copy, the pane listeners change single fields, and SaveInputValues
     * writes the whole object back.
     */
    MimasA7MiniMemoryDemoParameters mimasa7miniMemDemoParameter = new MimasA7MiniMemoryDemoParameters();
    /**
     * While true, the listener registered in initialize disables Copy, Clear Log, both parameter
     * panes, the back button and global user input; progDone, prog_update and the error paths of
     * ProgramDevice set it back to false.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    /**
     * Starts true and is set false by prog_update when programming ends with action 4 or 5; no
     * listener is registered on it here.
     */
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * Set to 1 by ProgramDevice. After that, a failed ping in onButtonCopy returns before raising
     * runProgDevice, so one controller programs the board at most once.
     */
    int configcount = 0;
    /**
     * prog_update keeps the last reported percentage here and compares it with the new one; a drop
     * between two calls is taken as the end of a phase.
     */
    double preValue = (double) 0.0;
    double currentValue = (double) 0.0;
    /**
     * A change to true makes the listener in initialize call ProgramDevice; a change to false,
     * made by prog_update, schedules a retried Copy. Setting the value it already holds fires
     * nothing.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);
    /*
     * RAM buffers and temporary buffers used by memory demo
     */
    private byte[] srcBuffer;
    /**
     * Source-kind codes passed to MimasA7MiniDemoProgress; the destination codes below reuse 3, 4
     * and 5 for the file, DDR and Block RAM that also exist as sources.
     */
    private static final int SRC_RANDOM = 1;
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    private static final int SRC_DDR = 4;
    private static final int SRC_BRAM = 5;

    /**
     * Destination-kind codes handed to MimasA7MiniDemoProgress as its seventh argument.
     */
    private static final int DEST_FILE = 3;
    private static final int DEST_DDR = 4;
    private static final int DEST_BRAM = 5;

    /*
     * Memory regions Base address and ranges
     *
     */
    private long SIZE_MEGA;
    /**
     * Taken from the configuration entry; these two bases appear only as prompt text in the empty
     * address fields.
     */
    private long baseddrAddr;
    private long basebramAddr;
    /**
     * Copied into SIZE_MEGA by setMemoryParameters, which ValidateParams and the DDR destination
     * pane compare against tgtAddrDDR + length.
     */
    private long ddrRange;
    /**
     * Upper bound for the length of a Block RAM destination; the address is not added to it in the
     * checks here.
     */
    private long bramRange;

//     Progress 
    private DoubleProperty Progress;
    /*
     * Text fields to record source and destination length
     */
    private TextField srcLengthTextField = null;
    /**
     * The length field of the current destination pane, paired with srcLengthTextField. The source
     * and destination length listeners write their text into each other, so both sides show the
     * one shared length.
     */
    private TextField tgtLengthTextField = null;
    /**
     * Offset field of the file source pane, kept as a field so the listener created in
     * ShowSrcParamsFile can restyle it.
     */
    private TextField txtOffset = null;
    /**
     * Rebuilt from the parameter class on each load and save rather than created once.
     */
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    /**
     * Copied from the Verify box at the start of every Copy; progDone uses it to decide which log
     * message ends the transfer and unlocks the page.
     */
    private boolean enabledVerify = true;
    /*
     * device parameters
     */
    private boolean enableCopy = false;
    /**
     * Results of the last source and destination checks in ValidateParams; Copy is enabled only
     * when both are true.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;
    /**
     * Set by setDeviceInfo; supplies the device name, serial number and the data passed to the
     * configurator and the device info page.
     */
    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    /**
     * Created by InitializeXBLite. It stays null until setDeviceInfo receives non-null device
     * info, and onButtonCopy and ProgramDevice call it without a null check.
     */
    private XBLite xbLite;
    private Path Path;
    /*
     * Parameters used to perform copy
     */
    private long length;
    /**
     * Addresses use -1 for "not set", which ValidateParams rejects. length is one value shared by
     * the source and destination panes, so editing either side changes both.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    private long srcFileOffset;
    /**
     * Comma-separated hex text such as "00,55,AA,FF"; null means no usable pattern and fails
     * validation.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    /**
     * Stored as the text "true" or "false" because that is how the parameter object keeps it;
     * Boolean.valueOf turns it back into the box state.
     */
    private String checkVerify;
    /*
     * Buffers used to copy data from source to destination
     */
    private String[] byteValues;
    /**
     * The whole source file read into memory when a file is selected or restored; fileLength holds
     * its size for the offset check.
     */
    private byte[] fileBuffer;
    /**
     * Bytes parsed from dataPattern, rebuilt on every valid edit of the pattern field.
     */
    private byte[] bytesPattern;
    private byte[] randomBuffer;
    /**
     * Index into the configuration setup list. It is never reassigned in this class, so the first
     * entry is used.
     */
    int j = 0;

    /**
     * Points at the auto-configuration XML; the relative path resolves against the process working
     * directory.
     */
    File mimasa7miniConfigurationSetup;
    /**
     * Destination and source files chosen through the file dialogs or restored from saved names;
     * null disables Copy for the File choice.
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
     * Replaced by a new CheckBox each time a destination pane is built, so onButtonCopy reads the
     * box shown in the current pane rather than the injected one.
     */
    @FXML
    private CheckBox chkBoxVerify;

    @FXML
    private Button btnCopy;

    @FXML
    private ProgressBar progIndicator;

    @FXML
    private Button btnClrLog;

    MimasA7MiniDemoProgress mimasa7minidemoProgress = new MimasA7MiniDemoProgress(progIndicator);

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

    @FXML
    private ImageView statusImageView;

    @FXML
    private Label configurationStatus;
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

    @FXML
    private Button fileD;

    @FXML
    private Button DDRSRAMD;

    @FXML
    private Button BlockRAMD;
    String sourcevalue;
    String destinationvalue;
    BorderPane borderPane;

    DropShadow dropShadow;

    /**
     * 0 while the log pane is shown, 1 while it is hidden; ShowlogMouseClicked flips it.
     */
    int showl = 0;

    /**
     * Must be called before the back button is used, since backtoDevoceInfoOnAction places the
     * device info view into this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Toggles the log pane and swaps the icon; a scheme-less image path is resolved by JavaFX
     * against the classpath.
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
     * Builds a fresh device info view from the stored deviceInfo and replaces the centre of
     * borderPane; exceptions from building the view propagate to the FX event handling.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        MimasA7MiniDeviceInfo mimasA7miniDeviceInfo = new MimasA7MiniDeviceInfo(deviceInfo, borderPane);
        anchorPane = mimasA7miniDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * The hover handlers here and below share the one dropShadow built in initialize and remove it
     * with null on exit.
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
     * Opens the help page in the default browser through java.awt.Desktop, which throws where
     * desktop browsing is not supported; URI and IO errors propagate to the caller.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.example/help/?post_type=manual_documentation&p=16610&preview=true"));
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
     * The six source and three destination action handlers all follow this shape: highlight the
     * clicked button, then pass its trimmed label on, so the labels in the FXML must match the
     * case strings exactly.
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
     * Resets the border of the other source buttons; the clicked one was highlighted by the
     * caller. A label matching no case resets nothing but still reaches getDefualtSourceData.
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
        getDefualtSourceData(newVal);
    }

    /**
     * Destination counterpart of selectedItems; it only clears the other two destination buttons
     * before loading the destination pane.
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
     * Reloads saved values, rebuilds the source pane for newVal, records the choice and
     * revalidates Copy; it also hides the previous transfer result and resets the bar, since that
     * result no longer matches the page.
     */
    public void getDefualtSourceData(String newVal) {
        // Settings live in a fixed XML file under the user's home folder, and the path uses '/'
        // separators, which Windows accepts too. Each selection rereads the file and replaces
        // mimasa7miniMemDemoParameter wholesale, so the values shown follow what SaveInputValues
        // last wrote.
        File mimasa7miniMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniMemDemoParameters.xml");
        if (mimasa7miniMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(MimasA7MiniMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                mimasa7miniMemDemoParameter = (MimasA7MiniMemoryDemoParameters) unmarshaller.unmarshal(mimasa7miniMemoryDemoParameters);
                srcAddrDDR = mimasa7miniMemDemoParameter.getSrcAddrDDR();
                length = mimasa7miniMemDemoParameter.getLength();
                srcAddrBRAM = mimasa7miniMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = mimasa7miniMemDemoParameter.getSrcFileOffset();
                srcFileName = mimasa7miniMemDemoParameter.getSrcFileName();
                dataPattern = mimasa7miniMemDemoParameter.getdataPattern();
            } catch (Exception e) {
                // If the file cannot be read, the fields keep the values they held before this
                // call.
                IFCEException.LogStackTrace(e);
            }
        } else {
            // Without a saved file the unset markers make validation fail until the user enters
            // values. srcFileName and srcFileOffset are not reset here, so earlier values remain.
            dataPattern = null;
            srcAddrDDR = -1L;
            srcAddrBRAM = -1L;
            length = 0L;
        }
        // The pane builders run after the load so they can prefill their fields from the values
        // just read.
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
        source.setText(newVal);
        sourcevalue = newVal;
        // Runs after sourcevalue is set, because ValidateParams picks the source rule from it.
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Same flow as getDefualtSourceData for the destination side. It also replaces
     * mimasa7miniMemDemoParameter, so any unsaved source edit in the old object is lost here.
     */
    public void getDefualtDestinationData(String newVal) {
        File mimasA7miniMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniMemDemoParameters.xml");
        if (mimasA7miniMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(MimasA7MiniMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                mimasa7miniMemDemoParameter = (MimasA7MiniMemoryDemoParameters) unmarshaller.unmarshal(mimasA7miniMemoryDemoParameters);
                tgtAddrDDR = mimasa7miniMemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = mimasa7miniMemDemoParameter.getTgtAddrBRAM();
                checkVerify = mimasa7miniMemDemoParameter.getCheckVerify();
                tgtFileName = mimasa7miniMemDemoParameter.getTgtFileName();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            // checkVerify and tgtFileName keep their previous values when no settings file exists.
            tgtAddrDDR = -1L;
            tgtAddrBRAM = -1L;
        }
        // No default branch: an unknown label builds no pane but is still shown and stored as
        // destinationvalue.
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
        }
        destination.setText(newVal);
        destinationvalue = newVal;
        // ValidateParams runs after the pane is built, so it overrides any Copy state the pane
        // builder set directly.
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Starts one transfer for the selected pair. Each branch builds the source buffer, mirrors the
     * Verify box into checkVerify, and runs a MimasA7MiniDemoProgress on a new thread with this
     * controller as its callback. A failed ping instead locks the page and raises runProgDevice.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        // Clears the previous result so the bar and status reflect only this transfer.
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
        // enabledVerify follows the box. progDone reads it to pick which log line ends the copy.
        if (chkBoxVerify.isSelected() == false) {
            enabledVerify = false;
        } else {
            enabledVerify = true;
        }
        // The connection is opened on every press, and ProgramDevice closes it before programming.
        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");
        if (xbLite.Ping() == false) {
            AddLog("Connection failed...");
            // After one programming attempt a failed ping only logs and leaves the page unlocked.
            if (configcount == 1) {
                return;
            }
            // The page is locked before runProgDevice is raised, so it is already disabled when
            // ProgramDevice starts from the listener.
            CopyinProgress.set(true);
            runProgDevice.set(true);
            return;
        }
        // Locks the page until progDone sees the closing message of this transfer.
        CopyinProgress.set(true);

        if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {
            // length is cast to int for the buffer size, so it must fit in an int because the cast
            // keeps only the low 32 bits. For Random Data, ValidateParams already requires length
            // > 0 within the int range.
            randomBuffer = new byte[(int) length];
            // A new Random fills the buffer on each press, so every transfer sends fresh data.
            new Random().nextBytes(randomBuffer);
            // checkVerify follows the box for this run; it is not written to the XML here, only by
            // the box listeners in the destination panes.
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // Arguments in every branch follow one order: device, source address, target address,
            // length, data buffer, source kind, destination kind, verify flag, source file, target
            // file, file offset. Positions a pair does not use get 0 or null.
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            // The transfer runs off the FX thread, and results come back only through progDone.
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Random Data".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            randomBuffer = new byte[(int) length];
            new Random().nextBytes(randomBuffer);
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Random Data".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            randomBuffer = new byte[(int) length];
            new Random().nextBytes(randomBuffer);
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {
            // This branch passes a zero-filled buffer of length bytes and does no read here,
            // unlike the DDR branches with a memory destination.
            byte[] sourceData = new byte[(int) length];
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            // The read happens on the FX thread before the task starts, and the casts keep only
            // the low 32 bits of the address and length. sourceData takes the read bytes unless
            // they equal an all-zero array of the same length, in which case the zero buffer,
            // equal in content, is kept.
            byte[] readDDR = xbLite.Read((int) srcAddrDDR, (int) length);
            byte[] sourceData = new byte[(int) length];
            if (!Arrays.equals(readDDR, new byte[(int) length])) {
                sourceData = readDDR;
            }
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("DDR SDRAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            byte[] readDDR = xbLite.Read((int) srcAddrDDR, (int) length);
            byte[] sourceData = new byte[(int) length];
            if (!Arrays.equals(readDDR, new byte[(int) length])) {
                sourceData = readDDR;
            }
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {
            // Block RAM sources follow the same read-then-copy pattern as the DDR branches, using
            // srcAddrBRAM as the read address.
            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            byte[] sourceData = new byte[(int) length];
            if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                sourceData = readBRAM;
            }
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Block RAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            byte[] sourceData = new byte[(int) length];
            if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                sourceData = readBRAM;
            }
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Block RAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            byte[] readBRAM = xbLite.Read((int) srcAddrBRAM, (int) length);
            byte[] sourceData = new byte[(int) length];
            if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                sourceData = readBRAM;
            }
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // Here the length is the pattern size, for example 4 for "00,55,AA,FF"; the two memory
            // branches below pass the shared length field with the same pattern buffer.
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // Length comes from the file on disk, not from the length field, and srcFileOffset is
            // passed as the last argument.
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // The file memory branches pass the shared length field together with the whole file
            // buffer and the offset.
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            MimasA7MiniDemoProgress demoProgress = new MimasA7MiniDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        }
    }

    @FXML
    void onButtonClrLog(ActionEvent event) {
        txtLog.clear();
    }

    /**
     * Called by FXMLLoader after injection. It builds the hover shadow, keeps Copy disabled until
     * a pair validates, and registers the listeners that tie the log, programming and lock flags
     * to the UI.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        btnCopy.setDisable(true);
        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");
        // Each change to the log text scrolls the area to the bottom, so AddLog keeps the newest
        // line in view.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal, Object newVal) {
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });
        // This listener reacts only to a change of value. True starts programming. False, set by
        // prog_update on action 4 or 5, waits 12000 ms and then fires the copy button to retry the
        // transfer.
        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(MimasA7MiniMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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
                            // CopyinProgress must go false first, because its listener re-enables
                            // btnCopy and fire() would be ignored on a disabled button.
                            CopyinProgress.set(false);
                            btnCopy.fire();
                        }
                    });
                    reboot.play();
                }
            }

        });

        // The two branches differ only in direction. Rebinding the panes on each change is allowed
        // because bind first drops any earlier binding of the property. The false branch
        // re-enables Copy directly without calling ValidateParams.
        CopyinProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    // Input outside this page is blocked through the shared IfceUtil instance for
                    // as long as a transfer or programming runs.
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
     * Validate parameter Enable button if source and destination selected
     */
    private void ValidateParams() {
        // Copy is enabled only when both sides are chosen and each passes its rule. File needs a
        // selected file and offset >= 0, Random Data needs length > 0 within the int range, and
        // Data Pattern needs non-null text. DDR and Block RAM need an address >= 0 and a length
        // > 0, and a DDR or Block RAM destination must fit its memory range.
        if (sourcevalue != null && destinationvalue != null) {
            // Both flags are cleared before checking so a pass from an earlier pair cannot carry
            // over to a new one.
            srcenableCopy = false;
            tgtenableCopy = false;
            if (null != sourcevalue) {
                switch (sourcevalue) {
                    case "File":
                        if (srcFile != null && srcFileOffset >= 0) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Random Data":

                        // The upper bound matters because onButtonCopy casts length to int for the
                        // buffer size.
                        if (length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":

                        // Source memory checks cover only address >= 0 and length > 0; the source
                        // address is not compared with a memory range here.
                        if (srcAddrDDR >= 0 && length > 0) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Block RAM":

                        if (srcAddrBRAM >= 0 && length > 0) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Data Pattern":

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

                        if (tgtFile != null) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":

                        // Example with SIZE_MEGA 0x1000: address 0xF00 with length 0x100 gives
                        // 0x1000 and passes, while length 0x101 gives 0x1001 and fails.
                        if (tgtAddrDDR >= 0 && length > 0 && tgtAddrDDR + length <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":

                        // For Block RAM only the length is compared to bramRange; with bramRange
                        // 0x800 a length of 0x800 passes at any address >= 0.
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
            if (srcenableCopy && tgtenableCopy) {
                btnCopy.setDisable(false);
            } else {
                btnCopy.setDisable(true);
            }
        } else {
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
        }
    }

    /**
     * SAve input values in XML file to detect previous source destination
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(MimasA7MiniMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/MimasA7MiniMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(mimasa7miniMemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Get Device parameters from UI
     *
     * @param deviceInfo
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();
    }

    /**
     * Load memory region base addresses and ranges from the configuration setup
     */
    public void setMemoryParameters() {

        if ((this.deviceInfo) != null) {
            lblDeviceName.setText(deviceInfo.getDeviceName());
            mimasa7miniConfigurationSetup = new File("./data/config/MimasA7MiniAutoConfiguration.xml");
            if (mimasa7miniConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();
                    mimasa7miniConfigurationModel = (MimasA7MiniconfigurationSetupModel) unmarshaller.unmarshal(mimasa7miniConfigurationSetup);
                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                }
            } else {
                mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
                MimasA7MiniConfigurationSetup configSetup = new MimasA7MiniConfigurationSetup();
                mimasa7miniConfigurationModel.AddConfigurationSetup(configSetup);
            }
            ObservableList<MimasA7MiniConfigurationSetup> configurationSetupList = mimasa7miniConfigurationModel.GetConfigurationSetupList();
            baseddrAddr = configurationSetupList.get(j).getBaseddrAddr();
            basebramAddr = configurationSetupList.get(j).getBasebramAddr();
            ddrRange = configurationSetupList.get(j).getDdrRange();
            bramRange = configurationSetupList.get(j).getBramRange();
            // SIZE_MEGA takes the DDR range, so the DDR destination check is tgtAddrDDR + length
            // <= ddrRange.
            SIZE_MEGA = this.ddrRange;

        }
    }

    /**
     * Initialize board info
     */
    public void InitializeXBLite() {
        if ((this.deviceInfo) != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "A";
            boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
        }
    }

    /**
     * Add Log to text area
     *
     * @param Text
     */
    public void AddLog(String Text) {
        // Each call adds one line; the text listener from initialize then scrolls to it.
        this.txtLog.appendText(Text + "\n");
    }

    /**
     * Source parameters- Random Data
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

        if (length > 0) {
            txtRandomLength.setText(String.format("%X", length));
            // Shows the same length on the destination side when a destination pane with a length
            // field exists.
            if (this.tgtLengthTextField != null) {
                tgtLengthTextField.setText(String.format("%X", length));
            }
        } else {

            txtRandomLength.setPromptText("800");
        }
        srcLengthTextField = txtRandomLength;
        txtRandomLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Setting the text inside its own listener fires the listener again with the
                // uppercased text; the second pass sees no further change and ends the chain.
                txtRandomLength.setText(newValue.toUpperCase());
                try {
                    // Example: "1A" parses to 26. A blank or non-hex value throws
                    // NumberFormatException, length keeps its last value and the field turns red,
                    // but the save and validation below still run.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        // Only a positive length is stored in the parameter object, while length
                        // itself may become 0 and then fail validation.
                        mimasa7miniMemDemoParameter.setLength(length);
                    }
                    if (tgtLengthTextField != null) {
                        // Written lowercase; the destination listener uppercases it, and a change
                        // event fires only when the text differs, so the mirrored writes settle
                        // once both fields match.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Source parameters- Data Pattern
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

            // Splits on commas; "00,55,AA,FF" gives four parts. Trailing empty parts are dropped
            // by split, so "00,55," gives two, while an empty leading part fails to parse.
            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");

            bytesPattern = new byte[byteValues.length];

            for (int i = 0; i < bytesPattern.length; i++) {
                // The int is cast to byte, keeping the low 8 bits: "AA" is 170 and becomes -86,
                // and "1FF" becomes the same bit pattern as "FF".
                bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
            }
            if (tgtLengthTextField != null) {
                // The destination length shows the pattern size in hex, for example 4 for four
                // bytes.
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
                // Clearing the field sets dataPattern to null so Copy is disabled; nothing is
                // saved in that case.
                if (!(newValue.isEmpty())) {
                    try {
                        dataPattern = txtDataPattern.getText();

                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");

                        bytesPattern = new byte[byteValues.length];

                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);

                        }
                        if (dataPattern != null) {
                            mimasa7miniMemDemoParameter.setdataPattern(dataPattern);
                        }
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }
                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // A bad part nulls dataPattern so validation fails, while the parameter
                        // object keeps the last good pattern, which is what SaveInputValues
                        // writes.
                        dataPattern = null;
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Source parameters- File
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
            if (srcFile != null && srcFile.getName() != null) {
                lblFileName.setText(srcFile.getName());
                try {
                    // Reading the whole file means its size is limited by memory; on an IO error
                    // fileBuffer keeps its earlier contents and the error is logged.
                    fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                    fileLength = srcFile.length();
                } catch (IOException ex) {
                    Logger.getLogger(MimasA7MiniMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                }
                ValidateParams();
            }
        } else {
            srcFile = null;
        }
        if (srcFileOffset > -1) {
            txtOffset.setText(String.format("%X", srcFileOffset));
        } else {
            txtOffset.setPromptText("0");
        }
        // Example: for a 0x100-byte file, offset 0x100 is accepted and 0x101 turns red and logs,
        // yet ValidateParams only requires offset >= 0.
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

                // Cancelling returns null, so ValidateParams disables Copy before the null check
                // below skips the rest.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();
                if (srcFile != null) {
                    if (srcFile.getName() != null) {
                        lblFileName.setText(srcFile.getName());
                        srcFileName = srcFile.getAbsolutePath();
                        mimasa7miniMemDemoParameter.setSrcFileName(srcFileName);
                        try {
                            // With an empty first part, Paths.get yields just the absolute path.
                            fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                            fileLength = srcFile.length();
                        } catch (IOException ex) {
                            Logger.getLogger(MimasA7MiniMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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
                boolean dirty = false;
                // Lowercase input is uppercased and written back, which re-fires this listener
                // with clean text; parsing is done only in that second pass, while the save and
                // validation at the end run in both passes.
                Pattern p = Pattern.compile("[a-z]");
                Matcher m = p.matcher(newValue);
                if (m.find()) {
                    dirty = true;
                }
                if (dirty) {
                    txtOffset.setText(newValue.toUpperCase());
                }

                if (!dirty) {
                    try {
                        txtOffset.setStyle("-fx-text-inner-color: black;");
                        // A negative value such as "-1" parses but is not saved, and
                        // ValidateParams rejects it through srcFileOffset >= 0.
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                        if (srcFileOffset > -1) {
                            mimasa7miniMemDemoParameter.setSrcFileOffset(srcFileOffset);
                            if (srcFileOffset > fileLength) {
                                txtOffset.setStyle("-fx-text-inner-color: red;");
                                AddLog("Offset exceeds the file size...");
                            } else {
                                txtOffset.setStyle("-fx-text-inner-color: black;");
                            }
                        }
                    } catch (NumberFormatException nfe) {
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
        AnchorPane.setTopAnchor(vBox, 10.0);
        AnchorPane.setBottomAnchor(vBox, 10.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Source parameters- DDR SDRAM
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
        // -1 marks no saved address, so the field stays empty and shows the DDR base as a hint.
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
                if (!(newValue.isEmpty())) {
                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrDDR > -1) {

                            mimasa7miniMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    // The order here is validate then save, the reverse of the other listeners;
                    // both read the same fields, so the result is the same.
                    ValidateParams();
                    SaveInputValues();
                } else {
                    // An empty field marks the address unset so Copy is disabled.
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
        if (this.length > 0) {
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
                // The raw text goes to the destination field before it is parsed here, so both
                // sides show the same characters even when they are not valid hex.
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!(newValue.isEmpty())) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            // The saved length is cast to int, keeping its low 32 bits, while the
                            // length field itself holds the full long.
                            mimasa7miniMemDemoParameter.setLength((int) length);
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    // Emptying the field sets length to 0, which fails every rule that needs
                    // length > 0.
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Source parameters- Block RAM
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
                if (!(newValue.isEmpty())) {
                    try {
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrBRAM > -1) {
                            mimasa7miniMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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
        if (this.length > 0) {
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
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!(newValue.isEmpty())) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            mimasa7miniMemDemoParameter.setLength((int) length);
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Destination parameters-File
     */
    void ShowTgtParamsFile() {

        parameterPaneTgt.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");

        Label lblSpace = new Label("");

        chkBoxVerify = new CheckBox("Verify");
        if (this.checkVerify != null) {
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("common-label-header3-black");
        // Each toggle updates checkVerify and the parameter object and saves the file, so the
        // choice survives a switch to another destination.
        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue == false) {
                    checkVerify = "false";
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
                }

                SaveInputValues();
            }
        });

        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");
        if (this.tgtFileName != null) {
            // A saved path is used as is; the file need not exist, since the transfer writes to
            // it.
            tgtFile = new File(tgtFileName);
            if (tgtFile != null && tgtFile.getName() != null) {
                lblFileName.setText(tgtFile.getName());
                ValidateParams();
            }
        } else {
            tgtFile = null;
        }
        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // Cancelling leaves tgtFile null, which ValidateParams rejects.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if (tgtFile != null && tgtFile.getName() != null) {
                    lblFileName.setText(tgtFile.getName());
                    mimasa7miniMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
                    SaveInputValues();
                    ValidateParams();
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
        // The destination pane gets a top border line when it is built; the three destination
        // builders set the same style.
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Destination parameters-DDR SDRAM
     */
    void ShowTgtParamsDDR() {

        parameterPaneTgt.getChildren().clear();

        chkBoxVerify = new CheckBox("Verify");
        if (this.checkVerify != null) {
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
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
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
                if (!(newValue.isEmpty())) {
                    try {
                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (tgtAddrDDR > -1) {

                            mimasa7miniMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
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
        if (this.length > 0) {
            txtLength.setText(String.format("%X", length));
            // This direct Copy state is overridden by ValidateParams at the end of
            // getDefualtDestinationData; the warning line stays in the log.
            if (SIZE_MEGA < tgtAddrDDR + length) {
                AddLog("WARNING: Length exceeds size of memory mapped region!");
                btnCopy.setDisable(true);
            } else {
                btnCopy.setDisable(false);
            }
        } else {
            txtLength.setPromptText("0");
        }
        // Registering this field lets the source length listeners mirror their text into it.
        tgtLengthTextField = txtLength;
        HBox hbox2 = new HBox(5);
        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtLength.setText(newValue.toUpperCase());
                // Mirrors the text to the source field before parsing, the reverse of the source
                // listener; since a change event fires only on a differing value, the two
                // listeners stop once both fields match.
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!(newValue.isEmpty())) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            mimasa7miniMemDemoParameter.setLength((int) length);
                        }
                        // An out-of-range length disables Copy here directly. Only an in-range
                        // length goes through ValidateParams.
                        if (SIZE_MEGA < tgtAddrDDR + length) {
                            AddLog("WARNING: The data size will exceed the memory mapped region!");
                            btnCopy.setDisable(true);
                            
                        } else {
                            btnCopy.setDisable(false);
                            ValidateParams();
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Destination parameters-BRAM
     */
    void ShowTgtParamsBRAM() {

        parameterPaneTgt.getChildren().clear();

        chkBoxVerify = new CheckBox("Verify");
        if (this.checkVerify != null) {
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
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    mimasa7miniMemDemoParameter.setCheckVerify(checkVerify);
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
                if (!(newValue.isEmpty())) {
                    try {
                        tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if (tgtAddrBRAM > -1) {
                            mimasa7miniMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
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
        // Unlike the other panes this test includes 0, so a zero length is shown as "0" rather
        // than as a prompt.
        if (this.length >= 0) {
            txtLength.setText(String.format("%X", length));
            // Example with bramRange 0x1000: a length of 0x1001 logs the warning and disables
            // Copy, while 0x1000 enables it until ValidateParams runs.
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
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!(newValue.isEmpty())) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            mimasa7miniMemDemoParameter.setLength((int) length);
                        }
                        // An out-of-range length disables Copy directly and skips ValidateParams;
                        // an in-range one enables Copy and then lets ValidateParams decide.
                        if (bramRange < length) {
                            AddLog("WARNING: The data size will exceed the memory mapped region!");
                            btnCopy.setDisable(true);
                        } else {
                            btnCopy.setDisable(false);
                            ValidateParams();
                        }

                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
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

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Formats each byte as two lowercase hex digits. For a Byte, %x prints the unsigned value, so
     * {0x0A, (byte) 0xFF} gives "0aff" and an empty array gives "".
     */
    private static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Loads the bitstream path from configuration entry j and starts a configurator thread that
     * reports through prog_update. configcount is set first so later failed pings do not restart
     * programming, and the board connection is closed before the configurator uses the device.
     */
    private void ProgramDevice() throws InterruptedException {
        configcount = 1;
        String bitfileName = null;
        xbLite.XBLiteClose();
        File configFile = new File("./data/config/MimasA7MiniAutoConfiguration.xml");
        if (configFile.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(MimasA7MiniconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                mimasa7miniConfigurationModel = (MimasA7MiniconfigurationSetupModel) unmarshaller.unmarshal(configFile);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                // A parse failure falls back to an empty model, so the size check below ends the
                // attempt with a log line.
                mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
            }

        } else {

            mimasa7miniConfigurationModel = new MimasA7MiniconfigurationSetupModel();
        }

        ObservableList<MimasA7MiniConfigurationSetup> configurationSetupList = mimasa7miniConfigurationModel.GetConfigurationSetupList();
        // With no entry at index j the page is unlocked and programming is skipped.
        if (configurationSetupList.size() <= j) {
            AddLog("Memory Demo bitstream configuration not found...");
            CopyinProgress.set(false);
            return;
        }
        bitfileName = configurationSetupList.get(j).getBitStreamAbsoluteFilePath();
        File bitFile = new File(bitfileName);
        BitStream bitStream = new BitStream(bitFile);
        MimasA7MiniConfigurationSetup mimasa7miniConfigSetup = new MimasA7MiniConfigurationSetup(bitStream);
        try {
            // The configurator is initialised and given this callback before its thread starts, so
            // its progress reaches prog_update from the first update.
            MimasA7MiniConfigurator conf = new MimasA7MiniConfigurator(deviceInfo, mimasa7miniConfigSetup, Boolean.valueOf(true));
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            Thread configThread = new Thread(conf);
            AddLog("Attempting to download Memory Demo bitstream...");
            configThread.start();
        } catch (Exception e) {
            // Any failure while building or starting the configurator unlocks the page after
            // logging.
            IFCEException.LogStackTrace(e);
            CopyinProgress.set(false);
        }
    }

    /**
     * Called by the transfer thread. progress is already a 0 to 1 fraction, unlike prog_update.
     * The page unlocks only on exact log messages: "Write Successful" when Verify is off, or one
     * of three verification messages when it is on. Other messages are only logged.
     */
    @Override
    public void progDone(double progress, String log) {
        this.progIndicator.setProgress(progress);

        if (log != null) {

            this.AddLog(log);
        }
        if (!enabledVerify) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else if ("Verification completed successfully...".equals(log) || "Verification failed...".equals(log) || "Verification failed because the data exceeds memory size...".equals(log)) {
            CopyinProgress.set(false);
            this.configurationStatus.setVisible(true);
            this.statusImageView.setVisible(true);
            // The result display is shown only on the verify path; "successfully" in the message
            // picks the green check, and both failure messages pick the error icon.
            if (log.contains("successfully")) {
                this.configurationStatus.setText("Transfer completed!");
                this.configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                this.statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            } else {
                this.configurationStatus.setText("Transfer failed!");
                this.configurationStatus.setStyle("-fx-text-fill: red;");
                this.statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
            }
        }

    }

    /**
     * Progress arrives as a percentage and is divided by 100 for the bar. A value lower than the
     * previous one marks the end of a phase: after 100 then 0 with action 2 the page logs
     * "Download complete. Starting verification...".
     */
    @Override
    public void prog_update(int action, double Progress) {
        Boolean status = false;
        currentValue = Progress;
        this.progIndicator.setProgress(Progress / 100);
        if (currentValue - preValue < 0) {
            switch (action) {
                case 1:
                    this.AddLog("Erase complete..");
                    this.configurationStatus.setVisible(true);
                    this.configurationStatus.setText("Erase complete..");
                    this.statusImageView.setVisible(true);
                    break;
                case 2:
                    this.AddLog("Download complete. Starting verification...");
                    this.configurationStatus.setVisible(true);
                    this.configurationStatus.setText("Download complete. Starting verification...");
                    this.statusImageView.setVisible(true);
                    break;
                case 3:
                    this.AddLog("Verification complete..");
                    this.configurationStatus.setVisible(true);
                    this.configurationStatus.setText("Verification complete..");
                    this.statusImageView.setVisible(true);

                    // Only the end of action 3 adds the reboot message below.
                    status = true;
                    break;
                default:
                    break;
            }
        }
        // Saved after the check so the next call compares against this value.
        preValue = currentValue;

        if (status) {
            this.AddLog("Waiting for Device to reboot...");
        }
        if (action == 4 || action == 5) {
            ProgramInProgress.setValue(false);
            // CopyinProgress goes false before runProgDevice, so btnCopy is re-enabled first and
            // the runProgDevice listener finds Copy enabled and schedules the retry.
            CopyinProgress.set(false);

            runProgDevice.set(false);
        }

    }

    /**
     * Any call ends in UnsupportedOperationException, thrown on the caller's thread.
     */
    @Override
    public void iAmDone(int action, int Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
