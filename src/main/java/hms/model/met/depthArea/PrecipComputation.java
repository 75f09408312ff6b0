package hms.model.met.depthArea;

import hec.heclib.dss.HecTimeSeriesBase;

import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.HmsTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetStation;
import hms.model.project.AbstractComputeRun;
import hms.model.project.TimeWindow;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * The precipitation of one subbasin under a precipitation method: the data the method keeps for
 * the subbasin, and the incremental depths it computes from them over a run. Depth k of the
 * series falls in the interval that ends k intervals after the start of the run, so depth 0
 * stands for the start itself; a time step's depth is read from the depths that end inside it.
 */
public abstract class PrecipComputation extends MetComponent
{
	/** the marker of a missing value */
	protected static final double MISSING = -3.4028234663852886E38;

	private final int unitSystem;
	private double[] values;
	private LocalDateTime seriesStart;
	private int seriesInterval;
	private ZonedDateTime startTime = DateTimes.minDateTime;
	private TimeWindow timeWindow;

	/**
	 * @param unitSystem the unit system of the method's parameters
	 * @param station the station of the subbasin
	 */
	protected PrecipComputation(int unitSystem, MetStation station)
	{
		super(station, 0);
		this.unitSystem = unitSystem;
	}

	/**
	 * Copies the data of a computation for another station; computed depths are not copied.
	 *
	 * @param source the computation to copy
	 * @param station the station of the copy
	 */
	protected PrecipComputation(PrecipComputation source, MetStation station)
	{
		super(source, station);
		this.unitSystem = source.unitSystem;
		this.startTime = source.startTime;
	}

	/**
	 * @return the precipitation method the computation belongs to
	 */
	public abstract PrecipMethodType getPrecipType();

	/**
	 * @return the station of the subbasin
	 */
	public MetStation getStation()
	{
		return (MetStation) getParent();
	}

	/**
	 * @return the name of the subbasin
	 */
	public String getSubbasinName()
	{
		return getStation().getName();
	}

	/**
	 * @return the unit system of the method's parameters
	 */
	public int getUnitSystem()
	{
		return unitSystem;
	}

	/**
	 * Checks the subbasin's data before a run and posts a message for each problem.
	 *
	 * @return the number of problems; none here
	 */
	public int getCount()
	{
		return 0;
	}

	/**
	 * Computes the subbasin's depths over the window of the run its model computes, scaled by a
	 * factor.
	 *
	 * @param scale the factor every depth is multiplied by
	 * @return 0 on success, negative when the depths could not be computed
	 */
	public int compute(double scale)
	{
		AbstractComputeRun run = getStation().getComputeRun();
		if (run == null)
		{
			return -1;
		}
		LocalDateTime start = run.getStartTime();
		int interval = run.getInterval();
		int count = (int) (Duration.between(start, run.getEndTime()).toMinutes() / interval) + 1;
		double[] depths = computeDepths(start, interval, count);
		if (depths == null)
		{
			return -1;
		}
		if (scale != 1.0)
		{
			for (int i = 0; i < depths.length; i++)
			{
				if (StringUtil.isValid(depths[i]))
				{
					depths[i] *= scale;
				}
			}
		}
		storeDepths(start, interval, depths);
		return 0;
	}

	/**
	 * Computes the depths of the subbasin for a run: depth k falls in the interval ending k
	 * intervals after the start. Without data of its own the subbasin gets no precipitation.
	 *
	 * @param start the start of the run
	 * @param interval the interval of the run, in minutes
	 * @param count the number of depths, the start included
	 * @return the depths, or null when they could not be computed
	 */
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		return new double[count];
	}

	/**
	 * Keeps a series of depths.
	 *
	 * @param start the time of depth 0
	 * @param interval the interval between depths, in minutes
	 * @param depths the depths
	 */
	protected synchronized void storeDepths(LocalDateTime start, int interval, double[] depths)
	{
		seriesStart = start;
		seriesInterval = interval;
		values = depths;
	}

	/**
	 * The depth of a time step: the sum of the depths that end inside it, or the share of the
	 * depth whose interval holds it when the step is shorter than the interval.
	 *
	 * @param step the time step
	 * @return the depth, or the missing marker when no depth covers the step
	 */
	public synchronized double getValue(TimeStep step)
	{
		if (values == null || seriesInterval <= 0)
		{
			return MISSING;
		}
		long fromStart = Duration.between(seriesStart, step.getStart()).toMinutes();
		int length = step.getInterval();
		if (length < seriesInterval)
		{
			int index = (int) Math.floorDiv(fromStart, seriesInterval) + 1;
			double value = valueAt(index);
			return StringUtil.isValid(value) ? value * length / seriesInterval : MISSING;
		}
		int first = (int) Math.floorDiv(fromStart, seriesInterval) + 1;
		int last = (int) Math.floorDiv(fromStart + length, seriesInterval);
		double sum = 0.0;
		for (int index = first; index <= last; index++)
		{
			double value = valueAt(index);
			if (!StringUtil.isValid(value))
			{
				return MISSING;
			}
			sum += value;
		}
		return sum;
	}

	private double valueAt(int index)
	{
		return index >= 0 && index < values.length ? values[index] : MISSING;
	}

	/**
	 * @return the computed depths, or null before a compute
	 */
	public synchronized double[] getDepths()
	{
		return values == null ? null : values.clone();
	}

	/**
	 * Drops the computed depths, so that the next run computes them again.
	 */
	public synchronized void reset()
	{
		values = null;
	}

	/**
	 * Drops the computed depths; see reset.
	 */
	public void clearCache()
	{
		reset();
	}

	/**
	 * The data the computation reads changed: its depths are computed again.
	 *
	 * @param event the change
	 */
	public void handleChange(DataChangeSet event)
	{
		if (event != null && !event.isEmpty())
		{
			setModified(true);
			reset();
		}
	}

	/**
	 * @return the time the subbasin's parameters last changed
	 */
	public ZonedDateTime getParameterTime()
	{
		return getLastModifiedTime2();
	}

	/**
	 * @return the latest time of the data the computation reads
	 */
	public ZonedDateTime getDataTime()
	{
		return latestDataTime();
	}

	/**
	 * @param time the time the computation's data begin
	 */
	public void setStartTime(ZonedDateTime time)
	{
		startTime = time;
	}

	/**
	 * @return the time the computation's data begin
	 */
	public ZonedDateTime getStartTime()
	{
		return startTime;
	}

	/**
	 * @param window the window the computation's depths are wanted over
	 */
	public void setTimeWindow(TimeWindow window)
	{
		timeWindow = window;
	}

	/**
	 * @return the window the computation's depths are wanted over, or null
	 */
	public TimeWindow getTimeWindow()
	{
		return timeWindow;
	}

	/**
	 * The series the depths are written as: B part the subbasin, C part incremental
	 * precipitation, E part the run's interval and F part the tag of the run's output.
	 *
	 * @return the series, with no values
	 */
	public HmsTimeSeries getTimeSeries()
	{
		int interval = seriesInterval;
		AbstractComputeRun run = getStation().getComputeRun();
		if (run != null)
		{
			interval = run.getInterval();
		}
		HmsTimeSeries series = new HmsTimeSeries();
		String ePart = interval > 0 ? HecTimeSeriesBase.getEPartFromInterval(interval) : "";
		series.setPathname("//" + getSubbasinName() + "/PRECIP-INC//" + ePart + "/"
				+ getStation().getDssPath().fPart() + "/");
		return series;
	}

	/**
	 * Reads the subbasin's data of the method from the lines of its block, marking the lines it
	 * takes; a method without subbasin data takes none.
	 *
	 * @param lines the lines of the subbasin's block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
	}

	/**
	 * Writes the subbasin's data of the method as lines of its block; a method without subbasin
	 * data writes none.
	 *
	 * @param out the writer
	 */
	public void writeParameters(PrintWriter out)
	{
	}
}
