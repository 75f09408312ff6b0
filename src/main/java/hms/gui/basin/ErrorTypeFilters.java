package hms.gui.basin;

import hms.model.UncertaintyParameter;
import hms.model.basin.snow.SnowMethod;
import hms.model.optimization.ObjectiveType;

import java.util.function.Predicate;

/**
 * Utility class used by {@link ZonalParameterTableModel} to filter parameter entries, depending on
 * whether SWE (snow) or flow error optimization links are generated.
 *
 */
class ErrorTypeFilters {

    /**
     * SWE keeps only snow-method parameters, FLOW keeps every other one, and any other objective
     * type keeps none, which gives an empty table. A null type throws NullPointerException.
     */
    static Predicate<UncertaintyParameter> forErrorType(final ObjectiveType opt) {
        return switch (opt) {
            case SWE_ERROR -> (UncertaintyParameter param) -> param.getMethod() instanceof SnowMethod;
            case FLOW_ERROR -> (UncertaintyParameter param) -> !(param.getMethod() instanceof SnowMethod);
            default -> (UncertaintyParameter param) -> false;
        };
    }
}
