/*
 * A time series that also carries basin elements by index and a value map keyed by time in
 * milliseconds, both taken from its builder.
 */
package hms.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement;
import hms.model.data.DataStore;

import java.util.List;
import java.util.Map;

public class BasinSeries extends TimeSeriesData
{

	private final List<BasinElement> basins;

	private final Map<Long, Double> valuesByTime;

	BasinSeries(BasinSeriesBuilder builder)
	{
		super(builder);

		basins = builder.basins;
		valuesByTime = builder.valuesByTime;
	}

	public BasinElement basinAt(int id)
	{
		return basins.get(id);
	}

	public HecDouble valueAt(final HecTime date)
	{
		HecDouble result = new HecDouble();
		
		// A time with no entry gives NaN, so the returned HecDouble is left unset instead of set;
		// either way it gets the expression precision.
		double value = valuesByTime.getOrDefault(date.getTimeInMillis(), Double.NaN);

		if (!Double.isNaN(value))
		{
			result.set(value);
		}
		result.setPrecision(DataStore.getSettings().getExpressionDigits());
		return result;
	}
}
