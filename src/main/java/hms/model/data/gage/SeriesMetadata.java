package hms.model.data.gage;

import hec.heclib.dss.DssDataType;

import java.util.List;

/**
 * The units and data type of a gage's series, as its record states them.
 */
final class SeriesMetadata {

	private final String units;
	private final DssDataType dataType;

	SeriesMetadata(String units, DssDataType dataType) {
		this.units = units;
		this.dataType = dataType;
	}

	/** @return the units name, empty when unknown */
	String getUnits() {
		return units;
	}

	/** @return the data type, {@link DssDataType#INVAL} when unknown */
	DssDataType getDataType() {
		return dataType;
	}

	/**
	 * Returns what the record states: its units and data type, or nothing when no record was
	 * found.
	 *
	 * @return the stated entries
	 */
	List<String> getEntries() {
		return dataType == DssDataType.INVAL ? List.of() : List.of(units, dataType.toString());
	}
}
