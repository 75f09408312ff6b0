package hms.model.data.units;

import tech.units.indriya.AbstractUnit;

/**
 * Albedo: a fraction without unit.
 */
public class AlbedoUnits extends UnitSet {

	public AlbedoUnits() {
		super(AbstractUnit.ONE);
	}
}
