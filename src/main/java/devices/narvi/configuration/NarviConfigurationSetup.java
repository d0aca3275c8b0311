/*
 * Holds one saved programming setup for a bitstream: which steps to run (erase, program, verify,
 * FPGA or flash), memory base addresses and ranges, and user comments, plus live progress and
 * status for display. Options and text are kept as JavaFX properties so controls can bind to them.
 * The is/get accessors marked @XmlElement expose their current values for XML binding, while the
 * matching property getters are marked @XmlTransient. The action code passed to setAction drives
 * both the status text and the result icon. Both constructors seed the file name and config name
 * from the bitstream they store.
 */
package devices.narvi.configuration;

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

public class NarviConfigurationSetup{

    /**
     * Erase, Program and verify all start enabled, so a new setup runs every step until the user
     * turns one off.
     */
    private BooleanProperty Erase   = new SimpleBooleanProperty(true);
    private BooleanProperty Program = new SimpleBooleanProperty(true);
    private BooleanProperty verify  = new SimpleBooleanProperty(true);
    private StringProperty BitStreamFileName;
    private StringProperty BitStreamconfigName;
    /**
     * The addresses and ranges are plain longs, not properties, so nothing can bind to them; they
     * stay zero until a setter or XML unmarshalling fills them.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    /**
     * Holds a fraction from 0 to 1; setProgress converts from a percentage.
     */
    private DoubleProperty Progress;
    /**
     * Holds the current step code; setAction gives each value its meaning and keeps
     * ActionDescription in step with it.
     */
    private IntegerProperty Action;    
    private StringProperty ActionDescription;
    private StringProperty Comments;
    private BitStream BitStream;
    private File file;
    /**
     * Created once and reused: setAction and setPath only swap its image, so any scene node
     * showing this view updates in place.
     */
    private ImageView IconPath;
    private BooleanProperty ProgramFPGA;
    private BooleanProperty ProgramFlash;
    
    /**
     * A new setup starts selected.
     */
    private BooleanProperty Selected = new SimpleBooleanProperty(true);    

    /**
     * Both names start as the bitstream's file name but are separate properties, so renaming the
     * config later leaves the file name alone; the argument must be non-null because getFileName
     * is called on it.
     */
    public NarviConfigurationSetup(BitStream BitStream) {
        this.ProgramFPGA = new SimpleBooleanProperty(true);
        this.ProgramFlash = new SimpleBooleanProperty(false);

        this.Action = new SimpleIntegerProperty(0);
        this.ActionDescription = new SimpleStringProperty("Ready!");

        this.Comments = new SimpleStringProperty("");
        this.IconPath = new ImageView();
        this.Progress = new SimpleDoubleProperty(0);

        this.BitStream = BitStream;
        this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
        this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
    }

    public NarviConfigurationSetup() {

        this.ProgramFPGA = new SimpleBooleanProperty(true);
        this.ProgramFlash = new SimpleBooleanProperty(false);

        this.Action = new SimpleIntegerProperty(0);
        this.ActionDescription = new SimpleStringProperty("Ready!");

        this.Comments = new SimpleStringProperty("");
        this.IconPath = new ImageView();
        this.Progress = new SimpleDoubleProperty(0.00);

        // Builds a placeholder bitstream so that BitStream is non-null for setups created with no
        // arguments, such as by JAXB when reading XML.
        this.BitStream = new BitStream("");
        this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
        this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
    }

    @XmlTransient
    public BooleanProperty getProgramFPGAProperty() {
        return ProgramFPGA;
    }

    @XmlElement
    public boolean isProgramFPGA() {
        return ProgramFPGA.get();
    }

    public void setProgramFPGA(boolean ProgramFPGA) {
        this.ProgramFPGA.set(ProgramFPGA);
    }

    @XmlTransient
    public BooleanProperty getProgramFlashProperty() {
        return ProgramFlash;
    }

    @XmlElement
    public boolean isProgramFlash() {
        return ProgramFlash.get();
    }

    public void setProgramFlash(boolean ProgramFlash) {
        this.ProgramFlash.set(ProgramFlash);
    }    

    @XmlTransient
    public BooleanProperty getEraseProperty() {
        return Erase;
    }

    @XmlElement
    public boolean isErase() {
        return Erase.get();
    }

    public void setErase(boolean Erase) {
        this.Erase.set(Erase);
    }

    @XmlTransient
    public BooleanProperty getProgramProperty() {
        return Program;
    }

    @XmlElement
    public boolean isProgram() {
        return Program.get();
    }

    public void setProgram(boolean Program) {
        this.Program.set(Program);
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
    public String getBitStreamFileName() {
        return BitStreamFileName.get();
    }

    public void setBitStreamFileName(String BitStreamFileName) {
        this.BitStreamFileName.set(BitStreamFileName);
    }

    @XmlElement
    public BitStream getBitStream() {
        return BitStream;
    }
    
    @XmlElement
    public String getBitStreamAbsoluteFilePath() {
        // Delegates to the stored bitstream, so it follows whatever setBitStream last stored.
        return BitStream.getFileAbsolutePath();
    }    

    /**
     * Replaces only the bitstream reference; BitStreamFileName and BitStreamconfigName keep their
     * earlier values.
     */
    public void setBitStream(BitStream bitStream) {
        this.BitStream = bitStream;
    }
    
    public BooleanProperty getSelectedProperty() {
        return Selected;
    }

    public boolean isSelected() {
        return Selected.get();
    }

    public void setSelected(boolean Selected) {
        this.Selected.set(Selected);
    }    
    
    public DoubleProperty getProgress() {
        return Progress;
    }

    /**
     * Takes a percentage and stores a fraction: 45 becomes 0.45.
     */
    public void setProgress(Integer Progress) {
        this.Progress.setValue(Progress / 100.0);
    }
    
    public IntegerProperty getAction() {
        return Action;
    }

    public StringProperty getCommentsProperty() {
        return Comments;
    }

    @XmlElement
    public String getComments() {
        return Comments.get();
    }

    public void setComments(String Comments) {
        this.Comments.set(Comments);
    }
    
    public StringProperty getBitStreamconfigNameProperty() {
        return BitStreamconfigName;
    }

    @XmlElement
    public String getBitStreamconfigName() {
        return BitStreamconfigName.get();
    }

    public void setBitStreamconfigName(String BitStreamconfigName) {
        this.BitStreamconfigName.set(BitStreamconfigName);
    }
    
    /**
     * Stores the code and maps it to status text: 1 erasing, 2 programming, 3 verifying, 6
     * configuring, 4 done with a check icon, 5 failed with an error icon. Any other code,
     * including the initial 0, changes only the number and leaves the earlier text and icon in
     * place.
     */
    public void setAction(Integer Action) {
        this.Action.setValue(Action);

        if (Action == 1)
            this.ActionDescription.setValue("Erasing..");
        else if (Action == 2)
            this.ActionDescription.setValue("Programming..");
        else if (Action == 3)
            this.ActionDescription.setValue("Verifying..");
        else if (Action == 4) {
            this.ActionDescription.setValue("Done!");
            // The image must exist on the classpath under this path; otherwise getResource returns
            // null and toExternalForm throws.
            this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
        }
        else if (Action == 5) {
            this.ActionDescription.setValue("Failed!");
            this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
        }
        else if (Action == 6)
            this.ActionDescription.setValue("Configuring..");
    }

    public StringProperty getActionDescription() {
        return ActionDescription;
    }

    /**
     * Returns the icon view itself, not a path, so callers can place it in a cell or layout.
     */
    public ImageView getPath() {
        return IconPath;
    }
    
    public void setPath(Image path) {
        this.IconPath.setImage(path);
    }
}
