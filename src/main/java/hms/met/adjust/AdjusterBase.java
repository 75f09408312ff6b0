package hms.met.adjust;

import hms.geo.adjust.Adjuster;
import hms.grid.GridGeometry;

import java.util.ArrayList;

/**
 * Base of the adjusters: what an {@link AdjusterBuilder} gathered, the gages, the points, the grid
 * of the adjustment and its data. Subclasses take their pattern out of the gage values and put it
 * back into the point values.
 */
public abstract class AdjusterBase extends Adjuster {

    /** The gages, none until given. */
    private GagePoints gages;
    /** The points values are wanted at. */
    private final InterpolationPoints points;
    /** The grid the adjustment's data is given on. */
    final GridGeometry grid;
    /** The adjustment's data, one value a grid cell. */
    final float[] data;
    /** The change of the value with elevation. */
    final float lapseRate;
    /** The kind of adjustment. */
    private final AdjustmentType adjustmentType;

    /**
     * @param builder the builder holding the adjuster's parts
     */
    AdjusterBase(AdjusterBuilder builder) {
        this.gages = builder.gages;
        this.points = builder.points;
        this.grid = builder.grid;
        this.data = builder.data;
        this.lapseRate = builder.lapseRate;
        this.adjustmentType = builder.type();
    }

    /**
     * @return the gages; a set of none until gages are given
     */
    GagePoints getGages() {
        return gages != null ? gages : new GagePoints(new ArrayList<>(), new float[0]);
    }

    /**
     * @return the points values are wanted at
     */
    InterpolationPoints getPoints() {
        return points;
    }

    /**
     * @param gageData the values at the gages
     * @return the values with the adjustment taken out
     */
    abstract float[] applyToGages(float[] gageData);

    /**
     * @param pointData the values interpolated at the points
     * @return the values with the adjustment put back
     */
    abstract float[] applyToPoints(float[] pointData);

    /**
     * Recomputes what depends on the gages, after they changed.
     */
    abstract void refresh();

    @Override
    public float[] adjustGages(float[] gageValues) {
        return applyToGages(gageValues);
    }

    @Override
    public float[] adjustPoints(float[] pointValues) {
        return applyToPoints(pointValues);
    }

    /**
     * The new gages are checked as the builder checks them, then what depends on them is
     * recomputed.
     */
    @Override
    public void setGages(GagePoints gages) {
        AdjusterBuilder.checkGages(gages, grid, adjustmentType);
        this.gages = gages;
        refresh();
    }
}
