package hr.fer.tel.powertac.crocodileagent.interfaces;

/**
 *
 * @brief activatable entity
 */
public interface Activatable {
    /**
     *
     * @param timeslotIndex logical index of next timeslot
     */
    void activate(int timeslotIndex);
}
