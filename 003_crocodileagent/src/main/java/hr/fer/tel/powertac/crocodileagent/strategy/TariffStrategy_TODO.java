/*
 * Examines competitors' tariffs. It finds the power type with the most competing specifications
 * and counts the specifications that carry a non-zero periodic payment, calling
 * createPeriodicTariffs when that count is positive.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class TariffStrategy_TODO {


  public static void analyzeCompetingTariffs(HashMap<PowerType, List<TariffSpecification>> competingTariffs,
                                             HashMap<TariffSpecification, Integer> competingTariffsByTimeslot,
                                             int timeslotIndex) {

    // The strict greater-than keeps the first type seen on ties; an empty map leaves max at 0 and
    // maxPowerType null.
    int max = 0;
    PowerType maxPowerType = null;
    for (Map.Entry<PowerType, List<TariffSpecification>> entry : competingTariffs.entrySet()) {
      if (entry.getValue().size() > max) {
        max = entry.getValue().size();
        maxPowerType = entry.getKey();
      }
    }

    int periodicCount = 0;
    // Counts map keys, so each distinct specification is counted once.
    for (TariffSpecification spec : competingTariffsByTimeslot.keySet()) {
      if (spec.getPeriodicPayment() != 0.0) {
        periodicCount++;
      }
    }

    if (periodicCount != 0) {
      createPeriodicTariffs();
    }
  }

  private static void createPeriodicTariffs() {

  }
}
