package hms.model.data;

/**
 * Where the storm total of a precipitation gage comes from.
 */
public enum RainfallSource {
	/** Not specified */
	NOT_SPECIFIED,
	/** Total specified */
	TOTAL_SPECIFIED;
}
