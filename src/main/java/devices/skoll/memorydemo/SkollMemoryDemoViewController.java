/*
 * Copies data from a source (random bytes, a hex byte pattern, a file, DDR SDRAM or block RAM) to
 * a destination (file, DDR SDRAM or block RAM) through XBLite, on a JavaFX page. Choosing a button
 * reloads saved parameters from an XML file, rebuilds that side's parameter pane and runs
 * ValidateParams, which gates Copy. Every field edit updates shared fields, saves the XML and
 * revalidates. onButtonCopy pings the board and starts a SkollDemoProgress thread, whose final
 * progDone report releases the CopyinProgress lock. After a first failed ping, ProgramDevice loads
 * a bitstream instead, and when prog_update reports completion, Copy is retried after a pause.
 * setDeviceInfo must run before Copy.
 */
package devices.skoll.memorydemo;

import bitstream.BitStream;

import com.numato.xblite.XBLite;
import com.numato.xblite.XBLiteBoardInfo;

import devices.devicedb.DeviceInfo;
import devices.skoll.configuration.SkollConfigurationSetup;
import devices.skoll.configuration.SkollConfigurator;
import devices.skoll.configuration.SkollconfigurationSetupModel;
import devices.skoll.deviceinfo.SkollDeviceInfo;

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
 * This is a controller class for Memory Demo.
 */
public class SkollMemoryDemoViewController implements Initializable, SkollDemoProgress.MemoryDemoCallBack, SkollConfigurator.Callback {

    /**
     * Members
     */
    SkollconfigurationSetupModel skollConfiguration;
    /**
     * Model of the last entered parameters. Each edit sets a field on it, and SaveInputValues
     * writes it to the parameter XML file in the user's home folder. getDefualtSourceData and
     * getDefualtDestinationData replace it with what that file holds, so entered values survive
     * switching panes and restarting the page.
     */
    SkollMemoryDemoParameters skollMemDemoParameter = new SkollMemoryDemoParameters();
    /**
     * Busy flag. True locks the Copy and Clear buttons, both parameter panes, the back button and
     * global input (see initialize). It is set when a copy or device programming starts. It is
     * cleared by progDone, by prog_update at the end of programming, or when programming cannot
     * start.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * 0 until ProgramDevice first runs, then 1. With it, a failed ping in onButtonCopy triggers
     * programming once, and any later failed ping only logs and returns.
     */
    int configcount = 0;

    /**
     * The previous progress value.
     */
    double preValue = 0;

    /**
     * The current progress value.
     */
    double currentValue = 0;

    /**
     * The boolean flag brought out for configuration task state change.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);

    private byte[] srcBuffer;   // Byte array to hold the source data

    /**
     * Constant variables
     */
    private static final int SRC_RANDOM = 1;    //constants for the source types.
    private static final int SRC_PATTERN = 2;
    private static final int SRC_FILE = 3;
    private static final int SRC_DDR = 4;
    private static final int SRC_BRAM = 5;

    /**
     * Destination codes reuse the source numbering for the same media, so file, DDR and block RAM
     * are 3, 4 and 5 on either side. onButtonCopy passes one source code and one destination code
     * to each SkollDemoProgress.
     */
    private static final int DEST_FILE = 3;
    private static final int DEST_DDR = 4;
    private static final int DEST_BRAM = 5;

    /**
     * Upper bound for DDR destinations. setMemoryParameters copies ddrRange into it, and
     * ValidateParams requires tgtAddrDDR + length to stay at or below it. It stays 0 when no
     * configuration entry exists, which makes every DDR destination fail validation.
     */
    private long SIZE_MEGA;
    /**
     * Taken from configuration entry j. The base addresses only serve as prompt text for empty
     * address fields, while bramRange bounds the length of block RAM destinations.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private DoubleProperty Progress;

    /**
     * UI fields
     */
    private TextField srcLengthTextField = null;
    /**
     * Length fields of the source and destination panes. Each pane's length listener copies its
     * text into the other one, so both sides show the same byte count.
     */
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;

    /**
     * Members to write the input values into XML file.
     */
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    private boolean enabledVerify = true;

    private boolean enableCopy = false;
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;

    private DeviceInfo deviceInfo;
    private XBLiteBoardInfo boardInfo;
    private XBLite xbLite;
    private Path Path;
    /**
     * Byte count for the copy, shared by source and destination. It is parsed as hex from
     * whichever length field changed last, or set from the pattern size. 0 means unset and keeps
     * Copy disabled.
     */
    private long length;
    /**
     * -1 marks an address as not entered. It is set when the saved XML is missing or when an
     * address field is cleared, and ValidateParams treats any negative address as unset.
     */
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    /**
     * Hex offset into the source file. It starts at 0 and is handed to the transfer task with
     * every file source.
     */
    private long srcFileOffset;
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    private String checkVerify;
    /**
     * byteValues holds the comma-separated tokens of the data pattern and bytesPattern their
     * parsed bytes, so "01,A0" gives 0x01 and 0xA0. fileBuffer holds the whole source file read
     * into memory.
     */
    private String[] byteValues;
    private byte[] fileBuffer;
    private byte[] bytesPattern;
    private byte[] randomBuffer;
    /**
     * Index of the configuration entry used for base addresses, ranges and the bitstream path. No
     * shown code changes it from 0.
     */
    int j = 0;
    File SkollConfigurationSetup;
    File tgtFile;
    File srcFile;

    /**
     * FXML fields
     */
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

    SkollDemoProgress skolldemoProgress = new SkollDemoProgress(progIndicator);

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
     * Must be set before the back button is used, because backtoDevoceInfoOnAction places the
     * device view into this pane.
     */
    public void setBorderPane(BorderPane borderPane) {
        this.borderPane = borderPane;
    }

    /**
     * 0 while the log pane is shown, 1 while it is hidden. ShowlogMouseClicked flips it and swaps
     * the icon to match.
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
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        Parent anchorPane = null;
        // Builds a new device information view from the same DeviceInfo and puts it in the center
        // of the shared BorderPane in place of this page.
        SkollDeviceInfo skollDeviceInfo = new SkollDeviceInfo(deviceInfo, borderPane);
        anchorPane = skollDeviceInfo.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);
    }

    /**
     * Each mouse-entered handler applies the shared dropShadow built in initialize, and the
     * matching exited handler removes it by setting the effect to null.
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
        // Opens the product documentation page in the system browser through java.awt.Desktop.
        // URISyntaxException and IOException are not caught here and go to the FXML event
        // dispatch.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/skoll-kintex-7-fpga-module/"));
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
        // Each source button marks itself with the blue border and passes its own trimmed text to
        // selectedItems, so the button text must equal one of the case labels there and in
        // getDefualtSourceData.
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
        // Destination buttons go through selectedItemd instead, which only resets the two other
        // destination buttons.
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
     * Gives the grey border to the source buttons other than the one named, leaving the one its
     * handler just colored blue, then loads the stored parameters for that source. Text matching
     * no case leaves the styles unchanged but still passes through getDefualtSourceData, which
     * then only updates the label and revalidates.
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

    public void getDefualtSourceData(String newVal) {
        // The whole saved model is reloaded from the XML file on every source selection, so values
        // entered for one source are still there when the user returns to it. A parse failure is
        // only logged, and the fields keep their current values.
        File SkollMemDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/SkollMemDemoParameters.xml");
        if (SkollMemDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(SkollMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                skollMemDemoParameter = (SkollMemoryDemoParameters) unmarshaller.unmarshal(SkollMemDemoParameters);

                //getting values for DDR
                srcAddrDDR = skollMemDemoParameter.getSrcAddrDDR();
                length = skollMemDemoParameter.getLength();

                //getting values for BRAM
                srcAddrBRAM = skollMemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = skollMemDemoParameter.getSrcFileOffset();

                //getting values for File
                srcFileName = skollMemDemoParameter.getSrcFileName();

                //getting values for Data Pattern
                dataPattern = skollMemDemoParameter.getdataPattern();

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            // Without a saved file, the pattern, both source addresses and the length are reset to
            // their unset values. The source file name and offset keep their current values.
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;
        }
        // Rebuilds the source pane for the chosen kind. The builders read the fields loaded above
        // to prefill their inputs.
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
        // sourcevalue must be set before ValidateParams runs, because ValidateParams picks its
        // source check by this string. The progress bar and the status of the last transfer are
        // cleared as well.
        source.setText(newVal);
        sourcevalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    public void getDefualtDestinationData(String newVal) {
        // Same reload as for the source side. checkVerify and the target file name come from here,
        // and a missing file resets only the two destination addresses.
        File SkollMemDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/SkollMemDemoParameters.xml");
        if (SkollMemDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(SkollMemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                skollMemDemoParameter = (SkollMemoryDemoParameters) unmarshaller.unmarshal(SkollMemDemoParameters);

                //getting values for DDR
                tgtAddrDDR = skollMemDemoParameter.getTgtAddrDDR();

                //getting values for BRAM
                tgtAddrBRAM = skollMemDemoParameter.getTgtAddrBRAM();
                checkVerify = skollMemDemoParameter.getCheckVerify();

                //getting values for File
                tgtFileName = skollMemDemoParameter.getTgtFileName();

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

        }
        // destinationvalue must be set before ValidateParams runs. ShowTgtParamsDDR and
        // ShowTgtParamsBRAM set btnCopy directly, and this later call recomputes the button state
        // from all fields.
        destination.setText(newVal);
        destinationvalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {
        // Clears the result of the previous transfer and restores the green bar color before
        // anything is sent.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");
        // enabledVerify follows the Verify box on every copy. progDone uses it to decide which log
        // text ends the copy.
        if (!chkBoxVerify.isSelected()) {
            enabledVerify = false;
        } else {
            enabledVerify = true;
        }

        // xbLite is created in setDeviceInfo, so device info must be set before Copy can run. The
        // ping result decides between copying now and programming the board first.
        xbLite.XBLiteOpen();
        AddLog("Connecting to device...");
        if (!xbLite.Ping()) {
            AddLog("Connection failed...");
            // After one programming attempt (configcount 1), a second failed ping only logs and
            // returns, leaving the page unlocked. On the first failure the page is locked and
            // runProgDevice's listener starts ProgramDevice. When programming reports completion,
            // that listener waits and fires Copy again.
            if (configcount == 1) {
                return;
            }
            CopyinProgress.set(true);
            runProgDevice.set(true);
            return;
        }

        // From here the lock holds until progDone receives the final log line. Each of the fifteen
        // source and destination pairs offered by the buttons has exactly one branch below.
        CopyinProgress.set(true);

        if ("Random Data".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // A new random buffer of length bytes is generated for every copy. The int cast relies
            // on ValidateParams, which keeps length between 1 and Integer.MAX_VALUE for random
            // sources.
            randomBuffer = new byte[(int) length];
            Random random = new Random();
            random.nextBytes(randomBuffer);
            // Every branch copies the box state into checkVerify, so a target pane rebuilt later
            // starts with the same choice. The task receives the box state directly as an
            // argument.
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // Memory addresses are passed as 0 where the medium is not a memory. File destinations
            // pass tgtFile, and the source-file argument stays null. The callback is set before
            // the thread starts, so it is in place before the task can run.
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // Memory-to-file copies pass a zero-filled buffer of length bytes together with the
            // source address srcAddrDDR. Nothing is read here, unlike in the memory-to-memory
            // branches.
            byte[] sourceData = new byte[(int) length];

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("DDR SDRAM".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            // Memory-to-memory copies read the source region on the FX thread before the task
            // starts. If the read returns exactly length zero bytes, the fresh zero-filled array
            // is passed instead. Any other result, including an array of a different size, is
            // passed as read.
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

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Block RAM".equals(sourcevalue) && "File".equals(destinationvalue)) {

            // Unlike DDR to file, a block RAM source going to a file is read here first, with the
            // same choice between the read array and a zero-filled one.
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

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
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

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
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

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // The pattern-to-file copy passes bytesPattern.length as the length, not the length
            // field, so the pattern "01,A0" gives 2. The memory destinations below pass length
            // together with the same pattern buffer.
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("Data Pattern".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "File".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            // File-to-file copies take the length from the source file itself and pass both files
            // and the offset. fileBuffer was read whole when the source file was chosen or
            // restored.
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "DDR SDRAM".equals(destinationvalue)) {

            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }
            // File-to-memory copies pass the length field, the whole file buffer, the source file
            // and the offset.
            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
            demoProgress.setProgressCallback(this);
            Thread progressThread = new Thread(demoProgress);
            progressThread.start();

        } else if ("File".equals(sourcevalue) && "Block RAM".equals(destinationvalue)) {
            if (chkBoxVerify.isSelected()) {
                checkVerify = "true";
            } else {
                checkVerify = "false";
            }

            SkollDemoProgress demoProgress = new SkollDemoProgress(xbLite, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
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
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // One drop shadow is shared by every hover handler. Copy starts disabled, and only
        // ValidateParams or the target length checks enable it.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0f);
        dropShadow.setOffsetX(1.0f);
        dropShadow.setColor(Color.web("#9055a2"));

        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        btnCopy.setDisable(true);

        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal, Object newVal) {
                // Every text change, including each AddLog append, scrolls to the end so the
                // newest line stays visible.
                txtLog.setScrollTop(Double.MAX_VALUE); //this will scroll to the bottom
            }
        });

        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A ChangeListener fires only on an actual change, so ProgramDevice runs on the
                // false-to-true change made by onButtonCopy after a failed ping. runProgDevice
                // returns to false only in prog_update, on action 4 or 5.
                if (newValue) {
                    try {
                        ProgramDevice();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(SkollMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        /**
         * Disabling of controls during copy in progress.
         */
        CopyinProgress.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Both branches bind the pane disable properties to CopyinProgress again,
                // replacing the earlier binding, so the panes follow the flag directly while the
                // buttons are set once per change. IfceUtil's global input switch is toggled
                // together with the lock.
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
     * Custom method to set Enable or Disable the copy button
     */
    private void ValidateParams() {
        // Recheck if the required information is available
        if (sourcevalue != null && destinationvalue != null) {
            // Both flags are reset on every call, so a case that does not match leaves Copy
            // disabled. Copy is enabled only when the source check and the destination check both
            // pass.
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
                        // Random data needs a positive length that fits in an int.
                        if (length > 0 && length <= Integer.MAX_VALUE) {
                            srcenableCopy = true;
                        } else {
                            srcenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // Memory sources need an entered address and a positive length that fits
                        // in an int.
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
                        if (null != dataPattern) {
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
                        // A file destination only needs a chosen file, whether or not it exists
                        // yet.
                        if (tgtFile != null) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "DDR SDRAM":
                        // Worked example: with SIZE_MEGA 0x1000, address 0xF00 and length 0x100
                        // sum to exactly 0x1000 and pass, while length 0x101 fails. As SIZE_MEGA
                        // stays 0 without a configuration entry, no DDR destination passes in that
                        // case.
                        if (tgtAddrDDR >= 0 && length > 0 && (tgtAddrDDR + length) <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                    case "Block RAM":
                        // Block RAM destinations compare only the length with bramRange. The
                        // address only has to be non-negative. With bramRange 0x4000, length
                        // 0x4000 passes and 0x4001 fails.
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
     * Writes the whole model as formatted UTF-8 XML over the previous parameter file. It runs
     * after nearly every edit, and try-with-resources closes the writer. Any failure, such as a
     * missing folder, is only logged, and the in-memory fields keep their values.
     */
    private void SaveInputValues() {
        try {
            context1 = JAXBContext.newInstance(SkollMemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/SkollMemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(skollMemDemoParameter, writer);
            }

        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    /**
     * Creates the XBLite handle before reading the memory configuration. Both steps depend on
     * deviceInfo, and with a null argument neither step does anything.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        InitializeXBLite();
        setMemoryParameters();

    }

    /**
     * Reads entry j of the configuration XML to get the base addresses and ranges. An empty list,
     * including the empty model used after a read failure, leaves the four values and SIZE_MEGA as
     * they were (initially 0).
     */
    public void setMemoryParameters() {
        if (deviceInfo != null) {
            lblDeviceName.setText(deviceInfo.getDeviceName());
            SkollConfigurationSetup = new File("./data/config/SkollAutoConfiguration.xml");
            if (SkollConfigurationSetup.exists()) {
                try {
                    JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                    Unmarshaller unmarshaller = context.createUnmarshaller();
                    // If unmarshalling fails, skollConfiguration starts empty as without a file.
                    skollConfiguration = (SkollconfigurationSetupModel) unmarshaller.unmarshal(SkollConfigurationSetup);

                } catch (Exception e) {
                    IFCEException.LogStackTrace(e);
                    skollConfiguration = new SkollconfigurationSetupModel();
                }
            } else {
                skollConfiguration = new SkollconfigurationSetupModel();
            }
            ObservableList<SkollConfigurationSetup> configurationSetupList = skollConfiguration.GetConfigurationSetupList();
            if (configurationSetupList.size() > 0) {

                baseddrAddr = (configurationSetupList.get(j).getBaseddrAddr());
                basebramAddr = (configurationSetupList.get(j).getBasebramAddr());
                ddrRange = (configurationSetupList.get(j).getDdrRange());
                bramRange = (configurationSetupList.get(j).getBramRange());
                SIZE_MEGA = ddrRange;

            }
        }
    }

    public void InitializeXBLite() {
        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            // The serial number with its last character replaced by "A" is what XBLiteBoardInfo
            // receives, so "S1234B" becomes "S1234A". An empty serial number makes substring throw
            // StringIndexOutOfBoundsException.
            serialNumber = serialNumber.substring(0, serialNumber.length() - 1) + "A";
            boardInfo = new XBLiteBoardInfo(deviceInfo.getDeviceName(), serialNumber);
            xbLite = new XBLite(boardInfo);
        }
    }

    /**
     * This method appends the given argument text into txtLog
     *
     * @param Text The String to be appended into txtLog.
     */
    public void AddLog(String Text) {
        txtLog.appendText(Text + "\n");
    }

    /**
     * This method is responsible for populating the source parameter pane with
     * the length label and text field for random data.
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

        final TextField txtRandomLength = new TextField();
        txtRandomLength.setPrefWidth(80);
        txtRandomLength.setPrefHeight(35);
        // A saved length is shown as uppercase hex and copied into the destination length field.
        // Otherwise only a prompt appears, and length stays 0, which keeps Copy disabled.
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

                // Setting the uppercase text fires this listener again with the new value, and
                // that nested call parses it, so "1f" and "1F" both give 31. Empty or non-hex text
                // throws, colors the field red and keeps the previous length. Unlike the memory
                // panes, this one has no separate branch for a cleared field.
                txtRandomLength.setText(newValue.toUpperCase());
                // Ensure only numbers are present
                try {
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    // Only positive lengths reach the model. Any parsed value, even zero or
                    // negative, is kept in length and copied to the destination field as lowercase
                    // hex, where that field's own listener uppercases it.
                    if (length > 0) {
                        skollMemDemoParameter.setLength(length); // Setting value to the Model
                    }
                    if (tgtLengthTextField != null) {
                        tgtLengthTextField.setText(String.format("%x", length));
                    }
                    txtRandomLength.setStyle("-fx-text-inner-color: black;");
                } catch (NumberFormatException nfe) {
                    txtRandomLength.setStyle("-fx-text-inner-color: red;");
                }

                // Saving and validation run after every change, including failed parses, so Copy
                // always reflects the latest text.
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
     * This method is responsible for populating the source parameter pane with
     * the data pattern label and text field.
     */
    void ShowSrcParamsDataPattern() {
        parameterPaneSrc.getChildren().clear();
        Label lblAddress = new Label("Data pattern  (Bytes)");
        lblAddress.setPrefWidth(80);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        Label lblPreFixHex = new Label("0X");
        lblPreFixHex.getStyleClass().add("common-label-header3-black");
        lblPreFixHex.setPadding(new Insets(5, 0, 3, 3));

        final TextField txtDataPattern = new TextField();
        txtDataPattern.setPrefWidth(80);
        txtDataPattern.setPrefHeight(35);
        if (dataPattern != null) {
            txtDataPattern.setText(dataPattern);

            // A saved pattern that does not parse is shown in red and left unset, which keeps
            // Copy disabled.
            try {
                // substring(0, length) is the whole string. The pattern is split on commas, and
                // each token is trimmed and parsed as hex, so " 01, A0" gives 0x01 and 0xA0. The
                // byte cast keeps the low 8 bits, so a token of 1A0 becomes 0xA0.
                byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                bytesPattern = new byte[byteValues.length];
                for (int i = 0; i < bytesPattern.length; i++) {
                    bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                }
                // The destination length field shows the pattern's byte count. Its own listener
                // then sets length to that count, so a four-token pattern sent to memory has
                // length 4.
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
        HBox hBox = new HBox(5);
        hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);
        VBox vBox = new VBox();
        vBox.getChildren().addAll(hBox);

        txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                txtDataPattern.setText(newValue.toUpperCase());
                // An empty field clears dataPattern without saving, so Copy is disabled while the
                // model keeps the last pattern. split drops a trailing empty token, so "01," is
                // one byte. An empty token in the middle, as in "01,,02", fails to parse.
                if (!newValue.isEmpty()) {
                    // Ensure only numbers are present
                    try {
                        dataPattern = txtDataPattern.getText();
                        byteValues = dataPattern.substring(0, dataPattern.length()).split(",");

                        // The new array replaces bytesPattern before any token is parsed. If a
                        // later token fails, dataPattern is cleared, which keeps Copy disabled,
                        // and the model keeps the last pattern that parsed.
                        bytesPattern = new byte[byteValues.length];
                        for (int i = 0; i < bytesPattern.length; i++) {
                            bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                        }
                        if (dataPattern != null) {
                            skollMemDemoParameter.setdataPattern(dataPattern); // Setting value to the Model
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
        vBox.setSpacing(5);
        vBox.setPadding(new Insets(5, 5, 5, 30));
        parameterPaneSrc.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 40.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Populates the source parameter pane with the file name label, a button
     * that opens a FileChooser dialog and the offset text field.
     */
    void ShowSrcParamsFile() {
        parameterPaneSrc.getChildren().clear();

        final Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        Label lblOffset = new Label("Source Offset");
        lblOffset.setPrefWidth(57);
        lblOffset.setPrefHeight(39);
        lblOffset.setWrapText(true);
        lblOffset.getStyleClass().add("Source-Adress");
        Label lblHexPrefix = new Label("0X");
        lblHexPrefix.setPadding(new Insets(5, 5, 3, 3));
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        final Button openFilButton = new Button("Open file...");
        openFilButton.getStyleClass().add("Source-Adress");
        txtOffset = new TextField();
        txtOffset.setPrefWidth(80);
        txtOffset.setPrefHeight(35);
        // A saved file name is restored, and the file is read whole into fileBuffer and
        // fileLength. A read failure is only logged.
        if (srcFileName != null) {
            srcFile = new File(srcFileName);
            if (srcFile != null) {
                if (srcFile.getName() != null) {
                    lblFileName.setText(srcFile.getName());

                    try {
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(SkollMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ValidateParams();
                }
            }
        } else {
            srcFile = null;
        }
        // The size check compares against fileLength, which stays 0 until a file has been read, so
        // any positive offset is flagged then. Copy itself only requires a non-negative offset, as
        // ValidateParams shows.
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
            public void handle(final ActionEvent event) {
                // The dialog starts with the default name "data.bin" and has no owner window.
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // Cancelling the dialog returns null, which overwrites srcFile and disables Copy.
                // The label text and the saved file name stay as they were.
                srcFile = fileChooser.showOpenDialog(null);
                ValidateParams();
                if (srcFile != null) {
                    if (srcFile.getName() != null) {
                        lblFileName.setText(srcFile.getName());
                        // Only a confirmed choice updates the label, the model's file name and the
                        // buffer read from disk, and only then is the model saved.
                        srcFileName = srcFile.getAbsolutePath();
                        skollMemDemoParameter.setSrcFileName(srcFileName);

                        try {
                            fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                            fileLength = srcFile.length();
                        } catch (IOException ex) {
                            Logger.getLogger(SkollMemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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
                // Lowercase letters are uppercased by setting the text again, which reenters this
                // listener. The nested call does the parsing, while this outer call skips it and
                // only saves and validates. Typing "1a" therefore gives "1A" and an offset of 26.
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
                        // An empty field throws here, turns red and keeps the previous offset. The
                        // address fields behave differently: they reset to -1 when cleared.
                        srcFileOffset = Long.parseLong(txtOffset.getText(), 16);

                        // Long.parseLong accepts a leading minus, so "-1" parses. Such values are
                        // not stored in the model but remain in srcFileOffset, where
                        // ValidateParams rejects them.
                        if (srcFileOffset > -1) {
                            skollMemDemoParameter.setSrcFileOffset(srcFileOffset);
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
     * This method is responsible for populating the source parameter pane with
     * the address and length labels and text fields for DDR SDRAM.
     */
    void ShowSrcParamsDDR() {

        parameterPaneSrc.getChildren().clear();

        final Label lblAddress = new Label("Source Address");
        lblAddress.setPrefWidth(57);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        lblAddress.getStyleClass().add("Source-Adress");
        final Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        final TextField txtAddress = new TextField();
        txtAddress.setPrefWidth(80);
        txtAddress.setPrefHeight(35);
        // A saved address fills the field. Otherwise the configured DDR base address appears only
        // as a prompt, so srcAddrDDR stays -1 until the user types an address.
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
                // Clearing the field sets srcAddrDDR to -1 without saving, which disables Copy
                // while the model keeps the last address. Non-hex text keeps the previous value
                // and only colors the field red.
                if (!newValue.isEmpty()) {

                    try {
                        srcAddrDDR = Long.parseLong(txtAddress.getText(), 16); // Setting value to the Model
                        if (srcAddrDDR > -1) {
                            skollMemDemoParameter.setSrcAddrDDR(srcAddrDDR);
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

        final Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);

        final Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        final TextField txtLength = new TextField();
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
                // The text is mirrored into the destination length field first. That field's own
                // listener therefore parses the same hex text and updates length before this
                // listener does.
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                // A cleared field sets length to 0, which disables Copy without changing the saved
                // length.
                if (!newValue.isEmpty()) {
                    // Ensure only numbers are present
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            skollMemDemoParameter.setLength((int) length);  // Setting value to the Model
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
     * Builds the same pane as the DDR source, but for block RAM: srcAddrBRAM is the address, and
     * the configured block RAM base address is the prompt. The length field is shared with the DDR
     * source through the length field.
     */
    void ShowSrcParamsBRAM() {
        parameterPaneSrc.getChildren().clear();

        final Label lblAddress = new Label("Source Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(57);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        final Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        final TextField txtAddress = new TextField();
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
                        srcAddrBRAM = Long.parseLong(txtAddress.getText(), 16); // Setting value to the Model
                        if (srcAddrBRAM > -1) {
                            skollMemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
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

        final Label lblLength = new Label("Source Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(57);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);

        final Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        final TextField txtLength = new TextField();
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
                if (tgtLengthTextField != null) {
                    tgtLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            skollMemDemoParameter.setLength((int) length);  // Setting value to the Model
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
     * This method is responsible for populating the target parameter pane with
     * the file name label, the file selection button and the Verify CheckBox.
     */
    void ShowTgtParamsFile() {
        // Each target builder replaces chkBoxVerify with a new box, so onButtonCopy reads the box
        // of the current destination pane. Boolean.valueOf ticks the box for a saved "true" (any
        // letter case) and leaves it clear for any other saved text. With nothing saved, the box
        // starts ticked.
        parameterPaneTgt.getChildren().clear();
        final Label lblFileName = new Label("No file selected");
        lblFileName.getStyleClass().add("Source-Adress");
        final Label lblSpace = new Label("");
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
                // Each toggle stores the choice in checkVerify and in the model, and saves the
                // file at once.
                if (newValue == false) {
                    checkVerify = "false";
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                } else {
                    checkVerify = "true";
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });
        final Button openFilButton = new Button("Select file...");
        openFilButton.getStyleClass().add("Source-Adress");

        // A saved target name becomes tgtFile whether or not the file exists, which is enough for
        // ValidateParams to accept the destination.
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
            public void handle(final ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("data.bin");
                // As with the source file, cancelling the dialog sets tgtFile to null and
                // disables Copy without changing the label or the saved name.
                tgtFile = fileChooser.showSaveDialog(null);
                ValidateParams();
                if (tgtFile != null) {
                    if (tgtFile.getName() != null) {
                        lblFileName.setText(tgtFile.getName());
                        // Only a confirmed choice updates the label and the saved target name.
                        skollMemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath()); // Setting value to the Model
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
        // Each of the three target builders sets this green top border on the destination pane.
        parameterPaneTgt.setStyle("-fx-border-color: green; -fx-border-width: 1px 0px 0px 0px");
        parameterPaneTgt.getChildren().add(vBox);
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 50.0);
        AnchorPane.setLeftAnchor(vBox, 0.0);
        AnchorPane.setRightAnchor(vBox, 0.0);
    }

    /**
     * Builds the DDR destination pane: the Verify box, an address field, and a length field. The
     * address field is filled from tgtAddrDDR or shows the DDR base address as a prompt. The
     * length field is shared with the source pane.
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
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                } else {

                    checkVerify = "true";
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });

        final Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        final Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        final TextField txtAddress = new TextField();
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
                // As with source addresses, clearing the field sets -1 without saving, and non-hex
                // text only turns the field red.
                if (!newValue.isEmpty()) {

                    try {
                        tgtAddrDDR = Long.parseLong(txtAddress.getText(), 16); // Setting value to the Model
                        if (tgtAddrDDR > -1) {
                            skollMemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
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

        final Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);

        final Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        final TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);
        if (length > 0) {
            txtLength.setText(String.format("%X", length));
            // With a saved length, the SIZE_MEGA bound is checked at once, so address 0x100 and
            // length 0x80 need a SIZE_MEGA of at least 0x180. getDefualtDestinationData runs
            // ValidateParams afterwards, and that call sets the final button state.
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
                // Mirrors the text into the source length field, then parses it and checks the DDR
                // bound here. A length that is too large logs a warning and disables Copy without
                // calling ValidateParams. A length that fits enables Copy, and ValidateParams then
                // decides from all fields, so a source without an address disables it again.
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    // Ensure only numbers are present
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            skollMemDemoParameter.setLength((int) length);  // Setting value to the Model
                        }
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
     * Same layout as the DDR destination, bounded by bramRange instead of SIZE_MEGA.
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
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                } else {

                    checkVerify = "true";
                    skollMemDemoParameter.setCheckVerify(checkVerify);
                }
                SaveInputValues();
            }
        });

        final Label lblAddress = new Label("Destination Address");
        lblAddress.getStyleClass().add("Source-Adress");
        lblAddress.setPrefWidth(65);
        lblAddress.setPrefHeight(39);
        lblAddress.setWrapText(true);
        final Label lblHexPrefix = new Label("0X");
        lblHexPrefix.getStyleClass().add("common-label-header3-black");
        final TextField txtAddress = new TextField();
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
                        tgtAddrBRAM = Long.parseLong(txtAddress.getText(), 16); // Setting value to the Model
                        if (tgtAddrBRAM > -1) {
                            skollMemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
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

        final Label lblLength = new Label("Destination Length");
        lblLength.getStyleClass().add("Source-Adress");
        lblLength.setPrefWidth(65);
        lblLength.setPrefHeight(39);
        lblLength.setWrapText(true);

        final Label lblHexPrefix2 = new Label("0X");
        lblHexPrefix2.getStyleClass().add("common-label-header3-black");
        final TextField txtLength = new TextField();
        txtLength.setPrefWidth(80);
        txtLength.setPrefHeight(35);
        // The check is length >= 0, so a length of 0 appears as the text "0" rather than as a
        // prompt, and 0 against a bramRange of 0 briefly enables Copy until the caller's
        // ValidateParams disables it.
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
                if (srcLengthTextField != null) {
                    srcLengthTextField.setText(txtLength.getText());
                    ValidateParams();
                }

                if (!newValue.isEmpty()) {
                    try {
                        length = Long.parseLong(txtLength.getText(), 16);
                        if (length > 0) {
                            skollMemDemoParameter.setLength((int) length);  // Setting value to the Model
                        }
                        // The warning fires only when bramRange < length. With bramRange 0x4000,
                        // length 0x4000 passes and 0x4001 logs the warning and disables Copy.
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
     * Formats each byte as two lowercase hex digits. Formatter adds 256 to a negative byte, so
     * {0x0A, -1} gives "0aff", and an empty array gives an empty string.
     */
    private static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Programs the board with the configured bitstream after the first failed ping. It closes the
     * XBLite handle, reloads the configuration XML and runs a SkollConfigurator on its own thread
     * with this controller as callback. configcount is set first, so a later failed ping does not
     * repeat this. Setup failures log, release the lock and return. Progress and completion arrive
     * through prog_update.
     */
    private void ProgramDevice() throws InterruptedException {
        configcount = 1;
        String bitfileName = null;
        xbLite.XBLiteClose();
        File SkollConfigurationSetup = new File("./data/config/SkollAutoConfiguration.xml");
        if (SkollConfigurationSetup.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                skollConfiguration = (SkollconfigurationSetupModel) unmarshaller.unmarshal(SkollConfigurationSetup);

            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                skollConfiguration = new SkollconfigurationSetupModel();
            }
        } else {
            skollConfiguration = new SkollconfigurationSetupModel();
        }
        ObservableList<SkollConfigurationSetup> configurationSetupList = skollConfiguration.GetConfigurationSetupList();
        // Uses entry j (0) of the configuration list. Without that entry the UI is released and
        // nothing is programmed.
        if (configurationSetupList.size() <= j) {
            AddLog("No configuration setup found...");
            CopyinProgress.set(false);
            return;
        }
        bitfileName = (configurationSetupList.get(j).getBitStreamAbsoluteFilePath());
        File bitFile = new File(bitfileName);
        BitStream bitStream = new BitStream(bitFile);
        SkollConfigurationSetup skollConfigSetup = new SkollConfigurationSetup(bitStream);

        try {
            SkollConfigurator conf;
            conf = new SkollConfigurator(deviceInfo, skollConfigSetup, true);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            Thread configThread = new Thread(conf);
            // The log line is written before the thread starts, so it comes before any message
            // from the configurator.
            AddLog("Attempting to download Memory Demo bitstream...");
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            AddLog("Failed to download Memory Demo bitstream...");
            CopyinProgress.set(false);
        }
    }

    @Override
    public void progDone(double progress, String log) {
        // Called by SkollDemoProgress with a fraction for the bar and an optional log line. Only
        // final messages release the lock: "Write Successful" without Verify, or one of the three
        // verification outcomes with Verify. The verification outcomes also show the result text
        // and icon. Any other message keeps the page locked.
        progIndicator.setProgress(progress);
        if (log != null) {
            AddLog(log);

        }
        if (!enabledVerify) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else {
            if ("Verification completed successfully...".equals(log) || "Verification failed...".equals(log) || "Verification failed because the data exceeds memory size...".equals(log)) {
                CopyinProgress.set(false);
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                // Success and failure are told apart by the word "successfully" in the message, so
                // only the first of the three verification lines shows the green check.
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

    @Override
    public void prog_update(int action, double Progress) {
        // Called by the configurator with an action code and a percentage. The bar receives
        // Progress / 100, so 45 becomes 0.45.
        Boolean status = false;
        currentValue = Progress;
        progIndicator.setProgress(Progress / 100.0);
        // a drop in progress marks the end of a configuration stage
        if (currentValue - preValue < 0) {
            // If a stage reaches 100 and the next report is 0, the difference is -100, so the
            // stage named by action is logged as complete. Actions 1 to 3 have messages here.
            // Other codes log nothing.
            switch (action) {

                case 1: // erase
                    AddLog("Erase complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Erase complete..");
                    statusImageView.setVisible(true);
                    break;
                case 2: { // download
                    AddLog("Download complete. Starting verification...");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Download complete. Starting verification...");
                    statusImageView.setVisible(true);
                    break;
                }
                case 3: // verify
                    AddLog("Verification complete..");
                    configurationStatus.setVisible(true);
                    configurationStatus.setText("Verification complete..");
                    statusImageView.setVisible(true);
                    status = true;
                    break;

            }
        }
        // preValue is updated after the comparison, so the next call measures its change from this
        // report.
        preValue = currentValue;
        // Only the end of verification (action 3) announces the reboot wait. The pause itself
        // comes from runProgDevice's listener once action 4 or 5 arrives.
        if (status == true) {
            AddLog("Waiting for Device to reboot...");
        }
        // Actions 4 and 5 end programming. The lock is released first, which enables Copy, and
        // then runProgDevice goes false, so its listener sees an enabled button and schedules the
        // retry. Reversing these two calls would leave Copy disabled when the listener checks it,
        // and no retry would be scheduled.
        if (action == 4 || action == 5) {

            ProgramInProgress.setValue(false);
            CopyinProgress.set(false);
            runProgDevice.set(false);
        }
    }

    @Override
    public void iAmDone(int action, int Progress) {
        // Any call throws UnsupportedOperationException on the calling thread.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
