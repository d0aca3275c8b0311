/*
 * FXML controller for the Saturn device information screen. The owner must call setDeviceInfo and
 * setBorderPane, and normally UpdateDeviceDetails, before the screen is used. Every handler reads
 * deviceInfo, and the navigation handlers replace the center of the shared BorderPane with another
 * feature's view. initialize builds the one DropShadow that all hover handlers apply and remove.
 * Clicking the pencil icon turns the name label into a text field for editing in place: Enter
 * saves the new name to the labels and DeviceDB, and Escape cancels.
 */
package devices.saturn.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.saturn.Saturn;
import devices.saturn.addconfiguration.SaturnAddConfiguration;
import devices.saturn.addconfiguration.SaturnAddConfigurationController;
import devices.saturn.configuration.SaturnConfiguration;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.saturn.config.SaturnconfigurationSetupModel;
import devices.saturn.identify.SaturnIdentify;
import devices.saturn.memorydemo.SaturnMemoryDemo;

import exception.IFCEException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class SaturnDeviceInfoViewController implements Initializable
{


    DropShadow dropShadow;
    @FXML
    private ImageView imgEditDeviceName;
    @FXML
    private Label lblHeader;
    @FXML
    private TextField txtDeviceName;
    @FXML
    private Label lblDeviceName;
    @FXML
    private Label lblManufacturer;
    @FXML
    private Label lblHostInterface;
    @FXML
    private Label lblVIDPID;
    @FXML
    private Label lblSerialNum;
    @FXML
    private Label lblFPGADevice;
    @FXML
    private Label lblConfigMemory;
    @FXML
    private Button btnIdentifyDevice;
    
    private DeviceInfo deviceInfo;
    
    private Saturn Device;
    @FXML
    private Label lblDeviceName1;

    BorderPane borderPane;
    /**
     * Reloaded from disk on every Program Device click, not kept between clicks.
     */
    SaturnconfigurationSetupModel saturnConfigurationModel;
    
    @FXML
    private Button programDevicebtn;
    @FXML
    private Button productDocumentationbtn;
    @FXML
    private Button Memoryexerciserbtn;

    
    
    

    /**
     * Decides which view Program Device opens. If the saved setups file holds at least one entry,
     * the existing-configuration view opens; otherwise the add-configuration form opens, so a user
     * with no saved setups starts by creating one.
     */
    @FXML
    void setProgramDeviceOnAction( ActionEvent event ) throws Exception
    {
        // The path is built from the user.home system property, so each OS account has its own
        // saved setups.
        File SaturnConfigurationSetups = new File(System.getProperty("user.home") + "/.numatolab/ifce/SaturnConfigurationSetups.xml");
        
        if(SaturnConfigurationSetups.exists())
        {
            try
            {
                JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                saturnConfigurationModel  = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetups);
            }
            catch (Exception e) 
            {
                // A file that exists but cannot be read or parsed is logged and treated like a
                // missing file, so the user lands on the add-configuration form.
                IFCEException.LogStackTrace(e);
                saturnConfigurationModel = new SaturnconfigurationSetupModel();
            }  
        }
        else
        {
            saturnConfigurationModel = new SaturnconfigurationSetupModel();
        }
        
        ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfigurationModel.GetConfigurationSetupList();
        
        if( configurationSetupList.size() > 0 )
        {
            AnchorPane anchorPane = null;
        
            SaturnConfiguration saturnAddConfig = new SaturnConfiguration( deviceInfo, borderPane );

            //Get UI View for "Program Device"

            try
            {
                // If loading fails, the exception is only logged, anchorPane stays null and the
                // BorderPane center is cleared.
                anchorPane = saturnAddConfig.GetFeatureViewPane();
            }
            catch ( IOException ex )
            {
                Logger.getLogger( SaturnAddConfigurationController.class.getName()).log( Level.SEVERE, null, ex);
            }

            borderPane.setCenter( anchorPane );   
        }
        else
        {
            AnchorPane anchorPane = null;
        
            SaturnAddConfiguration saturnAddConfiguration = new SaturnAddConfiguration( deviceInfo, borderPane );
            
            //Get UI View for "Program Device"

            try
            {
                anchorPane = saturnAddConfiguration.GetFeatureViewPane();
            }
            catch ( IOException ex )
            {
                Logger.getLogger( SaturnDeviceInfoViewController.class.getName()).log( Level.SEVERE, null, ex );
            }

            borderPane.setCenter( anchorPane );  
        }       
    }
    
    @FXML
    void setMemoryexerciserOnAction( ActionEvent event ) throws Exception
    {
        AnchorPane anchorPane = null;
        
        // Same pattern as Program Device: build the feature object with the shared BorderPane,
        // load its pane and place it in the center.
        SaturnMemoryDemo saturnMemoryDemo = new SaturnMemoryDemo( deviceInfo, borderPane );
        
        //Get UI View for " Memory Exerciser"
        
        try
        {
            anchorPane = saturnMemoryDemo.GetFeatureViewPane();
        }
        catch ( IOException ex )
        {
            Logger.getLogger( IFCEException.class.getName()).log( Level.SEVERE, null, ex );
        }
        
        borderPane.setCenter( anchorPane );  
    }
    
    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException
    {
        // Opens the documentation page in the system default browser through java.awt.Desktop; its
        // checked exceptions pass to the caller.
        Desktop.getDesktop().browse( new URI("https://docs.vendor.example/saturn-fpga-development-board/"));
    }

    
    @FXML
    void onImgEditDeviceNameMouseEntered( MouseEvent event )
    {
        imgEditDeviceName.setEffect( dropShadow );
    }

    @FXML
    void onImgEditDeviceNameMouseExited( MouseEvent event )
    {
        imgEditDeviceName.setEffect( null );
    }

    @FXML
    void onBtnIdentifyDeviceAction( ActionEvent event )
    {
        // A new SaturnIdentify is built on each click from the current deviceInfo, so it picks up
        // a later setDeviceInfo.
        SaturnIdentify saturnIdentify = new SaturnIdentify( deviceInfo );
        saturnIdentify.IdentifyDevice();
    }

    /**
     * Starts an edit: the text field replaces the label, is filled with the stored name and
     * focused so typing can begin at once, and the icon becomes the enter image until the edit
     * ends.
     */
    @FXML
    void onImgEditDeviceNameClick( MouseEvent event )
    {
        txtDeviceName.setVisible( true );
        lblDeviceName.setVisible( false );

        txtDeviceName.setText( deviceInfo.getDeviceName() );
        txtDeviceName.requestFocus();

        imgEditDeviceName.setImage(
                new Image(
                        getClass().getResource( "/ifce/graphics/enter.png" ).toExternalForm() ) );
    }
    
    
    @FXML
    void onbtnProgramDeviceMouseEntered( MouseEvent event )
    {
        programDevicebtn.setEffect( dropShadow );
    }

    @FXML
    void onbtnProgramDeviceMouseExited( MouseEvent event )
    {
        programDevicebtn.setEffect( null );
    }

    @FXML
    void onbtnMemoryExerciserMouseEntered( MouseEvent event )
    {
        Memoryexerciserbtn.setEffect( dropShadow);
    }

    @FXML
    void onbtnMemoryExerciserMouseExited( MouseEvent event )
    {
        Memoryexerciserbtn.setEffect(null);
    }

    @FXML
    void onbtnProductDocumentationMouseEntered( MouseEvent event )
    {
        productDocumentationbtn.setEffect( dropShadow);
    }

    @FXML
    void onbtnProductDocumentationMouseExited( MouseEvent event )
    {
        productDocumentationbtn.setEffect( null);
    }
    
    @FXML
    void SaturnSchematicsOnAction() throws URISyntaxException, IOException
    {
        Desktop.getDesktop().browse( new URI("https://docs.vendor.example/uploads/SaturnModuleSchematic.pdf"));
    }   
    

    /**
     * Runs when Enter is pressed in the text field. Both name labels get the new text, and
     * DeviceDB records the name against this deviceInfo with a fixed model string. The text is
     * neither trimmed nor checked, so an empty entry is saved as it is.
     */
    @FXML
    void OntxtDeviceNameAction( ActionEvent event )
    {
        lblDeviceName.setText( txtDeviceName.getText() );
        lblDeviceName1.setText( txtDeviceName.getText() );

        txtDeviceName.setVisible( false );
        lblDeviceName.setVisible( true );

        DeviceDB.getInstance().addDeviceNameSerialMapping(
                deviceInfo,
                txtDeviceName.getText(),
                "Saturn Spartan 6 FPGA Module" );

        imgEditDeviceName.setImage(
                new Image( 
                        getClass().
                                getResource( "/ifce/graphics/Pencil Icon.png" ).toExternalForm() ) );
    }

    /**
     * Escape ends the edit without saving. The label still holds the old name, and the next edit
     * click overwrites the unsaved text in the field.
     */
    @FXML
    void onDeviceNameKeyPressed( KeyEvent e )
    {
        if( e.getCode().toString() == "ESCAPE" )
        {
            txtDeviceName.setVisible( false );
            lblDeviceName.setVisible( true );

            imgEditDeviceName.setImage(
                    new Image( 
                            getClass().
                                    getResource( "/ifce/graphics/Pencil Icon.png" ).toExternalForm() ) );
        }
    }



    /**
     * Sets up the hover shadow, offset one pixel right and one pixel down, in a fixed web colour.
     */
    @Override
    public void initialize( URL location, ResourceBundle resources )
    {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY( 1.0f );
        dropShadow.setOffsetX( 1.0f );
        dropShadow.setColor( Color.web( "#9055a2" ) );
    }

    public void setDeviceInfo( DeviceInfo deviceInfo )
    {
        this.deviceInfo = deviceInfo;
    }
    
    public void setBorderPane( BorderPane borderPane )
    {
        this.borderPane=borderPane;
    }
    
    /**
     * The cast requires a Saturn; any other DeviceInterface throws ClassCastException.
     */
    public void SetDevice( DeviceInterface Device )
    {
        this.Device=(Saturn)Device;
    }

    /**
     * Resets the name area to label mode and copies each deviceInfo field into its label;
     * setDeviceInfo must be called first.
     */
    public void UpdateDeviceDetails(  )
    {
        txtDeviceName.setVisible( false );
        lblDeviceName.setVisible( true );
        lblDeviceName1.setVisible( true );

        lblManufacturer.setText( deviceInfo.getManufacturer() );
        lblDeviceName.setText( deviceInfo.getDeviceName() );
        lblDeviceName1.setText( deviceInfo.getDeviceName() );
        lblHostInterface.setText( deviceInfo.getHostInterface() );
        // %H prints each argument's hashCode() in upper-case hex. For an Integer that is the value
        // itself, so a vid of 4660 and a pid of 43981 read as "0x1234 / 0xABCD".
        lblVIDPID.setText(
                String.format( 
                        "0x%H / 0x%H",
                        deviceInfo.getVid(), 
                        deviceInfo.getPid() ) );
        lblConfigMemory.setText( deviceInfo.getConfigMem() );
        lblFPGADevice.setText( deviceInfo.getFPGA() );
        lblSerialNum.setText( deviceInfo.getSerialNumber() );
    }
    
    
}
