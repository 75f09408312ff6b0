package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.data.ChangeEvent2;
import hms.model.data.DataChange;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageType;
import hms.model.data.SeriesGroup2;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetModel2;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Precipitation from weighted gages: each subbasin weighs the total depths of its gages with depth
 * weights for its storm total, and the patterns of its recording gages with time weights for how
 * the total falls in time. Both kinds of weight are normalized by their sums.
 */
public class WeightedGagesPrecip extends PrecipitationMethod
{
	/** inches per millimetre, for gage series, which are read in millimetres */
	private static final double INCHES_PER_MM = 1.0 / 25.4;

	private final SeriesGroup2 gages;

	/**
	 * @param parent the meteorologic model
	 * @param gages the model's gages
	 */
	WeightedGagesPrecip(MetModel2 parent, SeriesGroup2 gages)
	{
		super(parent);
		this.gages = gages;
	}

	/**
	 * @param source the method to copy
	 * @param gages the gages of the copy's model
	 * @param parent the meteorologic model of the copy
	 */
	WeightedGagesPrecip(WeightedGagesPrecip source, SeriesGroup2 gages, MetModel2 parent)
	{
		super(source, parent);
		this.gages = gages;
	}

	/**
	 * The method has no parameter a run may vary, so every name is unknown.
	 *
	 * @param name the name of a parameter
	 * @param decimals the precision of the copy
	 * @return never
	 */
	public static Parameter<?> createParameter(String name, int decimals)
	{
		return copyParameter(List.of(), name, decimals, PrecipMethodType.WEIGHTED_GAGES);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.WEIGHTED_GAGES;
	}

	/**
	 * @param name the name of a gage
	 * @return the gage of the model, or null
	 */
	PrecipGage findGage(String name)
	{
		return gages == null ? null : gages.findSeries(name);
	}

	/**
	 * The depths a gage recorded over a window, in the model's units; depth 0 is the start.
	 *
	 * @param gage the gage
	 * @param start the start of the window
	 * @param end the end of the window
	 * @return the depths, or null when none could be read
	 */
	double[] readGage(PrecipGage gage, LocalDateTime start, LocalDateTime end)
	{
		gage.setStartTime(start);
		gage.setEndTime(end);
		double[] values = gage.getValues(getModel().isMissingDataToDefault());
		if (values == null)
		{
			return null;
		}
		double[] result = values.clone();
		if (getUnitSystem() != 2)
		{
			for (int i = 0; i < result.length; i++)
			{
				if (StringUtil.isValid(result[i]))
				{
					result[i] *= INCHES_PER_MM;
				}
			}
		}
		return result;
	}

	/**
	 * The storm total of a gage: the total given for it, or the sum of what it recorded, in the
	 * model's units.
	 *
	 * @param gage the gage
	 * @param start the start of the window
	 * @param end the end of the window
	 * @return the total, or the missing marker
	 */
	double gageTotal(PrecipGage gage, LocalDateTime start, LocalDateTime end)
	{
		if (gage.getTotalPrecip().isDefined())
		{
			return gage.getTotalPrecip().value();
		}
		double[] values = readGage(gage, start, end);
		if (values == null)
		{
			return PrecipComputation.MISSING;
		}
		return sum(values, getModel().isMissingDataToDefault());
	}

	/**
	 * @param values depths whose depth 0 is the start and left out
	 * @param allowMissing true to skip missing depths, false to make the sum missing
	 * @return the sum, or the missing marker
	 */
	static double sum(double[] values, boolean allowMissing)
	{
		double total = 0.0;
		for (int i = 1; i < values.length; i++)
		{
			if (!StringUtil.isValid(values[i]) || values[i] < 0.0)
			{
				if (!allowMissing)
				{
					return PrecipComputation.MISSING;
				}
			}
			else
			{
				total += values[i];
			}
		}
		return total;
	}

	/**
	 * @param gage a gage
	 * @return true when the gage records over time
	 */
	static boolean isRecording(PrecipGage gage)
	{
		return gage.getGageType() == PrecipGageType.RECORDING;
	}

	@Override
	public PrecipComputation createComputation(MetModel station)
	{
		return new WeightedGagesSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetModel station, SeriesGroup2 parent)
	{
		return new WeightedGagesSubbasinData((WeightedGagesSubbasinData) from, station, this);
	}

	/**
	 * Reads the method's block, which holds nothing of its own beyond its end line.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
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
		out.println("End:");
		return super.writeReport(out);
	}

	/**
	 * Posts that a subbasin's gage is missing or has no data.
	 *
	 * @param subbasin the subbasin
	 * @param gage the gage
	 */
	void reportGage(String subbasin, String gage)
	{
		postMessage(24252, new Object[] {gage, subbasin}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	}

	@Override
	public void collectItems(ChangeEvent2 changes)
	{
		if (gages != null)
		{
			for (PrecipGage gage : gages.getSeriesList())
			{
				if (gage.getDataset() != null)
				{
					changes.add(new DataChange(changes, gage.getName(), GageType.PRECIP_GAGE, gage.getDataset()));
				}
			}
		}
	}
}
