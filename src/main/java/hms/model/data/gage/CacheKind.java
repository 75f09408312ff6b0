package hms.model.data.gage;

/**
 * What {@link TimeSeriesCache} keeps for a series source.
 */
enum CacheKind {
	/** The open reader of the series. */
	HMS_TIME_SERIES,
	/** The units and data type of the series. */
	METADATA
}
