package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Liquid water held in a snowpack, as a depth of water.
 */
public class LiquidWaterContentUnits extends UnitSet {

	public LiquidWaterContentUnits() {
		super(USCustomary.INCH, MetricPrefix.MILLI(Units.METRE));
	}
}
