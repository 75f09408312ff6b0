/*
 * Provides a one-member unit set for ratio-type parameters: the default AbstractUnit.ONE, with no
 * extra units.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class DimensionlessUnits implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is assembled once here, and units() returns this stored set each time rather than
     * rebuilding it.
     */
    public DimensionlessUnits() {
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
