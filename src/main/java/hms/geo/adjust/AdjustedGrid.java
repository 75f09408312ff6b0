package hms.geo.adjust;

import hms.met.adjust.GageInterpolator;

/**
 * Interpolates the gage values of each step to the points: the adjuster takes its pattern out of
 * the gage values, the interpolator carries them to the points, and the adjuster puts the pattern
 * back.
 */
public class AdjustedGrid {

    /** The points values are wanted at. */
    private final GridDefinition points;
    /** The adjustment of the values. */
    private final Adjuster adjuster;
    /** The gages whose values are given. */
    private GageSet gages;
    /** Carries the values from the gages to the points. */
    private GageInterpolator interpolator;

    /**
     * @param input the gages, the points and the method
     * @param adjuster the adjustment of the values
     */
    AdjustedGrid(AdjustmentInput input, Adjuster adjuster) {
        this.points = input.getGridDefinition();
        this.adjuster = adjuster;
        setGages(input.getGages());
    }

    /**
     * @return the gages whose values are given
     */
    public synchronized GageSet getGages() {
        return gages;
    }

    /**
     * Takes new gages, for example the ones left when some have no value in a step; the adjuster
     * and the interpolator are rebuilt for them.
     *
     * @param gages the gages whose values are given from now on
     */
    public synchronized void setGages(GageSet gages) {
        this.gages = gages;
        adjuster.setGages(gages);
        interpolator = GageInterpolator.builder()
                .setPoints(points)
                .setGages(gages)
                .build();
    }

    /**
     * @param gageValues the values of the gages, one a gage in the order of the gage set
     * @return the values at the points, in the points' order; NaN where no value can be had
     */
    public synchronized float[] interpolate(float[] gageValues) {
        float[] adjusted = adjuster.adjustGages(gageValues);
        float[] interpolated = interpolator.interpolate(adjusted);
        return adjuster.adjustPoints(interpolated);
    }
}
