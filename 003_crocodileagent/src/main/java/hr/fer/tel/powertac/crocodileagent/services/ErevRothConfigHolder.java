/*
 * Holds four numeric settings, tau, alpha, epsilon and reward, marked as published configurable
 * values and read through getters. The field initializers are the defaults; initialize passes this
 * object to CrocodileConfiguration.configureMe for configuration of its annotated fields.
 */
package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;

import org.powertac.common.config.ConfigurableValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ErevRothConfigHolder implements Initializable
{
	// ---------------------------- Service variables -----------------------

	@Autowired
	private CrocodileConfiguration configuration;

	// ----------------------------- Data ----------------------------

	@ConfigurableValue(valueType = "Double", publish = true)
	private double tau = 1.5;

	@ConfigurableValue(valueType = "Double", publish = true)
	private double alpha = 0.1;

	@ConfigurableValue(valueType = "Double", publish = true)
	private double epsilon = 0.1;

	@ConfigurableValue(valueType = "Double", publish = true)
	private double reward = 0.0;

	// ------------------------------ Public methods ---------------------------

	@Override
	public void initialize(BrokerContext broker)
	{
		// Getters called before this runs return the initializer defaults, e.g. getTau gives 1.5
		// and getReward gives 0.0.
		configuration.configureMe(this);
	}

	// ------------------------------- Getters and setters -----------------------

	public CrocodileConfiguration getConfiguration()
	{
		return configuration;
	}

	public double getTau()
	{
		return tau;
	}

	public double getAlpha()
	{
		return alpha;
	}

	public double getEpsilon()
	{
		return epsilon;
	}

	public double getReward()
	{
		return reward;
	}
}
