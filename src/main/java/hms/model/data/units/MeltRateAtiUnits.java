package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Melt rate per degree-day of the antecedent temperature index, as a depth of water.
 */
public class MeltRateAtiUnits extends UnitSet {

	public MeltRateAtiUnits() {
		super(USCustomary.INCH.divide(USCustomary.RANKINE.multiply(Units.DAY)), MetricPrefix.MILLI(Units.METRE).divide(Units.KELVIN.multiply(Units.DAY)));
	}
}
