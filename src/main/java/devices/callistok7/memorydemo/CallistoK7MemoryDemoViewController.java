/*
 * Runs a JavaFX page that copies bytes from a chosen source (random bytes, a hex byte pattern, a
 * file, DDR SDRAM or Block RAM) to a chosen destination (a file, DDR SDRAM or Block RAM) on a
 * board reached through IC. Each selection reloads the saved parameters XML and rebuilds a
 * parameter pane. That pane's listeners update shared fields, save the XML and rerun
 * ValidateParams, which gates Copy. onButtonCopy pings the board and starts a
 * CallistoK7DemoProgress worker that reports to progDone. A failed first ping programs the board
 * through ProgramDevice and later retries Copy. CopyinProgress locks the inputs meanwhile, and
 * setDeviceInfo must be called before Copy.
 */
package devices.callistok7.memorydemo;

import bitstream.BitStream;

import com.numato.ic.IC;
import com.numato.ic.ICBoardInfo;

import devices.callistok7.configuration.CallistoK7ConfigurationSetup;
import devices.callistok7.configuration.CallistoK7Configurator;
import devices.callistok7.configuration.CallistoK7configurationSetupModel;
import devices.callistok7.deviceinfo.CallistoK7DeviceInfo;
import devices.devicedb.DeviceInfo;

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

public class CallistoK7MemoryDemoViewController implements Initializable ,CallistoK7DemoProgress.MemoryDemoCallBack, CallistoK7Configurator.Callback{

    /**
     * Board configuration read from the auto-configuration XML. Both setMemoryParameters and
     * ProgramDevice replace it, and each falls back to an empty model when the file is missing or
     * fails to load.
     */
    CallistoK7configurationSetupModel CallistoK7Configuration;
    /**
     * Parameter object that SaveInputValues writes out. Field listeners update it, and
     * getDefualtSourceData and getDefualtDestinationData replace it with the copy unmarshalled
     * from the XML on each selection, so later edits land on the most recent load.
     */
    CallistoK7MemoryDemoParameters CallistoK7MemDemoParameter = new CallistoK7MemoryDemoParameters();
    
    /**
     * Lock for the page. True disables Copy, Clear Log, both parameter panes, global input and the
     * back button through the listener in initialize. It is released by progDone, prog_update, the
     * failure paths of ProgramDevice and the reboot wait scheduled in initialize.
     */
    BooleanProperty CopyinProgress = new SimpleBooleanProperty(false);
    BooleanProperty CopyDisabled = new SimpleBooleanProperty(false);
    BooleanProperty ProgramInProgress = new SimpleBooleanProperty(true);
    Boolean leaveFunct = false;
    /**
     * ProgramDevice sets this to 1, so a later failed ping in onButtonCopy returns without
     * programming the board again.
     */
    int configcount = 0;
    /**
     * Previous Progress value passed to prog_update. It starts at 0 and each new value is compared
     * with it.
     */
    double preValue = 0;
    double currentValue = 0;
    /**
     * Going true starts ProgramDevice. Going false while Copy is enabled schedules the retry of
     * Copy after the reboot wait. A BooleanProperty notifies only on a real change, so setting the
     * value it already holds does nothing.
     */
    BooleanProperty runProgDevice = new SimpleBooleanProperty(false);
    
    private byte[] srcBuffer;
    /**
     * Source kind codes handed to CallistoK7DemoProgress alongside the DEST_ codes. They travel as
     * separate arguments, so SRC_FILE and DEST_FILE share the value 3 and so do the DDR and BRAM
     * pairs.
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
     * Upper bound for DDR destinations, copied from ddrRange by setMemoryParameters. It stays 0
     * when no configuration entry was loaded, and then every DDR destination fails ValidateParams,
     * because tgtAddrDDR + length must stay within it while length is above 0.
     */
    private long SIZE_MEGA;
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;


    private DoubleProperty Progress;
    /**
     * Length fields of the most recently built source and destination panes; the length listeners
     * copy their value into the other field. srcLengthTextField is set only by the Random Data,
     * DDR and Block RAM source panes, and tgtLengthTextField only by the DDR and Block RAM
     * destination panes. Each keeps pointing at its last field after a switch to a pane without
     * one.
     */
    private TextField srcLengthTextField = null;
    private TextField tgtLengthTextField = null;
    private TextField txtOffset = null;
    private JAXBContext context1;
    private FileOutputStream fileOutputStream = null;
    private boolean enabledVerify = true;
    private boolean enableCopy = false;
    private boolean srcenableCopy = false;
    private boolean tgtenableCopy = false;
    

    private DeviceInfo deviceInfo;
    private ICBoardInfo boardInfo;
    private IC ic;
    private Path Path;
    /**
     * Byte count shared by the source and destination panes. It is parsed as hex from whichever
     * length field changed last, and the DDR and Block RAM fields reset it to 0 when emptied.
     */
    private long length;
    private long srcAddrDDR;
    private long srcAddrBRAM;
    private long tgtAddrDDR;
    private long tgtAddrBRAM;
    private long srcFileOffset;
    private String dataPattern;
    private String srcFileName;
    private String tgtFileName;
    private long fileLength;
    private String checkVerify;
    private String[] byteValues;
    private byte[] fileBuffer;

    /**
     * Bytes parsed from dataPattern. The Data Pattern branches of onButtonCopy pass this array as
     * their data.
     */
    private byte[] bytesPattern;
    private byte[] randomBuffer;
    /**
     * Index of the configuration entry used by setMemoryParameters and ProgramDevice. It starts at
     * 0, and this class only reads it.
     */
    int j = 0;

    File CallistoK7ConfigurationSetup;
    File tgtFile;
    File srcFile;

    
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
    
    CallistoK7DemoProgress CallistoK7demoProgress = new CallistoK7DemoProgress(progIndicator);
    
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
    
    public void setBorderPane(BorderPane borderPane)
    {
        this.borderPane = borderPane;
        
    }
     
    /**
     * Log toggle state: 0 while the log pane is shown, 1 while it is hidden.
     */
    int showl = 0;
   
    @FXML
    void ShowlogMouseClicked(MouseEvent event) {
        // Each click flips the log pane's visibility, swaps the icon image and moves showl to the
        // other state.
        if(showl== 0){
            LogPane.setVisible(false);
            showlogicon.setImage(new Image("devices/graphics/Back Icon_1.png"));
            showl=1;
        }else{
            LogPane.setVisible(true);
            showlogicon.setImage(new Image("devices/graphics/Back Icon.png"));
            showl=0;
        }
    }
    
    @FXML
    void backtoDevoceInfoOnAction(ActionEvent event) throws Exception {
        // Builds the device information view for the same deviceInfo and places it in the centre
        // of borderPane, so setBorderPane must have been called before this handler fires.
        Parent anchorPane = null;
        CallistoK7DeviceInfo CallistoK7DeviceInfo1 = new CallistoK7DeviceInfo(deviceInfo,borderPane);
        anchorPane = CallistoK7DeviceInfo1.GetFeatureViewPane();
        borderPane.setCenter(anchorPane);

    }

    /**
     * Every hover handler in this class follows one rule: entering applies the shared dropShadow
     * built in initialize, and exiting clears the effect with null.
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
        // Opens the product documentation page in the system browser through Desktop. URI syntax
        // errors and I/O failures from the browse call are declared and leave this handler.
        Desktop.getDesktop().browse(new URI("https://vendor.example/docs/CallistoK7-kintex-7-usb-3-1-development-board/"));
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
    
     @FXML
    void RandomDataOnAction(ActionEvent event)
    {
        // Each source and destination button marks itself with the blue border and passes its
        // trimmed text on. selectedItems or selectedItemd then greys the other buttons of its
        // group and loads the matching pane.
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
    void DataPatternOnAction(ActionEvent event) 
    {
        dataPatterns.setStyle("-fx-border-color: #007db8") ;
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
    void FileSOnAction(ActionEvent event)
    {
        fileS.setStyle("-fx-border-color: #007db8") ;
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
    void DDRSDRAMSOnAction(ActionEvent event)
    {
        DDRSDRAMS.setStyle("-fx-border-color: #007db8") ;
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
    void BlockRAMSOnAction(ActionEvent event)
    {
        BlockRAMS.setStyle("-fx-border-color: #007db8") ; 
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
    void FileDOnAction(ActionEvent event)
    {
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
    void DDRSRAMDOnAction(ActionEvent event)
    {
        DDRSRAMD.setStyle("-fx-border-color: #007db8") ; 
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
    void BlockRAMDOnAction(ActionEvent event)
    {
        BlockRAMD.setStyle("-fx-border-color: #007db8") ; 
        selectedItemd(BlockRAMD.getText().trim());
        
    } 

    public void selectedItems(String newVal)
    {
        // The cases match the button texts, so a label changed in the FXML must be matched here
        // and in getDefualtSourceData. An unmatched text greys nothing and still reaches
        // getDefualtSourceData, whose default case leaves the current pane in place.
        switch(newVal)
        {
        case "Random Data":
            DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            BlockRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            dataPatterns.setStyle("-fx-border-color: #d6d9dd") ;
            fileS.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "Data Pattern":
            DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            BlockRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            randomData.setStyle("-fx-border-color: #d6d9dd") ;
            fileS.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "File":
            DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            BlockRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            randomData.setStyle("-fx-border-color: #d6d9dd") ;
            dataPatterns.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "DDR SDRAM":
            fileS.setStyle("-fx-border-color: #d6d9dd") ;
            BlockRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            randomData.setStyle("-fx-border-color: #d6d9dd") ;
            dataPatterns.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "Block RAM":
            randomData.setStyle("-fx-border-color: #d6d9dd") ;
            dataPatterns.setStyle("-fx-border-color: #d6d9dd") ;
            fileS.setStyle("-fx-border-color: #d6d9dd") ;
            DDRSDRAMS.setStyle("-fx-border-color: #d6d9dd") ;
            break;
    }
    getDefualtSourceData(newVal);

}

   public void selectedItemd(String newVal)
   {
    
    // Same scheme for the three destination buttons. Only the other two are greyed, since the
    // clicked one was already marked blue by its handler.
    switch(newVal)
    {
        case "File":
          DDRSRAMD.setStyle("-fx-border-color: #d6d9dd") ;
          BlockRAMD.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "DDR SDRAM":
          fileD.setStyle("-fx-border-color: #d6d9dd") ;
          BlockRAMD.setStyle("-fx-border-color: #d6d9dd") ;
            break;

            case "Block RAM":
          fileD.setStyle("-fx-border-color: #d6d9dd") ;
          DDRSRAMD.setStyle("-fx-border-color: #d6d9dd") ;

            break;

    }
    getDefualtDestinationData(newVal);
    
}

    public void getDefualtSourceData(String newVal) {
        // The saved parameters are reloaded on each selection. When the XML is missing, the
        // pattern, both source addresses and length fall back to the unset values null, -1 and 0,
        // which ValidateParams rejects, while srcFileOffset and srcFileName keep what they held. A
        // load that throws is only logged, and every field stays as it was.
        File mimasa7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7MemDemoParameters.xml");
        if (mimasa7MemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(CallistoK7MemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                CallistoK7MemDemoParameter = (CallistoK7MemoryDemoParameters) unmarshaller.unmarshal(mimasa7MemoryDemoParameters);
                srcAddrDDR = CallistoK7MemDemoParameter.getSrcAddrDDR();
                length = CallistoK7MemDemoParameter.getLength();
                srcAddrBRAM = CallistoK7MemDemoParameter.getSrcAddrBRAM();
                srcFileOffset = CallistoK7MemDemoParameter.getSrcFileOffset();
                srcFileName = CallistoK7MemDemoParameter.getSrcFileName();
                dataPattern = CallistoK7MemDemoParameter.getdataPattern();
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
            }
        } else {
            dataPattern = null;
            srcAddrDDR = -1;
            srcAddrBRAM = -1;
            length = 0;
        }
        // The pane builders read the fields just loaded, so they must run after the reload above.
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
        // onButtonCopy and ValidateParams branch on sourcevalue, so it is set before validating.
        // The progress bar and status line are cleared for the next run.
        source.setText(newVal);
        sourcevalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }

    public void getDefualtDestinationData(String newVal) {
        File mimasA7MemoryDemoParameters = new File(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7MemDemoParameters.xml");
        // Only the destination fields are refreshed here. When the XML is missing, both target
        // addresses become -1 while checkVerify and tgtFileName keep their values, and a load that
        // throws leaves everything unchanged.
        if (mimasA7MemoryDemoParameters.exists()) {
            try {
                context1 = JAXBContext.newInstance(CallistoK7MemoryDemoParameters.class);
                Unmarshaller unmarshaller = context1.createUnmarshaller();
                CallistoK7MemDemoParameter = (CallistoK7MemoryDemoParameters) unmarshaller.unmarshal(mimasA7MemoryDemoParameters);
                tgtAddrDDR = CallistoK7MemDemoParameter.getTgtAddrDDR();
                tgtAddrBRAM = CallistoK7MemDemoParameter.getTgtAddrBRAM();
                checkVerify = CallistoK7MemDemoParameter.getCheckVerify();
                tgtFileName = CallistoK7MemDemoParameter.getTgtFileName();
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
        // ValidateParams runs after the pane is built, so its result replaces any setDisable made
        // by ShowTgtParamsDDR or ShowTgtParamsBRAM while building.
        destination.setText(newVal);
        destinationvalue = newVal;
        ValidateParams();
        progIndicator.setProgress(0);
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
    }
    
    @FXML
    void onButtonCopy(ActionEvent event) throws IOException, InterruptedException {
        // Each click first hides the last result, empties the bar and sets its accent to green.
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        progIndicator.setProgress(0);
        progIndicator.setStyle("-fx-accent: #7ab800;-fx-text-box-border: #FFFFFF;");

        // enabledVerify records the box at click time. progDone later uses it to choose which log
        // message ends the copy.
        if (!chkBoxVerify.isSelected()) {
           enabledVerify = false;
        } else {
           enabledVerify = true;
        }

        // The board is opened on each click before the ping. On a failed first try the page is
        // locked and runProgDevice goes true, so its listener programs the board. Once configcount
        // is 1, a further failure only logs and returns.
        ic.Open();
        AddLog("Connecting to device...");
        if (!ic.Ping()) 
        {
            AddLog("Connection failed...");
            if (configcount == 1) {
                return;
            } else {
                CopyinProgress.set(true);
                runProgDevice.set(true); 
            }
            return;
        } else {
         
          
            // The lock is taken before any worker starts. progDone releases it only when it sees a
            // closing message.
            CopyinProgress.set(true);

            // There is one branch per source and destination pair, fifteen in all. Each builds the
            // source bytes on this thread and records checkVerify. It then hands ic, the source
            // and target addresses, the byte count, the data, both kind codes, the verify flag,
            // the source and target files and the file offset to a CallistoK7DemoProgress started
            // on a new thread.
            if (("Random Data".equals(sourcevalue)) && ("File".equals(destinationvalue)))
            {
                // length is cast to int for the buffer size; ValidateParams keeps it within the
                // int range.
                randomBuffer = new byte[(int) length];
                // Random bytes are drawn fresh on each click, so a rerun writes different data.
                new Random().nextBytes(randomBuffer);

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                }
                else{
                    checkVerify = "false";
                }

                // A file destination gets address 0 and receives the target as tgtFile.
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, 0, length, randomBuffer, SRC_RANDOM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
                
            }
            
            else if (("Random Data".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
            {
                randomBuffer = new byte[(int) length];
                new Random().nextBytes(randomBuffer);

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                }
                else{
                    checkVerify = "false";
                }
                
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrDDR, length, randomBuffer, SRC_RANDOM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Random Data".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
            {
                randomBuffer = new byte[(int) length];
                new Random().nextBytes(randomBuffer);

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                }
                else{
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrBRAM, length, randomBuffer, SRC_RANDOM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
                
            }
            
            else if (("DDR SDRAM".equals(sourcevalue)) && ("File".equals(destinationvalue)))
            {
                // DDR to File reads nothing here. The worker gets a zeroed buffer of length bytes
                // together with srcAddrDDR and SRC_DDR.
                byte[] sourceData = new byte[(int) length];

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrDDR, 0, length, sourceData, SRC_DDR, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
                
            }
            else if (("DDR SDRAM".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
            {
                // The DDR read runs here on the FX thread before the worker starts, with address
                // and length cast to int. sourceData ends up holding the bytes read, or a fresh
                // array of length zeros when the read returned exactly that.
                byte[] readDDR = ic.Read((int) srcAddrDDR, (int)length);
                byte[] sourceData = new byte[(int) length];

                if (!Arrays.equals(readDDR, new byte[(int) length])) {
                    sourceData = readDDR;
                }
                
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrDDR, tgtAddrDDR, length, sourceData, SRC_DDR, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("DDR SDRAM".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
            {
                byte[] readDDR = ic.Read((int) srcAddrDDR, (int)length);
                byte[] sourceData = new byte[(int) length];

                if (!Arrays.equals(readDDR, new byte[(int) length])) {
                    sourceData = readDDR;
                }

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrDDR, tgtAddrBRAM, length, sourceData, SRC_DDR, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Block RAM".equals(sourcevalue)) && ("File".equals(destinationvalue)))
            {
                // Block RAM sources are read the same way as the DDR ones, starting at
                // srcAddrBRAM.
                byte[] readBRAM = ic.Read((int) srcAddrBRAM, (int)length);
                byte[] sourceData = new byte[(int) length];

                if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                    sourceData = readBRAM;
                }

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrBRAM, 0, length, sourceData, SRC_BRAM, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Block RAM".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
            {
                byte[] readBRAM = ic.Read((int) srcAddrBRAM, (int)length);
                byte[] sourceData = new byte[(int) length];

                if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                    sourceData = readBRAM;
                }

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrBRAM, tgtAddrDDR, length, sourceData, SRC_BRAM, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Block RAM".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
            {
                byte[] readBRAM = ic.Read((int) srcAddrBRAM, (int)length);
                byte[] sourceData = new byte[(int) length];

                if (!Arrays.equals(readBRAM, new byte[(int) length])) {
                    sourceData = readBRAM;
                }

                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
                
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, srcAddrBRAM, tgtAddrBRAM, length, sourceData, SRC_BRAM, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Data Pattern".equals(sourcevalue)) && ("File".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                // Pattern to File uses the pattern's own size as the byte count: "00,55,AA,FF"
                // gives 4. The memory destinations below pass length instead.
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, 0, bytesPattern.length, bytesPattern, SRC_PATTERN, DEST_FILE, chkBoxVerify.isSelected(), null, tgtFile, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Data Pattern".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }
            
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrDDR, length, bytesPattern, SRC_PATTERN, DEST_DDR, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("Data Pattern".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrBRAM, length, bytesPattern, SRC_PATTERN, DEST_BRAM, chkBoxVerify.isSelected(), null, null, 0);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("File".equals(sourcevalue)) && ("File".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                // File to File passes the full size of srcFile as the byte count together with
                // srcFileOffset, while the memory destinations pass length. fileBuffer holds the
                // content read when the file was chosen or the pane was built, not the file as it
                // is now.
                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, 0, srcFile.length(), fileBuffer, SRC_FILE, DEST_FILE, chkBoxVerify.isSelected(), srcFile, tgtFile, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("File".equals(sourcevalue)) && ("DDR SDRAM".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrDDR, length, fileBuffer, SRC_FILE, DEST_DDR, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
                demoProgress.setProgressCallback(this);
                Thread progressThread = new Thread(demoProgress);
                progressThread.start();
            }
            
            else if (("File".equals(sourcevalue)) && ("Block RAM".equals(destinationvalue)))
            {
                if (chkBoxVerify.isSelected()) {
                    checkVerify = "true";
                } else {
                    checkVerify = "false";
                }

                CallistoK7DemoProgress demoProgress = new CallistoK7DemoProgress(ic, 0, tgtAddrBRAM, length, fileBuffer, SRC_FILE, DEST_BRAM, chkBoxVerify.isSelected(), srcFile, null, srcFileOffset);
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
    public void initialize(URL url, ResourceBundle rb) {
        
        // Builds the shared hover shadow, offset one pixel right and down, used by every
        // MouseEntered handler.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
        configurationStatus.setVisible(false);
        statusImageView.setVisible(false);
        // Copy starts disabled. ValidateParams and the destination length checks enable it later.
        btnCopy.setDisable(true);
        txtLog.setStyle("font-family: Roboto; font-size: 14px;-fx-text-fill: #606571;");
        // Each append scrolls the log to its end, so the newest line stays visible.
        txtLog.textProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> ob, Object oldVal, Object newVal) {
                txtLog.setScrollTop(Double.MAX_VALUE);
            }
        });
        
        // True calls ProgramDevice on the thread that set the property, which is the FX thread
        // when onButtonCopy sets it.
        runProgDevice.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    try {
                        ProgramDevice();  // invoke bitstream write thread
                            
                    } catch (InterruptedException ex) {
                        Logger.getLogger(CallistoK7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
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

        // Both branches bind the panes' disable state to CopyinProgress, so from then on the panes
        // follow the lock. The buttons and global input are switched to match newValue by hand.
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
     * Copy is enabled only when both a source and a destination are chosen and each passes its own
     * rule. A File source needs srcFile and an offset of 0 or more, Random Data needs a length above
     * 0 that fits an int, DDR SDRAM and Block RAM sources need their address at 0 or more and such
     * a length too, and Data Pattern needs dataPattern. A File destination needs tgtFile, and DDR
     * SDRAM and Block RAM destinations need their address at 0 or more and a length above 0 that
     * ends within SIZE_MEGA or fits bramRange.
     */
    private void ValidateParams() {
        
        // A source and a destination are both required. Until then both flags stay false and Copy
        // stays disabled.
        if ((sourcevalue != null) && (destinationvalue != null)) {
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
                        // dataPattern is non-null only while its text last parsed in full, since
                        // both pattern paths clear it on a failed token or an empty field.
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
                        // Example: tgtAddrDDR 0x1000 and length 0x800 with SIZE_MEGA 0x2000 end at
                        // 0x1800, within range, so the target passes. A length of 0x1001 would end
                        // at 0x2001 and fail.
                        if (tgtAddrDDR >= 0 && length > 0 && tgtAddrDDR + length <= SIZE_MEGA) {
                            tgtenableCopy = true;
                        } else {
                            tgtenableCopy = false;
                        }
                        break;
                        
                    case "Block RAM":
                        // Only length is compared with bramRange; the address is not added. With
                        // bramRange 0x1000, a length of 0x1000 passes at any address and 0x1001
                        // fails.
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
        else {
            srcenableCopy = false;
            tgtenableCopy = false;
            btnCopy.setDisable(true);
        }
        
    }
   
    private void SaveInputValues() {
        try {
            // Writes the whole CallistoK7MemDemoParameter as formatted UTF-8 XML to the same file
            // the selection methods read, replacing its content. The writer is closed by
            // try-with-resources. Any failure, including a missing folder that stops FileWriter,
            // is only logged.
            context1 = JAXBContext.newInstance(CallistoK7MemoryDemoParameters.class);
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "/.numatolab/ifce/CallistoK7MemDemoParameters.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(CallistoK7MemDemoParameter, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // Both steps need deviceInfo. Initializeic builds the ic that onButtonCopy uses, and
        // setMemoryParameters loads the limits used by the panes and ValidateParams.
        this.deviceInfo = deviceInfo;
        Initializeic();
        setMemoryParameters();
    }
    
     public void setMemoryParameters() {
         
         if (deviceInfo != null) 
         {
            lblDeviceName.setText(deviceInfo.getDeviceName());
            // The auto-configuration XML is read from a path relative to the working directory. A
            // missing or unreadable file yields an empty model, which leaves the limits below
            // unchanged.
            CallistoK7ConfigurationSetup = new File("./data/config/CallistoK7AutoConfiguration.xml");
            
             if (CallistoK7ConfigurationSetup.exists()) 
             {
                 try {
                     JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel.class);
                     Unmarshaller unmarshaller = context.createUnmarshaller();
                     CallistoK7Configuration = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(CallistoK7ConfigurationSetup);
                 } catch (Exception e) {
                     IFCEException.LogStackTrace(e);
                     CallistoK7Configuration = new CallistoK7configurationSetupModel();
                 }
             } 
             else {
                 CallistoK7Configuration = new CallistoK7configurationSetupModel();
             } 
            ObservableList<CallistoK7ConfigurationSetup> configurationSetupList = CallistoK7Configuration.GetConfigurationSetupList();

            if (configurationSetupList.size() > 0) 
            {
                // Entry j supplies the base addresses shown as address prompts and the DDR and
                // BRAM ranges. SIZE_MEGA mirrors ddrRange for the DDR destination checks.
                baseddrAddr = configurationSetupList.get(j).getBaseddrAddr();
                basebramAddr = configurationSetupList.get(j).getBasebramAddr();
                ddrRange = configurationSetupList.get(j).getDdrRange();
                bramRange = configurationSetupList.get(j).getBramRange();
                SIZE_MEGA = ddrRange;
            }
         }
    }

    public void Initializeic() 
    {
        if (deviceInfo != null) 
        {
            // The IC handle is built from the device serial number with "U3" appended. Without
            // deviceInfo, ic stays unset.
            String serialNumber = deviceInfo.getSerialNumber();
            serialNumber = serialNumber + "U3";
            boardInfo = new ICBoardInfo("", serialNumber, 0, 0, 0);
            ic = new IC(boardInfo);
        }
    }

    public void AddLog(String Text) 
    {
        // Appends one line to the log. The listener in initialize then scrolls to it.
        txtLog.appendText(Text + "\n");
    }
    
    void ShowSrcParamsRandomData() {
         // Builds the Random Data pane with one hex length field. The pane is cleared first, so
         // only the current source's controls remain in it.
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

        // A saved length is shown in hex and copied to the destination length field. Otherwise the
        // prompt suggests 800, that is 2048 bytes.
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
                // Upper-casing re-fires this listener with the new text. JavaFX notifies change
                // listeners only on a real change, so the chain stops after that second call.
                txtRandomLength.setText(newValue.toUpperCase());

                try {
                    // Input is hex, so "1A" gives length 26. A value of 0 or below still replaces
                    // length but is not stored in the parameters, and ValidateParams then disables
                    // Copy. Empty or bad text fails to parse, which leaves length unchanged and
                    // turns the field red.
                    length = Long.parseLong(txtRandomLength.getText(), 16);
                    if (length > 0) {
                        CallistoK7MemDemoParameter.setLength(length);
                    }

                     if (tgtLengthTextField != null) {
                        // Lower-case hex is written to the destination field, whose own listener
                        // upper-cases it and parses the same length.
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
    
   void ShowSrcParamsDataPattern() {
        // Builds the Data Pattern pane with one comma-separated hex byte field.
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
                // The pattern is comma-separated hex bytes. For example, "00,55,AA,FF" becomes
                // four bytes and puts 4 in the destination length field. Each token is parsed as
                // an int and cast to byte, so "1FF" keeps its low eight bits, 0xFF. Trailing
                // commas add no bytes because split drops trailing empty strings, but an empty
                // token in the middle, as in "00,,FF", fails to parse. A saved pattern that fails
                // is shown in red and left unset, which disables Copy.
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
         
            HBox hBox = new HBox(5);
            hBox.getChildren().addAll(lblAddress, lblPreFixHex, txtDataPattern);
            VBox vBox = new VBox();
            vBox.getChildren().addAll(hBox);
            
            // An empty field clears dataPattern and disables Copy without saving, so the XML keeps
            // the last pattern that parsed.
            txtDataPattern.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    txtDataPattern.setText(newValue.toUpperCase());
                    
                    if (!newValue.isEmpty()) {
                        try {
                            dataPattern = txtDataPattern.getText();

                            // bytesPattern is replaced before parsing. When a token fails, the
                            // field turns red and dataPattern is cleared, which disables Copy; the
                            // text reaches the parameters only when every token parses.
                            byteValues = dataPattern.substring(0, dataPattern.length()).split(",");
                            bytesPattern = new byte[byteValues.length];
                            for (int i = 0; i < bytesPattern.length; i++) {
                                bytesPattern[i] = (byte) Integer.parseInt(byteValues[i].trim(), 16);
                            }
                            CallistoK7MemDemoParameter.setdataPattern(dataPattern);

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
   
    void ShowSrcParamsFile() {
        // Builds the File source pane: a file name label with an open button, and a hex offset
        // field.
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

            // A saved path is reopened and its whole content read into fileBuffer now. A read
            // failure is only logged and leaves fileBuffer and fileLength as they were.
            if (srcFileName != null) {
                srcFile = new File(srcFileName);
                if (srcFile != null && srcFile.getName() != null) {
                    lblFileName.setText(srcFile.getName());
                    try {
                        fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                        fileLength = srcFile.length();
                    } catch (IOException ex) {
                        Logger.getLogger(CallistoK7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ValidateParams();
                }
            } else {
                srcFile = null;
            }

            // The offset is shown in hex; a negative one shows the 0 prompt instead.
            if (srcFileOffset > -1) {
                txtOffset.setText(String.format("%X", srcFileOffset));
            } else {
                txtOffset.setPromptText("0");
            }
            
            // An offset past the file size is only coloured red and logged. ValidateParams
            // requires just an offset of 0 or more.
            if (srcFileOffset > fileLength) {
                txtOffset.setStyle("-fx-text-inner-color: red;");
                AddLog("Offset exceeds the file size...");
            } 
            else {
                txtOffset.setStyle("-fx-text-inner-color: black;");
            }
            
            openFilButton.setOnAction(new EventHandler<ActionEvent>() 
            {
                @Override
                public void handle(ActionEvent event) {
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setInitialFileName("data.bin");
                    // showOpenDialog returns null on cancel. That clears srcFile and, through
                    // ValidateParams, disables Copy, while srcFileName and the saved parameters
                    // stay as they were.
                    srcFile = fileChooser.showOpenDialog(null);
                    ValidateParams();
                    if (srcFile != null && srcFile.getName() != null) {
                        lblFileName.setText(srcFile.getName());
                        srcFileName = srcFile.getAbsolutePath();
                        CallistoK7MemDemoParameter.setSrcFileName(srcFileName); 
                        try {
                            fileBuffer = Files.readAllBytes(Paths.get("", srcFile.getAbsolutePath()));
                            fileLength = srcFile.length();
                        } catch (IOException ex) {
                            Logger.getLogger(CallistoK7MemoryDemoViewController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        SaveInputValues();
                        ValidateParams();
                    }
                }
            });
            
            txtOffset.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // A lower-case letter makes the listener rewrite the text in upper case and
                    // skip parsing. The rewrite fires this listener again with clean text, and
                    // that call does the parse. Example: typing "1f" sets "1F", and the second
                    // call parses 31. Both calls save and validate.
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
                            // Empty text throws NumberFormatException here and turns the field
                            // red. A negative value is kept in srcFileOffset but not stored, and
                            // ValidateParams then rejects the File source.
                            srcFileOffset = Long.parseLong(txtOffset.getText(), 16);
                            if (srcFileOffset > -1) {
                                CallistoK7MemDemoParameter.setSrcFileOffset(srcFileOffset);
                                if (srcFileOffset > fileLength) {
                                    txtOffset.setStyle("-fx-text-inner-color: red;");
                                    AddLog("Offset exceeds the file size...");
                                } 
                                else {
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

    void ShowSrcParamsDDR() { 
        // Builds the DDR source pane with a hex address field and a hex length field. The Block
        // RAM pane below has the same layout.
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
            // -1 marks an unset address, so the prompt shows baseddrAddr from the configuration
            // instead.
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
                    
                    // Clearing the field sets srcAddrDDR back to -1 without saving, which disables
                    // Copy. A parse failure keeps the old address and only turns the field red.
                    if (!newValue.isEmpty()) {
                        try {
                            srcAddrDDR = Long.parseLong(txtAddress.getText(), 16);
                            if (srcAddrDDR > -1) {
                                CallistoK7MemDemoParameter.setSrcAddrDDR(srcAddrDDR);
                            }
                            txtAddress.setStyle("-fx-text-inner-color: black;");
                        }  
                        catch (NumberFormatException nfe) {
                            txtAddress.setStyle("-fx-text-inner-color: red;");
                        }
                        ValidateParams();
                        SaveInputValues();
                    } 
                    else {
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
                    
                    // The text goes to the destination length field before this listener parses
                    // it, so the destination listener may set length and validate first. Both
                    // parse the same text and reach the same length.
                    if (tgtLengthTextField != null) {
                        tgtLengthTextField.setText(txtLength.getText());
                        ValidateParams();
                    }
                    
                    if (!newValue.isEmpty()) {
                        try {
                            length = Long.parseLong(txtLength.getText(), 16);
                            // The check guards only the save. A zero or negative value still
                            // replaces length, and ValidateParams then disables Copy.
                            if (length > 0) {
                                CallistoK7MemDemoParameter.setLength((int) length);
                            }
                            txtLength.setStyle("-fx-text-inner-color: black;");
                        } catch (NumberFormatException nfe) {
                            txtLength.setStyle("-fx-text-inner-color: red;");
                        }
                        SaveInputValues();
                        ValidateParams();
                    } 
                    else {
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
    
    
      void ShowSrcParamsBRAM() {
        // Same layout and rules as the DDR source pane, driving srcAddrBRAM and showing
        // basebramAddr as the prompt.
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
                                CallistoK7MemDemoParameter.setSrcAddrBRAM(srcAddrBRAM);
                            }
                            txtAddress.setStyle("-fx-text-inner-color: black;");
                        } catch (NumberFormatException nfe) {
                            txtAddress.setStyle("-fx-text-inner-color: red;");
                        }
                        // Here saving comes before validating. Neither step reads the other's
                        // output, so the order does not change the result.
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
                    if (tgtLengthTextField != null) {
                        tgtLengthTextField.setText(txtLength.getText());
                        ValidateParams();
                    }

                    if (!newValue.isEmpty()) {
                        try {
                            length = Long.parseLong(txtLength.getText(), 16);
                            if (length > 0) {
                                CallistoK7MemDemoParameter.setLength((int) length);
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
    void ShowTgtParamsFile() {
        // Builds the File destination pane: a save-file chooser and a Verify box.
        parameterPaneTgt.getChildren().clear();
         
            Label lblFileName = new Label("No file selected");
            Label lblSpace = new Label("");
            // Each destination pane builds a new Verify box and stores it in chkBoxVerify,
            // replacing the one from the FXML. onButtonCopy reads whichever box was built last.
            // The box starts from checkVerify and is ticked when nothing was saved.
            chkBoxVerify = new CheckBox("Verify");
            
            if (checkVerify != null) {
                chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
            } 
            else {
                chkBoxVerify.setSelected(true);
            }
            
            chkBoxVerify.getStyleClass().add("common-label-header3-black");
            // Each toggle is written to checkVerify and saved at once, so the next destination
            // pane starts with the same choice.
            chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (!(newValue)) {
                        checkVerify = "false" ;
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
                      
                    } else {
                        checkVerify = "true";
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
                    }  
                    SaveInputValues(); 
                }
            });
            
            Button openFilButton = new Button("Select file...");
            openFilButton.getStyleClass().add("Source-Adress");
            // A saved target path is turned back into tgtFile, which is all a File destination
            // needs to pass ValidateParams.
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
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setInitialFileName("data.bin");
                    // showSaveDialog returns null on cancel. That clears tgtFile and disables
                    // Copy, while the saved name stays in the parameters.
                    tgtFile = fileChooser.showSaveDialog(null);
                    ValidateParams();
                    
                    if (tgtFile != null && tgtFile.getName() != null) {
                        lblFileName.setText(tgtFile.getName());
                        CallistoK7MemDemoParameter.setTgtFileName(tgtFile.getAbsolutePath());
                        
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
    void ShowTgtParamsDDR() {
        // Builds the DDR destination pane: a Verify box, a hex address field and a hex length
        // field, with length shared with the source pane.
        parameterPaneTgt.getChildren().clear();
            chkBoxVerify = new CheckBox("Verify");
            
            if (checkVerify != null) {
                chkBoxVerify.setSelected(Boolean.valueOf(checkVerify));
            } 
            else {
                chkBoxVerify.setSelected(true);
            }
            
            chkBoxVerify.getStyleClass().add("common-label-header3-black");
            chkBoxVerify.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (!(newValue)) {
                        checkVerify = "false" ;
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
                    } 
                    else {
                        checkVerify = "true";
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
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
            
            // -1 means unset, and the prompt then shows baseddrAddr.
            if (tgtAddrDDR > -1) {
                txtAddress.setText(String.format("%X", tgtAddrDDR));
            } 
            else {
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
                            if (tgtAddrDDR > -1) {
                                CallistoK7MemDemoParameter.setTgtAddrDDR(tgtAddrDDR);
                            }
                            txtAddress.setStyle("-fx-text-inner-color: black;");
                        } catch (NumberFormatException nfe) {
                            txtAddress.setStyle("-fx-text-inner-color: red;");
                        }
                        SaveInputValues();
                        ValidateParams();
                    } 
                    else {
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
                // Example: SIZE_MEGA 0x2000, tgtAddrDDR 0x1800 and length 0x1000 end at 0x2800, so
                // the warning is logged and Copy disabled. getDefualtDestinationData calls
                // ValidateParams after this pane is built, and its result replaces this
                // setDisable.
                if (SIZE_MEGA < tgtAddrDDR + length) {
                    AddLog("WARNING: Length exceeds size of memory mapped region!");
                    btnCopy.setDisable(true);
                } 
                else {
                    btnCopy.setDisable(false);
                }
            } 
            else {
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
                    
                    // The text is copied into the source length field first. That field's listener
                    // may parse it and validate before this one does, and both parse the same
                    // text.
                    if (srcLengthTextField!= null) {
                        srcLengthTextField.setText(txtLength.getText());
                        ValidateParams();
                    }
                    
                    if (!newValue.isEmpty()) {
                        try {
                            length = Long.parseLong(txtLength.getText(), 16);
                            if (length > 0) {
                                CallistoK7MemDemoParameter.setLength((int) length);
                            }
                            // Past the region end, Copy is disabled here without ValidateParams.
                            // Otherwise ValidateParams decides, because a valid range alone does
                            // not satisfy the source rules.
                            if ((SIZE_MEGA < tgtAddrDDR + length)) {
                                AddLog("WARNING: Length exceeds size of memory mapped region!");
                                btnCopy.setDisable(true);
                            } 
                            else {
                                btnCopy.setDisable(false);
                                ValidateParams();
                            }
                            txtLength.setStyle("-fx-text-inner-color: black;");
                        } catch (NumberFormatException nfe) {
                            txtLength.setStyle("-fx-text-inner-color: red;");
                        }
                        // Saving also runs after a parse failure. The parameters then keep the
                        // last length that parsed above 0.
                        SaveInputValues();
                    } 
                    else {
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
    
    void ShowTgtParamsBRAM() {
        // Same layout as the DDR destination pane, driving tgtAddrBRAM and checking length against
        // bramRange alone.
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
                    if (!(newValue)) {
                        checkVerify = "false" ;
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
                        
                    } else {
                        checkVerify = "true";
                        CallistoK7MemDemoParameter.setCheckVerify(checkVerify);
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
                                CallistoK7MemDemoParameter.setTgtAddrBRAM(tgtAddrBRAM);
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
            
            // Here a length of 0 is written as "0" rather than left as a prompt, and it passes
            // this check. ValidateParams, which runs afterwards, still rejects it because the
            // length must be above 0.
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
                                CallistoK7MemDemoParameter.setLength((int) length);
                            }
                            
                            // Example: with bramRange 0x1000, length 0x1001 logs the warning and
                            // disables Copy, while 0x1000 goes on to ValidateParams.
                            if (bramRange < length) {
                                AddLog("WARNING: Length exceeds size of memory mapped region!");
                                btnCopy.setDisable(true);
                            } 
                            else {
                                btnCopy.setDisable(false);
                                ValidateParams();
                            }
                            txtLength.setStyle("-fx-text-inner-color: black;");
                        } catch (NumberFormatException nfe) {
                            txtLength.setStyle("-fx-text-inner-color: red;");
                        }
                        SaveInputValues();
                    } 
                    else {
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
    
    private static String byteArrayToHex(byte[] data) {
        // Each byte becomes two lower-case hex digits, negative bytes included, so {0x0A, (byte)
        // 0xFF} gives "0aff". The builder is sized to the exact output length.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    
    private void ProgramDevice() throws InterruptedException {
   
        // configcount goes to 1 first, so even a failed attempt stops onButtonCopy from
        // programming again after another failed ping. ic is closed before the board is
        // programmed.
        configcount = 1;
        String bitfileName = null;
        ic.Close();
        // The configuration XML is read again here instead of reusing the model from
        // setMemoryParameters, so changes to the file since the page opened are picked up.
        File CallistoK7ConfigurationSetup1 = new File("./data/config/CallistoK7AutoConfiguration.xml");
        
        if (CallistoK7ConfigurationSetup1.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(CallistoK7configurationSetupModel .class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                
                CallistoK7Configuration = (CallistoK7configurationSetupModel) unmarshaller.unmarshal(CallistoK7ConfigurationSetup1);
                
            } 
            catch (Exception e) {
                IFCEException.LogStackTrace(e);
                CallistoK7Configuration = new CallistoK7configurationSetupModel();
            }
        } else {
            CallistoK7Configuration = new CallistoK7configurationSetupModel();
        } 
        ObservableList<CallistoK7ConfigurationSetup> configurationSetupList = CallistoK7Configuration.GetConfigurationSetupList();

        // An empty setup list releases the inputs before any programming starts.
        if (configurationSetupList.size() <= j) {
            AddLog("Memory Demo bitstream configuration not found...");
            CopyinProgress.set(false);
            return;
        }
        // The bitstream path of entry j is wrapped in a BitStream and then a
        // CallistoK7ConfigurationSetup for the configurator.
        bitfileName = configurationSetupList.get(j).getBitStreamAbsoluteFilePath();

        File bitFile = new File(bitfileName);
        BitStream bitStream = new BitStream(bitFile);
        CallistoK7ConfigurationSetup CallistoK7ConfigSetup = new CallistoK7ConfigurationSetup(bitStream);

        try {    
                
            // The configurator runs on its own thread and reports back through this controller's
            // callback. Only exceptions raised while building, initialising or starting it reach
            // the catch, which logs and releases the lock.
            CallistoK7Configurator conf = new CallistoK7Configurator(deviceInfo, CallistoK7ConfigSetup, true);
            conf.InitConfigurator();
            conf.setProgressCallback(this);
            Thread configThread = new Thread(conf);
            AddLog("Attempting to download Memory Demo bitstream...");
            configThread.start();
        } 
        catch (Exception e) 
        {
            IFCEException.LogStackTrace(e);
            AddLog("Failed to download Memory Demo bitstream...");
            CopyinProgress.set(false);
        }
    }
    
    @Override
    public void progDone(double progress, String log) {
        
        // The value goes to the bar unscaled, while prog_update divides its value by 100.
        progIndicator.setProgress(progress);

        if (log != null) {
            AddLog(log);
        }

        // Only exact log texts end a copy. Without Verify it is "Write Successful"; with Verify it
        // is one of the three verification messages. Any other text only updates the bar and the
        // log, and the page stays locked.
        if (!enabledVerify) {
            if ("Write Successful".equals(log)) {
                CopyinProgress.set(false);
            }
        } else {
            if ("Verification completed successfully...".equals(log) || "Verification failed...".equals(log) || "Verification failed because the data exceeds memory size...".equals(log)) {
                CopyinProgress.set(false);
                configurationStatus.setVisible(true);
                statusImageView.setVisible(true);
                
                // Success is recognised by the word "successfully". Both failure messages show the
                // red status and the error icon.
                if (log.contains("successfully")) {
                    configurationStatus.setText("Transfer completed!");
                    configurationStatus.setStyle("-fx-text-fill: #7ab800;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
                } 
                else {
                    configurationStatus.setText("Transfer failed!");
                    configurationStatus.setStyle("-fx-text-fill: red;");
                    statusImageView.setImage(new Image(this.getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
                }
            }
        }
    }

    @Override
    public void prog_update(int action, double Progress) {
      
        Boolean status = false;
        currentValue = Progress;

        // Progress is divided by 100 for the bar, so 50 fills it halfway.
        progIndicator.setProgress(Progress / 100);
        // a drop in progress marks the end of a configuration stage
        if ((currentValue - preValue) < 0) {
            // Example: preValue 100 and Progress 0 give -100, so the message for the action passed
            // in this call is logged and shown. Rising or equal values show nothing, and actions 4
            // and 5 have no message here.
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

        // preValue is updated on each call, so the next call compares against this value.
        preValue = currentValue;
        // Only the end of the action 3 stage leads to the reboot notice.
        if (status == true) {
            AddLog("Waiting for Device to reboot...");
        }

        // Actions 4 and 5 end programming. CopyinProgress is released before runProgDevice drops,
        // so Copy is already enabled when the runProgDevice listener checks it and schedules the
        // retry.
        if ((action == 4) || (action == 5)) {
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
