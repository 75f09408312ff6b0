package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the series of an element result for a {@link TimeSeriesData}: the outflow times and
 * values, and the observed flow, stage and observed stage keyed by epoch milliseconds.
 */
public class TimeSeriesBuilder implements ResultSink
{
	/** The unit system of the values: 1 for US customary, 2 for SI. */
	int dataType;
	/** The times of the outflow, in epoch milliseconds. */
	long[] times = new long[0];
	/** The outflow by time. */
	final Map<Long, Double> values = new HashMap<>();
	/** The observed flow by time. */
	final Map<Long, Double> secondaryValues = new HashMap<>();
	/** The computed stage by time. */
	final Map<Long, Double> tertiaryValues = new HashMap<>();
	/** The observed stage by time. */
	final Map<Long, Double> quaternaryValues = new HashMap<>();

	@Override
	public void setUnitSystem(int unitSystem)
	{
		dataType = unitSystem;
	}

	/**
	 * The outflow column also sets the times of the series; a repeated time keeps its last value.
	 */
	@Override
	public void setColumn(int column, HecTimeArray times, HecDoubleArray values)
	{
		Map<Long, Double> map = switch (column)
		{
			case OBSERVED_FLOW -> secondaryValues;
			case STAGE -> tertiaryValues;
			case OBSERVED_STAGE -> quaternaryValues;
			default -> this.values;
		};
		map.clear();
		int count = times.numberElements();
		if (column == OUTFLOW)
		{
			this.times = new long[count];
		}
		for (int i = 0; i < count; ++i)
		{
			long time = times.element(i).getTimeInMillis();
			if (column == OUTFLOW)
			{
				this.times[i] = time;
			}
			map.put(time, values.element(i).value());
		}
	}

	/**
	 * @return a view over this builder's arrays and maps
	 */
	public TimeSeriesData build()
	{
		return new TimeSeriesData(this);
	}
}
