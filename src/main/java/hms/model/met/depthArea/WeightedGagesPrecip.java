package hms.model.met.depthArea;

import hms.model.Parameter;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Precipitation from weighted gages: each subbasin weighs the total depths of its gages with depth
 * weights for its storm total, and the patterns of its recording gages with time weights for how
 * the total falls in time. Both kinds of weight are normalized by their sums.
 */
public class WeightedGagesPrecip extends GagePrecipMethod
{
	/**
	 * @param parent the meteorologic model
	 * @param gages the model's gages
	 */
	WeightedGagesPrecip(MeteorologicModel parent, PrecipGageGroup gages)
	{
		super(parent, gages);
	}

	/**
	 * @param source the method to copy
	 * @param gages the gages of the copy's model
	 * @param parent the meteorologic model of the copy
	 */
	WeightedGagesPrecip(WeightedGagesPrecip source, PrecipGageGroup gages, MeteorologicModel parent)
	{
		super(source, parent, gages);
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

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new WeightedGagesSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new WeightedGagesSubbasinData((WeightedGagesSubbasinData) from, station, this);
	}
}
