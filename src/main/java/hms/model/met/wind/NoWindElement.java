package hms.model.met.wind;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

/**
 * Wind speed element used when no wind speed method is selected; it supplies no values.
 *
 */
public class NoWindElement extends WindComponent
{

	/**
	 * @param parent owning record
	 * @param depth unit system of the model
	 */
	public NoWindElement(MetRecord parent, int depth)
	{
		// depth receives the model's unit system.
		super(parent, depth);
	}

	public NoWindElement(NoWindElement source, MetRecord parent)
	{
		super(source, parent);
	}

	/**
	 * @return WindSpeedMethod.NO_WIND
	 */
	@Override
	public WindSpeedMethod getSamplingMethod()
	{
		return WindSpeedMethod.NO_WIND;
	}

	/**
	 * This element has no state, so this and the other lifecycle and path setters do nothing.
	 */
	@Override
	public void prepare()
	{
	}

	/**
	 * @return {@link Float#NaN}
	 */
	@Override
	public double getDefaultValue()
	{
		// A float NaN widened to double is still NaN.
		return Float.NaN;
	}

	/**
	 * @param tw ignored
	 * @return {@link Float#NaN}
	 */
	@Override
	public double getValueAt(TimeStep tw)
	{
		return Float.NaN;
	}

	/**
	 * @param lines Ignored
	 */
	@Override
	public void readParameters(List<ParameterLine> lines)
	{
	}

	/**
	 * @param writer ignored
	 * @return 0
	 */
	@Override
	public synchronized int writeParameters(PrintWriter writer)
	{
		return 0;
	}

	/**
	 * @param basinName ignored
	 * @param modelPath ignored
	 * @param directory ignored
	 */
	@Override
	public void setPaths(String basinName, String modelPath, String directory)
	{
	}

	/**
	 * @param starttime ignored
	 * @param endTime   ignored
	 */
	@Override
	public void setTimeWindow(LocalDateTime starttime, LocalDateTime endTime, int dataInterval)
	{
	}

	@Override
	public List<HmsTimeSeries> getSeriesList(String dataSource)
	{
		// No series exist, so both lists are empty.
		return Collections.emptyList();
	}

	@Override
	public List<SeriesDescriptor> getSeriesDescriptors()
	{
		return Collections.emptyList();
	}

	public ManagedTimeSeries getNullTimeSeries()
	{
		// There is no series, so this and getManagedSeries return null.
		return null;
	}

	/**
	 * @param interval ignored
	 */
	@Override
	public void setInterval(int interval)
	{
	}

	@Override
	public void beforeCompute()
	{
	}

	@Override
	public void afterCompute()
	{
	}

	/**
	 * @param br ignored
	 */
	@Override
	public void addBasinRate(BasinRate br)
	{
	}

	/**
	 * @param tw  ignored
	 */
	@Override
	public void computeStep(TimeStep tw)
	{
	}

	/**
	 * @param br ignored
	 */
	@Override
	public void removeBasinRate(BasinRate br)
	{
	}

	/**
	 * @param tw ignored
	 */
	@Override
	public void finishStep(TimeStep tw)
	{
	}

	@Override
	public ManagedTimeSeries getManagedSeries()
	{
		return getNullTimeSeries();
	}
}
