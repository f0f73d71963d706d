package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 * @brief market service
 */
public interface MarketManager {
    /**
     *
     * @return mean market price
     */
    double getMeanMarketPrice();
}
