package hms.model.data;

/**
 * Statistics of an ensemble of series.
 */
public enum StatisticType {
	/** Maximum */
	MAXIMUM,
	/** Mean */
	MEAN,
	/** Mean minus std dev */
	MEAN_MINUS_STD_DEV,
	/** Mean plus std dev */
	MEAN_PLUS_STD_DEV,
	/** Minimum */
	MINIMUM,
	/** Unmodified */
	UNMODIFIED;
}
