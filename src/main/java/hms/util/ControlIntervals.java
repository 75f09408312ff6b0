/*
 * Converts between control interval lengths in minutes and their display names, which are read
 * from the message bundle by key. intervalName and intervalMinutes are inverse switch tables over
 * the same 21 lengths, from one minute to one year. Any other length gives "Unknown", and any
 * other name gives -9999. buildIntervalNames walks the multiples of a resolution through
 * intervalName, and at class load the one-minute list feeds intervalIndex, a map from each name to
 * its position.
 */
package hms.util;

import hms.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for conversion between control interval name and interval length (in minutes) and
 * static lookup tables for interval names.
 *
 */
public class ControlIntervals
{
	/**
	 * Must be declared before intervalIndex because static fields initialize in text order and
	 * buildIndex reads this list. With resolution 1 it holds all 21 names in ascending minute
	 * order.
	 */
	private static final List<String> intervalNames = buildIntervalNames(1);
	public static final Map<String, Integer> intervalIndex = buildIndex();

	private static Map<String, Integer> buildIndex()
	{
		Map<String, Integer> m = new HashMap<>();
		for (int i = 0; i < intervalNames.size(); i++)
		{
			// Position follows ascending length, so the one-hour name maps to 10, after the ten
			// names for 1 to 30 minutes.
			m.put(intervalNames.get(i), i);
		}

		return m;
	}

	public static String intervalName(int minutes)
	{
		switch (minutes)
		{
			case 1:
				return Messages.getString("Control_1min");
			case 2:
				return Messages.getString("Control_2min");
			case 3:
				return Messages.getString("Control_3min");
			case 4:
				return Messages.getString("Control_4min");
			case 5:
				return Messages.getString("Control_5min");
			case 6:
				return Messages.getString("Control_6min");
			case 10:
				return Messages.getString("Control_10min");
			case 15:
				return Messages.getString("Control_15min");
			case 20:
				return Messages.getString("Control_20min");
			case 30:
				return Messages.getString("Control_30min");
			case 60:
				return Messages.getString("Control_1hr");
			case 120:
				return Messages.getString("Control_2hr");
			case 180:
				return Messages.getString("Control_3hr");
			case 240:
				return Messages.getString("Control_4hr");
			case 360:
				return Messages.getString("Control_6hr");
			case 480:
				return Messages.getString("Control_8hr");
			case 720:
				return Messages.getString("Control_12hr");
			case 1440:
				return Messages.getString("Control_24hr");
			case 10080:
				return Messages.getString("Control_week");
			case 43200:
				return Messages.getString("Control_month");
			case 525600:
				return Messages.getString("Control_year");
			default:
				// buildIntervalNames tests for this literal text to skip lengths that have no
				// name.
				return "Unknown";
		}
	}

	public static int intervalMinutes(String intervalName)
	{
		// Returned for null and for any name that matches none of the message texts exactly.
		int minutes = -9999;
		if (intervalName == null)
			return minutes;

		if (intervalName.compareTo(Messages.getString("Control_1min")) == 0)
		{
			minutes = 1;
		}
		else if (intervalName.compareTo(Messages.getString("Control_2min")) == 0)
		{
			minutes = 2;
		}
		else if (intervalName.compareTo(Messages.getString("Control_3min")) == 0)
		{
			minutes = 3;
		}
		else if (intervalName.compareTo(Messages.getString("Control_4min")) == 0)
		{
			minutes = 4;
		}
		else if (intervalName.compareTo(Messages.getString("Control_5min")) == 0)
		{
			minutes = 5;
		}
		else if (intervalName.compareTo(Messages.getString("Control_6min")) == 0)
		{
			minutes = 6;
		}
		else if (intervalName.compareTo(Messages.getString("Control_10min")) == 0)
		{
			minutes = 10;
		}
		else if (intervalName.compareTo(Messages.getString("Control_15min")) == 0)
		{
			minutes = 15;
		}
		else if (intervalName.compareTo(Messages.getString("Control_20min")) == 0)
		{
			minutes = 20;
		}
		else if (intervalName.compareTo(Messages.getString("Control_30min")) == 0)
		{
			minutes = 30;
		}
		else if (intervalName.compareTo(Messages.getString("Control_1hr")) == 0)
		{
			minutes = 60;
		}
		else if (intervalName.compareTo(Messages.getString("Control_2hr")) == 0)
		{
			minutes = 120;
		}
		else if (intervalName.compareTo(Messages.getString("Control_3hr")) == 0)
		{
			minutes = 180;
		}
		else if (intervalName.compareTo(Messages.getString("Control_4hr")) == 0)
		{
			minutes = 240;
		}
		else if (intervalName.compareTo(Messages.getString("Control_6hr")) == 0)
		{
			minutes = 360;
		}
		else if (intervalName.compareTo(Messages.getString("Control_8hr")) == 0)
		{
			minutes = 480;
		}
		else if (intervalName.compareTo(Messages.getString("Control_12hr")) == 0)
		{
			minutes = 720;
		}
		else if (intervalName.compareTo(Messages.getString("Control_24hr")) == 0)
		{
			minutes = 1440;
		}
		else if (intervalName.compareTo(Messages.getString("Control_week")) == 0)
		{
			minutes = 10080;
		}
		else if (intervalName.compareTo(Messages.getString("Control_month")) == 0)
		{
			minutes = 43200;
		}
		else if (intervalName.compareTo(Messages.getString("Control_year")) == 0)
		{
			minutes = 525600;
		}

		return minutes;
	}

	public static List<String> buildIntervalNames(int resolutionInMinutes)
	{
		List<String> result = new ArrayList<>();
		int counter = 1;
		// The first candidate is the resolution itself, and the loop stops once a multiple passes
		// 525600, the one-year length. The list stays ascending because the multiples only grow.
		int i = resolutionInMinutes * counter;
		String name = intervalName(i);

		// collect names for multiples of the resolution up to one year
		while (i <= 525600)
		{
			// Multiples without a name are skipped. With resolution 60, counter 5 gives 300
			// minutes, which is dropped, while 360, 480, 720, 1440 and so on up to 525600 are
			// kept.
			if (!"Unknown".equals(name))
			{
				result.add(name);
			}

			counter++;
			i = resolutionInMinutes * counter;
			name = intervalName(i);
		}
		return result;
	}
}
