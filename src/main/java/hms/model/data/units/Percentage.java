/*
 * Makes the pure number one the default and offers percent as the alternative. For example, 0.25
 * in ONE corresponds to 25 percent.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public class Percentage implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is built once here from the default and the extra unit, so it holds both ONE and
     * PERCENT.
     */
    public Percentage() {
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
        return AbstractUnit.ONE;
    }

    public Set<Unit<?>> getExtraUnits() {
        Set<Unit<?>> extra = new HashSet<>();
        extra.add(Units.PERCENT);
        return extra;
    }
}
