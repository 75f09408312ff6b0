/*
 * Supplies the unit set for a plain scalar parameter: AbstractUnit.ONE is the default and the only
 * member, because no extras are added.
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
public class Scalar implements  ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is assembled once here; units() returns that same instance each time.
     */
    public Scalar() {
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
