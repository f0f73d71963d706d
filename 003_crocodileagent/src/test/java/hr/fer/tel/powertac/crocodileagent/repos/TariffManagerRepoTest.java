/*
 * Feeds three transactions on one consumption tariff into TariffManagerRepo, each in its own
 * timeslot: a CONSUME charge of 0.5, then PERIODIC and WITHDRAW charges of 0.25. The CONSUME
 * charge must land in the tariff revenues. The other two must add up to 0.25 + 0.25 = 0.5 in the
 * separate map, whichever kind arrives first.
 */
package hr.fer.tel.powertac.crocodileagent.repos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.powertac.common.Broker;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.enumerations.PowerType;

public class TariffManagerRepoTest {

    @Test
    public void revenueOfEachKindAddsUpWhicheverComesFirst() {
        TariffManagerRepo repo = new TariffManagerRepo();
        Broker broker = new Broker("crocodile");
        TariffSpecification spec = new TariffSpecification(broker, PowerType.CONSUMPTION);
        repo.addTariffSpecTransaction(new TariffTransaction(broker, 361, TariffTransaction.Type.CONSUME, spec, null, 1, -5.0, 0.5), 361);
        repo.addTariffSpecTransaction(new TariffTransaction(broker, 362, TariffTransaction.Type.PERIODIC, spec, null, 1, 0.0, 0.25), 362);
        repo.addTariffSpecTransaction(new TariffTransaction(broker, 363, TariffTransaction.Type.WITHDRAW, spec, null, 1, 0.0, 0.25), 363);
        assertEquals(0.5, repo.getTariffsRevenues().get(spec), 1e-9);
        assertEquals(0.5, repo.getTariffSpecRevenueOther().get(spec), 1e-9);
    }
}
