package hms.model.met.depthArea;

import hms.UnitDimension;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.DataChangeSet;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The temporal pattern of a hypothetical storm: over its duration it spreads the storm's depth,
 * reduced for the storm's area, by a cumulative fraction that rises from 0 at the start to 1 at
 * the end. Listeners registered with the pattern are told when its duration changes.
 */
public abstract class StormPattern
{
	/** the largest duration a pattern may have, ten days in minutes */
	private static final double MAX_DURATION = 14400.0;

	private final HypotheticalStorm storm;
	private final ParameterValue duration;
	private final ParameterValue depth = new ParameterValue();
	private ReductionMethod reduction;
	private final List<TemporalPatternListener> listeners = new ArrayList<>();

	/**
	 * @param storm the storm the pattern belongs to
	 * @param minutes the duration the pattern starts with, in minutes
	 */
	protected StormPattern(HypotheticalStorm storm, double minutes)
	{
		this.storm = storm;
		duration = new ParameterValue(1.0, MAX_DURATION, 0, UnitDimension.OTHER_DIMENSION, "MIN", "MIN");
		duration.setValue(minutes, 0);
	}

	/**
	 * @param source the pattern to copy
	 * @param storm the storm of the copy
	 */
	protected StormPattern(StormPattern source, HypotheticalStorm storm)
	{
		this.storm = storm;
		duration = new ParameterValue(source.duration);
	}

	/**
	 * @return the kind of pattern
	 */
	public abstract PatternKind getStormType();

	/**
	 * The cumulative fraction of the depth fallen by a time into the storm.
	 *
	 * @param minutes the time since the start of the storm, from 0 to the duration
	 * @return the fraction, from 0 to 1
	 */
	protected abstract double cumulativeFraction(double minutes);

	/**
	 * Checks the pattern before a run and posts a message for each problem.
	 *
	 * @param poster where the messages go
	 * @return the number of problems
	 */
	public abstract int validate(MessagePoster poster);

	/**
	 * @return the storm the pattern belongs to
	 */
	protected HypotheticalStorm getStorm()
	{
		return storm;
	}

	/**
	 * @return the duration of the pattern, in minutes
	 */
	public ParameterValue getDuration()
	{
		return duration;
	}

	/**
	 * @return the duration of the pattern, in whole minutes
	 */
	public int getDurationMinutes()
	{
		return (int) Math.round(duration.value());
	}

	/**
	 * Sets the duration from text and tells the listeners; a pattern of fixed duration keeps its
	 * own.
	 *
	 * @param text the duration, in minutes
	 */
	public void setDuration(String text)
	{
		if (isDurationFixed())
		{
			return;
		}
		double before = duration.value();
		duration.setValue(text, 0);
		if (duration.value() != before)
		{
			for (TemporalPatternListener listener : copyListeners())
			{
				listener.durationChanged(new ParameterValue(duration));
			}
			storm.setHidden(true);
		}
	}

	/**
	 * @return true when the duration is set by the pattern itself; false here
	 */
	public boolean isDurationFixed()
	{
		return false;
	}

	/**
	 * @return true when the pattern takes only a point depth, not the depths of a grid; false here
	 */
	public boolean isPointDepthOnly()
	{
		return false;
	}

	/**
	 * @return the depth the pattern spreads; changes to it hold for the next computation
	 */
	public ParameterValue getDepth()
	{
		return depth;
	}

	/**
	 * @param value the depth the pattern spreads
	 */
	public void setDepth(ParameterValue value)
	{
		depth.copyFrom(value);
	}

	/**
	 * @param method the reduction of the storm's depth for its area, or null for none
	 */
	public void setReduction(ReductionMethod method)
	{
		reduction = method;
	}

	/**
	 * Spreads the depth over the duration in steps of an interval: increment k falls in the
	 * interval ending k intervals after the start, and increment 0 is the start itself. The depth
	 * is first reduced for the storm's area at the pattern's duration.
	 *
	 * @param interval the interval, in minutes
	 * @return the increments
	 */
	public double[] computeIncrements(int interval)
	{
		double minutes = duration.value();
		double total = depth.value();
		if (reduction != null)
		{
			double[] reduced = reduction.applyReduction(new double[] {minutes}, new double[] {total});
			if (reduced != null)
			{
				total = reduced[0];
			}
		}
		int steps = (int) Math.ceil(minutes / interval);
		double[] increments = new double[steps + 1];
		double previous = 0.0;
		for (int k = 1; k <= steps; k++)
		{
			double fraction = cumulativeFraction(Math.min(k * (double) interval, minutes));
			increments[k] = total * (fraction - previous);
			previous = fraction;
		}
		return increments;
	}

	/**
	 * @param precision the number of decimals the pattern's parameters keep
	 */
	public void setTimeStep(int precision)
	{
		for (Parameter<?> parameter : getParameters())
		{
			parameter.setPrecision(precision);
		}
	}

	/**
	 * @return the pattern's parameters that a run may vary; none here
	 */
	public List<Parameter<?>> getParameters()
	{
		return new ArrayList<>();
	}

	/**
	 * Chooses the pattern by name; a pattern without a name ignores it.
	 *
	 * @param name the name
	 */
	public void setPattern(String name)
	{
		setPatternName(name);
	}

	/**
	 * Chooses the pattern by name; a pattern without a name ignores it.
	 *
	 * @param name the name
	 */
	public void setPatternName(String name)
	{
	}

	/**
	 * Reads the pattern's lines of the storm's block, marking the lines it takes: the duration,
	 * when the pattern's own is not fixed.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (!line.done && line.key.equalsIgnoreCase("StormDuration"))
			{
				if (!isDurationFixed())
				{
					duration.setValue(line.value, 0);
				}
				line.done = true;
			}
		}
	}

	/**
	 * Writes the pattern's lines of the storm's block: its kind and duration.
	 *
	 * @param out the writer
	 */
	public void writeReport(PrintWriter out)
	{
		out.println("     Storm Type: " + getStormType());
		out.println("     Storm Duration: " + getDurationMinutes());
	}

	/**
	 * Adds the data sets the pattern reads to a change set; none here.
	 *
	 * @param changes the change set
	 */
	public void collectItems(DataChangeSet changes)
	{
	}

	/**
	 * Counts, and renames, the pattern's references to a data set; none here.
	 *
	 * @param name the data set
	 * @param newName the new name
	 * @param type the kind of data
	 * @return the number of references
	 */
	public int applyRange(String name, String newName, DataType type)
	{
		return 0;
	}

	/**
	 * Lets go of the listeners.
	 */
	public void dispose()
	{
		for (TemporalPatternListener listener : copyListeners())
		{
			listener.detach();
		}
	}

	/**
	 * @param listener a listener to tell of changes
	 */
	void addListener(TemporalPatternListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * @param listener a listener to stop telling
	 */
	void removeListener(TemporalPatternListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * @return a copy of the listeners
	 */
	protected List<TemporalPatternListener> copyListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList<>(listeners);
		}
	}
}
