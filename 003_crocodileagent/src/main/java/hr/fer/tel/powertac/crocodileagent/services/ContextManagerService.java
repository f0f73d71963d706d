/*
 * Receives server messages for the broker and files them in ContextManagerRepo, keyed by timeslot
 * where one applies. initialize must run first: it stores the broker and registers this object for
 * five message types, each handled by a matching handleMessage overload. Bank transactions are
 * filed under the timeslot holding their posting time, while cash positions and distribution
 * reports go under the current timeslot from TimeslotRepo. The server Properties message is parsed
 * into a CompetitionConfiguration, stored, and then handed to every Spring bean that implements
 * CompetitionConfigurationAdaptable.
 */
package hr.fer.tel.powertac.crocodileagent.services;

import hr.fer.tel.powertac.crocodileagent.core.log.LogService;
import hr.fer.tel.powertac.crocodileagent.domain.CompetitionConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.CompetitionConfigurationAdaptable;
import hr.fer.tel.powertac.crocodileagent.interfaces.Finish;
import hr.fer.tel.powertac.crocodileagent.interfaces.Initializable;
import hr.fer.tel.powertac.crocodileagent.repos.ContextManagerRepo;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.powertac.common.BankTransaction;
import org.powertac.common.CashPosition;
import org.powertac.common.Competition;
import org.powertac.common.msg.DistributionReport;
import org.powertac.common.repo.TimeslotRepo;
import org.powertac.common.spring.SpringApplicationContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContextManagerService implements Initializable, Finish
{
	private static Logger log = Logger.getLogger(ContextManagerService.class);

	BrokerContext master;

	// ------------------------ Service variables -------------------------

	@Autowired
	private ContextManagerRepo contextManagerRepo;

	@Autowired
	private LogService logService;

	@Autowired
	private TimeslotRepo timeslotRepo;

	// ------------------------- Data

	private double cash = 0.0;

	@Override
	public void initialize(BrokerContext broker)
	{
		master = broker;

		// register for desired message types
		for (Class<?> clazz : Arrays.asList(
				BankTransaction.class,
				CashPosition.class,
				DistributionReport.class,
				Competition.class,
				Properties.class
				))
		{
			broker.registerMessageHandler(this, clazz);
		}
	}

	/**
	 * Stores the bank transaction under the timeslot it was posted in.
	 */
	public void handleMessage(BankTransaction btx)
	{
		// findByInstant maps the posting instant to the timeslot that contains it, so a
		// transaction is filed by when it was posted, not by when the message was handled.
		contextManagerRepo.addBankTransaction(timeslotRepo.findByInstant(btx.getPostedTime()), btx);
	}

	/**
	 * Stores the cash position under the current timeslot and remembers the balance.
	 */
	public void handleMessage(CashPosition cp)
	{
		// Filed under whatever timeslot is current when the message is handled; no timestamp is
		// taken from the message itself.
		contextManagerRepo.addCashPosition(timeslotRepo.currentTimeslot(), cp);
		this.cash = cp.getBalance(); //TODO: is this necessary?
	}

	/**
	 * Stores the distribution report under the current timeslot.
	 */
	public void handleMessage(DistributionReport dr)
	{
		contextManagerRepo.addDistributionReport(timeslotRepo.currentTimeslot(), dr);
	}

	/**
	 * Called when Competition is received.
	 */
	public void handleMessage(Competition comp)
	{
		contextManagerRepo.setCompetition(comp);

		// Besides the repo copy, the Competition class holds it statically as the current
		// competition for code that reads it from there.
		Competition.setCurrent(comp);
	}

	/**
	 * Server props are passed via this callback.
	 */
	public void handleMessage(Properties serverProps)
	{
		// A new configuration is built for each Properties message, so any setting whose key is
		// absent keeps the CompetitionConfiguration default and is not merged with an earlier
		// message.
		CompetitionConfiguration competitionConfiguration = new CompetitionConfiguration();
		// Keys are matched case-insensitively against nine known names and all other keys are
		// skipped, e.g. "Accounting.AccountingService.BankInterest" with value "0.05" sets
		// bankInterest to 0.05. Double.valueOf throws NumberFormatException on a value that is not
		// a number, which ends the handler before anything is stored or adapted.
		for (String key : serverProps.stringPropertyNames())
		{
			if (key.equalsIgnoreCase("tariffmarket.tariffMarketService.revocationFee"))
			{
				competitionConfiguration.setRevocationFee(Double.valueOf(serverProps.getProperty(key)));
			}
			else if (key.equalsIgnoreCase("auctioneer.auctionService.sellerSurplusRatio"))
			{
				competitionConfiguration.setSellerSurplusRatio(Double.valueOf(serverProps.getProperty(key)));

			}
			else if (key.equalsIgnoreCase("auctioneer.auctionService.defaultClearingPrice"))
			{
				competitionConfiguration.setDefaultClearingPrice(Double.valueOf(serverProps.getProperty(key)));

			}
			else if (key.equalsIgnoreCase("distributionutility.distributionUtilityService.defaultSpotPrice"))
			{
				competitionConfiguration.setDefaultSpotPrice(Double.valueOf(serverProps.getProperty(key)));

			}
			else if (key.equalsIgnoreCase("auctioneer.auctionService.defaultMargin"))
			{
				competitionConfiguration.setDefaultMargin(Double.valueOf(serverProps.getProperty(key)));

			}
			else if (key.equalsIgnoreCase("accounting.accountingService.bankInterest"))
			{
				competitionConfiguration.setBankInterest(Double.valueOf(serverProps.getProperty(key)));

			}
			else if (key.equalsIgnoreCase("distributionutility.distributionUtilityService.balancingCost"))
			{
				competitionConfiguration.setBalancingCost(Double.valueOf(serverProps.getProperty(key)));
			}
			else if (key.equalsIgnoreCase("tariffmarket.tariffMarketService.publicationFee"))
			{
				competitionConfiguration.setPublicationFee(Double.valueOf(serverProps.getProperty(key)));
			}
			else if (key.equalsIgnoreCase("distributionutility.distributionUtilityService.distributionFee"))
			{
				competitionConfiguration.setDistributionFee(Double.valueOf(serverProps.getProperty(key)));
			}
		}

		// The repo holds the new configuration before any adaptable service is called below.
		contextManagerRepo.setCompetitionConfiguration(competitionConfiguration);

		log.info(competitionConfiguration);

		adaptServicesToComeptitionConfiguration(competitionConfiguration);
	}

	/**
	 * Called after receiving all server properties.
	 */
	private void adaptServicesToComeptitionConfiguration(CompetitionConfiguration competitionConfiguration)
	{
		// Beans are looked up by type from the Spring application context at call time, so each
		// bean implementing the interface is given the same configuration object.
		List<CompetitionConfigurationAdaptable> adaptables = SpringApplicationContext.listBeansOfType(CompetitionConfigurationAdaptable.class);
		for (CompetitionConfigurationAdaptable adaptable : adaptables)
		{
			adaptable.adaptToCompetitionConfiguration(competitionConfiguration);
		}

		log.info("Adaptation to competition configuration is finished.");
	}

	/**
	 * Nothing is held that needs releasing at the end of a game.
	 */
	@Override
	public void finish()
	{
	}
}
