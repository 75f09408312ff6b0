package hms.model.data;

/**
 * Variables of gridded results.
 */
public enum SpatialVariableType {
	/** Undefined */
	UNDEFINED;
}
