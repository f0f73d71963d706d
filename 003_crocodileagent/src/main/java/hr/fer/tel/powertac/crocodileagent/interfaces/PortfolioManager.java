package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 * @brief protfolio service
 */
public interface PortfolioManager {
    /**
     * @brief collect power usage for specific timeslot
     * @param timeslotIndex logical index of timeslot
     * @return collected usage
     */
    double collectUsage(int timeslotIndex);
}
