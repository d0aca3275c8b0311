/*
 * Holds the list of configuration setups that the add-configuration controller loads from XML and
 * saves to XML through JAXB, and exposes that list as an observable list.
 */
package devices.callistok7.addconfiguration;

import devices.callistok7.configuration.CallistoK7ConfigurationSetup;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callistok7configurationSetupModel")

public class CallistoK7configurationSetupModel {
	private static volatile CallistoK7configurationSetupModel setupModelIinstance = null;
	
	/**
	 * JAXB uses this no-argument constructor to create the model when unmarshalling.
	 */
	public CallistoK7configurationSetupModel() {
		
	}

	/**
	 * A new model starts with an empty list rather than null, and JAXB writes the list inside a
	 * wrapper element.
	 */
	@XmlElementWrapper
	private ObservableList<CallistoK7ConfigurationSetup> configSetupList =FXCollections.observableArrayList();
	
	public ObservableList<CallistoK7ConfigurationSetup> GetConfigurationSetupList(){
		return configSetupList;
	}
	
	/**
	 * Duplicates are allowed, because add does not look for an equal setup already in the list.
	 */
	void AddConfigurationSetup(CallistoK7ConfigurationSetup confSetup){
		configSetupList.add(confSetup);
	}
	
	void RemoveConfigurationSetup(CallistoK7ConfigurationSetup confSetup){
		// Removes the first element equal to confSetup and leaves the list unchanged if none
		// matches.
		configSetupList.remove(confSetup);
	}	
}
