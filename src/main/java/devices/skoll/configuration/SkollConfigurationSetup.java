/*
 * Stores one flash configuration entry as JavaFX properties, so a table can bind to it and see
 * live updates. The entry holds the erase, program and verify flags, the bitstream with its file
 * and config names, address ranges, and a selection flag. It also holds run status: progress as a
 * fraction, an action code with text, and a status icon. Getters marked XmlElement expose plain
 * values for saving as XML. The property getters hand out the live property objects for binding.
 */
package devices.skoll.configuration;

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

public class SkollConfigurationSetup
{
    /**
     * Erase, program and verify all start enabled, so a new entry performs all three steps unless
     * they are turned off.
     */
    private BooleanProperty Erase = new SimpleBooleanProperty(true);
    private BooleanProperty Program = new SimpleBooleanProperty(true);
    private BooleanProperty verify = new SimpleBooleanProperty(true);
    private StringProperty BitStreamFileName;
    private StringProperty BitStreamconfigName;
    /**
     * These address and range values are plain longs rather than properties, so bound views do not
     * see changes to them; they start at 0.
     */
    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;
    private DoubleProperty Progress;
    private IntegerProperty Action;
    private StringProperty ActionDescription;
    private StringProperty Comments;
    private BitStream BitStream;
    private ImageView IconPath;
    
    private BooleanProperty Selected = new SimpleBooleanProperty(false);

    /**
     * Both names start as the bitstream's file name, and a null BitStream throws at the first
     * getFileName call.
     */
    public SkollConfigurationSetup(BitStream BitStream)
    {
        Action = new SimpleIntegerProperty(0);
        ActionDescription = new SimpleStringProperty("");
        Comments = new SimpleStringProperty("");
        IconPath = new ImageView();
        Progress = new SimpleDoubleProperty( 0 );
        
        this.BitStream = BitStream;
        this.BitStreamFileName = new SimpleStringProperty(BitStream.getFileName() );
        this.BitStreamconfigName = new SimpleStringProperty( BitStream.getFileName() );
    }
    
    /**
     * JAXB needs this no-argument constructor. It builds a BitStream from an empty name so that
     * getBitStream and both name properties are non-null from the start.
     */
    public SkollConfigurationSetup()
    {
        Action = new SimpleIntegerProperty(0);
        ActionDescription = new SimpleStringProperty("");
        Comments = new SimpleStringProperty("");
        IconPath = new ImageView();
        Progress = new SimpleDoubleProperty( 0 );
        
        this.BitStream = new BitStream("");
        this.BitStreamFileName = new SimpleStringProperty(this.BitStream.getFileName() );
        this.BitStreamconfigName = new SimpleStringProperty(this.BitStream.getFileName());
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
    public long getBasebramAddr()
    {
        return basebramAddr;
    }

    @XmlElement
    public long getDdrRange()
    {
        return ddrRange;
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
    
    @XmlElement
    public boolean isVerify()
    {
        return verify.get();
    }
    public void setVerify(boolean verify)
    {
        this.verify.set(verify);
    }
    
    /**
     * Returns the live property, so a bound checkbox and setSelected update the same value.
     */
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

    

    /**
     * Returns the live property object for binding, while getBitStreamFileName returns only its
     * current value.
     */
    public StringProperty getBitStreamFileNameProperty()
    {
        return BitStreamFileName;
    }
    

    @XmlElement
    public String getBitStreamFileName()
    {
        return BitStreamFileName.get();
    }

    public void setBitStreamFileName(String BitStreamFileName)
    {
        this.BitStreamFileName.set(BitStreamFileName);
    }
    
    @XmlElement
    public String getComments()
    {
        return Comments.get();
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
        return BitStreamconfigName.get();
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
     * Delegates to the held BitStream, so the result follows whatever setBitStream last stored.
     */
    @XmlElement
    public String getBitStreamAbsoluteFilePath()
    {
        return BitStream.getFileAbsolutePath();
    }

    /**
     * Replaces only the bitstream; the file and config name properties keep their earlier values.
     */
    public void setBitStream(BitStream bitStream)
    {
        this.BitStream = bitStream;
    }

    public DoubleProperty getProgress()
    {
        return Progress;
    }

    /**
     * Takes a percentage and stores a fraction of it: 45 becomes 0.45 and 100 becomes 1.0. Because
     * 100.0d is a double, the division is not truncated, and a null argument throws when it is
     * unboxed.
     */
    public void setProgress(Integer Progress)
    {
        this.Progress.setValue( Progress/100.0d );
    }

    public IntegerProperty getAction()
    {
        return Action;
    }

    /**
     * Codes: 1 erase, 2 program, 3 verify, 4 done, 5 failed. Any other value updates only Action.
     * The icon changes only on 4 and 5, and codes 1 to 3 never restore it. A null argument
     * throws at the first comparison.
     */
    public void setAction(Integer Action)
    {
        this.Action.setValue(Action);
        if( Action == 1 )
        {
            this.ActionDescription.setValue( "Erasing.." );
        }
        else if( Action == 2 )
        {
            this.ActionDescription.setValue( "Programming.." );
        }
        else if( Action == 3 )
        {
            this.ActionDescription.setValue( "Verifying.." );
        }
        else if( Action == 4 )
        {
            this.ActionDescription.setValue( "Done." );
            
            // getResource returns null for a missing file, and toExternalForm would then throw a
            // NullPointerException; a new Image is loaded on every call.
            this.IconPath.setImage(new Image( this.getClass().getResource( "/ifce/graphics/Green Check Icon.png" ).toExternalForm() ));
        }
        else if( Action == 5 )
        {
            this.ActionDescription.setValue( "Failed." );
            this.IconPath.setImage(new Image( this.getClass().getResource( "/ifce/graphics/Error Configuration Icon.png" ).toExternalForm() ));
        }
    }

    public StringProperty getActionDescription()
    {
        return ActionDescription;
    }

    /**
     * Returns the single ImageView that setAction and setPath update, so one view can display the
     * status icon for its whole life.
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
