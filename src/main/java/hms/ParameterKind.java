package hms;

/**
 * The kind of a parameter: what it measures, and so the dimension, units and valid range that a
 * {@link ParameterValue} built for it gets. UNDEFINED, DEFAULT, ELEMENT and ZONE_SCALE_FACTOR name
 * kinds with no unit of their own; the optimization tells its element parameters and zone scale
 * factors apart by them.
 */
public enum ParameterKind {
    /** No kind set. */
    UNDEFINED(-Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** A plain number. */
    DEFAULT(-Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** A parameter of a basin element. */
    ELEMENT(-Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** A factor that scales a parameter over a zone. */
    ZONE_SCALE_FACTOR(0.0, Double.MAX_VALUE, UnitDimension.NON_DIMENSIONAL, "", ""),
    /** A percentage. */
    PERCENT(0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%"),
    /** A trap or removal efficiency in percent. */
    EFFICIENCY(0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%"),
    /** An elevation. */
    ELEVATION(-Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.LENGTH_MEDIUM, "M", "FT"),
    /** A length or height. */
    LENGTH(-Double.MAX_VALUE, Double.MAX_VALUE, UnitDimension.LENGTH_MEDIUM, "M", "FT"),
    /** A flow rate. */
    FLOW(0.0, Double.MAX_VALUE, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"),
    /** A volume. */
    VOLUME(0.0, Double.MAX_VALUE, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"),
    /** A monthly evaporation depth. */
    EVAPORATION_RATE(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** An initial loss depth. */
    INITIAL_LOSS(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** A cumulative infiltration depth. */
    CUMULATIVE_INFILTRATION(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** An accumulated loss depth. */
    ACCUMULATED_LOSS(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** The initial baseflow. */
    DEFAULT_INITIAL_BASEFLOW(0.0, Double.MAX_VALUE, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"),
    /** A peak flow. */
    DEFAULT_PEAK_FLOW(0.0, Double.MAX_VALUE, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"),
    /** The initial storage of a reservoir. */
    INITIAL_STORAGE_VALUE(0.0, Double.MAX_VALUE, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"),
    /** The index precipitation depth of a gage. */
    GAGE_INDEX(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** A total precipitation depth. */
    TOTAL_PRECIPITATION(0.0, Double.MAX_VALUE, UnitDimension.LENGTH_SHORT, "MM", "IN"),
    /** The time sediment is retained in a reach's linear reservoir, in hours. */
    RETENTION_TIME(0.0, Double.MAX_VALUE, UnitDimension.NON_DIMENSIONAL, "HR", "HR");

    /** Smallest valid value, in SI units. */
    final double minimum;
    /** Largest valid value, in SI units. */
    final double maximum;
    /** The dimension of the values. */
    final UnitDimension dimension;
    /** The SI unit label. */
    final String siUnits;
    /** The US customary unit label. */
    final String usUnits;

    ParameterKind(double minimum, double maximum, UnitDimension dimension, String siUnits, String usUnits) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.dimension = dimension;
        this.siUnits = siUnits;
        this.usUnits = usUnits;
    }
}
