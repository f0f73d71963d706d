/*
 * Writes reporting sheets from the agent's tariff, customer, subscription, energy and strategy
 * data held in a TariffManagerRepo. Each public method asks the repo's report service for a new
 * named sheet, writes a header in row 0, then fills later rows from one or more repo maps, or from
 * its arguments in the subscription case. The methods are independent and can be called in any
 * order; they share only the repo and the tariffRates field. Rows follow the iteration order of
 * the source maps, so unordered maps give unordered rows.
 */
package hr.fer.tel.powertac.crocodileagent.repos;

import hr.fer.tel.powertac.crocodileagent.strategy.Strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.powertac.common.CustomerInfo;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.enumerations.PowerType;

public class TariffReportGenerator {
	
	/**
	 * Scratch holder for the rate list of the tariff being written; it is reassigned per tariff
	 * and read only inside that same loop, so nothing carries over between calls.
	 */
	private List<Rate> tariffRates;
	private TariffManagerRepo repo;
	
	public TariffReportGenerator(TariffManagerRepo repo) {
		this.repo = repo;
	}
	
	/**
	 * Writes one row per power type, starting at row 1, with the type and the size of its
	 * competing-tariff list in column 0.
	 */
	public void generateCompetingMyTariffReportSheet() {
		Sheet competingMyTariffReportSheet = repo.getReportService().createNewSheet("CompetingMyTariff");
		Row header = competingMyTariffReportSheet.createRow(0);
		header.createCell(0).setCellValue("Moje tarife");
		header.createCell(1).setCellValue("Strane tarife");
		
		int i = 1;
		for (Entry<PowerType, List<TariffSpecification>> entry : repo.getCompetingTariffs().entrySet()) {
			Row row = competingMyTariffReportSheet.createRow(i);
			PowerType type = entry.getKey();
			List<TariffSpecification> tariffs = entry.getValue(); 
			row.createCell(0).setCellValue(type.toString() + ", broj tarifa: " + tariffs.size());
			
			i++;
		}
		
	}
	
	/**
	 * Each customer gets a pair of columns: the timeslot key at index i and the first value of
	 * that timeslot's list at i+1. So the first customer uses columns 0 and 1 and the second uses
	 * 2 and 3, with the customer's name above the first column of its pair. Each list must be
	 * non-empty, because get(0) is read.
	 */
	public void generateCustomerEnergyUsageSheet() {
		Sheet CustomerEnergyUsageSheet = repo.getReportService().createNewSheet("CustomerEnergyUsage");
		Row header = CustomerEnergyUsageSheet.createRow(0);
		// Rows are created in advance because the fill loop uses getRow, which gives null for rows
		// never created. With 100 timeslots the bound is 130.0, so rows 1 to 129 exist. Each
		// customer's map must have no more entries than that.
		for(int j=1; j < 1.3*repo.getTimeslotRepo().count(); j++) {
			CustomerEnergyUsageSheet.createRow(j);
		}
		int i = 0;
		for (Entry<CustomerInfo, TreeMap<Integer, ArrayList<Double>>> entry : repo.getCustomerEnergyUsage().entrySet()) {
			header.createCell(i).setCellValue(entry.getKey().getName());
			int k=1;
			for(Entry<Integer, ArrayList<Double>> entry1 : entry.getValue().entrySet()) {
				Row row = CustomerEnergyUsageSheet.getRow(k);
				row.createCell(i).setCellValue(entry1.getKey());
				row.createCell(i+1).setCellValue(entry1.getValue().get(0));
				k++;
			}
			i = i+2;
		}
		
	}

	/**
	 * Same two-columns-per-customer layout as the usage sheet, but each timeslot maps to a single
	 * Double instead of a list.
	 */
	public void generatePredictedCustomerEnergyUsageSheet() {
		Sheet PredictedCustomerEnergyUsageSheet = repo.getReportService().createNewSheet("PredictedCustomerEnergyUsage");
		Row header = PredictedCustomerEnergyUsageSheet.createRow(0);
		// Pre-creates the rows that getRow reads below, up to 1.3 times the timeslot count, the
		// same bound as the usage sheet.
		for(int j=1; j < 1.3*repo.getTimeslotRepo().count(); j++) {
			PredictedCustomerEnergyUsageSheet.createRow(j);
		}
		int i = 0;
		for (Entry<CustomerInfo, TreeMap<Integer,Double>> entry : repo.getCurrentCustomerUsage().entrySet()) {
			header.createCell(i).setCellValue(entry.getKey().getName());
			int k=1;
			for(Entry<Integer, Double> entry1 : entry.getValue().entrySet()) {
				Row row = PredictedCustomerEnergyUsageSheet.getRow(k);
				row.createCell(i).setCellValue(entry1.getKey());
				row.createCell(i+1).setCellValue(entry1.getValue());
				k++;
			}
			i = i+2;
		}
		
	}
	
	/**
	 * Puts each renewable production tariff in its own column: the tariff id in the header and its
	 * Double value in row 1. Rows 2 to 4 are created but stay empty.
	 */
	public void generateProductionEnergySheet() {
		
		Sheet ProductionEnergySheet = repo.getReportService().createNewSheet("ProductionEnergySheet");
		Row header = ProductionEnergySheet.createRow(0);
		for(int j=1; j < 5; j++) {
			ProductionEnergySheet.createRow(j);
		}
		int i = 0;
		for(Entry<TariffSpecification, Double> entry : repo.getRenewableProductionTariffs().entrySet()) {
			header.createCell(i).setCellValue(entry.getKey().getId());
			Row row = ProductionEnergySheet.getRow(1);
			row.createCell(i).setCellValue(entry.getValue());
			i++;
		}
	}
	
	/**
	 * Columns 0 to 6 hold tariff terms and revenue. Rate blocks of six cells start at column 8, so
	 * rate n begins at 8+6n: 8, 14 and 20 for the three labelled blocks. OtherRevenue is in column
	 * 26, and superseded ids start at column 27.
	 */
	public void generateTariffRevenueReportSheet() {
		Sheet TariffRevenueReportSheet = repo.getReportService().createNewSheet("TariffRevenue");
		Row header = TariffRevenueReportSheet.createRow(0);
		header.createCell(0).setCellValue("Tariff");
		header.createCell(1).setCellValue("Published at");
		header.createCell(2).setCellValue("minDuration");
		header.createCell(3).setCellValue("periodicPayment");
		header.createCell(4).setCellValue("signupPayment");
		header.createCell(5).setCellValue("earlyWithdrawalPayment");
		
		header.createCell(6).setCellValue("Revenue");
		header.createCell(7).setCellValue("RATES");
		header.createCell(8).setCellValue("RateID");
		header.createCell(9).setCellValue("isFixed");
		header.createCell(10).setCellValue("minValue");
		header.createCell(11).setCellValue("maxValue");
		header.createCell(12).setCellValue("expectedMean");
		header.createCell(13).setCellValue("maxCurtailment");
		header.createCell(14).setCellValue("RateID");
		header.createCell(15).setCellValue("isFixed");
		header.createCell(16).setCellValue("minValue");
		header.createCell(17).setCellValue("maxValue");
		header.createCell(18).setCellValue("expectedMean");
		header.createCell(19).setCellValue("maxCurtailment");
		header.createCell(20).setCellValue("RateID");
		header.createCell(21).setCellValue("isFixed");
		header.createCell(22).setCellValue("minValue");
		header.createCell(23).setCellValue("maxValue");
		header.createCell(24).setCellValue("expectedMean");
		header.createCell(25).setCellValue("maxCurtailment");
		header.createCell(27).setCellValue("Supersedes");
		
		header.createCell(26).setCellValue("OtherRevenue");
		
		int i = 1;
		for (Entry<TariffSpecification, Double> entry : repo.getTariffSpecRevenue().entrySet()) {
			Row row = TariffRevenueReportSheet.createRow(i);
			row.createCell(0).setCellValue(entry.getKey().getId() + "_" + entry.getKey().getPowerType());
			// Without a recorded publication timeslot, column 1 is left with no cell rather than a
			// default value.
			if(repo.getTariffPublicationTimeslot().containsKey(entry.getKey())) {
			row.createCell(1).setCellValue(repo.getTariffPublicationTimeslot().get(entry.getKey()));
			}
			row.createCell(2).setCellValue(entry.getKey().getMinDuration());
			row.createCell(3).setCellValue(entry.getKey().getPeriodicPayment());
			row.createCell(4).setCellValue(entry.getKey().getSignupPayment());
			row.createCell(5).setCellValue(entry.getKey().getEarlyWithdrawPayment());
			row.createCell(6).setCellValue(entry.getValue());
			// OtherRevenue is written only for tariffs present in the second revenue map; other
			// rows have no cell in column 26.
			if(repo.getTariffSpecRevenueOther().containsKey(entry.getKey())){
				row.createCell(26).setCellValue(repo.getTariffSpecRevenueOther().get(entry.getKey()));
			}
			row.createCell(7).setCellValue("*");
			tariffRates = entry.getKey().getRates();
			int j = 8;
			for(Rate element : tariffRates) {
				row.createCell(j).setCellValue(element.getId());
				row.createCell(j+1).setCellValue(element.isFixed());
				row.createCell(j+2).setCellValue(element.getMinValue());
				row.createCell(j+3).setCellValue(element.getMaxValue());
				row.createCell(j+4).setCellValue(element.getExpectedMean());
				row.createCell(j+5).setCellValue(element.getMaxCurtailment());
				j+=6;
			}
			// Superseded ids always start at column 27, whatever the number of rates written
			// before them.
			j = 27;
			List<Long> supersedes = entry.getKey().getSupersedes();
			if(supersedes!=null){
			for(long supersed : supersedes) {
				row.createCell(j).setCellValue(supersed);
			j++;
			}
			}
			i++;
		}
		
		// The count row goes two rows below the last tariff row. With three tariffs, rows 1 to 3
		// hold data, i ends at 4, rows 4 and 5 stay blank, and the count is in row 6.
		Row newRow = TariffRevenueReportSheet.createRow(i+2);
		newRow.createCell(0).setCellValue("Trenutacan broj tarifa:");
		newRow.createCell(1).setCellValue(repo.getMyCurrentTariffs().size());
		
	}
	
	
	
	/**
	 * Builds a grid with one row per sampled timeslot and one column per tariff, starting at
	 * column 3. Row k stands for timeslot (k+bootstrapMultiplier)*frequency. For
	 * minimumTimeslotCount 1000, bootstrapTimeslotCount 360 and frequency 10, limit is
	 * (int)(105.0)+1 = 106 and bootstrapMultiplier is 36. Row 1 is then timeslot 370 and row 106
	 * is timeslot 1420.
	 */
	public void generateSubscrionTrackSheet(HashMap<TariffSpecification, HashMap<Integer, Integer>> tariffSubscriptions, 
		 HashMap<Integer, Integer> cumulativeTariffSubscriptions, int minimumTimeslotCount, int bootstrapTimeslotCount, int frequency) {
		Sheet SubscriptionTrackSheet = repo.getReportService().createNewSheet("SubscriptionTrackSheet");
		int limit = (int)(minimumTimeslotCount*1.05/frequency)+1;
		int bootstrapMultiplier = (int)((double)bootstrapTimeslotCount/frequency);
		int j = 3;
		for(Entry<TariffSpecification, HashMap<Integer, Integer>> entry : tariffSubscriptions.entrySet()) {
			
			// The header row exists only after the first tariff's pass. The first tariff writes
			// the fixed labels plus its id in column 3, and later tariffs add only their id.
			if(SubscriptionTrackSheet.getRow(0)==null) {
			Row row = SubscriptionTrackSheet.createRow(0);
			row.createCell(0).setCellValue("Timeslot / TariffSpec");
			row.createCell(1).setCellValue("Cumulative subscription");
			row.createCell(2).setCellValue("Oscilation");
			row.createCell(j).setCellValue(entry.getKey().getId());
			}
			else {
				Row row = SubscriptionTrackSheet.getRow(0);
				row.createCell(j).setCellValue(entry.getKey().getId());
			}
			for(int k=1; k<=limit; k++) {
				
				// A missing row means this is the first tariff's pass. That pass also writes the
				// timeslot, the cumulative value and the change, so these shared columns are
				// written once per row.
				if(SubscriptionTrackSheet.getRow(k)==null) {
					Row newRow = SubscriptionTrackSheet.createRow(k);
					newRow.createCell(0).setCellValue((k+bootstrapMultiplier)*frequency);
					
					if(cumulativeTariffSubscriptions.containsKey((k+bootstrapMultiplier)*frequency)) {
						int currentValue = cumulativeTariffSubscriptions.get((k+bootstrapMultiplier)*frequency);
						newRow.createCell(1).setCellValue(currentValue);
						int previousValue = 0;
						// The change is measured against the sample one step of frequency earlier.
						// A missing earlier sample counts as 0, so the first recorded value shows
						// in full as the change.
						if(cumulativeTariffSubscriptions.containsKey((k+bootstrapMultiplier-1)*frequency)) {
						previousValue = cumulativeTariffSubscriptions.get((k+bootstrapMultiplier-1)*frequency);
						}
						newRow.createCell(2).setCellValue(currentValue - previousValue);
					}
					else {
						// -1 in both shared columns marks a timeslot with no cumulative entry,
						// unlike the tariff columns, which use 0.
						newRow.createCell(1).setCellValue(-1);
						newRow.createCell(2).setCellValue(-1);
					}
					
					// A tariff with no count at this sampled timeslot gets 0 in its column.
					if(entry.getValue().containsKey((k+bootstrapMultiplier)*frequency)) {
					newRow.createCell(j).setCellValue(entry.getValue().get((k+bootstrapMultiplier)*frequency));
					}
					else {
						newRow.createCell(j).setCellValue(0);
					}
				}
				else {
					Row newRow = SubscriptionTrackSheet.getRow(k);
					if(entry.getValue().containsKey((k+bootstrapMultiplier)*frequency)) {
						newRow.createCell(j).setCellValue(entry.getValue().get((k+bootstrapMultiplier)*frequency));
						}
						else {
							newRow.createCell(j).setCellValue(0);
						}
				}
			}
			
			j++;
		}
	
		
	}
	
	/**
	 * Lists competing tariffs with the publication timeslot taken from the map value. Revenue is
	 * written as a dash because none is tracked for them.
	 */
	public void generateCompetingTariffReportSheet() {
		Sheet CompetingTariffReportSheet = repo.getReportService().createNewSheet("CompetingTariff");
		Row header = CompetingTariffReportSheet.createRow(0);
		header.createCell(0).setCellValue("Tariff");
		header.createCell(1).setCellValue("Published at");
		header.createCell(2).setCellValue("minDuration");
		header.createCell(3).setCellValue("periodicPayment");
		header.createCell(4).setCellValue("signupPayment");
		header.createCell(5).setCellValue("earlyWithdrawalPayment");
		
		header.createCell(6).setCellValue("Revenue");
		header.createCell(7).setCellValue("RATES");

		
		int i = 1;
		for (Entry<TariffSpecification, Integer> entry : repo.getCompetingTariffsByTimeslot().entrySet()) {
			Row row = CompetingTariffReportSheet.createRow(i);
			row.createCell(0).setCellValue(entry.getKey().getId() + "_" + entry.getKey().getPowerType());
			row.createCell(1).setCellValue(entry.getValue());
			row.createCell(2).setCellValue(entry.getKey().getMinDuration());
			row.createCell(3).setCellValue(entry.getKey().getPeriodicPayment());
			row.createCell(4).setCellValue(entry.getKey().getSignupPayment());
			row.createCell(5).setCellValue(entry.getKey().getEarlyWithdrawPayment());
			row.createCell(6).setCellValue("-");
			row.createCell(7).setCellValue("*");
			tariffRates = entry.getKey().getRates();
			int j = 8;
			for(Rate element : tariffRates) {
				// Header labels for a rate block are written whenever some tariff has a rate
				// there. The header therefore ends up with as many blocks as the tariff with the
				// most rates, and rewriting the same labels does no harm.
				header.createCell(j).setCellValue("RateID");
				header.createCell(j+1).setCellValue("isFixed");
				header.createCell(j+2).setCellValue("minValue");
				header.createCell(j+3).setCellValue("maxValue");
				header.createCell(j+4).setCellValue("expectedMean");
				header.createCell(j+5).setCellValue("maxCurtailment");
				row.createCell(j).setCellValue(element.getId());
				row.createCell(j+1).setCellValue(element.isFixed());
				row.createCell(j+2).setCellValue(element.getMinValue());
				row.createCell(j+3).setCellValue(element.getMaxValue());
				row.createCell(j+4).setCellValue(element.getExpectedMean());
				row.createCell(j+5).setCellValue(element.getMaxCurtailment());
				j+=6;
			}
			// The supersedes label goes in the first column after this tariff's rates, unless a
			// wider tariff's rate label is already there. The IDs start in that same column.
			if (header.getCell(j) == null)
				header.createCell(j).setCellValue("Superseds");
			List<Long> supersedes = entry.getKey().getSupersedes();
			if(supersedes!=null){
			for(long supersed : supersedes) {
				row.createCell(j).setCellValue(supersed);
			j++;
			}
			}
			i++;
		}
		
		
	}
	
	/**
	 * Makes a first pass over all timeslots to gather each distinct tariff id, in first-seen
	 * order, into header columns from 2 onward. The second pass writes one row per timeslot with
	 * the cumulative transaction in column 1 and each tariff's transaction under its id. A tariff
	 * absent from a given timeslot still gets a cell, filled from repo.getTransaction.
	 */
	public void generateEnergyConsumptionTrackSheet() {
		Map<Integer, HashMap<TariffSpecification, Double>> map = repo.getTariffEnergyTransaction();
		Sheet energyConsumptionTrackSheet = repo.getReportService().createNewSheet("EnergyConsumptionTrackSheet");
		Row header = energyConsumptionTrackSheet.createRow(0);
		header.createCell(0).setCellValue("Timeslot");
		header.createCell(1).setCellValue("Cumulative consumption");
		
		int i=2;
		List<Long> specIDs = new ArrayList<Long>();
		for(Integer timeslot : map.keySet()) {
			for(TariffSpecification spec : map.get(timeslot).keySet()) {
				// The list check stops a tariff that appears in several timeslots from getting a
				// second column; it is a linear scan, so cost grows with the square of the number
				// of tariffs.
				if(!specIDs.contains(spec.getId())) {
				header.createCell(i++).setCellValue(spec.getId());
				specIDs.add(spec.getId());
				}
			}
		}
		
		Row row = null;
		
		int rowCounter = 1;
		i = 2;
		for(Integer timeslot : map.keySet()) {
			row = energyConsumptionTrackSheet.createRow(rowCounter++);
			row.createCell(0).setCellValue(timeslot);
			row.createCell(1).setCellValue(repo.getCumulativeTransaction(timeslot));
			for(i=0; i<specIDs.size();i++) {
				// The id is read back from the header cell, which stores it as a double. Rounding
				// recovers the exact long for ids up to 2^53, keeping each value aligned with the
				// id above it.
				Long specID = Math.round(header.getCell(2+i).getNumericCellValue());
				row.createCell(2+i).setCellValue(repo.getTransaction(specID, timeslot));
			}
			
		}
	}
	
	/**
	 * One row per strategy in list order, holding its toString text, the timeslot from
	 * getInitiated and its grade.
	 */
	public void generateStrategiesSheet() {
		ArrayList<Strategy> strategies = repo.getStrategies();
		Sheet strategiesSheet = repo.getReportService().createNewSheet("StrategiesSheet");
		Row header = strategiesSheet.createRow(0);
		header.createCell(0).setCellValue("Strategy");
		header.createCell(1).setCellValue("Timeslot");
		header.createCell(2).setCellValue("Grade");
		
		int rowCounter = 1;
		for(Strategy strategy : strategies) {
			Row row = strategiesSheet.createRow(rowCounter++);
			row.createCell(0).setCellValue(strategy.toString());
			row.createCell(1).setCellValue(strategy.getInitiated());
			row.createCell(2).setCellValue(strategy.getGrade());
		}
		
	}
	
}
