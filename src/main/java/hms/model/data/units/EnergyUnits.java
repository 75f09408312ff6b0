package hms.model.data.units;

import tech.units.indriya.unit.Units;

/**
 * Energy flux, such as radiation, in watts per square metre.
 */
public class EnergyUnits extends UnitSet {

	public EnergyUnits() {
		super(Units.WATT.divide(Units.SQUARE_METRE));
	}
}
