/*
 * Runs a JavaFX page that copies bytes from a source (random bytes, a repeated hex pattern, a
 * file, DDR SDRAM or block RAM) to a destination (a file, DDR SDRAM or block RAM) through an
 * XBLite link. Clicking a source or destination button reloads saved values from
 * SaturnMemDemoParameters.xml in the user's home and rebuilds that side's parameter pane. Each
 * edit there is parsed as hex, saved back and checked by ValidateParams, which has the last word
 * on whether Copy is enabled. onButtonCopy pings the board, prepares the source bytes and starts a
 * SaturnDemoProgress thread; if the ping fails, runProgDevice starts ProgramDevice, whose
 * SaturnConfigurator reports through prog_update until the copy is retried. CopyinProgress is the
 * shared lock on the page, and setDeviceInfo must run before any copy because it creates the
 * XBLite handle and reads the memory ranges.
 */
package devices.saturn.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.saturn.configuration.SaturnConfigurator;
import devices.saturn.config.SaturnconfigurationSetupModel;
import devices.saturn.deviceinfo.SaturnDeviceInfo;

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
 * Registers itself as the progress callback of every SaturnDemoProgress and SaturnConfigurator it
 * starts; progDone and prog_update are the callbacks that write the log, move the progress bar and
 * release the page lock.
 */
public class SaturnMemoryDemoViewController implements Initializable, SaturnDemoProgress.MemoryDemoCallBack, SaturnConfigurator.Callback {

    /**
     * Board configuration model read from SaturnAutoConfiguration45.xml or
     * SaturnAutoConfiguration16.xml; entry j supplies the DDR and block RAM bases and ranges and
     * the bitstream path used by ProgramDevice.
     */
    SaturnconfigurationSetupModel saturnConfiguration;
    SaturnConfigurationSetup saturnConfigSetup = new SaturnConfigurationSetup();
    /**
     * Holds every value the user enters on either side. Each accepted edit updates it and
     * SaveInputValues writes it whole, so values survive switching panes and restarting; the
     * getDefualt methods replace it with a freshly read copy.
     */
    SaturnMemoryDemoParameters saturnMemDemoParameter = new SaturnMemoryDemoParameters();

    /**
     * Page lock. Its listener in initialize disables Copy, Clear Log, the back button and global
     * input while it is true and enables them when it turns false; both parameter panes are bound
     * to it.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    private static final int LX45 = 0x1003;
    /**
     * Set to 1 by ProgramDevice. Once it is 1, a failed ping in onButtonCopy just returns instead
     * of programming the board again, so a board that still does not answer after one programming
     * run does not start another.
     */
    int configcount = 0;
    /**
     * Previous and current percentage passed to prog_update; a drop from preValue to currentValue
     * is how a finished programming phase is recognised.
     */
    double preValue = 0;
    double currentValue = 0;

    /**
     * Set true by onButtonCopy after a failed ping and false by prog_update when programming ends;
     * the listener in initialize turns the change to true into ProgramDevice and the change to
     * false into a delayed retry of the copy.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);
    
    private byte[] srcBuffer;

    /**
     * Kind codes passed to SaturnDemoProgress to say where the data comes from.
     */
    private static final int SRC_RANDOM = 1;
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    private static final int SRC_DDR = 4;
    private static final int SRC_BRAM = 5;

    /**
     * Destination codes reuse the numbers of the matching source kinds, so a file, DDR and block
     * RAM are 3, 4 and 5 on both sides.
     */
    private static final int DEST_FILE = 3;
    private static final int DEST_DDR = 4;
    private static final int DEST_BRAM = 5;

    /**
     * Upper bound for the end of a DDR destination (tgtAddrDDR + length). It is copied from
     * ddrRange in setMemoryParameters and stays 0 when no configuration entry exists, in which
     * case no DDR destination ever passes ValidateParams.
     */
    private long SIZE_MEGA;

    /**
     * The base addresses only appear as prompt text in empty address fields; ddrRange becomes
     * SIZE_MEGA and bramRange caps a block RAM destination length.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;

    /**
     * Length fields of the source and destination panes currently shown. Each length listener
     * copies its text into the other field so both panes show one length; the references are
     * replaced whenever a pane is rebuilt.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;
    
    /**
     * Recreated on every load and every save of the parameter file.
     */
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    private boolean enabledVerify = true;
    private boolean enableCopy = false;
    /**
     * Results of the last ValidateParams run for the source and the destination side; Copy is
     * enabled only when both are true.
     */
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;

    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    /**
     * Created by InitializeXBLite; onButtonCopy opens it before each copy and ProgramDevice closes
     * it before programming.
     */
    private XBLite xbLite;

    private Path Path;

    private DoubleProperty Progress;
    /**
     * One transfer length in bytes shared by source and destination, typed as hex on either side.
     * 0 means unset, and ValidateParams rejects it for every kind that checks the length.
     */
    private long length;
    /**
     * -1 marks an address as unset: it is set when no saved file exists or when the field is
     * emptied, and ValidateParams accepts only 0 or more.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    private long srcFileOffset;
    /**
     * Pattern text as typed, comma-separated hex bytes; null means no usable pattern and keeps a
     * pattern source disabled.
     */
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    /**
     * Verify flag kept as the text "true" or "false" so it can be stored in the XML; while it is
     * null a new Verify box starts checked.
     */
    private String checkVerify;
    /**
     * Comma-separated parts of dataPattern from the last decode; bytesPattern holds one byte per
     * part.
     */
    private String[] byteValues;

    /**
     * Whole content of the source file, read when the file is chosen or restored; passed with
     * srcFile and srcFileOffset to SaturnDemoProgress.
     */
    private byte[] fileBuffer;
    private byte[] bytesPattern;
    private byte[] randomBuffer;
    /**
     * Index of the configuration entry read by setMemoryParameters and ProgramDevice; no code here
     * changes it from 0.
     */
    int j = 0;

    int pid;
    /**
     * Configuration XML picked by comparing pid with LX45.
     */
    File SaturnConfigurationSetup;

    /**
     * Both stay null until a file is chosen or restored from a saved name; ValidateParams requires
     * a non-null file for a File source or destination.
     */
    File tgtFile;
    File srcFile;

    /**
     * Source parameter area; every ShowSrcParams method clears it and builds fresh controls with
     * fresh listeners.
     */
    @FXML
    private AnchorPane parameterPaneSrc;
    /**
     * Destination parameter area, rebuilt the same way by the ShowTgtParams methods.
     */
    @FXML
    private AnchorPane parameterPaneTgt;
    @FXML
    private TextArea txtLog;
    /**
     * Injected from FXML but replaced by a new CheckBox each time a destination pane is built, so
     * onButtonCopy reads the box of the pane currently shown.
     */
    @FXML
    private CheckBox chkBoxVerify;
    @FXML
    private Button btnCopy;
    @FXML
    private ProgressBar progIndicator;
    @FXML
    private Button btnClrLog;

    SaturnDemoProgress saturndemoProgress = new SaturnDemoProgress(progIndicator);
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
    /**
     * Status label and icon are hidden whenever a choice changes or a copy starts, and shown by
     * progDone with the verified result or by prog_update with the programming phase.
     */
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
     * Trimmed text of the chosen source and destination buttons. Both stay null until chosen,
     * which keeps Copy disabled, and onButtonCopy compares them with the same labels to pick a
     * transfer.
     */
    String sourcevalue, destinationvalue;

    BorderPane borderPane;
    DropShadow dropShadow;
    /**
     * 0 while the log pane is shown, 1 while it is hidden.
     */
    int showl = 0;

    /**
     * Must be set before the back button is used, since backtoDevoceInfoOnAction replaces this
     * pane's centre content.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    @FXML
    void ShowlogMouseClicked(MouseEvent event) {
        // Each click flips the log pane's visibility and swaps the icon so it matches the new
        // state.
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
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        // A new device-info view is built with the same DeviceInfo and BorderPane and put in the
        // centre in place of this page.
        SaturnDeviceInfo saturnDeviceInfo = new SaturnDeviceInfo(deviceInfo, borderPane);
        anchorPane = saturnDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * Every hover pair below sets the one DropShadow built in initialize on enter and removes it
     * on exit.
     */
    @FXML
    void onbtnDeviceInfoMouseEntered(MouseEvent event) {
        backtoDevoceInfo.setEffect(dropShadow);
    }

    @FXML
    void onbtnDeviceInfoMouseExited(MouseEvent event) {
        backtoDevoceInfo.setEffect(null);
    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException {
        // Opens the product documentation page in the system browser; a failure to launch it is
        // thrown out of this handler rather than logged.
        Desktop.getDesktop().browse(new URI("https://docs.example/saturn-spartan-6-fpga-development-board-with-ddr-sdram/"));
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

    @FXML
    void RandomDataOnAction(ActionEvent event) {
        randomData.setStyle("-fx-border-color: #007db8");
        // The trimmed button text must match a case label in selectedItems exactly; that label
        // also becomes sourcevalue, so renaming the button in FXML changes which pane and which
        // copy branch are used.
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
     * Destination buttons go through selectedItemd, which greys only the other destination
     * buttons, so source and destination highlights are kept apart.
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
     * Greys every source button except the one named, leaving the highlight its own handler set,
     * then loads the saved values and builds the pane through getDefualtSourceData. An unknown
     * name greys nothing but is still shown as the source, and ValidateParams keeps Copy disabled
     * for it.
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
     * Same as selectedItems for the three destination buttons, followed by
     * getDefualtDestinationData.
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
     * Reloads saved values, rebuilds the source pane for newVal and clears the status display. The
     * read object replaces saturnMemDemoParameter as a whole, so later saves write what was read
     * here plus new edits.
     */
    public void getDefualtSourceData(String newVal) {

        // The saved parameters are reloaded from the user's home every time a source is chosen, so
        // the fields reopen with the last values entered.
        File SaturnMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnMemDemoParameters.xml");

        if (SaturnMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(SaturnMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                saturnMemDemoParameter = (SaturnMemoryDemoParameters) unmarshaller.unmarshal(SaturnMemoryDemoParameters);

                srcAddrDDR = saturnMemDemoParameter.getSrcAddrDDR();
                length = saturnMemDemoParameter.getLength();
                srcAddrBRAM = saturnMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = saturnMemDemoParameter.getSrcFileOffset();
                srcFileName = saturnMemDemoParameter.getSrcFileName();
                dataPattern = saturnMemDemoParameter.getdataPattern();

            } catch (Exception e) {
                // A read failure is only logged; the source fields keep the values they held
                // before.
                IFCEException.LogStackTrace(e);
            }
        } else {
            // Without a saved file the pattern, both source addresses and the length go back to
            // unset; srcFileName and srcFileOffset keep whatever they hold.
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;
        }

        // The pane is built after the reload so its fields open with the values just read.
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

        // sourcevalue is set before ValidateParams because the check needs both sides chosen; the
        // progress bar and status are cleared so an earlier result does not show for the new
        // choice.
        source.setText(newVal);
        sourcevalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);

    }

    /**
     * Same reload as getDefualtSourceData for the destination values: target addresses, the Verify
     * flag and the target file name. Without a saved file only the two target addresses are reset;
     * checkVerify and tgtFileName keep their values.
     */
    public void getDefualtDestinationData(String newVal) {

        File SaturnMemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnMemDemoParameters.xml");

        if (SaturnMemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(SaturnMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                saturnMemDemoParameter = (SaturnMemoryDemoParameters) unmarshaller.unmarshal(SaturnMemoryDemoParameters);

                tgtAddrDDR = saturnMemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = saturnMemDemoParameter.getTgtAddrBRAM();
                checkVerify = saturnMemDemoParameter.getCheckVerify();
                tgtFileName = saturnMemDemoParameter.getTgtFileName();

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            tgtAddrDDR = -1;
            tgtAddrBRAM = -1;
        }

        // The ShowTgt methods read checkVerify, tgtFileName and the target addresses just loaded.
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
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    /**
     * Starts one transfer for the chosen source and destination; each of the 15 pairs has its own
     * branch. It opens the XBLite link and pings it: on failure it hands over to programming
     * through runProgDevice, on success it locks the page and starts a SaturnDemoProgress thread
     * whose progDone calls end the lock.
     */
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

        // Captured once at the start so progDone knows which closing log text ends this transfer.
        enabledVerify = chkBoxVerify.isSelected();

        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");

        // First failed ping (configcount 0): the page is locked and runProgDevice turning true
        // runs ProgramDevice through its listener. After one programming run (configcount 1) the
        // method just returns and the user has to press Copy again.
        if (!xbLite.Ping()) {
            AddLog("Connection failed...");
            if (configcount == 1) {
                return;
            }
            // The lock is taken before runProgDevice is set, so the page is already locked when
            // programming starts; prog_update later clears both in the opposite order.
            CopyinProgress.set(true);
            runProgDevice.set(true);
            return;
        } else {
            CopyinProgress.set(true);

            // Random source: length random bytes are generated here on the FX thread;
            // ValidateParams keeps a random length within Integer.MAX_VALUE, so the int cast keeps
            // its value.
            if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {
                randomBuffer = new byte[(int) length];
                new Random().nextBytes(randomBuffer);

                // checkVerify only mirrors the box here; SaturnDemoProgress gets
                // chkBoxVerify.isSelected() directly.
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                // Across the branches the arguments follow one layout: link, source address,
                // target address, length, data, source kind, target kind, verify, source file,
                // target file, source offset; whatever a pair does not use is 0 or null.
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {
                // For DDR to file the buffer is passed empty; the other DDR and block RAM source
                // branches read the source range before the thread starts.
                byte[] sourceData = new byte[(int) length]; // Initialize sourceData
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

                // The source range is read synchronously on the FX thread before the worker
                // starts; length fits an int because ValidateParams checks it. sourceData stays a
                // fresh zero buffer when the read returns exactly length zero bytes, and otherwise
                // becomes the read array itself.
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                // Pattern to file passes bytesPattern.length as the length, while the DDR and
                // block RAM pattern branches pass the shared length with the same pattern bytes.
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                // File to file passes the file's current size on disk as the length; the other
                // File branches pass the shared length, and all three pass the offset.
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();

            } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                SaturnDemoProgress demoProgress = new SaturnDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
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

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // One shadow instance serves every hover handler in this class.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        Color color = Color.web("#9055a2");
        dropShadow.setColor(color);

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        // Copy starts disabled and is enabled only by ValidateParams once both sides are chosen
        // and valid.
        btnCopy.setDisable(true);
        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");

        // Each appended log line moves the view to the end, which is how AddLog keeps the newest
        // line visible.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal, Object newVal) {
                // Scroll down
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });

        // Drives the program-and-retry cycle. true means a ping failed, so the demo bitstream is
        // programmed. false comes from prog_update when programming ends; the copy is then retried
        // after a 12000 ms wait. The listener fires only on an actual change, so repeated sets to
        // the same value do nothing.
        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(SaturnMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        // Both branches bind the two panes to CopyinProgress, so from the first change on the
        // panes' disabled state follows the lock; IfceUtil's global input switch is turned off and
        // on in step with it.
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
     * Enables btnCopy only when both a source and a destination are chosen and each has its
     * inputs. File needs a file, and for a source an offset of 0 or more. Random data needs a length
     * > 0 that fits an int. DDR and block RAM need an address of 0 or more and a length > 0 (that
     * fits an int for a source), a DDR destination must end within SIZE_MEGA, and a block RAM
     * destination length must fit bramRange. A pattern needs non-null text.
     */
    private void ValidateParams() {

        // Both flags are reset on every call so no result from an earlier choice carries over.
        if ((sourcevalue != null) && (destinationvalue != null)) {

            srcenableCopy = false;
            tgtenableCopy = false;

            if (null != sourcevalue) {
                switch (sourcevalue) {
                    case "File":

                        if (srcFile == null || srcFileOffset < 0) {
                            srcenableCopy = false;
                        } else {
                            srcenableCopy = true;
                        }
                        break;
                    case "Random Data":
                        if (length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":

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

                        if (tgtFile == null) {
                            tgtenableCopy = false;
                        } else {
                            tgtenableCopy = true;
                        }
                        break;
                    case "DDR SDRAM":

                        // Example: SIZE_MEGA 0x10000 and tgtAddrDDR 0xF000 with length 0x2000 end
                        // at 0x11000 and fail; length 0x1000 ends exactly at 0x10000 and passes.
                        if (tgtAddrDDR >= 0 && length > 0 && (tgtAddrDDR + length) <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":

                        // Only the length is compared with bramRange; tgtAddrBRAM just has to be 0
                        // or more.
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
     * Writes all of saturnMemDemoParameter as formatted UTF-8 XML over the file the getDefualt
     * methods read. It runs after nearly every edit; a failure, such as a missing folder making
     * the writer throw, is only logged and the page carries on with unsaved values.
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(SaturnMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/SaturnMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(saturnMemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Entry point once the view is loaded: creates the XBLite handle first, then reads the board's
     * memory map. Until this runs xbLite is null, and onButtonCopy dereferences it.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();
    }

    /**
     * Chooses the configuration XML by product id, LX45 giving the 45 file and any other pid the
     * 16 file, and reads it. A missing or unreadable file yields an empty model; with an empty
     * list the bases and ranges keep their earlier values, 0 on first use. Does nothing when
     * deviceInfo is null.
     */
    public void setMemoryParameters() {

        if (deviceInfo != null) {

            pid = deviceInfo.getPid();

            lblDeviceName.setText(deviceInfo.getDeviceName());

            if (pid == LX45) {
                SaturnConfigurationSetup = new File("./data/config/SaturnAutoConfiguration45.xml");
            } else {
                SaturnConfigurationSetup = new File("./data/config/SaturnAutoConfiguration16.xml");
            }

            if (SaturnConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();
                    saturnConfiguration = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetup);

                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                    saturnConfiguration = new SaturnconfigurationSetupModel();
                }
            } else {
                saturnConfiguration = new SaturnconfigurationSetupModel();
            }

            ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfiguration.GetConfigurationSetupList();

            // Only entry j is read; any further entries do not affect this page.
            if (configurationSetupList.size() > 0) {
                baseddrAddr = configurationSetupList.get(j).getBaseddrAddr();
                basebramAddr = configurationSetupList.get(j).getBasebramAddr();
                ddrRange = configurationSetupList.get(j).getDdrRange();
                bramRange = configurationSetupList.get(j).getBramRange();
                // SIZE_MEGA is the DDR range itself, so a DDR destination is checked as running
                // from 0 up to ddrRange, with baseddrAddr taking no part.
                SIZE_MEGA = ddrRange;
            }
        }
    }

    /**
     * Builds the XBLite handle from the device name and the serial number with its last character
     * replaced by "B", so a serial ending in "A" becomes the same serial ending in "B".
     */
    public void InitializeXBLite() {

        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "B";
            boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
        }

    }

    /**
     * Appends one line; the listener in initialize then scrolls to it.
     */
    public void AddLog(String Text) {
        txtLog.appendText(Text + "\n");
    }

    /**
     * Random-data source pane: one hex length field. A saved length above 0 is shown and also
     * copied into the destination length field when one exists; otherwise "800" shows as a prompt
     * only. The field is kept as srcLengthTextField so destination length edits are copied into
     * it.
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
                // Upper-casing fires this listener again with the new text when it differs; the
                // parse reads getText(), so both calls work on the upper-case form.
                txtRandomLength.setText(newValue.toUpperCase());

                try {

                    // Example: "800" gives length 2048. Empty or non-hex text throws, turns red
                    // and leaves length at its last value; only a length above 0 is stored for
                    // saving.
                    length = (long) Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        saturnMemDemoParameter.setLength(length);
                    }
                    if (null != tgtLengthTextField) {
                        // Written with %x, so the destination field gets lower-case digits, which
                        // its own listener then upper-cases.
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }

                // Saved and revalidated after every change, valid or not.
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
     * Pattern source pane: comma-separated hex bytes. A saved pattern is decoded into bytesPattern
     * at once so a copy can start without editing, and its byte count goes to the destination
     * length field.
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
            // Example: "00,55,AA,FF" splits into four parts giving the bytes 0x00, 0x55, 0xAA and
            // 0xFF. Each part is parsed as an int and cast, so only its low 8 bits are kept: "1FF"
            // becomes 0xFF.
            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
            bytesPattern = new byte[byteValues.length];
            for (int i = 0; i < bytesPattern.length; i++) {
                String byteString = byteValues[i].trim();
                bytesPattern[i] = (byte) Integer.parseInt(byteString, 16);
            }
            if (null != tgtLengthTextField) {
                // Four bytes show as "4" in the destination length field, whose own listener then
                // parses that text into length, so the pattern also sets the shared length.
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
                // Emptying the field clears the pattern without saving, so the file keeps the last
                // saved pattern and reopening the pane brings it back.
                if (!newValue.isEmpty()) {
                    try {
                        dataPattern = txtDataPattern.getText();

                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                        bytesPattern = new byte[byteValues.length];
                        for (int i = 0; i < bytesPattern.length; i++) {
                            String byteString = byteValues[i].trim();
                            bytesPattern[i] = (byte) Integer.parseInt(byteString, 16);
                        }

                        if (dataPattern != null) {
                            saturnMemDemoParameter.setdataPattern(dataPattern);
                        }
                        if (null != tgtLengthTextField) {
                            tgtLengthTextField.setText(String.format("%X", bytesPattern.length));
                        }

                        txtDataPattern.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        // An empty part, as in "00,,FF", or any non-hex part makes dataPattern
                        // null, which keeps Copy disabled; a trailing comma is dropped by split
                        // and accepted.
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
     * File source pane: the chosen file name, a chooser button and a hex offset. A saved file name
     * is reopened and the whole file is read into fileBuffer; a read error is logged.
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

        if (null != srcFileName) {
            srcFile = new File(srcFileName);
            if (srcFile != null && srcFile.getName() != null) {
                lblFileName.setText(srcFile.getName());
                try {
                    // The whole file is held in memory; fileLength is used only for the offset
                    // warning.
                    fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                    fileLength = srcFile.length();
                } catch (IOException ex) {
                    Logger.getLogger(SaturnMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        // An offset past the end of the file only turns red and logs a warning; ValidateParams
        // checks just that it is not negative. Example: offset 0x200 on a 256-byte file is
        // flagged.
        if (srcFileOffset > fileLength) {
            txtOffset.setStyle("-fx-text-inner-color: red;");
            AddLog("Offset exceeds the file size...");
        } else {
            txtOffset.setStyle("-fx-text-inner-color: black;");
        }

        openFilButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");

                // showOpenDialog returns null on cancel and srcFile is overwritten either way, so
                // cancelling drops the earlier choice and ValidateParams disables a File source.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();
                if (srcFile != null && srcFile.getName() != null) {
                    lblFileName.setText(srcFile.getName());

                    srcFileName = srcFile.getAbsolutePath();
                    saturnMemDemoParameter.setSrcFileName(srcFileName);

                    try {
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(SaturnMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    SaveInputValues();
                    ValidateParams();

                }
            }
        });

        txtOffset.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                // Lower-case letters are upper-cased first; that setText fires this listener again
                // with the upper-case text, and that inner call does the parse, so the outer one
                // skips it. Example: typing "1a" becomes "1A" and sets srcFileOffset to 26.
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
                        // Long.parseLong accepts a leading minus, so "-1" parses but fails the >
                        // -1 test: the offset becomes negative, is not stored for saving, and
                        // ValidateParams rejects it.
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                        if (srcFileOffset > -1) {

                            saturnMemDemoParameter.setSrcFileOffset(srcFileOffset);

                            if (srcFileOffset > fileLength) {
                                txtOffset.setStyle("-fx-text-inner-color: red;");
                                AddLog("Offset exceeds the file size...");
                            } else {
                                txtOffset.setStyle("-fx-text-inner-color: black;");
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        // Empty or non-hex text keeps the previous offset and only turns red.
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
     * DDR source pane: a hex start address and a hex length. An unset address shows the configured
     * DDR base as a prompt only, so the field stays empty until typed.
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

                if (!newValue.isEmpty()) {
                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                        if (srcAddrDDR > -1) {
                            saturnMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                        }
                        txtAddress.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtAddress.setStyle("-fx-text-inner-color: red;");
                    }
                    ValidateParams();
                    SaveInputValues();
                } else {
                    // Emptying the field marks the address unset without saving; ValidateParams
                    // then disables Copy.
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

                // The destination length field receives the raw text before it is parsed here; its
                // own listener parses the same digits, and this ValidateParams still runs with the
                // previous length.
                if (null != tgtLengthTextField) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = (long) Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            saturnMemDemoParameter.setLength((int) length);
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }
                    SaveInputValues();
                    ValidateParams();
                } else {
                    // Empty text sets length 0 without saving, so reopening the pane reloads the
                    // last saved length.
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
     * Same layout and rules as the DDR source pane, for srcAddrBRAM, with the configured block RAM
     * base as the prompt.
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
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16);

                        if (srcAddrBRAM > -1) {
                            saturnMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                txtLength.setText(newValue.toUpperCase());
                if (null != tgtLengthTextField) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = (long) Long.parseLong(txtLength.getText(), 16);

                        if (length > 0) {
                            saturnMemDemoParameter.setLength((int) length);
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
     * File destination pane: the chosen name, a save-file chooser and a new Verify box. The box
     * replaces chkBoxVerify, so onButtonCopy reads this one while the pane is shown.
     */
    void ShowTgtParamsFile() {
        parameterPaneTgt.getChildren().clear();

        Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");

        Label lblSpace = new Label("");
        // A saved "true" checks the box and any other saved text clears it; with nothing saved the
        // box starts checked.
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
                // Every toggle is stored and saved at once as text.
                if (newValue == false) {
                    checkVerify = "false";
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
                }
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
            public void handle(ActionEvent t) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");

                // showSaveDialog returns null on cancel, which clears tgtFile and disables a File
                // destination; a chosen path is saved so the pane reopens with it.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if (tgtFile != null && tgtFile.getName() != null) {
                    lblFileName.setText(tgtFile.getName());
                    saturnMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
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
     * DDR destination pane: a hex address, a hex length mirrored with the source length field, and
     * a Verify box that replaces chkBoxVerify.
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
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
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
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16);

                        if (tgtAddrDDR > -1) {
                            saturnMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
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
            // Example: SIZE_MEGA 0x10000, tgtAddrDDR 0xF800 and length 0x1000 end at 0x10800, so a
            // warning is logged and Copy disabled. getDefualtDestinationData runs ValidateParams
            // right after this pane is built, and that call decides Copy in the end.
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
                // The text goes to the source length field first; that field's listener parses the
                // same digits into length as well.
                if (null != srcLengthTextField) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }
                if (!newValue.isEmpty()) {
                    try {
                        length = (long) Long.parseLong(txtLength.getText(), 16);

                        if (length > 0) {
                            saturnMemDemoParameter.setLength((int) length);
                        }
                        // This repeats the range test of ValidateParams so the warning is logged
                        // while the user types.
                        if (SIZE_MEGA < (tgtAddrDDR + length)) {
                            AddLog("WARNING: Length exceeds size of memory mapped region!");
                            btnCopy.setDisable(true);
                        } else {
                            btnCopy.setDisable(false);
                            // ValidateParams is called only in range, where it decides on btnCopy.
                            ValidateParams();
                        }
                        txtLength.setStyle("-fx-text-inner-color: black;");
                    } catch (NumberFormatException nfe) {
                        txtLength.setStyle("-fx-text-inner-color: red;");
                    }

                    SaveInputValues();
                } else {
                    // Empty text sets length 0 without saving, which disables Copy for this
                    // destination.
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
     * Block RAM destination pane: a hex address, a hex length checked only against bramRange, and
     * a Verify box that replaces chkBoxVerify.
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
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    saturnMemDemoParameter.setCheckVerify(checkVerify);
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
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                txtAddress.setText(newValue.toUpperCase());
                if (!newValue.isEmpty()) {
                    try {
                        tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16);

                        if (tgtAddrBRAM > -1) {
                            saturnMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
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
        // Unlike the DDR pane, a length of 0 is shown as the text "0" rather than a prompt; as
        // there, the ValidateParams run that follows this method decides Copy.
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
                txtLength.setText(newValue.toUpperCase());
                if (null != srcLengthTextField) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = (long) Long.parseLong(txtLength.getText(), 16);

                        if (length > 0) {
                            saturnMemDemoParameter.setLength((int) length);
                        }
                        // Example: with bramRange 0x800, length 0x800 passes and 0x801 logs the
                        // warning and disables Copy.
                        if (bramRange < (length)) {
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
     * Two lower-case hex digits per byte, each byte taken as unsigned: {0x0A, (byte) 0xFF} gives
     * "0aff".
     */
    private static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Programs the board with the memory demo bitstream after a copy could not reach it. It closes
     * the XBLite link, rereads the board's configuration XML, and starts a SaturnConfigurator
     * thread that reports through prog_update. It runs on the FX thread, called from the
     * runProgDevice listener.
     */
    private void ProgramDevice() throws InterruptedException {

        // Marks that programming was tried, so a later failed ping in onButtonCopy does not start
        // it again.
        configcount = 1;

        String bitfileName = null;

        // onButtonCopy opens the link again with XBLiteOpen when the copy is retried.
        xbLite.XBLiteClose();

        pid = deviceInfo.getPid();

        if (pid == LX45) {
            SaturnConfigurationSetup = new File("./data/config/SaturnAutoConfiguration45.xml");
        } else {
            SaturnConfigurationSetup = new File("./data/config/SaturnAutoConfiguration16.xml");
        }

        if (SaturnConfigurationSetup.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                saturnConfiguration = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetup);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                saturnConfiguration = new SaturnconfigurationSetupModel();
            }
        } else {
            saturnConfiguration = new SaturnconfigurationSetupModel();
        }

        ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfiguration.GetConfigurationSetupList();

        // Uses entry j (0 unless changed) of the configuration list, the same entry
        // setMemoryParameters reads. An empty list releases the UI before any programming starts.
        if (configurationSetupList.size() <= j) {
            AddLog("No configuration setup found...");
            CopyinProgress.set(false);
            return;
        }
        bitfileName = configurationSetupList.get(j).getBitStreamAbsoluteFilePath();

        File bitFile = new File(bitfileName);
        // The configurator gets its own SaturnConfigurationSetup wrapping this bitstream; the
        // local variable hides the field of the same name.
        BitStream bitStream = new BitStream(bitFile);
        SaturnConfigurationSetup saturnConfigSetup = new SaturnConfigurationSetup(bitStream);

        try {
            SaturnConfigurator conf = new SaturnConfigurator(deviceInfo, saturnConfigSetup, true);

            // InitConfigurator runs before the callback is set and the thread started; a failure
            // in it or in the constructor is logged and releases the page lock.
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

    @Override
    public void iAmDone(int action, int Progress) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Transfer callback. progress goes to the bar unchanged, so it is read as a fraction from 0 to
     * 1, and any log text is appended. Which exact text ends the transfer depends on enabledVerify
     * as captured in onButtonCopy; other texts leave the page locked.
     */
    @Override
    public void progDone(double progress, String log) {
        progIndicator.setProgress(progress);
        if (null != log) {
            AddLog(log);
        }

        if (!enabledVerify) {
            // Without verify only the exact text "Write Successful" releases the lock, and the
            // status label stays hidden.
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else {
            // With verify, one success text and two failure texts end the transfer; the text
            // containing "successfully" shows the green result, both failure texts the red one.
            if ("Verification completed successfully...".equals(log) || "Verification failed...".equals(log) || "Verification failed because the data exceeds memory size...".equals(log)) {
                CopyinProgress.set(false);
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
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

    }

    /**
     * Programming callback. Progress is a percentage, so 50 fills half the bar.
     */
    @Override
    public void prog_update(int action, double Progress) {
        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress(Progress / 100);
        // A drop from the previous value marks a finished phase named by action: 100 followed by 0
        // with action 0x02 logs that the download completed. A steady rise logs nothing, and as
        // preValue starts at 0 the first call never counts as a drop.
        if (currentValue - preValue < 0) {
            switch (action) {
                case 0x01:
                    AddLog("Erase complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Erase complete..");
                    statusImageView.setVisible(true);
                    break;
                case 0x02:
                    AddLog("Download complete. Starting verification...");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Download complete. Starting verification...");
                    statusImageView.setVisible(true);
                    break;
                case 0x03:
                    AddLog("Verification complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Verification complete..");
                    statusImageView.setVisible(true);
                    status = true;
                    break;
            }
        }
        preValue = currentValue;

        if (status) {
            AddLog("Waiting for Device to reboot...");
        }
        // Action 4 or 5 ends programming. The lock is cleared first, which re-enables Copy,
        // because the runProgDevice listener schedules the retry only while Copy is enabled;
        // setting runProgDevice false is the change that triggers it.
        if (action == 4 || action == 5) {
            ProgramInProgress.setValue(false);
            CopyinProgress.set(false);
            runProgDevice.set(false);
        }

    }

}
