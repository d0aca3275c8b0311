/*
 * Keeps the Narvi configuration setups in one JavaFX observable list that JAXB writes to and reads
 * from XML under the root element narviconfigurationSetupModel. Callers change it through the add
 * and remove wrappers or through the live list returned by the getter.
 */
package devices.narvi.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="narviconfigurationSetupModel")
public class NarviconfigurationSetupModel 
{
	@XmlElementWrapper	private ObservableList<NarviConfigurationSetup> configSetupList = FXCollections.observableArrayList();

	
	/**
	 * JAXB needs this no-argument constructor to create the model while reading XML.
	 */
	public NarviconfigurationSetupModel()
	{

	}
	
	public ObservableList<NarviConfigurationSetup> GetConfigurationSetupList()
	{
		return this.configSetupList;
	}
	
	public void AddConfigurationSetup(NarviConfigurationSetup confSetup)
	{
		this.configSetupList.add(confSetup);
	}
	
	public void RemoveConfigurationSetup(NarviConfigurationSetup confSetup)
	{
		// List.remove drops only the first matching entry and does nothing when no entry matches.
		this.configSetupList.remove(confSetup);
	}


}
