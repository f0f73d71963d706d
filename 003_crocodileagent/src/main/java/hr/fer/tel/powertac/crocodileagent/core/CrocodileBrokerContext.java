/*
 * Connects the agent to the game server and routes the game through the agent's services. init
 * must come first: it creates the broker and lets every Initializable bean register handlers. run
 * then opens the JMS session, sends the login and passes each received XML message to
 * receiveMessage until endGame clears running. receiveMessage applies a message to this class's
 * own handleMessage methods, which keep repos, clock and competition current, and then to the
 * handlers registered for its exact class. broker, competition, session and producer are set along
 * this path, so sendMessage and the getters depend on the matching step having run.
 */
package hr.fer.tel.powertac.crocodileagent.core;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.interfaces.Activatable;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.Finish;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;
import hr.fer.tel.powertac.crocodileagent.interfaces.Reporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.joda.time.Instant;
import org.powertac.common.Broker;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.IdGenerator;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TimeService;
import org.powertac.common.XMLMessageConverter;
import org.powertac.common.msg.BrokerAccept;
import org.powertac.common.msg.BrokerAuthentication;
import org.powertac.common.msg.SimEnd;
import org.powertac.common.msg.TimeslotComplete;
import org.powertac.common.msg.TimeslotUpdate;
import org.powertac.common.repo.BrokerRepo;
import org.powertac.common.repo.CustomerRepo;
import org.powertac.common.repo.TariffRepo;
import org.powertac.common.repo.TimeslotRepo;
import org.powertac.common.spring.SpringApplicationContext;
import org.powertac.util.MessageDispatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The agent's link to the server: logs in over JMS, keeps the powertac repos and the clock
 * current, hands every incoming message to the handlers registered for its class, and drives the
 * services (initialize at start, activate after each timeslot, reports and finish at game end).
 */
@Service
public class CrocodileBrokerContext implements BrokerContext
{
	private static Logger log = Logger.getLogger(CrocodileBrokerContext.class);

	/** The server's input queue; the server answers on the queue named after the username. */
	public static final String SERVER_QUEUE = "serverInput";

	@Autowired
	private XMLMessageConverter converter;

	@Autowired
	private TimeService timeService;

	@Autowired
	private TimeslotRepo timeslotRepo;

	@Autowired
	private BrokerRepo brokerRepo;

	@Autowired
	private CustomerRepo customerRepo;

	@Autowired
	private TariffRepo tariffRepo;

	@Autowired
	private ReportService reportService;

	private Broker broker;
	private Competition competition;
	/**
	 * Keyed by exact class: receiveMessage looks up message.getClass(), so a handler registered
	 * for a superclass never receives its subclasses.
	 */
	private Map<Class<?>, List<Object>> handlers = new HashMap<>();
	private Session session;
	private MessageProducer producer;
	/**
	 * Loop flag for run; only endGame clears it, after a SimEnd.
	 */
	private boolean running;

	/**
	 * Creates the broker and lets every Initializable bean register its handlers.
	 */
	public void init(String username, String password)
	{
		// The password stays on the broker for the authentication message that run sends.
		broker = new Broker(username);
		broker.setPassword(password);
		brokerRepo.add(broker);
		// Handlers are registered here, so they are in place before run starts receiving.
		for (Initializable initializable : SpringApplicationContext.listBeansOfType(Initializable.class)) {
			initializable.initialize(this);
		}
	}

	/**
	 * Connects, logs in and handles messages until the game ends.
	 */
	public void run(String serverUrl) throws JMSException
	{
		Connection connection = new ActiveMQConnectionFactory(serverUrl).createConnection();
		try {
			connection.start();
			// Non-transacted with automatic acknowledgement, so each message counts as
			// acknowledged once receive returns it.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(session.createQueue(SERVER_QUEUE));
			// Replies are read from the queue named after the broker's username.
			MessageConsumer consumer = session.createConsumer(session.createQueue(broker.getUsername()));
			running = true;
			sendMessage(new BrokerAuthentication(broker.getUsername(), broker.getPassword()));
			while (running) {
				// receive blocks without a timeout, and the cast expects every message to be a
				// TextMessage carrying XML; running is checked again only after each message has
				// been handled.
				javax.jms.Message message = consumer.receive();
				receiveMessage(converter.fromXML(((TextMessage) message).getText()));
			}
		} finally {
			// Closing the connection also closes its session, producer and consumer.
			connection.close();
		}
	}

	/**
	 * Updates the context from the message, hands it to its handlers, then runs what the message
	 * starts: activation after a completed timeslot, the reports at the end of the game.
	 */
	public void receiveMessage(Object message)
	{
		// The context's own handlers run first, so repos, clock and competition are up to date
		// before any registered service sees the message.
		MessageDispatcher.dispatch(this, "handleMessage", message);
		// List.of() covers message types that no one registered for.
		for (Object handler : handlers.getOrDefault(message.getClass(), List.of())) {
			MessageDispatcher.dispatch(handler, "handleMessage", message);
		}
		if (message instanceof TimeslotComplete) {
			// Each Activatable bean gets the completed timeslot's index only after all handlers
			// have seen the message.
			int index = ((TimeslotComplete) message).getTimeslotIndex();
			for (Activatable activatable : SpringApplicationContext.listBeansOfType(Activatable.class)) {
				activatable.activate(index);
			}
		} else if (message instanceof SimEnd) {
			endGame();
		}
	}

	/**
	 * Every Reporter fills its sheets before the shared workbook is written, and finish runs only
	 * after the write. A failed write is logged, not thrown, so finish still runs and the loop
	 * still stops.
	 */
	private void endGame()
	{
		for (Reporter reporter : SpringApplicationContext.listBeansOfType(Reporter.class)) {
			reporter.generateReport();
		}
		try {
			reportService.writeReport();
		} catch (IOException e) {
			log.error("Cannot write the report", e);
		}
		for (Finish finish : SpringApplicationContext.listBeansOfType(Finish.class)) {
			finish.finish();
		}
		running = false;
	}

	public void handleMessage(BrokerAccept accept)
	{
		broker.setIdPrefix(accept.getPrefix());
		broker.setKey(accept.getKey());
		// IdGenerator gets the same prefix, so the ids the agent creates carry it.
		IdGenerator.setPrefix(accept.getPrefix());
		log.info("Logged in as " + broker.getUsername() + ", id prefix " + accept.getPrefix());
	}

	public void handleMessage(Competition comp)
	{
		// The getters below read this field, so they can be used only after a Competition has
		// arrived.
		competition = comp;
		Competition.setCurrent(comp);
		for (CustomerInfo customer : comp.getCustomers()) {
			customerRepo.add(customer);
		}
		for (String name : comp.getBrokers()) {
			// findOrCreateByUsername adds a competitor only if it is not already known; the
			// agent's own broker was added in init.
			brokerRepo.findOrCreateByUsername(name);
		}
		// The clock parameters are set before the base time, which is given in milliseconds.
		timeService.setClockParameters(comp);
		timeService.setBase(comp.getSimulationBaseTime().getMillis());
	}

	public void handleMessage(TimeslotUpdate update)
	{
		timeService.setCurrentTime(update.getPostedTime());
		// Starts one below firstEnabled and includes lastEnabled: with 24 and 47 it creates serial
		// numbers 23 to 47, which is 25 slots.
		for (int i = update.getFirstEnabled() - 1; i <= update.getLastEnabled(); i++) {
			timeslotRepo.findOrCreateBySerialNumber(i);
		}
	}

	public void handleMessage(TariffSpecification spec)
	{
		tariffRepo.addSpecification(spec);
	}

	@Override
	public void registerMessageHandler(Object handler, Class<?> messageType)
	{
		// A handler registered twice for one type is called twice per message.
		handlers.computeIfAbsent(messageType, type -> new ArrayList<>()).add(handler);
	}

	@Override
	public void sendMessage(Object message)
	{
		try {
			// Works only after run has created the session and producer; a JMSException is logged
			// and not rethrown.
			producer.send(session.createTextMessage(converter.toXML(message)));
		} catch (JMSException e) {
			log.error("Cannot send " + message, e);
		}
	}

	@Override
	public Broker getBroker()
	{
		return broker;
	}

	@Override
	public String getBrokerUsername()
	{
		return broker.getUsername();
	}

	@Override
	public Instant getBaseTime()
	{
		return competition.getSimulationBaseTime();
	}

	@Override
	public int getUsageRecordLength()
	{
		// The bootstrap timeslot count is what is reported as the length of a usage record.
		return competition.getBootstrapTimeslotCount();
	}

	@Override
	public List<String> getBrokerList()
	{
		return competition.getBrokers();
	}
}
