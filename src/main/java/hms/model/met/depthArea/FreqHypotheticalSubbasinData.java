package hms.model.met.depthArea;

import hms.model.met.MetStation;

import java.time.LocalDateTime;

/**
 * A subbasin's share of a frequency storm: the storm is the same for every subbasin and starts
 * with the run, so the subbasin keeps no data of its own and takes the storm's increments.
 */
public class FreqHypotheticalSubbasinData extends PrecipComputation
{
	private final FreqHypotheticalPrecip storm;

	/**
	 * @param unitSystem the unit system of the storm's parameters
	 * @param station the station of the subbasin
	 * @param storm the storm
	 */
	public FreqHypotheticalSubbasinData(int unitSystem, MetStation station, FreqHypotheticalPrecip storm)
	{
		super(unitSystem, station);
		this.storm = storm;
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 * @param storm the storm of the copy
	 */
	public FreqHypotheticalSubbasinData(FreqHypotheticalSubbasinData source, MetStation station,
			FreqHypotheticalPrecip storm)
	{
		super(source, station);
		this.storm = storm;
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.FREQ_HYPOTHETICAL;
	}

	@Override
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		return storm.computeHyetograph(interval, count);
	}
}
