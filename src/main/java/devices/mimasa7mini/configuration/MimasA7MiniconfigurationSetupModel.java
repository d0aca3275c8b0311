/*
 * Wraps the observable list of configuration setups as the JAXB root element, so the whole list is
 * saved and loaded as one document while the UI binds to that same list.
 */
package devices.mimasa7mini.configuration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="mimasa7miniconfigurationSetupModel")
public class MimasA7MiniconfigurationSetupModel 
{
	private static volatile MimasA7MiniconfigurationSetupModel setupModelIinstance = null;
	@XmlElementWrapper	private ObservableList<MimasA7MiniConfigurationSetup> configSetupList = FXCollections.observableArrayList();

	
	public MimasA7MiniconfigurationSetupModel()
	{

	}
	
	public ObservableList<MimasA7MiniConfigurationSetup> GetConfigurationSetupList()
	{
		return this.configSetupList;
	}
	
	public void AddConfigurationSetup(MimasA7MiniConfigurationSetup confSetup)
	{
		this.configSetupList.add(confSetup);
	}
	
	/**
	 * Removes the first element equal to the argument; the setup class defines no equals, so
	 * matching is by identity.
	 */
	public void RemoveConfigurationSetup(MimasA7MiniConfigurationSetup confSetup)
	{
		this.configSetupList.remove(confSetup);
	}


}
