package hms.model.data.units;

import tech.units.indriya.AbstractUnit;

/**
 * Crop coefficient: a ratio without unit.
 */
public class CropCoefficientUnits extends UnitSet {

	public CropCoefficientUnits() {
		super(AbstractUnit.ONE);
	}
}
