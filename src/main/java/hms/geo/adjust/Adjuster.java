package hms.geo.adjust;

import hms.met.adjust.AdjusterBuilder;
import hms.met.adjust.GagePoints;

/**
 * Takes a known pattern, such as a bias or the change with elevation, out of the gage values
 * before they are interpolated, and puts it back into the values interpolated at the points.
 */
public abstract class Adjuster {

    /**
     * @return a builder for an adjuster
     */
    public static AdjusterBuilder builder() {
        return new AdjusterBuilder();
    }

    /**
     * @param gageValues the values at the gages, one a gage
     * @return the values with the pattern taken out
     */
    public abstract float[] adjustGages(float[] gageValues);

    /**
     * @param pointValues the values interpolated at the points, one a point
     * @return the values with the pattern put back
     */
    public abstract float[] adjustPoints(float[] pointValues);

    /**
     * @param gages the gages whose values are adjusted from now on
     */
    public abstract void setGages(GagePoints gages);
}
