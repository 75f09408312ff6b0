package hms.model.basin.routing;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.basin.RouteMethod;
import hms.util.StringUtil;

/**
 * The parameters of the reach routing methods. The internal name is the key that the .basin file
 * writes the parameter under; the range and units are those of the value a method creates for it.
 */
public enum RoutingParameter implements ModelOption {
    /** The time the inflow takes to reach the outlet, in minutes. */
    LAG("Lag", 0.0, 1.0e6, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"),
    /** The duration that straddle-stagger averages the lagged inflow over, in minutes. */
    DURATION("Duration", 0.0, 1.0e6, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"),
    /** The attenuation constant of lag and K routing, in hours. */
    K("K", 0.0, 1.0e4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"),
    /** The travel time of the Muskingum reach, in hours. */
    MUSKINGUM_K("Muskingum K", 0.0, 1.0e4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"),
    /** The Muskingum weighting between inflow and outflow. */
    MUSKINGUM_X("Muskingum X", 0.0, 0.5, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** The number of subreaches the reach is routed through. */
    SUBREACHES("Subreaches", 1.0, 1000.0, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** The outflow at the start of the compute, when the initial condition specifies it. */
    INITIAL_OUTFLOW("Initial Outflow", 0.0, Double.MAX_VALUE, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"),
    /** The length of the channel. */
    LENGTH("Length", 0.0, Double.MAX_VALUE, UnitDimension.LENGTH_MEDIUM, "M", "FT"),
    /** The slope of the channel bed. */
    SLOPE("Slope", 0.0, 1.0, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"),
    /** Manning's roughness coefficient of the channel. */
    MANNINGS_N("Mannings n", 0.0, 1.0, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** The bottom width of the channel, or the diameter of a circular one. */
    WIDTH("Width", 0.0, Double.MAX_VALUE, UnitDimension.LENGTH_MEDIUM, "M", "FT"),
    /** The horizontal run of the channel's side per unit rise. */
    SIDE_SLOPE("Side Slope", 0.0, 1.0e3, UnitDimension.NON_DIMENSIONAL, "H:V", "H:V"),
    /** The flow that Muskingum-Cunge takes its wave celerity and attenuation at. */
    INDEX_FLOW("Index Flow", 0.0, Double.MAX_VALUE, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"),
    /** The wave celerity that Muskingum-Cunge routes with, instead of an index flow. */
    INDEX_CELERITY("Index Celerity", 0.0, 1.0e3, UnitDimension.LENGTH_MEDIUM, "M/S", "FT/S"),
    /** The elevation of the channel bed, which the depth is added to for the stage. */
    INVERT("Invert", -Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.LENGTH_MEDIUM, "M", "FT");

    private final String internalName;
    private final double minimum;
    private final double maximum;
    private final UnitDimension dimension;
    private final String siUnits;
    private final String usUnits;

    RoutingParameter(String internalName, double minimum, double maximum, UnitDimension dimension, String siUnits,
            String usUnits) {
        this.internalName = internalName;
        this.minimum = minimum;
        this.maximum = maximum;
        this.dimension = dimension;
        this.siUnits = siUnits;
        this.usUnits = usUnits;
    }

    /**
     * @param precision the decimal places shown
     * @return an unset value with the parameter's range and units
     */
    ParameterValue createValue(int precision) {
        return new ParameterValue(this, minimum, maximum, precision, dimension, siUnits, usUnits);
    }

    /**
     * @param key a record key, with or without its blanks
     * @return the parameter written under the key, or null for another key
     */
    static RoutingParameter fromKey(String key) {
        for (RoutingParameter parameter : values()) {
            if (StringUtil.removeBlanks(parameter.internalName).equalsIgnoreCase(StringUtil.removeBlanks(key))) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return ordinal();
    }

    /** The routing parameters have no display texts of their own, so the internal name serves. */
    @Override
    public String getDisplayName(boolean expanded) {
        return internalName;
    }

    /**
     * The method whose records hold the parameter: an uncertainty analysis file names it on its
     * Method line and creates the parameter from it again. A parameter that several methods share
     * names one of them; its value reaches any reach by the parameter alone.
     */
    @Override
    public CategoryType getCategory() {
        return switch (this) {
            case LAG -> RouteMethod.LAG;
            case DURATION -> RouteMethod.STRADDLE_STAGGER;
            case K -> RouteMethod.LAG_AND_K;
            case MUSKINGUM_K, MUSKINGUM_X, SUBREACHES, INITIAL_OUTFLOW -> RouteMethod.MUSKINGUM;
            case INVERT -> RouteMethod.KINEMATIC_WAVE_ROUTE;
            default -> RouteMethod.MUSKINGUM_CUNGE;
        };
    }
}
