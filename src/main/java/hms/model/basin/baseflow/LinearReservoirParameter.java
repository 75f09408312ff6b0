/*
 * Describes each parameter of the three-layer linear reservoir baseflow method as an enum
 * constant. Every constant carries an internal name, a message key for its display label and an
 * order index. Each layer has seven constants: baseflow fraction, initial baseflow, initial flow
 * ratio, reservoir count, routing coefficient and a scale factor for the fraction and for the
 * coefficient. Text from outside is matched by fromNoBlanksName, which falls back to UNDEFINED.
 * getParent links each scale factor to the parameter it scales, and isDerived flags the initial
 * values.
 */
package hms.model.basin.baseflow;

import hms.Messages;
import hms.util.StringUtil;
import hms.model.CategoryType;
import hms.model.ModelOption;

import java.util.Map;
import java.util.Set;

/**
 * Defines groundwater parameters for the linear reservoir
 * groundwater method that has separate sets of parameters for three
 * groundwater layers.
 */
public enum LinearReservoirParameter implements ModelOption {

    /**
     * Indices run in blocks of seven per layer, so layer n starts at 7*(n-1); for example
     * GW2_BASEFLOW_FRACTION is 7 and GW3_BASEFLOW_FRACTION is 14.
     */
    GW1_BASEFLOW_FRACTION("GW-1 Baseflow Fraction", "BLR_GW1Fraction", 0),
    GW1_BASEFLOW_FRACTION_SF("GW-1 Baseflow Fraction Scale Factor", "BLR_GW1Fraction_SF", 1),
    GW1_INITIAL_BASEFLOW("GW-1 Initial Baseflow", "BLR_GW1InitialBaseflow", 2), //Initial Baseflow Parameter
    GW1_INITIAL_FLOW_RATIO("GW-1 Initial Flow/Area Ratio", "BLR_GW1InitialFlowRatio", 3), //Initial Flow/Area Ratio for Reservoir Routing
    GW1_NUMBER_RESERVOIRS("GW-1 Number Reservoirs", "BLR_GW1NumberReservoirs", 4), // Number of Reservoirs for Routing
    GW1_ROUTE_COEFFICIENT("GW-1 Routing Coefficient", "BLR_GW1RouteCoefficient", 5), //Routing Coefficient
    GW1_ROUTE_COEFFICIENT_SF("GW-1 Routing Coefficient Scale Factor", "BLR_GW1RouteCoefficient_SF", 6), //Routing Coefficient Scale Factor
    GW2_BASEFLOW_FRACTION("GW-2 Baseflow Fraction", "BLR_GW2Fraction", 7),
    GW2_BASEFLOW_FRACTION_SF("GW-2 Baseflow Fraction Scale Factor", "BLR_GW2Fraction_SF", 8),
    GW2_INITIAL_BASEFLOW("GW-2 Initial Baseflow", "BLR_GW2InitialBaseflow", 9), //Initial Baseflow Parameter
    GW2_INITIAL_FLOW_RATIO("GW-2 Initial Flow/Area Ratio", "BLR_GW2InitialFlowRatio", 10), //Initial Flow/Area Ratio for Reservoir Routing
    GW2_NUMBER_RESERVOIRS("GW-2 Number Reservoirs", "BLR_GW2NumberReservoirs", 11), // Number of Reservoirs for Routing
    GW2_ROUTE_COEFFICIENT("GW-2 Routing Coefficient", "BLR_GW2RouteCoefficient", 12), //Routing Coefficient
    GW2_ROUTE_COEFFICIENT_SF("GW-2 Routing Coefficient Scale Factor", "BLR_GW2RouteCoefficient_SF", 13), //Routing Coefficient Scale Factor
    GW3_BASEFLOW_FRACTION("GW-3 Baseflow Fraction", "BLR_GW3Fraction", 14),
    GW3_BASEFLOW_FRACTION_SF("GW-3 Baseflow Fraction Scale Factor", "BLR_GW3Fraction_SF", 15),
    GW3_INITIAL_BASEFLOW("GW-3 Initial Baseflow", "BLR_GW3InitialBaseflow", 16), //Initial Baseflow Parameter
    GW3_INITIAL_FLOW_RATIO("GW-3 Initial Flow/Area Ratio", "BLR_GW3InitialFlowRatio", 17), //Initial Flow/Area Ratio for Reservoir Routing
    GW3_NUMBER_RESERVOIRS("GW-3 Number Reservoirs", "BLR_GW3NumberReservoirs", 18), // Number of Reservoirs for Routing
    GW3_ROUTE_COEFFICIENT("GW-3 Routing Coefficient", "BLR_GW3RouteCoefficient", 19), //Routing Coefficient
    GW3_ROUTE_COEFFICIENT_SF("GW-3 Routing Coefficient Scale Factor", "BLR_GW3RouteCoefficient_SF", 20), //Routing Coefficient Scale Factor
    /**
     * Returned by fromNoBlanksName when nothing matches; its index of -1 sits outside the 0 to 20
     * range of the real parameters.
     */
    UNDEFINED("Undefined", "Undefined", -1);

    /**
     * Holds only the three baseflow fraction scale factors, not the routing coefficient scale
     * factors.
     */
    public static final Set<ModelOption> GW_FRACTION_SF_TYPES = Set.of(GW1_BASEFLOW_FRACTION_SF, GW2_BASEFLOW_FRACTION_SF, GW3_BASEFLOW_FRACTION_SF);

    /**
     * Maps each fraction scale factor to its layer number 1 to 3, so GW2_BASEFLOW_FRACTION_SF
     * gives 2; any other option is absent and get returns null.
     */
    public static final Map<ModelOption, Integer> GW_SF_TO_LAYER = Map.of(
        GW1_BASEFLOW_FRACTION_SF, 1,
        GW2_BASEFLOW_FRACTION_SF, 2,
        GW3_BASEFLOW_FRACTION_SF, 3
    );

    private final String _internalName;

    private final String _displayStringKey;

    private final String _noBlanksName;

    private final int _orderIndex;
    
    /**
     * The blank-free name is worked out once here so that lookups by fromNoBlanksName do not
     * recompute it.
     */
    LinearReservoirParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = StringUtil.removeBlanks(internalName);
    }
    @Override
    public String getInternalName() { return _internalName; }

    public String getNoBlanksName() { return _noBlanksName; }

    @Override
    public int getIndex() { return _orderIndex; }

    @Override
    public String getDisplayName(boolean withPrefix) {
        // With the prefix the label reads as the BLR_Name message, then " - ", then the
        // parameter's own message; without it, only the parameter's message.
        var prefix = withPrefix ? Messages.getString("BLR_Name") + " - " : "";
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() { return BaseflowMethod.LINEAR_RESERVOIR; }

    /**
     * Linear scan in declaration order with a case-insensitive compare, so the first match wins;
     * null or unknown input matches nothing and gives UNDEFINED.
     */
    static public LinearReservoirParameter fromNoBlanksName(String noBlanksName) {
        for (LinearReservoirParameter item : LinearReservoirParameter.values()) {
            if (item.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
                return item;
            }
        }
        return UNDEFINED;
    }

    @Override
    public boolean isDerived() {
        // The six initial baseflow and initial flow ratio constants, two per layer, are derived;
        // every other constant, including UNDEFINED, is not.
        return this == GW1_INITIAL_BASEFLOW
                || this == GW2_INITIAL_BASEFLOW
                || this == GW3_INITIAL_BASEFLOW
                || this == GW1_INITIAL_FLOW_RATIO
                || this == GW2_INITIAL_FLOW_RATIO
                || this == GW3_INITIAL_FLOW_RATIO
                ;
    }

    @Override
    public ModelOption getParent() {
        // Each of the six scale factors maps to the fraction or routing coefficient of the same
        // layer; every other constant has no parent and gets null.
        return switch (this) {
            case GW1_BASEFLOW_FRACTION_SF -> GW1_BASEFLOW_FRACTION;
            case GW1_ROUTE_COEFFICIENT_SF -> GW1_ROUTE_COEFFICIENT;
            case GW2_BASEFLOW_FRACTION_SF -> GW2_BASEFLOW_FRACTION;
            case GW2_ROUTE_COEFFICIENT_SF -> GW2_ROUTE_COEFFICIENT;
            case GW3_BASEFLOW_FRACTION_SF -> GW3_BASEFLOW_FRACTION;
            case GW3_ROUTE_COEFFICIENT_SF -> GW3_ROUTE_COEFFICIENT;
            default -> null;
        };
    }
}
