package hms.met.adjust;

import hms.geo.adjust.GridDefinition;
import hms.geo.adjust.InterpolationMethod;
import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.model.met.interp.MetInterpolation;

import java.util.ArrayList;

import javax.measure.UnitConverter;

/**
 * Builder for creating an {@link AdjusterBase} instance, starting with the setter
 * methods, and calling {@link #build()} to finalize the construction. Checks are made
 * before returning the adjuster object and an exception
 * is thrown if the builder cannot construct a sane object.
 */
public class AdjusterBuilder {

    /**
     * These fields stay package-private because the adjusters are constructed from this builder
     * instance.
     */
    GagePoints gages;
    InterpolationPoints points;
    private AdjustmentType adjustmentType = AdjustmentType.NONE;
    GridGeometry grid;
    float[] data;
    /**
     * NaN means "not set". validate rejects it only for LAPSE.
     */
    float lapseRate = Float.NaN;
    /**
     * Converts the adjustment's values to the units of the gage values; null when they are in
     * those units.
     */
    private UnitConverter conversion;
    /** How the values this adjuster serves are interpolated; the adjuster itself interpolates none. */
    private InterpolationMethod interpolation = InterpolationMethod.UNSPECIFIED;

    /**
     * Sets the bias grid: its cells and one multiplier a cell.
     *
     * @param bias the bias multipliers on their grid
     * @return This builder instance.
     */
    public AdjusterBuilder bias(final FloatGrid bias) {
        this.grid = bias == null ? null : bias.getCoverage();
        this.data = bias == null ? null : bias.getData();
        return this;
    }

    /**
     * Sets the grid the elevations are given on; see {@link #setGrid(GridGeometry)}.
     *
     * @param header The grid definition.
     * @return This builder instance.
     */
    public AdjusterBuilder header(final GridGeometry header) {
        return setGrid(header);
    }

    /**
     * Sets the elevations of the grid cells, already multiplied by the lapse rate, so the rate
     * applied to them is one unless a rate is set.
     *
     * @param elevations The elevation times the lapse rate of each cell.
     * @return This builder instance.
     */
    public AdjusterBuilder elevations(final float[] elevations) {
        if (Float.isNaN(this.lapseRate)) {
            this.lapseRate = 1f;
        }
        return setData(elevations);
    }

    /**
     * @param interpolation how the values this adjuster serves are interpolated
     * @return This builder instance.
     */
    public AdjusterBuilder interpolation(final InterpolationMethod interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    /**
     * @param adjustmentType The type of adjustment to apply; see {@link #setAdjustmentType(AdjustmentType)}.
     * @return This builder instance.
     */
    public AdjusterBuilder adjustmentType(final AdjustmentType adjustmentType) {
        return setAdjustmentType(adjustmentType);
    }

    /**
     * @param gridDefinition the points values are wanted at; see {@link #setPoints(InterpolationPoints)}
     * @return This builder instance.
     */
    public AdjusterBuilder gridDefinition(final GridDefinition gridDefinition) {
        return setPoints(gridDefinition);
    }

    /**
     * Sets the conversion of the lapse adjustment's values, temperature differences, to the units
     * of the gage values. Only the scale of the conversion applies to a difference.
     *
     * @param conversion the conversion, or null when the values are in the gage values' units
     * @return This builder instance.
     */
    public AdjusterBuilder conversion(final UnitConverter conversion) {
        this.conversion = conversion;
        return this;
    }

    /**
     * @return the type of adjustment to apply
     */
    AdjustmentType type() {
        return adjustmentType;
    }

    /**
     * Sets the data for the gage locations. Gages not given here must be given to the adjuster
     * before values are adjusted.
     *
     * @param gages The data to which the adjustments will be applied.
     * @return This builder instance.
     */
    public AdjusterBuilder setGages(final GagePoints gages) {
        this.gages = gages;
        return this;
    }

    /**
     * Sets the interpolation points, which must be covered by the grid definition.
     *
     * @param points The interpolation points which a user wants values for.
     * @return This builder instance.
     */
    public AdjusterBuilder setPoints(final InterpolationPoints points) {
        this.points = points;
        return this;
    }

    /**
     * (Required for {@link AdjustmentType#BIAS} or {@link AdjustmentType#LAPSE}) Sets the grid definition.
     *
     * @param grid The grid definition.
     * @return This builder instance.
     */
    public AdjusterBuilder setGrid(final GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /**
     * (Required for {@link AdjustmentType#BIAS} or {@link AdjustmentType#LAPSE}) Data for the bias or lapse grid.
     *
     * <p>For {@link AdjustmentType#BIAS}: Bias multipliers. The grid definition is set
     * separately with {@link #setGrid(GridGeometry)}.
     *
     * <p>For {@link AdjustmentType#LAPSE}: The elevations of the grid cells, which are multiplied by the lapse rate.
     *
     * @param data The data for the bias or lapse adjustment.
     * @return This builder instance.
     */
    public AdjusterBuilder setData(final float[] data) {
        this.data = data;
        return this;
    }

    /**
     * Sets the {@link AdjustmentType}.
     *
     * @param adjustmentType The type of adjustment to apply.
     * @return This builder instance.
     */
    public AdjusterBuilder setAdjustmentType(final AdjustmentType adjustmentType) {
        this.adjustmentType = adjustmentType;
        return this;
    }

    /**
     * If {@link AdjustmentType#LAPSE} adjustment is enabled, provide the lapse rate. The sign reflects if it increases (positive lapse)
     * or decreases (negative lapse) as you increase in elevation.
     *
     * @param lapseRate The lapse rate.
     * @return This builder instance.
     */
    public AdjusterBuilder setLapseRate(final float lapseRate) {
        this.lapseRate = lapseRate;
        return this;
    }

    /**
     * Constructs an instance of the adjuster with the configured settings.
     *
     * @return the adjuster
     */
    public AdjusterBase build() {

        // NONE returns before validate, so it needs no gages, grid or data.
        if (adjustmentType.equals((AdjustmentType.NONE))) {
            return new NoneAdjuster(this);
        }
        // Any type other than NONE, BIAS or LAPSE throws before any field is checked.
        if (!adjustmentType.equals(AdjustmentType.BIAS) && !adjustmentType.equals(AdjustmentType.LAPSE)) {
            throw new IllegalStateException("Only None, Bias, and Lapse adjuster supported currently");
        }
        final float rate = lapseRate;
        // A converted lapse adjustment scales its differences by the conversion's factor.
        if (adjustmentType.equals(AdjustmentType.LAPSE) && conversion != null && !Float.isNaN(lapseRate)) {
            lapseRate *= (float) (conversion.convert(1.0) - conversion.convert(0.0));
        }
        try {
            // Validation runs before construction, so the adjuster constructors can index the grid and
            // data without further checks.
            validate();
            if (adjustmentType.equals(AdjustmentType.LAPSE)) {
                return new LapseAdjuster(this);
            }
            return new BiasAdjuster(this);
        } finally {
            lapseRate = rate;
        }
    }

    /**
     * Checks run in order, and the first one that fails throws.
     */
    private void validate() {

        if (grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }

        if (data == null) {
            throw new IllegalStateException("Data must be provided");
        }

        // Data holds one value per grid cell, e.g. 4 columns by 3 rows need exactly 12 values.
        if (grid.getColumnCount() * grid.getRowCount() != data.length) {
            throw new IllegalStateException("Grid definition inconsistent with data size");
        }

        // Coverage is tested against the grid envelope for the interpolation points and the gages
        // together.
        // Gages not given yet are checked when they are given to the adjuster.
        GagePoints known = this.gages != null ? this.gages : new GagePoints(new ArrayList<>(), new float[0]);
        if (!MetInterpolation.isWithinBounds(grid.getEnvelope(), points, known, adjustmentType)) {
            throw new IllegalStateException("Grid definition does not cover all interpolation points");
        }


        if (adjustmentType.equals(AdjustmentType.LAPSE) && Float.isNaN(lapseRate)) {
            throw new IllegalStateException("Lapse rate must be provided");
        }

        // Gages given later, to the adjuster, are checked then.
        if (gages != null) {
            checkGages(gages, grid, adjustmentType);
        }
    }

    /**
     * Checks the gages of an adjustment; the first failing check throws.
     *
     * @param gages the gages
     * @param grid the grid of the adjustment
     * @param adjustmentType the type of adjustment
     */
    static void checkGages(final GagePoints gages, final GridGeometry grid, final AdjustmentType adjustmentType) {
        // Every gage needs an elevation under LAPSE, because LapseAdjuster subtracts elevation
        // times rate from each gage value. A single NaN fails the build.
        for(int i = 0 ; i < gages.getCount(); i++) {
            if (adjustmentType.equals(AdjustmentType.LAPSE) && Float.isNaN(gages.getElevation(i))) {
                throw new IllegalStateException("All gages need elevation data when using lapse rate adjustment");
            }

        }


        // BIAS requires every gage to lie inside the grid, because each gage value is divided by
        // the bias of its own cell.
        if (adjustmentType.equals(AdjustmentType.BIAS)) {
            for(int i = 0 ; i < gages.getCount(); i++) {
                if (!grid.contains(gages.getLocation(i))) {
                    throw new IllegalStateException("Bias grid does not contain gage location: " + gages.getLocation(i));
                }
            }
        }
    }
}
