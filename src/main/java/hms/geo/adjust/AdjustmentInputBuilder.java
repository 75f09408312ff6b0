package hms.geo.adjust;

/**
 * Collects the input of an adjusted grid; {@link #build()} checks that every part is given.
 */
public class AdjustmentInputBuilder {

    /** How values go from the gages to the points. */
    InterpolationMethod interpolation = InterpolationMethod.UNSPECIFIED;
    /** The gages, in the order their values are given. */
    GageSet gages;
    /** The points values are wanted at. */
    GridDefinition gridDefinition;

    /**
     * @param interpolation how values go from the gages to the points
     * @return this builder
     */
    public AdjustmentInputBuilder interpolation(InterpolationMethod interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    /**
     * @param gages the gages, in the order their values are given
     * @return this builder
     */
    public AdjustmentInputBuilder options(GageSet gages) {
        this.gages = gages;
        return this;
    }

    /**
     * @param gridDefinition the points values are wanted at
     * @return this builder
     */
    public AdjustmentInputBuilder gridDefinition(GridDefinition gridDefinition) {
        this.gridDefinition = gridDefinition;
        return this;
    }

    /**
     * @return the input
     * @throws IllegalStateException when the gages or the points are missing
     */
    public AdjustmentInput build() {
        if (gages == null) {
            throw new IllegalStateException("Gages must be provided");
        }
        if (gridDefinition == null) {
            throw new IllegalStateException("Interpolation points must be provided");
        }
        return new AdjustmentInput(this);
    }
}
