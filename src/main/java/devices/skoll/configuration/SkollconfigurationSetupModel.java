/*
 * Keeps the saved configuration setups in one observable list. Add and remove change that list
 * directly, and GetConfigurationSetupList returns the same live list, so bound tables see every
 * change.
 */
package devices.skoll.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root for the list of saved configuration setups; also the form of
 * data/config/SkollAutoConfiguration.xml.
 */
@XmlRootElement(name="skollconfigurationSetupModel")
public class SkollconfigurationSetupModel
{
    /**
     * The wrapper annotation places the entries inside an enclosing element named after the field.
     */
    @XmlElementWrapper
    private ObservableList<SkollConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    public SkollconfigurationSetupModel()
    {
    }

    public ObservableList<SkollConfigurationSetup> GetConfigurationSetupList()
    {
        return configSetupList;
    }

    /**
     * Duplicates are allowed; adding the same setup twice lists it twice.
     */
    public void AddConfigurationSetup(SkollConfigurationSetup confSetup)
    {
        configSetupList.add(confSetup);
    }

    public void RemoveConfigurationSetup(SkollConfigurationSetup confSetup)
    {
        // Removes the first matching entry and does nothing if none is found.
        // SkollConfigurationSetup does not override equals, so matching is by identity.
        configSetupList.remove(confSetup);
    }
}
