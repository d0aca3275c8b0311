/*
 * Wraps the list of saved setups as the XML root element, so the whole list is read in one JAXB
 * call; the device info controller loads it to choose which programming view to show.
 */
package devices.mimasa7.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="mimasa7configurationSetupModel")
public class MimasA7configurationSetupModel 
{
	private static volatile MimasA7configurationSetupModel setupModelIinstance=null;

	/**
	 * The list is written inside a wrapper element, and as an ObservableList it lets bound
	 * controls see additions and removals.
	 */
	@XmlElementWrapper
	private ObservableList<MimasA7ConfigurationSetup> configSetupList=FXCollections.observableArrayList();
	
	public MimasA7configurationSetupModel() 
	{
		
	}

	public ObservableList<MimasA7ConfigurationSetup> GetConfigurationSetupList() 
	{
		return this.configSetupList;
	}
	
	public void AddConfigurationSetup(MimasA7ConfigurationSetup confSetup)
	{
		
		this.configSetupList.add(confSetup);
	}
	
	public void RemoveConfigurationSetup(MimasA7ConfigurationSetup confSetup)
	{
		this.configSetupList.remove(confSetup);
	}
}
