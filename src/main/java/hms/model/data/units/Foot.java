/*
 * Offers foot as the default length unit, with inch, millimetre and metre as alternatives. All
 * four are gathered into one set at construction.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class Foot implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    public Foot() {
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
        return USCustomary.FOOT;
    }

    /**
     * Returns a new set on each call; the constructor reads it only once, so later calls do not
     * change what units() returns.
     */
    public Set<Unit<?>> getExtraUnits() {
        Set<Unit<?>> extra = new HashSet<>();
        extra.add(USCustomary.INCH);
        extra.add(MetricPrefix.MILLI(Units.METRE));
        extra.add(Units.METRE);
        return extra;
    }

}
