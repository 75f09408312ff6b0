/*
 * Pairs a record's dew point data with the subbasin cells whose grid values are averaged for it.
 */
package hms.model.met.dewpoint;

import hms.model.basin.SubbasinCell;

import java.util.List;

class SubbasinEntry {
	final DewPointData element;
	final List<SubbasinCell> basins;

	SubbasinEntry(final DewPointData e, final List<SubbasinCell> bc) {
		this.element = e;
		this.basins = bc;
	}
}
