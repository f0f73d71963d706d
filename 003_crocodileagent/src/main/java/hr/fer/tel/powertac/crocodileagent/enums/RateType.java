package hr.fer.tel.powertac.crocodileagent.enums;

/**
 * Kinds of rate that RateCreator builds: fixed or variable, for the whole week, the weekend or the
 * work week.
 */
public enum RateType
{
	FIXED_WEEK,
	FIXED_WEEKEND,
	FIXED_WORKWEEK,
	VARIABLE_WEEK,
	VARIABLE_WORKWEEK
}
