package hms.model.met.depthArea;

import hms.ParameterValue;
import hms.model.met.MetGroupMember;

/**
 * Listens to a hypothetical storm. It registers with the storm on construction; every callback
 * does nothing, so a subclass overrides only the ones it uses. Where a change goes by two names,
 * the storm calls the first, which passes the change on to the second.
 */
public class StormListener extends MetGroupMember
{
	/**
	 * @param storm the storm to listen to
	 */
	public StormListener(HypotheticalStorm storm)
	{
		super(storm);
	}

	/** @param type the new temporal pattern */
	public void stormTypeChanged(PatternKind type)
	{
	}

	/** Called when the source of the depth changed. */
	public void precipMethodChanged()
	{
	}

	/** Called when the depth mode changed. */
	public void depthModeChanged()
	{
	}

	/** Called when the precipitation-frequency grid changed. */
	public void precipFreqGridChanged()
	{
	}

	/** Called when the computation point changed. */
	public void computationPointChanged()
	{
	}

	/** @param value the new point depth */
	public void depthChanged(ParameterValue value)
	{
	}

	/**
	 * @param type the new reduction; passed on to reductionChanged
	 */
	public void reductionTypeChanged(ReductionType type)
	{
		reductionChanged(type);
	}

	/** @param type the new reduction */
	public void reductionChanged(ReductionType type)
	{
	}

	/**
	 * @param value the new storm area; passed on to stormAreaChanged
	 */
	public void areaChanged(ParameterValue value)
	{
		stormAreaChanged(value);
	}

	/** @param value the new storm area */
	public void stormAreaChanged(ParameterValue value)
	{
	}

	/**
	 * Called when the spatial pattern type changed; passed on to spatialPatternMethodChanged.
	 */
	public void patternTypeChanged()
	{
		spatialPatternMethodChanged();
	}

	/** Called when the spatial pattern type changed. */
	public void spatialPatternMethodChanged()
	{
	}

	/** Called when the spatial pattern grid changed. */
	public void spatialPatternGridChanged()
	{
	}
}
