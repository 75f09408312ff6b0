package hms.model.data;

/**
 * The kinds of gage that a meteorologic model's gage group holds: precipitation gages that record
 * over time, gages that give only a storm total, and the subbasins and precipitation series that
 * the group also keeps. Readers of older files name the same kinds by other names, kept as
 * aliases.
 */
public enum PrecipGageType {
	/** A gage that gives only a total, spread over the storm by the gages around it. */
	NON_RECORDING,
	/** A gage that records precipitation over time. */
	RECORDING,
	/** A gage that gives the total of a storm. */
	TOTAL_STORM,
	/** A subbasin of the group. */
	SUBBASIN,
	/** A precipitation series of the group. */
	PRECIP_SERIES;

	/** A precipitation gage, as {@link #RECORDING}. */
	public static final PrecipGageType PRECIP_ELEMENT = RECORDING;

	/** A precipitation gage, as {@link #RECORDING}. */
	public static final PrecipGageType PRECIP_GAGE = RECORDING;

	/** As {@link #RECORDING}. */
	public static final PrecipGageType RECORDING_GAGE = RECORDING;

	/** As {@link #NON_RECORDING}. */
	public static final PrecipGageType NON_RECORDING_GAGE = NON_RECORDING;

	/** As {@link #TOTAL_STORM}. */
	public static final PrecipGageType TOTAL_STORM_GAGE = TOTAL_STORM;

	/** As {@link #SUBBASIN}. */
	public static final PrecipGageType SUBBASIN_ELEMENT = SUBBASIN;

	/** As {@link #PRECIP_SERIES}. */
	public static final PrecipGageType PRECIP_SERIES_ELEMENT = PRECIP_SERIES;
}
