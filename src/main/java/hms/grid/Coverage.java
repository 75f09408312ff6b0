package hms.grid;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.union.UnaryUnionOp;

/**
 * A mask over a grid: one byte per cell, {@code 1} for the cells inside the area it stands for and
 * {@code 0} for the others. Flow tracing keeps to the cells it marks, and the area can be turned
 * back into a polygon.
 */
public class Coverage {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final GridGeometry grid;
    private final byte[] data;

    Coverage(CoverageBuilder builder) {
        this.grid = builder.grid;
        this.data = builder.data;
    }

    /**
     * @return a builder for a new mask
     */
    public static CoverageBuilder builder() {
        return new CoverageBuilder();
    }

    /**
     * @return the grid the mask lies on
     */
    public GridGeometry grid() {
        return grid;
    }

    /**
     * @return the mask, one byte per cell in the grid's order; the array itself, not a copy
     */
    public byte[] values() {
        return data;
    }

    /**
     * The area of the cells marked {@code 1}, as one polygon or a multipolygon. Runs of marked
     * cells along a row become rectangles, which are then joined.
     *
     * @return the area, empty when no cell is marked
     */
    public Geometry getGeometry() {
        int cols = grid.cols();
        List<Geometry> runs = new ArrayList<>();
        for (int row = 0; row < grid.rows(); row++) {
            int col = 0;
            while (col < cols) {
                if (data[row * cols + col] != 1) {
                    col++;
                    continue;
                }
                int start = col;
                while (col < cols && data[row * cols + col] == 1) {
                    col++;
                }
                double x0 = grid.originX() + start * grid.cellWidth();
                double x1 = grid.originX() + col * grid.cellWidth();
                double y0 = grid.originY() + row * grid.cellHeight();
                double y1 = grid.originY() + (row + 1) * grid.cellHeight();
                runs.add(FACTORY.toGeometry(new Envelope(x0, x1, y0, y1)));
            }
        }
        if (runs.isEmpty()) {
            return FACTORY.createPolygon();
        }
        return UnaryUnionOp.union(runs);
    }
}
