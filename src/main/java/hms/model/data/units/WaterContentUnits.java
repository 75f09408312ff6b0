package hms.model.data.units;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Volumetric water content: a fraction without unit, or percent.
 */
public class WaterContentUnits extends UnitSet {

	public WaterContentUnits() {
		super(AbstractUnit.ONE, Units.PERCENT);
	}
}
