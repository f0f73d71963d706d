/*
 * Records what the market reports into the market and bootstrap repos and into the helper, and
 * once per timeslot places one order for each enabled timeslot whose uncovered need is not zero.
 * initialize must run before any message or activate call, since it sets the broker context,
 * configures the helper, builds the Erev-Roth actions and registers the handlers. The lastOrder
 * map joins the two paths: activate writes the order it sent for each timeslot, and the
 * MarketTransaction handler only feeds the learning for timeslots found there. The simStarted
 * flag, set by SimStart, decides where weather reports go.
 */
package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Action;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Bidding;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.ErevRothImplementation;
import hr.fer.tel.powertac.crocodileagent.interfaces.Activatable;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.CrocodileConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;
import hr.fer.tel.powertac.crocodileagent.interfaces.MarketManager;
import hr.fer.tel.powertac.crocodileagent.interfaces.PortfolioManager;
import hr.fer.tel.powertac.crocodileagent.repos.BootstrapManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.util.ActionRewardModel;
import hr.fer.tel.powertac.crocodileagent.services.util.BidRecord;
import hr.fer.tel.powertac.crocodileagent.services.util.MarketManagerHelper;
import hr.fer.tel.powertac.crocodileagent.services.util.PriceCalculationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.powertac.common.BalancingTransaction;
import org.powertac.common.ClearedTrade;
import org.powertac.common.DistributionTransaction;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Order;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;
import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherReport;
import org.powertac.common.msg.MarketBootstrapData;
import org.powertac.common.msg.SimStart;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The wholesale market: records what the market reports and, each timeslot, buys or sells for
 * every open timeslot what the subscribers are expected to use, at the Holt-Winters predicted
 * price shaped by the bidding action that Erev-Roth learning picks.
 */
@Service
public class MarketManagerService implements MarketManager, Initializable, Activatable
{
	private static Logger log = Logger.getLogger(MarketManagerService.class);

	@Autowired
	private MarketManagerRepo marketManagerRepo;

	@Autowired
	private BootstrapManagerRepo bootstrapManagerRepo;

	@Autowired
	private MarketManagerHelper marketManagerHelper;

	@Autowired
	private ErevRothImplementation erevRothImplementation;

	@Autowired
	private PortfolioManager portfolioManager;

	@Autowired
	private TimeslotRepo timeslotRepo;

	@Autowired
	private CrocodileConfiguration configuration;

	private BrokerContext brokerContext;
	/**
	 * Stays false until SimStart arrives, and nothing in this class sets it back.
	 */
	private boolean simStarted = false;
	/**
	 * Latest order sent for each timeslot, replaced by every new order for it; activate reads it
	 * for the previous limit price and the transaction handler reads it for the reward.
	 */
	private HashMap<Timeslot, Order> lastOrder = new HashMap<>();
	/**
	 * One generator for all price calculations, handed to the helper inside each
	 * PriceCalculationModel.
	 */
	private Random randomGen = new Random();

	@Override
	public void initialize(BrokerContext brokerContext)
	{
		this.brokerContext = brokerContext;
		// The helper takes its settings from the configuration here, before activate or any
		// handler uses it.
		configuration.configureMe(marketManagerHelper);
		// One Bidding per ActionType value, in enum order, so every action the learning can return
		// in activate is a Bidding and the cast there holds.
		List<Action> actions = new ArrayList<>();
		for (Action.ActionType type : Action.ActionType.values()) {
			actions.add(new Bidding(type));
		}
		erevRothImplementation.initialize(actions, null);
		// Each class is registered separately, so the context routes a message only to the
		// handleMessage overload for its class.
		for (Class<?> clazz : Arrays.asList(MarketBootstrapData.class, ClearedTrade.class,
				MarketTransaction.class, MarketPosition.class, Orderbook.class, BalancingTransaction.class,
				DistributionTransaction.class, WeatherReport.class, WeatherForecast.class, SimStart.class)) {
			brokerContext.registerMessageHandler(this, clazz);
		}
	}

	public void handleMessage(SimStart start)
	{
		simStarted = true;
	}

	public void handleMessage(MarketBootstrapData data)
	{
		marketManagerRepo.setMarketBootstrapData(data);
	}

	public void handleMessage(ClearedTrade trade)
	{
		// The trade is stored under the timeslot in which it arrived, while the helper is given
		// both the current serial and the timeslot the trade was for, with its price.
		marketManagerRepo.addClearedTrade(timeslotRepo.currentTimeslot(), trade);
		marketManagerHelper.populateMarketPriceMap(timeslotRepo.currentSerialNumber(),
				trade.getTimeslotIndex(), trade.getExecutionPrice());
	}

	/**
	 * Records the transaction with the bid it cleared, and feeds the rewards of that timeslot's
	 * bids back to the learning.
	 */
	public void handleMessage(MarketTransaction tx)
	{
		marketManagerRepo.addMarketTransaction(timeslotRepo.currentTimeslot(), tx);
		// A transaction for a timeslot this agent never ordered in is kept in the repo but not
		// learned from.
		Order order = lastOrder.get(tx.getTimeslot());
		if (order == null) {
			return;
		}
		marketManagerHelper.populateBidRecord(tx);
		// The reward is the share of the last order that cleared, e.g. 1.5 MWh traded against a
		// 2.0 MWh order gives 0.75.
		erevRothImplementation.setReward(tx.getMWh() / order.getMWh());
		// Each reward the helper computes for the transaction's timeslot goes to its action type,
		// with the map key as the third argument.
		for (Map.Entry<Integer, ActionRewardModel> reward : marketManagerHelper.calculateRewards(tx.getTimeslotIndex()).entrySet()) {
			erevRothImplementation.calculation(reward.getValue().getReward(), reward.getValue().getActionType(), reward.getKey());
		}
		marketManagerHelper.generateErevRothReport(tx, order, erevRothImplementation);
	}

	public void handleMessage(MarketPosition position)
	{
		marketManagerRepo.addMarketPosition(position);
		// The broker keeps the position too; activate reads it back through
		// findMarketPositionByTimeslot.
		brokerContext.getBroker().addMarketPosition(position, position.getTimeslotIndex());
	}

	public void handleMessage(Orderbook orderbook)
	{
		marketManagerRepo.addOrderbook(timeslotRepo.currentTimeslot(), orderbook);
	}

	public void handleMessage(BalancingTransaction tx)
	{
		marketManagerRepo.addBalancingTransaction(timeslotRepo.currentTimeslot(), tx);
		// The helper is given the charge under the timeslot the transaction was posted in.
		marketManagerHelper.addBalancingTransaction(tx.getPostedTimeslotIndex(), tx.getCharge());
	}

	public void handleMessage(DistributionTransaction tx)
	{
		marketManagerRepo.addDistributionTransaction(timeslotRepo.currentTimeslot(), tx);
		// Stored in two separate repo collections, both under the current timeslot.
		marketManagerRepo.addDistributionTransactionForCroco(timeslotRepo.currentTimeslot(), tx);
	}

	/**
	 * Reports sent before the game starts are bootstrap weather.
	 */
	public void handleMessage(WeatherReport report)
	{
		if (simStarted) {
			marketManagerRepo.addWeatherReport(report);
		} else {
			bootstrapManagerRepo.addWeatherBootstrapData(report.getTimeslotIndex(), report);
		}
	}

	public void handleMessage(WeatherForecast forecast)
	{
		marketManagerRepo.addWeatherForecast(forecast);
	}

	/**
	 * Orders, for every open timeslot, the energy the subscribers are expected to use that the
	 * market position does not cover yet.
	 */
	@Override
	public void activate(int timeslotIndex)
	{
		// Taken once, so every timeslot in the loop measures its proximity from the same current
		// timeslot.
		Timeslot current = timeslotRepo.currentTimeslot();
		for (Timeslot timeslot : timeslotRepo.enabledTimeslots()) {
			// collectUsage gives kWh; dividing by 1000 turns e.g. 2500 kWh into 2.5 MWh.
			double neededMWh = portfolioManager.collectUsage(timeslot.getSerialNumber()) / 1000.0;
			MarketPosition position = brokerContext.getBroker().findMarketPositionByTimeslot(timeslot);
			// With no position yet the balance counts as 0.0, so the whole need is ordered.
			double balance = position == null ? 0.0 : position.getOverallBalance();
			double amountNeeded = marketManagerHelper.calculateRemainingAmmount(neededMWh, balance);
			// Only an exact zero is skipped; any small remainder still produces an order.
			if (amountNeeded == 0.0) {
				continue;
			}
			// bids carry a negative price (the broker pays), asks a positive one
			double predicted = marketManagerHelper.computeLimitPrice2(timeslot, amountNeeded, lastOrder);
			// For example, a predicted 40 becomes -40 when 1.2 MWh must be bought and 40 when 0.5
			// MWh is surplus (amountNeeded -0.5).
			double limitPrice = amountNeeded > 0.0 ? -Math.abs(predicted) : Math.abs(predicted);
			Order previous = lastOrder.get(timeslot);
			// Lead time in timeslots, e.g. timeslot 365 seen from 360 gives 5; the learning picks
			// its action for this lead time.
			int proximity = timeslot.getSerialNumber() - current.getSerialNumber();
			Bidding action = (Bidding) erevRothImplementation.getAction(proximity);
			// With no earlier order for this timeslot the previous price falls back to this
			// round's limit price.
			Bidding bidding = marketManagerHelper.dynamicPriceCalculation(new PriceCalculationModel(
					limitPrice, limitPrice, current, proximity,
					previous == null ? limitPrice : previous.getLimitPrice(), amountNeeded, randomGen,
					action, limitPrice));
			Order order = marketManagerHelper.createOrder(brokerContext.getBroker(), timeslot.getSerialNumber(),
					amountNeeded, bidding.getFinalPrice(), bidding.getFinalQuantity());
			brokerContext.sendMessage(order);
			// Recorded after sending, so a later transaction for this timeslot is measured against
			// this order.
			lastOrder.put(timeslot, order);
			marketManagerHelper.createBidRecord(new BidRecord(order.getMWh(), order.getLimitPrice(), timeslot,
					current, bidding.getType()));
		}
	}

	/**
	 * Mean of the bootstrap market prices and the clearing prices seen in the game.
	 */
	@Override
	public double getMeanMarketPrice()
	{
		double sum = 0.0;
		int count = 0;
		MarketBootstrapData bootstrap = marketManagerRepo.getMarketBootstrapData();
		if (bootstrap != null) {
			for (double price : bootstrap.getMarketPrice()) {
				sum += price;
				count++;
			}
		}
		// Goes up to 24 past the current serial, inclusive, and a timeslot without a trade list
		// adds nothing. For example, bootstrap prices 30 and 50 plus one trade at 40 give 120 / 3
		// = 40.
		for (int serial = 0; serial <= timeslotRepo.currentSerialNumber() + 24; serial++) {
			List<ClearedTrade> trades = marketManagerRepo.getClearedTradesForTimeslot(serial);
			for (ClearedTrade trade : trades == null ? List.<ClearedTrade>of() : trades) {
				sum += trade.getExecutionPrice();
				count++;
			}
		}
		// With no bootstrap data and no trades the mean is 0.0 rather than a division by zero.
		return count == 0 ? 0.0 : sum / count;
	}
}
