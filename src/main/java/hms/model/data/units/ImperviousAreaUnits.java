package hms.model.data.units;

import tech.units.indriya.unit.Units;

/**
 * Impervious part of an area, in percent.
 */
public class ImperviousAreaUnits extends UnitSet {

	public ImperviousAreaUnits() {
		super(Units.PERCENT);
	}
}
