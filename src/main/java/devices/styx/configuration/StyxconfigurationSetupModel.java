package devices.styx.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root for the list of saved configuration setups. Its members are public, because the
 * add-configuration controller in another package adds to it.
 */
@XmlRootElement(name = "styxconfigurationSetupModel")
public class StyxconfigurationSetupModel {

    @XmlElementWrapper
    private ObservableList<StyxConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    /**
     * Returns the live observable list, so views bound to it see every add and remove.
     */
    public ObservableList<StyxConfigurationSetup> GetConfigurationSetupList() {
        return configSetupList;
    }

    public void AddConfigurationSetup(StyxConfigurationSetup confSetup) {
        configSetupList.add(confSetup);
    }

    public void RemoveConfigurationSetup(StyxConfigurationSetup confSetup) {
        // Setup does not override equals, so this removes by identity, and only the first match.
        configSetupList.remove(confSetup);
    }
}
