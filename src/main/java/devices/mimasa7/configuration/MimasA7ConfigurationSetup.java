/*
 * Holds one saved programming setup for the board. A setup is a bitstream plus erase, program and
 * verify flags, a choice of FPGA or flash target, and DDR and BRAM base addresses and ranges. Each
 * flag and text value lives in a JavaFX property so table cells can bind to it. Plain is/get/set
 * accessors expose the current values to JAXB, and the property getters are marked transient so
 * only plain values are written. Progress, Action, ActionDescription and the status icon hold live
 * run state, which setAction and setProgress update while a job runs.
 */
package devices.mimasa7.configuration;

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

public class MimasA7ConfigurationSetup 
{
	/**
	 * Erase, Program and verify each start true in both constructors, so a new setup runs all
	 * three steps unless the user clears them.
	 */
	private BooleanProperty Erase,Program,verify;
	private StringProperty BitStreamFileName;
	/**
	 * Starts as the bitstream's file name, the same as BitStreamFileName; the two differ only
	 * after one of their setters is called.
	 */
	private StringProperty BitStreamconfigName;
	/**
	 * Plain longs with no property wrapper, so changes to them are not observable; they stay 0
	 * until set.
	 */
	private long baseddrAddr;
	private long basebramAddr;
	private long ddrRange;
	private long bramRange;
	
	/**
	 * Stored as a fraction from 0.0 to 1.0 by setProgress, not as a percentage.
	 */
	private DoubleProperty Progress;
	/**
	 * Step code interpreted by setAction; 0 is the idle state that goes with the "Ready!"
	 * description.
	 */
	private IntegerProperty Action;
	private StringProperty ActionDescription;
	private StringProperty Comments;
	
	private BitStream BitStream;
	private File file;
	/**
	 * A single ImageView reused for the status icon; setAction and setPath swap its image instead
	 * of replacing the view, so a node placed from getPath updates in place.
	 */
	private ImageView IconPath;
	
	/**
	 * The target defaults to the FPGA, with flash off.
	 */
	private BooleanProperty ProgramFPGA, ProgramFlash;
	
	/**
	 * Starts true, so a newly built setup is selected.
	 */
	private BooleanProperty Selected;

	/**
	 * Builds a setup around an existing bitstream; the file name read here is copied once into
	 * both name properties and does not follow later changes.
	 */
	public MimasA7ConfigurationSetup(BitStream bitStream)
	{
		Erase=new SimpleBooleanProperty(true);
		Program=new SimpleBooleanProperty(true);
		verify=new SimpleBooleanProperty(true);
		
		
		ProgramFPGA=new SimpleBooleanProperty(true);
		ProgramFlash=new SimpleBooleanProperty(false);
		
		Selected=new SimpleBooleanProperty(true);
		
		this.Action=new SimpleIntegerProperty(0);
		this.ActionDescription=new SimpleStringProperty("Ready!");
		this.Comments=new SimpleStringProperty("");
		
		IconPath=new ImageView();
		
		this.Progress=new SimpleDoubleProperty(0);
		this.BitStream=bitStream;
		BitStreamFileName=new SimpleStringProperty(bitStream.getFileName());
		BitStreamconfigName=new SimpleStringProperty(bitStream.getFileName());
	}
	
	/**
	 * No-argument form, which JAXB needs to create instances while unmarshalling; it builds its
	 * own BitStream so the field is set before getBitStreamAbsoluteFilePath reads through it.
	 */
	public MimasA7ConfigurationSetup() 
	{
		Erase=new SimpleBooleanProperty(true);
		Program=new SimpleBooleanProperty(true);
		verify=new SimpleBooleanProperty(true);

		ProgramFPGA=new SimpleBooleanProperty(true);
		ProgramFlash=new SimpleBooleanProperty(false);
		
		Selected=new SimpleBooleanProperty(true);
		
		this.Action=new SimpleIntegerProperty(0);
		this.ActionDescription=new SimpleStringProperty("Ready!");
		this.Comments=new SimpleStringProperty("");
		
		IconPath=new ImageView();
		
		this.Progress=new SimpleDoubleProperty(0);
		this.BitStream=new BitStream("");
		BitStreamFileName=new SimpleStringProperty(BitStream.getFileName());
		BitStreamconfigName=new SimpleStringProperty(BitStream.getFileName());
	}
	
	/**
	 * Transient so JAXB skips the property object and maps the value through isProgramFPGA
	 * instead; the other property getters follow the same pattern.
	 */
	@XmlTransient
	public BooleanProperty getProgramFPGAProperty()
	{
		return this.ProgramFPGA;
	}
	
	@XmlElement
	public boolean isProgramFPGA() 
	{
		return this.ProgramFPGA.get();
	}

	public void setProgramFPGA(boolean ProgramFPGA) 
	{
		this.ProgramFPGA.set(ProgramFPGA);
	}

	@XmlTransient
	public BooleanProperty getProgramFlashProperty()
	{
		return this.ProgramFlash;
	}
	
	@XmlElement
	public boolean isProgramFlash() 
	{
		return this.ProgramFlash.get();
	}
	
	public void setProgramFlash(boolean ProgramFlash) 
	{
		this.ProgramFlash.set(ProgramFlash);
	}
	


	@XmlTransient
	public BooleanProperty getEraseProperty()
	{
		return this.Erase;
	}
	
	@XmlElement
	public boolean isErase() 
	{
		return this.Erase.get();
	}
	
	public void setErase(boolean Erase) 
	{
		this.Erase.set(Erase);
	}
	
	public void setBaseddrAddr(long baseddrAddr) 
	{
		this.baseddrAddr = baseddrAddr;
	}

	public void setBasebramAddr(long basebramAddr) 
	{
		this.basebramAddr = basebramAddr;
	}
	
	public void setDdrRange(long ddrRange) 
	{
		this.ddrRange = ddrRange;
	}

	@XmlElement
	public long getBaseddrAddr() 
	{
		return this.baseddrAddr;
	}
	
	@XmlElement
	public long getBramRange() 
	{
		return this.bramRange;
	}

	public void setBramRange(long bramRange) 
	{
		this.bramRange = bramRange;
	}
	
	@XmlElement
	public long getBasebramAddr() 
	{
		return this.basebramAddr;
	}

	@XmlElement
	public long getDdrRange() 
	{
		return this.ddrRange;
	}

	@XmlElement
	public File getFile() 
	{
		return this.file;
	}

	@XmlTransient
	public BooleanProperty getProgramProperty()
	{
		return this.Program;
	}
	
	@XmlElement
	public boolean isProgram() 
	{
		return this.Program.get();
	}
	
	public void setProgram(boolean Program) 
	{
		this.Program.set(Program);
	}

	
	@XmlTransient
	public BooleanProperty getVerifyProperty()
	{
		return this.verify;
	}
	
	@XmlElement
	public boolean isVerify() 
	{
		return this.verify.get();
	}
	
	public void setVerify(boolean verify) 
	{
		this.verify.set(verify);
	}
	
	
	/**
	 * Unlike the other flags, Selected has no JAXB annotation on any of its accessors.
	 */
	public BooleanProperty getSelectedProperty()
	{
		return this.Selected;
	}
	
	public boolean isSelected() 
	{
		return this.Selected.get();
	}
	
	public void setSelected(boolean Selected) 
	{
		this.Selected.set(Selected);
	}
	
	public StringProperty getBitStreamFileNameProperty()
	{
		return this.BitStreamFileName;
	}
	
	@XmlElement
	public String getBitStreamFileName() 
	{
		return this.BitStreamFileName.get();
	}
	
	public void setBitStreamFileName(String BitStreamFileName) 
	{
		this.BitStreamFileName.set(BitStreamFileName);
	}
	
	public StringProperty getCommentsProperty()
	{
		return this.Comments;
	}
	
	@XmlElement
	public String getComments() 
	{
		return this.Comments.get();
	}
	
	public void setComments(String Comments) 
	{
		this.Comments.set(Comments);
	}
	
	public StringProperty getBitStreamconfigNameProperty()
	{
		return this.BitStreamconfigName;
	}
	
	@XmlElement
	public String getBitStreamconfigName() 
	{
		return this.BitStreamconfigName.get();
	}
	
	public void setBitStreamconfigName(String BitStreamFileconfigName) 
	{
		this.BitStreamconfigName.set(BitStreamFileconfigName);
	}
	
	@XmlElement
	public BitStream getBitStream() 
	{
		return this.BitStream;
	}
	
	/**
	 * Reads from the current BitStream on every call, so it reflects setBitStream right away.
	 */
	@XmlElement
	public String getBitStreamAbsoluteFilePath()
	{
		return this.BitStream.getFileAbsolutePath();
	}
	
	/**
	 * Replaces only the bitstream; both name properties keep whatever they held.
	 */
	public void setBitStream(BitStream bitStream) 
	{
		this.BitStream=bitStream;
	}

	public DoubleProperty getProgress() 
	{
		return Progress;
	}
	
	/**
	 * Takes a percentage and stores a fraction: 50 becomes 50/100.0 = 0.5, and 100 becomes 1.0.
	 */
	public void setProgress(Integer progressVal)
	{
		this.Progress.setValue((double)progressVal/100.0f);
	}
	
	public IntegerProperty getAction()
	{
		return this.Action;
	}
	
	/**
	 * Records the step code and, for codes 1 to 6, the description: 1 erasing, 2 programming, 3
	 * verifying, 6 configuring, 4 done and 5 failed. Only 4 and 5 change the icon, loading a green
	 * check or an error image from the classpath. Any other code, such as 0, sets Action but keeps
	 * the previous description and icon, so 4 followed by 0 still shows "Done!".
	 */
	public void setAction(Integer action)
	{
		this.Action.setValue(action);
		if(action==1)
		{
			this.ActionDescription.setValue("Erasing..");
		}
		else if(action==2)
		{
			this.ActionDescription.setValue("Programming..");
		}
		else if(action==3)
		{
			this.ActionDescription.setValue("Verifying..");
		}
		else if(action==4)
		{
			this.ActionDescription.setValue("Done!");
			this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
		}
		else if(action==5)
		{
			this.ActionDescription.setValue("Failed!");
			this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
		}
		else if(action==6)
		{
			this.ActionDescription.setValue("Configuring..");
		}
	}
	
	public StringProperty getActionDescription()
	{
		return this.ActionDescription;
	}

	/**
	 * Returns the shared status view, the same one that setAction and setPath change.
	 */
	public ImageView getPath() 
	{
		return IconPath;
	}

	public void setPath(Image iconPath) 
	{
		this.IconPath.setImage(iconPath);
	}
}
