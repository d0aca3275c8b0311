/*
 * Drives the board's device information page. It fills labels from a DeviceInfo, lets the user
 * rename the device, opens documentation in the system browser, and swaps feature panes into the
 * center of the shared BorderPane. The host must call setDeviceInfo and setBorderPane before
 * UpdateDeviceDetails or any handler runs, because nearly every handler reads those fields. The
 * XVC button toggles a server that runs on its own thread. While it runs, a local and a global
 * input lock keep the other features unusable, and the stop branch waits for the server to clean
 * up before releasing them.
 */
package devices.mimasa7.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7.MimasA7;
import devices.mimasa7.addconfiguration.MimasA7AddConfiguration;
import devices.mimasa7.addconfiguration.MimasA7AddConfigurationController;
import devices.mimasa7.configuration.MimasA7Configuration;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.mimasa7.configuration.MimasA7configurationSetupModel;
import devices.mimasa7.identify.MimasA7Identify;
import devices.mimasa7.memorydemo.MimasA7MemoryDemo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import xvc.server.XVCServer;

public class MimasA7DeviceInfoViewController implements Initializable
{
	/**
	 * Created in initialize and shared by all hover handlers, which add it on mouse enter and
	 * clear it on mouse exit.
	 */
	DropShadow dropShadow;
	
	BooleanProperty XVCStarted=new SimpleBooleanProperty(false);
	/**
	 * Decides which branch onBtnXVCServerAction takes; xvc and xvcThread are non-null only while
	 * this is true.
	 */
	boolean XVCRunning;
	XVCServer xvc;

	Thread xvcThread;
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

	@FXML
	private Label lblDeviceName1;
	
	BorderPane borderPane;
	
	@FXML
	private Button btnXVCServer;
	

	private MimasA7 Device;
	
	/**
	 * Replaced on each Program Device click, either with the list read from disk or with an empty
	 * model.
	 */
	MimasA7configurationSetupModel mimasA7configurationSetupModel;

    @FXML
    private Button programDevicebtn1;

    @FXML
    private Button productDocumentation1;

    @FXML
    private Button Memoryexerciserbtn;

    @FXML
    private Button ReloadConfiguration;

    @FXML
    private HBox HboxDeviceName;

    @FXML
    private GridPane GridPaneDetails;

    @FXML
    private Label Information;

    @FXML
    private Hyperlink Schematics;

    @FXML
    private Label running;

	@FXML
    private ImageView xvcserverimg;

	@FXML
	void setProgramDeviceOnAction(ActionEvent event) throws Exception
	{
		// Setups are kept at a fixed path under the user's home directory; a missing file means no
		// setups exist yet.
		File MimasA7ConfigurationSetup = new File(System.getProperty("user.home")+"/.numatolab/ifce/MimasA7ConfigurationSetups.xml");
		
		if(MimasA7ConfigurationSetup.exists())
		{		
			try
			{
				JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
				Unmarshaller unmarshaller = context.createUnmarshaller();
				mimasA7configurationSetupModel = (MimasA7configurationSetupModel)unmarshaller.unmarshal(MimasA7ConfigurationSetup);
			}
			catch(Exception e)
			{
				// A file that cannot be parsed is logged and then treated like a missing one, so
				// the user lands on the add-configuration view instead of an error.
				IFCEException.LogStackTrace(e);
				mimasA7configurationSetupModel = new MimasA7configurationSetupModel();
			}
		}
		 else
		 {
			 //If not available, create a new list
			 mimasA7configurationSetupModel = new MimasA7configurationSetupModel();
	     }
	
		ObservableList<MimasA7ConfigurationSetup> configurationSetupList=mimasA7configurationSetupModel.GetConfigurationSetupList();
		// With at least one saved setup, open the configuration view; otherwise go straight to
		// adding the first setup.
		if(configurationSetupList.size()>0) 
		{
			AnchorPane anchorPane=null;
			MimasA7Configuration mimasA7AddConfig = new MimasA7Configuration(deviceInfo,borderPane);
			try {

				anchorPane = mimasA7AddConfig.GetFeatureViewPane();
			} catch (IOException ex) {
				// If the pane fails to load, anchorPane stays null and the center is set to null,
				// which empties it.
				Logger.getLogger(MimasA7AddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
			}
			borderPane.setCenter(anchorPane);	
		}
		else 
		{
			//create a view pane and display it
			AnchorPane anchorPane=null;
			// Exceptions from loading this pane are not caught here; they leave the handler, which
			// declares throws Exception.
			MimasA7AddConfiguration mimasA7AddConfiguration = new MimasA7AddConfiguration(deviceInfo, borderPane);
			anchorPane=mimasA7AddConfiguration.GetFeatureViewPane();
			
			borderPane.setCenter(anchorPane);
		}
		
	}
	
	
    @FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception {

    	//create a view pane and display it
		AnchorPane anchorPane=null;
		// Same pattern as the configuration view: a load failure is logged and leaves the center
		// empty.
		MimasA7MemoryDemo mimasa7MemoryDemo = new MimasA7MemoryDemo(deviceInfo,borderPane);
		try {
			anchorPane = mimasa7MemoryDemo.GetFeatureViewPane();
		} catch (IOException ex) {
			Logger.getLogger(IFCEException.class.getName()).log(Level.SEVERE, null, ex);
		}
		borderPane.setCenter(anchorPane);

    }

    @FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException 
    {
    	// Opens the board's product page in the system browser through java.awt.Desktop.
    	Desktop.getDesktop().browse(new URI("https://vendor.example/docs/mimas-artix-7-fpga-development-board-with-ddr-sdram-and-gigabit-ethernet/"));
    }

	@FXML
	void onImgEditDeviceNameMouseEntered(MouseEvent event)
	{
		imgEditDeviceName.setEffect(dropShadow);
	}

	@FXML
	void onImgEditDeviceNameMouseExited(MouseEvent event)
	{
		imgEditDeviceName.setEffect(null);
	}

	@FXML
	void onBtnIdentifyDeviceAction(ActionEvent event)
	{
		// Identification is handed entirely to MimasA7Identify for the current deviceInfo.
		MimasA7Identify mimasa7Identify=new MimasA7Identify(deviceInfo);
		mimasa7Identify.IdentifyDevice();
	}

	@FXML
	void onbtnProgramDeviceMouseEntered(MouseEvent event)
	{
		programDevicebtn1.setEffect(dropShadow);
	}

	@FXML
	void onbtnProgramDeviceMouseExited(MouseEvent event) 
	{
		programDevicebtn1.setEffect(null);
	}
	
	@FXML
	void onbtnMemoryExerciserMouseEntered(MouseEvent event)
	{
		Memoryexerciserbtn.setEffect(dropShadow);
	}

	@FXML
	void onbtnMemoryExerciserMouseExited(MouseEvent event) 
	{
		Memoryexerciserbtn.setEffect(null);
	}
	
	@FXML
	void onbtnProductDocumentationMouseEntered(MouseEvent event)
	{
		productDocumentation1.setEffect(dropShadow);
	}

	@FXML
	void onbtnProductDocumentationMouseExited(MouseEvent event) 
	{
		productDocumentation1.setEffect(null);
	}
	
	@FXML
	void StartXVCServerMouseEntered(MouseEvent event)
	{
		btnXVCServer.setEffect(dropShadow);
	}

	@FXML
	void StartXVCServerMouseExited(MouseEvent event) 
	{
		btnXVCServer.setEffect(null);
	}
	
    @FXML
    void MimasSchematicsOnAction() throws URISyntaxException, IOException 
    {
    	Desktop.getDesktop().browse(new URI("https://vendor.example/help/wp-content/uploads/2018/06/MimasA7.pdf"));
    }
	
	@FXML
	void onBtnXVCServerAction(ActionEvent event)
	{
		// Works as a toggle: one click starts the server and the next click stops it.
		if(XVCRunning==false)
		{
			// Set before starting; a failed start clears it again and leaves the UI unlocked.
			XVCRunning=true;
			
			try 
			{
				xvc=new XVCServer(deviceInfo);
				// InitConfigurator runs before the thread starts, so a configurator failure aborts
				// the start on this thread and the catch below can undo it.
				xvc.InitConfigurator();

				xvcThread=new Thread(xvc);				
				// The server runs on its own thread, so this JavaFX handler returns while the
				// server keeps serving.
				xvcThread.start();
				
			} 
			catch(Exception e)
			{
				e.printStackTrace();
				XVCRunning=false;
				xvcThread=null;
				xvc=null;
				return;
			}

			//disable user inputs
			IfceUtil.getInstance().DisableGlobalUserInputXVC();
			// Inputs are locked only after a successful start; the stop branch releases both the
			// global lock and the local one.
			DisableUserInputs();
			
			btnXVCServer.setText("XVC Server");
			running.setVisible(true);
			//Show the running server image
			xvcserverimg.setImage(new Image(getClass().getResource("/ifce/graphics/server_2.png").toExternalForm()));
		}
		else 
		{
			//terminate the XVC server
			if(xvcThread!=null)
			{
				// Stops the server first and then interrupts its thread in case it is blocked. The
				// loop that follows spins on XVCIsCleaned, and the handler does not return until
				// that reports true.
				xvc.XVCServerTerminate();
				xvcThread.interrupt();
				while(xvc.XVCIsCleaned()==false) {};
				xvcThread=null;
				xvc=null;
				
			}
			
			// Reset even when no thread existed, so the next click always takes the start branch.
			XVCRunning=false;
			//enable user inputs
			IfceUtil.getInstance().EnableGlobalUserInputXVC();
			EnableUserInputs();
			
			btnXVCServer.setText("XVC Server");
			running.setVisible(false);
			//Show the stopped server image
			xvcserverimg.setImage(new Image(getClass().getResource("/ifce/graphics/server_1.png").toExternalForm()));
		}
	}

	@FXML
	void onImgEditDeviceNameClick(MouseEvent event)
	{
		// Editing swaps the label for a text field filled with the stored name and changes the
		// icon to the enter image.
		txtDeviceName.setVisible(true);
		lblDeviceName.setVisible(false);

		txtDeviceName.setText(deviceInfo.getDeviceName());
		txtDeviceName.requestFocus();

		imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
	}

	@FXML
	void OntxtDeviceNameAction(ActionEvent event)
	{
		// Enter commits the edit: both name labels take the new text, and DeviceDB stores the name
		// for this device together with the board's model string.
		lblDeviceName.setText(txtDeviceName.getText());
		lblDeviceName1.setText(txtDeviceName.getText());
		txtDeviceName.setVisible(false);
		lblDeviceName.setVisible(true);

		//Update device name in the DeviceDB
		DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(), "Mimas Artix 7 FPGA Module");
		imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
	}

	@FXML
	void onDeviceNameKeyPressed(KeyEvent e)
	{
		// Escape cancels the edit: the label returns unchanged and nothing is written to DeviceDB.
		if(e.getCode().toString() == "ESCAPE")
		{
			txtDeviceName.setVisible(false);
			lblDeviceName.setVisible(true);
			imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) 
	{
		// One shadow with a 1-pixel offset and a purple tint, reused by every hover effect.
		dropShadow = new DropShadow();
		dropShadow.setOffsetY(1.0);
		dropShadow.setOffsetX(1.0);
		dropShadow.setColor(Color.web("#9055a2"));
	}

	public void setDeviceInfo(DeviceInfo deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}
	
	public void setBorderPane(BorderPane borderPane)
	{
		this.borderPane=borderPane;
	}
	
	public void SetDevice(DeviceInterface Device) 
	{
		// The cast throws ClassCastException if the host passes any other DeviceInterface
		// implementation.
		this.Device=(MimasA7)Device;
	}

	public void UpdateDeviceDetails()
	{
		// Returns the name editor to label mode, so a half-finished edit is discarded on refresh.
		txtDeviceName.setVisible(false);
		lblDeviceName.setVisible(true);
		lblDeviceName1.setVisible(true);
		lblManufacturer.setText(deviceInfo.getManufacturer());
		lblDeviceName.setText(deviceInfo.getDeviceName());
		lblDeviceName1.setText(deviceInfo.getDeviceName());
		lblHostInterface.setText(deviceInfo.getHostInterface());
		// %H prints each argument's hashCode() in uppercase hex; for a boxed int that is the value
		// itself, so 4660 shows as 0x1234.
		lblVIDPID.setText(String.format("0x%H / 0x%H",deviceInfo.getVid(),deviceInfo.getPid()));
		lblConfigMemory.setText(deviceInfo.getConfigMem());
		lblFPGADevice.setText(deviceInfo.getFPGA());
		lblSerialNum.setText(deviceInfo.getSerialNumber());
		//hide server running text
		running.setVisible(false);
	}
	
	/**
	 * Disables the page's own controls while XVC runs; EnableUserInputs must list the same
	 * controls, or some stay locked after the server stops.
	 */
	private void DisableUserInputs()
	{
		programDevicebtn1.disableProperty().setValue(true);
		productDocumentation1.disableProperty().setValue(true);
		Memoryexerciserbtn.disableProperty().setValue(true);
		ReloadConfiguration.disableProperty().setValue(true);
		HboxDeviceName.disableProperty().setValue(true);
		GridPaneDetails.disableProperty().setValue(true);
		Schematics.disableProperty().setValue(true);
		Information.disableProperty().setValue(true);
	}
	
	private void EnableUserInputs()
	{
		programDevicebtn1.disableProperty().setValue(false);
		productDocumentation1.disableProperty().setValue(false);
		Memoryexerciserbtn.disableProperty().setValue(false);
		ReloadConfiguration.disableProperty().setValue(false);
		HboxDeviceName.disableProperty().setValue(false);
		GridPaneDetails.disableProperty().setValue(false);
		Schematics.disableProperty().setValue(false);
		Information.disableProperty().setValue(false);
	}
}
