/*
 * Holds the list of saved configuration setups as a JAXB root element, so the controller can write
 * it to and read it from the setups XML file. The list is observable, so views bound to
 * GetConfigurationSetupList see additions and removals.
 */
package devices.mimasa7mini.addconfiguration;

import devices.mimasa7mini.configuration.MimasA7MiniConfigurationSetup;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mimasa7miniconfigurationSetupModel")
public class MimasA7MiniconfigurationSetupModel {

    private static volatile MimasA7MiniconfigurationSetupModel setupModelIinstance = null;
    /**
     * Groups the list entries inside a single enclosing element, named after the field by default.
     */
    @XmlElementWrapper
    private ObservableList<MimasA7MiniConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    public ObservableList<MimasA7MiniConfigurationSetup> GetConfigurationSetupList() {
        return configSetupList;
    }

    void AddConfigurationSetup(MimasA7MiniConfigurationSetup confSetup) {
        configSetupList.add(confSetup);
    }

    void RemoveConfigurationSetup(MimasA7MiniConfigurationSetup confSetup) {
        configSetupList.remove(confSetup);
    }

}
