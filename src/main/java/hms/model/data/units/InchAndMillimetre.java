/*
 * Gives inch as the default unit and millimetre as its one extra, the same pair and default as
 * Inch. The constructor combines them into one set.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchAndMillimetre implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is filled once here from defaultUnit and getExtraUnits, and units() hands back that
     * stored set.
     */
    public InchAndMillimetre() {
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
