package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.interfaces.Activatable;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;
import hr.fer.tel.powertac.crocodileagent.interfaces.PortfolioManager;
import hr.fer.tel.powertac.crocodileagent.repos.BootstrapManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.strategy.Strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.msg.TariffStatus;
import org.powertac.common.repo.TariffRepo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The agent's retail portfolio: customer bootstrap data, competing tariffs, the transactions and
 * subscriptions of its own tariffs, and the expected use of its subscribers.
 */
@Service
public class PortfolioManagerService implements PortfolioManager, Initializable, Activatable
{
	private static Logger log = Logger.getLogger(PortfolioManagerService.class);

	@Autowired
	private TariffManagerRepo tariffManagerRepo;

	@Autowired
	private BootstrapManagerRepo bootstrapManagerRepo;

	@Autowired
	private TariffRepo tariffRepo;

	private BrokerContext brokerContext;

	private ArrayList<Strategy> strategies = new ArrayList<>();

	/** Subscribed customers per own tariff, from the SIGNUP and WITHDRAW transactions. */
	private HashMap<TariffSpecification, HashMap<CustomerInfo, Integer>> subscriptions = new HashMap<>();

	private HashMap<TariffSpecification, HashMap<Integer, Integer>> tariffSubscriptionOverTime = new HashMap<>();
	private HashMap<Integer, Integer> cumulativeTariffSubscriptionOverTime = new HashMap<>();

	/** Subscriptions are counted every this many timeslots. */
	private int subscriberTrackingFrequency = 1;

	@Override
	public void initialize(BrokerContext brokerContext)
	{
		this.brokerContext = brokerContext;
		for (Class<?> clazz : Arrays.asList(CustomerBootstrapData.class, TariffSpecification.class,
				TariffStatus.class, TariffTransaction.class)) {
			brokerContext.registerMessageHandler(this, clazz);
		}
	}

	public void handleMessage(CustomerBootstrapData data)
	{
		bootstrapManagerRepo.addCustomerPowerUsageData(data);
	}

	public void handleMessage(TariffSpecification spec)
	{
		tariffManagerRepo.processTariffSpecification(spec, brokerContext);
	}

	public void handleMessage(TariffStatus status)
	{
		log.info("Tariff " + status.getTariffId() + ": " + status.getStatus());
	}

	public void handleMessage(TariffTransaction ttx)
	{
		int timeslotIndex = ttx.getPostedTimeslotIndex();
		tariffManagerRepo.addTariffSpecTransaction(ttx, timeslotIndex);
		TariffTransaction.Type type = ttx.getTxType();
		if (type == TariffTransaction.Type.CONSUME || type == TariffTransaction.Type.PRODUCE) {
			tariffManagerRepo.addTariffTimeslotEnergyTransaction(ttx, timeslotIndex);
			tariffManagerRepo.trackCustomerEnergyUsage(ttx, timeslotIndex);
		} else if (type == TariffTransaction.Type.SIGNUP || type == TariffTransaction.Type.WITHDRAW) {
			int change = type == TariffTransaction.Type.SIGNUP ? ttx.getCustomerCount() : -ttx.getCustomerCount();
			subscriptions.computeIfAbsent(ttx.getTariffSpec(), spec -> new HashMap<>())
					.merge(ttx.getCustomerInfo(), change, Integer::sum);
		}
	}

	/**
	 * Publishes the tariff: it is sent to the server and kept in the tariff repo, where the
	 * server's transactions find it.
	 */
	public void registerTariff(TariffSpecification spec)
	{
		tariffRepo.addSpecification(spec);
		brokerContext.sendMessage(spec);
	}

	/**
	 * Counts the subscriptions of each own tariff every subscriberTrackingFrequency timeslots.
	 */
	@Override
	public void activate(int timeslotIndex)
	{
		if (timeslotIndex % subscriberTrackingFrequency != 0) {
			return;
		}
		int cumulative = 0;
		for (TariffSpecification spec : tariffManagerRepo.getMyCurrentTariffs()) {
			int count = subscriberCount(spec, null);
			tariffSubscriptionOverTime.computeIfAbsent(spec, s -> new HashMap<>()).put(timeslotIndex, count);
			cumulative += count;
		}
		cumulativeTariffSubscriptionOverTime.put(timeslotIndex, cumulative);
	}

	/**
	 * Subscribers of the tariff, of one customer or, for a null customer, of all.
	 */
	private int subscriberCount(TariffSpecification spec, CustomerInfo customer)
	{
		int count = 0;
		for (Map.Entry<CustomerInfo, Integer> entry : subscriptions.getOrDefault(spec, new HashMap<>()).entrySet()) {
			if (customer == null || customer == entry.getKey()) {
				count += entry.getValue();
			}
		}
		return count;
	}

	/**
	 * Expected use (kWh) of the customers subscribed to the own consumption tariffs in the
	 * timeslot: each customer's forecast use, taken for the subscribed share of its population.
	 */
	@Override
	public double collectUsage(int timeslotIndex)
	{
		double usage = 0.0;
		for (Map.Entry<CustomerInfo, TreeMap<Integer, Double>> entry : tariffManagerRepo.getCurrentCustomerUsage().entrySet()) {
			CustomerInfo customer = entry.getKey();
			Map.Entry<Integer, Double> forecast = entry.getValue().floorEntry(timeslotIndex);
			if (customer == null || forecast == null || customer.getPopulation() == 0) {
				continue;
			}
			int subscribed = 0;
			for (TariffSpecification spec : tariffManagerRepo.getMyCurrentTariffs()) {
				if (spec.getPowerType().isConsumption()) {
					subscribed += subscriberCount(spec, customer);
				}
			}
			usage += Math.abs(forecast.getValue()) * subscribed / customer.getPopulation();
		}
		return usage;
	}

	public ArrayList<Strategy> getStrategies()
	{
		return strategies;
	}

	public HashMap<TariffSpecification, HashMap<Integer, Integer>> getTariffSubscriptionOverTime()
	{
		return tariffSubscriptionOverTime;
	}

	public HashMap<Integer, Integer> getCumulativeTariffSubscriptionOverTime()
	{
		return cumulativeTariffSubscriptionOverTime;
	}

	public int getSubscriberTrackingFrequency()
	{
		return subscriberTrackingFrequency;
	}

	public int getMinimumTimeslotCount()
	{
		return Competition.currentCompetition().getMinimumTimeslotCount();
	}

	/**
	 * Timeslots before the game: the bootstrap ones and the discarded ones after them.
	 */
	public int getBootstrapTimeslotCount()
	{
		Competition competition = Competition.currentCompetition();
		return competition.getBootstrapTimeslotCount() + competition.getBootstrapDiscardedTimeslots();
	}
}
