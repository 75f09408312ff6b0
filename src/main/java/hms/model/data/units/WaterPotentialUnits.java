package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Soil water potential (suction), as a pressure head in inches or millimetres of water.
 */
public class WaterPotentialUnits extends UnitSet {

	public WaterPotentialUnits() {
		super(USCustomary.INCH, MetricPrefix.MILLI(Units.METRE));
	}
}
