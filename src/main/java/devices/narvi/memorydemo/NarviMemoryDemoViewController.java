/*
 * Drives a JavaFX page that copies a block of bytes from a chosen source (random bytes, a
 * repeating hex pattern, a file, DDR SDRAM or block RAM on the board) to a chosen destination
 * (file, DDR SDRAM or block RAM), with optional verification. Picking a source or destination
 * button reloads saved parameters from an XML file in the user's home directory and rebuilds that
 * side's input panel. ValidateParams enables Copy only when both sides hold usable values, and
 * each edit is written back to the same XML. Copy opens the board link and, if the board answers,
 * hands buffers and addresses to a NarviDemoProgress worker thread whose progDone callbacks log
 * results and unlock the page. If the board does not answer, the page programs it once with a
 * bitstream named in a configuration XML through a NarviConfigurator thread, waits for a reboot
 * and fires Copy again.
 */
package devices.narvi.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.narvi.configuration.NarviConfigurationSetup;
import devices.narvi.configuration.NarviConfigurator;
import devices.narvi.configuration.NarviconfigurationSetupModel;
import devices.narvi.deviceinfo.NarviDeviceInfo;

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
 * FXML Controller class
 */
public class NarviMemoryDemoViewController implements Initializable, NarviDemoProgress.MemoryDemoCallBack,
        NarviConfigurator.Callback {

    NarviconfigurationSetupModel narviConfiguration;
    NarviMemoryDemoParameters narviMemDemoParameter = new NarviMemoryDemoParameters();
    /**
     * True while a transfer or a device programming run is under way. Its listener in initialize
     * disables Copy, Clear Log, both parameter panes, global input and the back button, and
     * enables them again when it goes back to false.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * Set to 1 when ProgramDevice runs and never reset in this class. After that, a failed ping in
     * onButtonCopy just returns instead of programming the board again.
     */
    int configcount = 0;
    /**
     * Previous and latest progress values seen by prog_update. A fall from preValue to
     * currentValue marks the end of a configuration phase, and preValue carries over from one call
     * to the next.
     */
    double preValue = 0.0, currentValue = 0.0;
    /**
     * Setting this to true starts ProgramDevice through its listener. prog_update sets it to false
     * when the configurator reports action 4 or 5, which schedules the retry of Copy. Listeners
     * fire only on a change, so it must return to false before another run can start.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);

    private byte[] srcBuffer;
    /**
     * Mode codes passed to NarviDemoProgress to say where the data comes from.
     */
    private static final int SRC_RANDOM = 1;
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    private static final int SRC_DDR = 4;
    private static final int SRC_BRAM = 5;

    /**
     * Destination mode codes. Each one reuses the number of the source code for the same medium,
     * so file, DDR and block RAM have the same codes on both sides.
     */
    private static final int DEST_FILE = 3;
    private static final int DEST_DDR = 4;
    private static final int DEST_BRAM = 5;
    /**
     * Copied from ddrRange of the configuration entry. A DDR destination is accepted only while
     * its start address plus length does not exceed it. It stays 0 when no configuration entry was
     * loaded, and then every DDR destination is rejected.
     */
    private long SIZE_MEGA;

    /**
     * Base addresses and sizes from the configuration entry. The base addresses only fill the
     * prompt text of empty address fields. bramRange bounds the length for a block RAM
     * destination.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;

    private DoubleProperty Progress;
    /**
     * Length fields of the source and target panels built most recently. Each length listener
     * copies its text into the other field so both sides show one length. A field stays referenced
     * after its panel has been replaced.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    /**
     * Offset field of the file source panel, kept as a field so that its own listener can read and
     * rewrite it.
     */
    private TextField txtOffset = null;
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;

    /**
     * Snapshot of the Verify box taken when Copy is pressed. progDone uses it to decide which
     * completion message unlocks the page.
     */
    private boolean enabledVerify = true;
    private boolean enableCopy = false;
    /**
     * Results of the last ValidateParams run for the source side and the target side. Copy is
     * enabled only when both are true.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;

    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    private XBLite xbLite;
    private Path Path;
    /**
     * Current parameters shared by all panels. length is a single value for both sides. An address
     * of -1 means no address has been entered, and a length of 0 means no length has been entered.
     */
    private long length, srcAddrDDR, srcAddrBRAM, tgtAddrDDR, tgtAddrBRAM, srcFileOffset;
    /**
     * dataPattern holds the pattern text as last accepted, or null. srcFileName and tgtFileName
     * are absolute paths that are restored from the saved XML.
     */
    private String dataPattern, srcFileName, tgtFileName;
    /**
     * Size in bytes of the loaded source file. It is used only to warn when the offset goes past
     * the end of the file.
     */
    private long fileLength;
    /**
     * Verify state as the text "true" or "false", stored in the saved parameters. Null means no
     * state has been saved, and the Verify box then starts checked.
     */
    private String checkVerify;
    private String[] byteValues;
    /**
     * fileBuffer holds the whole source file, bytesPattern holds the parsed pattern bytes, and
     * randomBuffer holds the bytes generated for the last random transfer.
     */
    private byte[] fileBuffer, bytesPattern, randomBuffer;
    /**
     * Index of the configuration entry read by setMemoryParameters and ProgramDevice. This class
     * never changes it from 0.
     */
    int j = 0;
    File NarviConfigurationSetup, tgtFile, srcFile;

    /**
     * Containers whose children are replaced by the ShowSrcParams and ShowTgtParams builders each
     * time a source or destination is picked.
     */
    @FXML
    private AnchorPane parameterPaneSrc;
    @FXML
    private AnchorPane parameterPaneTgt;

    @FXML
    private TextArea txtLog;

    /**
     * Injected from FXML, but every target panel builder replaces it with a new CheckBox.
     * onButtonCopy therefore reads the box of the target panel shown last.
     */
    @FXML
    private CheckBox chkBoxVerify;
    @FXML
    private Button btnCopy;

    @FXML
    private ProgressBar progIndicator;
    @FXML
    private Button btnClrLog;

    NarviDemoProgress narvidemoProgress = new NarviDemoProgress(progIndicator);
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
     * Button texts of the chosen source and destination, null until a button is picked.
     * onButtonCopy and ValidateParams compare them with the exact labels.
     */
    String sourcevalue;
    String destinationvalue;
    BorderPane borderPane;
    DropShadow dropShadow;

    /**
     * Must be set before the back button is used, because backtoDevoceInfoOnAction puts the device
     * info view into this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * Holds 0 while the log pane is shown and 1 while it is hidden. Each click on the log icon
     * flips it and swaps the icon image.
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

    /**
     * Builds a new device info view for the same device and puts it in the center of the shared
     * BorderPane, which replaces this page.
     */
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        NarviDeviceInfo narviDeviceInfo = new NarviDeviceInfo(deviceInfo, borderPane);

        anchorPane = narviDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * Each Entered handler below puts the one shared dropShadow on its control, and the matching
     * Exited handler removes it. These handlers keep no other state.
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
     * Opens the product documentation page in the system browser through java.awt.Desktop.
     * Failures come out as the declared exceptions.
     */
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        Desktop.getDesktop().browse(new URI("https://docs.example/narvi-spartan-7-fpga-module/"));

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
     * Each source and destination action handler first marks its own button with the selection
     * border. It then passes the trimmed button text to selectedItems or selectedItemd, which
     * reset the other buttons on that side. That text is the key for every later switch, so it
     * must match the case labels exactly.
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
     * Resets the border of the four other source buttons for the picked text, then loads the
     * source parameters. An unknown text resets nothing but still reaches getDefualtSourceData,
     * which then builds no new panel and leaves Copy disabled.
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
     * Destination counterpart of selectedItems. It resets the border of the two other destination
     * buttons before the destination parameters are loaded.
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
     * Reloads the saved parameters from the XML file in the user's home directory on every pick,
     * so values from earlier edits return when the user switches sources. The loaded object
     * replaces narviMemDemoParameter, and later saves write that object out whole.
     */
    public void getDefualtSourceData(String newVal) {

        File narviMemoryDemoParameters = new File(System.getProperty("user.home") + "/" + ".numatolab/ifce/NarviMemDemoParameters.xml");
        // If the file is missing, the addresses fall back to -1 and length falls back to 0, so the
        // panels show prompts and Copy stays off. The file name and offset keep their earlier
        // values. A file that fails to parse is only logged, and the fields keep what they held.
        if (narviMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(NarviMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                narviMemDemoParameter = (NarviMemoryDemoParameters) unmarshaller.unmarshal(narviMemoryDemoParameters);
                srcAddrDDR = narviMemDemoParameter.getSrcAddrDDR();
                length = narviMemDemoParameter.getLength();
                srcAddrBRAM = narviMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = narviMemDemoParameter.getSrcFileOffset();
                srcFileName = narviMemDemoParameter.getSrcFileName();
                dataPattern = narviMemDemoParameter.getdataPattern();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;

        }
        // Builds the input panel for the picked source from the values just loaded.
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
        // Validation runs after the panel builder because the builder can set srcFile and other
        // fields that ValidateParams checks. The progress bar and the last status are then cleared
        // for the new choice.
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Destination counterpart of getDefualtSourceData. It reloads the target addresses, the Verify
     * state and the target file name, but not the length, which stays shared with the source side.
     */
    public void getDefualtDestinationData(String newVal) {

        File narviMemoryDemoParameters = new File(System.getProperty("user.home") + "/" + ".numatolab/ifce/NarviMemDemoParameters.xml");
        if (narviMemoryDemoParameters.exists()) {
            try {

                context1 = JAXBContext.newInstance(NarviMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                narviMemDemoParameter = (NarviMemoryDemoParameters) unmarshaller.unmarshal(narviMemoryDemoParameters);
                tgtAddrDDR = narviMemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = narviMemDemoParameter.getTgtAddrBRAM();
                checkVerify = narviMemDemoParameter.getCheckVerify();
                tgtFileName = narviMemDemoParameter.getTgtFileName();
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
        // This call replaces the Copy state that ShowTgtParamsDDR and ShowTgtParamsBRAM set
        // directly from their own range checks.
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

    }

    /**
     * Starts one transfer. The board link is opened and pinged first. On success the page is
     * locked, and the branch for the chosen source and destination pair builds a NarviDemoProgress
     * worker that reports through progDone. On failure the board is programmed once, and Copy is
     * fired again after the reboot wait.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
        // The Verify choice is captured here, so progDone judges completion by the setting that
        // was in force when this transfer began.
        if (!chkBoxVerify.isSelected()) {
            enabledVerify = false;
        } else {
            enabledVerify = true;
        }

        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");
        // A failed ping after ProgramDevice has already run ends here with only the log line. The
        // page is not locked, so the user can press Copy again.
        if (!xbLite.Ping()) {
            AddLog("Connection failed...");
            if (configcount == 1) {
                return;
            }

            // The page is locked first, then raising runProgDevice makes its listener call
            // ProgramDevice synchronously, inside this handler.
            CopyinProgress.set(true);
            runProgDevice.set(true);
        } else {

            // The page stays locked until progDone receives a completion message.
            CopyinProgress.set(true);
            // There are fifteen branches, one for each of the five sources combined with each of
            // the three destinations. They differ only in the addresses, length, buffer and mode
            // codes handed to NarviDemoProgress. The checkVerify assignment in each branch only
            // updates the field and is not saved.
            if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {

                // The buffer size is length cast to int. ValidateParams only enables Copy for a
                // length from 1 to Integer.MAX_VALUE.
                randomBuffer = new byte[(int) length];
                // New bytes are drawn on every Copy, so each random transfer sends fresh data
                // rather than a saved buffer.
                new Random().nextBytes(randomBuffer);

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                // For a file destination both addresses are 0. The target file is passed instead,
                // with a null source file and an offset of 0.
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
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

                // The DDR target address comes from the destination panel. The source address
                // argument is 0 because the data is already in randomBuffer.
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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

                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

                // For a DDR source going to a file, this method passes only a zeroed buffer of
                // length bytes together with srcAddrDDR and SRC_DDR. It reads nothing from the
                // board itself for this pair.
                byte[] sourceData = new byte[(int) length];
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

                // The source block is read from the board on the calling thread before the worker
                // starts, with the address and length cast to int. If the read result equals
                // length zero bytes, the fresh zero buffer is passed instead; it holds the same
                // bytes.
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
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("DDR SDRAM".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

                // Same read-then-start sequence as the DDR to DDR branch, but with the block RAM
                // target address and DEST_BRAM.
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
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

                // Block RAM sources are read from srcAddrBRAM in the same way, including for a
                // file destination, which the DDR to file branch does not do.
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
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                // For a pattern going to a file, the length is the pattern's own byte count. For
                // example, 00,55,AA,FF gives 4. The two memory branches below pass the length
                // field's value with the same pattern bytes.
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                // File to file uses the source file's size on disk rather than the length field,
                // together with the offset. fileBuffer holds the content read when the file was
                // picked or restored.
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                // A file source headed for memory uses the shared length field and srcFileOffset,
                // while fileBuffer still holds the whole file.
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";

                }
                NarviDemoProgress demoProgress = new NarviDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }

        }
    }

    @FXML
    void onButtonClrLog(ActionEvent event) {
        txtLog.clear();
    }

    /**
     * Runs once the FXML fields are injected. It prepares the shared hover shadow, hides the
     * status line, and starts with Copy disabled until ValidateParams approves both sides. It then
     * attaches the three listeners that drive log scrolling, the programming and retry cycle, and
     * the page lock.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        btnCopy.setDisable(true);
        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");

        // Every change to the log text scrolls the log to its end, so newly appended lines stay in
        // view.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal,
                    Object newVal) {
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });

        // A value of true starts programming. A value of false comes from prog_update actions 4
        // and 5, which clear CopyinProgress first. That re-enables Copy, so the else branch finds
        // it enabled and schedules the retry.
        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue) {

                    try {
                        ProgramDevice();

                    } catch (InterruptedException ex) {
                        Logger.getLogger(NarviMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        // Locking and unlocking differ only in the values applied. Unlocking enables Copy
        // directly, without running ValidateParams again.
        CopyinProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    btnCopy.setDisable(newValue);
                    btnClrLog.setDisable(newValue);
                    // The panes are bound to CopyinProgress, so they follow it without further
                    // calls. Binding again to the same property on each change has no further
                    // effect.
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
     * Recomputes whether Copy may be enabled from the stored fields only and never reads the text
     * fields, so each listener must store its parsed value before calling it. Example with
     * ddrRange 0x1000: a target DDR address of 0xF00 with length 0x200 ends at 0x1100 and is
     * rejected. A length of 0x100 ends exactly at 0x1000 and is accepted.
     */
    private void ValidateParams() {
        if (sourcevalue == null || destinationvalue == null) {
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
            return;
        } else {
            srcenableCopy = false;
            tgtenableCopy = false;
        }

        if (null != sourcevalue) {
            switch (sourcevalue) {
                // A file source needs a chosen file and a non-negative offset. An offset beyond
                // the file size is not checked here.
                case "File":
                    if (srcFile == null || srcFileOffset < 0) {
                        srcenableCopy = false;
                    } else {
                        srcenableCopy = true;
                    }
                    break;
                case "Random Data":
                    // Random Data needs a positive length that fits an int. A negative hex entry
                    // such as "-10" still parses, and it keeps Copy disabled.
                    if (length <= 0 || length > Integer.MAX_VALUE) {
                        srcenableCopy = false;
                    } else {
                        srcenableCopy = true;
                    }
                    break;
                // Memory sources need a non-negative address and a length from 1 to
                // Integer.MAX_VALUE, because onButtonCopy sizes its byte arrays with (int) length.
                case "DDR SDRAM":
                    if ((srcAddrDDR < 0) || (length <= 0) || (length > Integer.MAX_VALUE)) {
                        srcenableCopy = false;
                    } else {
                        srcenableCopy = true;
                    }
                    break;
                case "Block RAM":
                    if ((srcAddrBRAM < 0) || (length <= 0) || (length > Integer.MAX_VALUE)) {
                        srcenableCopy = false;
                    } else {
                        srcenableCopy = true;
                    }
                    break;
                case "Data Pattern":
                    // A pattern that failed to parse leaves dataPattern null, so only null is
                    // rejected.
                    if (null == dataPattern) {
                        srcenableCopy = false;
                    } else {
                        srcenableCopy = true;
                    }
                    break;
                default:
                    srcenableCopy = false;
                    break;
            }
        }

        if (null != destinationvalue) {
            switch (destinationvalue) {
                // A file target needs only a chosen file, and that file need not exist yet.
                case "File":
                    if (tgtFile == null) {
                        tgtenableCopy = false;
                    } else {
                        tgtenableCopy = true;
                    }
                    break;
                case "DDR SDRAM":
                    // The same range checks as in ShowTgtParamsDDR and ShowTgtParamsBRAM.
                    if ((tgtAddrDDR < 0) || (length <= 0) || (SIZE_MEGA < (tgtAddrDDR + length))) {
                        tgtenableCopy = false;
                    } else {
                        tgtenableCopy = true;
                    }
                    break;
                // For block RAM only the length is compared with bramRange, and the target address
                // is not part of the comparison. With bramRange 0x800, address 0x700 and length
                // 0x800 pass.
                case "Block RAM":
                    if ((tgtAddrBRAM < 0) || (length <= 0) || (bramRange < length)) {
                        tgtenableCopy = false;
                    } else {
                        tgtenableCopy = true;
                    }
                    break;
                default:
                    tgtenableCopy = false;
                    break;
            }
        }
        // Copy is enabled only when both sides passed their checks. Every other outcome disables
        // it.
        if (srcenableCopy && tgtenableCopy) {
            btnCopy.setDisable(false);
        } else {
            btnCopy.setDisable(true);
        }

    }

    /**
     * Writes the whole narviMemDemoParameter object as formatted UTF-8 XML over the parameters
     * file that the getDefualt methods read. Any failure, such as a missing folder or a
     * marshalling error, is only logged. The try-with-resources block closes the writer in both
     * cases.
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(NarviMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The path is built the same way as in getDefualtSourceData and
            // getDefualtDestinationData, so saves and loads use the same file.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/" + ".numatolab/ifce/NarviMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(narviMemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);

        }

    }

    /**
     * Entry point for the host. It stores the device, builds the XBLite handle from it, then loads
     * the memory ranges. onButtonCopy uses xbLite, so this must run before Copy can work.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();

    }

    /**
     * Takes the base addresses and ranges from configuration entry j. A missing or unreadable file
     * gives an empty model, which leaves all four values and SIZE_MEGA as they were, 0 on first
     * use. With zero ranges, ValidateParams rejects every memory destination.
     */
    public void setMemoryParameters() {

        if (deviceInfo != null) {
            lblDeviceName.setText(deviceInfo.getDeviceName());

            // This file is resolved against the working directory, unlike the parameters file in
            // the user's home directory.
            NarviConfigurationSetup = new File("./data/config/NarviAutoConfiguration.xml");
            if (NarviConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();
                    narviConfiguration = (NarviconfigurationSetupModel) unmarshaller.unmarshal(NarviConfigurationSetup);
                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                    narviConfiguration = new NarviconfigurationSetupModel();
                }
            } else {
                narviConfiguration = new NarviconfigurationSetupModel();
            }
            ObservableList<NarviConfigurationSetup> configurationSetupList = narviConfiguration.GetConfigurationSetupList();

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
     * Builds the XBLite handle from the device name and the serial number with its last character
     * replaced by A. For example, ABC1 becomes ABCA. An empty serial number makes substring throw.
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
     * Appends one line to the log. The listener set up in initialize then scrolls to the end.
     */
    public void AddLog(String Text) {

        txtLog.appendText(Text + "\n");

    }

    /**
     * Builds the one-field panel for Random Data, which is a hex length after an 0X label. A saved
     * positive length is filled in and copied to the target length field. Otherwise 800 appears
     * only as prompt text and length is left unchanged.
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
        // The listener is attached further down, so filling the field here triggers no parse or
        // save.
        if (length > 0) {
            txtRandomLength.setText(String.format("%X", length));
            if (tgtLengthTextField != null) {
                tgtLengthTextField.setText(String.format("%X", length));
            }
        } else {
            txtRandomLength.setPromptText("800");
        }
        srcLengthTextField = txtRandomLength;

        // Parses the text as hex; for example, 800 gives 2048 bytes. Text that does not parse,
        // including an empty field, turns red and leaves length at its last value. Only a positive
        // length goes into the saved parameters, but a zero or negative value still lands in
        // length, so ValidateParams rejects it.
        txtRandomLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtRandomLength.setText(newValue.toUpperCase());
                try {
                    // Reads getText() rather than newValue, so the parse sees the upper-cased
                    // text.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        narviMemDemoParameter.setLength(length);
                    }
                    if (tgtLengthTextField != null) {
                        // The target field receives lower-case hex here. Its own listener
                        // upper-cases it and writes it back to this field.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }
                // The parameters are saved even after a failed parse, and they then still hold the
                // last good length.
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
     * Builds the panel for a comma-separated list of hex bytes. A saved pattern is parsed right
     * away, so bytesPattern and the target length are ready before any edit.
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
            // Each comma-separated entry becomes one byte taken from its low eight bits. So
            // 00,55,AA,FF gives four bytes and sets the target length to 4, and an entry such as
            // 1FF is kept as FF.
            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
            bytesPattern = new byte[(int) byteValues.length];
            for (int i = 0; i < bytesPattern.length; i++) {
                bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
            }
            if (tgtLengthTextField != null) {
                tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
            }
        } else {
            txtDataPattern.setPromptText("00,55,AA,FF");
        }
        HBox hBox = new HBox(5);
        hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);
        VBox vBox = new VBox();
        vBox.getChildren().addAll(hBox);

        // Empty text sets dataPattern to null without saving, which disables Copy while
        // bytesPattern keeps its last bytes. An entry that fails to parse, such as the empty one
        // in 00,,55, sets dataPattern to null and turns the field red. A trailing comma, as in
        // 00,55, is dropped by split and gives two bytes.
        txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                txtDataPattern.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {

                    try {
                        // The text is stored and saved only after every entry parses.
                        dataPattern = txtDataPattern.getText();

                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                        bytesPattern = new byte[(int) byteValues.length];
                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);

                        }
                        narviMemDemoParameter.setdataPattern(dataPattern);
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }
                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        dataPattern = null;
                        txtDataPattern.setStyle("-fx-text-inner-color: red;");
                    }
                    // The save also runs after a failed parse, and the parameters then still hold
                    // the last pattern that parsed.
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
     * Builds the file source panel, with the file name, an open button and a hex offset field.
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
        // A saved file name is reopened and read whole into fileBuffer without asking the user. An
        // IOException is only logged, and fileBuffer and fileLength keep their previous contents.
        if (srcFileName != null) {
            srcFile = new File(srcFileName);
            if ((srcFile != null) && (srcFile.getName() != null)) {
                lblFileName.setText(srcFile.getName());

                try {
                    fileBuffer = Files.readAllBytes(java.nio.file.Paths.get("", srcFile.getAbsolutePath()));
                    fileLength = srcFile.length();
                } catch (IOException ex) {
                    Logger.getLogger(NarviMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                }
                ValidateParams();

            }
        } else {
            srcFile = null;
        }

        // An offset past the file size only turns red and logs a warning, because ValidateParams
        // does not look at it. An offset equal to the file size is shown in black.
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

        openFilButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event
            ) {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // A cancelled dialog returns null and clears srcFile, which disables Copy.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();

                // The chosen absolute path is stored and saved, so the next visit to this source
                // reloads the same file.
                if ((srcFile != null) && (srcFile.getName() != null)) {
                    lblFileName.setText(srcFile.getName());
                    srcFileName = srcFile.getAbsolutePath();
                    narviMemDemoParameter.setSrcFileName(srcFileName);

                    try {
                        fileBuffer = Files.readAllBytes(java.nio.file.Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(NarviMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    SaveInputValues();
                    ValidateParams();
                }
            }

        });
        // Upper-casing takes two passes. Text containing a lower-case letter is only rewritten,
        // and that setText fires this listener again with clean text, which is then parsed. For
        // example, typing ff sets FF, and the second pass stores an offset of 255. Both passes
        // save and validate.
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

                        // A negative value such as -1 parses but is not saved, and ValidateParams
                        // then rejects it. Text that does not parse turns red and keeps the last
                        // offset.
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                        if (srcFileOffset > -1) {
                            narviMemDemoParameter.setSrcFileOffset(srcFileOffset);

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
        }
        );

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
     * Builds the DDR source panel with hex address and length fields.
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
        // With no saved address, the configured DDR base address appears only as a prompt, and
        // srcAddrDDR stays -1 until the user types an address.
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
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                // Clearing the field sets the address back to -1, which disables Copy without
                // touching the saved value. A failed parse turns red and keeps the last address.
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrDDR > -1) {
                            narviMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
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
        lblHexPrefix2.setPadding(new Insets(5, 0, 3, 3));
        HBox hbox2 = new HBox(5);
        hbox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);
        txtLength.textProperty()
                .addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        // The text is copied to the target length field before it is parsed, so
                        // the two fields match even while the text is invalid. The length goes
                        // into the saved parameters, cast to int, only when it is positive.
                        txtLength.setText(newValue.toUpperCase());
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(txtLength.getText());
                            ValidateParams();
                        }
                        if (!newValue.isEmpty()) {
                            try {
                                length = Long.parseLong(txtLength.getText(), 16);
                                if (length > 0) {
                                    narviMemDemoParameter.setLength((int) length);
                                }
                                txtLength.setStyle("-fx-text-inner-color: black;");
                            } catch (NumberFormatException nfe) {
                                txtLength.setStyle("-fx-text-inner-color: red;");
                            }
                            SaveInputValues();
                            ValidateParams();
                        } else {
                            // An empty field sets length to 0, which ValidateParams treats as
                            // missing, and nothing is saved.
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
     * Same layout and rules as the DDR source panel, using srcAddrBRAM and the configured block
     * RAM base address as the prompt.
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
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrBRAM > -1) {
                            narviMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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
        txtLength.textProperty()
                .addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        // Like the DDR source length listener, this copies the text to the target
                        // field before parsing it, and clearing the field sets length to 0.
                        txtLength.setText(newValue.toUpperCase());
                        if (tgtLengthTextField != null) {
                            tgtLengthTextField.setText(txtLength.getText());
                            ValidateParams();
                        }
                        if (!newValue.isEmpty()) {
                            try {
                                length = Long.parseLong(txtLength.getText(), 16);
                                if (length > 0) {
                                    narviMemDemoParameter.setLength((int) length);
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
     * Builds the file target panel with a Verify box and a save-file chooser. The new CheckBox
     * replaces chkBoxVerify and starts from the saved checkVerify text. Each toggle is written
     * straight to the saved parameters.
     */
    void ShowTgtParamsFile() {
        parameterPaneTgt.getChildren().clear();
        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblSpace = new Label("");
        chkBoxVerify = new CheckBox("Verify");
        // Boolean.valueOf returns true only for the text true in any letter case, so any other
        // saved text starts the box unchecked. With nothing saved, the box starts checked.
        if (checkVerify != null) {
            chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
        } else {
            chkBoxVerify.setSelected(true);
        }
        chkBoxVerify.getStyleClass().add("common-label-header3-black");
        chkBoxVerify.selectedProperty().addListener(
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable,
                            Boolean oldValue, Boolean newValue) {
                        if (!newValue) {
                            checkVerify = "false";
                            narviMemDemoParameter.setCheckVerify(checkVerify);
                        } else {
                            checkVerify = "true";
                            narviMemDemoParameter.setCheckVerify(checkVerify);
                        }
                        SaveInputValues();
                    }
                });
        Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");

        // A saved target path is restored without checking that the file exists.
        if (tgtFileName != null) {
            tgtFile = new File(tgtFileName);
            if ((tgtFile != null) && (tgtFile.getName() != null)) {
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
                // This is a save dialog, so the chosen file need not exist yet. Cancelling sets
                // tgtFile to null, which disables Copy.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if (tgtFile != null) {
                    if ((tgtFile.getName()) != null) {
                        lblFileName.setText(tgtFile.getName());
                        narviMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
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
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Builds the DDR target panel with a Verify box and hex address and length fields. The length
     * shares its value with the source panel and is checked so that address plus length fits in
     * SIZE_MEGA.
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
        chkBoxVerify.selectedProperty().addListener(
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable,
                            Boolean oldValue, Boolean newValue) {
                        if (!newValue) {
                            checkVerify = "false";
                            narviMemDemoParameter.setCheckVerify(checkVerify);
                        } else {
                            checkVerify = "true";
                            narviMemDemoParameter.setCheckVerify(checkVerify);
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
        // With no saved address, the configured DDR base address appears only as a prompt, and
        // tgtAddrDDR stays -1.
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
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                // Clearing the address sets it to -1 and disables Copy without saving. A failed
                // parse turns red and keeps the last address.
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (tgtAddrDDR > -1) {
                            narviMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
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
        // This check runs with whatever tgtAddrDDR holds, which is -1 when no address is saved,
        // and it sets Copy directly. Example: with SIZE_MEGA 0x1000, address 0xF00 and length
        // 0x200, the warning is logged. getDefualtDestinationData runs ValidateParams afterwards,
        // which sets the final state.
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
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
                // Like the source length listeners, this copies the text to the other side's
                // length field before parsing it.
                txtLength.setText(newValue.toUpperCase());
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            narviMemDemoParameter.setLength((int) length);
                        }
                        // This is the same check as when the panel is built and in
                        // ValidateParams, so a failing range keeps Copy disabled.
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
                    // A save follows every non-empty edit, valid or not. An empty field sets
                    // length to 0 without saving.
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
     * Builds the block RAM target panel. It matches the DDR panel, except that the length alone is
     * compared with bramRange.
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
        chkBoxVerify.selectedProperty().addListener(
                new ChangeListener<Boolean>() {

                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable,
                            Boolean oldValue, Boolean newValue) {
                        if (!newValue) {
                            checkVerify = "false";
                            narviMemDemoParameter.setCheckVerify(checkVerify);

                        } else {

                            checkVerify = "true";
                            narviMemDemoParameter.setCheckVerify(checkVerify);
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
        // With no saved address, the configured block RAM base address appears only as a prompt,
        // and tgtAddrBRAM stays -1.
        if (tgtAddrBRAM > -1) {
            txtAddress.setText(String.format("%X", tgtAddrBRAM));

        } else {
            txtAddress.setPromptText(String.format("%X", basebramAddr));
        }
        lblHexPrefix.setPadding(new Insets(5, 0, 3, 3));
        HBox hBox = new HBox(5);
        hBox.getChildren().addAll(lblAddress, lblHexPrefix, txtAddress);
        txtAddress.textProperty().addListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        txtAddress.setText(newValue.toUpperCase());
                        if (!newValue.isEmpty()) {
                            try {
                                tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);
                                if (tgtAddrBRAM > -1) {
                                    narviMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);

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
        // Unlike the DDR panel, a length of 0 is written out as the text 0 rather than as prompt
        // text. As with DDR, the ValidateParams call made afterwards in getDefualtDestinationData
        // replaces the Copy state set here.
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
        HBox hBox2 = new HBox(5);
        hBox2.getChildren().addAll(lblLength, lblHexPrefix2, txtLength);
        txtLength.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Mirrors the text into the source length field before parsing it, as the DDR
                // target listener does.
                txtLength.setText(newValue.toUpperCase());
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            narviMemDemoParameter.setLength((int) length);
                        }
                        // Example: with bramRange 0x800, a length of 0x801 logs the warning and
                        // disables Copy, while 0x800 goes on to ValidateParams.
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
        vBox.setSpacing(5);
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Turns each byte into two lower-case hex digits of its unsigned value. So {0x0A, (byte) 0xFF}
     * gives 0aff, and an empty array gives an empty string. The builder is sized for exactly that
     * output.
     */
    private static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Starts programming the board with the configured bitstream. It reloads the configuration XML
     * and hands the bitstream of entry j to a NarviConfigurator, which runs on its own thread.
     */
    private void ProgramDevice() throws InterruptedException {

        // Set first, so even a failed attempt counts. The retried Copy then gives up after one
        // more failed ping instead of programming again.
        configcount = 1;
        String bitfileName = null;
        // The link is closed here. The next Copy opens it again through XBLiteOpen before pinging.
        xbLite.XBLiteClose();
        File NarviConfigurationSetup = new File("./data/config/NarviAutoConfiguration.xml");
        if (NarviConfigurationSetup.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(NarviconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                narviConfiguration = (NarviconfigurationSetupModel) unmarshaller.unmarshal(NarviConfigurationSetup);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                narviConfiguration = new NarviconfigurationSetupModel();
            }

        } else {
            narviConfiguration = new NarviconfigurationSetupModel();

        }
        ObservableList<NarviConfigurationSetup> configurationSetupList = narviConfiguration.GetConfigurationSetupList();
        // This uses entry j of the configuration list. Without it the attempt ends and the UI is
        // unlocked.
        if (configurationSetupList.size() <= j) {
            AddLog("Memory Demo bitstream configuration not found...");
            CopyinProgress.set(false);
            return;
        }
        // The path comes from the file read just now, not from the values that setMemoryParameters
        // loaded.
        bitfileName = configurationSetupList.get(j).getBitStreamAbsoluteFilePath();

        File bitFile = new File(bitfileName);
        BitStream bitStream = new BitStream(bitFile);
        NarviConfigurationSetup narviConfigSetup = new NarviConfigurationSetup(bitStream);
        try {
            // The configurator runs on its own thread and reports back through prog_update and
            // progDone. Exceptions while setting it up are logged and unlock the UI.
            NarviConfigurator conf = new NarviConfigurator(deviceInfo, narviConfigSetup, true);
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
     * Callback from the NarviDemoProgress worker. It sets the bar to the given value and logs the
     * message. The page unlocks only on exact texts: "Write Successful" without Verify, or one of
     * the three verification results with Verify, which also show a status line and icon. Any
     * other text leaves the page locked.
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
        } else {
            if (("Verification completed successfully...".equals(log)) || ("Verification failed...".equals(log)) || ("Verification failed because the data exceeds memory size...".equals(log))) {
                CopyinProgress.set(false);
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // The status is chosen by the word successfully in the message, so of the three
                // verification texts only the first counts as success.
                if (log.contains("successfully")) {
                    configurationStatus.setText("Transfer completed!");
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));

                } else {
                    configurationStatus.setText("Transfer failed!");
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
            }
        }
    }

    /**
     * Callback from NarviConfigurator, with progress on a scale of 0 to 100. The bar shows it
     * divided by 100, so 45 fills it to 0.45.
     */
    @Override
    public void prog_update(int action, double Progress) {
        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress(Progress / 100);

        // A drop in progress marks the end of one configuration phase
        if ((currentValue - preValue) < 0) {
            // Example: after 99, a call with 0 and action 2 logs that the download finished and
            // verification is starting. Action 3 also sets status, so the reboot wait is logged
            // below. Other actions log nothing here.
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
        // Stored after the check so the next call compares with this one. It is not reset between
        // programming runs.
        preValue = currentValue;
        if (status) {
            AddLog("Waiting for Device to reboot...");

        }

        // Actions 4 and 5 end the programming run. The page is unlocked first, which enables Copy,
        // and clearing runProgDevice then makes its listener schedule the delayed retry of Copy.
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
