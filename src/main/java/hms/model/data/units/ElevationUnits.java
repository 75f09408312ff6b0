package hms.model.data.units;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Elevation, in feet or metres.
 */
public class ElevationUnits extends UnitSet {

	public ElevationUnits() {
		super(USCustomary.FOOT, Units.METRE);
	}
}
