package hms.geo.transform;

import hms.geo.crs.CrsUtils;
import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.model.SpatialElement;
import hms.model.basin.identifier.ElementIdentifier;

import mil.army.usace.hec.vortex.geo.Reprojector;

import org.locationtech.jts.densify.Densifier;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Moves coordinates, geometries and grids from one coordinate system into another. Z values are
 * kept. When either system is missing, or both are the same, everything passes unchanged.
 */
public class CoordinateTransformer implements AutoCloseable {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final String source;
    private final String target;
    /** Carries out the move; null when nothing needs to move. */
    private final Reprojector forward;

    CoordinateTransformer(CoordinateTransformerBuilder builder) {
        this.source = CrsUtils.toProjection(builder.source);
        this.target = CrsUtils.toProjection(builder.target);
        boolean identity = source == null || source.isBlank() || target == null || target.isBlank()
                || CrsUtils.isSameProjection(source, target);
        this.forward = identity ? null : Reprojector.builder().from(source).to(target).build();
    }

    /**
     * @return a builder for a new transformer
     */
    public static CoordinateTransformerBuilder builder() {
        return new CoordinateTransformerBuilder();
    }

    /**
     * @return a builder for a new transformer, as {@link #builder()}
     */
    public static CoordinateTransformerBuilder newBuilder() {
        return builder();
    }

    /**
     * @param geometry a geometry in the source system
     * @return a copy of it in the target system
     */
    public Geometry transform(Geometry geometry) {
        return forward == null ? geometry.copy() : forward.reproject(geometry);
    }

    /**
     * @param point a point in the source system
     * @return the point in the target system
     */
    public Point transform(Point point) {
        return (Point) transform((Geometry) point);
    }

    /**
     * @param coordinate a coordinate in the source system
     * @return the coordinate in the target system
     */
    public Coordinate transform(Coordinate coordinate) {
        return transform(FACTORY.createPoint(coordinate)).getCoordinate();
    }

    /**
     * @param x an x (or longitude) in the source system
     * @param y a y (or latitude) in the source system
     * @return x and y (longitude and latitude for a geographic target) in the target system
     */
    public double[] transform(double x, double y) {
        Coordinate c = transform(new Coordinate(x, y));
        return new double[] { c.getX(), c.getY() };
    }

    /**
     * @param element an element whose geometry is in the source system
     * @return the element seen with its geometry in the target system, keyed by that system
     */
    public SpatialElement transform(SpatialElement element) {
        Geometry moved = element.getGeometry() == null ? null : transform(element.getGeometry());
        return new SpatialElement() {
            @Override
            public boolean isFixed() {
                return element.isFixed();
            }

            @Override
            public ElementIdentifier getIdentifier() {
                return element.getIdentifier();
            }

            @Override
            public String getKey() {
                return target;
            }

            @Override
            public Geometry getGeometry() {
                return moved;
            }

            /** The grid's cells under the moved shape, which stands in the grid's system. */
            @Override
            public int[] getIndices(GridGeometry query) {
                return query.indicesFor(moved);
            }

            @Override
            public boolean isGridCell() {
                return element.isGridCell();
            }

            @Override
            public double getLatitude() {
                return element.getLatitude();
            }

            @Override
            public double getLongitude() {
                return element.getLongitude();
            }
        };
    }

    /** @param geometry a geometry in the source system @return it in the target system, as {@link #transform(Geometry)} */
    public Geometry transformGeometry(Geometry geometry) {
        return transform(geometry);
    }

    /** @param point a point in the source system @return it in the target system, as {@link #transform(Point)} */
    public Point transformPoint(Point point) {
        return transform(point);
    }

    /** @param coordinate a coordinate in the source system @return it in the target system, as {@link #transform(Coordinate)} */
    public Coordinate transformCoordinate(Coordinate coordinate) {
        return transform(coordinate);
    }

    /**
     * Resamples a grid into the target system: the new grid covers the moved outline of the old
     * one with as many columns and rows, and each of its cells takes the value of the old cell
     * under its centre (no-data beyond the old grid).
     *
     * @param grid a grid in the source system
     * @return the grid in the target system
     */
    public DoubleGrid transform(DoubleGrid grid) {
        if (forward == null) {
            return grid;
        }
        GridGeometry from = grid.getHeader();
        // The outline is densified first, since straight edges bend in the other system.
        Geometry outline = Densifier.densify(FACTORY.toGeometry(from.envelope()),
                Math.abs(from.cellWidth()) * Math.max(1, from.cols() / 16));
        Envelope area = forward.reproject(outline).getEnvelopeInternal();
        int cols = from.cols();
        int rows = from.rows();
        GridGeometry to = GridGeometry.builder()
                .originX(area.getMinX())
                .originY(area.getMaxY())
                .cellWidth(area.getWidth() / cols)
                .cellHeight(-area.getHeight() / rows)
                .cols(cols)
                .rows(rows)
                .projection(target)
                .build();
        Reprojector back = Reprojector.builder().from(target).to(source).build();
        var builder = DoubleGrid.builder().setGeometry(to).setBands(grid.getBands()).setNoDataValue(grid.getNoDataValue());
        double[][] bands = new double[grid.getBands()][];
        for (int b = 0; b < bands.length; b++) {
            bands[b] = grid.getValues(b + 1);
        }
        double[] data = new double[bands.length * to.getCellCount()];
        for (int i = 0; i < to.getCellCount(); i++) {
            Coordinate centre = back.reproject(FACTORY.createPoint(to.cellCenter(i))).getCoordinate();
            int cell = from.indexOf(centre);
            for (int b = 0; b < bands.length; b++) {
                data[b * to.getCellCount() + i] = cell < 0 ? grid.getNoDataValue() : bands[b][cell];
            }
        }
        return builder.setData(data).build();
    }

    /**
     * Releases the transformer; it holds nothing that needs closing.
     */
    @Override
    public void close() {
        // The projections are plain objects, released with the transformer.
    }
}
