/*
 * JAXB root element holding the observable list of configuration setups that the add-configuration
 * controller appends to and writes to disk.
 */
package devices.mimasa7.addconfiguration;

import devices.mimasa7.configuration.MimasA7ConfigurationSetup;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mimasa7configurationSetupModel")
public class MimasA7configurationSetupModel {

    private static volatile MimasA7configurationSetupModel setupModelIinstance = null;
    //To serialize observable list
    @XmlElementWrapper
    private ObservableList<MimasA7ConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    public ObservableList<MimasA7ConfigurationSetup> GetConfigurationSetupList() {
        return configSetupList;
    }

    /**
     * Package-private, so only this package can change the list; duplicates are allowed.
     */
    void AddConfigurationSetup(MimasA7ConfigurationSetup confSetup) {
        configSetupList.add(confSetup);
    }

    void RemoveConfigurationSetup(MimasA7ConfigurationSetup confSetup) {
        // Removes only the first equal entry, if any.
        configSetupList.remove(confSetup);
    }
}
