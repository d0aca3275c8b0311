package devices.proteus.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the saved setups file and of the auto-configuration file. JAXB needs the public
 * no-argument constructor to rebuild the model on read.
 */
@XmlRootElement(name = "proteusconfigurationSetupModel")
public class ProteusconfigurationSetupModel {

    public ProteusconfigurationSetupModel() {
    }

    @XmlElementWrapper
    private ObservableList<ProteusConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    /**
     * Returns the live observable list, so views bound to it see every add and remove.
     */
    public ObservableList<ProteusConfigurationSetup> GetConfigurationSetupList() {
        return configSetupList;
    }

    /**
     * Public, because the add-configuration page in another package adds to the list too.
     */
    public void AddConfigurationSetup(ProteusConfigurationSetup confSetup) {
        configSetupList.add(confSetup);
    }

    public void RemoveConfigurationSetup(ProteusConfigurationSetup confSetup) {
        // Setup does not override equals, so this removes by identity, and only the first match.
        configSetupList.remove(confSetup);
    }
}
