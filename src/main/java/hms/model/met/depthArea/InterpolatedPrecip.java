package hms.model.met.depthArea;

import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.interp.InterpolationSettings;
import hms.model.met.interp.InterpolationTarget;
import hms.model.met.interp.MetInterpolation;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Function;

/**
 * Interpolated precipitation: the incremental depths of precipitation gages are interpolated onto
 * the subbasins with the settings of a grid interpolator, step by step over the run, and each
 * subbasin keeps the depths that reach it.
 */
public class InterpolatedPrecip extends PrecipitationMethod implements MetInterpolation
{
	private final GridInterpolator interpolation;

	/**
	 * A subbasin's depths as the interpolation writes them: row k is the depth of the interval
	 * ending k intervals after the run's start.
	 */
	private static final class InterpolatedData extends PrecipComputation implements InterpolationTarget
	{
		private double[] rows = new double[0];

		private InterpolatedData(int unitSystem, MetStation station)
		{
			super(unitSystem, station);
		}

		@Override
		public PrecipMethodType getPrecipType()
		{
			return PrecipMethodType.INTERPOLATED;
		}

		@Override
		public synchronized void setExpectedCount(int count)
		{
			rows = new double[count];
		}

		@Override
		public synchronized void setValue(int row, float value)
		{
			if (row >= 0 && row < rows.length)
			{
				rows[row] = value;
			}
		}

		@Override
		protected synchronized double[] computeDepths(LocalDateTime start, int interval, int count)
		{
			double[] depths = new double[count];
			for (int k = 1; k < count; k++)
			{
				depths[k] = k < rows.length ? rows[k] : MISSING;
			}
			return depths;
		}
	}

	/**
	 * @param parent the meteorologic model
	 */
	InterpolatedPrecip(MeteorologicModel parent)
	{
		super(parent);
		interpolation = new GridInterpolator(GageType.PRECIP_GAGE);
	}

	/**
	 * @param source the interpolator to copy
	 * @param copy the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	InterpolatedPrecip(GridInterpolator source, PrecipitationMethod copy, MeteorologicModel parent)
	{
		super(copy, parent);
		interpolation = new GridInterpolator(source);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.INTERPOLATED;
	}

	/**
	 * @return the interpolator and its settings
	 */
	public GridInterpolator getInterpolation()
	{
		return interpolation;
	}

	@Override
	public GridInterpolator getSource()
	{
		return interpolation;
	}

	@Override
	public GageType getUnitsType()
	{
		return GageType.PRECIP_GAGE;
	}

	@Override
	public SeriesType getVariable()
	{
		return SeriesType.INCREMENTAL_PRECIP;
	}

	/**
	 * Interpolates the gages onto the stations over the run, then has each station keep its
	 * depths.
	 */
	@Override
	public int findFirstError(List<MetStation> stations, String part)
	{
		if (!stations.isEmpty())
		{
			interpolation.canReuse(stations, getModel(), getDssPath(), getProject(),
					createSeries(stations, (Function<MetStation, InterpolationTarget>) s -> (InterpolationTarget) s.getPrecipComputation()));
			interpolation.interpolate(getProject());
		}
		return super.findFirstError(stations, part);
	}

	@Override
	public int sumCounts(List<MetStation> stations)
	{
		return validateInputs(getModel(), stations) + super.sumCounts(stations);
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new InterpolatedData(getUnitSystem(), station);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new InterpolatedData(getUnitSystem(), station);
	}

	/**
	 * Reads the last modified time and the interpolation settings of the method's block; the
	 * model file reader hands this block over whole.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		applyProperties(lines);
		InterpolationSettings settings = InterpolationSettings.parse(lines);
		settings.setLastModifiedTime(getLastModifiedTime());
		addEntry(settings);
		for (ParameterLine line : lines)
		{
			if (!line.done && line.key.equalsIgnoreCase("End"))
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
		getSettings().write(out);
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		addSources(changes);
	}
}
