package hms.model.data;

/**
 * A precipitation series of a meteorologic model's gage group: a gage with no location of its
 * own, read from the record of the same name.
 */
public class PrecipSeries extends PrecipGage {

	/**
	 * @param id the series' name
	 * @param timeStep the interval of the group's computes, in minutes
	 * @param group the group that holds the series
	 */
	public PrecipSeries(String id, int timeStep, PrecipGageGroup group) {
		super(id, timeStep, group, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * @param original the series copied
	 * @param group the group that holds the copy
	 */
	public PrecipSeries(PrecipSeries original, PrecipGageGroup group) {
		super(original, group);
	}

	/** @return {@link PrecipGageType#PRECIP_SERIES} */
	@Override
	public PrecipGageType getGageType() {
		return PrecipGageType.PRECIP_SERIES;
	}
}
