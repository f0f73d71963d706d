package hr.fer.tel.powertac.crocodileagent.interfaces;

import java.util.Collection;

/**
 * @brief configuration provider
 */
public interface CrocodileConfiguration {
    /**
     * @brief configure object
     * @param object object
     */
    void configureMe(Object object);

    /**
     * @brief configure instances
     * @param type data type
     * @return list if instances
     */
    Collection<?> configureInstances(Class<?> type);

    /**
     * @brief publishes an instance to configuration
     * @param instance instance
     */
    void publishConfiguration(Object instance);
}
