/*
 * Holds the list of programming setups as the JAXB root element, with the entries wrapped in one
 * element so they are saved and restored together. The list is observable, so bound views see
 * changes made through the add and remove methods.
 */
package devices.callistok7.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callistok7configurationSetupModel")
public class CallistoK7configurationSetupModel {

    private volatile static CallistoK7configurationSetupModel setupModelIinstance = null;

    @XmlElementWrapper
    private ObservableList<CallistoK7ConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    public ObservableList<CallistoK7ConfigurationSetup> GetConfigurationSetupList() {
        return configSetupList;
    }

    void AddConfigurationSetup(CallistoK7ConfigurationSetup confSetup) {
        configSetupList.add(confSetup);
    }

    void RemoveConfigurationSetup(CallistoK7ConfigurationSetup confSetup) {
        // Removes the first element equal to the argument, and since the setup class does not
        // override equals this matches by identity.
        configSetupList.remove(confSetup);
    }


}
