package hr.fer.tel.powertac.crocodileagent.utils;

import hr.fer.tel.powertac.crocodileagent.services.TariffConfigHolder;
import hr.fer.tel.powertac.crocodileagent.services.TariffManagerService;

import java.util.List;

import org.powertac.common.ClearedTrade;
import org.powertac.common.config.ConfigurableValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class that calculates the prices of basic and advanced tariff
 */
@Service
public class TariffEvaluator {
	
	// range in the past for calculation
	@ConfigurableValue(valueType = "Integer", publish = true)
	private int range = 336 ;
	
	@ConfigurableValue(valueType = "Integer", publish = true)
	int bootstraoTimeslotCount = 360;
	
	private double basicTariffPrice;
	private double advancedTariffPrice;
	
	@Autowired
	private TariffManagerService tariffService;
	
	@Autowired
	private TariffConfigHolder configHolder;
	
	public void calculatePrices(int timeslotIndex)
	{
		basicTariffPrice = calculateArithmeticPrice(timeslotIndex);
		advancedTariffPrice = calculateArithmeticExecutionPrice(timeslotIndex);
	
	}
	
	public void setLatePrices(double price)
	{
		double dTprice = tariffService.calcuateDistributionPrice();
		// A NaN distribution price falls back to 0.015, and one outside 0 to 0.1 falls back to
		// 0.04.
		if (Double.isNaN(dTprice))
			dTprice = 0.015;
		if (dTprice < 0 || dTprice > 0.1)
			dTprice = 0.04;
		
		// Rescales only the part above the distribution price: removes dTprice, divides by
		// getMultiplier2(), multiplies by price, then adds dTprice back. With 0.09, 0.04, 2 and
		// 1.5 the result is 0.0775. It reads the stored basic price, so calculatePrices must run
		// first.
		basicTariffPrice = ((basicTariffPrice - dTprice) / configHolder.getMultiplier2())* price + dTprice;
	}
	
	public double getBasicTariffPrice()
	{
		return basicTariffPrice;
	}
	
	public double getAdvancedTariffPrice()
	{
		return advancedTariffPrice;
	}
	
	/**
	 * Calculate arithmetic price for all timeslots in range
	 * @param timeslotIndex number of timeslot
	 * @return price of the basic tariff
	 */
	private double calculateArithmeticPrice(int timeslotIndex)
	{
		// uses cleared trades and cleared trades mw and price, weighted average 
		double arithmeticPrice = 10;
		// The mean market price, per MWh like the average, only acts as a floor in the bootstrap
		// branch.
		double marketPrice = tariffService.getMarketManager().getMeanMarketPrice();
		// The window is the last range timeslots only when the current serial number exceeds range
		// + 360 (696 with 336). Otherwise it covers every timeslot from timeslotIndex down to just
		// above bootstraoTimeslotCount.
		if (tariffService.getTimeslotRepo().currentSerialNumber() - range > 360){
			// take last x timeslots to calculate 
			double sumOfPower= 1;
			double sumOfAritmeticPrice = 0;
			for (int i = timeslotIndex; i > timeslotIndex-range; i--){
				
				List<ClearedTrade> listOfClearedTrades = tariffService.getMarketManagerRepo().getClearedTradesForTimeslot(i);
				if (listOfClearedTrades != null) {
					for (ClearedTrade clearedPrice : listOfClearedTrades){
						sumOfPower += clearedPrice.getExecutionMWh();
						sumOfAritmeticPrice += clearedPrice.getExecutionPrice() * clearedPrice.getExecutionMWh();
					} 
				}
			}
			// sumOfPower starts at 1, so with no trades this gives 0 instead of NaN.
			arithmeticPrice = sumOfAritmeticPrice/sumOfPower;
		}
		else{ // take all timeslots starting from bootstrap
			double sumOfPower= 1;
			double sumOfAritmeticPrice = 0;
			for (int i = timeslotIndex; i > bootstraoTimeslotCount; i--){
				
				List<ClearedTrade> listOfClearedTrades = tariffService.getMarketManagerRepo().getClearedTradesForTimeslot(i);
				if (listOfClearedTrades != null) {
					for (ClearedTrade clearedPrice : listOfClearedTrades){
						sumOfPower += clearedPrice.getExecutionMWh();
						sumOfAritmeticPrice += clearedPrice.getExecutionPrice() * clearedPrice.getExecutionMWh();
					} 
				}
			}
			arithmeticPrice = sumOfAritmeticPrice/sumOfPower;
			if (arithmeticPrice < marketPrice)
				arithmeticPrice = marketPrice;
		}
		double dTprice = tariffService.calcuateDistributionPrice();
		if (Double.isNaN(dTprice))
			dTprice = 0.015;
		if (dTprice < 0 || dTprice > 0.1)
			dTprice = 0.04;
		// Averages below 25, including 0, are replaced by getMultiplier().
		if (arithmeticPrice == 0 || arithmeticPrice < 25)
			arithmeticPrice = configHolder.getMultiplier() ;
		// Example: 50 / 1000 * 2 + 0.04 = 0.14.
		return arithmeticPrice/1000 * configHolder.getMultiplier2() + dTprice;
	}
	
	
	/**
	 * Calculate arithmetic execution price for all timeslots in range
	 * @param timeslotIndex number of timeslot
	 * @return price of the advanced tariff
	 */
	private double calculateArithmeticExecutionPrice(int timeslotIndex)
	{
		// uses cleared trades prices, arithmetic average 
		double arithmeticExecutionPrice  = 10;
		double marketPrice = tariffService.getMarketManager().getMeanMarketPrice();
		if (tariffService.getTimeslotRepo().currentSerialNumber() - range > 360){
			// take last x timeslots to calculate 
			double sumOfAritmeticPrice = 0;
			for (int i = timeslotIndex; i > timeslotIndex-range; i--){
				
				List<ClearedTrade> listOfClearedTrades = tariffService.getMarketManagerRepo().getClearedTradesForTimeslot(i);
				if (listOfClearedTrades != null) {
					for (ClearedTrade clearedPrice : listOfClearedTrades){
						sumOfAritmeticPrice += clearedPrice.getExecutionPrice();
					} 
				}
			}
			// This divides the plain price sum by range, not by the number of trades.
			arithmeticExecutionPrice = sumOfAritmeticPrice / range;
		}
		else{ // take all timeslots starting from bootstrap
			double sumOfAritmeticPrice = 0;
			for (int i = timeslotIndex; i > bootstraoTimeslotCount; i--){
				
				List<ClearedTrade> listOfClearedTrades = tariffService.getMarketManagerRepo().getClearedTradesForTimeslot(i);
				if (listOfClearedTrades != null) {
					for (ClearedTrade clearedPrice : listOfClearedTrades){
						sumOfAritmeticPrice += clearedPrice.getExecutionPrice();
					} 
				}
			}
			// The first timeslot after the bootstrap has an empty window: its average is 0, not 0/0.
			arithmeticExecutionPrice = sumOfAritmeticPrice / Math.max(1, timeslotIndex - bootstraoTimeslotCount);
			if (arithmeticExecutionPrice < marketPrice)
				arithmeticExecutionPrice = marketPrice;
		}
		// A zero average falls back to 40, which is returned as 0.04.
		if (arithmeticExecutionPrice == 0)
			arithmeticExecutionPrice = 40;	
		return arithmeticExecutionPrice/1000;
	}

}
