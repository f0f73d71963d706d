package hr.fer.tel.powertac.crocodileagent.core;

import hr.fer.tel.powertac.crocodileagent.interfaces.Cli;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads options given as "--name value" (or any alias added with addNamesWithType; values are read
 * as text and converted by the getter). A value is
 * found under each of its option's names, written with or without the leading dashes.
 */
public class CommandLineInterface implements Cli
{
	private final String[] args;
	private final Map<String, String[]> aliases = new HashMap<>();
	private final Map<String, String> values = new HashMap<>();

	public CommandLineInterface(String[] args)
	{
		this.args = args;
	}

	@Override
	public Cli addNamesWithType(String[] names, Class type)
	{
		for (String name : names) {
			aliases.put(strip(name), names);
		}
		return this;
	}

	@Override
	public void parse()
	{
		for (int i = 0; i < args.length; i++) {
			String[] names = aliases.get(strip(args[i]));
			if (names == null || !args[i].startsWith("-")) {
				throw new IllegalArgumentException("Unknown option: " + args[i]);
			}
			if (i + 1 >= args.length) {
				throw new IllegalArgumentException("Option " + args[i] + " needs a value");
			}
			for (String name : names) {
				values.put(strip(name), args[i + 1]);
			}
			i++;
		}
	}

	private static String strip(String name)
	{
		return name.replaceFirst("^-+", "");
	}

	@Override
	public String getString(String key)
	{
		return values.get(strip(key));
	}

	@Override
	public Double getDouble(String key)
	{
		return getString(key) == null ? null : Double.valueOf(getString(key));
	}

	@Override
	public Integer getInteger(String key)
	{
		return getString(key) == null ? null : Integer.valueOf(getString(key));
	}

	@Override
	public Long getLong(String key)
	{
		return getString(key) == null ? null : Long.valueOf(getString(key));
	}

	@Override
	public File getFile(String key)
	{
		return getString(key) == null ? null : new File(getString(key));
	}
}
