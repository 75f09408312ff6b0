/*
 * Reverses the inch pairing: millimetre is the default unit and inch the one alternative, gathered
 * into a single set at construction.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class MillimetreAndInch implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is filled once here, so the default and the extra unit are both present before
     * units() is first called.
     */
    public MillimetreAndInch() {
        Set<Unit<?>> all = new HashSet<>();
        all.add(defaultUnit());
        all.addAll(getExtraUnits());
        allUnits = all;
    }

    @Override
    public Set<Unit<?>> units() {
        return allUnits;
    }

    @Override
    public Unit<?> defaultUnit() {
        return MetricPrefix.MILLI(Units.METRE);
    }

    public Set<Unit<?>> getExtraUnits() {
        Set<Unit<?>> extra = new HashSet<>();
        extra.add(USCustomary.INCH);
        return extra;
    }

}
