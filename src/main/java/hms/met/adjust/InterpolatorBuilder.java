package hms.met.adjust;

import hms.geo.adjust.PointSet;

/**
 * Collects the points and the gages of an interpolator.
 */
public class InterpolatorBuilder {

    /** The points values are wanted at. */
    PointSet points;
    /** The gages values are given at. */
    GagePoints gages;

    /**
     * @param points the points values are wanted at
     * @return this builder
     */
    public InterpolatorBuilder setPoints(PointSet points) {
        this.points = points;
        return this;
    }

    /**
     * @param gages the gages values are given at
     * @return this builder
     */
    public InterpolatorBuilder setGages(GagePoints gages) {
        this.gages = gages;
        return this;
    }

    /**
     * @return an interpolator that is linear within the triangles the gages form
     */
    public GageInterpolator build() {
        return new TriangleInterpolator(this);
    }
}
