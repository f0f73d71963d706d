/*
 * Collects Power TAC market and weather messages as the agent receives them and turns them into
 * spreadsheet sheets on request. The add and set methods file each message into in-memory maps,
 * keyed by the timeslot it was posted in, the timeslot it is for, or both. The getters hand back
 * single entries, or the whole map of distribution transactions recorded by
 * addDistributionTransactionForCroco. generateReport later reads every map, sorts the keys with
 * TimeslotComparator and writes one row per timeslot into sheets obtained from reportService.
 * Nothing is ever removed, so each report covers everything gathered since construction.
 */
package hr.fer.tel.powertac.crocodileagent.repos;

import hr.fer.tel.powertac.crocodileagent.core.comparators.TimeslotComparator;
import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.interfaces.Reporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.NotImplementedException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.powertac.common.BalancingTransaction;
import org.powertac.common.ClearedTrade;
import org.powertac.common.DistributionTransaction;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Orderbook;
import org.powertac.common.Timeslot;
import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherReport;
import org.powertac.common.msg.MarketBootstrapData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class MarketManagerRepo implements Reporter {
	/**
	 * Number of price and MWh columns, numbered 1 to 24, in the cleared-trade and
	 * market-transaction sheets; also the base for the column offset computed from timeslot
	 * distances.
	 */
	private static final int MAX_CLEARINGS = 24;

	/**
	 * Keyed by posting timeslot; a second transaction posted in the same timeslot replaces the
	 * first.
	 */
	private Map<Timeslot, BalancingTransaction> balancingTransactions;
	/**
	 * Outer key is the target timeslot of the trade and inner key the timeslot it was posted in,
	 * so each target keeps at most one trade per posting timeslot.
	 */
	private Map<Timeslot, HashMap<Timeslot, ClearedTrade>> clearedTrades;
	private Map<Timeslot, DistributionTransaction> distributionTransactions;
	/**
	 * Filled only through addDistributionTransactionForCroco with a caller-chosen key, separately
	 * from distributionTransactions, and returned whole by getDTs; the distribution sheet does not
	 * read it.
	 */
	private HashMap<Timeslot, DistributionTransaction> distributionTransactionsForCroco;
	private MarketBootstrapData marketBootstrapData;
	/**
	 * Per target timeslot, positions in arrival order; duplicates are kept and each becomes its
	 * own column in the market position sheet.
	 */
	private Map<Timeslot, List<MarketPosition>> marketPositions;
	private Map<Timeslot, HashMap<Timeslot, MarketTransaction>> marketTransactions;
	private Map<Timeslot, HashMap<Timeslot, Orderbook>> orderBooks;
	private Map<Timeslot, WeatherReport> weatherReports;
	private Map<Timeslot, WeatherForecast> weatherForcasts;
	/**
	 * Same cleared trades as clearedTrades but keyed by target serial number as a plain list, so a
	 * repeat trade for the same posting timeslot appears twice here while the nested map keeps
	 * only the last.
	 */
	private Map<Integer, List<ClearedTrade>> tariffClearedTrades;

	/**
	 * Supplies the sheets; it is injected by Spring after construction, so generateReport only
	 * works on the managed bean and not on an instance created with new.
	 */
	@Autowired
	private ReportService reportService;

	/**
	 * Every map starts empty, so getters return null until the matching add method has been called
	 * for that key.
	 */
	public MarketManagerRepo() {
		balancingTransactions = new HashMap<Timeslot, BalancingTransaction>();
		clearedTrades = new HashMap<Timeslot, HashMap<Timeslot, ClearedTrade>>();
		distributionTransactions = new HashMap<Timeslot, DistributionTransaction>();
		distributionTransactionsForCroco = new HashMap<Timeslot, DistributionTransaction>();
		marketPositions = new HashMap<Timeslot, List<MarketPosition>>();
		marketTransactions = new HashMap<Timeslot, HashMap<Timeslot, MarketTransaction>>();
		orderBooks = new HashMap<Timeslot, HashMap<Timeslot, Orderbook>>();
		weatherReports = new HashMap<Timeslot, WeatherReport>();
		weatherForcasts = new HashMap<Timeslot, WeatherForecast>();
		tariffClearedTrades = new HashMap<Integer, List<ClearedTrade>>();
	}

	/**
	 * Returns null, not an empty list, for a serial no cleared trade has been added for.
	 */
	public List<ClearedTrade> getClearedTradesForTimeslot(int timeslotSerial) {
		return tariffClearedTrades.get(timeslotSerial);
	}

	public DistributionTransaction getDistributionTransaction(Timeslot timeslot) {
		return distributionTransactions.get(timeslot);
	}

	public DistributionTransaction getDistributionTransactionForCroco(Timeslot timeslot) {
		return distributionTransactionsForCroco.get(timeslot);
	}

	/**
	 * Hands out the live map itself, so changes made by the caller show up in this repository.
	 */
	public HashMap<Timeslot, DistributionTransaction> getDTs() {
		return distributionTransactionsForCroco;
	}

	public void addBalancingTransaction(Timeslot postedTime, BalancingTransaction transaction) {
		balancingTransactions.put(postedTime, transaction);
	}

	/**
	 * Stores the trade in two places: the nested map by target and posting timeslot, and the list
	 * by target serial number.
	 */
	public void addClearedTrade(Timeslot postedTime, ClearedTrade trade) {
		Timeslot timeslotFor = trade.getTimeslot();

		// The inner map for a target is created lazily on its first trade.
		if (!clearedTrades.containsKey(timeslotFor)) {
			clearedTrades.put(timeslotFor, new HashMap<Timeslot, ClearedTrade>());
		}

		clearedTrades.get(timeslotFor).put(postedTime, trade);
		// A missing list is created and registered before adding, so the first trade for a serial
		// starts a one-element list.
		List<ClearedTrade> listOfClearedTrades = tariffClearedTrades.get(timeslotFor.getSerialNumber());
		if (listOfClearedTrades == null) {
			listOfClearedTrades = new ArrayList<ClearedTrade>();
			tariffClearedTrades.put(timeslotFor.getSerialNumber(), listOfClearedTrades);
		}

		listOfClearedTrades.add(trade);
	}

	public void addDistributionTransaction(Timeslot postedTime, DistributionTransaction transaction) {
		distributionTransactions.put(postedTime, transaction);
	}

	/**
	 * Grouped by the timeslot named in the position itself rather than by when it arrived.
	 */
	public void addMarketPosition(MarketPosition position) {
		Timeslot timeslotFor = position.getTimeslot();

		if (!marketPositions.containsKey(timeslotFor)) {
			marketPositions.put(timeslotFor, new ArrayList<MarketPosition>());
		}

		marketPositions.get(timeslotFor).add(position);
	}

	/**
	 * Same target-then-posting layout as addClearedTrade, with a later transaction for the same
	 * pair replacing the earlier one.
	 */
	public void addMarketTransaction(Timeslot postedTime, MarketTransaction transaction) {
		Timeslot timeslotFor = transaction.getTimeslot();

		if (!marketTransactions.containsKey(timeslotFor)) {
			marketTransactions.put(timeslotFor, new HashMap<Timeslot, MarketTransaction>());
		}

		marketTransactions.get(timeslotFor).put(postedTime, transaction);
	}

	public void setMarketBootstrapData(MarketBootstrapData marketBootstrapData) {
		this.marketBootstrapData = marketBootstrapData;
	}

	public MarketBootstrapData getMarketBootstrapData() {
		return this.marketBootstrapData;
	}

	/**
	 * Stored under target and posting timeslot like cleared trades; no report sheet reads this
	 * map.
	 */
	public void addOrderbook(Timeslot postedTime, Orderbook orderbook) {
		Timeslot timeslotFor = orderbook.getTimeslot();

		if (!orderBooks.containsKey(timeslotFor)) {
			orderBooks.put(timeslotFor, new HashMap<Timeslot, Orderbook>());
		}

		orderBooks.get(timeslotFor).put(postedTime, orderbook);
	}

	/**
	 * Keyed by the report's current timeslot, so one report per timeslot survives.
	 */
	public void addWeatherReport(WeatherReport report) {
		weatherReports.put(report.getCurrentTimeslot(), report);
	}

	/**
	 * Kept one per current timeslot; no sheet is written from this map.
	 */
	public void addWeatherForecast(WeatherForecast forecast) {
		weatherForcasts.put(forecast.getCurrentTimeslot(), forecast);
	}

	@Override
	public void generateReport() {
		generateMarketBootstrapSheet();
		generateBalancingSheet();
		generateDistributionSheet();
		generateClearedTradeSheets();
		generateMarketPositionSheet();
		generateMarketTransactionSheets();
		generateWeatherReportSheet();
	}

	private void generateDistributionSheet() {
		Sheet distributionSheet = reportService.createNewSheet("distribution");

		Row header = distributionSheet.createRow(0);
		// Creating the header cells
		header.createCell(0).setCellValue("Timeslot");
		header.createCell(1).setCellValue("Charge");
		header.createCell(2).setCellValue("kWh");

		// Copying into a TreeMap with TimeslotComparator gives the rows in timeslot order, which
		// the HashMap does not.
		TreeMap<Timeslot, DistributionTransaction> sorted = new TreeMap<Timeslot, DistributionTransaction>(
				new TimeslotComparator());
		sorted.putAll(this.distributionTransactions);

		// Row 0 holds the header, so data rows start at 1 and run consecutively regardless of gaps
		// in the timeslot serials.
		int i = 1;
		for (Map.Entry<Timeslot, DistributionTransaction> entry : sorted.entrySet()) {
			Row row = distributionSheet.createRow(i);

			row.createCell(0).setCellValue(entry.getKey().getSerialNumber());
			row.createCell(1).setCellValue(entry.getValue().getCharge());
			row.createCell(2).setCellValue(entry.getValue().getKWh());
			i++;
		}
	}

	private void generateBalancingSheet() {
		Sheet balancingSheet = reportService.createNewSheet("balancing");

		Row header = balancingSheet.createRow(0);
		// Creating the header cells
		header.createCell(0).setCellValue("Timeslot");
		header.createCell(1).setCellValue("Charge");
		header.createCell(2).setCellValue("kWh");

		// Sorted the same way as the distribution sheet so rows follow timeslot order.
		TreeMap<Timeslot, BalancingTransaction> sorted = new TreeMap<Timeslot, BalancingTransaction>(
				new TimeslotComparator());
		sorted.putAll(this.balancingTransactions);

		int i = 1;
		for (Map.Entry<Timeslot, BalancingTransaction> entry : sorted.entrySet()) {
			Row row = balancingSheet.createRow(i);

			row.createCell(0).setCellValue(entry.getKey().getSerialNumber());
			row.createCell(1).setCellValue(entry.getValue().getCharge());
			row.createCell(2).setCellValue(entry.getValue().getKWh());
			i++;
		}
	}

	private void generateMarketBootstrapSheet() {
		Sheet marketBootstrapSheet = reportService.createNewSheet("marketBootstrap");

		Row header = marketBootstrapSheet.createRow(0);
		// Creating the header cells
		header.createCell(0).setCellValue("Market Price");
		header.createCell(1).setCellValue("MWh");

		// With no bootstrap data received only the header row is written.
		if (marketBootstrapData != null) {
			double[] price = marketBootstrapData.getMarketPrice();
			// Read in step with price by index, so this array must be at least as long as price.
			double[] mWh = marketBootstrapData.getMwh();

			for (int i = 0; i < price.length; i++) {
				Row row = marketBootstrapSheet.createRow(i + 1);
				row.createCell(0).setCellValue(price[i]);
				row.createCell(1).setCellValue(mWh[i]);
			}
		}
	}

	private void generateClearedTradeSheets() {

		Sheet clearingPricesSheet = reportService.createNewSheet("executionPrices");
		Sheet executionMwhSheet = reportService.createNewSheet("executionMWh");
		

		Row mWhHeader = executionMwhSheet.createRow(0);
		Row priceHeader = clearingPricesSheet.createRow(0);
		// Creating the header cells
		priceHeader.createCell(0).setCellValue("Timeslot");
		mWhHeader.createCell(0).setCellValue("Timeslot");
		// Header columns 1 to MAX_CLEARINGS label the slots that the offset below fills.
		for (int i = 1; i <= MAX_CLEARINGS; i++) {
			mWhHeader.createCell(i).setCellValue("MWh" + i);
			priceHeader.createCell(i).setCellValue("Price" + i);
		}

		
		// Each target timeslot becomes one row in both sheets, at the same row index, so the two
		// sheets stay aligned.
		TreeMap<Timeslot, HashMap<Timeslot, ClearedTrade>> sorted = new TreeMap<Timeslot, HashMap<Timeslot, ClearedTrade>>(
				new TimeslotComparator());
		sorted.putAll(this.clearedTrades);
		
		int i = 1;
		for (Map.Entry<Timeslot, HashMap<Timeslot, ClearedTrade>> entry : sorted.entrySet()) {
			Row mWhRow = executionMwhSheet.createRow(i);
			mWhRow.createCell(0).setCellValue(entry.getKey().getSerialNumber());	
			Row pricesRow = clearingPricesSheet.createRow(i);
			pricesRow.createCell(0).setCellValue(entry.getKey().getSerialNumber());

			// Posting timeslots are sorted too, though each cell position comes from the offset
			// rather than the iteration order.
			TreeMap<Timeslot, ClearedTrade> sortedTrades = new TreeMap<Timeslot, ClearedTrade>(
					new TimeslotComparator());
			sortedTrades.putAll(entry.getValue());
			
			for (Map.Entry<Timeslot, ClearedTrade> entry2 : sortedTrades.entrySet()) {

				// Column is counted back from the target timeslot by the posting timeslot
				int position = MAX_CLEARINGS - (entry.getKey().getSerialNumber() - entry2.getKey().getSerialNumber());

				pricesRow.createCell(position).setCellValue(entry2.getValue().getExecutionPrice());
				mWhRow.createCell(position).setCellValue(entry2.getValue().getExecutionMWh());
				
				
			}
			i++;
		}
	}

	private void generateMarketPositionSheet() {
		Sheet marketPositionsSheet = reportService.createNewSheet("marketPositions");

		Row header = marketPositionsSheet.createRow(0);
		header.createCell(0).setCellValue("Timeslot");
		header.createCell(1).setCellValue("Balance1");
		header.createCell(2).setCellValue("Balance2");
		header.createCell(3).setCellValue("...");
		
		// Rows follow sorted target timeslots; the header names only the first two balance columns
		// since the count per row varies.
		TreeMap<Timeslot, List<MarketPosition>> sorted = new TreeMap<Timeslot, List<MarketPosition>>(
				new TimeslotComparator());
		sorted.putAll(this.marketPositions);
		
		int i = 1, position;
		for (Map.Entry<Timeslot, List<MarketPosition>> entry : sorted.entrySet()) {
			Row row = marketPositionsSheet.createRow(i);
			row.createCell(0).setCellValue(entry.getKey().getSerialNumber());
			
			List<MarketPosition> positions = entry.getValue();
			// Positions fill columns from 1 upward in the order they were added, so a row is as
			// wide as its list.
			position = 1;
			for (MarketPosition marketPosition : positions) {
				row.createCell(position).setCellValue(marketPosition.getOverallBalance());
				position++;
			}
			i++;
		}
	}

	/**
	 * Same two-sheet layout as the cleared-trade sheets, one for prices and one for MWh, with rows
	 * aligned by index.
	 */
	private void generateMarketTransactionSheets() {
		Sheet prices = reportService.createNewSheet("marketTransactionPrices");
		Sheet mWh = reportService.createNewSheet("marketTransactionMWh");
		Row pricesHeader = prices.createRow(0);
		Row mWhHeader = mWh.createRow(0);
		pricesHeader.createCell(0).setCellValue("Timeslot");
		mWhHeader.createCell(0).setCellValue("Timeslot");
		
		for (int i = 1; i <= MAX_CLEARINGS; i++) {
			pricesHeader.createCell(i).setCellValue("Price" + i);
			mWhHeader.createCell(i).setCellValue("MWh" + i);
		}
		
		TreeMap<Timeslot, HashMap<Timeslot, MarketTransaction>> sorted = new TreeMap<Timeslot, HashMap<Timeslot, MarketTransaction>>(
			new TimeslotComparator());
		sorted.putAll(marketTransactions);
		
		int i = 1;
		for (Map.Entry<Timeslot, HashMap<Timeslot, MarketTransaction>> entry : sorted.entrySet()) {
			Row pricesRow = prices.createRow(i);
			pricesRow.createCell(0).setCellValue(entry.getKey().getSerialNumber());
			Row mWhRow = mWh.createRow(i);
			mWhRow.createCell(0).setCellValue(entry.getKey().getSerialNumber());
			TreeMap<Timeslot, MarketTransaction> sortedTrans = new TreeMap<Timeslot, MarketTransaction>(
					new TimeslotComparator());
			sortedTrans.putAll(entry.getValue());
			
			for (Map.Entry<Timeslot, MarketTransaction> trans : sortedTrans.entrySet()) {
				// Uses the same offset as the cleared-trade sheets: target 50 with a transaction
				// posted in 45 goes to column 24 - 5 = 19.
				int position = MAX_CLEARINGS - (entry.getKey().getSerialNumber() - trans.getKey().getSerialNumber());
				mWhRow.createCell(position).setCellValue(trans.getValue().getMWh());
				pricesRow.createCell(position).setCellValue(trans.getValue().getPrice());
				
				
			}
			i++;
		}
	}

	private void generateOrderbookSheet() {
		new NotImplementedException("Implementiraj metodu...");
	}

	/**
	 * One row per current timeslot with the four weather values.
	 */
	private void generateWeatherReportSheet() {
		Sheet weatherReportSheet = reportService.createNewSheet("weatherReports");
		
		Row header = weatherReportSheet.createRow(0);
		header.createCell(0).setCellValue("Timeslot");
		header.createCell(1).setCellValue("Cloud cover");
		header.createCell(2).setCellValue("Temperature");
		header.createCell(3).setCellValue("Wind Direction");
		header.createCell(4).setCellValue("Wind speed");

		
		
	
		TreeMap<Timeslot, WeatherReport> sorted = new TreeMap<Timeslot, WeatherReport>(
			new TimeslotComparator());
		sorted.putAll(this.weatherReports);
		
		int i = 1;
		for (Map.Entry<Timeslot, WeatherReport> entry : sorted.entrySet()) {
			Row row = weatherReportSheet.createRow(i);
			
			Timeslot timeslot = entry.getKey();
			// A null key is written as -1 in the timeslot column instead of a serial number.
			if (timeslot != null) {
				row.createCell(0).setCellValue(timeslot.getSerialNumber());
			} else{
				row.createCell(0).setCellValue(-1);
			}
			
			row.createCell(1).setCellValue(entry.getValue().getCloudCover());
			row.createCell(2).setCellValue(entry.getValue().getTemperature());
			row.createCell(3).setCellValue(entry.getValue().getWindDirection());
			row.createCell(4).setCellValue(entry.getValue().getWindSpeed());
			i++;
		}
		
	}

	private void generateWeatherForecastSheet() {
		throw new NotImplementedException("Implementiraj metodu!!");
	}

	/**
	 * Stores under the caller's key with no lookup of the transaction's own timeslot, replacing
	 * any earlier entry for that key.
	 */
	public void addDistributionTransactionForCroco(Timeslot ts, DistributionTransaction dt) {
		distributionTransactionsForCroco.put(ts, dt);
	}
}
