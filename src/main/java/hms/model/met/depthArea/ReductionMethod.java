package hms.model.met.depthArea;

import hms.MessagePoster;
import hms.ParameterValue;
import hms.ValidationResult;
import hms.model.Parameter;
import hms.model.data.DataChangeSet;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The depth-area reduction of a precipitation method: it turns the point depths of a storm, one
 * for each duration, into the average depths over the storm's area. It keeps the area and tells
 * the area models registered with it when its parameters change.
 */
public abstract class ReductionMethod
{
	private final PrecipitationMethod precipMethod;
	private final ParameterValue area = new ParameterValue();
	private final List<ReductionListener> listeners = new ArrayList<>();

	/**
	 * @param precipMethod the precipitation method the reduction belongs to
	 */
	protected ReductionMethod(PrecipitationMethod precipMethod)
	{
		this.precipMethod = precipMethod;
	}

	/**
	 * @return the kind of reduction
	 */
	public abstract ReductionType getType();

	/**
	 * Reduces point depths to area depths.
	 *
	 * @param times the durations of the depths, in minutes
	 * @param depths the point depths, one for each duration
	 * @return the reduced depths, or null when the reduction is refused
	 */
	public abstract double[] applyReduction(double[] times, double[] depths);

	/**
	 * Writes the reduction's lines of the method's block.
	 *
	 * @param writer the writer
	 */
	public abstract void writeReport(PrintWriter writer);

	/**
	 * Reads the reduction's lines of the method's block, marking the lines it takes.
	 *
	 * @param lines the lines of the block
	 */
	public abstract void loadParameters(List<ParameterLine> lines);

	/**
	 * Checks the reduction before a run and posts a message for each problem.
	 *
	 * @param handler where the messages go
	 * @return the number of problems
	 */
	public abstract int validate(MessagePoster handler);

	/**
	 * The checks every reduction shares: an area that is given must not be negative.
	 *
	 * @return the outcome
	 */
	public ValidationResult getValidation()
	{
		if (area.isDefined() && area.value() < 0.0)
		{
			return ValidationResult.of(false, "The storm area " + area + " is negative.");
		}
		return ValidationResult.valid();
	}

	/**
	 * @return the precipitation method the reduction belongs to
	 */
	public PrecipitationMethod getPrecipMethod()
	{
		return precipMethod;
	}

	/**
	 * @param value the area of the storm
	 */
	public void setArea(ParameterValue value)
	{
		area.copyFrom(value);
	}

	/**
	 * @return the area of the storm
	 */
	public ParameterValue getArea()
	{
		return area;
	}

	/**
	 * @param precision the number of decimals the reduction's parameters keep
	 */
	public void setTimeStep(int precision)
	{
		for (Parameter<?> parameter : getParameters())
		{
			parameter.setPrecision(precision);
		}
	}

	/**
	 * @return the reduction's parameters; none here
	 */
	List<Parameter<?>> getParameters()
	{
		return List.of();
	}

	/**
	 * Counts, and renames, the reduction's references to a data set; none here.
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
	 * Adds the data sets the reduction reads to a change set; none here.
	 *
	 * @param changes the change set
	 */
	public void collectItems(DataChangeSet changes)
	{
	}

	/**
	 * Clears what the reduction computed; it keeps nothing here.
	 */
	public void reset()
	{
	}

	/**
	 * Lets go of the area models registered with the reduction.
	 */
	public void dispose()
	{
		for (ReductionListener listener : getListeners())
		{
			listener.release();
		}
	}

	/**
	 * @param listener an area model to tell of changes
	 */
	void addListener(ReductionListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * @param listener an area model to stop telling
	 */
	void removeListener(ReductionListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * @return a copy of the area models registered with the reduction
	 */
	List<ReductionListener> getListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList<>(listeners);
		}
	}
}
