package hms.model.data;

import hms.model.data.grid.DataType;

/**
 * A paired data table read as text, such as a table of parameter values that a sampling method
 * draws from: each row holds an index and a value.
 */
public class ParameterValueTable extends DataRecord {

	/**
	 * @param name the table's name
	 * @param type its type
	 */
	public ParameterValueTable(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @param name the copy's name
	 * @param original the table copied
	 */
	public ParameterValueTable(String name, ParameterValueTable original) {
		super(name, original);
	}

	/**
	 * @param column 0 for the index column, 1 for the values
	 * @return the column's entries as text
	 */
	public String[] getStrings(int column) {
		return getColumn(column);
	}
}
