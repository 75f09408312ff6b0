package hms.geo.adjust;

/**
 * Collects the input and the adjuster of an adjusted grid.
 */
public class AdjustedGridBuilder {

    /** The gages, the points and the method. */
    private AdjustmentInput input;
    /** The adjustment of the values. */
    private Adjuster adjuster;

    /**
     * @param input the gages, the points and the method
     * @return this builder
     */
    public AdjustedGridBuilder input(AdjustmentInput input) {
        this.input = input;
        return this;
    }

    /**
     * @param adjuster the adjustment of the values
     * @return this builder
     */
    public AdjustedGridBuilder adjuster(Adjuster adjuster) {
        this.adjuster = adjuster;
        return this;
    }

    /**
     * @return the grid
     * @throws IllegalStateException when the input or the adjuster is missing, or the method is
     *         not one an interpolator exists for
     */
    public AdjustedGrid build() {
        if (input == null) {
            throw new IllegalStateException("Adjustment input must be provided");
        }
        if (adjuster == null) {
            throw new IllegalStateException("Adjuster must be provided");
        }
        if (!InterpolationMethod.BILINEAR.equals(input.getInterpolation())) {
            throw new IllegalStateException("Interpolation method not supported: " + input.getInterpolation());
        }
        return new AdjustedGrid(input, adjuster);
    }
}
