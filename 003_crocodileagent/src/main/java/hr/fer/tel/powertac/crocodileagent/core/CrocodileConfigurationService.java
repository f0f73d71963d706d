/*
 * Holds the agent's properties and applies them to beans through powertac's Configurator. Each
 * load replaces the whole configuration with a file or classpath URL and points the configurator
 * at it. Beans configured before a load see the earlier, at first empty, properties. configureMe
 * and configureInstances read the current properties, publishConfiguration writes an instance's
 * published values back into them, and the getters read raw strings with fallbacks.
 */
package hr.fer.tel.powertac.crocodileagent.core;

import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileProperties;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.powertac.common.config.ConfigurationRecorder;
import org.powertac.common.config.Configurator;
import org.springframework.stereotype.Service;

/**
 * The agent's configuration: a properties file whose keys name a bean and a field, for example
 * services.erevRothConfigHolder.tau = 1.5; powertac's Configurator sets the
 * {@code @ConfigurableValue} fields from it.
 */
@Service
public class CrocodileConfigurationService implements CrocodileConfiguration, CrocodileProperties
{
	/** The configuration that ships with the agent, used when the command line names none. */
	public static final String DEFAULT_CONFIG = "/crocodile.properties";

	/**
	 * Starts empty, so configuration calls made before any load find no keys.
	 */
	private PropertiesConfiguration properties = new PropertiesConfiguration();
	private Configurator configurator = new Configurator();

	public CrocodileConfigurationService()
	{
		configurator.setConfiguration(properties);
	}

	public void load(File file) throws ConfigurationException
	{
		use(Configurator.readProperties(file));
	}

	public void load(URL url) throws ConfigurationException
	{
		use(Configurator.readProperties(url));
	}

	private void use(PropertiesConfiguration loaded)
	{
		// The new properties replace the old ones and are not merged with them: keys from an
		// earlier load are gone, and the configurator is switched to the new object.
		properties = loaded;
		configurator.setConfiguration(properties);
	}

	@Override
	public void configureMe(Object object)
	{
		configurator.configureSingleton(object);
	}

	@Override
	public Collection<?> configureInstances(Class<?> type)
	{
		return configurator.configureInstances(type);
	}

	/**
	 * Writes the instance's published values into the configuration.
	 */
	@Override
	public void publishConfiguration(Object instance)
	{
		// Only values are kept; the empty methods below drop metadata and instance lists.
		configurator.gatherPublishedConfiguration(instance, new ConfigurationRecorder()
		{
			@Override
			public void recordItem(String key, Object value)
			{
				// setProperty overwrites any value already under the key.
				properties.setProperty(key, value);
			}

			@Override
			public void recordMetadata(String key, String description, String valueType,
					boolean publish, boolean bootstrapState)
			{
			}

			@Override
			public void recordInstanceList(String key, List<String> names)
			{
			}
		});
	}

	@Override
	public String getProperty(String key)
	{
		// A missing key gives null.
		return properties.getString(key, null);
	}

	@Override
	public String getProperty(String key, String defalut)
	{
		String value = getProperty(key);
		return value == null ? defalut : value;
	}

	@Override
	public Integer getIntegerProperty(String key, Integer defalut)
	{
		try {
			// A missing key turns into the empty string, which fails to parse, so missing and
			// malformed values both fall back: " 12 " gives 12, while "12.5" gives the default.
			return Integer.valueOf(getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defalut;
		}
	}

	@Override
	public Double getDoubleProperty(String key, Double defalut)
	{
		try {
			// The same fallback applies to doubles; "1e3" parses to 1000.0.
			return Double.valueOf(getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defalut;
		}
	}
}
