package hms.geo.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.grid.FloatGridBuilder;
import hms.met.adjust.AdjusterBuilder;
import hms.met.adjust.AdjustmentType;
import hms.met.adjust.TriangleInterpolator;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Gage values interpolated to the cells of a grid the way the met model's gridded interpolation
 * builds it: the gage values lie on the plane v = 2 + 0.1 x + 0.05 y, which interpolation within
 * the gages' triangles reproduces exactly, so every expected value is worked from the plane.
 */
class AdjustedGridTest {

    /** A 4 x 4 grid of 10 m cells from the origin; its cell centres lie at 5, 15, 25 and 35. */
    private static final GridGeometry CELLS = GridGeometry.builder()
            .originX(0).originY(0).cellWidth(10).cellHeight(10).cols(4).rows(4).build();

    /** Four gages at the corners of a square around the grid. */
    private static GageSet gages(float elevation) {
        return new GageSet(new Gage[] {
            new Gage(-5, -5, elevation), new Gage(45, -5, elevation),
            new Gage(-5, 45, elevation), new Gage(45, 45, elevation)});
    }

    private static float plane(double x, double y) {
        return (float) (2.0 + 0.1 * x + 0.05 * y);
    }

    private static float[] gageValues(GageSet set, float factor) {
        float[] values = new float[set.getCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = factor * plane(set.getX(i), set.getY(i));
        }
        return values;
    }

    private static AdjustedGrid grid(GridDefinition points, GageSet gages, Adjuster adjuster) {
        AdjustmentInput input = new AdjustmentInputBuilder()
                .interpolation(InterpolationMethod.BILINEAR)
                .options(gages)
                .gridDefinition(points)
                .build();
        return new AdjustedGridBuilder().input(input).adjuster(adjuster).build();
    }

    private static GridDefinition cellCentres() {
        return (GridDefinition) new GridPointSetBuilder().grid(CELLS).build();
    }

    /**
     * With no adjustment the cell at (5, 5) gets 2 + 0.5 + 0.25 = 2.75 and the one at (35, 25)
     * gets 2 + 3.5 + 1.25 = 6.75. With only three gages left, the triangle they form still covers
     * (5, 5) but no longer (35, 35).
     */
    @Test
    void gageValuesAreInterpolatedLinearlyWithinTheirTriangles() {
        GridDefinition points = cellCentres();
        GageSet all = gages(Float.NaN);
        AdjustedGrid grid = grid(points, all,
                new AdjusterBuilder().adjustmentType(AdjustmentType.NONE).build());

        float[] values = grid.interpolate(gageValues(all, 1f));
        assertEquals(2.75, values[CELLS.cellIndex(5, 5)], 1e-5);
        assertEquals(6.75, values[CELLS.cellIndex(35, 25)], 1e-5);

        GageSet three = new GageSet(new Gage[] {all.getGage(0), all.getGage(1), all.getGage(2)});
        grid.setGages(three);
        values = grid.interpolate(gageValues(three, 1f));
        assertEquals(2.75, values[CELLS.cellIndex(5, 5)], 1e-5);
        assertTrue(Float.isNaN(values[CELLS.cellIndex(35, 35)]));
    }

    /**
     * A bias grid of 10 m cells from (-10, -10) holds 2 everywhere but 1.5 in the cell around
     * (5, 5). The gages, all in cells of bias 2, read twice the plane, so the bias taken out leaves
     * the plane; put back, the cell at (5, 5) gets 2.75 x 1.5 = 4.125 and the one at (35, 25)
     * gets 6.75 x 2 = 13.5.
     */
    @Test
    void biasIsTakenOutAtTheGagesAndPutBackAtTheCells() {
        GridGeometry biasCells = GridGeometry.builder()
                .originX(-10).originY(-10).cellWidth(10).cellHeight(10).cols(6).rows(6).build();
        float[] bias = new float[36];
        Arrays.fill(bias, 2f);
        bias[biasCells.cellIndex(5, 5)] = 1.5f;
        FloatGrid biasGrid = FloatGridBuilder.create(biasCells, 1, Float.NaN).setData(bias).build();

        GridDefinition points = cellCentres();
        GageSet all = gages(Float.NaN);
        AdjustedGrid grid = grid(points, all, new AdjusterBuilder()
                .bias(biasGrid)
                .interpolation(InterpolationMethod.BILINEAR)
                .adjustmentType(AdjustmentType.BIAS)
                .gridDefinition(points)
                .build());

        float[] values = grid.interpolate(gageValues(all, 2f));
        assertEquals(4.125, values[CELLS.cellIndex(5, 5)], 1e-5);
        assertEquals(13.5, values[CELLS.cellIndex(35, 25)], 1e-5);
    }

    /**
     * The terrain of the cells, already multiplied by the lapse rate, is -6.5 C in the cell around
     * (5, 5) and 0 elsewhere; the gages stand at a terrain of 0. The cell at (5, 5) gets
     * 2.75 - 6.5 = -3.75, the one at (35, 25) stays at 6.75.
     */
    @Test
    void lapseAdjustmentAddsTheCellsTerrainTerm() {
        float[] terrain = new float[16];
        terrain[CELLS.cellIndex(5, 5)] = -6.5f;

        GridDefinition points = cellCentres();
        GageSet all = gages(0f);
        AdjustedGrid grid = grid(points, all, Adjuster.builder()
                .header(CELLS)
                .elevations(terrain)
                .interpolation(InterpolationMethod.BILINEAR)
                .adjustmentType(AdjustmentType.LAPSE)
                .gridDefinition(points)
                .build());

        float[] values = grid.interpolate(gageValues(all, 1f));
        assertEquals(-3.75, values[CELLS.cellIndex(5, 5)], 1e-5);
        assertEquals(6.75, values[CELLS.cellIndex(35, 25)], 1e-5);
    }

    /**
     * Gages around the grid cover every cell centre; gages that leave the grid's upper half
     * outside their triangles do not.
     */
    @Test
    void coverageIsJudgedByTheGagesTriangles() {
        GridDefinition points = cellCentres();
        assertTrue(TriangleInterpolator.covers(points, gages(Float.NaN)));

        GageSet low = new GageSet(new Gage[] {new Gage(-5, -5, 0f), new Gage(45, -5, 0f), new Gage(20, 20, 0f)});
        assertFalse(TriangleInterpolator.covers(points, low));
    }
}
