package hms.model.data.units;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Cold content: the depth of melt water it takes to warm a snowpack to freezing.
 */
public class ColdContentUnits extends UnitSet {

	public ColdContentUnits() {
		super(USCustomary.INCH, MetricPrefix.MILLI(Units.METRE));
	}
}
