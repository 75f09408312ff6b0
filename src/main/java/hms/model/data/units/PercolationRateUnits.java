package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Percolation rate, as a depth of water per hour.
 */
public class PercolationRateUnits extends UnitSet {

	public PercolationRateUnits() {
		super(USCustomary.INCH.divide(Units.HOUR), MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR));
	}
}
