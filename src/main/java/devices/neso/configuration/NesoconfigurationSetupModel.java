/*
 * Keeps the Neso configuration setups in one JavaFX observable list that JAXB writes to and reads
 * from XML under the root element nesoconfigurationSetupModel. Callers change it through the add
 * and remove wrappers or through the live list.
 */
package devices.neso.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nesoconfigurationSetupModel")
public class NesoconfigurationSetupModel {

    /**
     * The list starts empty, and its entries are nested under one wrapper element in the XML.
     */
    @XmlElementWrapper
    private ObservableList<NesoConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    public NesoconfigurationSetupModel() {

    }

    public ObservableList<NesoConfigurationSetup> GetConfigurationSetupList() {
        return this.configSetupList;
    }

    public void AddConfigurationSetup(NesoConfigurationSetup confSetup) {
        this.configSetupList.add(confSetup);
    }

    /**
     * This removes only the first matching entry and does nothing when none matches.
     */
    public void RemoveConfigurationSetup(NesoConfigurationSetup confSetup) {
        this.configSetupList.remove(confSetup);
    }
}
