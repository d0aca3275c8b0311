/*
 * Drives a JavaFX page that copies data between a source (random bytes, a hex byte pattern, a
 * file, DDR SDRAM or Block RAM) and a destination (file, DDR SDRAM or Block RAM) on a device
 * reached through XBLite. Choosing a button rebuilds that side's parameter pane from values saved
 * in an XML file under the user's home folder. Valid edits are written back at once, and
 * ValidateParams decides whether Copy is enabled. Copy hands the data to a StyxDemoProgress thread
 * whose callbacks end the transfer. If the device does not answer, a bitstream is programmed once
 * and Copy is fired again after a pause, while CopyinProgress locks the page.
 */
package devices.styx.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.styx.configuration.StyxConfigurationSetup;
import devices.styx.configuration.StyxConfigurator;
import devices.styx.configuration.StyxconfigurationSetupModel;
import devices.styx.deviceinfo.StyxDeviceInfo;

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
 * Progress comes back through the callback methods at the end of the class. progDone reacts to the
 * transfer's write and verification messages, and prog_update reacts to the phases of bitstream
 * programming.
 */
public class StyxMemoryDemoViewController implements Initializable, StyxDemoProgress.MemoryDemoCallBack,
        StyxConfigurator.Callback {

    /**
     * Configuration list read from the auto-configuration XML. Entry j supplies the memory bases
     * and ranges, and the bitstream path used by ProgramDevice.
     */
    StyxconfigurationSetupModel styxConfiguration;
    /**
     * In-memory copy of the saved parameters. Pane listeners update it and SaveInputValues writes
     * it out, while getDefualtSourceData and getDefualtDestinationData replace it with the object
     * read from disk.
     */
    StyxMemoryDemoParameters styxMemDemoParameter = new StyxMemoryDemoParameters();
    /**
     * True while a transfer, the programming or the reboot wait runs. Its listener in initialize
     * disables Copy, Clear Log, both parameter panes, the back button and global input, and
     * enables them again when it turns false.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * Set to 1 by ProgramDevice and not reset in this class, so a second failed connection returns
     * at once instead of programming again.
     */
    int configcount = 0;
    /**
     * Progress value from the previous prog_update call. A drop from it to the current value marks
     * a finished programming phase.
     */
    double preValue = 0.0;
    double currentValue = 0.0;
    /**
     * Setting this to true programs the bitstream, and setting it back to false schedules the Copy
     * retry, both through the listener installed in initialize.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);

    private byte[] srcBuffer;
    /**
     * Kind codes handed to StyxDemoProgress. Source and destination codes use the same number for
     * the same kind: 3 for a file, 4 for DDR and 5 for Block RAM. Codes 1 and 2 exist only as
     * sources.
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
     * Upper bound for DDR target checks. setMemoryParameters copies ddrRange into it, and it stays
     * 0 when no configuration entry exists, which fails any DDR target with a positive length.
     */
    private long SIZE_MEGA;
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private DoubleProperty Progress;

    /**
     * The source and target length fields currently on screen. Each length listener copies its
     * text into the other field, so both panes show the same value.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    private boolean enabledVerify = true;
    private boolean enableCopy = false;
    /**
     * Results of the last ValidateParams run for the source side and the destination side.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;

    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    private XBLite xbLite;
    private Path Path;
    /**
     * One byte count shared by both panes and by the copy. 0 means unset, and memory and random
     * sources need it above 0 and at most Integer.MAX_VALUE.
     */
    private long length;
    /**
     * Addresses parsed from hex text. -1 marks an unset value: the panes then show the configured
     * base address as a prompt, and ValidateParams rejects it.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    /**
     * Byte offset into the source file, typed in hex and passed to StyxDemoProgress with the file.
     * It is not reset when the parameter file is missing.
     */
    private long srcFileOffset;
    /**
     * Comma-separated hex text of the pattern. It is null when missing, empty or unparsable, which
     * disables Copy for a Data Pattern source.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    /**
     * Verify setting held as the string "true" or "false". Null makes the checkbox start checked.
     */
    private String checkVerify;
    private String byteValues[];
    /**
     * The whole source file read into memory. fileLength holds its size in bytes.
     */
    private byte[] fileBuffer;
    /**
     * Bytes parsed from dataPattern. For a file destination their count is the transfer length.
     */
    private byte[] bytesPattern;
    private byte[] randomBuffer;

    /**
     * Index of the configuration entry in use. It stays 0 in this class.
     */
    int j = 0;
    File StyxConfigurationSetup;
    File tgtFile;
    File srcFile;

    @FXML
    private AnchorPane parameterPaneSrc;
    @FXML
    private AnchorPane parameterPaneTgt;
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
    StyxDemoProgress styxdemoProgress = new StyxDemoProgress(progIndicator);

    @FXML
    private Pane LogPane;
    @FXML
    private ImageView showlogicon;
    /**
     * 0 while the log pane is shown and 1 while it is hidden. ShowlogMouseClicked flips it and
     * swaps the icon to match.
     */
    int showl = 0;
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
    /**
     * Swaps the centre of the shared BorderPane for the device information view. setBorderPane
     * must have been called first, otherwise borderPane.setCenter fails with a
     * NullPointerException.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        StyxDeviceInfo styxDeviceInfo = new StyxDeviceInfo(deviceInfo, borderPane);
        anchorPane = styxDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }
    /**
     * Hover handlers like this one put the shared dropShadow on the control on enter and remove it
     * on exit. The shadow object is created once in initialize.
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
     * Opens the product documentation page in the desktop's default browser. URISyntaxException
     * and IOException propagate to the FXML event dispatch.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://vendor-docs.example/styx-zynq-module/"));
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

    @FXML
    void onbtnRandomDataMouseEntered(MouseEvent event) {
        randomData.setEffect(dropShadow);
    }

    @FXML
    void onbtnRandomDataMouseExited(MouseEvent event) {
        randomData.setEffect(null);
    }

    /**
     * Source buttons mark themselves with the blue border, then pass their trimmed label to
     * selectedItems, which greys the others and loads the pane. The label text is the key, so it
     * must match the case strings exactly.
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
     * Destination buttons follow the same route through selectedItemd, which knows only the three
     * destination labels.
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
     * Labels of the currently selected source and destination. Each stays null until the user
     * picks one, which keeps Copy disabled.
     */
    String sourcevalue;
    String destinationvalue;

    /**
     * Resets the border of the other four source buttons to grey, then loads the chosen source's
     * parameters. An unknown label greys nothing here. In getDefualtSourceData it builds no pane
     * but still becomes the source, so ValidateParams disables Copy.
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
     * Destination counterpart of selectedItems. It greys the other two destination buttons and
     * hands the label to getDefualtDestinationData.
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
     * Loads the saved source values, rebuilds the source pane for newVal and revalidates. When the
     * file is missing, the pattern, both source addresses and the length fall back to unset, while
     * the offset and the file name keep their current values.
     */
    public void getDefualtSourceData(String newVal) {
        // Saved parameters are re-read on every selection, so values typed in other panes come
        // back from disk. The file sits in the settings folder under the user's home folder.
        File styxMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/StyxMemDemoParameters.xml");
        if (styxMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(StyxMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                styxMemDemoParameter = (StyxMemoryDemoParameters) unmarshaller.unmarshal(styxMemoryDemoParameters);

                srcAddrDDR = styxMemDemoParameter.getSrcAddrDDR();
                length = styxMemDemoParameter.getLength();
                srcAddrBRAM = styxMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = styxMemDemoParameter.getSrcFileOffset();
                srcFileName = styxMemDemoParameter.getSrcFileName();
                dataPattern = styxMemDemoParameter.getdataPattern();

            } catch (Exception e) {
                // A read or parse failure is only logged. The fields keep what they held, and the
                // pane is still built from them.
                IFCEException.LogStackTrace(e);
            }
        } else {
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;
        }
        // The pane is rebuilt after loading, so each Show method can choose between the loaded
        // value and a prompt.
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

        // sourcevalue must be set before ValidateParams, which reads it. Clearing the progress bar
        // and the status hides the result of an earlier transfer.
        source.setText(newVal);
        sourcevalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Destination counterpart: reloads the target addresses, the verify setting and the target
     * file name, then rebuilds the target pane. A missing file resets only the two target
     * addresses, and checkVerify and tgtFileName keep their values.
     */
    public void getDefualtDestinationData(String newVal) {
        File styxMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/StyxMemDemoParameters.xml");
        if (styxMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(StyxMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                styxMemDemoParameter = (StyxMemoryDemoParameters) unmarshaller.unmarshal(styxMemoryDemoParameters);

                tgtAddrDDR = styxMemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = styxMemDemoParameter.getTgtAddrBRAM();
                checkVerify = styxMemDemoParameter.getCheckVerify();
                tgtFileName = styxMemDemoParameter.getTgtFileName();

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
        // Same order as on the source side: record the choice, then validate, then clear the old
        // result.
        destination.setText(newVal);
        destinationvalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Starts a transfer for the chosen pair. It opens the link and pings. On success it locks the
     * page and picks one of fifteen source/destination pairs; each builds a StyxDemoProgress with
     * the data and addresses it needs and runs it on a new thread that reports back through
     * progDone. On failure it starts bitstream programming once.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
        // enabledVerify captures the checkbox now, so progDone knows which log line ends this
        // transfer.
        if (!chkBoxVerify.isSelected()) {
            enabledVerify = false;
        } else {
            enabledVerify = true;
        }
        // xbLite is created in setDeviceInfo. The link is opened on each attempt, because
        // ProgramDevice closes it before programming.
        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");
        if (xbLite.Ping()) 
        {
            // The lock is taken before the worker starts, and progDone releases it when the final
            // log line arrives.
            CopyinProgress.set(true);
            
          // Random data: a buffer of length bytes is filled from java.util.Random, so each run
          // writes different bytes. Example: a length of 0x800 gives 2048 random bytes. Address
          // arguments that the pair does not use are passed as 0, and a target file is passed only
          // for file destinations.
          if (("Random Data".equals(sourcevalue)) && ("File".equals(destinationvalue))) 
          {
                randomBuffer = new byte[(int)length];
                new Random().nextBytes(randomBuffer);
                // checkVerify follows the checkbox in every branch of this method. Nothing is
                // saved here; the string reaches disk only when a later edit calls
                // SaveInputValues.
                if (chkBoxVerify.isSelected()) 
                {    
                       checkVerify="true";
                       
                }else
                {
                        checkVerify="false";
                }      
                StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }else if (("Random Data".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue))) 

            {
                randomBuffer = new byte[(int)length];
                new Random().nextBytes(randomBuffer);
                
                if (chkBoxVerify.isSelected()) 
                {
                    checkVerify="true";
                }else
                {
                        checkVerify="false";
                }
                StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
             }
              else if (("Random Data".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
                {
                      randomBuffer = new byte[(int)length];
                      new Random().nextBytes(randomBuffer);
                      
                    if (chkBoxVerify.isSelected()) 
                    {
                        checkVerify="true";
                    }else
                    {
                            checkVerify="false";
                     }    
                StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }                   
             else if (("DDR SDRAM".equals(sourcevalue)) && ("File".equals(destinationvalue))) 
                {
                    // For this pair the DDR source is handed a zeroed buffer of length bytes. No
                    // read is issued here before the worker starts, unlike the DDR pairs with
                    // memory destinations.
                    byte[] sourceData = new byte[(int)length];
                    if (chkBoxVerify.isSelected()) 
                    {
                       checkVerify="true";
                    }else
                    {
                            checkVerify="false";
                    }
                    StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                    demoProgress.setProgressCallback(this);
                    Thread progressThread = new Thread(demoProgress);
                    progressThread.start(); 
                 }else if (("DDR SDRAM".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
                 {
                         // The source region is read over the link before the worker starts. The
                         // read bytes are passed on unless they compare equal to length zero
                         // bytes; in that case the freshly zeroed array is passed instead.
                         byte[] readDDR = xbLite.Read((int)srcAddrDDR, (int)length);
                         byte[] sourceData = new byte[(int) length];  

                         if (!Arrays.equals(readDDR, new byte[(int) length])) 
                          {
                              sourceData = readDDR;
                           }
                         if (chkBoxVerify.isSelected()) 
                         {      
                             checkVerify="true";
                         }else
                         {
                            checkVerify="false";
                        }
                        StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                        demoProgress.setProgressCallback(this);
                        Thread progressThread = new Thread(demoProgress);
                        progressThread.start();
                 }else if (("DDR SDRAM".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
                     {
                                    byte[] readDDR = xbLite.Read((int)srcAddrDDR, (int)length);
                                    byte[] sourceData = new byte[(int) length];  

                                    if (!Arrays.equals(readDDR, new byte[(int) length])) 
                                     {
                                         sourceData = readDDR;
                                      }
                                    if (chkBoxVerify.isSelected()) 
                                    {    
                                        checkVerify="true";
                                    }else
                                    {
                                            checkVerify="false";
                                     }
                        
                            StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                            demoProgress.setProgressCallback(this);
                            Thread progressThread = new Thread(demoProgress);
                            progressThread.start();
               }else if(("Block RAM".equals(sourcevalue)) && ("File".equals(destinationvalue)))
                {
                   // Block RAM sources use the same read-then-pass steps as DDR, reading from
                   // srcAddrBRAM. Here the file destination also gets the read data.
                   byte[] readBRAM = xbLite.Read((int)srcAddrBRAM, (int)length);
                   byte[] sourceData = new byte[(int) length];
                   if (!Arrays.equals(readBRAM, new byte[(int) length]))
                    {
                        sourceData = readBRAM;
                    }
                   if (chkBoxVerify.isSelected()) 
                    {      
                       checkVerify="true";
                    }else
                    {
                            checkVerify="false";
                     }
                    StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);  
                    demoProgress.setProgressCallback(this);
                    Thread progressThread = new Thread(demoProgress);
                    progressThread.start();

                }else if(("Block RAM".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
                     {
                                    byte[] readBRAM = xbLite.Read((int)srcAddrBRAM, (int)length);
                                    byte[] sourceData = new byte[(int) length];  

                                    if (!Arrays.equals(readBRAM, new byte[(int) length])) 
                                     {
                                         sourceData = readBRAM;
                                      }
                                     if (chkBoxVerify.isSelected()) 
                                    {    
                                           checkVerify="true";
                                     }else
                                     {
                                         checkVerify="false";
                                    }
                            StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                            demoProgress.setProgressCallback(this);
                            Thread progressThread = new Thread(demoProgress);
                            progressThread.start();
                  }else if(("Block RAM".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))  
                  {
                      byte[] readBRAM = xbLite.Read((int)srcAddrBRAM, (int)length);
                      byte[] sourceData = new byte[(int) length];

                      if (!Arrays.equals(readBRAM, new byte[(int) length]))
                       {
                            sourceData = readBRAM;
                       } 
                         if (chkBoxVerify.isSelected()) 
                        {    
                            checkVerify="true";
                        }else
                        {
                                checkVerify="false";
                        }

                        StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length,sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(),null, null, 0);
                        demoProgress.setProgressCallback(this);
                        Thread progressThread = new Thread(demoProgress);
                        progressThread.start();  
                }else if (("Data Pattern".equals(sourcevalue)) && ("File".equals(destinationvalue)))
                {
                    if (chkBoxVerify.isSelected()) {    
                          checkVerify="true";
                    }else
                    {
                        checkVerify="false";
                    }
                // For a file destination the pattern is written once, with its byte count as the
                // length: "00,55,AA,FF" gives 4 bytes. The memory destinations below pass the
                // shared length with the same pattern bytes.
                StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern,SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
                 }else if(("Data Pattern".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
                {
                    if (chkBoxVerify.isSelected())
                    {    
                        checkVerify="true";
                    }else
                    {
                        checkVerify="false";
                    }
            StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
                 }else if(("Data Pattern".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
                 {
                     if (chkBoxVerify.isSelected()) 
                     {     
                            checkVerify="true";
                     }else
                     {
                          checkVerify="false";
                     }
                    StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                    demoProgress.setProgressCallback(this);
                    Thread progressThread = new Thread(demoProgress);
                    progressThread.start();
                  }else if(("File".equals(sourcevalue)) && ("File".equals(destinationvalue)))
                  {
                      if (chkBoxVerify.isSelected()) 
                       {    
                           checkVerify="true";
                       }else
                       {
                            checkVerify="false";
                       }
            // File to file uses the source file's size as the length, read at click time. The
            // memory destinations below pass the shared length together with the whole fileBuffer
            // and the offset.
            StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer,SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();
                }else if(("File".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
                 {
                     if (chkBoxVerify.isSelected()) 
                     {     
                         checkVerify="true";
                    }else
                    {
                         checkVerify="false";
                     }
                        StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                        demoProgress.setProgressCallback(this);
                        Thread progressThread = new Thread(demoProgress);
                        progressThread.start();
            }else if(("File".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
              {
                  if (chkBoxVerify.isSelected())
                  {    
                       checkVerify="true";
                   }else
                  {
                     checkVerify="false";
                 }
                StyxDemoProgress demoProgress = new StyxDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
               }
          } else {
            AddLog("Connection failed...");
            // Program the memory demo bitstream only once, then the copy is retried
            if (configcount == 1) {
                return;
            }
            // The page is locked before programming starts. runProgDevice's listener calls
            // ProgramDevice only when the value changes from false to true.
            CopyinProgress.set(true);
            runProgDevice.set(true);
          }
    }    
     @FXML
    void onButtonClrLog(ActionEvent event) {
        txtLog.clear();
    }
     BorderPane borderPane;
        DropShadow dropShadow;
        /**
         * Receives the window's BorderPane, which the back button needs to swap views.
         */
        public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }
        
         /**
          * Runs after FXML injection. It builds the shared hover shadow, hides the status, keeps
          * Copy disabled until a selection passes ValidateParams, and installs the listeners that
          * tie the log, programming and lock properties together.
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
        // Each text change scrolls the log to its end, so AddLog output stays in view.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
        @Override
        public void changed(ObservableValue<?> ob, Object oldVal, Object newVal)
         {
            txtLog.setScrollTop(Double.MAX_VALUE);
          }
       });
       // When runProgDevice becomes true, the memory-demo bitstream is programmed. When it becomes
       // false, the listener waits 5 seconds and fires Copy again to retry the transfer. It fires
       // only on a real change, so setting the same value twice does nothing the second time.
       runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(StyxMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (!btnCopy.isDisabled()) {
                    // The 5000 ms wait for the device to reboot runs on the FX clock, so the window
                    // keeps drawing, and the page stays locked until the copy is retried. As fire()
                    // does nothing on a disabled button, the retry is only scheduled while Copy is
                    // enabled.
                    CopyinProgress.set(true);
                    PauseTransition reboot = new PauseTransition(Duration.millis(5000));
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

        // Binding the panes' disable property to CopyinProgress makes them follow later changes,
        // and binding again on each change replaces the same binding. Global input is switched
        // through the IfceUtil singleton.
        CopyinProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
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
     * Copy is enabled only when both the source and the destination pass. File source needs a file
     * and an offset of 0 or more. Random Data needs a length above 0 that fits in an int. DDR and
     * Block RAM sources need an address of 0 or more and such a length, and DDR and Block RAM
     * targets a non-zero length that ends within SIZE_MEGA or fits bramRange. Data Pattern only
     * needs the text to be present.
     * A File destination needs a chosen file.
     */
    private void ValidateParams() {
        if ((sourcevalue != null) && (destinationvalue != null)) {
            // Both flags are cleared first, so a result from an earlier call cannot carry over.
            srcenableCopy = false;
            tgtenableCopy = false;
            if (null != sourcevalue) {
                switch (sourcevalue) {
                    case "File":
                        if (((srcFile != null) && (srcFileOffset >= 0))) {
                            
                            srcenableCopy = true;
                        } else {    
                            srcenableCopy = false;
                        }
                        break;
                    case "Random Data":
                        // Example: a length of 0x800 passes. 0 fails, and so does any value above
                        // 0x7FFFFFFF.
                        if (((length > 0) && (length <= Integer.MAX_VALUE))) {
                            srcenableCopy = true;
                        } else {    
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        if (((srcAddrDDR >= 0) && (length > 0) && (length <= Integer.MAX_VALUE))) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        if (((srcAddrBRAM >= 0) && (length > 0) && (length <= Integer.MAX_VALUE))) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }    
                        break;
                    case "Data Pattern":
                        // A pattern passes as soon as the text is non-null. The pane's listener
                        // sets it to null on bad input, which fails this check.
                        if ((dataPattern != null) ) { 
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
                        // Only a chosen target file is required; the Verify checkbox plays no
                        // part.
                        if ((tgtFile != null)) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // SIZE_MEGA holds ddrRange. Example with a range of 0x10000: address
                        // 0xF000 and length 0x1000 end exactly at 0x10000 and pass, while length
                        // 0x1001 fails.
                        if ((tgtAddrDDR >= 0) && (length != 0) && (tgtAddrDDR + length <= SIZE_MEGA)) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        // Example with bramRange 0x2000: address 0x100 with length 0x2000 passes,
                        // and length 0x2001 fails.
                        if ((tgtAddrBRAM >= 0) && (length != 0) && (length <= bramRange)) {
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
     * Writes the whole parameter object as formatted XML to the file that the getDefualt methods
     * read. The writer is closed by try-with-resources. A missing settings folder makes FileWriter
     * throw, and that error, like any marshal error, is only logged.
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(StyxMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty("jaxb.formatted.output", true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/" + "StyxMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(styxMemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Called after the view loads. It builds the XBLite link object for the device, then reads the
     * memory bases and ranges. Both steps do nothing when deviceInfo is null.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();
    }
     /**
      * Reads the configuration XML and takes the bases and ranges from entry j. A missing file
      * gives a fresh model. With an empty list the four values keep their previous values, which
      * are 0 on a new controller.
      */
     public void setMemoryParameters() {
        if (deviceInfo != null) {
            lblDeviceName.setText(deviceInfo.getDeviceName());
            // This path is relative to the working directory.
            StyxConfigurationSetup = new File("./data/config/StyxAutoConfiguration.xml");
            if (StyxConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();
                    styxConfiguration = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetup);
                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                }
            } else {
                styxConfiguration = new StyxconfigurationSetupModel();

            }
            ObservableList<StyxConfigurationSetup> ConfigurationSetupList = styxConfiguration.GetConfigurationSetupList();
            if (ConfigurationSetupList.size() > 0) {
                baseddrAddr = (ConfigurationSetupList.get(j).getBaseddrAddr());
                basebramAddr = (ConfigurationSetupList.get(j).getBasebramAddr());
                ddrRange = (ConfigurationSetupList.get(j).getDdrRange());
                bramRange = (ConfigurationSetupList.get(j).getBramRange());
                // DDR target checks measure address plus length against this copy of ddrRange.
                SIZE_MEGA = ddrRange;
            }
        }
    }

    /**
     * The link is opened later by onButtonCopy. The serial must have at least one character, or
     * substring(0, length - 1) throws StringIndexOutOfBoundsException.
     */
    public void InitializeXBLite() {
        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            // The XBLite interface serial is the device serial with its last character replaced by 'A'
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "A";
            boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
        }
    }
    /**
     * Appends one line, and the log's listener then scrolls to the end.
     */
    public void AddLog(String Text) {
        txtLog.appendText(Text + "\n");
    }

    /**
     * Rebuilds the source pane with a single hex length field. The field is filled before its
     * listener is attached, so showing a saved value neither reparses nor saves it. The field is
     * also registered as srcLengthTextField, so the target pane's length mirrors it.
     */
    void ShowSrcParamsRandomData() {
        parameterPaneSrc.getChildren().clear();
        Label lblRandomLength = new Label("Source Length");
        lblRandomLength.setPrefWidth(57.0);
        lblRandomLength.setPrefHeight(39.0);
        lblRandomLength.setWrapText(true);
        lblRandomLength.getStyleClass().add("Source-Adress");

        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));

        TextField txtRandomLength = new TextField();
        txtRandomLength.setPrefWidth(80.0);
        txtRandomLength.setPrefHeight(35.0);
        
        // A saved length is also pushed to an existing target length field. A length of 0 leaves a
        // prompt instead.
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
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)  {
                // Uppercasing inside the listener re-enters it once with the new text. The nested
                // call parses and saves, and the outer call then repeats the work on the same
                // text. Example: typing "1f" becomes "1F" and sets length to 31.
                txtRandomLength.setText(newValue.toUpperCase());
                try {
                    // Empty or non-hex text throws NumberFormatException: the field turns red and
                    // length keeps its last value. Zero or negative values are kept in length but
                    // not saved, and ValidateParams rejects them.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        styxMemDemoParameter.setLength(length);
                    }
                     if (tgtLengthTextField != null) {
                            // The target field gets lowercase hex. Its own listener uppercases it
                            // and copies the text back here; that text matches, which stops the
                            // exchange.
                            tgtLengthTextField.setText(String.format("%x",length));
                     }
                    
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }

                SaveInputValues();
                ValidateParams();
            }
        });

        // The anchors below stretch the box over the pane except for 40 pixels at the bottom.
        HBox hBox = new HBox(5F);
        hBox.getChildren().addAll(lblRandomLength, lblPreFixHex, txtRandomLength);
        
        VBox vBox = new VBox(5F);
        vBox.getChildren().addAll(hBox);
        vBox.setPadding(new Insets(5, 5, 5, 30));
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Rebuilds the source pane with one text field for a comma-separated hex byte pattern. The
     * pattern's byte count becomes the target length text.
     */
    void ShowSrcParamsDataPattern() {
        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Data pattern  (Bytes)");
        lblAddress.setPrefWidth(80.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");

        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));

        TextField txtDataPattern = new TextField();
        txtDataPattern.setPrefWidth(80.0);
        txtDataPattern.setPrefHeight(35);

        if (dataPattern != null) {
            txtDataPattern.setText(dataPattern);
            // The pattern is comma-separated hex bytes. "00,55,AA,FF" gives 4 bytes and a target
            // length of 4. Values above FF keep their low 8 bits, so "1FF" becomes 0xFF. A saved
            // pattern that does not parse is shown in red and left unset, which disables Copy.
            try {
                byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                bytesPattern = new byte[byteValues.length];
                for (int i = 0; i < bytesPattern.length; i++) {
                    bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                }
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                }
            } catch (NumberFormatException nfe) {
                dataPattern = null;
                txtDataPattern.setStyle("-fx-text-inner-color: red;");
            }

        } else {
            txtDataPattern.setPromptText("00,55,AA,FF");
        }

        HBox hBox = new HBox(5F);
        hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);

        VBox vBox = new VBox();
        vBox.getChildren().addAll(hBox);

        txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // As in the other fields, uppercasing re-enters this listener once with the
                // uppercase text.
                txtDataPattern.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        // dataPattern is assigned before parsing. After a parse error it is
                        // cleared again, which disables Copy for a Data Pattern source.
                        dataPattern = txtDataPattern.getText();
                        if (dataPattern != null) {
                            styxMemDemoParameter.setdataPattern(dataPattern);
                        }
                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                        bytesPattern = new byte[byteValues.length];
                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                        }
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
        });
       
        vBox.setSpacing(5F);
        vBox.setPadding(new Insets(5, 5, 5, 30));
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);

    }

    /**
     * Rebuilds the source pane with a file picker and a hex offset. A saved file name is reopened
     * and read in full into fileBuffer. If reading fails, the error is logged and fileBuffer and
     * fileLength keep what they held.
     */
    void ShowSrcParamsFile() {
        parameterPaneSrc.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");

        Label lblOffset = new Label("Source Offset");

        lblOffset.setPrefWidth(57.0);
        lblOffset.setPrefHeight(39.0);

        lblOffset.setWrapText(true);
        lblOffset.getStyleClass().add("Source-Adress");

        Label lblHexPrefix = new Label("0X");

        lblHexPrefix.setPadding(new Insets(5, 5, 3, 3));
        lblHexPrefix.getStyleClass().add("common-label-header3-black");

        Button openFilButton = new Button("Open file...");
        openFilButton.getStyleClass().add("Source-Adress");

        txtOffset = new TextField();
        txtOffset.setPrefWidth(80.0);
        txtOffset.setPrefHeight(35.0);
        
        if (srcFileName != null) {
            srcFile = new File(srcFileName);

            if ((srcFile != null) && (srcFile.getName() != null)) {
                lblFileName.setText(srcFile.getName());
                try {
                    fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                    fileLength = srcFile.length();
                } catch (IOException ex) {
                    Logger.getLogger(StyxMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                }
                 ValidateParams();
            }
        } else {
            srcFile = null;
        }
        // A negative offset shows the prompt instead of the value. An offset equal to the file
        // length passes, and one beyond it is shown in red and logged: with a 0x100-byte file,
        // 0x100 is black and 0x101 is red. ValidateParams ignores the file length, so the red mark
        // leaves Copy unchanged.
        if (srcFileOffset > -1) {
            txtOffset.setText(String.format("%X", srcFileOffset));
        } else {
            txtOffset.setPromptText("0");
        }
        if (srcFileOffset > fileLength) {
            txtOffset.setStyle("-fx-text-inner-color: red;");
            AddLog("Offset exceeds the file size...");
        } else {
            txtOffset.setStyle("-fx-text-inner-color: black;");
        }

        // showOpenDialog with no owner window waits until the user picks a file or cancels. A
        // cancel leaves srcFile null, and the ValidateParams call right after disables Copy for a
        // File source. The name and contents are stored only after a successful pick.
        openFilButton.setOnAction(new EventHandler< ActionEvent>()  {
            @Override
            public void handle(final ActionEvent event) {
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();
                if ((srcFile != null) && (srcFile.getName() != null)) {
                    lblFileName.setText(srcFile.getName());
                    srcFileName = srcFile.getAbsolutePath();
                    styxMemDemoParameter.setSrcFileName(srcFileName);
                    try {
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(StyxMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    SaveInputValues();
                    ValidateParams();
                }
            }
        });

        // Lowercase input is uppercased first. That set re-enters the listener with clean text,
        // which does the parsing, while the outer call skips parsing and only saves and
        // revalidates. Example: "1a" becomes "1A", giving an offset of 26. Empty text leaves the
        // offset unchanged, and a negative value is held but not saved.
        txtOffset.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                boolean dirty = false;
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
                    srcFileOffset = (Long.parseLong(txtOffset.getText(), 16));
                    if (srcFileOffset > -1) {
                        styxMemDemoParameter.setSrcFileOffset(srcFileOffset);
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
        vBox1.setSpacing(5F);
        vBox2.setSpacing(5F);
        vBox1.setAlignment(Pos.CENTER);
        vBox2.setPadding(new Insets(5, 5, 5, 18));
       
        vBox1.getChildren().addAll(lblFileName, openFilButton);
        vBox2.getChildren().addAll(hBox);
        vBox.getChildren().addAll(vBox1,vBox2);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 10.0);
        AnchorPane.setBottomAnchor(vBox, 10.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Rebuilds the source pane with hex address and length fields for DDR. An unset address shows
     * baseddrAddr as the prompt, and the length field is registered as srcLengthTextField.
     */
    void ShowSrcParamsDDR() {
        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Source Address");
        lblAddress.setPrefWidth(57.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");

        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if (srcAddrDDR > -1) {
            txtAddress.setText(String.format("%X", srcAddrDDR));
        } else {
            txtAddress.setPromptText(String.format("%X", baseddrAddr));
        }

        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox = new HBox(5F);

        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Empty text marks the address unset (-1) without saving. A parse error turns the
                // field red and keeps the last address.
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrDDR > -1) {
                            styxMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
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
        lblLength.setPrefWidth(57.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
        } else {
            txtLength.setPromptText("0");
        }
        srcLengthTextField = txtLength;
        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox2 = new HBox(5F);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        // The raw uppercase text goes to the target length field before parsing, so both fields
        // match even when the text is not valid hex.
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
                            styxMemDemoParameter.setLength((int) length);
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
        vBox.setSpacing(5F);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Same layout and rules as the DDR source pane, using srcAddrBRAM, with basebramAddr as the
     * prompt.
     */
    void ShowSrcParamsBRAM() {
        parameterPaneSrc.getChildren().clear();

        Label lblAddress = new Label("Source Address");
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
        } else {
            txtAddress.setPromptText(String.format("%X", basebramAddr));
        }
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox = new HBox(5F);
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same rules as the DDR address field: empty means unset (-1) and is not saved,
                // and a bad value turns red and keeps the last address. Saving comes before
                // validating here; the order has no effect on the result.
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrBRAM > -1) {
                            styxMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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
        lblLength.setPrefWidth(57.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
        } else {
            txtLength.setPromptText("0");
        }
        srcLengthTextField = txtLength;
        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox2 = new HBox(5F);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);

        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // As in the DDR pane, the raw text is mirrored to the target field before parsing,
                // so an invalid entry appears in both.
                txtLength.setText(newValue.toUpperCase());
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            styxMemDemoParameter.setLength((int) length);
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
        vBox.setSpacing(5F);
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Rebuilds the target pane with a save-file picker and the Verify checkbox. A new CheckBox
     * replaces chkBoxVerify on each rebuild, so onButtonCopy reads the one from the latest target
     * pane. The box starts from checkVerify, or checked when that is null.
     */
    void ShowTgtParamsFile() {
        parameterPaneTgt.getChildren().clear();
       Label lblFileName = new Label("No file selected");
                lblFileName.getStyleClass().add("Source-Adress");
       Label lblSpace = new Label("");
        
       chkBoxVerify = new CheckBox("Verify");
        if (checkVerify != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text
            // unchecks the box.
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
       }
       chkBoxVerify.getStyleClass().add("common-label-header3-black");
       chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Each toggle updates both the string and the parameter object and saves at once,
                // so the next reload keeps the choice.
                if (!newValue) {
                    checkVerify = "false";
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });
        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");

        // A saved target name becomes the target file with no existence check, and the label shows
        // its name.
        if (tgtFileName != null) {
            tgtFile = new File(tgtFileName);
            if ((tgtFile != null) && (tgtFile.getName() != null)) {
                lblFileName.setText(tgtFile.getName());
                ValidateParams();
            }
        } else {
            tgtFile = null;
        }

        // showSaveDialog returns null on cancel, which disables Copy for a File destination. Only
        // a chosen file is stored as the target name.
        openFilButton.setOnAction(new EventHandler< ActionEvent>()  {
            @Override
            public void handle(final ActionEvent event) {
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if ((tgtFile != null) && (tgtFile.getName() != null)) {
                    lblFileName.setText(tgtFile.getName());
                    styxMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
                    SaveInputValues();
                    ValidateParams();
                }
            }
        });
        HBox hbox = new HBox();
        hbox.getChildren().add(chkBoxVerify);
        hbox.setAlignment(Pos.BASELINE_LEFT);
        VBox vBox = new VBox();
        vBox.setSpacing(5F);
        vBox.setAlignment(Pos.CENTER);
        vBox.getChildren().addAll(lblFileName, openFilButton,lblSpace,hbox);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }
        /**
         * Rebuilds the target pane for DDR: the Verify checkbox, a hex address with baseddrAddr as
         * the prompt, and a length field registered as tgtLengthTextField that mirrors the source
         * length.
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
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });
        Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);

        Label lblHexPrefix = new Label("0X");

        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if (tgtAddrDDR > -1) {
            txtAddress.setText(String.format("%X", tgtAddrDDR));
        } else {
            txtAddress.setPromptText(String.format("%X", baseddrAddr));

        }
        HBox hbox = new HBox(5F);
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        hbox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        // Empty text sets the target address to -1, which fails validation. The saved value stays
        // as it was until a valid number is typed.
        txtAddress.textProperty().addListener(new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                            tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                            if (tgtAddrDDR > -1) {
                                styxMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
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
        lblLength.setPrefWidth(65.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));

            // Example with SIZE_MEGA 0x10000: address 0xF000 and length 0x2000 end at 0x11000, so
            // the warning is logged. With the address unset (-1), the sum is length - 1.
            if (SIZE_MEGA < (tgtAddrDDR + length)) {
                AddLog("WARNING: Length exceeds size of memory mapped region!");
            }
        } else {
            txtLength.setPromptText("0");
        }
        tgtLengthTextField = txtLength;
            HBox hbox2 = new HBox(5F);
            lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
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
                            styxMemDemoParameter.setLength((int) length);
                            }
                            // Copy is disabled directly when the end passes SIZE_MEGA. Otherwise
                            // Copy is enabled, and the ValidateParams call right after decides the
                            // final state.
                            if (SIZE_MEGA < (tgtAddrDDR + length)) {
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
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hbox, hbox2,chkBoxVerify);
        vBox.setSpacing(5F);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Target pane for Block RAM, built like the DDR one with basebramAddr as the prompt. Its
     * length checks compare the length alone with bramRange.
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
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    styxMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });
        Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65.0);
        lblAddress.setPrefHeight(39.0);
        lblAddress.setWrapText(true);
        Label lblHexPrefix = new Label("0X");

        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80.0);
        txtAddress.setPrefHeight(35.0);
        if (tgtAddrBRAM > -1) {
            txtAddress.setText(String.format("%X", tgtAddrBRAM));
        } else {
            txtAddress.setPromptText(String.format("%X", basebramAddr));
        }
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hBox = new HBox(5F);
        hBox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);

        txtAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if (tgtAddrBRAM > -1) {
                            styxMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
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
        lblLength.setPrefWidth(65.0);
        lblLength.setPrefHeight(39.0);
        lblLength.setWrapText(true);
        Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        TextField txtLength = new TextField();
        txtLength.setPrefWidth(80.0);
        txtLength.setPrefHeight(35.0);
        // Unlike the other panes, a length of 0 is shown as "0" and can enable Copy here.
        // getDefualtDestinationData runs ValidateParams after this method, and that call sets the
        // final state.
        if (length >= 0) {
            txtLength.setText(String.format("%X", length));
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
        HBox hBox2 = new HBox(5F);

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
                            styxMemDemoParameter.setLength((int) length);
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
        vBox.setPadding(new Insets(5, 5, 5, 28));
        vBox.getChildren().addAll(hBox, hBox2, chkBoxVerify);
        vBox.setSpacing(5F);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    private static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
    
     /**
      * Programs the memory-demo bitstream. configcount is set first, so even a failed attempt
      * blocks another one from onButtonCopy. The XBLite link is closed before the configurator
      * starts, and the configuration XML is read again.
      */
     private void ProgramDevice() throws InterruptedException {
        configcount = 1;
        String bitfileName = null;
        xbLite.XBLiteClose();
        File StyxConfigurationSetup1 = new File("./data/config/StyxAutoConfiguration.xml");
        if (StyxConfigurationSetup1.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                styxConfiguration = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetup1);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            styxConfiguration = new StyxconfigurationSetupModel();

        }
        ObservableList<StyxConfigurationSetup> ConfigurationSetupList = styxConfiguration.GetConfigurationSetupList();
        // An empty or missing configuration releases the UI before any programming starts.
        if (ConfigurationSetupList.size() <= j) {
            AddLog("No configuration setup found...");
            CopyinProgress.set(false);
            return;
        }
        // The bitstream path comes from entry j. BitStream and StyxConfigurationSetup wrap it for
        // the configurator.
        bitfileName = (ConfigurationSetupList.get(j).getBitStreamAbsoluteFilePath());
        File bitFile = new File(bitfileName);
        BitStream bitStream = new BitStream(bitFile);
        StyxConfigurationSetup styxConfigSetup = new StyxConfigurationSetup(bitStream);
        try {
            // The configurator runs on its own thread and reports through prog_update. A failure
            // while setting it up is logged and releases the page.
            StyxConfigurator conf = new StyxConfigurator(deviceInfo, styxConfigSetup, true);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            Thread configThread = new Thread(conf);
            AddLog("Attempting to download Memory Demo bitstream...");
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            AddLog("Failed to download Memory Demo bitstream...");
            CopyinProgress.set(false);
        }
    }

    /**
     * Transfer callback that shows the progress and logs the message. One of the final messages
     * releases the lock: "Write Successful" when Verify was off, or one of the three verification
     * results when it was on. Only the verification results also show the status label and icon.
     */
    @Override
    public void progDone(double progress, String log) {
        progIndicator.setProgress(progress);
        if (log != null) {
            AddLog(log);
        }

        if (!enabledVerify) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else if (("Verification completed successfully...".equals(log))
                || ("Verification failed...".equals(log))
                || ("Verification failed because the data exceeds memory size...".equals(log))) {

            CopyinProgress.set(false);
            configurationStatus.setVisible(true);
            statusImageView.setVisible(true);
            // Success is told apart by the word "successfully", which neither failure text
            // contains.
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
     * Programming callback. Progress arrives as a percentage and is scaled for the bar, so 50
     * becomes 0.5. A drop below the previous value marks a finished phase, and action picks the
     * message: after 100, a call with 0 and action 2 logs that the download is complete. Action 3
     * also logs the reboot wait.
     */
    @Override
    public void prog_update(int action, double Progress) {
        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress(Progress / 100);
        if ((currentValue - preValue) < 0) {
            switch (action) {
                case 1: {
                    AddLog("Erase complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Erase complete..");
                    statusImageView.setVisible(true);
                    break;
                }
                case 2: {
                    AddLog("Download complete. Starting verification...");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Download complete. Starting verification...");
                    statusImageView.setVisible(true);
                   break;
                }
                case 3: {
                    AddLog("Verification complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Verification complete..");
                    statusImageView.setVisible(true);
                    status = true;
                    break;
                }
            }
        }
        preValue = currentValue;
        if (status) {
            AddLog("Waiting for Device to reboot...");
        }
        // Actions 4 and 5 end programming. CopyinProgress goes false before runProgDevice, so Copy
        // is already enabled when the runProgDevice listener checks it. In the other order the
        // button would still be disabled and no retry would be scheduled.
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
