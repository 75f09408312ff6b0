package hms.model.data.grid.timing;

/**
 * How the values of a gridded record relate to time, as the user may set it for a record that
 * does not say: at instants, or averaged or summed over each period. {@link #NONE} takes what
 * the record says.
 */
public enum TimeSeriesDataType {
	/** What the record says. */
	NONE("None"),
	/** Values at instants. */
	INSTANTANEOUS("Instantaneous"),
	/** Values averaged over each period. */
	PERIOD_AVERAGE("Period Average"),
	/** Values summed over each period. */
	PERIOD_CUMULATIVE("Period Cumulative");

	private final String displayName;

	TimeSeriesDataType(String displayName) {
		this.displayName = displayName;
	}

	/** @return the name shown for this type */
	public String displayName() {
		return displayName;
	}

	/**
	 * @param name a name, as {@link #displayName()} gives it, or the constant's name
	 * @return the type, or {@link #NONE} when no type has that name
	 */
	public static TimeSeriesDataType fromDisplayName(String name) {
		for (TimeSeriesDataType type : values()) {
			if (type.displayName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return NONE;
	}
}
