/*
 * Publishes three office consumption tariffs when the strategy starts: hourly charge,
 * interruptible hourly charge and weekly dual time-of-use. Each one follows the same steps. A new
 * consumption specification for the broker is shaped by the SmartTariffCreator for the office
 * TariffType with argument 4. It is then registered with the portfolio service, recorded in the
 * TariffManagerRepo with the current timeslot serial number and its type, and logged.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;
import hr.fer.tel.powertac.crocodileagent.utils.SmartTariffCreator;

import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class CheapOfficeTariffsStrategy implements Strategy {

  /**
   * Plain per-instance value, 0 until setGrade is called; only the accessors touch it.
   */
  private int grade = 0;
  private int initiated = 0;

  private TariffManagerService tariffManagerService;
  private SmartTariffCreator tariffCreator;

  private TariffManagerRepo tariffManagerRepo;


  /**
   * The creator and repo are fetched once from the service here, while the broker, portfolio
   * service, timeslot repo and log are looked up again on each start.
   */
  public CheapOfficeTariffsStrategy(TariffManagerService tariffManagerService) {
    this.tariffManagerService = tariffManagerService;
    this.tariffCreator = tariffManagerService.getSmartTariffCreator();
    this.tariffManagerRepo = tariffManagerService.getTariffManagerRepo();
  }


  @Override
  public void startStrategy() {
    TariffSpecification tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    // The return value is ignored, so the specification passed in is the one registered next.
    tariffCreator.createOfficeTariff(tariff, TariffType.HOURLYCHARGE_OFFICE, 4);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    // Both repo calls run for each tariff: one records it with the timeslot serial number, the
    // other with its TariffType.
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.HOURLYCHARGE_OFFICE);

    tariffManagerService.getLog().info("ADD_TARIFF HOURLYCHARGE_OFFICE: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());

    tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    // Same sequence as above; only the TariffType differs, and the argument stays 4.
    tariffCreator.createOfficeTariff(tariff, TariffType.HOURLYCHARGE_INTERRUPTABLE_OFFICE, 4);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.HOURLYCHARGE_INTERRUPTABLE_OFFICE);

    tariffManagerService.getLog().info("ADD_TARIFF HOURLYCHARGE_INTERRUPTABLE_OFFICE: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());

    tariff = new TariffSpecification(tariffManagerService.getBroker(), PowerType.CONSUMPTION);
    tariffCreator.createOfficeTariff(tariff, TariffType.FIXED_TOU_DUAL_WEEKLY_OFFICE, 4);
    tariffManagerService.getPortfolioService().registerTariff(tariff);
    tariffManagerRepo.addMyCurrentTariffs(tariff, tariffManagerService.getTimeslotRepo().currentSerialNumber());
    tariffManagerRepo.addTariffSpecType(tariff, TariffType.FIXED_TOU_DUAL_WEEKLY_OFFICE);

    // The size is read after this third tariff has gone through the repo.
    tariffManagerService.getLog().info("ADD_TARIFF FIXED_TOU_DUAL_WEEKLY_OFFICE: ID: " + tariff.getId() + " info: " + tariff.getMinDuration() + " " + tariff.getRates() + " " + tariff.getSignupPayment() + " size:" +tariffManagerService.myCurrentTariffsSize());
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
