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

	/**
	 * @param name a statistic's name as results files store it, the constant's name
	 * @return the statistic, or {@link #UNMODIFIED} for null or an unknown name
	 */
	public static StatisticType fromInternalName(String name) {
		for (StatisticType type : values()) {
			if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
				return type;
			}
		}
		return UNMODIFIED;
	}
}
