/*
 * Starts the agent's Spring context to check TariffEvaluator's advanced tariff price before and
 * after the market records cleared trades. Separately it checks the maximum and expected mean that
 * RateCreator gives weekly variable rates built with a third argument of 0.5 versus 0.0.
 */
package hr.fer.tel.powertac.crocodileagent.utils;

import static org.junit.Assert.assertEquals;

import hr.fer.tel.powertac.crocodileagent.core.CrocodileAgent;
import hr.fer.tel.powertac.crocodileagent.enums.RateType;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.ClearedTrade;
import org.powertac.common.Competition;
import org.powertac.common.Rate;
import org.powertac.common.TimeService;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class TariffPricesTest {

    @Test
    public void advancedPriceIsTheMeanClearingPriceFromTheFirstTimeslot() {
        try (AnnotationConfigApplicationContext context = CrocodileAgent.createContext()) {
            Competition.setCurrent(Competition.newInstance("prices").withSimulationBaseTime(new Instant(0)));
            TimeService time = context.getBean(TimeService.class);
            time.setBase(0);
            time.setCurrentTime(new Instant(360 * TimeService.HOUR));
            TariffEvaluator evaluator = context.getBean(TariffEvaluator.class);
            evaluator.calculatePrices(360);
            assertEquals("no trades yet", 0.04, evaluator.getAdvancedTariffPrice(), 1e-9);

            TimeslotRepo timeslots = context.getBean(TimeslotRepo.class);
            MarketManagerRepo market = context.getBean(MarketManagerRepo.class);
            // Two trades at 50, for timeslots 361 and 362, each recorded under the preceding
            // timeslot. Their mean of 50 divided by 1000 gives the expected 0.05.
            for (int serial = 361; serial <= 362; serial++) {
                market.addClearedTrade(timeslots.findOrCreateBySerialNumber(serial - 1),
                        new ClearedTrade(timeslots.findOrCreateBySerialNumber(serial), 0.0, 50.0, time.getCurrentTime()));
            }
            // The clock is moved to match the timeslot passed to calculatePrices below.
            time.setCurrentTime(new Instant(362 * TimeService.HOUR));
            evaluator.calculatePrices(362);
            assertEquals(0.05, evaluator.getAdvancedTariffPrice(), 1e-9);
        }
    }

    @Test
    public void interruptibleMarginsStayWithTheirRate() {
        // The rate with 0.5 is built first and checked after the plain one, so building the second
        // rate must not change the first rate's bounds.
        Rate interruptible = RateCreator.createWeeklyRate(RateType.VARIABLE_WEEK, 0.25, 0.1, 0.5);
        Rate plain = RateCreator.createWeeklyRate(RateType.VARIABLE_WEEK, 0.25, 0.1, 0.0);
        assertEquals(-0.15375, interruptible.getMaxValue(), 1e-9);
        assertEquals(-0.1, interruptible.getExpectedMean(), 1e-9);
        assertEquals(-0.1625, plain.getMaxValue(), 1e-9);
        assertEquals(-0.13, plain.getExpectedMean(), 1e-9);
    }
}
