/*
 * Supplies AbstractUnit.ONE as the only unit, for parameters that carry no unit at all.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class Unitless implements  ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is built once here; units() returns it, holding the one default unit.
     */
    public Unitless() {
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
        // A new empty HashSet is returned on each call, so adding nothing leaves the set at one
        // member.
        return new HashSet<>();
    }

}
