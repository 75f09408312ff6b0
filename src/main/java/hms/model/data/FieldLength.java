package hms.model.data;

/**
 * Input fields with a length limit.
 */
public enum FieldLength {
	/** Name */
	NAME;
}
