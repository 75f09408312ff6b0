package hms.model.data.units;

import tech.units.indriya.AbstractUnit;

/**
 * Parameters with no particular unit.
 */
public class DefaultUnits extends UnitSet {

	public DefaultUnits() {
		super(AbstractUnit.ONE);
	}
}
