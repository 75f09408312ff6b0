package hms.model.data.grid.timing;

import hec.heclib.dss.DssDataType;

/**
 * How the values of a gridded record relate to time, as the user may set it for a record that
 * does not say: at instants, or averaged or summed over each period. {@link #NONE} takes what
 * the record says.
 */
public enum TimeSeriesDataType {
	/** What the record says. */
	NONE("None", null),
	/** Values at instants. */
	INSTANTANEOUS("Instantaneous", DssDataType.INST_VAL),
	/** Values averaged over each period. */
	PERIOD_AVERAGE("Period Average", DssDataType.PER_AVER),
	/** Values summed over each period. */
	PERIOD_CUMULATIVE("Period Cumulative", DssDataType.PER_CUM);

	private final String displayName;
	private final DssDataType dssDataType;

	TimeSeriesDataType(String displayName, DssDataType dssDataType) {
		this.displayName = displayName;
		this.dssDataType = dssDataType;
	}

	/** @return the name shown for this type */
	public String displayName() {
		return displayName;
	}

	/** @return the .dss data type this type sets, or null for {@link #NONE} */
	public DssDataType getDssDataType() {
		return dssDataType;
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
