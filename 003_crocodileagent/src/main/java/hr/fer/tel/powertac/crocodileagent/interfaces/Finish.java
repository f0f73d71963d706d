package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 * @brief finishable entity
 */
public interface Finish {
    /**
     * @brief completes the work of entity
     */
    void finish();
}
