package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 * @brief initializable entity
 */
public interface Initializable {
    /**
     * @brief initialize entity
     */
    void initialize(BrokerContext brokerContext);
}
