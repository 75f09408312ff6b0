/*
 * Supplies the unit set for a parameter that is a pure count. Since getExtraUnits adds nothing,
 * the set holds AbstractUnit.ONE alone.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

/**
 * Dimensionless units: "One (1)" with no extra units.
 */
public class Count implements  ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is built once here from defaultUnit and getExtraUnits, so units() returns that same
     * set on every call.
     */
    public Count() {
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
        return Collections.emptySet();
    }

}
