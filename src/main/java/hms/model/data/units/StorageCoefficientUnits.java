package hms.model.data.units;

import tech.units.indriya.unit.Units;

/**
 * Storage coefficient of a linear reservoir, in hours.
 */
public class StorageCoefficientUnits extends UnitSet {

	public StorageCoefficientUnits() {
		super(Units.HOUR);
	}
}
