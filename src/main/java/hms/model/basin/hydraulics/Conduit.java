package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * Base of a reservoir's outlets: conduits that release water from the pool below the spillways.
 */
public abstract class Conduit extends HydraulicLink {

    /**
     * @param owner the reservoir that owns the outlet
     */
    protected Conduit(BasinElement owner) {
        super(owner);
    }

    /**
     * Creates an outlet of a method.
     *
     * @param method the method
     * @param owner the reservoir that owns the outlet
     * @return the outlet, or null for a method that is not an outlet
     */
    public static Conduit create(ControlStructureMethod method, BasinElement owner) {
        return switch (method) {
            case ORIFICE_OUTLET -> new ParameterConduit(owner);
            case GATED_OUTLET -> new GatedConduit(owner);
            case GATED_ORIFICE_OUTLET -> new GatedParameterConduit(owner);
            case CULVERT_OUTLET -> new Culvert(owner);
            case MULTI_LEVEL_OUTLET -> new OutletLevelStructure(owner);
            case RATING_CURVE_OUTLET -> new RatingCurveConduit(owner);
            default -> null;
        };
    }

    @Override
    public abstract ControlStructureMethod getType();

    /**
     * Adds an elevation of the outlet.
     */
    protected ParameterValue addElevation(String key) {
        return addValue(key, -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    }

    /**
     * Adds a dimensionless coefficient of the outlet.
     */
    protected ParameterValue addCoefficient(String key) {
        return addValue(key, 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    /**
     * Adds an area of the outlet; {@link #squareMeters} reads it.
     */
    protected ParameterValue addArea(String key) {
        return addValue(key, 0.0, 1.0E6, UnitDimension.NON_DIMENSIONAL, "M2", "FT2");
    }

    /**
     * @return an area in square meters; a US customary one is in square feet
     */
    protected static double squareMeters(ParameterValue value) {
        if (!value.isDefined()) {
            return 0.0;
        }
        return value.getUnitSystem() == 1 ? value.value() * 0.3048 * 0.3048 : value.value();
    }

    /**
     * Orifice flow through an opening centered at an elevation: the head is the pool over the
     * center, or over the tailwater when that stands higher.
     *
     * @param stage the pool elevation
     * @param center the opening's center elevation
     * @param area the opening's area in square meters
     * @param coefficient the orifice coefficient
     * @return the flow
     */
    protected double orificeAt(double stage, double center, double area, double coefficient) {
        double downstream = hasTailwater() ? Math.max(center, getTailwater()) : center;
        return orificeFlow(coefficient, area, stage - downstream);
    }
}
