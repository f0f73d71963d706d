package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

import java.util.List;
import java.util.Random;

public class WeightedRandom {

    /**
     * Generated random number
     * */
    private double random;

    /**
     * List of all available Actions
     * */
    private List<Action> actions;

    public WeightedRandom(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * Method that picks strategy / action based on its value and probability according to selected hour
     *
     * @param proximity hour
     */
    public Action getRandom(int proximity) {
        // Walks the cumulative probabilities and returns the first action whose sum reaches the
        // draw from [0, 1). Example: 0.2, 0.3 and 0.5 with draw 0.45 pick the second action.
        // Missing entries count as 0. Returns null if the sum stays below the draw.
        this.random = new Random().nextDouble();
        for (int i = 0; i < actions.size(); i++) {
            double tempSum = 0.0;
            for (int j = 0; j <= i; j++) {
                if (actions.get(j).getProbabilityMap() != null) {
                    if (actions.get(j).getProbabilityMap().get(proximity) != null) {
                        tempSum += actions.get(j).getProbabilityMap().get(proximity);
                    }
                }
            }
            if (random <= tempSum) return actions.get(i);
        }
        return null;
    }

}
