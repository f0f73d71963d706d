/*
 * Stand-in for the Power TAC server. The real server is a game's server and is not rebuilt here:
 * this small program embeds an ActiveMQ broker, logs one agent in and plays a short game with it,
 * with customers, a wholesale market, a competing tariff and the money messages all computed from
 * the game as it goes.
 */
package hr.fer.tel.powertac.serverstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.Instant;
import org.powertac.common.BalancingTransaction;
import org.powertac.common.BankTransaction;
import org.powertac.common.Broker;
import org.powertac.common.CashPosition;
import org.powertac.common.ClearedTrade;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.DistributionTransaction;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Order;
import org.powertac.common.Orderbook;
import org.powertac.common.OrderbookOrder;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.TimeService;
import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherForecastPrediction;
import org.powertac.common.WeatherReport;
import org.powertac.common.XMLMessageConverter;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.BrokerAccept;
import org.powertac.common.msg.BrokerAuthentication;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.msg.DistributionReport;
import org.powertac.common.msg.MarketBootstrapData;
import org.powertac.common.msg.SimEnd;
import org.powertac.common.msg.SimStart;
import org.powertac.common.msg.TariffRevoke;
import org.powertac.common.msg.TariffStatus;
import org.powertac.common.msg.TimeslotComplete;
import org.powertac.common.msg.TimeslotUpdate;
import org.powertac.common.repo.BrokerRepo;
import org.powertac.common.repo.CustomerRepo;
import org.powertac.common.repo.TariffRepo;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Settings (Java system properties): {@code url} (default tcp://localhost:61616), {@code timeslots}
 * (game timeslots, default 50), {@code timeslotMillis} (real time per timeslot, default 1000).
 */
public class ServerStandIn
{
	private static Logger log = LogManager.getLogger(ServerStandIn.class);

	static final int BOOTSTRAP = 336;
	static final int DISCARDED = 24;
	static final int FIRST = BOOTSTRAP + DISCARDED;
	static final int OPEN = 24;
	static final String RIVAL = "rival";

	// server settings, sent to the agent as properties
	static final double BALANCING_COST = -0.06;
	static final double DISTRIBUTION_FEE = -0.02;
	static final double BANK_INTEREST = 0.04;
	static final double PUBLICATION_FEE = -50.0;
	static final double REVOCATION_FEE = -100.0;

	private final String url = System.getProperty("url", "tcp://localhost:61616");
	private final int timeslots = Integer.getInteger("timeslots", 50);
	private final long timeslotMillis = Long.getLong("timeslotMillis", 1000L);

	private final Random random = new Random(7);
	private AnnotationConfigApplicationContext context;
	private XMLMessageConverter converter;
	private TimeService timeService;
	private TimeslotRepo timeslotRepo;
	private TariffRepo tariffRepo;

	private Session session;
	private MessageProducer toAgent;
	private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();

	private Broker agent;
	private Broker rival;
	private Instant base;
	private final List<CustomerInfo> customers = new ArrayList<>();
	/** Customers per tariff: who is subscribed and how many of its population. */
	private final Map<TariffSpecification, Map<CustomerInfo, Integer>> subscriptions = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<Integer, Double> positions = new HashMap<>();
	private final Map<Integer, WeatherReport> weather = new HashMap<>();
	private double cash = 0.0;
	private double chargesThisTimeslot;

	public static void main(String[] args) throws Exception
	{
		new ServerStandIn().play();
	}

	void play() throws Exception
	{
		BrokerService jms = new BrokerService();
		jms.setPersistent(false);
		jms.setUseJmx(false);
		TransportConnector connector = jms.addConnector(url);
		jms.start();
		context = new AnnotationConfigApplicationContext();
		context.scan("org.powertac.common");
		context.refresh();
		converter = context.getBean(XMLMessageConverter.class);
		timeService = context.getBean(TimeService.class);
		timeslotRepo = context.getBean(TimeslotRepo.class);
		tariffRepo = context.getBean(TariffRepo.class);

		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Session listening = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		listening.createConsumer(listening.createQueue("serverInput")).setMessageListener(message -> {
			try {
				inbox.add(((TextMessage) message).getText());
			} catch (JMSException e) {
				log.error("Unreadable message", e);
			}
		});
		log.info("Stand-in server at " + url + ", waiting for an agent to log in");

		BrokerAuthentication login = null;
		while (login == null) {
			String text = inbox.take();
			Object message = converter.fromXML(text);
			if (message instanceof BrokerAuthentication) {
				login = (BrokerAuthentication) message;
			}
		}
		agent = new Broker(login.getUsername());
		context.getBean(BrokerRepo.class).add(agent);
		rival = new Broker(RIVAL);
		context.getBean(BrokerRepo.class).add(rival);
		toAgent = session.createProducer(session.createQueue(agent.getUsername()));
		send(new BrokerAccept(1, "key-" + agent.getUsername()));
		log.info("Agent " + agent.getUsername() + " logged in");

		startGame();
		// The game always runs exactly the configured number of timeslots, whereas the real Power
		// TAC server draws the game's length at random around the minimum and expected counts it
		// announces in the competition.
		for (int t = FIRST; t < FIRST + timeslots; t++) {
			playTimeslot(t);
			Thread.sleep(timeslotMillis);
		}
		send(new SimEnd());
		log.info("Game over after " + timeslots + " timeslots");
		connection.close();
		// the broker stays up (a minute at most) until the agent has read the end and disconnected
		for (int i = 0; i < 600 && connector.connectionCount() > 0; i++) {
			Thread.sleep(100);
		}
		jms.stop();
		context.close();
	}

	private void send(Object message) throws JMSException
	{
		toAgent.send(session.createTextMessage(converter.toXML(message)));
	}

	// ------------------------------------------------------------------ the game's world

	/** Energy use (kWh) of one customer of the given power type in the hour of the day. */
	static double usagePerCustomer(PowerType type, int hour)
	{
		if (type.isProduction()) {
			return hour >= 6 && hour <= 19 ? -4.0 * Math.sin(Math.PI * (hour - 6) / 13.0) : 0.0;
		}
		if (type.isInterruptible()) {
			return hour >= 8 && hour <= 18 ? 6.0 : 1.5;
		}
		return 0.4 + 0.3 * Math.sin(Math.PI * (hour - 7) / 12.0) + (hour >= 17 && hour <= 21 ? 0.4 : 0.0);
	}

	/** The market's clearing price (per MWh) for a timeslot: a daily shape around 40. */
	double clearingPrice(int serial)
	{
		int hour = serial % 24;
		return 40.0 + 12.0 * Math.sin(Math.PI * (hour - 6) / 12.0) + random.nextGaussian() * 2.0;
	}

	double temperature(int serial)
	{
		return 15.0 + 8.0 * Math.sin(Math.PI * (serial % 24 - 9) / 12.0);
	}

	private Instant timeOf(int serial)
	{
		return base.plus(serial * TimeService.HOUR);
	}

	private void startGame() throws JMSException
	{
		base = new Instant(Instant.parse("2024-06-03T00:00:00Z").getMillis());
		Competition competition = Competition.newInstance("stand-in game")
				.withDescription("short game of the Power TAC server stand-in")
				.withSimulationBaseTime(base)
				.withBootstrapTimeslotCount(BOOTSTRAP)
				.withBootstrapDiscardedTimeslots(DISCARDED)
				.withTimeslotsOpen(OPEN)
				.withDeactivateTimeslotsAhead(1)
				.withMinimumTimeslotCount(timeslots)
				.withExpectedTimeslotCount(timeslots)
				.withSimulationTimeslotSeconds(timeslotMillis / 1000.0);
		CustomerRepo customerRepo = context.getBean(CustomerRepo.class);
		customers.add(new CustomerInfo("Village", 2000).withPowerType(PowerType.CONSUMPTION));
		customers.add(new CustomerInfo("OfficeComplex", 200).withPowerType(PowerType.CONSUMPTION));
		customers.add(new CustomerInfo("Factory", 20).withPowerType(PowerType.INTERRUPTIBLE_CONSUMPTION));
		customers.add(new CustomerInfo("SolarPark", 50).withPowerType(PowerType.SOLAR_PRODUCTION));
		for (CustomerInfo customer : customers) {
			customerRepo.add(customer);
			competition.addCustomer(customer);
		}
		competition.addBroker(agent.getUsername()).addBroker(RIVAL);
		Competition.setCurrent(competition);
		timeService.setClockParameters(competition);
		timeService.setBase(base.getMillis());
		timeService.setCurrentTime(timeOf(FIRST - 1));
		send(competition);

		Properties settings = new Properties();
		settings.setProperty("tariffmarket.tariffMarketService.revocationFee", String.valueOf(REVOCATION_FEE));
		settings.setProperty("tariffmarket.tariffMarketService.publicationFee", String.valueOf(PUBLICATION_FEE));
		settings.setProperty("auctioneer.auctionService.sellerSurplusRatio", "0.5");
		settings.setProperty("auctioneer.auctionService.defaultClearingPrice", "40.0");
		settings.setProperty("auctioneer.auctionService.defaultMargin", "0.2");
		settings.setProperty("distributionutility.distributionUtilityService.defaultSpotPrice", "50.0");
		settings.setProperty("distributionutility.distributionUtilityService.balancingCost", String.valueOf(BALANCING_COST));
		settings.setProperty("distributionutility.distributionUtilityService.distributionFee", String.valueOf(DISTRIBUTION_FEE));
		settings.setProperty("accounting.accountingService.bankInterest", String.valueOf(BANK_INTEREST));
		send(settings);

		// bootstrap: customer use and weather of timeslots 24..359, market of 25..360
		for (CustomerInfo customer : customers) {
			double[] usage = new double[BOOTSTRAP];
			for (int i = 0; i < BOOTSTRAP; i++) {
				usage[i] = Math.abs(usagePerCustomer(customer.getPowerType(), (i + DISCARDED) % 24)
						* customer.getPopulation() * (1.0 + 0.05 * random.nextGaussian()));
			}
			send(new CustomerBootstrapData(customer, customer.getPowerType(), usage));
		}
		double[] mwh = new double[BOOTSTRAP];
		double[] price = new double[BOOTSTRAP];
		for (int i = 0; i < BOOTSTRAP; i++) {
			price[i] = clearingPrice(i + DISCARDED + 1);
			mwh[i] = 5.0 + random.nextDouble() * 5.0;
		}
		send(new MarketBootstrapData(mwh, price));
		for (int serial = DISCARDED; serial < FIRST; serial++) {
			send(weather(serial));
		}
		send(new SimStart(timeOf(FIRST)));
	}

	/** The weather of a timeslot, made once: forecasts and the later report give the same. */
	private WeatherReport weather(int serial)
	{
		return weather.computeIfAbsent(serial, s -> new WeatherReport(s, temperature(s), 3.0 + 2.0 * random.nextDouble(),
				random.nextInt(360), Math.max(0.0, Math.min(1.0, 0.4 + 0.3 * random.nextGaussian()))));
	}

	// ------------------------------------------------------------------ one timeslot

	private void playTimeslot(int t) throws JMSException
	{
		timeService.setCurrentTime(timeOf(t));
		for (int i = t; i <= t + OPEN; i++) {
			timeslotRepo.findOrCreateBySerialNumber(i);
		}
		send(new TimeslotUpdate(timeOf(t), t + 1, t + OPEN));
		chargesThisTimeslot = 0.0;
		if (t == FIRST) {
			TariffSpecification rivalTariff = new TariffSpecification(rival, PowerType.CONSUMPTION)
					.addRate(new Rate().withValue(-0.12));
			tariffRepo.addSpecification(rivalTariff);
			Map<CustomerInfo, Integer> all = new HashMap<>();
			for (CustomerInfo customer : customers) {
				if (customer.getPowerType().isConsumption()) {
					all.put(customer, customer.getPopulation());
				}
			}
			subscriptions.put(rivalTariff, all);
			send(rivalTariff);
		}
		readAgentMessages(t);
		clearMarket(t);
		subscribe(t);
		double[] energy = useEnergy(t);
		settle(t, energy[0], energy[1]);
		send(new TimeslotComplete(t));
	}

	/** Tariffs, revocations and orders the agent sent since the last timeslot. */
	private void readAgentMessages(int t) throws JMSException
	{
		String text;
		while ((text = inbox.poll()) != null) {
			Object message = converter.fromXML(text);
			if (message instanceof TariffSpecification) {
				TariffSpecification spec = (TariffSpecification) message;
				// A published tariff is accepted at once and is open to customers in the same
				// timeslot, whereas the real server collects new tariffs and publishes them to all
				// brokers together only at its tariff publication intervals.
				tariffRepo.addSpecification(spec);
				subscriptions.put(spec, new HashMap<>());
				send(new TariffStatus(agent, spec.getId(), spec.getId(), TariffStatus.Status.success));
				charge(new TariffTransaction(agent, t, TariffTransaction.Type.PUBLISH, spec, null, 0, 0.0, PUBLICATION_FEE));
			} else if (message instanceof TariffRevoke) {
				TariffRevoke revoke = (TariffRevoke) message;
				TariffSpecification spec = tariffRepo.findSpecificationById(revoke.getTariffId());
				Map<CustomerInfo, Integer> subscribers = subscriptions.remove(spec);
				for (Map.Entry<CustomerInfo, Integer> entry : subscribers == null ? Map.<CustomerInfo, Integer>of().entrySet() : subscribers.entrySet()) {
					charge(new TariffTransaction(agent, t, TariffTransaction.Type.WITHDRAW, spec, entry.getKey(), entry.getValue(), 0.0, 0.0));
					returnToRival(entry.getKey(), entry.getValue());
				}
				send(new TariffStatus(agent, revoke.getTariffId(), revoke.getId(), TariffStatus.Status.success));
				charge(new TariffTransaction(agent, t, TariffTransaction.Type.REVOKE, spec, null, 0, 0.0, REVOCATION_FEE));
			} else if (message instanceof Order) {
				orders.add((Order) message);
			}
		}
	}

	private void returnToRival(CustomerInfo customer, int count)
	{
		for (Map.Entry<TariffSpecification, Map<CustomerInfo, Integer>> entry : subscriptions.entrySet()) {
			if (entry.getKey().getBroker() == rival && customer.getPowerType().isConsumption()) {
				entry.getValue().merge(customer, count, Integer::sum);
				return;
			}
		}
	}

	/**
	 * Clears the agent's orders against the price of each timeslot that was open when they were
	 * sent (t .. t+23), and publishes the trades.
	 */
	private void clearMarket(int t) throws JMSException
	{
		for (int target = t; target < t + OPEN; target++) {
			double price = clearingPrice(target) * (1.0 + 0.01 * (target - t));
			double volume = 5.0 + random.nextDouble() * 5.0;
			Orderbook book = new Orderbook(target, price, timeOf(t));
			for (Order order : new ArrayList<>(orders)) {
				if (order.getTimeslotIndex() != target) {
					continue;
				}
				orders.remove(order);
				Double limit = order.getLimitPrice();
				boolean buying = order.getMWh() > 0;
				// Each order clears on its own against a price drawn for its timeslot and is never
				// matched against other bids or asks, whereas the real Power TAC wholesale market
				// clears all orders for a timeslot together in a periodic double auction.
				boolean clears = limit == null || (buying ? -limit >= price : limit <= price);
				if (buying) {
					book.addBid(new OrderbookOrder(order.getMWh(), limit));
				} else {
					book.addAsk(new OrderbookOrder(order.getMWh(), limit));
				}
				if (clears) {
					double txPrice = buying ? -price : price;
					charge(new MarketTransaction(agent, t, target, order.getMWh(), txPrice));
					positions.merge(target, order.getMWh(), Double::sum);
					send(new MarketPosition(agent, target, positions.get(target)));
					volume += Math.abs(order.getMWh());
				}
			}
			send(new ClearedTrade(target, volume, price, timeOf(t)));
			send(book);
		}
	}

	/** Each consumer moves a third of the rival's customers to the cheapest tariff of the agent, if it is cheaper; producers take the agent's best production tariff. */
	private void subscribe(int t) throws JMSException
	{
		// Customers follow a fixed rule here: consumers move a third of their count from the rival
		// as soon as the agent offers a rate at least as good, and producers move all at once. In
		// the real server, customer models evaluate the published tariffs and choose their
		// subscriptions by their own utility.
		for (CustomerInfo customer : customers) {
			TariffSpecification best = null;
			double bestPrice = 0.0;
			for (TariffSpecification spec : subscriptions.keySet()) {
				if (spec.getBroker() != agent || !customer.getPowerType().canUse(spec.getPowerType())) {
					continue;
				}
				double price = pricePerKWh(spec, t);
				if (best == null || price > bestPrice) {
					best = spec;
					bestPrice = price;
				}
			}
			if (best == null) {
				continue;
			}
			int moving;
			if (customer.getPowerType().isProduction()) {
				moving = customer.getPopulation() - subscriptions.get(best).getOrDefault(customer, 0);
			} else {
				TariffSpecification rivalTariff = rivalTariffOf(customer);
				if (rivalTariff == null || bestPrice < pricePerKWh(rivalTariff, t)) {
					continue;
				}
				int onRival = subscriptions.get(rivalTariff).getOrDefault(customer, 0);
				moving = onRival == 0 ? 0 : Math.max(1, onRival / 3);
				subscriptions.get(rivalTariff).merge(customer, -moving, Integer::sum);
			}
			if (moving > 0) {
				subscriptions.get(best).merge(customer, moving, Integer::sum);
				charge(new TariffTransaction(agent, t, TariffTransaction.Type.SIGNUP, best, customer, moving,
						0.0, -best.getSignupPayment() * moving));
			}
		}
	}

	private TariffSpecification rivalTariffOf(CustomerInfo customer)
	{
		for (Map.Entry<TariffSpecification, Map<CustomerInfo, Integer>> entry : subscriptions.entrySet()) {
			if (entry.getKey().getBroker() == rival && entry.getValue().containsKey(customer)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** What a customer gets (negative: pays) per kWh under the tariff in timeslot t. */
	private double pricePerKWh(TariffSpecification spec, int t)
	{
		Instant when = timeOf(t);
		for (Rate rate : spec.getRates()) {
			if (rate.applies(when)) {
				return rate.isFixed() ? rate.getMinValue() : rate.getExpectedMean();
			}
		}
		return spec.getRates().isEmpty() ? 0.0 : spec.getRates().get(0).getMinValue();
	}

	/**
	 * The customers use (or make) energy under their tariffs; returns the market's consumption and
	 * production in kWh.
	 */
	private double[] useEnergy(int t) throws JMSException
	{
		double consumption = 0.0;
		double production = 0.0;
		double agentNet = 0.0;
		for (Map.Entry<TariffSpecification, Map<CustomerInfo, Integer>> entry : subscriptions.entrySet()) {
			TariffSpecification spec = entry.getKey();
			for (Map.Entry<CustomerInfo, Integer> subscribed : entry.getValue().entrySet()) {
				int count = subscribed.getValue();
				double kWh = usagePerCustomer(subscribed.getKey().getPowerType(), t % 24) * count;
				if (kWh >= 0) {
					consumption += kWh;
				} else {
					production -= kWh;
				}
				if (spec.getBroker() != agent || count == 0) {
					continue;
				}
				agentNet += kWh;
				TariffTransaction.Type type = subscribed.getKey().getPowerType().isProduction()
						? TariffTransaction.Type.PRODUCE : TariffTransaction.Type.CONSUME;
				charge(new TariffTransaction(agent, t, type, spec, subscribed.getKey(), count, -kWh,
						-pricePerKWh(spec, t) * Math.abs(kWh)));
				if (spec.getPeriodicPayment() != 0.0) {
					charge(new TariffTransaction(agent, t, TariffTransaction.Type.PERIODIC, spec, subscribed.getKey(),
							count, 0.0, -spec.getPeriodicPayment() / 24.0 * count));
				}
			}
		}
		charge(new DistributionTransaction(agent, t, agentNet, DISTRIBUTION_FEE * Math.abs(agentNet)));
		double imbalance = positions.getOrDefault(t, 0.0) * 1000.0 - agentNet;
		// Imbalance is priced at one flat rate per kWh, whereas the real server settles imbalance
		// through its balancing market at prices that change from timeslot to timeslot.
		charge(new BalancingTransaction(agent, t, imbalance, -Math.abs(BALANCING_COST * imbalance)));
		return new double[] {consumption, production};
	}

	/** Reports of the timeslot, and the money: interest, the cash position. */
	private void settle(int t, double consumption, double production) throws JMSException
	{
		send(new DistributionReport(t, consumption, production));
		send(weather(t));
		List<WeatherForecastPrediction> predictions = new ArrayList<>();
		for (int ahead = 1; ahead <= OPEN; ahead++) {
			WeatherReport coming = weather(t + ahead);
			predictions.add(new WeatherForecastPrediction(ahead, coming.getTemperature(), coming.getWindSpeed(),
					coming.getWindDirection(), coming.getCloudCover()));
		}
		send(new WeatherForecast(t, predictions));
		double interest = cash * BANK_INTEREST / 8760.0;
		cash += interest;
		send(new BankTransaction(agent, interest, t));
		send(new CashPosition(agent, cash, t));
		log.info("Timeslot " + t + ": cash " + Math.round(cash) + ", charges " + Math.round(chargesThisTimeslot));
	}

	private void charge(org.powertac.common.BrokerTransaction transaction) throws JMSException
	{
		double amount = 0.0;
		if (transaction instanceof TariffTransaction) {
			amount = ((TariffTransaction) transaction).getCharge();
		} else if (transaction instanceof MarketTransaction) {
			MarketTransaction tx = (MarketTransaction) transaction;
			amount = tx.getPrice() * Math.abs(tx.getMWh());
		} else if (transaction instanceof DistributionTransaction) {
			amount = ((DistributionTransaction) transaction).getCharge();
		} else if (transaction instanceof BalancingTransaction) {
			amount = ((BalancingTransaction) transaction).getCharge();
		}
		cash += amount;
		chargesThisTimeslot += amount;
		send(transaction);
	}
}
