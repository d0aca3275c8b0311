package devices.neso.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.neso.configuration.NesoConfigurator;
import devices.neso.configuration.NesoconfigurationSetupModel;
import devices.neso.deviceinfo.NesoDeviceInfo;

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
 * The copy worker and the configurator both get this controller through setProgressCallback, so
 * progDone, prog_update and iAmDone are where their reports land, and that is where the UI is
 * unlocked and updated.
 */
public class NesoMemoryDemoViewController implements Initializable, NesoDemoProgress.MemoryDemoCallBack, NesoConfigurator.Callback
{
    /**
     * Loaded from ./data/config/NesoAutoConfiguration.xml; entry j of its setup list supplies the
     * base addresses and the memory ranges, and in ProgramDevice the bitstream path.
     */
    NesoconfigurationSetupModel nesoConfiguration; 
    /**
     * The model that every field listener writes into and SaveInputValues serializes. While the
     * XML file exists, it is replaced by a freshly unmarshalled copy each time a source or
     * destination is picked.
     */
    NesoMemoryDemoParameters nesoMemDemoParameter = new NesoMemoryDemoParameters();
    /**
     * True while a copy or a device download runs. Its listener in initialize disables Copy, Clear
     * Log, the back button and global input, and ties the disabled state of both parameter panes
     * to this property.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    /**
     * Set to false by prog_update when action 4 or 5 arrives.
     */
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * 0 until ProgramDevice runs. At 1, a failed ping in onButtonCopy only returns instead of
     * starting another download; it goes back to 0 when the download cannot start.
     */
    int configcount = 0;
    /**
     * prog_update keeps the previous and latest progress values here; a drop from one call to the
     * next marks the end of a configuration phase.
     */
    double preValue = 0.0;
    double currentValue = 0.0;
    /**
     * Setting this to true makes its listener call ProgramDevice; setting it to false while Copy
     * is enabled schedules a retried Copy after 12000 ms.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);

    private byte[] srcBuffer;

    /**
     * Source codes handed to NesoDemoProgress. File, DDR and Block RAM use the same numbers, 3, 4
     * and 5, as the destination codes below.
     */
    private static final int SRC_RANDOM = 1;
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    private static final int SRC_DDR = 4;
    private static final int SRC_BRAM = 5;
    
    private static final int DEST_FILE = 3;
    private static final int DEST_DDR = 4;
    private static final int DEST_BRAM = 5;
    
    /**
     * Copy of ddrRange from the setup entry. A DDR destination needs tgtAddrDDR + length no larger
     * than this: with 0x10000000 here, address 0xFFFF000 and length 0x2000 give 0x10001000, so
     * Copy stays disabled.
     */
    private long SIZE_MEGA;
    
    /**
     * Base addresses only fill the prompt text of empty address fields; the two ranges are the
     * limits the destination checks use.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private DoubleProperty Progress;
    
    /**
     * The length fields of the latest source and target panes. An edit in either is mirrored into
     * the other, so one length is shared by both sides. They still point at the last fields built
     * after a pane is cleared and rebuilt.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;
   
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    
    /**
     * Copied from the Verify box on each Copy press; progDone uses it to decide which log message
     * ends the run.
     */
    private boolean enabledVerify = true;
    private boolean enableCopy = false;
    /**
     * Per-side results of ValidateParams; Copy is enabled only when both are true.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;
    
    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    private XBLite xbLite;
    
    private Path Path;
      
    /**
     * Byte count shared by both sides, entered in hex; 0 or less means not set.
     */
    private long length;
    /**
     * The four memory addresses use -1 for not set, which ValidateParams treats as invalid.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    private long srcFileOffset;
    
    /**
     * Text form of the pattern, such as "00,55,AA,FF"; bytesPattern holds the parsed bytes and is
     * null until a pattern parses.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    /**
     * "true" or "false" as stored in the model; null means the Verify box starts checked.
     */
    private String checkVerify;
    
    private String[] byteValues;
    /**
     * The whole source file is read into memory when it is chosen; fileLength is its size in bytes
     * and bounds the offset warning.
     */
    private byte[] fileBuffer;
    private byte[] bytesPattern;
    private byte[] randomBuffer;
    /**
     * Index into the setup list; nothing in this class changes it, so the first entry is used.
     */
    int j = 0;

    File NesoConfigurationSetup;

    /**
     * A null tgtFile or srcFile keeps Copy disabled for a File destination or source.
     */
    File tgtFile;
    File srcFile;
    
    @FXML private AnchorPane parameterPaneSrc;
    @FXML private AnchorPane parameterPaneTgt;
    
    @FXML private TextArea txtLog;
    /**
     * Injected by FXML, then replaced by a new CheckBox each time a destination pane is built, so
     * onButtonCopy reads the box shown in the current target pane.
     */
    @FXML private CheckBox chkBoxVerify;
    @FXML private Button btnCopy;
    @FXML private ProgressBar progIndicator;
    @FXML private Button btnClrLog;
    
    /**
     * FXML fields are injected after construction, so progIndicator is still null when this is
     * built; onButtonCopy creates a separate NesoDemoProgress for every run.
     */
    NesoDemoProgress nesodemoProgress = new NesoDemoProgress(progIndicator);
    @FXML private Pane LogPane;
    @FXML private ImageView showlogicon;
    @FXML private Label source;
    @FXML private Label destination;
    @FXML private Button backtoDevoceInfo;
    @FXML private Label lblDeviceName;
    @FXML private ImageView statusImageView;
    @FXML private Label configurationStatus;
    @FXML private Button randomData;
    @FXML private Button dataPatterns;
    @FXML private Button fileS;
    @FXML private Button DDRSDRAMS;
    @FXML private Button BlockRAMS;
    @FXML private Button fileD;
    @FXML private Button DDRSRAMD;
    @FXML private Button BlockRAMD;

    /**
     * The trimmed text of the last picked source and destination buttons; every switch and the
     * copy dispatch match on these exact strings.
     */
    String sourcevalue;
    String destinationvalue;
    BorderPane borderPane;
    DropShadow dropShadow;
    /**
     * 0 while the log pane is visible, 1 while it is hidden.
     */
    int showl = 0;
    
    /**
     * Must be set before the back button is used, since backtoDevoceInfoOnAction swaps this pane's
     * center.
     */
    public void setBorderPane(BorderPane borderPane){
        this.borderPane = borderPane;
    }
    @FXML
    void ShowlogMouseClicked(MouseEvent event) {
        // Each click flips the log pane's visibility, swaps the icon and flips showl to match.
        if(showl == 0){
            LogPane.setVisible(false);
            showlogicon.setImage(new Image("devices/graphics/Back Icon_1.png"));
            showl = 1;
        }else{
            LogPane.setVisible(true);
            showlogicon.setImage(new Image("devices/graphics/Back Icon.png"));
            showl = 0;
        }
        }
    
    //Back to Device Info Actions
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception{
        // Builds a fresh device info view for the same device and puts it in the center of the
        // shared BorderPane, replacing this page.
        Parent anchorPane  = null;
        NesoDeviceInfo nesoDeviceInfo = new NesoDeviceInfo(deviceInfo,borderPane);
        anchorPane = nesoDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }
    
    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event) {
        // The shared drop shadow from initialize marks hover; exiting clears the effect. The hover
        // handlers below follow the same pattern.
        backtoDevoceInfo.setEffect(dropShadow);
    }
    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event) {
        backtoDevoceInfo.setEffect(null);
    }
    //Doccumentation Action
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation in the system's default browser through
        // java.awt.Desktop.
        Desktop.getDesktop().browse(new URI("https://docs.example/neso-artix-7-fpga-development-board/"));
    }
    
    //Transfer Actions
    @FXML
    void onbtnTransferMouseEntered(MouseEvent event) {
        btnCopy.setEffect(dropShadow);
    }
    @FXML
    void onbtnTransferMouseExited(MouseEvent event) {
        btnCopy.setEffect(null);
    }
    //Clear Log Actions
    @FXML
    void onbtnClearLogMouseEntered(MouseEvent event) {
        btnClrLog.setEffect(dropShadow);
    }
    @FXML
    void onbtnClearLogMouseExited(MouseEvent event) {
        btnClrLog.setEffect(null);
    }
    //Show log Actions
    @FXML
    void onbtnLogMouseEntered(MouseEvent event) {
        showlogicon.setEffect(dropShadow);
    }
    @FXML
    void onbtnLogMouseExited(MouseEvent event) {
        showlogicon.setEffect(null);
    }
    
    // Random Data Selection Actions
    @FXML
    void onbtnRandomDataMouseEntered(MouseEvent event) {
        randomData.setEffect(dropShadow);
    }
    @FXML
    void onbtnRandomDataMouseExited(MouseEvent event) {
        randomData.setEffect(null);
    }
    @FXML
    void RandomDataOnAction(ActionEvent event) {
        // Highlights the clicked button; selectedItems then greys out the other source buttons and
        // loads the parameters.
        randomData.setStyle("-fx-border-color: #007db8");
        selectedItems(randomData.getText().trim());
    }
//    Data Pattern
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
    //    File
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
    //    DDR SDRAM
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
    //    Block RAM 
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
    //    FILE D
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
    //    DDR SDRAM D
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
    //    Block RAM D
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
      * Greys the four source buttons other than the one named by newVal. The case labels must
      * match the FXML button texts exactly; unmatched text resets nothing but is still passed to
      * getDefualtSourceData.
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
      * Destination counterpart of selectedItems for the three destination buttons.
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
     * Refreshes only the source-side fields from the saved XML, builds the pane for newVal,
     * records the choice and revalidates. If the file is missing, pattern, source addresses and
     * length are reset to not set, while srcFileName and srcFileOffset keep their values; if
     * unmarshalling fails, all fields keep their previous values.
     */
    public void getDefualtSourceData(String newVal){
        File nesoMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoMemDemoParameters.xml");
            if (nesoMemoryDemoParameters.exists()) {
            try {
                // A new JAXB context and unmarshaller are created on every pick, and the result
                // replaces nesoMemDemoParameter, so edits made before this point are kept only if
                // SaveInputValues already wrote them.
                context1 = JAXBContext.newInstance(NesoMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                nesoMemDemoParameter = (NesoMemoryDemoParameters) unmarshaller.unmarshal(nesoMemoryDemoParameters);
                srcAddrDDR = nesoMemDemoParameter.getSrcAddrDDR();
                length = nesoMemDemoParameter.getLength();
                srcAddrBRAM = nesoMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = nesoMemDemoParameter.getSrcFileOffset();
                srcFileName = nesoMemDemoParameter.getSrcFileName();
                dataPattern = nesoMemDemoParameter.getdataPattern();

                } 
            
            catch (Exception e) {
                IFCEException.LogStackTrace(e);
                }
            }
        else {
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;
        }
        // There is no default case: an unknown newVal leaves the pane as it was but still updates
        // the label and sourcevalue.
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
        }
        // sourcevalue is set only after the pane is built, so a ValidateParams call inside a Show
        // method sees the old choice; the call below is the one that counts.
        source.setText(newVal);
        sourcevalue = newVal;
        ValidateParams();
        // Clears the progress bar and result status from a previous run whenever the selection
        // changes.
        progIndicator.setProgress(0.0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }
    /**
     * Refreshes only the destination-side fields from the saved XML, builds the target pane and
     * revalidates. A missing file resets the two target addresses; checkVerify and tgtFileName
     * keep their values.
     */
    public void getDefualtDestinationData(String newVal){
        File nesoMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/NesoMemDemoParameters.xml");
            if (nesoMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(NesoMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                nesoMemDemoParameter = (NesoMemoryDemoParameters) unmarshaller.unmarshal(nesoMemoryDemoParameters);
                tgtAddrDDR = nesoMemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = nesoMemDemoParameter.getTgtAddrBRAM();
                checkVerify = nesoMemDemoParameter.getCheckVerify();
                tgtFileName = nesoMemDemoParameter.getTgtFileName();
                } 
          
                catch (Exception e) {
                IFCEException.LogStackTrace(e);
           }
          }
            else {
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
        }
            destination.setText(newVal);
            destinationvalue = newVal;
            ValidateParams();
            progIndicator.setProgress(0.0);
            configurationStatus.setVisible(false);
            statusImageView.setVisible(false);
        }
    /**
     * Copies the Verify state, opens the board link and pings it. On a failed ping before any
     * download, the UI is locked and runProgDevice starts ProgramDevice; after a download has
     * started, a failed ping only logs and returns. On success the UI is locked and the branch for
     * the source and destination pair starts a NesoDemoProgress thread.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0.0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
        if(!chkBoxVerify.isSelected()){
            enabledVerify = false;
        }else{
            enabledVerify = true;
        }
        // The link is opened on every press; ProgramDevice closes it before a download.
        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");
        if(!xbLite.Ping()){
            AddLog("Connection failed...");
            if(configcount == 1){
                return;
            }
               // CopyinProgress is set first so Copy is already disabled when runProgDevice's
               // listener runs ProgramDevice; if that fails, its catch clears runProgDevice while
               // Copy is disabled, so no retry is scheduled.
               CopyinProgress.set(true);
               runProgDevice.set(true);
               return;
        }else{
            CopyinProgress.set(true);
        }
         // Each branch passes, in order, the source address, destination address, length, data
         // buffer, source and destination codes, the Verify state, the source and target File and
         // the file offset, with 0 or null for the sides that do not apply.
         if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {
            // length was checked against Integer.MAX_VALUE by ValidateParams for a Random source,
            // so the int cast keeps its value; a new Random per press gives different bytes each
            // run.
            randomBuffer = new byte[(int) length];
            Random random = new Random();
            random.nextBytes(randomBuffer);
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {
            // DDR to File hands over a zeroed buffer of length bytes with the source address;
            // unlike the memory-to-memory branches, nothing is read here first.
            byte[] sourceData = new byte[(int) length];
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
             // The source block is read now. If it is all zeros, sourceData stays the fresh zeroed
             // array; otherwise the read array is used. For length 4, a read of {0,0,0,0} keeps
             // the zeros and {1,0,0,0} is passed as read.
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {
             // Block RAM sources are read the same way from srcAddrBRAM before the worker starts.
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // To a file, the pattern's own byte count is the length, so "00,55,AA,FF" writes 4
            // bytes whatever the length field holds.
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // To memory, the shared length is used; the pattern pane writes the pattern's byte
            // count into the target length field, so for "00,55,AA,FF" length becomes 4 once that
            // field's listener runs.
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // File to File uses the whole file size, srcFile.length(), as the length, together
            // with the offset; the file-to-memory branches use the length field.
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            NesoDemoProgress demoProgress = new NesoDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
        } 
    
    }     
    
    @FXML
    void onButtonClrLog(ActionEvent event) {
        // Only clears the text; the autoscroll listener fires on the change.
        txtLog.clear();
    }
   
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
        
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        
        btnCopy.setDisable(true);
        
        txtLog.setStyle("font-family: Roboto; font-size: 14px;" + "-fx-text-fill: #606571;");
        // Scrolling to Double.MAX_VALUE on each text change keeps the newest log line in view;
        // JavaFX clamps it to the end.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> observable, Object oldVal, Object newVal)
            {
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });
        runProgDevice.addListener(new ChangeListener<Boolean>(){
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Runs ProgramDevice on the thread that set the flag; ProgramDevice starts its own
                // configurator thread.
                if (newValue) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(NesoMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }else if (!btnCopy.isDisabled()) {
                    // The 12000 ms wait for the device to reboot runs on the FX clock, so the
                    // window keeps drawing, and the page stays locked until the copy is retried. As
                    // fire() does nothing on a disabled button, the retry is only scheduled while
                    // Copy is enabled.
                    CopyinProgress.set(true);
                    PauseTransition reboot = new PauseTransition(Duration.millis(12000));
                    reboot.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            // CopyinProgress is cleared first so Copy is enabled again before
                            // fire(); the repeated onButtonCopy then finds configcount at 1, so
                            // another failed ping does not start a second download.
                            CopyinProgress.set(false);
                            btnCopy.fire();
                        }
                    });
                    reboot.play();
                }
              }
        });
        // Both branches rebind the pane disable properties to CopyinProgress; binding again to the
        // same property just replaces the earlier binding.
        CopyinProgress.addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,Boolean oldValue, Boolean newValue){
                if (newValue){
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    // Blocks user input elsewhere in the application through the shared IfceUtil
                    // instance until the matching Enable call in the other branch.
                    IfceUtil.getInstance().DisableGlobalUserInput();
                    backtoDevoceInfo.setDisable(true);
                }
                else{
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    IfceUtil.getInstance().EnableGlobalUserInput();;
                    backtoDevoceInfo.setDisable(false);
                }
                }
        });
    }
    
    // To Validate The PARAMS
    
    private void ValidateParams()
    {
        // This enables Copy only when both sides are complete. A negative address or a length of 0
        // or less means "not set", and DDR and Block RAM need both an address and a length on
        // either side. Random Data needs a length above 0; Random Data, DDR and Block RAM sources
        // also need a length that fits in an int. Data Pattern only needs a non-null text. A
        // source File needs a chosen file and an offset of 0 or more. An offset past the end of
        // the file is not checked here.
        if(null == sourcevalue || null == destinationvalue){
            // Without both choices there is nothing to check, so Copy stays disabled.
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
            return;
        }
        
        srcenableCopy = false;
        tgtenableCopy = false;
        if(null != sourcevalue){
        switch (sourcevalue) {
           case "File":
               //File must be opened & offset must be valid.
               if (srcFile == null || srcFileOffset < 0) {
                   srcenableCopy = false;
                   break;
               }
               srcenableCopy = true;
               break;
           case "Random Data":
               //length must be valid
               if (length <= 0 || length > Integer.MAX_VALUE) {
                   srcenableCopy = false;
                   break;
               }
               srcenableCopy = true;
               break;
           case "DDR SDRAM":
               //Source address and length must be valid
               if (srcAddrDDR < 0 || length <= 0 || length > Integer.MAX_VALUE) {
                   srcenableCopy = false;
                   break;
               }
               srcenableCopy = true;
               break;
           case "Block RAM":
               //Source address and length must be valid
               if (srcAddrBRAM < 0 || length <= 0 || length > Integer.MAX_VALUE) {
                   srcenableCopy = false;
                   break;
               }
               srcenableCopy = true;
               break;
           case "Data Pattern":
               //data pattern must be valid.
               if (dataPattern == null) {
                   srcenableCopy = false;
                   break;
               }
               srcenableCopy = true;
               break;
           default:
               srcenableCopy = false;
               break;
       }
    }

    if(null != destinationvalue){
       switch (destinationvalue) {
           case "File":

               // The target file only needs to be chosen; the save dialog allows a name that does
               // not exist yet.
               if (tgtFile == null) {
                   tgtenableCopy = false;
                   break;
               }
               tgtenableCopy = true;
               break;
           case "DDR SDRAM":
               //Destination address and length must be valid and fit the memory mapped region
               if (tgtAddrDDR < 0 || length <= 0 || SIZE_MEGA < tgtAddrDDR + length) {
                   tgtenableCopy = false;
                   break;
               }
               tgtenableCopy = true;
               break;
           case "Block RAM":
               //Destination address and length must be valid and fit the memory mapped region
               if (tgtAddrBRAM < 0 || length <= 0 || bramRange < length) {
                   tgtenableCopy = false;
                   break;
               }
               tgtenableCopy = true;
               break;
           
           default:
               tgtenableCopy = false;
               break;
       }
    }

        // The single place that sets Copy from both sides together; direct setDisable calls in the
        // target panes are overridden the next time this runs.
        if (srcenableCopy && tgtenableCopy) {
            btnCopy.setDisable(false);
        } else {
            btnCopy.setDisable(true);
        }

    }
    
    /**
     * Rewrites the whole model as formatted UTF-8 XML over the previous file. It is called from
     * every field listener, so each keystroke rewrites the file; errors such as a missing
     * directory are logged and otherwise ignored.
     */
    private void SaveInputValues()
    {
        try {
            context1 = JAXBContext.newInstance(NesoMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/NesoMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(nesoMemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }
 //***************Getting Device param from Device INFO
     
    public void setDeviceInfo(DeviceInfo deviceInfo)
    { 
        // xbLite must exist before Copy is pressed, and the memory parameters give the prompts and
        // limits that the panes built later rely on.
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();
    }
    /**
     * Loads the configuration XML and takes base addresses and ranges from entry j. With an empty
     * list, all four keep their earlier values, 0 on first use, which leaves every destination
     * memory length check failing.
     */
    public void setMemoryParameters() {
       if(deviceInfo != null){
        lblDeviceName.setText(deviceInfo.getDeviceName());
        NesoConfigurationSetup = new File("./data/config/NesoAutoConfiguration.xml");
        if (NesoConfigurationSetup.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                nesoConfiguration = (NesoconfigurationSetupModel) unmarshaller.unmarshal(NesoConfigurationSetup);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                // A configuration file that cannot be parsed falls back to an empty model, so the
                // setup list is empty.
                nesoConfiguration = new NesoconfigurationSetupModel();
            }
        } else {
            nesoConfiguration = new NesoconfigurationSetupModel();
        }
        ObservableList<NesoConfigurationSetup> configurationSetupList = nesoConfiguration.GetConfigurationSetupList();
        if(configurationSetupList.size() > 0){
        baseddrAddr = configurationSetupList.get(j).getBaseddrAddr();
        basebramAddr = configurationSetupList.get(j).getBasebramAddr();
        ddrRange = configurationSetupList.get(j).getDdrRange();
        bramRange = configurationSetupList.get(j).getBramRange();
        SIZE_MEGA = ddrRange;
        }
       }
    }


     public void InitializeXBLite()
     {
         if(deviceInfo != null){
            // XBLite addresses the board by its serial number with the last character replaced by 'A'
            String serialNumber = deviceInfo.getSerialNumber();
            // "NE1234" becomes "NE123A". An empty serial number makes substring throw.
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "A";
            this.boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
         }
     }
    
    public void AddLog(String Text)
    {
        // Each entry ends with a newline so the next call starts a new line.
        txtLog.appendText(Text + "\n");
    }
    
//    The funtion for Dynaemic Adding to source panne     
    void ShowSrcParamsRandomData(){
        // Clearing the pane drops the old nodes and their listeners; srcLengthTextField is then
        // pointed at the new length field.
        parameterPaneSrc.getChildren().clear();
        Label lblRandomLength = new Label("Source Length");
        lblRandomLength.setPrefWidth(57.0);
        lblRandomLength.setPrefHeight(39.0);
        lblRandomLength.setWrapText(true);
        lblRandomLength.getStyleClass().add("Source-Adress");
        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5,0,3,3));
        TextField txtRandomLength = new TextField();
        txtRandomLength.setPrefWidth(80.0);
        txtRandomLength.setPrefHeight(35.0);
        if(length > 0){
            // The length is shown in uppercase hex and also pushed into the target length field,
            // which runs that field's listener and updates its checks.
            txtRandomLength.setText(String.format("%X",length));
            if(tgtLengthTextField != null){
            tgtLengthTextField.setText(String.format("%X",length));
            }
        }
        else
        {
           // The prompt is only a hint; length stays 0 and Copy stays disabled until text is
           // typed.
           txtRandomLength.setPromptText("800");
        }
        srcLengthTextField = txtRandomLength;
        txtRandomLength.textProperty().addListener(new ChangeListener<String>(){
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue){ 
                // setText with the uppercase text fires this listener again, nested; the second
                // setText changes nothing, so it stops after one level and both levels parse the
                // same text.
                txtRandomLength.setText(newValue.toUpperCase());
                try {
                    // Hex parse: "FF" gives 255. Clearing the field throws NumberFormatException,
                    // so length keeps its previous value and only the text turns red.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    // Only positive lengths go into the saved model; 0 is still kept in length,
                    // where ValidateParams rejects it.
                    if (length > 0)
                    {
                        nesoMemDemoParameter.setLength(length);
                    }

                    if (tgtLengthTextField != null)
                    {
                        // Written in lowercase hex; the target field's own listener uppercases it.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }
                // Saved first, then validated, so the file reflects the edit even when Copy ends
                // up disabled.
                SaveInputValues();
                ValidateParams();
            }
       });
        HBox hBox = new HBox(5.0);
        hBox.getChildren().addAll(lblRandomLength,lblPreFixHex,txtRandomLength);
        VBox vBox = new VBox(5);
        vBox.getChildren().addAll(hBox);
        vBox.setPadding(new Insets(5,5,5,30));
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox,0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }
    
    /**
     * Builds the pattern field. A saved pattern is parsed at once so bytesPattern and the target
     * length match the text shown.
     */
    void ShowSrcParamsDataPattern() {
        parameterPaneSrc.getChildren().clear();
        Label lblAddress = new Label("Data pattern (Bytes)");
        lblAddress.setPrefWidth(80.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));
        TextField txtDataPattern = new TextField();
        txtDataPattern.setPrefWidth(80.0);
        txtDataPattern.setPrefHeight(35.0);
        if (dataPattern != null) {
            txtDataPattern.setText(dataPattern);
            // The pattern is comma-separated hex bytes: "00,55,AA,FF" gives 0x00, 0x55, 0xAA,
            // 0xFF. A malformed saved pattern is shown in red and left unset, which disables Copy.
            try {
                // substring(0, length) is the whole string; split on commas gives one entry per
                // byte.
                byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                bytesPattern = new byte[byteValues.length];
                for (int i = 0; i < bytesPattern.length; i++) {
                    // Parsed as hex, then only the low 8 bits are kept: "1FF" gives 511, stored as
                    // 0xFF.
                    bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                }
                if (tgtLengthTextField != null) {
                    // The target length becomes the byte count in hex, for example "4" for four
                    // bytes, which sets length through that field's listener.
                    tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                }
            } catch (NumberFormatException nfe) {
                dataPattern = null;
                txtDataPattern.setStyle("-fx-text-inner-color: red;");
            }
        } else {
            txtDataPattern.setPromptText("00,55,AA,FF");

        }
        HBox hBox = new HBox(5.0);
        hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);
        VBox vBox = new VBox();
        vBox.getChildren().addAll(hBox);
        txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtDataPattern.setText(newValue.toUpperCase());
                // Empty text unsets the pattern without saving, which disables Copy.
                if (!newValue.isEmpty()) {
                    try {
                        // The text is parsed first. dataPattern and the saved pattern take it only
                        // when every entry parses; on a parse error dataPattern is cleared, which
                        // disables Copy.
                        String patternText = txtDataPattern.getText();
                        byteValues = patternText.substring(0, patternText.length()).split(",");
                        // The bytes go to a new array that replaces bytesPattern only after the
                        // loop. split drops trailing empty parts, so "00,55," gives 2 bytes, while
                        // ",00" fails on the empty first part.
                        byte[] parsedPattern = new byte[byteValues.length];
                        for (int i = 0; i < parsedPattern.length; i++) {
                            // The same hex parse and 8-bit cast as for the saved pattern.
                            parsedPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                        }
                        bytesPattern = parsedPattern;
                        dataPattern = patternText;
                        if (dataPattern != null) {
                            nesoMemDemoParameter.setdataPattern(dataPattern);
                        }
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }
                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    }
                    catch (NumberFormatException nfe) {
                        dataPattern = null;
                        txtDataPattern.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                }
                else {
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
     * Builds the file source pane: restores the saved file and offset, wires the open dialog and
     * the hex offset field.
     */
    void ShowSrcParamsFile(){
        parameterPaneSrc.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblOffset = new Label("Source Offset");
        lblOffset.setPrefWidth(57.0);
        lblOffset.setPrefHeight(39.0);
        lblOffset.setWrapText(true);
        lblOffset.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.setPadding(new Insets(5,5,5,5));
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        Button openFilButton = new Button("Open file...");
        openFilButton.getStyleClass().add("Source-Adress");
        txtOffset = new TextField();
        txtOffset.setPrefWidth(80.0);
        txtOffset.setPrefHeight(35.0);
        if(srcFileName != null){
         // The saved path is reopened and the whole file read into memory. On an IOException,
         // srcFile stays set while fileBuffer and fileLength keep their earlier values.
         srcFile = new File(srcFileName);
         if(srcFile != null && srcFile.getName() != null){
            lblFileName.setText(srcFile.getName());
            try {
                // Joining "" with an absolute path yields that same absolute path.
                fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                fileLength  = srcFile.length();
            } catch (IOException ex) {
                Logger.getLogger(NesoMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // This check still sees the previous sourcevalue; getDefualtSourceData sets the new
            // one and validates after this method returns.
            ValidateParams();  
        }
      }else{
          srcFile = null;
        }
        // srcFileOffset starts at 0 as a long field, so "0" is shown as text on first use; the
        // prompt only appears after a negative offset.
        if(srcFileOffset > -1){
            txtOffset.setText(String.format("%X",srcFileOffset));
        }else{
                txtOffset.setPromptText("0");
      }
        // An offset equal to the file size is accepted: for a 0x100-byte file, 0x100 passes and
        // 0x101 logs the warning. This only warns; Copy is not disabled by it.
        if(srcFileOffset > fileLength){
                txtOffset.setStyle("-fx-text-inner-color: red;");
                AddLog("Offset exceeds the file size...");
        }else{
                txtOffset.setStyle("-fx-text-inner-color: black;");}
        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
               @Override
               public void handle(ActionEvent event) {
                   FileChooser fileChooser = new FileChooser();
                   fileChooser.setInitialFileName("data.bin");
                   // showOpenDialog returns null on cancel, which clears srcFile and disables
                   // Copy.
                   srcFile = fileChooser.showOpenDialog(null);
                   ValidateParams();
                   if (srcFile != null) {
                       if (srcFile != null && srcFile.getName() != null) {
                           lblFileName.setText(srcFile.getName());
                           srcFileName = srcFile.getAbsolutePath();
                           nesoMemDemoParameter.setSrcFileName(srcFileName);
                           try {
                               // The chosen file is read whole, so a large file is held in memory
                               // until another is chosen.
                               fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                               fileLength = srcFile.length();
                           } catch (IOException ex) {
                               Logger.getLogger(NesoMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                           }
                           SaveInputValues();
                           ValidateParams();
                       }
                   }
               }
           });
        txtOffset.textProperty().addListener(new ChangeListener<String>(){
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
               boolean dirty = false;
               // Any lowercase letter only triggers an uppercase setText; the nested listener call
               // that follows does the parsing, and this outer call skips it.
               Pattern p = Pattern.compile("[a-z]");
               Matcher m = p.matcher(newValue);
               if (m.find())
               {
                   dirty = true;
               }
               if(dirty)
               {
                   txtOffset.setText(newValue.toUpperCase());
               }

               if(!dirty)
                {
               try {
                    txtOffset.setStyle("-fx-text-inner-color: black;");
                    // Hex parse. "-5" parses to -5, is not saved and leaves Copy disabled through
                    // the srcFileOffset < 0 check.
                    srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                    if (srcFileOffset > -1) {
                         nesoMemDemoParameter.setSrcFileOffset(srcFileOffset);
                    if (srcFileOffset > fileLength) {
                         txtOffset.setStyle("-fx-text-inner-color: red;");
                         AddLog("Offset exceeds the file size...");
                    } else {
                        txtOffset.setStyle("-fx-text-inner-color: black;");
                          }
                        }
                     } catch (NumberFormatException nfe) {   
                    // On bad text the previous offset is kept and only the colour changes.
                    txtOffset.setStyle("-fx-text-inner-color: red;");
                    }
                  }
            // Runs for both the outer and the nested listener calls, so one keystroke with
            // lowercase letters saves and validates twice.
            SaveInputValues();
            ValidateParams();
           }
        });
        HBox hBox = new HBox();
        hBox.getChildren().addAll(lblOffset,lblHexPrefix,txtOffset);
        VBox vBox1 = new VBox();
        VBox vBox2 = new VBox();
        VBox vBox  = new VBox();
        vBox1.setSpacing(5.0);
        vBox2.setSpacing(5.0);
        vBox.setSpacing(5.0);
        vBox1.setAlignment(Pos.CENTER);
        vBox2.setPadding(new Insets(5,5,5,18));
        vBox1.getChildren().addAll(lblFileName,openFilButton);
        vBox2.getChildren().addAll(hBox);
        vBox.getChildren().addAll(vBox1,vBox2);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox,10.0);
        AnchorPane.setBottomAnchor(vBox, 10.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }  
    
//      SOURCE PARAM DYNAMIC ADD VIEW FOR DDR SDRAM  
    void ShowSrcParamsDDR(){ 
        // Builds the DDR source pane with hex address and length fields tied to srcAddrDDR and the
        // shared length.
        parameterPaneSrc.getChildren().clear();
        Label lblAddress = new Label ("Source Address");
        lblAddress.setPrefWidth(57.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        // -1 means not set, so the field is left empty with the DDR base address as a hint.
        if(srcAddrDDR > -1){
            txtAddress.setText(String.format("%X",srcAddrDDR));
        }else{
            txtAddress.setPromptText(String.format("%X",baseddrAddr));
    
      }
        lblHexPrefix.setPadding(new Insets(5,0,3,3));
        HBox hbox = new HBox(5.0);
        hbox.getChildren().addAll(lblAddress,lblHexPrefix,txtAddress);
        txtAddress.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
            // Same one-level nested listener call as the other fields; the nested call does the
            // work on the uppercase text.
            txtAddress.setText(newValue.toUpperCase());
            if(!newValue.isEmpty()){
            try {
                srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                if (srcAddrDDR > -1) {
                    nesoMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                }
                txtAddress.setStyle("-fx-text-inner-color: black;");
            } catch (NumberFormatException nfe) {
                txtAddress.setStyle("-fx-text-inner-color: red;");
            }
             // Here validation runs before saving; the order makes no difference to the result.
             ValidateParams();
             SaveInputValues();
            }else{
              // A cleared field unsets the address, which disables Copy.
              srcAddrDDR = -1;
              ValidateParams();
           }
          }
        });      
        Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        if(length > 0){
            txtLength.setText(String.format("%X",length));
        }
        else{
        txtLength.setPromptText("0");
        }
        srcLengthTextField = txtLength;
        lblHexPrefix2.setPadding(new Insets(5,0,3,3));
        HBox hbox2 = new HBox(5.0);
        hbox2.getChildren().addAll(lblLength,lblHexPrefix2,txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
            // The raw text is mirrored into the target length field before parsing; that field's
            // listener parses it too, and its mirror back into this field changes nothing, so no
            // further events fire.
            txtLength.setText(newValue.toUpperCase());
            if (tgtLengthTextField != null) {
                tgtLengthTextField.setText(txtLength.getText());
                ValidateParams();
            }
            if (!newValue.isEmpty()) {
                try {
                    length = Long.parseLong(txtLength.getText(), 16);
                    if (length > 0) {
                        nesoMemDemoParameter.setLength((int) length);
                    }
                    txtLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtLength.setStyle("-fx-text-inner-color: red;");
                }
                SaveInputValues();
                ValidateParams();
            } else {
               // A cleared field sets length to 0, which disables Copy for every memory side.
               length = 0;
               ValidateParams();
             }
          }
        });
        
        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5,5,5,28));
        vBox.getChildren().addAll(hbox,hbox2);
        vBox.setSpacing(5.0);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }
    
//     SOURCE PARAM DYNAMIC ADD VIEW FOR BLOCK RAM
    void ShowSrcParamsBRAM(){
        // Builds the Block RAM source pane; it works like the DDR pane but uses srcAddrBRAM and
        // the Block RAM base address as the hint.
        parameterPaneSrc.getChildren().clear();
        Label lblAddress = new Label ("Source Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(57.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if (srcAddrBRAM > -1) {
            txtAddress.setText(String.format("%X", srcAddrBRAM));
        }else{
             txtAddress.setPromptText(String.format("%X", basebramAddr));
        }
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox = new HBox(5.0);
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);
        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if(!newValue.isEmpty()){
                    try {
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if(srcAddrBRAM > -1){
                            nesoMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                    txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                }
                else
                {
                    // A cleared field unsets the Block RAM source address.
                    srcAddrBRAM = -1;
                    ValidateParams();
                }
            }
        });
        Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        if(length > 0){
            txtLength.setText(String.format("%X",length));
        }
        else
        {
           txtLength.setPromptText("0");
        }
        srcLengthTextField = txtLength;
        lblHexPrefix2.setPadding(new Insets(5,0,3,3));
        HBox hbox2 = new HBox(5.0);
        hbox2.getChildren().addAll(lblLength,lblHexPrefix2,txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
             // Mirrors the length into the target field in the same way as the DDR pane.
             txtLength.setText(newValue.toUpperCase());
             if(tgtLengthTextField != null){
                 tgtLengthTextField.setText(txtLength.getText());
                 ValidateParams();
              }
            if(!newValue.isEmpty()){
                try{
                    length = Long.parseLong(txtLength.getText(), 16);
                    if(length > 0)
                    {
                        nesoMemDemoParameter.setLength((int) length);
                    }
                    txtLength.setStyle("-fx-text-inner-color: black;");
                }catch(NumberFormatException nfe){
                        txtLength.setStyle("-fx-text-inner-color: red;");
                }
                SaveInputValues();
                ValidateParams();
            }
            else
            {
               length = 0;
               ValidateParams();
              }
           }
        });    
        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5,5,5,28));
        vBox.getChildren().addAll(hbox,hbox2);
        vBox.setSpacing(5.0);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
        
    }
 
//    TARGET PARAM DYNAMIC ADD VIEW FOR FILE 
    void ShowTgtParamsFile(){
        // Builds the file target pane. chkBoxVerify is replaced with a new box, so the Verify
        // state read by onButtonCopy comes from this pane.
        parameterPaneTgt.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblSpace = new Label("");
        chkBoxVerify = new CheckBox("Verify");
        if(checkVerify != null){
        // Boolean.valueOf is true only for "true" in any letter case; any other saved string
        // unchecks the box.
        chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        }
        else
        {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("Source-Adress");
        // Each toggle updates checkVerify and the model and saves at once.
        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                 if(newValue == false)
                 {
                     checkVerify = "false";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);
                 }else{
                     checkVerify = "true";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);
                   }
                SaveInputValues();
            }        
        });
        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");
        // The saved target path is reused; the file does not need to exist yet.
        if(tgtFileName != null){
        tgtFile = new File(tgtFileName);
        if(tgtFile != null && tgtFile.getName() != null){
            lblFileName.setText(tgtFile.getName());
            // Runs with the previous destinationvalue; getDefualtDestinationData validates again
            // after setting the new one.
            ValidateParams();
        }
        }
        else
        {
            tgtFile = null;
        }
        openFilButton.setOnAction(new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event) 
               {
                 FileChooser fileChooser = new FileChooser();
                 fileChooser.setInitialFileName("data.bin");
                 // showSaveDialog returns null on cancel, which clears tgtFile and disables
                 // Copy.
                 tgtFile = fileChooser.showSaveDialog(null);
                 ValidateParams();
                 if(tgtFile != null){
                     if(tgtFile != null && tgtFile.getName() != null){
                         lblFileName.setText(tgtFile.getName());
                         // Only the path is stored; the file itself is written by the copy worker.
                         nesoMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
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
        vBox.setSpacing(5.0);
        vBox.setAlignment(Pos.CENTER);
        // lblSpace is an empty label used as a vertical gap before the Verify box.
        vBox.getChildren().addAll(lblFileName,openFilButton,lblSpace,hbox);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox,0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);   
    }
    
//    TARGET PARAM DYNAMIC ADD VIEW FOR DDR SDRAM
    void ShowTgtParamsDDR(){
        // Builds the DDR target pane with a new Verify box and hex address and length fields tied
        // to tgtAddrDDR and the shared length.
        parameterPaneTgt.getChildren().clear();
        chkBoxVerify = new CheckBox("Verify");
        if(checkVerify != null){
        chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        }
        else
        {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("common-label-header3-black");    
        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                 if(newValue == false)
                 {
                     checkVerify = "false";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);
                 }else{
                     checkVerify = "true";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);

                   }
                 SaveInputValues();
            }
           });
        Label lblAddress = new Label ("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if(tgtAddrDDR > -1){
            txtAddress.setText(String.format("%X",tgtAddrDDR));
        }else{
            txtAddress.setPromptText(String.format("%X",baseddrAddr));
         }
        HBox hbox = new HBox(5.0);
        lblHexPrefix.setPadding(new Insets(5,0,3,3));
        hbox.getChildren().addAll(lblAddress,lblHexPrefix,txtAddress);
        txtAddress.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
            txtAddress.setText(newValue.toUpperCase());
            if(!newValue.isEmpty()){
                try{
                    // Hex parse of the destination address; a cleared field unsets it below.
                    tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                    if(tgtAddrDDR > -1)
                    {
                        nesoMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
                    }
                    txtAddress.setStyle("-fx-text-inner-color: black;");
                }catch(NumberFormatException nfe){
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                }
                SaveInputValues();
                ValidateParams();
            }
            else{
                 tgtAddrDDR = -1;
                 ValidateParams();
             }
            }
        });
        Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        // The direct setDisable here is superseded by the ValidateParams call in
        // getDefualtDestinationData after this pane is built; the warning still appears in the
        // log.
        if(length > 0){
            txtLength.setText(String.format("%X",length));
            if(SIZE_MEGA < tgtAddrDDR + length){
                AddLog("WARNING: Length exceeds size of memory mapped region!");
                btnCopy.setDisable(true);
                }
                else
                {
                    btnCopy.setDisable(false);
                }  
        }
        else{
            txtLength.setPromptText("0");
        }
        // Registered so that source length edits are mirrored here.
        tgtLengthTextField = txtLength;
        HBox hbox2 = new HBox(5.0);
        lblHexPrefix2.setPadding(new Insets(5,0,3,3));
        hbox2.getChildren().addAll(lblLength,lblHexPrefix2,txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
             txtLength.setText(newValue.toUpperCase());
             // Mirrors into the source length field; its listener parses the same text and updates
             // length as well.
             if(srcLengthTextField != null){
                 srcLengthTextField.setText(txtLength.getText());
                 ValidateParams();
              }
            if(!newValue.isEmpty()){
                try{
                    length = Long.parseLong(txtLength.getText(), 16);
                    if(length > 0)
                    {
                        nesoMemDemoParameter.setLength((int) length);
                    }
                    // Same region check as ValidateParams: with SIZE_MEGA 0x1000, address 0xF00
                    // and length 0x200 give 0x1100, so Copy is disabled and the warning logged. In
                    // the other case ValidateParams decides.
                    if(SIZE_MEGA < tgtAddrDDR + length){
                        AddLog("WARNING: Length exceeds size of memory mapped region!");
                        btnCopy.setDisable(true);
                        }
                    else
                    {
                        btnCopy.setDisable(false);
                        ValidateParams();
                    }  
                    txtLength.setStyle("-fx-text-inner-color: black;");
                }catch(NumberFormatException nfe){
                        txtLength.setStyle("-fx-text-inner-color: red;");
                }
              // Saving happens only for non-empty text; an empty field sets length to 0 without
              // saving.
              SaveInputValues();
          }
            else
            {
               length = 0;
               ValidateParams();
          }
        }
      });
        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5,5,5,28));
        vBox.getChildren().addAll(hbox,hbox2,chkBoxVerify);
        vBox.setSpacing(5.0);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }
//    TARGET PARAM DYNAMIC ADD VIEW FOR BLOCK RAM
    void ShowTgtParamsBRAM(){
        // Builds the Block RAM target pane; like the DDR pane, but checked against bramRange and
        // hinted with the Block RAM base address.
        parameterPaneTgt.getChildren().clear();
        chkBoxVerify = new CheckBox("Verify");
        if(checkVerify != null){
        chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        }
        else
        {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("common-label-header3-black");    
        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                 if(newValue == false)
                 {
                     checkVerify = "false";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);
                 }else{
                     checkVerify = "true";
                     nesoMemDemoParameter.setCheckVerify(checkVerify);
                   }
                SaveInputValues();
          }
        });
        Label lblAddress = new Label ("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if(tgtAddrBRAM > -1){
            txtAddress.setText(String.format("%X",tgtAddrBRAM));
        }
        else{
            txtAddress.setPromptText(String.format("%X",basebramAddr));
        }
        lblHexPrefix.setPadding(new Insets(5,0,3,3));
        HBox hBox = new HBox(5.0);
        hBox.getChildren().addAll(lblAddress,lblHexPrefix,txtAddress);
        txtAddress.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
                txtAddress.setText(newValue.toUpperCase());
                if(!newValue.isEmpty()){
                try {
                     tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                    if (tgtAddrBRAM > -1) {
                        nesoMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
                    }
                    txtAddress.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtAddress.setStyle("-fx-text-inner-color: red;");
                }
                SaveInputValues();
                    ValidateParams();
                }
                else{
                    tgtAddrBRAM = -1;
                    ValidateParams();
                }   
            }
        });
        Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        // length >= 0 also shows 0 as text. With bramRange 0, a length of 0 passes this check,
        // while ValidateParams still rejects it.
        if(length >= 0){
            txtLength.setText(String.format("%X",length));
            if(bramRange < length){
                AddLog("WARNING: Length exceeds size of memory mapped region!");
                btnCopy.setDisable(true);
                }
                else
                {
                    btnCopy.setDisable(false);
                }
        }
        else
        {
        txtLength.setPromptText("0");
        }
        tgtLengthTextField = txtLength;
        lblHexPrefix2.setPadding(new Insets(5,0,3,3));
        HBox hBox2 = new HBox(5.0);
        hBox2.getChildren().addAll(lblLength,lblHexPrefix2,txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue)
            {
             txtLength.setText(newValue.toUpperCase());
             if(srcLengthTextField != null){
                 srcLengthTextField.setText(txtLength.getText());
                 ValidateParams();
              }
            if(!newValue.isEmpty()){
            try{
                length = Long.parseLong(txtLength.getText(), 16);
                if(length > 0)
                {
                    nesoMemDemoParameter.setLength((int) length);
                }
                // Length alone is compared with bramRange, as in ValidateParams; with bramRange
                // 0x800, 0x801 logs the warning.
                if(bramRange < length){
                    AddLog("WARNING: Length exceeds size of memory mapped region!");
                    btnCopy.setDisable(true);
                    }
                else
                {
                    btnCopy.setDisable(false);
                    ValidateParams();
                }
                txtLength.setStyle("-fx-text-inner-color: black;");
            }catch(NumberFormatException nfe){
                    txtLength.setStyle("-fx-text-inner-color: red;");
            }
            SaveInputValues();
          }
          else
          {
             length = 0;
             ValidateParams();
          }
        } 
     });     
        VBox vBox = new VBox();
        vBox.setPadding(new Insets(5,5,5,28));
        vBox.getChildren().addAll(hBox,hBox2,chkBoxVerify);
        vBox.setSpacing(5.0);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }
    
   
 /**
  * Two lowercase hex digits per byte: {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives
  * "".
  */
 private static String byteArrayToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for(byte b: bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
    
    /**
     * Closes the board link, reloads the configuration, builds a BitStream from the entry's
     * bitstream path and starts a NesoConfigurator thread; its progress arrives in prog_update,
     * whose actions 4 and 5 release the page.
     */
    private void ProgramDevice() throws InterruptedException
        {
            // This is set before anything can fail, so once a download has started a second
            // failed ping in onButtonCopy does not start another download.
            configcount = 1;
          String bitfileName = null;
          // The link opened by onButtonCopy is closed here; the next Copy press opens it again.
          xbLite.XBLiteClose();
          File NesoConfigurationSetup1 = new File("./data/config/NesoAutoConfiguration.xml");
          if (NesoConfigurationSetup1.exists()) {
           try {
                JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // On a parse error nesoConfiguration keeps the model loaded by
                // setMemoryParameters, unlike there, where an empty model replaces it.
                nesoConfiguration = (NesoconfigurationSetupModel) unmarshaller.unmarshal(NesoConfigurationSetup1);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
          }else {
            nesoConfiguration = new NesoconfigurationSetupModel();
          }
          ObservableList<NesoConfigurationSetup> configurationSetupList = nesoConfiguration.GetConfigurationSetupList();
          // With j at its initial 0, the first setup entry supplies the bitstream path. An empty
          // list throws inside the try below, and its catch ends the attempt.
        try {
          bitfileName = configurationSetupList.get(j).getBitStreamAbsoluteFilePath();
          File bitFile = new File(bitfileName);
          BitStream bitStream = new BitStream(bitFile);
          NesoConfigurationSetup nesoConfigSetup = new NesoConfigurationSetup(bitStream);
                NesoConfigurator conf = new NesoConfigurator(this.deviceInfo, nesoConfigSetup, true);
                // The callback is set before the thread starts, so every progress report from the
                // run reaches this controller.
                conf.InitConfigurator();
                conf.setProgressCallback(this);
                Thread configThread = new Thread(conf);
                AddLog("Attempting to download Memory Demo bitstream...");
                configThread.start();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                // The download did not start, so another attempt is allowed. runProgDevice is
                // cleared while Copy is still disabled, so its listener does not press Copy, and
                // then the controls are unlocked.
                configcount = 0;
                runProgDevice.set(false);
                CopyinProgress.set(false);
            }
        }
    @Override
	public void progDone(double progress, String log) {
		// Each report moves the bar and logs its text. The run ends only on exact message matches:
		// "Write Successful" without Verify, or one of the three verification messages with it, so
		// changing the worker's wording would leave the page locked.
		progIndicator.setProgress(progress);
		if (log != null)
			AddLog(log);
		if (!enabledVerify) {
			if ("Write Successful".equals(log)) {
				CopyinProgress.set(false);
			}
		} else {
			if ("Verification completed successfully...".equals(log) || "Verification failed...".equals(log)
					|| "Verification failed because the data exceeds memory size...".equals(log)) {
                            CopyinProgress.set(false);
                            configurationStatus.setVisible(true);
                            statusImageView.setVisible(true);
				// The success message is the only one of the three containing "successfully", so
				// this picks the green result.
				if (log.contains("successfully")) {
					configurationStatus.setText("Transfer completed!");
					configurationStatus.setStyle("-fx-text-fill: #7ab800;");
					statusImageView.setImage(new Image(
							getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
				} else {
					configurationStatus.setText("Transfer failed!");
					configurationStatus.setStyle("-fx-text-fill: red;");
					statusImageView.setImage(new Image(
							getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
				}
			}
		}

	}

	@Override
	public void prog_update(int action, double Progress) {
            // Progress comes in percent, so 50 sets the bar to 0.5. A drop from the previous value
            // ends a phase and the action code picks the message: previous 100 and now 0 with
            // action 2 logs the download message. A drop with action 3 also logs the reboot wait.
            Boolean status = false;
            currentValue = Progress;
            progIndicator.setProgress(Progress / 100);
            // On the first call preValue is 0.0, so no phase can be reported yet.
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
          }
         }
            preValue = currentValue;
            if (status)
            {
             AddLog("Waiting for Device to reboot...");

            }
        // CopyinProgress is cleared before runProgDevice, so when runProgDevice's listener runs
        // Copy is already enabled and it schedules the retried Copy after the reboot pause.
        if((action == 4) || (action == 5)){
            ProgramInProgress.setValue(false);
            CopyinProgress.set(false);
            runProgDevice.set(false);
        }
    }
    @Override
    public void iAmDone(int action, int Progress) {

           // Any call throws UnsupportedOperationException; this controller handles progress and
           // completion in progDone and prog_update.
           throw new UnsupportedOperationException("Not supported yet.");

       }
   
}
