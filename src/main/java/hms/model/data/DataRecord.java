package hms.model.data;

import hms.model.data.grid.DataType;

/**
 * A paired data record of the project, such as a storage-outflow table or a percent pattern,
 * known by its type and name.
 */
public abstract class DataRecord {

	/** @return the record's name */
	public abstract String getName();

	/** @return the record's type */
	public abstract DataType getType();
}
