package hr.fer.tel.powertac.crocodileagent.interfaces;

import java.io.File;

/**
 *
 * @brief command line interface
 */
public interface Cli {
    /**
     *
     * @param names names
     * @param type data type
     * @return instance of specific command line interface
     */
    Cli addNamesWithType(String[] names, Class type);

    /**
     * @brief parse command line arguments
     */
    void parse();

    /**
     *
     * @param key argument name
     * @return string value
     */
    String getString(String key);

    /**
     *
     * @param key argument name
     * @return double value
     */
    Double getDouble(String key);

    /**
     *
     * @param key argument name
     * @return integer value
     */
    Integer getInteger(String key);

    /**
     *
     * @param key argument name
     * @return long value
     */
    Long getLong(String key);

    /**
     *
     * @param key argument name
     * @return file
     */
    File getFile(String key);
}
