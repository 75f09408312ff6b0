/*
 * Keeps, for each model option, a unit for system 1 and one for system 2, and builds converters
 * between them once at construction. getUnit picks the unit for a system number. getConverter
 * returns the cached converter for a pair of systems, or identity for any other pair. Converters
 * exist only for options in fromUnits.
 */
package hms.model.basin.source;

import hms.model.ModelOption;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tech.units.indriya.AbstractUnit;

public class UnitConverters {

    private static final Logger logger = Logger.getLogger(UnitConverters.class.getName());
    private static final UnitConverter identity = AbstractUnit.ONE.getConverterTo(AbstractUnit.ONE);

    private final Map<ModelOption, Unit<?>> fromUnits;
    private final Map<ModelOption, Unit<?>> toUnits;
    /**
     * forward turns system 2 values into system 1 units, and backward does the reverse, matching
     * how getConverter picks them.
     */
    private final Map<ModelOption, UnitConverter> forward = new HashMap<>();
    private final Map<ModelOption, UnitConverter> backward = new HashMap<>();

    UnitConverters(UnitConvertersBuilder builder) {
        fromUnits = builder.fromUnits;
        toUnits = builder.toUnits;
        buildConverters();
    }

    public static UnitConvertersBuilder builder() {
        return new UnitConvertersBuilder();
    }

    public Unit<?> getUnit(ModelOption option, int unitSystem) {
        return unitsFor(unitSystem).get(option);
    }

    // unit systems are numbered 1 and 2
    private Map<ModelOption, Unit<?>> unitsFor(int unitSystem) {
        if (unitSystem == 1) {
            return fromUnits;
        } else if (unitSystem == 2) {
            return toUnits;
        } else {
            // Any number other than 1 or 2 is rejected, so callers must pass a valid system.
            throw new IllegalArgumentException("Invalid unit system: " + unitSystem);
        }
    }

    UnitConverter getConverter(ModelOption option, int fromSystem, int toSystem) {
        // Example: (1, 2) returns backward, which converts a fromUnit value into its toUnit; an
        // option absent from fromUnits gets null.
        if (fromSystem == 1 && toSystem == 2) {
            return backward.get(option);
        } else if (fromSystem == 2 && toSystem == 1) {
            return forward.get(option);
        } else {
            return identity; // no conversion
        }
    }

    private void buildConverters() {
        for (Map.Entry<ModelOption, Unit<?>> entry : fromUnits.entrySet()) {
            var option = entry.getKey();
            var fromUnit = entry.getValue();
            var toUnit = toUnits.get(option);
            forward.put(option, converterBetween(toUnit, fromUnit));
            backward.put(option, converterBetween(fromUnit, toUnit));
        }
    }

    /**
     * Incommensurable pairs are logged and mapped to identity, so their values pass through
     * unchanged.
     */
    private UnitConverter converterBetween(Unit<?> unit, Unit<?> other) {
        try {
            return unit.getConverterToAny(other);
        } catch (IncommensurableException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return identity;
        }
    }
}
