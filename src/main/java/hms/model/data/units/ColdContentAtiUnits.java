package hms.model.data.units;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Antecedent temperature index of cold content, in degree-days. A degree-day counts temperature differences, so it is kelvin (or rankine) times day.
 */
public class ColdContentAtiUnits extends UnitSet {

	public ColdContentAtiUnits() {
		super(USCustomary.RANKINE.multiply(Units.DAY), Units.KELVIN.multiply(Units.DAY));
	}
}
