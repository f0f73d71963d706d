/*
 * Builds an ErevRothImplementation over one Bidding action per ActionType and rewards the first
 * action twice at hour 5. Its probability there must rise with each reward, hour 5's probabilities
 * must still sum to 1, and hour 6 must keep exactly 0.2.
 */
package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.fer.tel.powertac.crocodileagent.services.ErevRothConfigHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ErevRothImplementationTest {

    @Test
    public void everyRewardUpdatesOnlyItsHour() {
        ErevRothImplementation erevRoth = new ErevRothImplementation();
        // The config holder is assigned by hand because no Spring context is built here.
        erevRoth.configHolder = new ErevRothConfigHolder();
        List<Action> actions = new ArrayList<>();
        for (Action.ActionType type : Action.ActionType.values()) {
            actions.add(new Bidding(type));
        }
        erevRoth.initialize(actions, null);
        Action rewarded = actions.get(0);

        erevRoth.calculation(1.0, rewarded.getType(), 5);
        double first = rewarded.getProbabilityMap().get(5);
        erevRoth.calculation(1.0, rewarded.getType(), 5);
        double second = rewarded.getProbabilityMap().get(5);

        assertTrue(first > 0.2);
        assertTrue("the second reward was ignored", second > first);
        assertEquals(1.0, actions.stream().mapToDouble(action -> action.getProbabilityMap().get(5)).sum(), 1e-9);
        assertEquals(0.2, rewarded.getProbabilityMap().get(6), 0.0);
    }
}
