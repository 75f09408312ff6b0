/*
 * Provides minute, taken from USCustomary, as the only time unit. getExtraUnits is empty, so the
 * set has a single member.
 */
package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

public class Minute implements ParameterUnits {
    private final Set<Unit<?>> allUnits;

    /**
     * The set is built once here and returned unchanged by units() on each call.
     */
    public Minute() {
        Set<Unit<?>> all = new HashSet<>();
        all.add(defaultUnit());
        all.addAll(getExtraUnits());
        allUnits = all;
    }

    @Override
    public Unit<?> defaultUnit() {
        return USCustomary.MINUTE;
    }

    @Override
    public Set<Unit<?>> units() {
        return allUnits;
    }

    public Set<Unit<?>> getExtraUnits() {
        return Collections.emptySet();
    }
}
