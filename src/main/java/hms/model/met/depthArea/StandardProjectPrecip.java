package hms.model.met.depthArea;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The standard project storm: a 96-hour storm whose depth at a subbasin is the storm's index
 * precipitation times the subbasin's transposition coefficient. Of the depth, 10, 15, 50 and 25
 * percent fall on the four days of the storm; each day's share falls evenly over its four 6-hour
 * periods, except on the third, the peak day, whose periods take 10, 15, 50 and 25 percent of the
 * day's share. Within a 6-hour period the depth falls evenly.
 */
public class StandardProjectPrecip extends PrecipitationMethod
{
	/** the storm's duration, in minutes */
	static final int DURATION = 5760;
	/** the shares of the storm's depth in its sixteen 6-hour periods */
	private static final double[] PERIODS = new double[16];

	static
	{
		double[] days = {0.10, 0.15, 0.50, 0.25};
		double[] peak = {0.10, 0.15, 0.50, 0.25};
		for (int d = 0; d < 4; d++)
		{
			for (int p = 0; p < 4; p++)
			{
				PERIODS[d * 4 + p] = days[d] * (d == 2 ? peak[p] : 0.25);
			}
		}
	}

	private final ParameterValue indexPrecipitation;

	/**
	 * @param parent the meteorologic model
	 */
	StandardProjectPrecip(MeteorologicModel parent)
	{
		super(parent);
		indexPrecipitation = new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");
		indexPrecipitation.setUnitSystem(getUnitSystem());
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	StandardProjectPrecip(StandardProjectPrecip source, MeteorologicModel parent)
	{
		super(source, parent);
		indexPrecipitation = new ParameterValue(source.indexPrecipitation);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.STANDARD_PROJECT;
	}

	/**
	 * The cumulative share of the storm's depth by a time into the storm.
	 *
	 * @param minutes the time into the storm
	 * @return the share, from 0 to 1
	 */
	static double cumulativeShare(double minutes)
	{
		double t = Math.min(Math.max(minutes, 0.0), DURATION);
		int period = (int) Math.min(t / 360.0, 15);
		double share = 0.0;
		for (int p = 0; p < period; p++)
		{
			share += PERIODS[p];
		}
		return share + PERIODS[period] * (t - period * 360.0) / 360.0;
	}

	/**
	 * @param coefficient a subbasin's transposition coefficient
	 * @param interval the interval of the run, in minutes
	 * @param count the number of increments, the start included
	 * @return the subbasin's increments
	 */
	double[] increments(double coefficient, int interval, int count)
	{
		double depth = indexPrecipitation.value() * coefficient;
		double[] result = new double[count];
		double previous = 0.0;
		for (int k = 1; k < count; k++)
		{
			double share = cumulativeShare(k * (double) interval);
			result[k] = depth * (share - previous);
			previous = share;
		}
		return result;
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new StandardProjectSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new StandardProjectSubbasinData((StandardProjectSubbasinData) from, station, this);
	}

	/**
	 * Reads the method's block: the index precipitation.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("IndexPrecipitation"))
			{
				indexPrecipitation.setValue(line.value, indexPrecipitation.getPrecision());
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				break;
			}
		}
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("     Index Precipitation: " + indexPrecipitation.toFullPrecisionString());
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
	}
}
