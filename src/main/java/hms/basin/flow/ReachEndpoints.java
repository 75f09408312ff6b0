/*
 * Finds the two end vertices of a lineal reach geometry, ordered by stream raster values when the
 * raster file exists, and otherwise by the geometry's first and last vertices. Endpoints are
 * computed lazily on the first getter call and then kept. chooseEndpoints is shared with
 * OutletFinder, which passes a reader it already holds.
 */
package hms.basin.flow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Lineal;

import hms.grid.raster.GridFileReader;

public class ReachEndpoints
{
    private static final Logger logger = Logger.getLogger(ReachEndpoints.class.getName());

    private final Geometry reach;
    private final String streamPath;
    private Coordinate startPoint;
    private Coordinate endPoint;

    /**
     * Accepts only Lineal geometries and throws IllegalStateException for anything else; the
     * raster path is not opened until a getter runs.
     */
    public ReachEndpoints(final Geometry reach, final String streamPath)
    {
        super();
        if (!(reach instanceof Lineal))
            throw new IllegalStateException("Reach geometry not lineal");

        this.reach = reach;
        this.streamPath = streamPath;
    }

    public Coordinate getEndPoint()
    {
        // computeEndpoints sets both fields together, so the first call of either getter fills
        // both.
        if (null == endPoint)
            computeEndpoints();

        return endPoint;
    }

    public Coordinate getStartPoint()
    {
        if (null == startPoint)
            computeEndpoints();

        return startPoint;
    }

    private void computeEndpoints()
    {
        final var coordinates = reach.getCoordinates();
        final int length = coordinates.length;
        // When the file is missing, when reading fails, or when neither endpoint has raster data,
        // execution falls through to the vertex-order fallback below; a failure is logged first.
        if (Files.exists(Path.of(streamPath)))
            try (GridFileReader reader = GridFileReader.open(streamPath))
            {
                final var endpoints = chooseEndpoints(reach, reader);
                if (null != endpoints)
                {
                    this.startPoint = endpoints[0];
                    endPoint = endpoints[1];
                    return;
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }

        startPoint = coordinates[0];
        endPoint = coordinates[length - 1];
    }

    /**
     * Returns null when neither end vertex lies on a raster cell with data. When only one does,
     * that vertex is used for both points.
     */
    static Coordinate[] chooseEndpoints(final Geometry geometry, final GridFileReader reader)
    {
        final var coordinates = geometry.getCoordinates();
        final Coordinate start = coordinates[0];
        final Coordinate end = coordinates[coordinates.length - 1];
        final var coverage = reader.getCoverage();
        final int startCellIndex = coverage.cellIndex(start.getX(), start.getY());
        final int endCellIndex = coverage.cellIndex(end.getX(), end.getY());
        final boolean startOnRaster = coverage.hasData(startCellIndex);
        final boolean endOnRaster = coverage.hasData(endCellIndex);

        if (!startOnRaster && !endOnRaster)
            return null;

        if (!startOnRaster)
            // The start vertex has no raster data; use the end vertex for both points.
            return new Coordinate[] {end, end};

        if (!endOnRaster)
            // The end vertex has no raster data; use the start vertex for both points.
            return new Coordinate[] {start, start};

        // Both vertices have raster data: the higher-valued endpoint comes first.
        final Coordinate min = reader.valueAt(startCellIndex) < reader.valueAt(endCellIndex) ? end : start;
        // Example: a start value of 10 and an end value of 40 give {end, start}; equal values give
        // {start, end} because the less-than test fails.
        final Coordinate max = min == end ? start : end;
        return new Coordinate[] {min, max};
    }
}
