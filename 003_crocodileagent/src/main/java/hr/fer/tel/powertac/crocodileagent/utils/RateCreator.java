package hr.fer.tel.powertac.crocodileagent.utils;

import hr.fer.tel.powertac.crocodileagent.enums.RateType;

import org.powertac.common.Rate;

public class RateCreator
{
	/**
	 * Static and shared by every call; an interruptible VARIABLE_WEEK rate uses 2.15 and 0.0 in
	 * their place, for that rate only.
	 */
	private static double maxValueMargin = 2.5;
	private static double expectedValueMargin = 1.2;

	/**
	 * Creates basic Rate based on its category
	 * 
	 * @param rateType
	 * @param margin
	 * @param price
	 * @param interruptible
	 * @return Rate object with specified parameters, or null for an unsupported rate type
	 */
	public static Rate createWeeklyRate(RateType rateType, double margin, double price,
			double interruptible)
	{
		Rate rate = new Rate();
		switch (rateType)
		{

		// Ignores interruptible and sets no day range.
		case FIXED_WEEK:
			// Sign is flipped here: price 0.1 with margin 0.2 gives a rate value of -0.12.
			rate.withValue(-1.0 * price * (1.0 + margin));
			break;
		case FIXED_WEEKEND:
			rate.withWeeklyBegin(6).withWeeklyEnd(7);
			rate.withFixed(true);
			rate.withValue(-1.0 * price * (1.0 + margin));
			if (interruptible != 0.0)
			{
				rate.withMaxCurtailment(interruptible);
			}
			break;
		case FIXED_WORKWEEK:
			rate.withWeeklyBegin(1).withWeeklyEnd(5);
			rate.withFixed(true);
			rate.withNoticeInterval(3l);
			// Margin counts 2.5 times: price 0.1, margin 0.2 gives -0.15.
			rate.withValue(-1.0 * price * (1.0 + margin * 2.5));
			if (interruptible != 0.0)
			{
				rate.withMaxCurtailment(interruptible);
			}

			break;
		case VARIABLE_WEEK:
			double maxMargin = maxValueMargin;
			double expectedMargin = expectedValueMargin;
			if (interruptible != 0.0)
			{
				rate.withMaxCurtailment(interruptible);
				maxMargin = 2.15;
				expectedMargin = 0.0;
			}
			
			rate.withFixed(false);
			rate.withNoticeInterval(3l);
			// With price 0.1, margin 0.25 and the default factors: min -0.025, max -0.1625,
			// expected mean -0.13.
			rate.withMinValue(-1.0 * price * (1.0 - margin * 3.0));
			rate.withMaxValue(-1.0 * price * (1.0 + margin * maxMargin));
			rate.withExpectedMean(-1.0 * price * (1.0 + margin * expectedMargin));
			break;
		case VARIABLE_WORKWEEK:
			if (interruptible != 0.0)
			{
				rate.withMaxCurtailment(interruptible);
			}
			rate.withWeeklyBegin(1).withWeeklyEnd(5);
			rate.withFixed(false);
			rate.withNoticeInterval(3l);
			rate.withMinValue(-1.0 * price * (1.0 - margin * 3.0));
			rate.withMaxValue(-1.0 * price * (1.0 + margin * maxValueMargin));
			rate.withExpectedMean(-1.0 * price * (1.0 + margin * expectedValueMargin));
			break;
		default:
			// Any other rate type yields null.
			rate = null;
			break;
		}
		return rate;
	}
	/**
	 * Creates basic rate based on the specified price and 
	 * the duration period 
	 * 
	 * @param start - Day start
	 * @param end   - Day end
	 * @param price - Charge price 
	 * @param interruptible - Interruptible tariff max curtailment 
	 * @return Rate with specified parameters
	 */
	public static Rate createDailyRate(int start, int end, double price,
			double interruptible)
	{
		Rate rate = new Rate();
		// The price is used as given, with no sign flip, so callers pass an already signed value.
		rate.withDailyBegin(start).withDailyEnd(end)
				.withValue(price);
		if (interruptible != 0.0)
		{
			rate.withMaxCurtailment(interruptible);
		}
		return rate;
	}
}
