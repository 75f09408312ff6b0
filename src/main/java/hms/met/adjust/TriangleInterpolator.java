package hms.met.adjust;

import hms.geo.adjust.PointSet;
import hms.geo.adjust.triangle.MeshPoint;
import hms.met.adjust.triangle.TriangleMesh;

import java.util.ArrayList;
import java.util.List;

/**
 * An interpolator that triangulates the gage locations and interpolates the value of each
 * interpolation point within the triangle that contains it.
 */
public class TriangleInterpolator extends GageInterpolator {

    private TriangleMesh triangleMesh;
    /**
     * Holds the triangle index for each interpolation point. An int, as the mesh can hold about
     * twice as many triangles as there are gages.
     */
    private int[] gageCells;

    TriangleInterpolator(final InterpolatorBuilder builder) {
        super(builder);
        initialize();
    }

    private void initialize() {

        // The gage count is capped at Short.MAX_VALUE.
        if (this.getGages().getCount() > Short.MAX_VALUE) {
            throw new IllegalStateException("Cannot support more than " + Short.MAX_VALUE + " gages");
        }
        // The mesh must exist before the point cells are computed, because findTriangle searches
        // it.
        triangleMesh = buildTriangleMesh();
        gageCells = computePointCells();


    }


    @Override
    float[] applyToGages(final float[] gageData) {
        // Gage values are written into the mesh's points. A length that differs from the gage
        // count throws.
        triangleMesh.setGageValues(gageData);
        final float[] data = new float[this.getPoints().size()];

        for (int i = 0; i < data.length; i++) {
            // A point outside every triangle has cell -1, and interpolate returns NaN for it.
            data[i] =  triangleMesh.interpolate(gageCells[i], this.getPoints().getX(i), this.getPoints().getY(i));
        }
        return data;

    }

    @Override
    void refresh() {
        // refresh rebuilds both the mesh and the point cells from the current gages and points.
        initialize();

    }

    private int [] computePointCells () {
        final int[] cells = new int[this.getPoints() .size()];
        for (int i = 0;i < cells.length; i++) {
            cells[i] = triangleMesh.findTriangle(this.getPoints().getX(i), this.getPoints().getY(i));
        }
        return cells;

    }

    private TriangleMesh buildTriangleMesh() {
        final List<MeshPoint> gagePoints = new ArrayList<>();
        for (int i = 0; i < this.getGages().getCount(); i++) {
            gagePoints.add(new MeshPoint(this.getGages().getX(i), this.getGages().getY(i)));
        }
        return new TriangleMesh(gagePoints);
    }


    /**
     * Checks if the interpolation points are covered by the gage locations
     * @param points The interpolation points
     * @param gages The gages / interpolation source
     * @return TRUE if the interpolation source (gages) covers all interpolation points
     */
    public static boolean covers(final PointSet points, final GagePoints gages) {
        // This builds a throwaway interpolator. With fewer than three gages there are no
        // triangles, so any point makes the result false. Duplicate gages or too many gages throw
        // instead of returning false.
        return new TriangleInterpolator(GageInterpolator.builder()
                .setPoints(points)
                .setGages(gages)).allCellsValid();

    }

    private boolean allCellsValid() {
        for (int gageCell : this.gageCells) {
            // A negative cell means the point fell outside every triangle.
            if (gageCell < 0 || gageCell >= triangleMesh.getTriangles().size()) {
                return false;
            }
        }
        return true;
    }
}
