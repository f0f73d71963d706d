/*
 * Builds tariff specifications for households, office complexes and periodic-payment customers,
 * plus plain production and consumption tariffs, by setting payment terms on a caller's
 * TariffSpecification and adding rates made by RateCreator. Each public method reads the basic
 * price from the TariffManagerService at call time, can scale it by a checkParameter tier, and
 * picks a margin and payment terms from this instance's fields by TariffType. Hourly-charge
 * variants first build an initial HourlyCharge a few timeslots ahead, and add the variable rate
 * only if that rate accepts the charge. Default cases log and fall back to
 * createTariffConsumption, and each method returns the spec it was given, now changed.
 */
package hr.fer.tel.powertac.crocodileagent.utils;

import hr.fer.tel.powertac.crocodileagent.enums.RateType;
import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;

import org.apache.log4j.Logger;
import org.powertac.common.Competition;
import org.powertac.common.HourlyCharge;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;

public class SmartTariffCreator
{
	/**
	 * Shared by all instances; only failed initial charges and default-case fallbacks are logged.
	 */
	private static Logger log = Logger.getLogger(SmartTariffCreator.class);
	/**
	 * Household parameters
	 */
	// VarRateTariff
	private long householdRTPMinDuration1 = 50065408l;
	private double householdRTPSignupPayment1 = -500.0;
	private double householdRTPEarlyWithdrawPayment1 = 0.0;
	private double householdRTPPeriodicPayment1 = 0;
	/**
	 * Used twice in the hourly-charge household case: once for the initial charge value and once
	 * as the margin for the VARIABLE_WEEK rate bounds.
	 */
	private double householdRTPMargin1 = 0.25;
	// InterruptibleRate
	private double householdRTPMaxCurtailment = 0.1;
	/**
	 * Terms for the interruptible household hourly-charge tariff, whose rate also gets
	 * householdRTPMaxCurtailment (0.1) as its maximum curtailment.
	 */
	private long householdRTPMinDuration2 = 0l;
	private double householdRTPSignupPayment2 = 0;
	private double householdRTPEarlyWithdrawPayment2 = 0;
	private double householdRTPPeriodicPayment2 = 0;
	private double householdRTPMargin2 = 0.25;
	// FlatRate DualTOU
	private long householdToUMinDuration3 = 0l;
	private double householdToUSignupPayment3 = 0.50;
	private double householdToUEarlyWithdrawPayment3 = 0;
	private double householdToUPeriodicPayment3 = 0;
	/**
	 * Base margin for the dual time-of-use household rates; the 7 to 18 rate adds a further 0.3 on
	 * top of it.
	 */
	private double householdToUMargin3 = 0.2;
	/**
	 * Applied to the dual time-of-use rates only when the tariff's power type reports itself as
	 * interruptible; otherwise those rates get 0.0 and no curtailment is set.
	 */
	private double householdToUMaxCurtailment = 0.1;
	/**
	 * Office complex parameters
	 */
	// HourlyCharge
	private long officeComplexRTPMinDuration1 = 0;
	/**
	 * The office complex tariffs set all payments and minimum durations to zero, so they differ
	 * only by margin and by the rates built in createOfficeTariff.
	 */
	private double officeComplexRTPSignupPayment1 = 0;
	private double officeComplexRTPEarlyWithdrawPayment1 = 0;
	private double officeComplexRTPPeriodicPayment1 = 0;
	private double officeComplexRTPMargin1 = 0.2;
	// InterruptableRate - FlatRate weekend, HourlyCharge workweek
	private long officeComplexRTPMinDuration2 = 0;
	private double officeComplexRTPSignupPayment2 = 0;
	private double officeComplexRTPEarlyWithdrawPayment2 = 0;
	private double officeComplexRTPPeriodicPayment2 = 0;
	private double officeComplexRTPMargin2 = 0.2;
	// DualTOU - FlatRate
	private long officeComplexToUMinDuration3 = 0;
	private double officeComplexToUSignupPayment3 = 0;
	private double officeComplexToUEarlyWithdrawPayment3 = 0;
	private double officeComplexToUPeriodicPayment3 = 0;
	private double officeComplexToUMargin3 = 0.2;
	/**
	 * Periodic tariffs parameters
	 */
	// First - small
	private long periodTariffMinDuration1 = 0;
	/**
	 * Periodic tiers trade margin against periodic payment: small, medium, big and extra big use
	 * margins 0.2, 0.15, 0.10 and 0.05 with periodic payments -1, -5, -10 and -2.
	 */
	private double periodTariffSignupPayment1 = 0;
	private double periodTariffEarlyWithdrawPayment1 = 0;
	private double periodTariffPeriodicPayment1 = -1;
	private double periodTariffMargin1 = 0.2;
	// Second - medium
	private long periodTariffMinDuration2 = 0;
	private double periodTariffSignupPayment2 = 0;
	private double periodTariffEarlyWithdrawPayment2 = 0;
	private double periodTariffPeriodicPayment2 = -5;
	private double periodTariffMargin2 = 0.15;
	// Third - big
	private long periodTariffMinDuration3 = 0;
	private double periodTariffSignupPayment3 = 0;
	private double periodTariffEarlyWithdrawPayment3 = 0;
	private double periodTariffPeriodicPayment3 = -10;
	private double periodTariffMargin3 = 0.10;
	// Fourth extra big
	private long periodTariffMinDuration4 = 0;
	private double periodTariffSignupPayment4 = 0;
	private double periodTariffEarlyWithdrawPayment4 = 0;
	private double periodTariffPeriodicPayment4 = -2;
	private double periodTariffMargin4 = 0.05;
	/**
	 * Other parameters
	 */
	private double officeComplexMaxCurtailment = 0.1;
	/**
	 * Margins for the single fixed rate of createTariffProduction and createTariffConsumption;
	 * these also set the result of every default-case fallback.
	 */
	private double initialProductionMargin1 = 0.2;
	private double initialConsumptionMargin1 = 0.2;
	private int range = 336;
	private Competition competition;
	/**
	 * Source of the basic price, the current time and the context repository. All create methods
	 * depend on it, so it must be set before any of them is called.
	 */
	private TariffManagerService tariffService;

	public SmartTariffCreator(TariffManagerService tariffService)
	{
		// Only the service is stored; no price is cached, so each tariff reflects the service's
		// basic price at the moment it is built.
		this.tariffService = tariffService;
	}

	/**
	 * Creates production tariff with a fixed rate
	 * @param tariff
	 * @return
	 */
	public TariffSpecification createTariffProduction(TariffSpecification tariff)
	{
		double arithmeticPrice = tariffService.getBasicTariffPrice();
		competition = tariffService.getContextManagerRepo().getCompetition();
		// The price is negated and divided by 8 before RateCreator negates it again, so the value
		// comes out positive. For example, a basic price of 0.08 gives -0.01 here and a rate value
		// of 0.01 * 1.2 = 0.012.
		Rate rate = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
				initialProductionMargin1, -(arithmeticPrice / 8.0), 0.0);
		
		tariff.addRate(rate);
		return tariff;
	}
	/**
	 * Creates consumption tariff with a fixed rate
	 * @param tariff
	 * @return
	 */
	public TariffSpecification createTariffConsumption(TariffSpecification tariff)
	{
		double arithmeticPrice = tariffService.getBasicTariffPrice();
		competition = tariffService.getContextManagerRepo().getCompetition();
		// FIXED_WEEK yields one all-week rate of -price * (1 + 0.2). For example, a basic price of
		// 0.08 gives -0.096.
		Rate rate = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
				initialConsumptionMargin1, arithmeticPrice, 0.0);
		
		tariff.addRate(rate);
		return tariff;
	}
	/**
	 * Create household tariff based on passed TariffType parameter
	 * @param tariff	 
	 * @param householdType
	 * @param checkParameter
	 * @return TariffSpecification object 
	 */
	public TariffSpecification createHouseholdTariff(TariffSpecification tariff,
			TariffType householdType, int checkParameter)
	{
		double arithmeticPrice = tariffService.getBasicTariffPrice();
		// Tiers 1 to 4 scale the price to 2.5/3, 2/3, 1.5/3 and 1/3 of its value. Any other
		// checkParameter leaves it unchanged. For example, 0.09 with tier 2 becomes 0.06.
		if(checkParameter == 1)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.5;
		else if (checkParameter == 2)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.0;	
		else if (checkParameter == 3)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.5;
		else if (checkParameter == 4)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.0;
		
		competition = tariffService.getContextManagerRepo().getCompetition();
		double householdMargin = 0.0;
		// Only the two hourly-charge types get a nonzero margin here, since only those cases
		// attach the initial charge.
		if (householdType == TariffType.HOURLYCHARGE_HOUSEHOLD)
			householdMargin = householdRTPMargin1;
		else if (householdType == TariffType.HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD)
			householdMargin = householdRTPMargin2;
		HourlyCharge initialCharge = null;
		if (householdType != TariffType.FIXED_TOU_DUAL_DAILY_HOUSEHOLD)
		{
			// The charge is dated 8 timeslot durations after the current time and valued at -price
			// * (1 + margin). For example, a price of 0.06 with margin 0.25 gives -0.075.
			initialCharge = new HourlyCharge(tariffService
					.getTimeService()
					.getCurrentTime()
					.plus(8 * Competition.currentCompetition()
							.getTimeslotDuration()), -1.0 * arithmeticPrice
					* (1.0 + householdMargin));
		}
		switch (householdType)
		{
			case HOURLYCHARGE_HOUSEHOLD:
				tariff.withPeriodicPayment(householdRTPPeriodicPayment1)
							.withSignupPayment(householdRTPSignupPayment1)
							.withMinDuration(householdRTPMinDuration1)
							.withEarlyWithdrawPayment(householdRTPEarlyWithdrawPayment1);
				// With margin 0.25 the variable rate gets min -price * 0.25, max -price * 1.625
				// and expected mean -price * 1.3. For example, a price of 0.06 gives -0.015,
				// -0.0975 and -0.078.
				Rate rate = RateCreator.createWeeklyRate(RateType.VARIABLE_WEEK,
						householdRTPMargin1, arithmeticPrice, 0.0);
				// The rate is added only if it accepts the initial charge. On rejection the tariff
				// keeps its payment terms but gets no rate from this call, and only the log
				// records it.
				if (rate.addHourlyCharge(initialCharge))
				{
					tariff.addRate(rate);
				} else
				{
					log.info("Initial HourlyCharge error: -ID: " + tariff.getId()
							+ " charge: " + initialCharge.getValue());
				} 
				break;
			case HOURLYCHARGE_INTERRUPTABLE_HOUSEHOLD:
				// With the interruptible margins the max becomes -price * (1 + 0.25 * 2.15) =
				// -1.5375 * price and the mean -price * 1.0. The min and the initial charge stay
				// at -0.25 * price and -1.25 * price.
				tariff.withPeriodicPayment(householdRTPPeriodicPayment2)
						.withSignupPayment(householdRTPSignupPayment2)
						.withMinDuration(householdRTPMinDuration2)
						.withEarlyWithdrawPayment(householdRTPEarlyWithdrawPayment2);
				// A nonzero curtailment here gives this rate RateCreator's interruptible margins.
				Rate rate2 = RateCreator.createWeeklyRate(RateType.VARIABLE_WEEK,
						householdRTPMargin2, arithmeticPrice, householdRTPMaxCurtailment);

				if (rate2.addHourlyCharge(initialCharge))
				{
					tariff.addRate( rate2);
				}
				else
				{
					log.info("Initial HourlyCharge error: -ID: " + tariff.getId()
							+ " charge: " + initialCharge.getValue());
				} 
				break;
			case FIXED_TOU_DUAL_DAILY_HOUSEHOLD:
				tariff.withPeriodicPayment(householdToUPeriodicPayment3)
							.withSignupPayment(householdToUSignupPayment3)
							.withMinDuration(householdToUMinDuration3)
							.withEarlyWithdrawPayment(householdToUEarlyWithdrawPayment3);
				// createDailyRate stores the value as given, so the sign is applied here rather
				// than inside RateCreator.
				arithmeticPrice = -1.0 * arithmeticPrice;
				double curtailment = 0.0;
				if (tariff.getPowerType().isInterruptible())
					curtailment = householdToUMaxCurtailment;
				// The three daily rates together span hours 0 to 23. With a price of 0.06 they
				// give -0.072 at night, -0.09 from 7 to 18, and -0.072 in the evening.
				tariff.addRate(RateCreator.createDailyRate(0, 6, arithmeticPrice
						* (1.0 + householdToUMargin3), curtailment));
				tariff.addRate(RateCreator.createDailyRate(7, 18, arithmeticPrice
						* (1.0 + householdToUMargin3 + 0.3), curtailment));
				tariff.addRate(RateCreator.createDailyRate(19, 23, arithmeticPrice
						* (1.0 + householdToUMargin3), curtailment));
				break;
			case PERIODIC_TOU_DAILY_HOUSEHOLD:
				// This case ignores the household fields apart from the early withdraw payment,
				// and hard-codes its periodic payment, signup payment and minimum duration.
				tariff.withPeriodicPayment(-100)
							.withSignupPayment(10)
							.withMinDuration(50065408l)
							.withEarlyWithdrawPayment(householdToUEarlyWithdrawPayment3);
				arithmeticPrice = -1.0 * arithmeticPrice;
				// The rates carry no margin; only hours 7 to 18 cost 10 percent more. For example,
				// a price of 0.06 gives -0.06, -0.066 and -0.06.
				tariff.addRate(RateCreator.createDailyRate(0, 6, arithmeticPrice
						* 1.0, 0.0));
				tariff.addRate(RateCreator.createDailyRate(7, 18, arithmeticPrice
						* 1.1, 0.0));
				tariff.addRate(RateCreator.createDailyRate(19, 23, arithmeticPrice
						* 1.0, 0.0));
				break;
			case GENERAL_CONSUMPTION_HOUSEHOLD:
				// This replaces the tiered price with the unscaled basic price, since
				// createTariffConsumption reads the price again itself.
				tariff = createTariffConsumption(tariff);
				break;
			// The fallback adds the plain consumption rate. The checkParameter tier and any
			// household terms do not apply.
			default:
				log.info("Type mismatch office complex");
				tariff = createTariffConsumption(tariff);
		}
		return tariff;
	}
	/**
	 * Create periodic tariff based on its TariffType and passed parameter
	 * @param tariff
	 * @param periodicType
	 * @param checkParameter
	 * @return TariffSpecification object
	 */
	public TariffSpecification createPeriodicTariff(TariffSpecification tariff,
			TariffType periodicType, int checkParameter)
	{
		// Same tier scaling as the other builders, applied before the margin is chosen.
		double arithmeticPrice = tariffService.getBasicTariffPrice();
		if(checkParameter == 1)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.5;
		else if (checkParameter == 2)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.0;	
		else if (checkParameter == 3)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.5;
		else if (checkParameter == 4)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.0;
		
		competition = tariffService.getContextManagerRepo().getCompetition();
		double periodicTariffMargin = 0.0;
		// The margin is resolved once here so every switch case passes periodicTariffMargin to an
		// identical FIXED_WEEK rate.
		if (periodicType == TariffType.PERIODIC_FIXED_SMALL)
			periodicTariffMargin = periodTariffMargin1;
		else if (periodicType == TariffType.PERIODIC_FIXED_MEDIUM)
			periodicTariffMargin = periodTariffMargin2;
		else if (periodicType == TariffType.PERIODIC_FIXED_BIG)
			periodicTariffMargin = periodTariffMargin3;
		else if (periodicType == TariffType.PERIODIC_FIXED_EXTRA_BIG)
			periodicTariffMargin = periodTariffMargin4;

		switch (periodicType)
		{
		case PERIODIC_FIXED_SMALL:
			tariff.withPeriodicPayment(periodTariffPeriodicPayment1)
							.withSignupPayment(periodTariffSignupPayment1)
							.withMinDuration(periodTariffMinDuration1)
							.withEarlyWithdrawPayment(periodTariffEarlyWithdrawPayment1);
			// For example, a basic price of 0.09 with tier 4 and the big tier gives 0.03, then a
			// rate value of -0.03 * 1.10 = -0.033 next to a periodic payment of -10.
			Rate rate = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
					periodicTariffMargin, arithmeticPrice, 0.0);
			tariff.addRate(rate);
			break;
		case PERIODIC_FIXED_MEDIUM:
			tariff.withPeriodicPayment(periodTariffPeriodicPayment2)
							.withSignupPayment(periodTariffSignupPayment2)
							.withMinDuration(periodTariffMinDuration2)
							.withEarlyWithdrawPayment(periodTariffEarlyWithdrawPayment2);
			Rate rate2 = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
					periodicTariffMargin, arithmeticPrice, 0.0);
			tariff.addRate(rate2);
			break;
		case PERIODIC_FIXED_BIG:
			tariff.withPeriodicPayment(periodTariffPeriodicPayment3)
							.withSignupPayment(periodTariffSignupPayment3)
							.withMinDuration(periodTariffMinDuration3)
							.withEarlyWithdrawPayment(periodTariffEarlyWithdrawPayment3);
			Rate rate3 = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
					periodicTariffMargin, arithmeticPrice, 0.0);
			tariff.addRate(rate3);
			break;
		case PERIODIC_FIXED_EXTRA_BIG:
			tariff.withPeriodicPayment(periodTariffPeriodicPayment4)
							.withSignupPayment(periodTariffSignupPayment4)
							.withMinDuration(periodTariffMinDuration4)
							.withEarlyWithdrawPayment(periodTariffEarlyWithdrawPayment4);
			Rate rate4 = RateCreator.createWeeklyRate(RateType.FIXED_WEEK,
					periodicTariffMargin, arithmeticPrice, 0.0);
			tariff.addRate(rate4);
			break;
		default:
			log.info("Type mismatch periodic type");
			// The fallback adds a consumption rate at margin 0.2 on the unscaled basic price, with
			// no periodic payment set.
			tariff = createTariffConsumption(tariff);
			break;
		}
		return tariff;
	}
	/**
	 * Create office tariff based on its TariffType and passed parameter
	 * @param tariff
	 * @param officeType
	 * @param checkParameter
	 * @return TariffSpecification object
	 */
	public TariffSpecification createOfficeTariff(TariffSpecification tariff,
			TariffType officeType, int checkParameter)
	{
		// Same tier scaling as the household and periodic builders.
		double arithmeticPrice = tariffService.getBasicTariffPrice();
		if(checkParameter == 1)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.5;
		else if (checkParameter == 2)
			arithmeticPrice = arithmeticPrice / 3.0 * 2.0;	
		else if (checkParameter == 3)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.5;
		else if (checkParameter == 4)
			arithmeticPrice = arithmeticPrice / 3.0 * 1.0;
		
		competition = tariffService.getContextManagerRepo().getCompetition();
		double officeMargin = 0.0;
		if (officeType == TariffType.HOURLYCHARGE_OFFICE)
			officeMargin = officeComplexRTPMargin1;
		else if (officeType == TariffType.HOURLYCHARGE_INTERRUPTABLE_OFFICE)
			officeMargin = officeComplexRTPMargin2;
		HourlyCharge initialCharge = null;
		// Only the dual weekly type skips the initial charge, because its two rates are both
		// fixed.
		if (officeType != TariffType.FIXED_TOU_DUAL_WEEKLY_OFFICE)
		{
			// The office charge is dated 4 timeslot durations ahead, where the household one uses
			// 8. For example, a price of 0.06 with margin 0.2 gives -0.072.
			initialCharge = new HourlyCharge(tariffService
					.getTimeService()
					.getCurrentTime()
					.plus(4 * Competition.currentCompetition()
							.getTimeslotDuration()), -1.0 * arithmeticPrice
					* (1.0 + officeMargin));
		}
		switch (officeType)
		{
		case HOURLYCHARGE_OFFICE:
			tariff.withPeriodicPayment(officeComplexRTPPeriodicPayment1)
							.withSignupPayment(officeComplexRTPSignupPayment1)
							.withMinDuration(officeComplexRTPMinDuration1)
							.withEarlyWithdrawPayment(officeComplexRTPEarlyWithdrawPayment1);
			// With margin 0.2 the rate gets min -0.4 * price, max -1.5 * price and mean -1.24 *
			// price.
			Rate rate = RateCreator.createWeeklyRate(RateType.VARIABLE_WEEK,
					officeComplexRTPMargin1, arithmeticPrice, 0.0);
			if (rate.addHourlyCharge(initialCharge))
			{
				tariff.addRate(rate);
			}
			else
			{
				log.info("Initial HourlyCharge error: -ID: " + tariff.getId()
						+ " charge: " + initialCharge.getValue());
			} 
			break;
		case HOURLYCHARGE_INTERRUPTABLE_OFFICE:
			tariff.withPeriodicPayment(officeComplexRTPPeriodicPayment2)
						.withSignupPayment(officeComplexRTPSignupPayment2)
						.withMinDuration(officeComplexRTPMinDuration2)
						.withEarlyWithdrawPayment(officeComplexRTPEarlyWithdrawPayment2);
			// The weekend rate covers days 6 to 7 at the fixed value -price * 1.2, with
			// curtailment 0.1.
			Rate weekendRate = RateCreator.createWeeklyRate(
					RateType.FIXED_WEEKEND, officeComplexRTPMargin2,
					arithmeticPrice, officeComplexMaxCurtailment);
			// Curtailment on FIXED_WEEKEND and VARIABLE_WORKWEEK keeps RateCreator's default
			// margins, which this workweek rate reads.
			Rate weekRate = RateCreator.createWeeklyRate(
					RateType.VARIABLE_WORKWEEK, officeComplexRTPMargin2,
					arithmeticPrice, officeComplexMaxCurtailment);
			// The weekend rate is added before the charge check, so a rejected charge leaves a
			// tariff with only its weekend rate.
			tariff.addRate(weekendRate);
			if (weekRate.addHourlyCharge(initialCharge))
			{
				tariff.addRate(weekRate);
			}
			else
			{
				log.info("Initial HourlyCharge error: -ID: " + tariff.getId()
						+ " charge: " + initialCharge.getValue());
			} 
			break;
		case FIXED_TOU_DUAL_WEEKLY_OFFICE:
			tariff.withPeriodicPayment(officeComplexToUPeriodicPayment3)
						.withSignupPayment(officeComplexToUSignupPayment3)
						.withMinDuration(officeComplexToUMinDuration3)
						.withEarlyWithdrawPayment(officeComplexToUEarlyWithdrawPayment3);
			// Both rates get curtailment 0.1 whatever the power type. For example, a price of 0.06
			// gives -0.072 on the weekend and -0.06 * (1 + 0.2 * 2.5) = -0.09 on workdays 1 to 5.
			Rate weekendRate2 = RateCreator.createWeeklyRate(
					RateType.FIXED_WEEKEND, officeComplexToUMargin3,
					arithmeticPrice, officeComplexMaxCurtailment);
			Rate weekRate2 = RateCreator.createWeeklyRate(RateType.FIXED_WORKWEEK,
					officeComplexToUMargin3, arithmeticPrice,
					officeComplexMaxCurtailment);
			tariff.addRate(weekendRate2);
			tariff.addRate(weekRate2);
			break;
		default:
			log.info("Type mismatch household");
			// As in the other builders, the fallback adds the plain consumption rate built from
			// the unscaled basic price.
			tariff = createTariffConsumption(tariff);
		}
		return tariff;
	}
}
