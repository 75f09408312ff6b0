package hms.model.data;

/**
 * The sizes of the program's text: the columns that each kind of input field shows, and the
 * longest name a model, element or record may have (a part of a .dss pathname holds at most
 * 64 characters).
 */
public enum TextSize {
	/** Choice fields: 12 */
	CHOICE(12),
	/** Combo box fields: 12 */
	COMBO_BOX(12),
	/** Connections fields: 8 */
	CONNECTIONS(8),
	/** Constant fields: 8 */
	CONSTANT(8),
	/** Date fields: 10 */
	DATE(10),
	/** Date time fields: 16 */
	DATE_TIME(16),
	/** Default fields: 8 */
	DEFAULT(8),
	/** Depth fields: 8 */
	DEPTH(8),
	/** Description fields: 30 */
	DESCRIPTION(30),
	/** Downstream fields: 12 */
	DOWNSTREAM(12),
	/** Elements fields: 12 */
	ELEMENTS(12),
	/** Export directory fields: 30 */
	EXPORT_DIRECTORY(30),
	/** File fields: 30 */
	FILE(30),
	/** File name fields: 30 */
	FILE_NAME(30),
	/** File path fields: 30 */
	FILE_PATH(30),
	/** Length fields: 8 */
	LENGTH(8),
	/** List fields: 12 */
	LIST(12),
	/** Migration path fields: 30 */
	MIGRATION_PATH(30),
	/** Longest name of a model, element or record: 64 */
	NAME(64),
	/** Longest name of a model, element or record: 64 */
	NAME_LENGTH(64),
	/** Longest name of a project: 64 */
	NAME_PART(64),
	/** None fields: 8 */
	NONE(8),
	/** Number fields: 8 */
	NUMBER(8),
	/** Numeric fields: 8 */
	NUMERIC(8),
	/** Parameter fields: 12 */
	PARAMETER(12),
	/** Path fields: 30 */
	PATH(30),
	/** Percent fields: 8 */
	PERCENT(8),
	/** Selection fields: 12 */
	SELECTION(12),
	/** Text fields: 30 */
	TEXT(30),
	/** Time fields: 5 */
	TIME(5),
	/** Value fields: 8 */
	VALUE(8),
	/** Values fields: 8 */
	VALUES(8),
	/** Value field fields: 8 */
	VALUE_FIELD(8),
	/** Variable fields: 12 */
	VARIABLE(12);

	private final int size;

	TextSize(int size) {
		this.size = size;
	}

	/** @return the columns of the field, or the longest length */
	public int getFormat() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int format() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int get() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getValue() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int value() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getMaxLength() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int maxLength() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getOptions() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getItems() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getPattern() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getUnit() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getUnitLabel() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getUnits() {
		return size;
	}

	/** @return the size, as {@link #getFormat()} */
	public int getUnitsName() {
		return size;
	}
}
