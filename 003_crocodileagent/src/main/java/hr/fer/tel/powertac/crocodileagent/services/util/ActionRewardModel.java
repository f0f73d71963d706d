package hr.fer.tel.powertac.crocodileagent.services.util;

import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Action;

/**
 * The reward one bid earned and the type of the action that placed it, for the Erev-Roth
 * learning.
 */
public class ActionRewardModel
{
	private double reward;
	private Action.ActionType actionType;

	public ActionRewardModel(double reward, Action.ActionType actionType)
	{
		this.reward = reward;
		this.actionType = actionType;
	}

	public double getReward()
	{
		return reward;
	}

	public Action.ActionType getActionType()
	{
		return actionType;
	}
}
