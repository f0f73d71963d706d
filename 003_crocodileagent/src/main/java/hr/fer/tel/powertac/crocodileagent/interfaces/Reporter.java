package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 *
 * @brief Reporter service interface
 */
public interface Reporter {

    /**
     * @brief Generates report for service.
     */
    void generateReport();
}
