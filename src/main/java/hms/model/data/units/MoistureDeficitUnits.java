package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Soil moisture deficit, as a depth of water.
 */
public class MoistureDeficitUnits extends UnitSet {

	public MoistureDeficitUnits() {
		super(USCustomary.INCH, MetricPrefix.MILLI(Units.METRE));
	}
}
