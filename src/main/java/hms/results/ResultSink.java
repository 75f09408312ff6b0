package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

/**
 * Receives the stored series of an element result, column by column, so that a table or graph
 * of the result can be built from them.
 */
public interface ResultSink
{
	/** The column of the computed outflow; its times are the times of the table. */
	int OUTFLOW = 0;
	/** The column of the observed flow. */
	int OBSERVED_FLOW = 1;
	/** The column of the computed stage. */
	int STAGE = 2;
	/** The column of the observed stage. */
	int OBSERVED_STAGE = 3;

	/**
	 * Takes the unit system the values are in.
	 *
	 * @param unitSystem 1 for US customary units, 2 for SI
	 */
	void setUnitSystem(int unitSystem);

	/**
	 * Takes the values of one column.
	 *
	 * @param column one of the column constants of this interface
	 * @param times the times of the values
	 * @param values the values, at least as many as there are times
	 */
	void setColumn(int column, HecTimeArray times, HecDoubleArray values);
}
