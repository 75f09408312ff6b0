package hms.grid.flow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hms.grid.GridGeometry;
import hms.grid.Coverage;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Traces hydrologic flow through a D8 flow-direction grid, computing
 * upstream contributing cells and downstream flow paths.
 * <p>
 * A D8 grid encodes the steepest-descent direction of each cell using
 * one of eight compass directions, represented by bytes {@code 1}–{@code 8}:
 * <pre>
 *   4   3   2     NW  N  NE
 *   5   ·   1  ≡   W  ·   E
 *   6   7   8     SW  S  SE
 * </pre>
 * Tracing is limited to the cells whose mask value is {@code 1}.
 */
public class FlowTracer {

    /** Shared geometry factory used to build returned geometries. */
    private static final GeometryFactory factory = new GeometryFactory();

    /** The grid describing the spatial extent and resolution of the flow directions. */
    private final GridGeometry gridInfo;

    /** Supplies the mask of cells ({@code 1} = inside) that tracing is limited to. */
    private final Coverage rasterComputer;

    /** Width of one D8 cell in projection units (signed). */
    private final double flowCellWidth;

    /** Height of one D8 cell in projection units (signed; typically negative). */
    private final double flowCellHeight;

    private final int cols;
    private final int rows;
    private final byte[] flowDirs;
    private final double[] dxOffsets;   // dx for dir codes 0–8 (index 0 unused)
    private final double[] dyOffsets;   // dy for dir codes 0–8 (index 0 unused)

    FlowTracer(FlowTracerGridBuilder builder) {
        this.gridInfo = builder.gridInfo;
        this.flowDirs = builder.flowDirs;
        this.rasterComputer = builder.rasterComputer;
        this.flowCellWidth = gridInfo.cellWidth();
        this.flowCellHeight = gridInfo.cellHeight();
        this.cols = gridInfo.cols();
        this.rows = gridInfo.rows();

        // Indexed by D8 code. For example, code 2 (NE) moves +flowCellWidth in x, and code 5 (W)
        // moves -flowCellWidth.
        dxOffsets = new double[]{
            0,
            flowCellWidth,
            flowCellWidth,
            0,
            -flowCellWidth,
            -flowCellWidth,
            -flowCellWidth,
            0,
            flowCellWidth
        };
        // Northward codes 2–4 use -flowCellHeight, so a north-up grid with cellHeight -30 gives
        // code 3 (N) a dy of +30.
        this.dyOffsets = new double[]{
            0,
            0,
            -flowCellHeight,
            -flowCellHeight,
            -flowCellHeight,
            0,
            flowCellHeight,
            flowCellHeight,
            flowCellHeight
        };

    }

    /**
     * Returns a {@link FlowTracerGridBuilder} for constructing a configured
     * {@code FlowTracer}.
     *
     * @return a new, empty {@link FlowTracerGridBuilder}
     */
    public static FlowTracerGridBuilder builder() {
        return new FlowTracerGridBuilder();
    }

    /**
     * Collects the masked cells that drain into the cell at {@code (x, y)},
     * including that cell itself.
     */
    public Set<Integer> upstreamCells(double x, double y) {

        // The start cell is always included, whatever its mask value; only its neighbours are
        // checked against the mask.
        int targetIndex = gridInfo.cellIndex(x, y);
        byte[] flows = rasterComputer.values();

        Set<Integer> upstreamCells = new HashSet<>();

        Deque<Integer> cellQueue = new ArrayDeque<>();

        upstreamCells.add(targetIndex);

        cellQueue.add(targetIndex);

        while(!cellQueue.isEmpty()) {

            int pos = cellQueue.poll();
            // Positions are row-major: with cols 100, index 250 is row 2, column 50.
            int row = pos / cols;
            int col = pos % cols;

            // -1 marks a neighbour beyond the grid edge, and addNeighbour skips any negative
            // position.
            int w = col > 0
                    ? pos - 1
                    : -1;

            int sw = -1;
            if (row < rows - 1 && col > 0) {
                sw = pos + cols - 1;
            }

            int s = -1;
            if (row < rows -1) {
                s = pos + cols;
            }

            int se = -1;
            if (row < rows - 1 && col < cols - 1) {
                se = pos + cols + 1;
            }

            int e = -1;
            if (col < cols -1) {
                e = pos + 1;
            }

            int ne = -1;
            if (row > 0 && col < cols -1) {
                ne = pos - cols + 1;
            }

            int n = -1;
            if (row > 0) {
                n = pos - cols;
            }

            int nw = -1;
            if (row > 0 && col > 0) {
                nw = pos - cols - 1;
            }

            // Each neighbour is added only if its direction points back at pos
            addNeighbour(w, (byte) 1, flows, upstreamCells, cellQueue);

            // Each expected code is the direction back towards pos, so the south-west neighbour
            // must point north-east (2) to drain here.
            addNeighbour(sw, (byte) 2, flows, upstreamCells, cellQueue);

            addNeighbour(s, (byte) 3, flows, upstreamCells, cellQueue);

            addNeighbour(se, (byte) 4, flows, upstreamCells, cellQueue);

            addNeighbour(e, (byte) 5, flows, upstreamCells, cellQueue);

            addNeighbour(ne, (byte) 6, flows, upstreamCells, cellQueue);

            addNeighbour(n, (byte) 7, flows, upstreamCells, cellQueue);

            addNeighbour(nw, (byte) 8, flows, upstreamCells, cellQueue);
        }

        return upstreamCells;
    }

    private void addNeighbour(int pos, byte dir, byte[] flows, Set<Integer> upstreamGroup, Deque<Integer> cellQueue) {
        // The mask is checked before the direction. The set's add result stops a cell from being
        // queued twice, so the search ends even if the directions form a loop.
        if (pos >= 0 && flows[pos] == 1) {
            byte n = flowDirs[pos];
            if (n == dir) {
                if (upstreamGroup.add(pos)) {
                    cellQueue.add(pos);
                }
            }
        }
    }

    /**
     * Follows the flow path from the point {@code (x, y)} while the next cell
     * lies inside the mask, and returns the point half a step beyond the last
     * cell along its flow direction.
     *
     * @param x X ordinate of the query point
     * @param y Y ordinate of the query point
     * @return the end point of the flow path in the grid's CRS, or {@code null}
     * if {@code (x, y)} lies outside the grid envelope
     */
    public Coordinate downstreamPoint(double x, double y) {
        // Points outside the envelope give null rather than a cell index.
        if (!gridInfo.envelope().contains(x, y)) {
            return null;
        }

        byte[] weights = rasterComputer.values();
        int i = gridInfo.cellIndex(x, y);

        double[] pair = gridInfo.cellOrigin(i);
        double rx = pair[0];
        double ry = pair[1];

        // prev is the next cell downstream. It is -1 when the step leaves the grid or the code is
        // not 1–8.
        int prev = nextCell(i);

        int n = 0;
        // The walk stops before entering the first cell that is outside the mask, so i ends on the
        // last cell that is reached.
        while (prev != -1 && weights[prev] == 1) {
            n++;
            // Throws once the step count exceeds the number of cells.
            checkCycle(n);
            byte dir = flowDirs[i];
            rx += dxOf(dir);
            ry += dyOf(dir);
            i = prev;
            prev = nextCell(i);
        }

        // Half a step along the last cell's own direction; code 1 with a cell width of 30 adds 15
        // to x.
        byte dir = flowDirs[i];
        rx += dxOf(dir) / 2;
        ry += dyOf(dir) / 2;

        return new Coordinate(rx, ry);
    }

    /**
     * Returns the downstream flow path from the point {@code (x, y)} as a
     * {@link org.locationtech.jts.geom.LineString}, recording every
     * step visited as well as the final half step.
     *
     * @param x X ordinate of the query point
     * @param y Y ordinate of the query point
     * @return linestring tracing the flow path
     */
    public Geometry downstreamLine(double x, double y) {
        List<Coordinate> cells = new ArrayList<>();

        byte[] weights = rasterComputer.values();
        int i = gridInfo.cellIndex(x, y);

        double[] pair = gridInfo.cellOrigin(i);
        double rx = pair[0];
        double ry = pair[1];
        Coordinate first = new Coordinate(rx, ry);
        cells.add(first);

        int prev = nextCell(i);

        int n = 0;
        while (prev != -1 && weights[prev] == 1) {
            n++;
            checkCycle(n);
            byte dir = flowDirs[i];
            rx += dxOf(dir);
            ry += dyOf(dir);
            i = prev;
            prev = nextCell(i);
            // One vertex per step, so a path of n steps gives n + 2 coordinates. Every result has
            // at least the two points a LineString needs.
            Coordinate coordinate = new Coordinate(rx, ry);
            cells.add(coordinate);
        }

        byte dir = flowDirs[i];
        rx += dxOf(dir) / 2;
        ry += dyOf(dir) / 2;
        Coordinate coordinate = new Coordinate(rx, ry);
        cells.add(coordinate);

        return factory.createLineString(cells.toArray(new Coordinate[0]));
    }

    /**
     * Returns the length of the downstream flow path from the point
     * {@code (x, y)}, summing the travel distance through each D8 cell step:
     * <ul>
     *   <li>Cardinal steps (codes 1, 5 and 3, 7): {@code |cellWidth|} or
     *       {@code |cellHeight|} respectively.</li>
     *   <li>Diagonal steps (codes 2, 4, 6, 8):
     *       {@code sqrt(cellWidth² + cellHeight²)}.</li>
     * </ul>
     * The last cell on the path contributes half of its step.
     *
     * @param x X ordinate of the query point
     * @param y Y ordinate of the query point
     * @return flow path length in projection units, or {@link Double#NaN} if
     * {@code (x, y)} falls outside the grid extent
     */
    public double flowLength(double x, double y) {
        if (!gridInfo.envelope().contains(x, y)) return Double.NaN;
        byte[] weights = rasterComputer.values();
        // Absolute sizes keep lengths positive; cells of 30 by -30 give a diagonal of about 42.43.
        double cw = Math.abs(flowCellWidth);
        double ch = Math.abs(flowCellHeight);
        double diagonal = Math.sqrt(cw * cw + ch * ch);

        double length = 0.0;
        int i = gridInfo.cellIndex(x, y);
        // If the next cell is already outside the mask, only the half step is counted, e.g. 15 for
        // an east step in 30-unit cells.
        int prev = nextCell(i);

        int n = 0;
        while (prev != -1 && weights[prev] == 1) {
            n++;
            checkCycle(n);
            byte dir = flowDirs[i];
            // Water crosses cell i using cell i's own direction — counted before advancing
            length += stepLength(dir, cw, ch, diagonal);
            i = prev;
            prev = nextCell(i);
        }
        // Last cell on the path: half a step
        length += stepLength(flowDirs[i], cw, ch, diagonal) / 2.0;

        return length;
    }

    /**
     * Convenience overload of {@link #flowLength(double, double)} that accepts
     * a JTS {@link Coordinate}.
     * @param coordinate the query coordinate
     * @return flow path length in projection units, or {@link Double#NaN}
     * if the coordinate falls outside the grid extent
     */
    public double lengthAt(Coordinate coordinate) {
        return flowLength(coordinate.getX(), coordinate.getY());
    }

    /**
     * Convenience overload of {@link #flowLength(double, double)} that accepts
     * a JTS {@link Point}.
     * @param point the query point
     * @return flow path length in projection units, or {@link Double#NaN}
     * if the point falls outside the grid extent
     */
    public double lengthAt(Point point) {
        return lengthAt(point.getCoordinate());
    }

    private static double stepLength(byte dir, double cw, double ch, double diagonal) {
        return switch (dir) {
            case 1, 5 -> cw;        // E, W — horizontal step
            case 2, 4, 6, 8 -> diagonal; // NE, NW, SW, SE
            case 3, 7 -> ch;        // N, S — vertical step
            // Codes outside 1–8 add no length, including to the final half step.
            default -> 0.0;
        };
    }

    /**
     * Returns the outlet of the masked area: for the first masked cell whose
     * next cell is outside the grid or outside the mask, the point half a step
     * from that cell along its flow direction.
     *
     * @return the outlet coordinate in the grid's CRS
     * @throws IllegalStateException if no outlet is found
     */
    public Coordinate outlet() {
        byte[] w = rasterComputer.values();
        // Scans in row-major order, so when several masked cells drain out, the one with the
        // lowest index is used.
        for (int i = 0; i < flowDirs.length; i++) {
            if (w[i] == 1) {
                int ni = nextCell(i);
                // The neighbour counts as outside when the grid ends there or its mask value
                // is anything other than 1.
                if (ni == -1 || w[ni] != 1) {
                    byte dir = flowDirs[i];
                    double[] origin = gridInfo.cellOrigin(i);
                    return new Coordinate(
                            origin[0] + dxOf(dir) / 2,
                            origin[1] + dyOf(dir) / 2);
                }
            }
        }
        throw new IllegalStateException("Outlet could not be found");
    }

    /**
     * Returns the x offset in projection units for a D8 direction code.
     * Returns {@code 0} for any unrecognised code.
     *
     * @param dir flow-direction byte (1–8)
     * @return x offset of one step in that direction
     */
    private double dxOf(byte dir) {
        // Slot 0 holds 0 and negative bytes fall through to 0, so a cell with no valid code
        // contributes no offset.
        return (dir >= 0 && dir < dxOffsets.length) ? dxOffsets[dir] : 0;
    }

    /**
     * Returns the y offset in projection units for a D8 direction code.
     * Returns {@code 0} for any unrecognised code.
     *
     * @param dir flow-direction byte (1–8)
     * @return y offset of one step in that direction
     */
    private double dyOf(byte dir) {
        return (dir >= 0 && dir < dyOffsets.length) ? dyOffsets[dir] : 0;
    }

    /**
     * Guard against cycles in the flow-direction data.
     * A valid downstream path can visit each cell at most once, so more iterations than
     * cells indicates a corrupt grid (e.g. all cells pointing in a loop).
     *
     * @param i current iteration count
     * @throws IllegalStateException when {@code i} exceeds the number of grid cells
     */
    private void checkCycle(int i) {
        // n counts steps, so a path with more steps than there are cells must revisit some cell.
        if (i > flowDirs.length) throw new IllegalStateException("Cycle detected in flow direction data");
    }

    private int nextCell(int pos) {
        // Out-of-range positions end the path in the same way as an edge exit.
        if (pos < 0 || pos >= flowDirs.length) return -1;
        int row = pos / cols;
        int col = pos % cols;

        // Edge tests return -1 instead of wrapping; without them, code 1 in the last column would
        // give pos + 1, the first cell of the next row.
        int ni = switch (flowDirs[pos]) {
            case 1 -> col < cols - 1 ? pos + 1 : -1; // E
            case 2 -> col < cols - 1 && row > 0 ? pos - cols + 1 : -1; // NE
            case 3 -> row > 0 ? pos - cols : -1; // N
            case 4 -> col > 0 && row > 0 ? pos - cols - 1 : -1; // NW
            case 5 -> col > 0 ? pos - 1 : -1; // W
            case 6 -> col > 0 && row < rows - 1 ? pos + cols - 1 : -1; // SW
            case 7 -> row < rows - 1 ? pos + cols : -1; // S
            case 8 -> col < cols - 1 && row < rows - 1 ? pos + cols + 1 : -1; // SE
            default -> -1;
        };

        return ni;
    }

    public String projection() {
        return gridInfo.projection();
    }

    public GridGeometry grid() {
        return gridInfo;
    }
}
