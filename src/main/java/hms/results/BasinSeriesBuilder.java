package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.BasinElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the series of an element that receives flow: beside the outflow columns of
 * {@link TimeSeriesBuilder}, the combined inflow keyed by epoch milliseconds.
 */
public class BasinSeriesBuilder extends TimeSeriesBuilder
{
	/** The elements whose flow the series holds, in the order they were added. */
	final List<BasinElement> basins = new ArrayList<>();
	/** The combined inflow by time. */
	final Map<Long, Double> valuesByTime = new HashMap<>();

	/**
	 * Replaces the combined inflow; a repeated time keeps its last value.
	 *
	 * @param times the times of the inflow
	 * @param values the inflow, at least as many values as times
	 * @return this builder
	 */
	public BasinSeriesBuilder setInflow(HecTimeArray times, HecDoubleArray values)
	{
		valuesByTime.clear();
		for (int i = 0, size = times.numberElements(); i < size; ++i)
		{
			valuesByTime.put(times.element(i).getTimeInMillis(), values.element(i).value());
		}
		return this;
	}

	/**
	 * @return a series over this builder's maps
	 */
	@Override
	public BasinSeries build()
	{
		return new BasinSeries(this);
	}

	/**
	 * @return a series over this builder's maps, as {@link #build()}
	 */
	public BasinSeries buildBasinSeries()
	{
		return build();
	}
}
