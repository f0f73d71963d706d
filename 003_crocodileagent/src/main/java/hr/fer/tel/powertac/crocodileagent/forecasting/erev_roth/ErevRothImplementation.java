package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

import hr.fer.tel.powertac.crocodileagent.services.ErevRothConfigHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ErevRothImplementation {

    private double tau;
    private double alpha;
    private double epsilon;
    private double reward;
    private List<Action> actionList;
    private WeightedRandom weighting;
    private Action currentAction;
    private Map<Integer, Double> sumMap = new HashMap<Integer, Double>();

    @Autowired
    ErevRothConfigHolder configHolder;

    public static enum AmountCleared {
        FULLY, PARTIAL, NONE
    }

    /**
     * Initialization of Weight algorithm
     *
     * @param actions available actions
     * @param weightedRandom random picker to use, or null to create a new one
     */
    public void initialize(List<Action> actions, WeightedRandom weightedRandom) {
        actionList = actions;

		/* Set input Parameters */
        tau = configHolder.getTau();
        alpha = configHolder.getAlpha();
        epsilon = configHolder.getEpsilon();
        reward = configHolder.getReward();

		/* For each Action set initial parameters */
        for (Action entry : actionList) {
            // Hours run 1 to 24. Another proximity finds null in the maps. Each action starts at
            // 1/N, which is 0.2 for five actions.
            for (int i = 1; i <= 24; i++) {
                entry.getValueMap().put(i, 1 / (double) actionList.size());
                entry.getProbabilityMap().put(i, 1 / (double) actionList.size());

				/* Calculate Sum(e^Q_k(j)/tau) */
                if (sumMap.get(i) == null) {
                    sumMap.put(i, Math.exp(entry.getValueMap().get(i) / this.tau));
                } else {
                    sumMap.put(i, sumMap.get(i) + Math.exp(entry.getValueMap().get(i) / this.tau));
                }
            }
        }

        if (weightedRandom != null) {
            this.weighting = weightedRandom;
        } else {
            this.weighting = new WeightedRandom(actions);
        }
    }

    /**
     * Calculation of new probabilities
     *
     * @param customReward reward for the chosen action
     * @param type type of the chosen action
     * @param proximity hour
     * */
    public void calculation(double customReward, Action.ActionType type, int proximity) {


		/* Update value for each Action */
        // The action is picked from the old probabilities, before the update.
        Action chosenAction = weighting.getRandom(proximity);
        this.currentAction = chosenAction;
        // Dropped so the sum is rebuilt from the updated values only.
        sumMap.remove(proximity);

			/*Calculate Q value(it depends if action is chosen or not)*/
        for (int i = 0; i < actionList.size(); i++) {
				/*If Action is chosen then Calculate new value with considering 'one minus epsilon moderation',
				* else calculate new value with considering 'epsilon moderation' */
            if (type == actionList.get(i).getType()) {
                // Chosen action gets Q*(1-alpha) + (1-epsilon)*reward. With alpha 0.1, epsilon
                // 0.2, reward 1 and Q 0.2, this gives 0.18 + 0.8 = 0.98.
                double previousValue = actionList.get(i).getValueMap().get(proximity);
                actionList.get(i).getValueMap().put(proximity, previousValue * (1 - alpha) + (1 - epsilon) * customReward);
            } else {
                // Other actions share epsilon equally. With five actions, this gives 0.18 +
                // 0.05 = 0.23.
                double previousValue = actionList.get(i).getValueMap().get(proximity);
                actionList.get(i).getValueMap().put(proximity, previousValue * (1 - alpha) + epsilon / (actionList.size() - 1) * customReward);
            }

				/*Update Sum(e^Q_k(j)/tau) */
            if (sumMap.get(proximity) == null) {
                sumMap.put(proximity, Math.exp(actionList.get(i).getValueMap().get(proximity) / this.tau));
            } else {
                sumMap.put(proximity, sumMap.get(proximity) + Math.exp(actionList.get(i).getValueMap().get(proximity) / this.tau));
            }
        }
			/*Update new Probabilities*/
        for (Action entry : actionList) {
            // Each value is divided by the shared sum, so the hour's probabilities add up to
            // 1.
            entry.getProbabilityMap().put(proximity, Math.exp(entry.getValueMap().get(proximity) / this.tau) / sumMap.get(proximity));
        }

    }

    /**
     * Method for random picking of strategy / action
     *
     * @param proximity hour
     * @return Action
     * */

    public Action getAction(int proximity) {
        Action chosenAction = weighting.getRandom(proximity);
        this.currentAction = chosenAction;
        return chosenAction;
    }


    public AmountCleared getReward() {
        // Only an exact 0 or 1 maps to NONE or FULLY, and any other value counts as PARTIAL.
        if (this.reward == 0) return AmountCleared.NONE;
        else if (this.reward == 1) return AmountCleared.FULLY;
        else return AmountCleared.PARTIAL;
    }

    public void setReward(AmountCleared value) {
        if (value == AmountCleared.FULLY) {
            this.reward = 1;
        } else if (value == AmountCleared.PARTIAL) {
            this.reward = 0.5;
        } else this.reward = 0;
    }

    public void setReward(double value) {
        if (value >= 0 && value <= 1) this.reward = value;
        else this.reward = 0;
    }

    public List<Action> getActionList() {
        return actionList;
    }

    public void setActionList(List<Action> actionList) {
        this.actionList = actionList;
    }
}
