/*
 * Publishes a fixed set of four household consumption tariffs when the strategy starts. Each
 * tariff goes through the same steps. A new consumption specification for the broker is shaped by
 * the SmartTariffCreator for one household TariffType with argument 2. It is then registered with
 * the portfolio service, stored in the TariffManagerRepo under the current timeslot serial number
 * and under its type, and logged. The grade and initiated values are plain per-instance numbers,
 * set and read only through the Strategy accessors.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;
import hr.fer.tel.powertac.crocodileagent.utils.SmartTariffCreator;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class CheapHouseholdTariffsStrategy implements Strategy {

  /**
   * Stays 0 until setGrade is called; nothing in this class reads it.
   */
  private int grade = 0;
  private int initiated = 0;

  /**
   * Shared service that supplies the broker, portfolio service, timeslot repo and log on every
   * startStrategy call.
   */
  private TariffManagerService tariffManagerService;

  private SmartTariffCreator tariffCreator;
  private TariffManagerRepo tariffManagerRepo;

  /**
   * The creator and repo are fetched once here, so the service must already hold them when the
   * strategy is built.
   */
  public CheapHouseholdTariffsStrategy(TariffManagerService tariffManagerService) {
    this.tariffManagerService = tariffManagerService;
    this.tariffCreator = tariffManagerService.getSmartTariffCreator();
    this.tariffManagerRepo = tariffManagerService.getTariffManagerRepo();
  }

  @Override
  public void startStrategy() {
    TariffSpecification tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    // The creator's return value is not kept, so the object registered next is this same
    // specification as the creator left it.
    tariffCreator.createHouseholdTariff(tariff, TariffType.HOURLYCHARGE_HOUSEHOLD, 2);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    // The timeslot serial number is read for each tariff at start time, not at construction time.
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.HOURLYCHARGE_HOUSEHOLD);

    // Logged after both repo calls, so the reported size is taken once this tariff has been added.
    tariffManagerService.getLog().info("ADD_TARIFF HOURLYCHARGE_HOUSEHOLD: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());

    // A fresh specification each time; the previous one is already registered and stored, so
    // reusing the variable loses nothing.
    tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffCreator.createHouseholdTariff(tariff, TariffType.HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD, 2);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD);

    tariffManagerService.getLog().info("ADD_TARIFF HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());

    tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffCreator.createHouseholdTariff(tariff, TariffType.FIXED_TOU_DUAL_DAILY_HOUSEHOLD, 2);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.FIXED_TOU_DUAL_DAILY_HOUSEHOLD);

    tariffManagerService.getLog().info("ADD_TARIFF FIXED_TOU_DUAL_DAILY_HOUSEHOLD: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());

    tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffCreator.createHouseholdTariff(tariff, TariffType.PERIODIC_TOU_DAILY_HOUSEHOLD, 2);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.PERIODIC_TOU_DAILY_HOUSEHOLD);

    tariffManagerService.getLog().info("ADD_TARIFF PERIODIC_TOU_DAILY_HOUSEHOLD: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());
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
