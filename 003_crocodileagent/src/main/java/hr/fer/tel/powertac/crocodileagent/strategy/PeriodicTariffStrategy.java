/*
 * Publishes four periodic consumption tariffs (small, medium, big and extra big) when the strategy
 * starts, passing 1, 2, 3 and 4 respectively to the SmartTariffCreator. Unlike the other
 * strategies, it reads the timeslot serial number once in the constructor. Every tariff is
 * therefore recorded in the TariffManagerRepo under the timeslot in which the object was built,
 * not the one in which startStrategy runs. Each tariff is registered with the portfolio service,
 * stored with its TariffType and logged.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;
import hr.fer.tel.powertac.crocodileagent.utils.SmartTariffCreator;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class PeriodicTariffStrategy implements Strategy {

  /**
   * Plain value, 0 until setGrade is called; only the accessors touch it.
   */
  private int grade = 0;
  private int initiated = 0;

  private TariffManagerService tariffManagerService;
  private SmartTariffCreator smartTariffCreator;
  private TariffManagerRepo tariffManagerRepo;

  /**
   * Fixed at construction, so a strategy built in one timeslot and started later still stores its
   * tariffs under the earlier serial number.
   */
  private int timeslotIndex;

  public PeriodicTariffStrategy(TariffManagerService tariffManagerService) {
    this.tariffManagerService = tariffManagerService;
    smartTariffCreator = tariffManagerService.getSmartTariffCreator();
    tariffManagerRepo = tariffManagerService.getTariffManagerRepo();
    // Requires the timeslot repo to be available when the object is constructed, not only when it
    // starts.
    timeslotIndex = tariffManagerService.getTimeslotRepo().currentSerialNumber();
  }

  @Override
  public void startStrategy() {
    // All creation work is delegated to the private method; nothing else runs on start.
    createPeriodicTariffs();
  }

  private void createPeriodicTariffs() {
    TariffSpecification tariffPeriodicSmall = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    // Here the creator's return value replaces the local reference, so whatever specification it
    // returns is the one registered and stored.
    tariffPeriodicSmall = smartTariffCreator.createPeriodicTariff(tariffPeriodicSmall, TariffType.PERIODIC_FIXED_SMALL, 1);
    tariffManagerService.getPortfolioService().registerTariff(tariffPeriodicSmall);
    // Uses the cached serial number rather than asking the timeslot repo again.
    tariffManagerRepo.addMyCurrentTariffs(tariffPeriodicSmall, timeslotIndex);
    tariffManagerRepo.addTariffSpecType(tariffPeriodicSmall, TariffType.PERIODIC_FIXED_SMALL);
    tariffManagerService.getLog().info("ADD_TARIFF PERIODIC_FIXED_SMALL : ID: " + tariffPeriodicSmall.getId() + " info: " + tariffPeriodicSmall.getMinDuration() + " " + tariffPeriodicSmall.getRates() + " " + tariffPeriodicSmall.getSignupPayment() + " size:" + tariffManagerService.myCurrentTariffsSize());

    TariffSpecification tariffPeriodicMedium = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    // Medium uses argument 2; the four calls step from 1 to 4 in the order small, medium, big,
    // extra big.
    tariffPeriodicMedium = smartTariffCreator.createPeriodicTariff(tariffPeriodicMedium, TariffType.PERIODIC_FIXED_MEDIUM, 2);
    tariffManagerService.getPortfolioService().registerTariff(tariffPeriodicMedium);
    tariffManagerRepo.addMyCurrentTariffs(tariffPeriodicMedium, timeslotIndex);
    tariffManagerRepo.addTariffSpecType(tariffPeriodicMedium, TariffType.PERIODIC_FIXED_MEDIUM);
    tariffManagerService.getLog().info("ADD_TARIFF PERIODIC_FIXED_MEDIUM: ID: " + tariffPeriodicMedium.getId() + " info: " + tariffPeriodicMedium.getMinDuration() + " " + tariffPeriodicMedium.getRates() + " " + tariffPeriodicMedium.getSignupPayment() + " size:" + tariffManagerService.myCurrentTariffsSize());

    // Each size gets its own variable, but the steps are identical to those for the small tariff.
    TariffSpecification tariffPeriodicBig = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffPeriodicBig = smartTariffCreator.createPeriodicTariff(tariffPeriodicBig, TariffType.PERIODIC_FIXED_BIG, 3);
    tariffManagerService.getPortfolioService().registerTariff(tariffPeriodicBig);
    tariffManagerRepo.addMyCurrentTariffs(tariffPeriodicBig, timeslotIndex);
    tariffManagerRepo.addTariffSpecType(tariffPeriodicBig, TariffType.PERIODIC_FIXED_BIG);
    tariffManagerService.getLog().info("ADD_TARIFF PERIODIC_FIXED_BIG: ID: " + tariffPeriodicBig.getId() + " info: " + tariffPeriodicBig.getMinDuration() + " " + tariffPeriodicBig.getRates() + " " + tariffPeriodicBig.getSignupPayment() + " size:" + tariffManagerService.myCurrentTariffsSize());

    TariffSpecification tariffPeriodicExtraBig = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffPeriodicExtraBig = smartTariffCreator.createPeriodicTariff(tariffPeriodicExtraBig, TariffType.PERIODIC_FIXED_EXTRA_BIG, 4);
    tariffManagerService.getPortfolioService().registerTariff(tariffPeriodicExtraBig);
    tariffManagerRepo.addMyCurrentTariffs(tariffPeriodicExtraBig, timeslotIndex);
    tariffManagerRepo.addTariffSpecType(tariffPeriodicExtraBig, TariffType.PERIODIC_FIXED_EXTRA_BIG);
    // Logged last, after all four tariffs have gone through the repo.
    tariffManagerService.getLog().info("ADD_TARIFF PERIODIC_FIXED_EXTRA_BIG: ID: " + tariffPeriodicExtraBig.getId() + " info: " + tariffPeriodicExtraBig.getMinDuration() + " " + tariffPeriodicExtraBig.getRates() + " " + tariffPeriodicExtraBig.getSignupPayment() + " size:" + tariffManagerService.myCurrentTariffsSize());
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
