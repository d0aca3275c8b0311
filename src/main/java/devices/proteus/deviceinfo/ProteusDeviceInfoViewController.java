/*
 * Controls the device information page loaded from FXML, filling its labels from a DeviceInfo and
 * switching the host BorderPane's centre to other feature pages. The caller must pass in the
 * DeviceInfo and the BorderPane (and, where used, the device) before calling UpdateDeviceDetails
 * or letting any handler run, because the handlers read these fields directly. Programming the
 * device first loads saved setups from XML: if any exist, it opens the configuration list, and
 * otherwise it opens the add-configuration page. The device name can be edited in place; the new
 * name is shown in both name labels and recorded through DeviceDB. Hover handlers share one drop
 * shadow that is created in initialize.
 */
package devices.proteus.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.proteus.Proteus;
import devices.proteus.addconfiguration.ProteusAddConfigurationController;
import devices.proteus.addconfiguration.ProteusAddConfigurationView;
import devices.proteus.configuration.ProteusConfiguration;
import devices.proteus.configuration.ProteusConfigurationSetup;
import devices.proteus.configuration.ProteusconfigurationSetupModel;
import devices.proteus.identify.ProteusIdentify;
import devices.proteus.memorydemo.ProteusMemoryDemo;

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

public class ProteusDeviceInfoViewController implements Initializable {
	/**
	 * Created once in initialize and shared by every hover pair: the entered handlers set it, and
	 * the exited handlers clear it with null.
	 */
	DropShadow dropShadow;
	@FXML private ImageView imgEditDeviceName;
	@FXML private Label lblHeader;
	@FXML private TextField txtDeviceName;
	@FXML private Label lblDeviceName;
	@FXML private Label lblManufacturer;
	@FXML private Label lblHostInterface;
	@FXML private Label lblVIDPID;
	@FXML private Label lblSerialNum;
	@FXML private Label lblFPGADevice;
	@FXML private Label lblConfigMemory;
	@FXML private Button btnIdentifyDevice;
	/**
	 * Stays null until setDeviceInfo runs; every handler that opens a page or edits the name
	 * dereferences it.
	 */
	private DeviceInfo deviceInfo;	
	private Proteus Device;
	@FXML private Label lblDeviceName1;
	/**
	 * The host layout whose centre each feature button replaces.
	 */
	BorderPane borderPane;
	/**
	 * Reloaded from disk on each program-device click, so edits saved by other pages are picked
	 * up.
	 */
	ProteusconfigurationSetupModel proteusconfigurationSetupModel;
	@FXML
    private Button programDevicebtn;
	@FXML
    private Button productDocumentation;
	@FXML
	private Button Memoryexerciserbtn;
	@FXML
    void setProgramDeviceOnAction(ActionEvent event) throws Exception{
		// Saved setups live in a fixed XML file under the user's home directory.
		File ProteusConfigurationSetups = new File(System.getProperty("user.home") +
				"/.numatolab/ifce/ProteusConfigurationSetups.xml");
		if(ProteusConfigurationSetups.exists()) {
			try {
			JAXBContext context = JAXBContext.newInstance(ProteusconfigurationSetupModel.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			             // If unmarshalling fails, the exception is only logged. The field then
			             // keeps whatever model it held before, or gets an empty one if it had none.
			             proteusconfigurationSetupModel = (ProteusconfigurationSetupModel) unmarshaller.unmarshal(ProteusConfigurationSetups);
		}catch (Exception e) {
			IFCEException.LogStackTrace(e);
			if (proteusconfigurationSetupModel == null) {
				proteusconfigurationSetupModel = new ProteusconfigurationSetupModel();
			}
		}
       } else {
    	   proteusconfigurationSetupModel = new ProteusconfigurationSetupModel();
     }
        // The number of saved setups decides the page: one or more opens the configuration list,
        // and zero opens the add-configuration form.
        ObservableList<ProteusConfigurationSetup> configurationSetupList = proteusconfigurationSetupModel.GetConfigurationSetupList();
       if(configurationSetupList.size()>0)
		{	
			AnchorPane anchorPane =null;
			ProteusConfiguration proteusAddConfig = new ProteusConfiguration(deviceInfo,borderPane);
			try {
				// On IOException the error is only logged and anchorPane stays null, so
				// setCenter(null) leaves the centre empty.
				anchorPane = proteusAddConfig.GetFeatureViewPane();
			} catch (IOException ex) {
				Logger.getLogger(ProteusAddConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
			}
			borderPane.setCenter(anchorPane);
		}
		else
		{
			AnchorPane anchorPane =null;
			ProteusAddConfigurationView proteusAddConfiguration = new ProteusAddConfigurationView(deviceInfo,borderPane);
			// Unlike the branch above, this call has no try block; any failure propagates out
			// through the handler's throws clause.
			anchorPane = proteusAddConfiguration.GetFeatureViewPane();
			borderPane.setCenter(anchorPane);
		}
	}
	
	@FXML
    void setMemoryexerciserOnAction(ActionEvent event) throws Exception{
		AnchorPane anchorPane =null;
		// Builds a new demo page on each click; the same IOException handling as above applies.
		ProteusMemoryDemo proteusMemoryDemo=new ProteusMemoryDemo(deviceInfo,borderPane);
		try {
			anchorPane = proteusMemoryDemo.GetFeatureViewPane();
		} catch (IOException ex) {
			Logger.getLogger(IFCEException.class.getName()).log(Level.SEVERE, null, ex);
		}
		borderPane.setCenter(anchorPane);
	}
	
	@FXML
    void productDocumentationOnAction(ActionEvent event) throws URISyntaxException, IOException{
		// Opens the system browser; Desktop.getDesktop throws UnsupportedOperationException on
		// platforms without desktop support.
		Desktop.getDesktop().browse(new URI("https://vendor.example/docs/proteus-kintex-7-usb-3-1-development-board/"));
	}
	
	
	@FXML
    void onbtnProgramDeviceMouseEntered(MouseEvent event) 
	{
		   programDevicebtn.setEffect(dropShadow);
    }
	@FXML
    void onbtnProgramDeviceMouseExited(MouseEvent event) 
	{
		programDevicebtn.setEffect(null);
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
		productDocumentation.setEffect(dropShadow);
    }
	@FXML
    void onbtnProductDocumentationMouseExited(MouseEvent event) 
	{
		productDocumentation.setEffect(null);
	}
	
	@FXML
	void NesoSchematicsOnAction() throws URISyntaxException, IOException {
		Desktop.getDesktop().browse(new URI("https://vendor.example/help/wp-content/uploads/2018/01/ProteusSch.pdf"));
	}
	@FXML
	void onImgEditDeviceNameMouseEntered(MouseEvent event) {
		imgEditDeviceName.setEffect(dropShadow);	
	}

	@FXML
	void onImgEditDeviceNameMouseExited(MouseEvent event) {
		imgEditDeviceName.setEffect(null);	
	}
	
	@FXML
	void onBtnIdentifyDeviceAction(ActionEvent event) {		
		ProteusIdentify proteusIdentify = new ProteusIdentify(deviceInfo);
		// The identify routine gets only the DeviceInfo, not the Proteus device held in this
		// controller.
		proteusIdentify.IdentifyDevice();
	}
	
	@FXML
	void onImgEditDeviceNameClick(MouseEvent event) {
		// Switches to edit mode: the text field takes the label's place, is filled with the
		// current name and takes focus, and the enter icon signals that Enter will confirm.
		txtDeviceName.setVisible(true);
		lblDeviceName.setVisible(false);
		txtDeviceName.setText(deviceInfo.getDeviceName());
		txtDeviceName.requestFocus();
		imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/enter.png").toExternalForm()));
	}
	
	@FXML
	void OntxtDeviceNameAction(ActionEvent event) {
		// Runs when Enter is pressed in the field; both name labels are updated, and the mapping
		// is stored through DeviceDB before the pencil icon is restored.
		lblDeviceName.setText(txtDeviceName.getText());
		lblDeviceName1.setText(txtDeviceName.getText());
		txtDeviceName.setVisible(false);
		lblDeviceName.setVisible(true);
		DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText(),"Proteus Kintex 7 FPGA Module");
		imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
	}
	
	@FXML
	void onDeviceNameKeyPressed(KeyEvent e) {
		// Escape leaves edit mode without saving, so the label keeps its previous text and nothing
		// reaches DeviceDB.
		if(e.getCode().toString() == "ESCAPE") {
			txtDeviceName.setVisible(false);
			lblDeviceName.setVisible(true);
			imgEditDeviceName.setImage(new Image(getClass().getResource("/ifce/graphics/Pencil Icon.png").toExternalForm()));
		}
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// initialize runs after FXML injection, so the shadow exists before any hover handler can
		// fire.
		dropShadow = new DropShadow();
		dropShadow.setOffsetY(1.0f);
		dropShadow.setOffsetX(1.0f);
		dropShadow.setColor(Color.web("#9055a2"));
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public void setBorderPane(BorderPane borderPane) {
		this.borderPane = borderPane;
	}
	
	public void SetDevice(DeviceInterface Device) {
		// The interface is narrowed to Proteus; passing any other device type throws
		// ClassCastException.
		this.Device = (Proteus)Device;
	}
	
	public void UpdateDeviceDetails() {
		// Resets to display mode first, so a name edit left open from an earlier view does not
		// stay visible.
		txtDeviceName.setVisible(false);
		lblDeviceName.setVisible(true);
		lblDeviceName1.setVisible(true);	
		lblManufacturer.setText(deviceInfo.getManufacturer());
		lblDeviceName.setText(deviceInfo.getDeviceName());
		lblDeviceName1.setText(deviceInfo.getDeviceName());
		lblHostInterface.setText(deviceInfo.getHostInterface());
		// %H prints the uppercase hex of each argument's hashCode; for an Integer that is its
		// value, so a vid of 4660 shows as 0x1234.
		lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
		lblConfigMemory.setText(deviceInfo.getConfigMem());
		lblFPGADevice.setText(deviceInfo.getFPGA());
		lblSerialNum.setText(deviceInfo.getSerialNumber());
		
	}
}
