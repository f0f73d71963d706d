package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 * Definition of configuration properties.
 */
public interface CrocodileProperties {


    /**
     * Gets a configuration property.
     * This method simply returns the value of a property, of null if.
     * there is no such property or no value.
     *
     * @param key The name of the key
     * @return The property's value, or null.
     */
    String getProperty(String key);

    /**
     * Fetches a configuration property with a default value.
     * This version of the getProperty method insures that it never returns a null
     * pointer; if there is no value corresponding to the designated key, then
     * the default is returned.
     *
     * @param key     The name of the property.
     * @param defalut The default value to return if there's nothing else
     * @return A value string
     */
    String getProperty(String key, String defalut);

    /**
     * Fetches a configuration property as an integer value.
     * This fetches a configuration property, and interprets the result as a
     * decimal integer value. Any failure to convert to integer results in the
     * default value being returned.
     *
     * @param key     The name of the property.
     * @param defalut A default value to return
     * @return An integer
     */
    Integer getIntegerProperty(String key, Integer defalut);

    /**
     * Fetches a configuration property as a double value.
     * This fetches a configuration property, and interprets the result as a
     * decimal double value. Any failure to convert to double results in the
     * default value being returned.
     *
     * @param key     The name of the property.
     * @param defalut A default value to return
     * @return A double
     */
    Double getDoubleProperty(String key, Double defalut);

}
