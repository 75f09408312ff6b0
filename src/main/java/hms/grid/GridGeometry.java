package hms.grid;

import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.VortexGrid;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * The geometry of a regular grid: the corner it starts from, the signed size of its cells, its
 * cell counts and its coordinate system. Cells are numbered row by row, so cell {@code i} lies in
 * row {@code i / cols} and column {@code i % cols}. Row {@code r} spans y from
 * {@code originY + r * cellHeight} to {@code originY + (r + 1) * cellHeight}; a north-up raster has
 * its origin at the top-left corner and a negative cell height, a grid of the record files has its
 * origin at the lower-left corner and a positive one. Every method works for both.
 */
public final class GridGeometry {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final double originX;
    private final double originY;
    private final double cellWidth;
    private final double cellHeight;
    private final int cols;
    private final int rows;
    private final String projection;

    GridGeometry(GridGeometryBuilder builder) {
        this.originX = builder.originX;
        this.originY = builder.originY;
        this.cellWidth = builder.cellWidth;
        this.cellHeight = builder.cellHeight;
        this.cols = builder.cols;
        this.rows = builder.rows;
        this.projection = builder.projection;
    }

    /**
     * @return a builder for a new grid
     */
    public static GridGeometryBuilder builder() {
        return new GridGeometryBuilder();
    }

    /**
     * @param grid a grid of the gridded-data library
     * @return the geometry of that grid
     */
    public static GridGeometry fromDefinition(VortexGrid grid) {
        return builder()
                .originX(grid.originX())
                .originY(grid.originY())
                .cellWidth(grid.dx())
                .cellHeight(grid.dy())
                .cols(grid.nx())
                .rows(grid.ny())
                .projection(grid.wkt())
                .build();
    }

    /** @return x of the corner the grid starts from */
    public double originX() {
        return originX;
    }

    /** @return y of the corner the grid starts from */
    public double originY() {
        return originY;
    }

    /** @return the signed width of a cell */
    public double cellWidth() {
        return cellWidth;
    }

    /** @return the signed height of a cell, negative for a north-up raster */
    public double cellHeight() {
        return cellHeight;
    }

    /** @return the number of columns */
    public int cols() {
        return cols;
    }

    /** @return the number of rows */
    public int rows() {
        return rows;
    }

    /** @return the coordinate system, as well-known text */
    public String projection() {
        return projection;
    }

    /** @return x of the corner the grid starts from, as {@link #originX()} */
    public double getOriginX() {
        return originX;
    }

    /** @return y of the corner the grid starts from, as {@link #originY()} */
    public double getOriginY() {
        return originY;
    }

    /** @return the signed width of a cell, as {@link #cellWidth()} */
    public double getCellWidth() {
        return cellWidth;
    }

    /** @return the signed height of a cell, as {@link #cellHeight()} */
    public double getCellHeight() {
        return cellHeight;
    }

    /** @return the size of a cell along x, without its sign */
    public double getCellSize() {
        return Math.abs(cellWidth);
    }

    /** @return the number of columns, as {@link #cols()} */
    public int getColumns() {
        return cols;
    }

    /** @return the number of columns, as {@link #cols()} */
    public int getColumnCount() {
        return cols;
    }

    /** @return the number of rows, as {@link #rows()} */
    public int getRows() {
        return rows;
    }

    /** @return the number of rows, as {@link #rows()} */
    public int getRowCount() {
        return rows;
    }

    /** @return the number of cells */
    public int getCellCount() {
        return cols * rows;
    }

    /** @return the coordinate system, as {@link #projection()} */
    public String getProjection() {
        return projection;
    }

    /** @return the coordinate system, as {@link #projection()} */
    public String getSpatialRef() {
        return projection;
    }

    /** @return the coordinate system, as {@link #projection()} */
    public String getSpatialReference() {
        return projection;
    }

    /** @return the coordinate system, as {@link #projection()} */
    public String getCoordinateSystem() {
        return projection;
    }

    /** @return the coordinate system, as {@link #projection()} */
    public String getCrs() {
        return projection;
    }

    /** @return the coordinate system that geometries are moved into before a lookup */
    public String getGridKey() {
        return projection;
    }

    /** @return the area the grid covers */
    public Envelope envelope() {
        return new Envelope(originX, originX + cols * cellWidth, originY, originY + rows * cellHeight);
    }

    /** @return the area the grid covers, as {@link #envelope()} */
    public Envelope getEnvelope() {
        return envelope();
    }

    /** @return the area the grid covers, as {@link #envelope()} */
    public Envelope toEnvelope() {
        return envelope();
    }

    /** @return the smallest x the grid covers */
    public double getMinX() {
        return envelope().getMinX();
    }

    /** @return the smallest y the grid covers */
    public double getMinY() {
        return envelope().getMinY();
    }

    /**
     * @param index a cell
     * @return the centre of the cell
     */
    public Coordinate cellCenter(int index) {
        double[] xy = getCellCenter(index);
        return new Coordinate(xy[0], xy[1]);
    }

    /**
     * @param index a cell
     * @return x and y of the centre of the cell
     */
    public double[] getCellCenter(int index) {
        int row = index / cols;
        int col = index % cols;
        return new double[] { originX + (col + 0.5) * cellWidth, originY + (row + 0.5) * cellHeight };
    }

    /**
     * The point that a flow path through a cell passes: its centre, so that a step of one cell
     * along a flow direction lands on the centre of the next cell.
     *
     * @param index a cell
     * @return x and y of the centre of the cell
     */
    public double[] cellOrigin(int index) {
        return getCellCenter(index);
    }

    /**
     * @param x an x in the grid's coordinate system
     * @param y a y in the grid's coordinate system
     * @return the cell holding the point, or -1 when the point lies outside the grid
     */
    public int cellIndex(double x, double y) {
        // floor, not a cast, so points just left of or above the grid don't fall into cell 0.
        double col = Math.floor((x - originX) / cellWidth);
        double row = Math.floor((y - originY) / cellHeight);
        if (col < 0 || col >= cols || row < 0 || row >= rows) {
            return -1;
        }
        return (int) row * cols + (int) col;
    }

    /**
     * @param x an x in the grid's coordinate system
     * @param y a y in the grid's coordinate system
     * @return the cell holding the point, or -1, as {@link #cellIndex(double, double)}
     */
    public int indexOf(double x, double y) {
        return cellIndex(x, y);
    }

    /**
     * @param coordinate a point in the grid's coordinate system
     * @return the cell holding the point, or -1, as {@link #cellIndex(double, double)}
     */
    public int indexOf(Coordinate coordinate) {
        return cellIndex(coordinate.getX(), coordinate.getY());
    }

    /**
     * @param x an x in the grid's coordinate system
     * @param y a y in the grid's coordinate system
     * @return the cell holding the point, or -1, as {@link #cellIndex(double, double)}
     */
    public int valueAt(double x, double y) {
        return cellIndex(x, y);
    }

    /**
     * @param index a cell number
     * @return true when the grid has that cell
     */
    public boolean isValidIndex(int index) {
        return index >= 0 && index < getCellCount();
    }

    /**
     * @param index a cell number, or -1 for a point outside the grid
     * @return true when the grid has that cell, as {@link #isValidIndex(int)}
     */
    public boolean hasData(int index) {
        return isValidIndex(index);
    }

    /**
     * @param coordinate a point in the grid's coordinate system
     * @return true when a cell of the grid holds the point
     */
    public boolean contains(Coordinate coordinate) {
        return indexOf(coordinate) >= 0;
    }

    /**
     * The part of this grid that covers an area: whole cells of this grid, from the cell holding
     * one corner of the area to the cell holding the other, cut at the grid's edges.
     *
     * @param area an area in the grid's coordinate system
     * @return the grid of those cells, aligned with this one
     */
    public GridGeometry subset(Envelope area) {
        int[] colRange = range(area.getMinX(), area.getMaxX(), originX, cellWidth, cols);
        int[] rowRange = range(area.getMinY(), area.getMaxY(), originY, cellHeight, rows);
        return builder()
                .originX(originX + colRange[0] * cellWidth)
                .originY(originY + rowRange[0] * cellHeight)
                .cellWidth(cellWidth)
                .cellHeight(cellHeight)
                .cols(colRange[1] - colRange[0] + 1)
                .rows(rowRange[1] - rowRange[0] + 1)
                .projection(projection)
                .build();
    }

    /**
     * @param area an area in the grid's coordinate system
     * @return the part of this grid that covers it, as {@link #subset(Envelope)}
     */
    public GridGeometry forEnvelope(Envelope area) {
        return subset(area);
    }

    /** The first and last cell along one axis that two ordinates fall in, kept inside the grid. */
    private static int[] range(double a, double b, double origin, double size, int count) {
        int i = (int) Math.floor((a - origin) / size);
        int j = (int) Math.floor((b - origin) / size);
        int first = Math.min(count - 1, Math.max(0, Math.min(i, j)));
        int last = Math.min(count - 1, Math.max(i, j));
        return new int[] { first, Math.max(first, last) };
    }

    /**
     * The cells a geometry covers: for an area, the cells whose centre lies inside it, or, for a
     * part of a cell that holds no centre (a grid cell clipped at a subbasin's edge), the cell
     * that holds its interior point; for points and lines, which hold no centre, the cells they
     * touch.
     *
     * @param geometry a geometry in the grid's coordinate system
     * @return the cell numbers, in increasing order
     */
    public int[] getIndices(Geometry geometry) {
        List<Integer> found = new ArrayList<>();
        if (geometry.getDimension() < 2) {
            for (Coordinate c : geometry.getCoordinates()) {
                int index = indexOf(c);
                if (index >= 0 && !found.contains(index)) {
                    found.add(index);
                }
            }
            if (geometry.getDimension() == 1) {
                PreparedGeometry line = PreparedGeometryFactory.prepare(geometry);
                GridGeometry span = subset(geometry.getEnvelopeInternal());
                int colStart = (int) Math.round((span.originX - originX) / cellWidth);
                int rowStart = (int) Math.round((span.originY - originY) / cellHeight);
                for (int i = 0; i < span.getCellCount(); i++) {
                    Coordinate c = span.cellCenter(i);
                    Geometry cell = FACTORY.toGeometry(new Envelope(c.x - cellWidth / 2, c.x + cellWidth / 2,
                            c.y - cellHeight / 2, c.y + cellHeight / 2));
                    int index = (i / span.cols + rowStart) * cols + i % span.cols + colStart;
                    if (line.intersects(cell) && !line.touches(cell) && !found.contains(index)) {
                        found.add(index);
                    }
                }
            }
            return found.stream().mapToInt(Integer::intValue).sorted().toArray();
        }
        PreparedGeometry prepared = PreparedGeometryFactory.prepare(geometry);
        GridGeometry window = subset(geometry.getEnvelopeInternal());
        int colOffset = (int) Math.round((window.originX - originX) / cellWidth);
        int rowOffset = (int) Math.round((window.originY - originY) / cellHeight);
        for (int i = 0; i < window.getCellCount(); i++) {
            Point centre = FACTORY.createPoint(window.cellCenter(i));
            if (prepared.contains(centre)) {
                found.add((i / window.cols + rowOffset) * cols + i % window.cols + colOffset);
            }
        }
        if (found.isEmpty() && indexOf(geometry.getInteriorPoint().getCoordinate()) >= 0) {
            found.add(indexOf(geometry.getInteriorPoint().getCoordinate()));
        }
        return found.stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /**
     * @param geometry a geometry in the grid's coordinate system
     * @return the cells it covers, as {@link #getIndices(Geometry)}
     */
    public int[] indicesFor(Geometry geometry) {
        return getIndices(geometry);
    }
}
