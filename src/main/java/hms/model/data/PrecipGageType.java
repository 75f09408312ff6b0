package hms.model.data;

/**
 * How a precipitation gage records.
 */
public enum PrecipGageType {
	/** Non recording */
	NON_RECORDING,
	/** Recording */
	RECORDING,
	/** Total storm */
	TOTAL_STORM;
}
