/*
 * Also pairs inch as the default with millimetre as the alternative, gathered into a two-member
 * set when the object is built.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchMillimetre implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is built once here; getExtraUnits creates a fresh set per call, but units() keeps
     * returning this one.
     */
    public InchMillimetre() {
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
        return USCustomary.INCH;
    }

    public Set<Unit<?>> getExtraUnits() {
        Set<Unit<?>> extra = new HashSet<>();
        extra.add(MetricPrefix.MILLI(Units.METRE));
        return extra;
    }

}
