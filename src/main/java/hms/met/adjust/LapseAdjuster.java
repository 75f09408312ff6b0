package hms.met.adjust;

import hms.util.StringUtil;

/**
 * Implementation of elevation lapse rate adjustment (for temperature, for example) to apply to interpolation points (gridded or actual points) post-interpolation.
 */
class LapseAdjuster extends AdjusterBase {

    /**
     * Holds the grid value (elevation) of the cell under each point. It is fixed at construction,
     * and refresh leaves it alone.
     */
    private final float[] pointFactors;

    LapseAdjuster(final AdjusterBuilder builder) {
        super(builder);
        pointFactors = computePointFactors();
    }


    private float[] computePointFactors() {
        final float[] factors = new float[getPoints().size()];
        for (int i = 0; i < factors.length; i++) {
            // Each point takes the elevation of the grid cell that contains it.
            factors[i] = this.data[this.grid.cellIndex(getPoints().getX(i), getPoints().getY(i))];
        }
        return factors;
    }


    @Override
    float[] applyToGages(final float[] gageData) {

        final float[] adjustedGages = new float[gageData.length];

        if (gageData.length != this.getGages().getCount()) {
            throw new IllegalArgumentException("Cannot apply lapse rate adjustment for gages."
                        + "Data for " + gageData.length + " gages was passed in,"
            + "but " + this.getGages().getCount() + " are defined");
        }
        for (int i = 0; i < gageData.length; i++) {
            // Gage values are reduced to zero elevation: 10 at elevation 1000 with rate -0.0065
            // becomes 10 + 6.5 = 16.5.
            adjustedGages[i] = this.adjustPointByElevation(gageData[i], i);
        }
        return adjustedGages;

    }

    /**
     * Applies the lapse rate, using the elevation grid data, to the computed interpolation points.
     *
     * @param pointData The data at the interpolation points. This must be the same number of points as defined.
     * @return Point data with lapse rate adjustment applied
     */
    @Override
    float[] applyToPoints(final float[] pointData)
    {
        final float[] adjustedPoints = new float[pointData.length];

        if (pointData.length != this.getPoints().size()) {
            throw new IllegalArgumentException("Cannot apply lapse rate adjustment for gages."
                    + "Data for " + pointData.length + " gages was passed in,"
                    + "but " + this.getPoints().size() + " are defined");

        }
        for (int i = 0; i < pointData.length; i++) {
           adjustedPoints[i] = this.adjustPoint(pointData[i], i);
        }


        return adjustedPoints;
    }

    /**
     * There is nothing to recompute, since the point factors depend only on the points and the
     * grid.
     */
    @Override
    void refresh() {

    }


    private float adjustPoint(final float val, final int i) {
        if (StringUtil.isValid(this.pointFactors[i])) {
           // Elevation times rate is added back, the inverse of the gage step: 16.5 at elevation
           // 500 with rate -0.0065 gives 13.25. An invalid elevation gives NaN.
           return val + this.pointFactors[i] * this.lapseRate;
       } else {
           return Float.NaN;
       }
    }

    private float adjustPointByElevation(final float val, final int i) {
        // No validity check is needed here, because the builder rejects NaN gage elevations for
        // LAPSE.
        return val - this.getGages().getElevation(i) * this.lapseRate;
    }
}
