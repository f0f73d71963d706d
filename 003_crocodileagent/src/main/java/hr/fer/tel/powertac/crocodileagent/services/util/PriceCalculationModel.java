/*
 * Mutable carrier of the inputs and result for one dynamicPriceCalculation call. The caller fills
 * in prices, remaining tries, quantity, random source and any earlier Bidding. The calculation
 * reads these values, creates or updates the chosen Bidding and stores it back, so the same
 * instance carries the Bidding from one bid to the next.
 */
package hr.fer.tel.powertac.crocodileagent.services.util;

import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Bidding;

import java.util.Random;

import org.powertac.common.Timeslot;

/**
 * Model helper class for {@link MarketManagerHelper#dynamicPriceCalculation(PriceCalculationModel)}
 */
public class PriceCalculationModel
{
    /**
     * Floor for the computed price; the calculated price never goes below it.
     */
    private double newLimitPrice;
    private Timeslot current;
    /**
     * Must be non-zero, because the price range is divided by it.
     */
    private int remainingTries;
    /**
     * Starting point of the random price; the range runs from here toward minPrice.
     */
    private Double oldLimitPrice;
    /**
     * Shared generator that supplies the random position within the range.
     */
    private Random randomGen;
    /**
     * Null before the first bid. Once set, later calls apply the multiplier and reuse this
     * Bidding.
     */
    private Bidding chosenAction;
    private double minPrice;
    /**
     * Positive values mean buying and negative values mean selling.
     */
    private double amountNeeded;
    private Double lastRemainingTryPrice;

    public PriceCalculationModel(double newLimitPrice, double minPrice,
                                 Timeslot current, int remainingTries,
                                 Double oldLimitPrice, double amountNeeded,
                                 Random randomGen, Bidding chosenAction,
                                 Double lastRemainingTryPrice
    )
    {
        this.newLimitPrice = newLimitPrice;
        this.minPrice = minPrice;
        this.current = current;
        this.remainingTries = remainingTries;
        this.oldLimitPrice = oldLimitPrice;
        this.amountNeeded = amountNeeded;
        this.randomGen = randomGen;
        this.chosenAction = chosenAction;
        this.lastRemainingTryPrice = lastRemainingTryPrice;
    }

    public Double getLastRemainingTryPrice()
    {
        return lastRemainingTryPrice;
    }

    public void setLastRemainingTryPrice(Double lastRemainingTryPrice)
    {
        this.lastRemainingTryPrice = lastRemainingTryPrice;
    }

    public double getMinPrice()
    {
        return minPrice;
    }

    public double getAmountNeeded()
    {
        return amountNeeded;
    }

    public void setAmountNeeded(double amountNeeded)
    {
        this.amountNeeded = amountNeeded;
    }

    public void setMinPrice(double minPrice)
    {
        this.minPrice = minPrice;
    }

    public double getNewLimitPrice()
    {
        return newLimitPrice;
    }

    public void setNewLimitPrice(double newLimitPrice)
    {
        this.newLimitPrice = newLimitPrice;
    }

    public Timeslot getCurrent()
    {
        return current;
    }

    public void setCurrent(Timeslot current)
    {
        this.current = current;
    }

    public int getRemainingTries()
    {
        return remainingTries;
    }

    public void setRemainingTries(int remainingTries)
    {
        this.remainingTries = remainingTries;
    }

    public Double getOldLimitPrice()
    {
        return oldLimitPrice;
    }

    public void setOldLimitPrice(Double oldLimitPrice)
    {
        this.oldLimitPrice = oldLimitPrice;
    }

    public Random getRandomGen()
    {
        return randomGen;
    }

    public void setRandomGen(Random randomGen)
    {
        this.randomGen = randomGen;
    }

    public Bidding getChosenAction()
    {
        return chosenAction;
    }

    public void setChosenAction(Bidding chosenAction)
    {
        this.chosenAction = chosenAction;
    }
}
