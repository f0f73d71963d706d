/*
 * Holds one clearing price with the timeslot it was for and the timeslot it cleared in. The
 * constructor does not set timeslotClearedIn, so it stays 0 until its setter is called.
 */
package hr.fer.tel.powertac.crocodileagent.services.util;

public class PriceRecord
{
    private double clearingPrice;
    private int timeslotFor;
    private int timeslotClearedIn;

    public PriceRecord(double clearingPrice, int timeslotFor) {
        this.clearingPrice = clearingPrice;
        this.timeslotFor = timeslotFor;
    }

    public double getClearingPrice()
    {
        return clearingPrice;
    }

    public void setClearingPrice(double clearingPrice)
    {
        this.clearingPrice = clearingPrice;
    }

    public int getTimeslotFor()
    {
        return timeslotFor;
    }

    public void setTimeslotFor(int timeslotFor)
    {
        this.timeslotFor = timeslotFor;
    }

    public int getTimeslotClearedIn()
    {
        return timeslotClearedIn;
    }

    public void setTimeslotClearedIn(int timeslotClearedIn)
    {
        this.timeslotClearedIn = timeslotClearedIn;
    }
}
