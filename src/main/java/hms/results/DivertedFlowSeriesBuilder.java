package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the series of a diversion: its basin series and the diverted flow keyed by epoch
 * milliseconds.
 */
public class DivertedFlowSeriesBuilder extends BasinSeriesBuilder
{
	/** The diverted flow by time. */
	final Map<Long, Double> values = new HashMap<>();

	/**
	 * Adds diverted flow values; a time already held takes the new value.
	 *
	 * @param times the times of the values
	 * @param values the values, at least as many as there are times
	 * @return this builder
	 */
	public DivertedFlowSeriesBuilder addValues(HecTimeArray times, HecDoubleArray values)
	{
		for (int i = 0, size = times.numberElements(); i < size; ++i)
		{
			this.values.put(times.element(i).getTimeInMillis(), values.element(i).value());
		}
		return this;
	}

	/**
	 * @return a series over this builder's maps
	 */
	@Override
	public DivertedFlowSeries build()
	{
		return new DivertedFlowSeries(this);
	}
}
