package devices.narvi.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

//A device has a device info
//and a device has Device feature(s)
//This interface is an interface to devices' feature
//to obtain common data and relevant data. 
//A Feature need to have the feature's name to  display in a command list
//and an image logo to show at UI list 

public class NarviConfiguration implements DeviceFeatureInterface, DeviceListNode
{
	/**
	 * Shown as this feature's name in the command list.
	 */
	private final String FeatureName = "Program Device";
	private DeviceInfo deviceInfo;
	private BorderPane borderPane;
	
	// Constructors
		public NarviConfiguration(DeviceInfo deviceInfo)
		{
			this.deviceInfo = deviceInfo;
		}
		
		public NarviConfiguration(DeviceInfo deviceInfo,BorderPane borderPane)
		{
			this.deviceInfo = deviceInfo;
			this.borderPane = borderPane;
		}
		
	// DeviceListNode interface implementation
	@Override
	public boolean IsDevice()
	{
		// This node is a feature listed under a device, not the device itself, so the list treats
		// it as a leaf entry.
		return false;
	}

	@Override
	public boolean IsFeature()
	{
		return true;
	}

	@Override
	public DeviceInfo GetDeviceInfo() 
	{
		return deviceInfo;
	}
	
	// DeviceFeature interface implementation
	@Override
	public String GetFeatureName() 
	{
		return FeatureName;
	}

	@Override
	public ImageView GetIv() 
	{
		// A new ImageView is built on every call because a JavaFX node can sit in only one parent
		// at a time.
		ImageView iv = new ImageView(new Image("devices/graphics/feature.png"));
		return iv;
	}
	
	@Override
	public AnchorPane GetFeatureViewPane() throws Exception 
	{
		FXMLLoader loader = new FXMLLoader();
		// The FXML file is resolved relative to this class's package.
		loader.setLocation(getClass().getResource("NarviConfigurationView.fxml"));
		AnchorPane narviConfigView = (AnchorPane) loader.load();

		// Get the controller 
		NarviConfigurationViewController Controller = loader.getController();

		// Parse device info into the controller 
		Controller.setDeviceInfo(deviceInfo);
		// The one-argument constructor leaves borderPane null, so the controller receives null in
		// that case.
		Controller.setBorderPane(borderPane);
		// InitializeUI runs only after the device info and border pane are set, so it can use
		// both.
		Controller.InitializeUI();

		return narviConfigView;
	}	

}
