package hms.model.data;

/**
 * The kinds of input field, each with the longest text it takes.
 */
public enum DataUnits2 {
	/** Choice */
	CHOICE,
	/** Combo box */
	COMBO_BOX,
	/** Connections */
	CONNECTIONS,
	/** Constant */
	CONSTANT,
	/** Date */
	DATE,
	/** Date time */
	DATE_TIME,
	/** Default */
	DEFAULT,
	/** Depth */
	DEPTH,
	/** Description */
	DESCRIPTION,
	/** Downstream */
	DOWNSTREAM,
	/** Elements */
	ELEMENTS,
	/** Export directory */
	EXPORT_DIRECTORY,
	/** File */
	FILE,
	/** File name */
	FILE_NAME,
	/** File path */
	FILE_PATH,
	/** Length */
	LENGTH,
	/** List */
	LIST,
	/** Migration path */
	MIGRATION_PATH,
	/** Name */
	NAME,
	/** Name length */
	NAME_LENGTH,
	/** Name part */
	NAME_PART,
	/** None */
	NONE,
	/** Number */
	NUMBER,
	/** Numeric */
	NUMERIC,
	/** Parameter */
	PARAMETER,
	/** Path */
	PATH,
	/** Percent */
	PERCENT,
	/** Selection */
	SELECTION,
	/** Text */
	TEXT,
	/** Time */
	TIME,
	/** Value */
	VALUE,
	/** Values */
	VALUES,
	/** Value field */
	VALUE_FIELD,
	/** Variable */
	VARIABLE;
}
