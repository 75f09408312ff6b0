package hms.met.adjust;

import hms.geo.adjust.PointSet;

/**
 * Base of the interpolators: carries the values given at the gages to the points.
 */
public abstract class GageInterpolator {

    /** The points values are wanted at. */
    private final PointSet points;
    /** The gages values are given at. */
    private GagePoints gages;

    /**
     * @param builder the builder holding the points and the gages
     */
    GageInterpolator(InterpolatorBuilder builder) {
        this.points = builder.points;
        this.gages = builder.gages;
    }

    /**
     * @return a builder for an interpolator
     */
    public static InterpolatorBuilder builder() {
        return new InterpolatorBuilder();
    }

    /**
     * @return the points values are wanted at
     */
    PointSet getPoints() {
        return points;
    }

    /**
     * @return the gages values are given at
     */
    GagePoints getGages() {
        return gages;
    }

    /**
     * @param gages the gages values are given at from now on
     */
    public void setGages(GagePoints gages) {
        this.gages = gages;
        refresh();
    }

    /**
     * @param gageValues the values at the gages, one a gage
     * @return the values at the points, one a point; NaN where none can be had
     */
    public float[] interpolate(float[] gageValues) {
        return applyToGages(gageValues);
    }

    /**
     * @param gageData the values at the gages
     * @return the values at the points
     */
    abstract float[] applyToGages(float[] gageData);

    /**
     * Recomputes what depends on the gages and the points.
     */
    abstract void refresh();
}
