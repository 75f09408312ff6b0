package hms.gui.results.output;

import hms.model.data.SeriesDescriptor;

/**
 * The element and series that a row of the output controls table belongs to. Rows of the same
 * element and series, one an output interval, share a key.
 *
 * @param element    the element
 * @param timeSeries the series
 */
record RowKey(String element, SeriesDescriptor timeSeries) {

	/**
	 * @return the element
	 */
	String getElement() {
		return element;
	}

	/**
	 * @return the series
	 */
	SeriesDescriptor getTimeSeries() {
		return timeSeries;
	}
}
