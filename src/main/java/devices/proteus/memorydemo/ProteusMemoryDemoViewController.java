/*
 * Drives the memory-transfer demo page. The user picks a source (random data, a hex byte pattern,
 * a file, DDR SDRAM or Block RAM) and a destination (a file, DDR SDRAM or Block RAM), fills in hex
 * parameters and starts a copy. Each side choice reloads saved parameters from an XML file in the
 * user's home folder, rebuilds that side's input panel and reruns ValidateParams, and panel
 * listeners write each accepted value back to the same file. onButtonCopy opens and pings the
 * board, then hands buffers and addresses to a worker thread that reports through progDone. If the
 * ping fails, runProgDevice starts a bitstream download through ProgramDevice, whose progress
 * arrives in prog_update and whose end re-fires Copy. CopyinProgress is the shared lock flag that
 * disables the page while either task runs, and setDeviceInfo must be called before Copy so the
 * board handle exists.
 */
package devices.proteus.memorydemo;

import bitstream.BitStream;

import com.numato.ic.IC;
import com.numato.ic.ICBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.proteus.configuration.ProteusConfigurationSetup;
import devices.proteus.configuration.ProteusConfigurator;
import devices.proteus.configuration.ProteusconfigurationSetupModel;
import devices.proteus.deviceinfo.ProteusDeviceInfo;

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
import javafx.scene.control.ComboBox;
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
 * Serves as FXML controller and as callback for two background tasks: the copy worker reports
 * through progDone and the bitstream configurator through prog_update. Both callbacks end their
 * locked phase by setting CopyinProgress to false.
 */
public class ProteusMemoryDemoViewController implements Initializable, ProteusDemoProgress.MemoryDemoCallBack, ProteusConfigurator.Callback {

    /**
     * Configuration model read from the auto-configuration XML. Entry j of its setup list supplies
     * the base addresses and memory ranges used for prompts and range checks. It is loaded in
     * setMemoryParameters and loaded again in ProgramDevice.
     */
    ProteusconfigurationSetupModel proteusConfiguration;
    /**
     * Single parameter object persisted by SaveInputValues. Each panel listener sets one field on
     * it and then writes the whole object. getDefualtSourceData and getDefualtDestinationData
     * replace it with the copy read from disk, so the fields of both sides are kept together in
     * one file.
     */
    ProteusMemoryDemoParameters proteusMemDemoParameter = new ProteusMemoryDemoParameters();
    /**
     * True while a transfer or a bitstream download runs. The listener in initialize locks the
     * copy and clear buttons, both parameter panes, the back button and global input when it turns
     * true, and releases them when it turns false. progDone, prog_update and the failure paths of
     * ProgramDevice are where it turns false.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true); // For device programming
    Boolean leaveFunct = false;
    /**
     * Set to 1 by ProgramDevice. A later failed ping in onButtonCopy sees 1 and returns after
     * logging instead of starting another download, so this controller makes one download attempt.
     */
    int configcount = 0;
    /**
     * Percent value from the previous prog_update call; prog_update compares it with currentValue
     * to spot a fall, which marks the end of a programming stage.
     */
    double preValue = 0d;
    double currentValue = 0d;
    /**
     * Trigger for the download path. True starts ProgramDevice, and false (set from prog_update on
     * actions 4 and 5) schedules the retry of Copy. Because a ChangeListener fires only when the
     * value actually changes, it must go back to false before another true can start a second
     * download.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);
    private byte[] srcBuffer;
    /**
     * Source and destination type codes handed to the progress worker. Destination codes reuse the
     * numbers of the matching source codes (file 3, DDR 4, Block RAM 5), so a DDR to DDR copy
     * passes 4 and 4.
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
     * Upper bound for tgtAddrDDR + length, copied from ddrRange in setMemoryParameters. It stays 0
     * until a configuration entry is read. While it is 0, every DDR destination fails the range
     * test, because a valid address plus a positive length gives a positive sum.
     */
    private long SIZE_MEGA;
    /**
     * The base addresses appear as prompt text in empty address fields. The ranges feed the
     * destination checks: ddrRange through SIZE_MEGA, and bramRange directly. All four stay 0 when
     * the configuration list is empty.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private DoubleProperty Progress;
    /**
     * Length field of the panel currently built on each side, or null before that side has shown
     * one. Each length listener copies its text into the opposite field, and that field's listener
     * copies it back. The round trip stops because the second write carries equal text and raises
     * no change event.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;
    
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;

    /**
     * Copied from the Verify checkbox when Copy is pressed; progDone uses it to decide which log
     * message ends the transfer.
     */
    private boolean enabledVerify = true;

    private boolean enableCopy = false;
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;
    private DeviceInfo deviceInfo;
    private ICBoardInfo boardInfo;
    private IC ic;
    private Path Path;
    /**
     * Transfer length in bytes, shared by the source and destination panels and entered as hex
     * text; 0 means unset. Example: the text 800 parses to 2048.
     */
    private long length;
    /**
     * Memory addresses parsed from hex fields. -1 means unset, which ValidateParams rejects and
     * which makes the panels show the base address as a prompt.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    /**
     * Byte offset into the source file, parsed as hex. It defaults to 0, and a negative value
     * fails validation.
     */
    private long srcFileOffset;
    /**
     * Comma-separated hex bytes as typed, such as 00,55,AA,FF; bytesPattern holds the parsed form
     * and byteValues the split items.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    /**
     * Size of the chosen source file, used only to flag an offset past its end.
     */
    private long fileLength;
    /**
     * Verify setting persisted as the text true or false. It is null until read from the file or
     * toggled, and while null the checkbox starts selected.
     */
    private String checkVerify;
    private String byteValues[];
    /**
     * fileBuffer holds the whole source file, read when the file is chosen or restored rather than
     * when Copy runs; bytesPattern holds the parsed pattern.
     */
    private byte[] fileBuffer, bytesPattern;

    private byte randomBuffer[];
    int j = 0; // configuration id
    /**
     * ProteusConfigurationSetup here names the configuration XML file. srcFile and tgtFile are the
     * chosen files and stay null until picked or restored from a saved path.
     */
    File ProteusConfigurationSetup, tgtFile, srcFile;

    @FXML
    private ComboBox<String> comboSrc;
    @FXML
    private ImageView imgSrc;
    @FXML
    private AnchorPane parameterPaneSrc;
    @FXML
    private ImageView imgTgt;
    @FXML
    private AnchorPane parameterPaneTgt;
    @FXML
    private ComboBox<String> comboTgt;
    @FXML
    private TextArea txtLog;
    @FXML
    private CheckBox chkBoxVerify;
    @FXML
    private Button btnCopy;
    @FXML
    private ProgressBar progIndicator;
    @FXML
    private Button btnClrLog;

    ProteusDemoProgress proteusdemoProgress = new ProteusDemoProgress(progIndicator);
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
    
    /**
     * Trimmed text of the chosen source and destination buttons, null until a choice is made.
     * These strings select the panel, the validation rules and the branch in onButtonCopy, so they
     * must match the case labels exactly.
     */
    String sourcevalue;
    String destinationvalue;
    /**
     * Host layout set through setBorderPane. backtoDevoceInfoOnAction swaps its center, so it must
     * be set before that button is used.
     */
    BorderPane borderPane;
    
    DropShadow dropShadow;
    
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
    /**
     * Log pane state for the toggle: 0 while shown, 1 while hidden.
     */
    int showl = 0;

    /**
     * Each click flips showl and swaps the icon to match the new visibility of the log pane.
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
     * Builds the device information view for the same DeviceInfo and puts it in the center of
     * borderPane, replacing this page; the handler throws if the view cannot be built.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        ProteusDeviceInfo proteusDeviceInfo = new ProteusDeviceInfo(deviceInfo,borderPane);
                anchorPane = proteusDeviceInfo.GetFeatureViewPane();

        borderPane.setCenter(anchorPane);
    }

    /**
     * Hover handlers here and below share one scheme: entering applies the dropShadow built in
     * initialize, and leaving removes it by setting the effect to null.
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
     * Opens the documentation page in the system browser through AWT Desktop; URI parse failures
     * and browse failures leave this handler as exceptions.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.example/proteus-kintex-7-usb-3-1-development-board/"));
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
    void onbtnSourceMouseEntered(MouseEvent event) {
        comboSrc.setEffect(dropShadow);
    }

    @FXML
    void onbtnSourceMouseExited(MouseEvent event) {
        comboSrc.setEffect(null);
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
     * Each source button marks itself with the highlight border and passes its trimmed label to
     * selectedItems, which resets the other source buttons and loads the matching panel.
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
     * Destination buttons go through selectedItemd, which only knows the three destination labels.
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
     * Resets the border of the other source buttons to the neutral colour; the caller has already
     * highlighted the chosen one. A label that matches no case resets nothing but still goes on to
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
        }

        getDefualtSourceData(newVal);
    }

    /**
     * Destination counterpart of selectedItems, working on the three destination buttons.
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
        }

        getDefualtDestinationData(newVal);
    }

    /**
     * Reloads the saved parameters from the XML in the user's home folder, then builds the source
     * panel from them. The load must come first, because every Show method reads these fields to
     * prefill its inputs. If unmarshalling fails, the error is logged and the fields keep the
     * values they held before.
     */
    public void getDefualtSourceData(String newVal) {
        File mimasa7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/ProteusMemDemoParameters.xml");
            if(mimasa7MemoryDemoParameters.exists()== true) {
                    try {
                        context1 = JAXBContext.newInstance(ProteusMemoryDemoParameters.class);
                        Unmarshaller unmarshaller = context1.createUnmarshaller();
                        // The loaded object replaces the in-memory one, so the next
                        // SaveInputValues also writes back the destination fields read from this
                        // file.
                        proteusMemDemoParameter = (ProteusMemoryDemoParameters) unmarshaller.unmarshal(mimasa7MemoryDemoParameters);
                        srcAddrDDR = proteusMemDemoParameter.getSrcAddrDDR();
                        length = proteusMemDemoParameter.getLength();
                        srcAddrBRAM = proteusMemDemoParameter.getSrcAddrBRAM();
                        srcFileOffset = proteusMemDemoParameter.getSrcFileOffset();
                        srcFileName = proteusMemDemoParameter.getSrcFileName();
                        dataPattern = proteusMemDemoParameter.getdataPattern();
                        
                    } catch (Exception e) {
                            IFCEException.LogStackTrace(e);
                    }
            } 
            else {
                // Without a saved file, the pattern, addresses and length are marked unset; the
                // file name and offset keep their current values.
                dataPattern = null;
                srcAddrDDR = -1;
                srcAddrBRAM = -1;
                length = 0;
            }
            
        // Each case clears parameterPaneSrc and builds the inputs and listeners for that source.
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
        }

        source.setText(newVal);
        sourcevalue = newVal;
        // Validation runs only after sourcevalue is set. Progress and status are reset so that a
        // result from an earlier transfer does not show against the new choice.
        ValidateParams();
        progIndicator.setProgress(0d);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

    }

    /**
     * Uses the same load-then-build order as getDefualtSourceData, for the destination side. The
     * checkVerify value read here preselects the Verify box that the panel creates.
     */
    public void getDefualtDestinationData(String newVal) {
        File mimasA7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/ProteusMemDemoParameters.xml");  
            if(mimasA7MemoryDemoParameters.exists()== true) {
                    try {
                        context1 = JAXBContext.newInstance(ProteusMemoryDemoParameters.class);
                        Unmarshaller unmarshaller = context1.createUnmarshaller();
                        proteusMemDemoParameter = (ProteusMemoryDemoParameters) unmarshaller.unmarshal(mimasA7MemoryDemoParameters);
                        tgtAddrDDR = proteusMemDemoParameter.getTgtAddrDDR();
                        tgtAddrBRAM = proteusMemDemoParameter.getTgtAddrBRAM();
                        checkVerify = proteusMemDemoParameter.getCheckVerify();
                        tgtFileName = proteusMemDemoParameter.getTgtFileName();
                        
                    } catch (Exception e) {
                            IFCEException.LogStackTrace(e);
                    }
            } 
            else {
                // Without a saved file only the destination addresses are reset; checkVerify and
                // tgtFileName keep their values.
                tgtAddrDDR = -1;
                tgtAddrBRAM = -1;
                
            }
            
            // Every destination panel creates a fresh chkBoxVerify, which replaces the reference
            // that onButtonCopy reads.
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
        ValidateParams();
        progIndicator.setProgress(0d);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

    }

    /**
     * Starts a transfer. It opens and pings the board; if the first ping fails, it starts a
     * bitstream download instead and returns, and the end of that download re-fires this button.
     * On success it locks the page and runs the chosen source and destination pair in a worker
     * thread that reports to progDone. ic must exist, so setDeviceInfo with a non-null DeviceInfo
     * has to run first.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0d);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

        // Captured now, so progDone judges the end of this transfer by the setting in force when
        // it started.
        if (chkBoxVerify.isSelected()) {
            enabledVerify = true;
        } else {
            enabledVerify = false;
        }
        
        ic.Open();
           AddLog("Connecting to device...");
            // A failed ping after a download attempt (configcount 1) only logs and returns,
            // leaving the page unlocked. Otherwise the page is locked and runProgDevice turns
            // true, which makes its listener call ProgramDevice on this thread.
            if(ic.Ping()==false)
            {
            AddLog("Connection failed...");
                 if(configcount==1)
                 {
                   return;   
                 }
                 else
                 {
                // Not reachable yet: download the memory demo bitstream first
                CopyinProgress.set(true);
                runProgDevice.set(true);
                return;  
                 }
           
            }
            
        // The page is locked before the worker starts and is released when progDone sees an end
        // message.
        CopyinProgress.set(true);
        // The fifteen branches cover every pair of the five sources and three destinations the
        // buttons offer. Each branch builds one worker with the offsets, length, buffer and type
        // codes of its pair, then starts it on a new thread with this controller as the callback.
        if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // The random buffer is sized from length cast to int. ValidateParams limits a random
            // source to 1 through Integer.MAX_VALUE bytes, so the cast keeps the value. Example:
            // length 0x800 gives 2048 random bytes.
            randomBuffer = new byte[(int)length];
            new Random().nextBytes(randomBuffer);

            // checkVerify is updated here, but the worker receives the checkbox state directly.
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Random Data".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            randomBuffer = new byte[(int)length];
            new Random().nextBytes(randomBuffer);

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Random Data".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            randomBuffer = new byte[(int)length];
            new Random().nextBytes(randomBuffer);

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // No device read happens in this branch: a zeroed buffer of length bytes goes to the
            // worker together with srcAddrDDR and SRC_DDR.
            byte srcQuad[] = new byte[(int)length];

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrDDR, 0, length, srcQuad, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            // Reads length bytes at srcAddrDDR on the calling thread before the worker starts. If
            // the read equals an all-zero array of that length, the fresh zero array is used. Any
            // other result, including one of a different length, is used as returned.
            byte[] readDDR = ic.Read((int)srcAddrDDR, (int)length);
            byte[] srcQuad = new byte[(int)length];
            if (!Arrays.equals(readDDR, new byte[(int)length])) {
                srcQuad = readDDR;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrDDR, tgtAddrDDR, length, srcQuad, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            byte[] readDDR = ic.Read((int)srcAddrDDR, (int)length);
            byte[] srcQuad = new byte[(int)length];
            if (!Arrays.equals(readDDR, new byte[(int)length])) {
                srcQuad = readDDR;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrDDR, tgtAddrBRAM, length, srcQuad, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // Same read-ahead as the DDR branches, from srcAddrBRAM. In this to-file case the read
            // data or a zero buffer goes to the worker, chosen as in the DDR branches.
            byte[] readBRAM = ic.Read((int)srcAddrBRAM, (int)length);
            byte[] srcQuad = new byte[(int)length];
            if (!Arrays.equals(readBRAM, new byte[(int)length])) {
                srcQuad = readBRAM;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrBRAM, 0, length, srcQuad, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            byte[] readBRAM = ic.Read((int)srcAddrBRAM, (int)length);
            byte[] srcQuad = new byte[(int)length];
            if (!Arrays.equals(readBRAM, new byte[(int)length])) {
                srcQuad = readBRAM;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrBRAM, tgtAddrDDR, length, srcQuad, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            byte[] readBRAM = ic.Read((int)srcAddrBRAM, (int)length);
            byte[] srcQuad = new byte[(int)length];
            if (!Arrays.equals(readBRAM, new byte[(int)length])) {
                srcQuad = readBRAM;
            }

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, srcAddrBRAM, tgtAddrBRAM, length, srcQuad, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);

            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";

            }

            //, long srcOffset, long tgtOffset, long length, byte[] srcBuffer, int srcType, int destType, boolean verify, File srcFile, File tgtFile, long srcFileOffset
            ProteusDemoProgress demoProgress = new ProteusDemoProgress(ic, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);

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
     * Runs once after FXML injection. It builds the shared hover effect, hides the status and
     * disables Copy. It then wires three listeners: log auto-scroll, the runProgDevice download
     * trigger and the CopyinProgress page lock.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                dropShadow = new DropShadow();
                dropShadow.setOffsetY(1.0);
                dropShadow.setOffsetX(1.0);
                dropShadow.setColor(Color.web("#9055a2"));

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        btnCopy.setDisable(true); // Disabled until source and destination are chosen
        txtLog.setStyle("font-family: Roboto; font-size: 14px;"
                + "-fx-text-fill: #606571;");
        // Each text change scrolls the log to the bottom so the newest line stays in view.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal, Object newVal) {
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });

        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A change to true comes from onButtonCopy after a failed ping; ProgramDevice then
                // runs on the thread that set the property.
                if (newValue) {
                    try {
                        ProgramDevice();

                    } catch (InterruptedException ex) {
                        Logger.getLogger(ProteusMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        // Both branches bind the two parameter panes to CopyinProgress. bind replaces any existing
        // binding, so repeating it does not stack bindings, and the panes follow every later
        // change.
        CopyinProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    parameterPaneSrc.disableProperty().bind(CopyinProgress);
                    parameterPaneTgt.disableProperty().bind(CopyinProgress);
                    // Global input is switched through the shared IfceUtil instance, so every true
                    // must be followed by a false, or input stays off beyond this page.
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
     * Enables the copy button only when both a source and a destination are chosen and each side
     * has its required values. An address of -1 means unset, as do a null file or pattern and a
     * length of 0. A DDR or Block RAM destination must also fit its memory range.
     */
    private void ValidateParams() {

        // Both flags are cleared first, so a stale true from an earlier choice cannot enable Copy.
        if (sourcevalue == null || destinationvalue == null) {
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
        } else {
            srcenableCopy = false;
            tgtenableCopy = false;

            if (null != sourcevalue) {
                switch (sourcevalue) {
                    case "File":
                        // The offset is compared only with zero here. An offset past the end of
                        // the file is flagged by the file panel, in red and in the log.
                        if (srcFile != null && srcFileOffset >= 0) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Random Data":

                        // Random data needs a positive length within the int range, and DDR and
                        // Block RAM need a positive length.
                        if (length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // DDR and Block RAM sources need a non-negative address and a positive
                        // length; neither address is checked against a range on the source side.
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
                        // Only the text is checked. The panel listener sets dataPattern only after
                        // every item parses, so a non-null value set there matches bytesPattern.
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
                        // Example: tgtAddrDDR 0x100, length 0x800 and SIZE_MEGA 0x1000 give 0x900,
                        // which is within range. An address of 0xF00 gives 0x1700 and fails.
                        if (tgtAddrDDR >= 0 && length > 0 && tgtAddrDDR + length <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        // Only length is compared with bramRange; the address enters only through
                        // the non-negative test. Example: length 0x400 with bramRange 0x800 passes
                        // for any address from 0 upward.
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

        }
    }

    /**
     * Writes the whole parameter object as indented UTF-8 XML to the user's home folder, replacing
     * the file. Listeners call it after most edits, even when a parse failed, so the file tracks
     * the last accepted values. Errors, such as a missing folder, are logged and not rethrown.
     */
    private void SaveInputValues()  {      
       
        try
        {            
            context1 = JAXBContext.newInstance(ProteusMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // try-with-resources closes the writer even if marshalling throws.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home")+ "/.numatolab/ifce/ProteusMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(proteusMemDemoParameter, writer);
            }
        }
        catch(Exception e)
        {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Builds the board handle before reading the configuration. It must run before Copy, because
     * onButtonCopy uses ic.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        Initializeic();
        setMemoryParameters();

    }
    
    /**
     * Shows the device name and loads the configuration file, falling back to an empty model when
     * the file is missing or unreadable. With at least one entry, entry j supplies the base
     * addresses and ranges, and SIZE_MEGA takes ddrRange; with no entries they stay as they were.
     * Without deviceInfo nothing happens.
     */
    public void setMemoryParameters()
    {
        if (deviceInfo != null)
        {
            lblDeviceName.setText(deviceInfo.getDeviceName());
            // The path is relative to the process working directory.
            ProteusConfigurationSetup = new File("./data/config/ProteusAutoConfiguration.xml");
            if(ProteusConfigurationSetup.exists() == true){
            try {
                JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                proteusConfiguration = (ProteusconfigurationSetupModel) unmarshaller.unmarshal(ProteusConfigurationSetup);

            } catch (Exception e) {
               IFCEException.LogStackTrace(e);
               proteusConfiguration = new ProteusconfigurationSetupModel();
            }
        } else {
                proteusConfiguration = new ProteusconfigurationSetupModel();
        }

        ObservableList<ProteusConfigurationSetup> configurationSetupList = proteusConfiguration.GetConfigurationSetupList();
        if (configurationSetupList.size() > 0) {
            baseddrAddr = configurationSetupList.get(j).getBaseddrAddr();
            basebramAddr = configurationSetupList.get(j).getBasebramAddr();
            ddrRange = configurationSetupList.get(j).getDdrRange();
            bramRange = configurationSetupList.get(j).getBramRange();
            SIZE_MEGA = ddrRange;
        }
            }
    }
    
    /**
     * Builds the board handle from the device serial number with the fixed suffix appended. The
     * handle is opened later, in onButtonCopy. With no deviceInfo, ic stays unset.
     */
    public void Initializeic() {

        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            serialNumber = serialNumber + "U3";
        
            boardInfo = new ICBoardInfo("", serialNumber, 0, 0, 0);
            ic = new IC(boardInfo);

        }
    }

    /**
     * Appends one line; the listener added in initialize then scrolls to it.
     */
    public void AddLog(String Text) {
        txtLog.appendText(Text + "\n");
    }

    /**
     * Builds the random-data source panel: a single hex length field. It is prefilled from length
     * and mirrored into the destination length field when one exists; otherwise it shows an
     * example value as a prompt.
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
        lblPreFixHex.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        TextField txtRandomLength = new TextField();
        txtRandomLength.setPrefWidth(80);
        txtRandomLength.setPrefHeight(35);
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
                // If newValue has lower-case letters, this setText reenters the listener with the
                // upper-case text. Setting equal text raises no further change, so the nesting
                // stops after one level.
                txtRandomLength.setText(newValue.toUpperCase());

                try {
                    // Example: 7FF gives 2047. Bad hex such as 8G keeps the previous length and
                    // turns the text red. An input of 0 sets length to 0 without saving it to the
                    // parameters, and validation then disables Copy.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        proteusMemDemoParameter.setLength(length);
                    }
                    if (tgtLengthTextField != null) {
                        // Mirrors the parsed value in lower-case hex. The destination listener
                        // upper-cases it and writes it back here, where it equals this text, so
                        // the exchange stops.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }

                    txtRandomLength.setStyle("-fx-text-inner-color: black;");

                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");

                }
                // Saves and validates on every change, including failed parses.
                SaveInputValues();
                ValidateParams();

            }
        });
        HBox hBox = new HBox(5);
        hBox.getChildren().addAll(lblRandomLength, lblPreFixHex, txtRandomLength);
        VBox vBox = new VBox(5);
        vBox.getChildren().addAll(hBox);

        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 30.0));
        
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Builds the data-pattern source panel: one text field of comma-separated hex bytes. A saved
     * pattern is parsed straight away, so bytesPattern is ready even if the user never edits the
     * field.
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
        lblPreFixHex.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        TextField txtDataPattern = new TextField();
        txtDataPattern.setPrefWidth(80);
        txtDataPattern.setPrefHeight(35);
        if (dataPattern != null) {
            txtDataPattern.setText(dataPattern);
            // split the comma separated sequence of Bytes
            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
            // allocate pattern array based on the size of the 'byteValues' array
            bytesPattern = new byte[byteValues.length];

            // iterate over the 'byteValues' array and convert to bytes into 'pattern' array
            for (int i = 0; i < bytesPattern.length; i++) {
                // Each item is parsed as base 16 and narrowed to a byte, keeping the low 8 bits:
                // FF gives 255 and then -1, and 1FF gives 511 and also -1. Patterns saved by the
                // listener below have already passed this parse.
                bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
            }
            if (tgtLengthTextField != null) {
                // The destination length shows the pattern's byte count, for example 4 for four
                // items.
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
                // Empty text clears the pattern without saving, so validation disables Copy while
                // the file keeps the last good pattern.
                if (!newValue.isEmpty()) {
                    try {
                        // The text is stored only after it parses. On a parse error the pattern
                        // is cleared, so ValidateParams disables the copy.
                        dataPattern = txtDataPattern.getText();

                        // split the comma separated dataPattern string into the 'byteValues' array
                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                        // allocate pattern array based on the size of the 'byteValues' array
                        bytesPattern = new byte[byteValues.length];

                        // iterate over the 'byteValues' array and convert to bytes into 'pattern' array
                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                        }
                        // The parameter is set only after the loop has finished, so this listener
                        // does not persist a pattern that failed to parse.
                        proteusMemDemoParameter.setdataPattern(dataPattern);
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }
                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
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
        }  
    );
                vBox.setSpacing(5);

        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 30.0));
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Builds the file source panel: a file name label, an open button and a hex offset field. A
     * saved path is reopened and the whole file read into fileBuffer now, so Copy later uses the
     * contents as they were read at this point.
     */
    void ShowSrcParamsFile() {
        parameterPaneSrc.getChildren().clear();
        //---- File system option
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblOffset = new Label("Source Offset");
        lblOffset.setPrefWidth(57);
        lblOffset.setPrefHeight(39);
        lblOffset.setWrapText(true);
        lblOffset.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.setPadding(new Insets(5.0, 5.0, 5.0, 5.0));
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
                    // Paths.get with an empty first element resolves to the absolute path. A read
                    // failure is logged and leaves fileBuffer and fileLength as they were.
                    fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                    fileLength = srcFile.length();
                } catch (IOException ex) {
                    Logger.getLogger(ProteusMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                }
                ValidateParams();

            }
        } else {
            srcFile = null;
        }
        // srcFileOffset is 0 by default, so the field shows 0 unless a negative value was set.
        if (srcFileOffset > -1) {
            txtOffset.setText(String.format("%X", srcFileOffset));
        } else {
            txtOffset.setPromptText("0");
        }
        // Example: an offset of 0x2000 against a 4096-byte (0x1000) file is flagged red and
        // logged; whether Copy is enabled still depends only on ValidateParams.
        if (srcFileOffset > fileLength) {
            txtOffset.setStyle("-fx-text-inner-color: red;");
            AddLog("Offset exceeds the file size...");
        } else {
            txtOffset.setStyle("-fx-text-inner-color: black;");
        }

        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // A cancelled dialog returns null and clears srcFile; the ValidateParams call
                // right after disables Copy before the null check runs.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();
                if (srcFile != null && srcFile.getName() != null) {
                    lblFileName.setText(srcFile.getName());
                    srcFileName = srcFile.getAbsolutePath();
                    proteusMemDemoParameter.setSrcFileName(srcFileName);
                    try {
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(ProteusMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    SaveInputValues();
                    ValidateParams();

                }
            }
        });

        // Unlike the other hex fields, this listener parses only text without lower-case letters.
        // Lower-case input is replaced by its upper-case form, which is parsed in the nested call
        // that the replacement triggers. Empty text fails the parse and shows red, keeping the
        // last offset. -1 parses but is not stored in the parameters, and it fails validation.
        txtOffset.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                boolean dirty = false;

                Pattern p = Pattern.compile("[a-z]");
                Matcher m = p.matcher(newValue);
                if (m.find()) {
                    dirty = true;
                }
                // changing to upper case
                if (dirty) {
                    txtOffset.setText(newValue.toUpperCase());
                }
                if (dirty == false) {
                    try {
                        txtOffset.setStyle("-fx-text-inner-color: black;");
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                        if (srcFileOffset > -1) {
                            proteusMemDemoParameter.setSrcFileOffset(srcFileOffset);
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
        vBox2.setPadding(new Insets(5.0, 5.0, 5.0, 18.0));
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
     * Builds the DDR source panel with hex address and length fields. Emptying a field resets its
     * value to unset (-1 or 0) without saving. The base address appears only as a prompt and is
     * not used as a value.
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
        lblHexPrefix.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        HBox hbox = new HBox(5);
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);
        
        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrDDR > -1) {
                            proteusMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                        }

                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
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

        lblHexPrefix2.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        HBox hbox2 = new HBox(5);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtLength.setText(newValue.toUpperCase());

                // The raw text is mirrored to the destination field before this listener parses
                // it, so the destination listener parses the same text and runs its own checks.
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            // The length is narrowed to int when it is stored in the parameters.
                            proteusMemDemoParameter.setLength((int) (length));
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
        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 28.0));
        vBox.getChildren().addAll(hbox, hbox2);
        vBox.setSpacing(5);
        parameterPaneSrc.getChildren().add(vBox);

        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Same structure as the DDR source panel, storing the address in srcAddrBRAM and showing the
     * Block RAM base address as the prompt.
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
        lblHexPrefix.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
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
                            proteusMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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

        lblHexPrefix2.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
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

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            proteusMemDemoParameter.setLength((int) (length));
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
        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 28.0));
        vBox.getChildren().addAll(hbox, hbox2);
        vBox.setSpacing(5);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Builds the file destination panel: a file name label, a save button and a new Verify
     * checkbox. Replacing chkBoxVerify means onButtonCopy reads the box on this panel, and each
     * toggle saves the setting.
     */
    void ShowTgtParamsFile() {
        parameterPaneTgt.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        Label lblSpace = new Label("");
        chkBoxVerify = new CheckBox("Verify");
        if (checkVerify != null) {
            // Boolean.valueOf gives true only for the text true, in any letter case; any other
            // saved text leaves the box unticked.
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("common-label-header3-black");
        chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (!newValue) {
                    checkVerify = "false";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                }
                //Save input values: Write properties to file
                SaveInputValues();
            }
        });    
        
        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");

        if (tgtFileName != null) {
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
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // The save dialog only returns the chosen path; nothing is written until the
                // worker runs. A cancel returns null and clears tgtFile.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if (tgtFile != null && tgtFile.getName() != null) {
                    lblFileName.setText(tgtFile.getName());
                    proteusMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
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

        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");

        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Builds the DDR destination panel: a Verify checkbox, a hex address field and a hex length
     * field. The range is checked against SIZE_MEGA when the panel loads and on each length edit.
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

                if (!newValue) {
                    checkVerify = "false";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                }
                //Save input values: Write properties to file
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
        lblHexPrefix.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (tgtAddrDDR > -1) {
                            proteusMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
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

        if (length > 0) {
            txtLength.setText(String.format("%X", length));
            // This setDisable is provisional: getDefualtDestinationData calls ValidateParams after
            // this method returns, and that result replaces it.
            if (SIZE_MEGA < tgtAddrDDR + length) {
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
        lblHexPrefix2.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtLength.setText(newValue.toUpperCase());

                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            proteusMemDemoParameter.setLength((int) (length));
                        }

                        // Example: address 0xF00 and length 0x200 with SIZE_MEGA 0x1000 give
                        // 0x1100, so a warning is logged and Copy is disabled. Within range, Copy
                        // is enabled and ValidateParams then reapplies the other conditions.
                        // Editing the address does not rerun this check.
                        if (SIZE_MEGA < tgtAddrDDR + length) {
                            AddLog("WARNING: Length exceeds size of memory mapped region!");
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
        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 28.0));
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
     * Builds the Block RAM destination panel. It follows the DDR destination panel but checks the
     * length against bramRange alone.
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

                if (!newValue) {
                    checkVerify = "false";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    proteusMemDemoParameter.setCheckVerify(checkVerify);
                }
                //Save input values: Write properties to file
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
        lblHexPrefix.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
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
                            proteusMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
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

        // Unlike the DDR panel, a length of 0 is written as text rather than left as a prompt.
        if (length >= 0) {
            txtLength.setText(String.format("%X", length));
            // With no configuration loaded, bramRange is 0, so any positive length logs the
            // warning.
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
        lblHexPrefix2.setPadding(new Insets(5.0, 0.0, 3.0, 3.0));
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

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            proteusMemDemoParameter.setLength((int) (length));
                        }

                        if (bramRange < length) {
                            AddLog("WARNING: Length exceeds size of memory mapped region!");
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
        vBox.setPadding(new Insets(5.0, 5.0, 5.0, 28.0));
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
     * Renders each byte as two lower-case hex digits. %02x formats a negative byte by its unsigned
     * value, so {0x0A, -1} gives 0aff.
     */
    private static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();

    }

//Program device
    private void ProgramDevice() throws InterruptedException {
        configcount = 1;
        String bitfileName = null;
        // Closed before the configurator runs; onButtonCopy reopens it on the retry.
        ic.Close();

        File ProteusConfigurationSetup = new File("./data/config/ProteusAutoConfiguration.xml");
           if(ProteusConfigurationSetup.exists() == true){

            try {
                JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                proteusConfiguration = (ProteusconfigurationSetupModel) unmarshaller.unmarshal(ProteusConfigurationSetup);

            } catch (Exception e) {
               IFCEException.LogStackTrace(e);
               proteusConfiguration = new ProteusconfigurationSetupModel();
            }
        } else {
                proteusConfiguration = new ProteusconfigurationSetupModel();
        }

        ObservableList<ProteusConfigurationSetup> configurationSetupList = proteusConfiguration.GetConfigurationSetupList();
         // Uses entry j, which is 0. Without that entry no download starts and the controls are
         // unlocked. The configuration file is read again here, so changes made on disk since
         // setMemoryParameters are picked up.
        if (configurationSetupList.size() <= j) {
            AddLog("Memory Demo bitstream configuration not found...");
            CopyinProgress.set(false);
            return;
        }
         bitfileName =  configurationSetupList.get(j).getBitStreamAbsoluteFilePath();
       
        File bitFile = new File(bitfileName);

        BitStream bitStream = new BitStream(bitFile);

        ProteusConfigurationSetup proteusConfigSetup = new ProteusConfigurationSetup(bitStream);

        try {

            // InitConfigurator and setProgressCallback run before the thread starts, so the first
            // progress report reaches this controller.
            ProteusConfigurator conf = new ProteusConfigurator(deviceInfo, proteusConfigSetup, true);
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
     * Copy worker callback. It sets the bar to progress and logs any message. The transfer ends
     * only on specific messages: Write Successful when verification is off, or one of the three
     * verification results when it is on. Any other text leaves the page locked.
     */
    @Override
    public void progDone(double progress, String log) {

        progIndicator.setProgress(progress);
        if(log != null){
            AddLog(log);
        }
       
        // With verification off, only the write message ends the transfer, and no status text or
        // icon is shown.
        if (!enabledVerify) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);               
           }
        } else if ("Verification completed successfully...".equals(log)
                || "Verification failed...".equals(log)
                || "Verification failed because the data exceeds memory size...".equals(log)) {
            CopyinProgress.set(false);
            configurationStatus.setVisible(true);
            statusImageView.setVisible(true);

            // Only the success message contains the word successfully, so both failure texts take
            // the failed branch.
            if (log.contains("successfully")) {
                configurationStatus.setText("Transfer completed!");
                configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
            } else {
                configurationStatus.setText("Transfer failed!");
                configurationStatus.setStyle("-fx-text-fill: red;");
                statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
            }

        }
    }

    /**
     * Configurator callback with a stage code and a percent from 0 to 100, shown on the bar as 0
     * to 1. A fall from the previous value marks that a stage has just finished, and action names
     * it: 1 erase, 2 download, 3 verification. Example: a report of 100 followed by 2 with action
     * 2 logs the download as complete.
     */
    @Override
    public void prog_update(int action, double Progress) {
        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress((Progress/100));
        if (currentValue - preValue < 0) {
            switch (action) { // Stage update                    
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
                    // Only the finished verification stage sets status, which adds the reboot
                    // notice after the stage log.
                    status = true;
                    break;
            }
        }

        // preValue is updated after the comparison, so the next call compares against this one.
        preValue = currentValue;

        if (status) {
            AddLog("Waiting for Device to reboot...");
        }
         // Actions 4 and 5 end programming. CopyinProgress turns false before runProgDevice, so
         // Copy is already enabled when the runProgDevice listener checks it, which lets that
         // listener schedule the delayed retry.
         if (action == 4 || action == 5) {
            ProgramInProgress.setValue(false);
            CopyinProgress.set(false);
            runProgDevice.set(false);
        }
        
    }

    @Override
    public void iAmDone(int action, int Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
