package hms.model.met.depthArea;

import hms.model.Parameter;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.util.List;

/**
 * Precipitation by inverse distance squared: each subbasin has nodes, points with a weight, and
 * the depth at a node in an interval is the mean of the depths the recording gages recorded then,
 * each weighted by the inverse square of its distance from the node; gages with no depth in the
 * interval are left out. The subbasin's depth is the weighted mean of its nodes' depths.
 */
public class InverseDistancePrecip extends GagePrecipMethod
{
	/**
	 * @param parent the meteorologic model
	 * @param gages the model's gages
	 */
	InverseDistancePrecip(MeteorologicModel parent, PrecipGageGroup gages)
	{
		super(parent, gages);
	}

	/**
	 * @param source the method to copy
	 * @param gages the gages of the copy's model
	 * @param parent the meteorologic model of the copy
	 */
	InverseDistancePrecip(InverseDistancePrecip source, PrecipGageGroup gages, MeteorologicModel parent)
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
		return copyParameter(List.of(), name, decimals, PrecipMethodType.INVERSE_DISTANCE);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.INVERSE_DISTANCE;
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new InverseDistanceSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new InverseDistanceSubbasinData((InverseDistanceSubbasinData) from, station, this);
	}
}
