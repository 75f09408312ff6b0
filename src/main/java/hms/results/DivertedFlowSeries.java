package hms.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.DataStore;

import java.util.Map;

/**
 * Class for a computed diverted flow series for a basin element in a simulation run.
 */
public class DivertedFlowSeries extends BasinSeries
{
	/**
	 * Series of values.
	 */
	private final Map<Long, Double> values3;


	/**
	 * Creates an instance of the class.
	 */
	public DivertedFlowSeries(DivertedFlowSeriesBuilder builder)
	{
		super(builder);
		// The builder's map is kept as is; no copy is made here.
		this.values3 = builder.values;
	}


	/**
	 * Returns the value from the series at the specified time.
	 * 
	 * @return Value from the series.
	 */
	public HecDouble valueAt2(HecTime timeStep)
	{
		HecDouble result = new HecDouble();
		// Values are keyed by epoch milliseconds. A missing time, or a stored NaN, leaves the
		// result unset, but the flow precision is always applied.
		double value = values3.getOrDefault(timeStep.getTimeInMillis(), Double.NaN);
		if (!Double.isNaN(value))
		{
			result.set(value);
		} // if
		result.setPrecision(DataStore.getPrecisionSettings().getFlowDigits());

		return result;
	}
}
