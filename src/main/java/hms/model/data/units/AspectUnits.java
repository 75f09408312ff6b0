package hms.model.data.units;

import si.uom.NonSI;

import tech.units.indriya.unit.Units;

/**
 * Aspect: the direction a slope faces, in degrees or radians.
 */
public class AspectUnits extends UnitSet {

	public AspectUnits() {
		super(NonSI.DEGREE_ANGLE, Units.RADIAN);
	}
}
