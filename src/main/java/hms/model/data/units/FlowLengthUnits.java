package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Length of a flow path, in miles, kilometres, feet or metres.
 */
public class FlowLengthUnits extends UnitSet {

	public FlowLengthUnits() {
		super(USCustomary.MILE, MetricPrefix.KILO(Units.METRE), USCustomary.FOOT, Units.METRE);
	}
}
