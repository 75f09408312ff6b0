/*
 * Decides which series types to accept: the four built-in types always pass, and any other type
 * passes only if its name is in the set given to the constructor.
 */
package hms.report;

import hms.model.data.SeriesType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SeriesFilter {
    private static final Set<SeriesType> builtinTypes = Set.of(
        SeriesType.INCREMENTAL_PRECIP,
        SeriesType.PRECIP_EXCESS,
        SeriesType.OUTFLOW,
        SeriesType.OBSERVED_FLOW
    );

    private final Set<String> allowedNames;

    public SeriesFilter(Collection<String> allowedNames) {
        // The names are copied into a new set, so later changes to the caller's collection have no
        // effect, and duplicates collapse. A null collection accepts only the built-in types.
        this.allowedNames = (allowedNames == null) ? Set.of() : new HashSet<>(allowedNames);
    }

    public boolean accepts(SeriesType type) {
        // The name is looked up only when the type is not built in, so a name check can never
        // reject a built-in type.
        return isBuiltinType(type) || hasAllowedName(type);
    }

    private static boolean isBuiltinType(SeriesType type) {
        return builtinTypes.contains(type);
    }

    private boolean hasAllowedName(SeriesType type) {
        return allowedNames.contains(type.getName());
    }
}
