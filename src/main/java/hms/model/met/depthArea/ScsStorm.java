package hms.model.met.depthArea;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.time.LocalDateTime;
import java.util.List;

/**
 * The SCS storm of older models: one of the SCS 24-hour distributions with a depth, the same for
 * every subbasin and starting with the run. Models read with it are given a hypothetical storm of
 * the same distribution and depth.
 */
public class ScsStorm extends PrecipitationMethod
{
	private static final List<Parameter<?>> PARAMETERS = List.of(new UncertaintyParameter(ParamId.STORM_DEPTH,
			new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN")));

	private ScsStormType stormType = ScsStormType.SCS_TYPE_II;
	private final ParameterValue depth;

	/**
	 * @param parent the meteorologic model
	 */
	ScsStorm(MeteorologicModel parent)
	{
		super(parent);
		depth = new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");
		depth.setUnitSystem(getUnitSystem());
	}

	/**
	 * @param name the name of a parameter
	 * @param decimals the precision of the copy
	 * @return a copy of the parameter of that name
	 */
	public static Parameter<?> createParameter(String name, int decimals)
	{
		return copyParameter(PARAMETERS, name, decimals, PrecipMethodType.SCS_STORM);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.SCS_STORM;
	}

	/**
	 * @return the SCS distribution of the storm
	 */
	public ScsStormType getStormType()
	{
		return stormType;
	}

	/**
	 * @return the depth of the storm
	 */
	public ParameterValue getDepthValue()
	{
		return new ParameterValue(depth);
	}

	/**
	 * @return the distribution as a storm pattern kind
	 */
	private PatternKind patternKind()
	{
		return switch (stormType)
		{
			case SCS_TYPE_I -> PatternKind.SCS_TYPE_I;
			case SCS_TYPE_IA -> PatternKind.SCS_TYPE_IA;
			case SCS_TYPE_III -> PatternKind.SCS_TYPE_III;
			default -> PatternKind.SCS_TYPE_II;
		};
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new PrecipComputation(getUnitSystem(), station)
		{
			@Override
			public PrecipMethodType getPrecipType()
			{
				return PrecipMethodType.SCS_STORM;
			}

			@Override
			protected double[] computeDepths(LocalDateTime start, int interval, int count)
			{
				double[] depths = new double[count];
				double previous = 0.0;
				for (int k = 1; k < count; k++)
				{
					double fraction = ScsPattern.fraction(patternKind(), Math.min(k * (double) interval, ScsPattern.DAY));
					depths[k] = depth.value() * (fraction - previous);
					previous = fraction;
				}
				return depths;
			}
		};
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return createComputation(station);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
	}
}
