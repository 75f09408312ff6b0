package hms.model.met.depthArea;

import hms.model.Parameter;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.util.List;

/**
 * Precipitation the user specifies: each subbasin takes the depths of one gage as its average
 * precipitation.
 */
public class SpecifiedAveragePrecip extends GagePrecipMethod
{
	/**
	 * @param parent the meteorologic model
	 * @param gages the model's gages
	 */
	SpecifiedAveragePrecip(MeteorologicModel parent, PrecipGageGroup gages)
	{
		super(parent, gages);
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 * @param gages the gages of the copy's model
	 */
	SpecifiedAveragePrecip(SpecifiedAveragePrecip source, MeteorologicModel parent, PrecipGageGroup gages)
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
		return copyParameter(List.of(), name, decimals, PrecipMethodType.SPECIFIED_AVERAGE);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.SPECIFIED_AVERAGE;
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new SpecifiedAverageSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new SpecifiedAverageSubbasinData((SpecifiedAverageSubbasinData) from, station, this);
	}
}
