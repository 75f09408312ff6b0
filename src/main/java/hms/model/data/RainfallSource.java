package hms.model.data;

/**
 * Where the storm total of a precipitation gage comes from.
 */
public enum RainfallSource {
	/** Not specified */
	NOT_SPECIFIED,
	/** Total specified */
	TOTAL_SPECIFIED;

	/**
	 * The source of a recording gage's rainfall, from the type of its record: a gage whose record
	 * is found has its total given by the record.
	 *
	 * @param recordType the record's type, 0 when no record is found
	 * @return {@link #NOT_SPECIFIED} for 0, {@link #TOTAL_SPECIFIED} otherwise
	 */
	public static RainfallSource find(int recordType) {
		return recordType == 0 ? NOT_SPECIFIED : TOTAL_SPECIFIED;
	}
}
