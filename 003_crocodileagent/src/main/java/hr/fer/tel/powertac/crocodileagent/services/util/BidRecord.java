/*
 * Mutable record of one market bid: amount and price bid and cleared, the timeslot bid for and the
 * one bid in, the action type behind it, and a reward, each with a plain getter and setter.
 */
package hr.fer.tel.powertac.crocodileagent.services.util;

import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Action;

import org.powertac.common.Timeslot;

public class BidRecord
{
	private double ammountBidded;
	/**
	 * The cleared amount and price start at 0.0 in the constructor and change only through their
	 * setters.
	 */
	private double ammountCleared;
	private double priceBidded;
	private double priceCleared;

	private Timeslot timeslotBiddedFor;
	private Timeslot timeslotBiddedIn;
	/**
	 * Serial numbers are copied from the timeslots at construction and are not refreshed by
	 * setTimeslotBiddedFor or setTimeslotBiddedIn, so a timeslot change needs the matching serial
	 * setter to keep both in step.
	 */
	private int timeslotBiddedForSerial;
	private int timeslotBiddedInSerial;

	private Action.ActionType actionType;

	/**
	 * Not set by the constructor, so it stays 0.0 until setReward is called.
	 */
	private double reward;

	public BidRecord(double ammountBidded, double priceBidded, Timeslot timeslotBiddedFor, Timeslot timeslotBiddedIn
			, Action.ActionType actionType)
	{
		this.ammountBidded = ammountBidded;
		this.actionType = actionType;

		this.ammountCleared = 0.0;
		this.priceBidded = priceBidded;
		this.priceCleared = 0.0;
		this.timeslotBiddedFor = timeslotBiddedFor;
		this.timeslotBiddedIn = timeslotBiddedIn;
		// Both timeslot arguments must be non-null, because their serial numbers are read here.
		this.timeslotBiddedForSerial = timeslotBiddedFor.getSerialNumber();
		this.timeslotBiddedInSerial = timeslotBiddedIn.getSerialNumber();
	}

	public double getAmmountBidded()
	{
		return ammountBidded;
	}

	public void setAmmountBidded(double ammountBidded)
	{
		this.ammountBidded = ammountBidded;
	}

	public double getAmmountCleared()
	{
		return ammountCleared;
	}

	public void setAmmountCleared(double ammountCleared)
	{
		this.ammountCleared = ammountCleared;
	}

	public double getPriceBidded()
	{
		return priceBidded;
	}

	public void setPriceBidded(double priceBidded)
	{
		this.priceBidded = priceBidded;
	}

	public double getPriceCleared()
	{
		return priceCleared;
	}

	public void setPriceCleared(double priceCleared)
	{
		this.priceCleared = priceCleared;
	}

	public Timeslot getTimeslotBiddedFor()
	{
		return timeslotBiddedFor;
	}

	public void setTimeslotBiddedFor(Timeslot timeslotBiddedFor)
	{
		this.timeslotBiddedFor = timeslotBiddedFor;
	}

	public Timeslot getTimeslotBiddedIn()
	{
		return timeslotBiddedIn;
	}

	public void setTimeslotBiddedIn(Timeslot timeslotBiddedIn)
	{
		this.timeslotBiddedIn = timeslotBiddedIn;
	}

	public int getTimeslotBiddedForSerial()
	{
		return timeslotBiddedForSerial;
	}

	public void setTimeslotBiddedForSerial(int timeslotBiddedForSerial)
	{
		this.timeslotBiddedForSerial = timeslotBiddedForSerial;
	}

	public int getTimeslotBiddedInSerial()
	{
		return timeslotBiddedInSerial;
	}

	public void setTimeslotBiddedInSerial(int timeslotBiddedInSerial)
	{
		this.timeslotBiddedInSerial = timeslotBiddedInSerial;
	}

	public Action.ActionType getActionType()
	{
		return actionType;
	}

	public void setActionType(Action.ActionType actionType)
	{
		this.actionType = actionType;
	}

	public double getReward()
	{
		return reward;
	}

	public void setReward(double reward)
	{
		this.reward = reward;
	}
}
