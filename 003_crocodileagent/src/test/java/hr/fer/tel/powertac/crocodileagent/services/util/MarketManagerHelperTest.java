/*
 * The first test starts the agent's Spring context and fills the market repository with bootstrap
 * prices at 40 and game clearing prices at 80. It expects the prediction for timeslot 403 to be
 * near 80, so the game's trades must outweigh the bootstrap. The second test calls
 * dynamicPriceCalculation with 1 to 24 tries left and bounds how far the price may move from -20.
 */
package hr.fer.tel.powertac.crocodileagent.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.fer.tel.powertac.crocodileagent.core.CrocodileAgent;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;

import java.util.Arrays;
import java.util.Random;

import org.joda.time.Instant;
import org.junit.Test;
import org.powertac.common.ClearedTrade;
import org.powertac.common.Competition;
import org.powertac.common.TimeService;
import org.powertac.common.repo.TimeslotRepo;
import org.powertac.common.msg.MarketBootstrapData;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MarketManagerHelperTest {

    @Test
    public void pricePredictionReadsTheGamesClearingPrices() {
        try (AnnotationConfigApplicationContext context = CrocodileAgent.createContext()) {
            Competition.setCurrent(Competition.newInstance("prices").withSimulationBaseTime(new Instant(0)));
            TimeService time = context.getBean(TimeService.class);
            time.setBase(0);
            // The clock stands at hour 400, after the last traded timeslot 399 and before the
            // predicted timeslot 403.
            time.setCurrentTime(new Instant(400 * TimeService.HOUR));
            TimeslotRepo timeslots = context.getBean(TimeslotRepo.class);
            MarketManagerRepo market = context.getBean(MarketManagerRepo.class);
            double[] bootstrap = new double[336];
            Arrays.fill(bootstrap, 40.0);
            // 336 values, two weeks of hours, all at 40; a prediction near 40 would fail the check
            // below.
            market.setMarketBootstrapData(new MarketBootstrapData(bootstrap, bootstrap));
            // after the bootstrap every timeslot cleared at 80
            for (int serial = 361; serial < 400; serial++) {
                // Each trade is recorded under the timeslot before the one it clears, with
                // quantity 1.0 at price 80.
                market.addClearedTrade(timeslots.findOrCreateBySerialNumber(serial - 1),
                        new ClearedTrade(timeslots.findOrCreateBySerialNumber(serial), 1.0, 80.0, time.getCurrentTime()));
            }
            double predicted = context.getBean(MarketManagerHelper.class)
                    .pricePredicion(timeslots.findOrCreateBySerialNumber(403));
            assertEquals(80.0, predicted, 1.0);
        }
    }

    @Test
    public void priceStepsShrinkWithMoreTriesLeft() {
        MarketManagerHelper helper = new MarketManagerHelper();
        for (int tries = 1; tries <= 24; tries++) {
            // buying from -20 toward -40: the step is at most 20 * 2 / (1.5 * tries)
            double price = helper.dynamicPriceCalculation(new PriceCalculationModel(
                    -1000.0, -40.0, null, tries, -20.0, 1.0, new Random(tries), null, -40.0)).getFinalPrice();
            assertTrue("tries " + tries + ": " + price, price <= -20.0 && price >= -20.0 - 40.0 / (1.5 * tries));
        }
    }
}
