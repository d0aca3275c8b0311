/*
 * Holds the settings for one memory demo run as a JAXB-bound bean, so a full set can be saved to
 * XML and read back. The settings are source and target addresses in DDR and BRAM, a length, a
 * file offset, file names and two pattern strings. The class has no logic: each value goes in
 * through its setter and comes back through its getter. Unset numbers stay 0 and unset strings
 * stay null, also when an element is missing from the XML that is read.
 */
package devices.proteus.memorydemo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no name given, JAXB derives the root element name from the class name with a lower-case
 * first letter. It builds the object on read through the implicit no-argument constructor.
 */
@XmlRootElement
public class ProteusMemoryDemoParameters {    
    private long srcAddrDDR;        // DDR address of source data
    private long srcAddrBRAM;       // BRAM address of source data
    private long tgtAddrDDR;        // DDR address of target
    private long tgtAddrBRAM;       // BRAM address of target data
    private long length;            // Length of data    
    private long srcFileOffset;     // Offset of data in file             
    private String dataPattern;
    private String checkVerify;
    private String srcFileName;
    private String tgtFileName;
    
    @XmlElement
    public String getSrcFileName(){
        return srcFileName;
    }
    public void setSrcFileName(String srcFileName){        
        this.srcFileName = srcFileName;
        
    }
    
    @XmlElement
    public String getTgtFileName(){
        return tgtFileName;
    }
    public void setTgtFileName(String tgtFileName){        
        this.tgtFileName = tgtFileName;        
    }
    
    @XmlElement
    public long getSrcAddrDDR(){
        return srcAddrDDR;
    }
    public void setSrcAddrDDR(long srcAddr){
        this.srcAddrDDR = srcAddr;
    }
    
    @XmlElement
    public long getSrcAddrBRAM(){
        return srcAddrBRAM;
    }
    public void setSrcAddrBRAM(long srcAddrBRAM){
        this.srcAddrBRAM = srcAddrBRAM;
    }
    
    @XmlElement
    public long getTgtAddrDDR(){
        return tgtAddrDDR;
    }
    public void setTgtAddrDDR(long tgtAddr){
        this.tgtAddrDDR = tgtAddr;
    }
    
    @XmlElement
    public long getTgtAddrBRAM(){
        return tgtAddrBRAM;
    }
    public void setTgtAddrBRAM(long tgtAddrBRAM){
        this.tgtAddrBRAM = tgtAddrBRAM;
    }
    
    @XmlElement
    public long getLength(){
        return length;
    }
    public void setLength(long length){
        this.length = length;
    }
    
    @XmlElement
    public long getSrcFileOffset(){
        return srcFileOffset;
    }
    public void setSrcFileOffset(long srcFileOffset){
        this.srcFileOffset = srcFileOffset;
    }
    
    
    /**
     * Getter and setter both put a lower-case d after get and set, and that shared spelling is
     * what pairs them into one property.
     */
    @XmlElement
    public String getdataPattern(){
        return dataPattern;
    }
    public void setdataPattern(String pattern){
        this.dataPattern = pattern;
    }
    
    @XmlElement
    public String getCheckVerify(){
        return checkVerify;
    }
    public void setCheckVerify(String checkpattern){
        this.checkVerify = checkpattern;
    }

    
    

}
