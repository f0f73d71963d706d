/*
 * Runs the agent's tariff cycle each timeslot: it first refreshes the customer use predictions and
 * the evaluator's prices, then either starts the tariffs or reviews them. The first activate call
 * fixes firstTimeslot, publishes a production tariff through the portfolio service and starts
 * three strategies. Every REVIEW_PERIOD timeslots after that, tariffs with no positive revenue are
 * revoked and their types are handed to a new GenericTariffsStrategy. initialize must come first,
 * because it sets the broker context used for sending and configures the evaluator. The getters
 * give the strategies and the tariff creator, which are built with this service, the repos, clock
 * and broker.
 */
package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.interfaces.Activatable;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;
import hr.fer.tel.powertac.crocodileagent.interfaces.MarketManager;
import hr.fer.tel.powertac.crocodileagent.repos.ContextManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.strategy.CheapHouseholdTariffsStrategy;
import hr.fer.tel.powertac.crocodileagent.strategy.CheapOfficeTariffsStrategy;
import hr.fer.tel.powertac.crocodileagent.strategy.GenericTariffsStrategy;
import hr.fer.tel.powertac.crocodileagent.strategy.PeriodicTariffStrategy;
import hr.fer.tel.powertac.crocodileagent.strategy.Strategy;
import hr.fer.tel.powertac.crocodileagent.utils.SmartTariffCreator;
import hr.fer.tel.powertac.crocodileagent.utils.TariffEvaluator;

import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.powertac.common.Broker;
import org.powertac.common.DistributionTransaction;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TimeService;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.TariffRevoke;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The agent's tariffs. Each timeslot it forecasts customer use and prices the tariffs; in the
 * first timeslot it publishes the production tariff and starts the strategies; once a day after
 * that it revokes the tariffs that have earned nothing and publishes their types again at the
 * lowest price level.
 */
@Service
public class TariffManagerService implements Initializable, Activatable
{
	private static Logger log = Logger.getLogger(TariffManagerService.class);

	/** Timeslots between two reviews of the tariffs. */
	public static final int REVIEW_PERIOD = 24;

	/** The price level (SmartTariffCreator's checkParameter, 4 the lowest price) of the tariffs that replace revoked ones. */
	public static final int REPUBLISH_PRICE_LEVEL = 4;

	@Autowired
	private TariffManagerRepo tariffManagerRepo;

	@Autowired
	private MarketManagerRepo marketManagerRepo;

	@Autowired
	private ContextManagerRepo contextManagerRepo;

	@Autowired
	private TimeslotRepo timeslotRepo;

	@Autowired
	private TimeService timeService;

	@Autowired
	private TariffEvaluator tariffEvaluator;

	@Autowired
	private MarketManager marketManager;

	@Autowired
	private PortfolioManagerService portfolioManagerService;

	@Autowired
	private CrocodileConfiguration configuration;

	private SmartTariffCreator smartTariffCreator = new SmartTariffCreator(this);

	private BrokerContext brokerContext;

	/**
	 * -1 until the first activate call; from then on it holds that call's timeslot index, and
	 * review timing counts from it.
	 */
	private int firstTimeslot = -1;

	@Override
	public void initialize(BrokerContext brokerContext)
	{
		this.brokerContext = brokerContext;
		configuration.configureMe(tariffEvaluator);
	}

	@Override
	public void activate(int timeslotIndex)
	{
		// Predictions and prices are refreshed in every timeslot, before the start or review step
		// below.
		tariffManagerRepo.predictionMapping(timeslotIndex);
		tariffEvaluator.calculatePrices(timeslotIndex);
		if (firstTimeslot < 0) {
			firstTimeslot = timeslotIndex;
			publishProductionTariff();
			startStrategy(new CheapHouseholdTariffsStrategy(this), timeslotIndex);
			startStrategy(new CheapOfficeTariffsStrategy(this), timeslotIndex);
			startStrategy(new PeriodicTariffStrategy(this), timeslotIndex);
		} else if ((timeslotIndex - firstTimeslot) % REVIEW_PERIOD == 0) {
			reviewTariffs(timeslotIndex);
		}
	}

	private void publishProductionTariff()
	{
		TariffSpecification production = new TariffSpecification(getBroker(), PowerType.PRODUCTION);
		smartTariffCreator.createTariffProduction(production);
		// Registered with the portfolio service, which keeps it in the tariff repo and sends it,
		// before it is recorded as the production tariff.
		portfolioManagerService.registerTariff(production);
		tariffManagerRepo.addProductionTariff(production);
		log.info("ADD_TARIFF PRODUCTION: ID: " + production.getId() + " " + production.getRates());
	}

	private void startStrategy(Strategy strategy, int timeslotIndex)
	{
		// The strategy starts first and then records the timeslot it was started in; adding it to
		// the portfolio's list keeps it reachable from there.
		strategy.startStrategy();
		strategy.setInitiated(timeslotIndex);
		portfolioManagerService.getStrategies().add(strategy);
	}

	/**
	 * Revokes every own tariff without revenue and publishes one of the same type at the lowest
	 * price level.
	 */
	private void reviewTariffs(int timeslotIndex)
	{
		Map<TariffType, Integer> republish = new EnumMap<>(TariffType.class);
		for (TariffSpecification spec : tariffManagerRepo.getMyCurrentTariffsForSupersed()) {
			Double revenue = tariffManagerRepo.getTariffSpecRevenue().get(spec);
			TariffType type = tariffManagerRepo.getTariffSpecType().get(spec);
			// Read as (revenue != null && revenue > 0.0) || type == null: a tariff with no revenue
			// entry counts as earning nothing, and a tariff of unknown type is kept because it has
			// no type to republish.
			if (revenue != null && revenue > 0.0 || type == null) {
				continue;
			}
			// The revoke is sent before the local records go, so the repo no longer treats the
			// tariff as current.
			brokerContext.sendMessage(new TariffRevoke(getBroker(), spec));
			tariffManagerRepo.removeMyCurrentTariffs(spec);
			tariffManagerRepo.removeTariffSpecType(spec);
			tariffManagerRepo.removeTariffSpecTransaction(spec);
			// Keyed by type, so several revoked tariffs of one type lead to a single replacement
			// of that type.
			republish.put(type, REPUBLISH_PRICE_LEVEL);
			log.info("REVOKE_TARIFF " + type + ": ID: " + spec.getId());
		}
		if (!republish.isEmpty()) {
			// One strategy covers all revoked types, and none is started when nothing was revoked.
			startStrategy(new GenericTariffsStrategy(republish, this), timeslotIndex);
		}
	}

	/**
	 * Distribution price per kWh from the distribution transactions; NaN when there are none.
	 */
	public double calcuateDistributionPrice()
	{
		double charge = 0.0;
		double kWh = 0.0;
		for (DistributionTransaction transaction : marketManagerRepo.getDTs().values()) {
			charge += transaction.getCharge();
			kWh += transaction.getKWh();
		}
		// Total charge over total energy, e.g. a charge of -12 over 400 kWh gives 0.03; with no
		// transactions it is 0/0, hence NaN.
		return Math.abs(charge / kWh);
	}

	public double getBasicTariffPrice()
	{
		return tariffEvaluator.getBasicTariffPrice();
	}

	public int myCurrentTariffsSize()
	{
		return tariffManagerRepo.myCurrentTariffsSize();
	}

	public Broker getBroker()
	{
		return brokerContext.getBroker();
	}

	public SmartTariffCreator getSmartTariffCreator()
	{
		return smartTariffCreator;
	}

	public TariffManagerRepo getTariffManagerRepo()
	{
		return tariffManagerRepo;
	}

	public PortfolioManagerService getPortfolioService()
	{
		return portfolioManagerService;
	}

	public TimeslotRepo getTimeslotRepo()
	{
		return timeslotRepo;
	}

	public TimeService getTimeService()
	{
		return timeService;
	}

	public ContextManagerRepo getContextManagerRepo()
	{
		return contextManagerRepo;
	}

	public MarketManager getMarketManager()
	{
		return marketManager;
	}

	public MarketManagerRepo getMarketManagerRepo()
	{
		return marketManagerRepo;
	}

	public Logger getLog()
	{
		return log;
	}
}
