package hms.model.data;

/**
 * The month of a compute's start, by which samples drawn for computes are kept apart: computes
 * that start in the same month draw the same positions.
 */
public enum MonthGroup {
	/** January */
	JANUARY,
	/** February */
	FEBRUARY,
	/** March */
	MARCH,
	/** April */
	APRIL,
	/** May */
	MAY,
	/** June */
	JUNE,
	/** July */
	JULY,
	/** August */
	AUGUST,
	/** September */
	SEPTEMBER,
	/** October */
	OCTOBER,
	/** November */
	NOVEMBER,
	/** December */
	DECEMBER;

	/**
	 * @param month a month, 1 for January to 12 for December
	 * @return its group
	 */
	public static MonthGroup fromMonth(int month) {
		return values()[month - 1];
	}
}
