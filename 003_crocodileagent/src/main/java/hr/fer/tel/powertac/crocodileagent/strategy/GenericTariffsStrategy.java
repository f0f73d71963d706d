/*
 * Publishes one consumption tariff per entry of a TariffType-to-Integer map supplied at
 * construction. Each entry's type picks the SmartTariffCreator method (household, office or
 * periodic), and its Integer is passed to that method. The specification is then registered,
 * stored in the TariffManagerRepo with the current timeslot serial number and its type, and
 * logged.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;
import hr.fer.tel.powertac.crocodileagent.utils.SmartTariffCreator;

import java.util.Map;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class GenericTariffsStrategy implements Strategy {

  private int grade = 0;
  private int initiated = 0;

  /**
   * Entries are processed in the map's own iteration order, one tariff per key, so each type
   * appears at most once per start.
   */
  private Map<TariffType, Integer> tariffMap;

  private TariffManagerService tariffManagerService;
  private SmartTariffCreator tariffCreator;

  private TariffManagerRepo tariffManagerRepo;

  public GenericTariffsStrategy(Map<TariffType, Integer> tariffMap, TariffManagerService tariffManagerService) {
    this.tariffMap = tariffMap;
    this.tariffManagerService = tariffManagerService;
    this.tariffCreator = tariffManagerService.getSmartTariffCreator();
    this.tariffManagerRepo = tariffManagerService.getTariffManagerRepo();
  }

  @Override
  public void startStrategy() {

    // With an empty map nothing is created, registered or logged.
    for (Map.Entry<TariffType, Integer> entry : tariffMap.entrySet()) {
      TariffSpecification tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);

      switch (entry.getKey()) {
        case GENERAL_CONSUMPTION_HOUSEHOLD:
        case HOURLYCHARGE_HOUSEHOLD:
        case HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD:
        case FIXED_TOU_DUAL_DAILY_HOUSEHOLD:
        case PERIODIC_TOU_DAILY_HOUSEHOLD:
          // The Integer value is passed through unchanged; the household and office strategies use
          // fixed values 2 and 4 for these same creator methods.
          tariffCreator.createHouseholdTariff(tariff, entry.getKey(), entry.getValue());
          break;
        case HOURLYCHARGE_OFFICE:
        case HOURLYCHARGE_INTERRUPTABLE_OFFICE:
        case FIXED_TOU_DUAL_WEEKLY_OFFICE:
          tariffCreator.createOfficeTariff(tariff, entry.getKey(), entry.getValue());
          break;
        case PERIODIC_FIXED_SMALL:
        case PERIODIC_FIXED_MEDIUM:
        case PERIODIC_FIXED_BIG:
        case PERIODIC_FIXED_EXTRA_BIG:
          tariffCreator.createPeriodicTariff(tariff, entry.getKey(), entry.getValue());
          break;
        // Any other TariffType lands here and gets no creator call, yet the bare specification is
        // still registered and stored below.
        default:
          break;
      }

      tariffManagerService.getPortfolioService().registerTariff(tariff);

      tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
      tariffManagerRepo.addTariffSpecType(tariff, entry.getKey());

      // The key's enum name is used directly in the log text, unlike the fixed labels in the
      // single-purpose strategies.
      tariffManagerService.getLog().info("ADD_TARIFF " + entry.getKey() + ": ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());
    }
  }

  @Override
  public int getGrade() {
    return this.grade;
  }
  @Override
  public void setGrade(int grade) {
    this.grade = grade;
  }

  @Override
  public int getInitiated() {
    return initiated;
  }
  @Override
  public void setInitiated(int initiated) {
    this.initiated = initiated;
  }
}
