package hms.model.met.depthArea;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Point;

/**
 * The probable maximum storm of HMR 52: probable maximum depths for 6 to 72 hours over the storm's
 * area, laid out in an elliptical pattern whose long axis, two and a half times its short axis,
 * lies at the storm's orientation about its center. A subbasin whose centroid lies within the
 * ellipse of the storm's area takes the full depths; beyond it the depths fall off as the ratio of
 * the storm's area to the area of the ellipse through the centroid. The 6-hour increments of the
 * depth-duration curve are arranged with the largest at the peak position and the others
 * alternating after and before it, each spread evenly over its six hours.
 */
public class Hmr52Precip extends PrecipitationMethod
{
	/** the durations of the probable maximum depths, in hours */
	static final int[] HOURS = {6, 12, 24, 48, 72};
	/** the ratio of the long to the short axis of the pattern */
	private static final double AXIS_RATIO = 2.5;
	private static final List<Parameter<?>> PARAMETERS = List.of(
			new UncertaintyParameter(ParamId.STORM_CENTER_X, new ParameterValue(-1.0e9, 1.0e9, 2, UnitDimension.OTHER_DIMENSION, "", "")),
			new UncertaintyParameter(ParamId.STORM_CENTER_Y, new ParameterValue(-1.0e9, 1.0e9, 2, UnitDimension.OTHER_DIMENSION, "", "")),
			new UncertaintyParameter(ParamId.STORM_ORIENTATION, new ParameterValue(0.0, 360.0, 1, UnitDimension.NON_DIMENSIONAL, "", "")));

	private double centerX;
	private double centerY;
	private double orientation;
	private double stormArea;
	private double peakPosition = 2.0 / 3.0;
	private final double[] depths = new double[HOURS.length];

	/**
	 * @param parent the meteorologic model
	 */
	Hmr52Precip(MeteorologicModel parent)
	{
		super(parent);
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	Hmr52Precip(Hmr52Precip source, MeteorologicModel parent)
	{
		super(source, parent);
		centerX = source.centerX;
		centerY = source.centerY;
		orientation = source.orientation;
		stormArea = source.stormArea;
		peakPosition = source.peakPosition;
		System.arraycopy(source.depths, 0, depths, 0, depths.length);
	}

	/**
	 * @param name the name of a parameter
	 * @param decimals the precision of the copy
	 * @return a copy of the parameter of that name
	 */
	public static Parameter<?> createParameter(String name, int decimals)
	{
		return copyParameter(PARAMETERS, name, decimals, PrecipMethodType.HMR_52);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.HMR_52;
	}

	/**
	 * @param x the X coordinate of a point
	 * @param y the Y coordinate of a point
	 * @return the share of the probable maximum depths that falls at the point
	 */
	double spatialFactor(double x, double y)
	{
		double angle = Math.toRadians(orientation);
		double dx = x - centerX;
		double dy = y - centerY;
		double along = dx * Math.sin(angle) + dy * Math.cos(angle);
		double across = dx * Math.cos(angle) - dy * Math.sin(angle);
		double semiMajor = Math.hypot(along, across * AXIS_RATIO);
		double area = Math.PI * semiMajor * semiMajor / AXIS_RATIO;
		return area <= stormArea || area == 0.0 ? 1.0 : stormArea / area;
	}

	/**
	 * The cumulative depth at a time into the storm, interpolated linearly between the durations
	 * of the probable maximum depths, and in proportion to time before 6 hours.
	 *
	 * @param hours the time into the storm
	 * @return the depth
	 */
	double cumulativeDepth(double hours)
	{
		if (hours <= HOURS[0])
		{
			return depths[0] * Math.max(hours, 0.0) / HOURS[0];
		}
		int i = 1;
		while (i < HOURS.length - 1 && HOURS[i] < hours)
		{
			i++;
		}
		double t = Math.min(hours, HOURS[HOURS.length - 1]);
		return depths[i - 1] + (depths[i] - depths[i - 1]) * (t - HOURS[i - 1]) / (HOURS[i] - HOURS[i - 1]);
	}

	/**
	 * @param factor the share of the depths that falls on the subbasin
	 * @param interval the run's interval, in minutes
	 * @param count the number of increments, the start included
	 * @return the subbasin's increments
	 */
	double[] increments(double factor, int interval, int count)
	{
		int blocks = HOURS[HOURS.length - 1] / 6;
		double[] sorted = new double[blocks];
		for (int b = 0; b < blocks; b++)
		{
			sorted[b] = cumulativeDepth(6.0 * (b + 1)) - cumulativeDepth(6.0 * b);
		}
		Arrays.sort(sorted);
		double[] arranged = new double[blocks];
		int top = Math.min((int) Math.floor(peakPosition * blocks), blocks - 1);
		int after = top + 1;
		int before = top - 1;
		arranged[top] = sorted[blocks - 1];
		boolean next = true;
		for (int r = blocks - 2; r >= 0; r--)
		{
			if ((next && after < blocks) || before < 0)
			{
				arranged[after++] = sorted[r];
			}
			else
			{
				arranged[before--] = sorted[r];
			}
			next = !next;
		}
		double[] result = new double[count];
		double previous = 0.0;
		for (int k = 1; k < count; k++)
		{
			double minutes = Math.min(k * (double) interval, 360.0 * blocks);
			int block = (int) Math.min(minutes / 360.0, blocks - 1);
			double within = (minutes - 360.0 * block) / 360.0;
			double cumulative = 0.0;
			for (int b = 0; b < block; b++)
			{
				cumulative += arranged[b];
			}
			cumulative += arranged[block] * within;
			result[k] = factor * (cumulative - previous);
			previous = cumulative;
		}
		return result;
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new PrecipComputation(getUnitSystem(), station)
		{
			@Override
			public PrecipMethodType getPrecipType()
			{
				return PrecipMethodType.HMR_52;
			}

			@Override
			protected double[] computeDepths(LocalDateTime start, int interval, int count)
			{
				Subbasin subbasin = getStation().getBasin();
				if (subbasin == null || subbasin.getFootprint() == null)
				{
					return null;
				}
				Point centroid = subbasin.getFootprint().getCentroid();
				return increments(spatialFactor(centroid.getX(), centroid.getY()), interval, count);
			}
		};
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return createComputation(station);
	}

	/**
	 * Reads the method's block: the storm's center, orientation, area, peak position and
	 * probable maximum depths.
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
			ParamId id = ParamId.fromString(line.key);
			if (id == ParamId.STORM_CENTER_X)
			{
				centerX = Double.parseDouble(line.value.trim());
			}
			else if (id == ParamId.STORM_CENTER_Y)
			{
				centerY = Double.parseDouble(line.value.trim());
			}
			else if (id == ParamId.STORM_ORIENTATION)
			{
				orientation = Double.parseDouble(line.value.trim());
			}
			else if (id == ParamId.STORM_AREA)
			{
				stormArea = Double.parseDouble(line.value.trim());
			}
			else if (line.key.equalsIgnoreCase("PeakPosition"))
			{
				peakPosition = Double.parseDouble(line.value.trim()) / 100.0;
			}
			else if (line.key.regionMatches(true, 0, "Depth", 0, 5) && hourIndex(line.key.substring(5)) >= 0)
			{
				depths[hourIndex(line.key.substring(5))] = Double.parseDouble(line.value.trim());
			}
			else if (line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				break;
			}
			else
			{
				continue;
			}
			line.done = true;
		}
	}

	private static int hourIndex(String text)
	{
		for (int i = 0; i < HOURS.length; i++)
		{
			if (text.equals(Integer.toString(HOURS[i])))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("     " + ParamId.STORM_CENTER_X.getInternalName() + ": " + centerX);
		out.println("     " + ParamId.STORM_CENTER_Y.getInternalName() + ": " + centerY);
		out.println("     " + ParamId.STORM_ORIENTATION.getInternalName() + ": " + orientation);
		out.println("     " + ParamId.STORM_AREA.getInternalName() + ": " + stormArea);
		out.println("     Peak Position: " + peakPosition * 100.0);
		for (int i = 0; i < HOURS.length; i++)
		{
			out.println("     Depth " + HOURS[i] + ": " + depths[i]);
		}
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
	}
}
