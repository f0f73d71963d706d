package hr.fer.tel.powertac.crocodileagent.core.comparators;

import java.util.Comparator;

import org.powertac.common.Timeslot;

/**
 * Orders timeslots by serial number; a null timeslot counts as serial number -1, as the reports
 * write it.
 */
public class TimeslotComparator implements Comparator<Timeslot>
{
	@Override
	public int compare(Timeslot first, Timeslot second)
	{
		return Integer.compare(serial(first), serial(second));
	}

	private static int serial(Timeslot timeslot)
	{
		return timeslot == null ? -1 : timeslot.getSerialNumber();
	}
}
