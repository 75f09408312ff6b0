package hms.geo.adjust;

/**
 * What an adjusted grid interpolates: the gages, the points values are wanted at and the method
 * that carries the values from the one to the other.
 */
public class AdjustmentInput {

    /** How values go from the gages to the points. */
    private final InterpolationMethod interpolation;
    /** The gages, in the order their values are given. */
    private final GageSet gages;
    /** The points values are wanted at. */
    private final GridDefinition gridDefinition;

    /**
     * @param builder the builder holding the input
     */
    AdjustmentInput(AdjustmentInputBuilder builder) {
        this.interpolation = builder.interpolation;
        this.gages = builder.gages;
        this.gridDefinition = builder.gridDefinition;
    }

    /**
     * @return how values go from the gages to the points
     */
    public InterpolationMethod getInterpolation() {
        return interpolation;
    }

    /**
     * @return the gages, in the order their values are given
     */
    public GageSet getGages() {
        return gages;
    }

    /**
     * @return the points values are wanted at
     */
    public GridDefinition getGridDefinition() {
        return gridDefinition;
    }
}
