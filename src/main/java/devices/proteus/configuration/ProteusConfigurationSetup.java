/*
 * Holds one configuration entry (a bitstream plus erase, program and verify choices, a selection
 * flag, address ranges, comments, progress and status) in a form that both a JavaFX view and JAXB
 * can use. Most values are wrapped in JavaFX properties so table cells and progress bars can bind
 * to them and update live. Plain getters marked @XmlElement expose the current values for XML, and
 * the property getters marked @XmlTransient are kept out of it. The status code and progress
 * setters turn raw numbers into display state: a description, an icon and a 0..1 fraction.
 */
package devices.proteus.configuration;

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

public class ProteusConfigurationSetup {
	private BooleanProperty Erase;
	private  BooleanProperty Program;
	private  BooleanProperty verify;
	private StringProperty BitStreamFileName;
	private StringProperty BitStreamconfigName;
    private  DoubleProperty Progress;
    private  IntegerProperty Action;
	private StringProperty ActionDescription;
	/**
	 * setBitStream replaces only this reference; the two name properties keep the text copied at
	 * construction unless they are set on their own.
	 */
	private BitStream BitStream;
	/**
	 * The address and range values are plain longs, not properties, so nothing can bind to them;
	 * they default to 0 until set and are written out through their annotated getters.
	 */
	private long baseddrAddr;
	private long basebramAddr;
	private long ddrRange;
	private long bramRange;
	private StringProperty Comments; 
	private  File file;
	private BooleanProperty Selected; 

    /**
     * One ImageView node is kept for the whole lifetime of the entry; setAction and setPath change
     * only its image, so a view that shows this node updates in place.
     */
    private   ImageView IconPath; 
    
    /**
     * Both the file name and the configuration name start as the bitstream's file name; a null
     * bitStream fails here on getFileName.
     */
    public ProteusConfigurationSetup(BitStream bitStream)
	{
		Erase = new SimpleBooleanProperty(true);
		Program = new SimpleBooleanProperty(true);
		verify = new SimpleBooleanProperty(true);
		Selected = new SimpleBooleanProperty(true);
		Action = new SimpleIntegerProperty(0);
		ActionDescription = new SimpleStringProperty("Ready!");
		Comments = new SimpleStringProperty("");
		IconPath = new ImageView();
		Progress =  new SimpleDoubleProperty(0);
		BitStream = bitStream;
		BitStreamFileName = new SimpleStringProperty(bitStream.getFileName());
		BitStreamconfigName = new SimpleStringProperty(bitStream.getFileName());
	}
	/**
	 * Gives JAXB the no-argument constructor it needs; the empty-named BitStream keeps the field
	 * non-null, so getBitStreamAbsoluteFilePath can be called before a real one is set.
	 */
	public ProteusConfigurationSetup()
	{
		Erase = new SimpleBooleanProperty(true);
		Program = new SimpleBooleanProperty(true);
		verify = new SimpleBooleanProperty(true);
		Selected = new SimpleBooleanProperty(true);
		Action = new SimpleIntegerProperty(0);
		ActionDescription = new SimpleStringProperty("Ready");
		Comments = new SimpleStringProperty("");
		IconPath = new ImageView();
		Progress =  new SimpleDoubleProperty(0);
		BitStream = new BitStream("");
		BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
		BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
	}

	/**
	 * The property object is hidden from XML, and the boolean from isErase is what gets written;
	 * the Program and Verify pairs below follow the same pattern.
	 */
	@XmlTransient
	public BooleanProperty getEraseProperty() {
		return Erase;
	}

	@XmlElement
	public boolean isErase() {
		return Erase.get();
	}

	public void setErase(boolean erase) {
		Erase.set(erase);
	}

	@XmlTransient
	public BooleanProperty getProgramProperty() {
		return Program;
	}

	@XmlElement
	public boolean isProgram() {
		return Program.get();
	}

	public void setProgram(boolean program) {
		Program.set(program);
	}

	@XmlTransient
	public BooleanProperty getVerifyProperty() {
		return verify;
	}

	@XmlElement
	public boolean isVerify() {
		return verify.get();
	}

	public void setVerify(boolean verify) {
		this.verify.set(verify);
	}
	@XmlElement
	public long getBaseddrAddr() {
		return baseddrAddr;
	}

	public void setBaseddrAddr(long baseddrAddr) {
		this.baseddrAddr = baseddrAddr;
	}
    @XmlElement
	public long getBasebramAddr() {
		return basebramAddr;
	}

	public void setBasebramAddr(long basebramAddr) {
		this.basebramAddr = basebramAddr;
	}
	@XmlElement
	public long getDdrRange() {
		return ddrRange;
	}

	public void setDdrRange(long ddrRange) {
		this.ddrRange = ddrRange;
	}
	@XmlElement
	public long getBramRange() {
		return bramRange;
	}
	@XmlElement
	public File getFile() {
		return file;
	}
	public void setBramRange(long bramRange) {
		this.bramRange = bramRange;
	}

	public StringProperty getBitStreamFileNameProperty() {
		return BitStreamFileName;
	}
	@XmlElement
	public String  getBitStreamFileName() {
		return BitStreamFileName.get();
	}

	public void setBitStreamFileName(String fileName) {
		this.BitStreamFileName.set(fileName);
	}
	@XmlElement
	public BitStream getBitStream() {
		return BitStream;
	}
	/**
	 * Worked out from the current BitStream on each call rather than stored, so it follows
	 * setBitStream straight away.
	 */
	@XmlElement
	public String getBitStreamAbsoluteFilePath() {
		return BitStream.getFileAbsolutePath();
	}
	

	public void setBitStream(BitStream bitStream) {
		this.BitStream = bitStream;
	}
	public BooleanProperty getSelectedProperty() {
		return Selected;
	}

	public boolean isSelected() {
		return Selected.get();
	}

	public void setSelected(boolean selected) {
		this.Selected.set(selected);
	}
	
	public DoubleProperty getProgress() {
		return Progress;
	}
	
	/**
	 * Takes a percentage and stores a 0..1 fraction, the range a bound progress bar expects: 45
	 * becomes 0.45, and 100 becomes 1.0; a null argument fails on unboxing.
	 */
	public void setProgress(Integer Progress) {
		this.Progress.setValue(Progress/100.0);
	}

	public IntegerProperty getAction() {
		return Action;
	}
	public StringProperty getCommentsProperty() {
		return Comments;
	}
	@XmlElement
	public String  getComments() {
		return Comments.get();
	}

	public void setComments(String Comments) {
		this.Comments.set(Comments);
	}
	
	public StringProperty getBitStreamconfigNameProperty() {
		return BitStreamconfigName;
	}
	@XmlElement
	public String  getBitStreamconfigName() {
		return BitStreamconfigName.get();
	}

	public void setBitStreamconfigName(String configName) {
		this.BitStreamconfigName.set(configName);
	}

	// 1 erase, 2 program, 3 verify, 4 done, 5 failed
	public void setAction(Integer action) {
		// The raw code is stored even when it is outside 1 to 5, but then the description and icon
		// are left as they were; codes 1 to 3 change only the text, so an icon set by an earlier 4
		// or 5 stays.
		this.Action.setValue(action);
		if(action == 1)
		{
			ActionDescription.setValue("Erasing..");
		}
		else if(action == 2)
		{
			ActionDescription.setValue("Programming..");
		}
		else if(action == 3)
		{
			ActionDescription.setValue("Verifying..");
		}
		else if(action == 4)
		{
			ActionDescription.setValue("Done");
			// The icon is loaded from the classpath; if the resource is not found, getResource
			// returns null and toExternalForm throws.
			IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
		}
		else if(action == 5)
		{
			ActionDescription.setValue("Failed");
			IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
		}
	}
	public StringProperty getActionDescription() {
		return ActionDescription;
	}
	/**
	 * Returns the node itself rather than an image or a path, so a table cell can place it
	 * directly.
	 */
	public ImageView getPath() {
		return IconPath;
	}

	public void setPath(Image iconPath) {
		this.IconPath.setImage(iconPath);
	}
}
