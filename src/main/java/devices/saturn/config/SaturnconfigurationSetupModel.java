/*
 * Root object for the saved list of Saturn configuration setups, which JAXB maps to the
 * saturnconfigurationSetupModel element. Because the list is observable, JavaFX controls bound to
 * it show adds and removes at once.
 */
package devices.saturn.config;

import devices.saturn.configuration.SaturnConfigurationSetup;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="saturnconfigurationSetupModel")
public class SaturnconfigurationSetupModel
{
    private  static volatile  SaturnconfigurationSetupModel setupModelIinstance = null;

    
    @XmlElementWrapper
    private ObservableList<SaturnConfigurationSetup> configSetupList = FXCollections.observableArrayList();

    
    public ObservableList<SaturnConfigurationSetup> GetConfigurationSetupList()
    {
        return configSetupList;
    }

    public void AddConfigurationSetup(SaturnConfigurationSetup confSetup)
    {
        configSetupList.add(confSetup);
    }
    
    public void RemoveConfigurationSetup(SaturnConfigurationSetup confSetup)
    {
        configSetupList.remove(confSetup);
    }
}
