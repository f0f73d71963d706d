/*
 * Holds two numeric settings, multiplier and multiplier2, marked as published configurable values
 * with defaults 30.0 and 3.0, and returns them through getters.
 */
package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;

import org.powertac.common.config.ConfigurableValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TariffConfigHolder implements Initializable
{
	// ---------------------------- Service variables -----------------------

	@Autowired
	private CrocodileConfiguration configuration;

	// --------------------- Configurables

	@ConfigurableValue(valueType = "Double", publish = true)
	private double multiplier = 30.0;

	@ConfigurableValue(valueType = "Double", publish = true)
	private double multiplier2 = 3.0;

	// ------------------------------ Public methods -----------------------------

	@Override
	public void initialize(BrokerContext broker)
	{
		// Passes this object to the shared CrocodileConfiguration for its annotated fields; before
		// this call the getters return 30.0 and 3.0.
		configuration.configureMe(this);
	}

	// -------------------------------- Getters and setters -----------------------------------

	public double getMultiplier()
	{
		return multiplier;
	}

	public double getMultiplier2()
	{
		return multiplier2;
	}
}
