package hms.model.data.grid.timing;

/**
 * How the values of a gridded series relate to time.
 */
public enum TimeSeriesDataType {
	/** None */
	NONE;
}
