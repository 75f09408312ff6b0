package hms.met.adjust;

import hms.util.StringUtil;

/**
 * Implementation of bias adjustment (for precipitation, for example) to apply to interpolation points (gridded or actual points).
 */
class BiasAdjuster extends AdjusterBase {

    /**
     * Holds the grid cell of each gage. refresh recomputes it, while pointIndices stays fixed from
     * construction.
     */
    private int[] gageIndices;
    private final int[] pointIndices;



    BiasAdjuster(final AdjusterBuilder builder) {
        super(builder);
        gageIndices = computeGageIndices();
        pointIndices = computePointIndices();

    }

    @Override
    void refresh() {
        // Only the gage cells are recomputed here; point cells keep the values computed in the
        // constructor.
        this.gageIndices = computeGageIndices();
    }

    private int[] computeGageIndices() {

        int[] indices = new int[this.getGages().getCount()];
        for (int i = 0; i < getGages().getCount(); i++) {
            indices[i] = this.grid.cellIndex(this.getGages().getX(i), this.getGages().getY(i));
        }
        return indices;

    }


    private int[] computePointIndices() {
        int[] indices = new int[this.getPoints().size()];
        for (int i = 0; i < this.getPoints().size(); i++) {
            indices[i] = this.grid.cellIndex(this.getPoints().getX(i), this.getPoints().getY(i));
        }
        return indices;
    }

    /**
     * Removes the bias from the gage data by dividing each gage value by the bias of its grid cell.
     *
     * @param gageData The data at the gages. This must be the same number of gages as added.
     * @return Gage data with bias adjustment applied
     */
    @Override
    float[] applyToGages(final float[] gageData) {

        final float[] adjustedGages = new float[gageData.length];

        // A length mismatch throws, so each index i below refers to a defined gage.
        if (gageData.length != getGages().getCount()) {
            throw new IllegalArgumentException("Cannot apply bias adjustment for gages."
                    + "Data for " + gageData.length + " gages was passed in,"
                    + "but " + getGages().getCount() + " are defined");
        }

        for (int i = 0; i < gageData.length; i++) {
            // Dividing removes the bias: a gage reading 12 in a cell with bias 1.5 becomes 8. Bias
            // values are not checked here, so a zero bias gives infinity and a NaN bias gives NaN.
            adjustedGages[i] = gageData[i] / this.data[this.gageIndices[i]];
        }

        return adjustedGages;
    }


    /**
     * Applies the bias of each point's grid cell to the interpolated point values. Points whose
     * bias is not valid get NaN.
     *
     * @param pointData The data at the interpolation points. This must be the same number of points as defined.
     * @return Points with with bias adjustment applied
     */
    @Override
    float[] applyToPoints(final float[] pointData)   {
        final float[] adjustedPoints = new float[pointData.length];
        if (pointData.length != this.getPoints().size()) {
            throw new IllegalArgumentException("Cannot apply bias adjustment for points."
                    + "Data for " + pointData.length + " interpolation points was passed in,"
                    + "but " + this.getPoints().size() + " points are defined");
        }

        for (int i = 0; i < pointData.length; i++) {

            // Multiplying restores the bias, the inverse of applyToGages: 8 at a point whose cell
            // has bias 1.5 gives 12. A bias that StringUtil treats as invalid produces NaN.
            if (StringUtil.isValid(this.data[this.pointIndices[i]])) {
                adjustedPoints[i] = pointData[i] * this.data[this.pointIndices[i]];
            } else {
                adjustedPoints[i] = Float.NaN;
            }
        }
        return adjustedPoints;

    }

}
