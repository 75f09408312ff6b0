package hms.model.met.depthArea;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.met.MetStation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * A subbasin's share of a hypothetical storm: its own depth, used when the storm's depth varies
 * by subbasin, and the increments the storm computes for it over a run.
 */
public class HypotheticalStormData extends PrecipComputation
{
	private final ParameterValue depth;

	/**
	 * @param unitSystem the unit system of the storm's parameters
	 * @param station the station of the subbasin
	 */
	public HypotheticalStormData(int unitSystem, MetStation station)
	{
		super(unitSystem, station);
		depth = new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");
		depth.setUnitSystem(unitSystem);
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 */
	public HypotheticalStormData(HypotheticalStormData source, MetStation station)
	{
		super(source, station);
		depth = new ParameterValue(source.depth);
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.HYPOTHETICAL_STORM;
	}

	/**
	 * @return the subbasin's own depth, unset when the storm's depth holds for it
	 */
	public ParameterValue getDepth()
	{
		return new ParameterValue(depth);
	}

	/**
	 * @param value the subbasin's own depth, or an empty number to clear it
	 */
	public void setDepth(HecDouble value)
	{
		depth.setValue(value);
		setModified(true);
		touch();
	}

	/**
	 * Keeps the increments the storm computed for the subbasin over the run its model computes:
	 * increment k falls in the interval ending k intervals after the run's start.
	 *
	 * @param increments the increments
	 * @param count the number of increments to keep
	 * @return 0, or -1 without a run
	 */
	public int setPrecipitation(double[] increments, int count)
	{
		AbstractComputeRun run = getStation().getComputeRun();
		if (run == null)
		{
			return -1;
		}
		storeDepths(run.getStartTime(), run.getInterval(), Arrays.copyOf(increments, count));
		return 0;
	}

	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (!line.done && ParamId.fromString(line.key) == ParamId.STORM_DEPTH)
			{
				depth.setValue(line.value, depth.getPrecision());
				line.done = true;
			}
		}
	}

	@Override
	public void writeParameters(PrintWriter out)
	{
		if (depth.isDefined())
		{
			out.println("     " + ParamId.STORM_DEPTH.getInternalName() + ": " + depth.toFullPrecisionString());
		}
	}
}
