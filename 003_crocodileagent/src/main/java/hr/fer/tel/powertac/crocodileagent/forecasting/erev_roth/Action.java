/*
 * Abstract base for bidding strategies that keeps two per-hour tables, the learned value and the
 * chance of being picked, each keyed by hour. ErevRothImplementation fills hours 1 to 24 and
 * updates both, and WeightedRandom reads the probabilities.
 */
package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

import java.util.HashMap;
import java.util.Map;

public abstract class Action implements ActionInterface {

    /**
     * Type of strategy
     * */
    public static enum ActionType {
        FIRST_STRATEGY,
        SECOND_STRATEGY,
        THIRD_STRATEGY,
        FOURTH_STRATEGY,
        FIFTH_STRATEGY
    }

    /**
     * Expected reward
     * (key = hour, value = reward)
     * */
    private Map<Integer,Double> valueMap;

    /**
     * Probability of choosing this action
     * (key = hour, value = probability)
     * */
    private Map<Integer,Double> probabilityMap;

    public Action() {
        valueMap = new HashMap<>();
        probabilityMap = new HashMap<>();
    }

    public Map<Integer, Double> getValueMap() {
        return valueMap;
    }

    /**
     * Stores the given map itself, so later changes made by the caller show up here.
     */
    public void setValueMap(Map<Integer, Double> valueMap) {
        this.valueMap = valueMap;
    }

    public Map<Integer, Double> getProbabilityMap() {
        return probabilityMap;
    }

    public void setProbabilityMap(Map<Integer, Double> probabilityMap) {
        this.probabilityMap = probabilityMap;
    }
}
