/*
 * Holds one saved flashing setup: the bitstream to write, which of the erase, program and verify
 * steps to run, address ranges and a comment, plus run-time status. The step flags, names,
 * progress, action text and icon are JavaFX properties, so views bound to them update when a value
 * is set. The getters marked @XmlElement are what JAXB writes into the setups file. setAction
 * turns a numeric step code into the status text and, for the two end states, an icon.
 */
package devices.styx.configuration;

import bitstream.BitStream;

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

public class StyxConfigurationSetup {

    /**
     * All three steps start enabled, so a new setup erases, programs and verifies unless a step is
     * turned off.
     */
    private BooleanProperty Erase = new SimpleBooleanProperty(true);
    private BooleanProperty Program = new SimpleBooleanProperty(true);
    private BooleanProperty verify = new SimpleBooleanProperty(true);
    private StringProperty BitStreamFileName;
    private StringProperty BitStreamconfigName;
    private DoubleProperty Progress;
    private IntegerProperty Action;
    private StringProperty ActionDescription;
    private BitStream BitStream;
    /**
     * These are plain fields, not properties; they start at 0, and nothing here checks them
     * against each other.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private StringProperty Comments;
    private ImageView IconPath;

    /**
     * Selected starts false. The configuration page enables Erase and Verify only when a row's
     * radio button turns on, which a setup already flagged would never do.
     */
    private BooleanProperty Selected = new SimpleBooleanProperty(false);


    /**
     * Both names start as the bitstream's file name but are separate properties, so renaming the
     * setup leaves BitStreamFileName as it was; getFileName is called on the argument, so it must
     * not be null.
     */
    public StyxConfigurationSetup(BitStream BitStream) {
        Action = new SimpleIntegerProperty(0);
        ActionDescription = new SimpleStringProperty("");
        Comments = new SimpleStringProperty("");
        IconPath = new ImageView();
        Progress = new SimpleDoubleProperty(0);
        this.BitStream = BitStream;
        this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
        this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
    }

    /**
     * JAXB needs this no-argument form to create an instance before filling it from the file; it
     * builds its BitStream from an empty string, which setBitStream can later replace.
     */
    public StyxConfigurationSetup() {
        Action = new SimpleIntegerProperty(0);
        ActionDescription = new SimpleStringProperty("");
        Comments = new SimpleStringProperty("");
        IconPath = new ImageView();
        Progress = new SimpleDoubleProperty(0);
        this.BitStream = new BitStream("");
        this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
        this.BitStreamconfigName = new SimpleStringProperty(BitStream.getFileName());
    }

    @XmlElement
    public boolean isErase() {
        return this.Erase.get();
    }

    public void setErase(boolean Erase) {
        this.Erase.set(Erase);
    }

    @XmlElement
    public boolean isProgram() {
        return this.Program.get();
    }

    public void setProgram(boolean Program) {
        this.Program.set(Program);
    }

    @XmlElement
    public boolean isVerify() {
        return this.verify.get();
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
        return BitStream.getFileAbsolutePath();
    }

    /**
     * Replaces only the bitstream object; the two name properties keep their earlier values.
     */
    public void setBitStream(BitStream bitStream) {
        this.BitStream = bitStream;
    }

    public DoubleProperty getProgress() {
        return Progress;
    }

    public void setProgress(Integer Progress) {
        // Takes a percentage and stores it as a fraction, so 45 becomes 0.45.
        this.Progress.setValue(Progress / 100.0);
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

    public BooleanProperty getSelectedProperty() {
        return this.Selected;
    }

    public boolean isSelected() {
        return this.Selected.get();
    }

    public void setSelected(boolean Selected) {
        this.Selected.set(Selected);
    }

    @XmlElement
    public String getBitStreamconfigName() {
        return BitStreamconfigName.get();
    }

    public void setBitStreamconfigName(String BitStreamconfigName) {
        this.BitStreamconfigName.set(BitStreamconfigName);
    }

    // 1 = erase, 2 = program, 3 = verify, 4 = done, 5 = failed
    public void setAction(Integer Action) {
        this.Action.setValue(Action);
        // Codes 1 to 3 change only the text and keep any icon already shown. A code outside 1 to 5
        // is still stored in Action but leaves the text and icon as they were.
        if (Action == 1) {
            this.ActionDescription.setValue("Erasing..");

        } else if (Action == 2) {
            this.ActionDescription.setValue("Programming..");

        } else if (Action == 3) {
            this.ActionDescription.setValue("Verifying..");

        } else if (Action == 4) {
            this.ActionDescription.setValue("Done");
            // The icon is looked up on the classpath at each call, so the image file must be
            // packaged there.
            this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Green Check Icon.png").toExternalForm()));
        } else if (Action == 5) {
            this.ActionDescription.setValue("Failed");
            this.IconPath.setImage(new Image(getClass().getResource("/ifce/graphics/Error Configuration Icon.png").toExternalForm()));
        }
    }

    public StringProperty getActionDescription() {
        return this.ActionDescription;
    }

    /**
     * Returns the same ImageView every time, so a view that holds it sees the icon changes made by
     * setAction and setPath.
     */
    public ImageView getPath() {
        return IconPath;
    }

    public void setPath(Image IconPath) {
        this.IconPath.setImage(IconPath);
    }
}
