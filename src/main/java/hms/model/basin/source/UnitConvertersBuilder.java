/*
 * Collects the unit for system 1 (fromUnit) and for system 2 (toUnit) for each option; build hands
 * both maps to UnitConverters. Setting an option again keeps only its last unit.
 */
package hms.model.basin.source;

import hms.model.ModelOption;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

public class UnitConvertersBuilder {

    final Map<ModelOption, Unit<?>> fromUnits = new HashMap<>();
    final Map<ModelOption, Unit<?>> toUnits = new HashMap<>();

    public UnitConvertersBuilder toUnit(ModelOption option, Unit<?> unit) {
        toUnits.put(option, unit);
        return this;
    }

    public UnitConvertersBuilder fromUnit(ModelOption option, Unit<?> unit) {
        fromUnits.put(option, unit);
        return this;
    }

    public UnitConverters build() {
        return new UnitConverters(this);
    }
}
