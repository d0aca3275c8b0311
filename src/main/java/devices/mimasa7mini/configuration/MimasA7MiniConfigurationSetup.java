/*
 * Holds one programming job for the board as a set of JavaFX properties that a UI can bind to and
 * that JAXB writes out through the plain getters. The boolean flags choose between loading the
 * FPGA directly and the erase, program and verify steps on flash. The BitStream supplies the data
 * and its file name. setAction and setProgress turn codes and percentages reported during a run
 * into a description string, an icon and a progress value from 0 to 1.
 */
package devices.mimasa7mini.configuration;

import bitstream.BitStream;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class MimasA7MiniConfigurationSetup 
{

	/**
	 * Erase, program and verify all start enabled, so choosing flash mode alone runs all three
	 * steps unless some are cleared.
	 */
	private BooleanProperty Erase = new SimpleBooleanProperty(true);
	private BooleanProperty Program = new SimpleBooleanProperty(true);
	private BooleanProperty verify = new SimpleBooleanProperty(true);
	
	
	private StringProperty BitStreamFileName;
	private StringProperty BitStreamconfigName;
	private long baseddrAddr;
	private long basebramAddr;
	private long ddrRange;
	private long bramRange;
	private DoubleProperty Progress;
	private IntegerProperty Action;
	private StringProperty ActionDescription;
	private StringProperty Comments;
	private BitStream BitStream;
	private File file;
	private ImageView IconPath;
	private BooleanProperty ProgramFPGA;
	private BooleanProperty ProgramFlash;
	private BooleanProperty Selected = new SimpleBooleanProperty(true);
	
	/**
	 * Both the file-name and config-name properties start from the same BitStream file name; a
	 * null BitStream fails here on getFileName.
	 */
	public MimasA7MiniConfigurationSetup(BitStream BitStream)
	{
		this.ProgramFPGA 	= new SimpleBooleanProperty(true); 
		this.ProgramFlash	= new SimpleBooleanProperty(false); 
		this.Action			= new SimpleIntegerProperty(0);			
		this.ActionDescription = new SimpleStringProperty("Ready!");
		this.Comments		= new SimpleStringProperty("");				
		this.IconPath		= new ImageView();
		this.Progress 		= new SimpleDoubleProperty(0.0);
		
		this.BitStream = BitStream;
		this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
		this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
		
		
	}
	
	/**
	 * No-argument constructor, which JAXB needs in order to create instances when reading a saved
	 * model; it uses an empty-named BitStream and the same defaults as the other constructor.
	 */
	public MimasA7MiniConfigurationSetup()
	{
		this.ProgramFPGA 	 = new SimpleBooleanProperty(true); 
		this.ProgramFlash    = new SimpleBooleanProperty(false); 
		this.Action			 = new SimpleIntegerProperty(0);			
		this.ActionDescription = new SimpleStringProperty("Ready!");
		this.Comments		 = new SimpleStringProperty("");				
		this.IconPath		 = new ImageView();
		this.Progress 		 = new SimpleDoubleProperty(0.0);
		this.BitStream 		 = new BitStream("");
		this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
		this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
	}
	
	
	/**
	 * Transient so that JAXB writes the boolean from isProgramFPGA rather than the property
	 * object; the same pairing of a transient property getter with an XmlElement value getter
	 * repeats for the other flags.
	 */
	@XmlTransient
    public BooleanProperty getProgramFPGAProperty() 
    {
        return ProgramFPGA;
    }
	@XmlElement
    public boolean isProgramFPGA() 
    {
        return ProgramFPGA.get();
    }

    public void setProgramFPGA(boolean ProgramFPGA) {
        this.ProgramFPGA.set(ProgramFPGA);
    }
    

    @XmlTransient
    public BooleanProperty getProgramFlashProperty() 
    {
        return ProgramFlash;
    }
	@XmlElement
    public boolean isProgramFlash() 
    {
        return ProgramFlash.get();
    }

    public void setProgramFlash(boolean ProgramFlash) {
        this.ProgramFlash.set(ProgramFlash);
    }
	
    @XmlTransient
	public BooleanProperty getEraseProperty() 
	{
		return Erase;
	}
	@XmlElement
    public boolean isErase() 
    {
        return Erase.get();
    }
	public void setErase(boolean Erase) 
	{
		this.Erase.set(Erase);
	}
	
	public void setBaseddrAddr(long baseddrAddr) {
		this.baseddrAddr = baseddrAddr;
	}
	public void setBasebramAddr(long basebramAddr) {
		this.basebramAddr = basebramAddr;
	}
	public void setDdrRange(long ddrRange) {
		this.ddrRange = ddrRange;
	}
	@XmlElement
	public long getBaseddrAddr() {
		return baseddrAddr;
	}
	@XmlElement
	public long getBramRange() 
	{
		return bramRange;
	}
	public void setBramRange(long bramRange) 
	{
		this.bramRange = bramRange;
	}
	@XmlElement
	public long getBasebramAddr() {
		return basebramAddr;
	}
	@XmlElement
	public long getDdrRange() 
	{
		return ddrRange;
	}

	@XmlElement
	public File getFile() 
	{
		return file;
	}
	

	@XmlTransient
	public BooleanProperty getProgramProperty() 
	{
		return Program;
	}
	@XmlElement
    public boolean isProgram() 
    {
        return Program.get();
    }
	public void setProgram(boolean Program) 
	{
		this.Program.set(Program);
	}

	@XmlTransient
	public BooleanProperty getVerifyProperty() 
	{
		return verify;
	}
	@XmlElement
	public boolean isVerify() 
	{
		return verify.get();
	}
	public void setVerify(boolean verify) 
	{
		this.verify.set(verify);
	}
	
	public BooleanProperty getSelectedProperty() 
	{
		return Selected;
	}
	public boolean isSelected() 
	{
		return Selected.get();
	}
	public void setSelected(boolean Selected) 
	{
		this.Selected.set(Selected);
	}
	
	public StringProperty getBitStreamFileNameProperty() 
	{
		return BitStreamFileName;
	}
	@XmlElement	
	public String getBitStreamFileName() 
	{
		return (String) BitStreamFileName.get();
	}
	public void setBitStreamFileName(String BitStreamFileName) 
	{
		this.BitStreamFileName.set(BitStreamFileName);
	}
	
	public StringProperty getCommentsProperty() 
	{
		return Comments;
	}
	@XmlElement
	public String getComments() 
	{
		return (String) Comments.get();
	}
	public void setComments(String Comments) 
	{
		this.Comments.set(Comments);
	}

	public StringProperty getBitStreamconfigNameProperty() 
	{
		return BitStreamconfigName;
	}
	@XmlElement
	public String getBitStreamconfigName() 
	{
		return (String) BitStreamconfigName.get();
	}
	public void setBitStreamconfigName(String BitStreamconfigName) 
	{
		this.BitStreamconfigName.set(BitStreamconfigName);
	}

	@XmlElement
	public BitStream getBitStream()
	{
		return BitStream;
	}
	/**
	 * Delegates to whichever BitStream is currently set, so replacing it through setBitStream
	 * changes this value too.
	 */
	@XmlElement
	public String getBitStreamAbsoluteFilePath()
	{		
		return BitStream.getFileAbsolutePath();		
	}
	
	/**
	 * Replaces only the BitStream reference; the file-name and config-name properties keep their
	 * earlier values until they are set separately.
	 */
	public void setBitStream(BitStream bitStream)
	{
		BitStream = bitStream;
	}
	
	public DoubleProperty getProgress()
	{
		return this.Progress;	
	}
	
	/**
	 * Takes a percentage and stores it as a fraction for a progress bar, so 45 becomes 0.45; a
	 * null argument throws NullPointerException on unboxing.
	 */
	public void setProgress(Integer Progress)
	{
		this.Progress.setValue(Progress/100.0);	
	}
	
	public IntegerProperty getAction()
	{
		return this.Action;	
	}
	
	/**
	 * Stores the raw code first, then updates the description for codes 1 to 6; only codes 4 and
	 * 5, the ones the configurator reports when a run ends, also change the icon. Any other code
	 * leaves the description and icon as they were.
	 */
	public void setAction(Integer Action)
	{
		this.Action.setValue(Action);
		if (Action == 1)
			this.ActionDescription.setValue("Erasing..");
		else if (Action == 2)
			this.ActionDescription.setValue("Programming..");
		else if (Action == 3)
			this.ActionDescription.setValue("Verifying..");
		else if (Action == 4)
		{
			this.ActionDescription.setValue("Done!");
			// The icon is looked up on the classpath; if the resource is missing, getResource
			// returns null and toExternalForm throws.
			this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
		}
		else if (Action == 5)
		{
			this.ActionDescription.setValue("Failed!");
			this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
		}
		else if (Action == 6)
			this.ActionDescription.setValue("Configuring..");
	}
	
	public StringProperty getActionDescription()
	{
		return this.ActionDescription;	
	}
	
	/**
	 * Returns the same ImageView instance each time, so a view showing it picks up icons later set
	 * by setAction or setPath.
	 */
	public ImageView getPath()
	{
		return this.IconPath;
	}
	
	public void setPath(Image path)
	{
		this.IconPath.setImage(path);
	}


}
