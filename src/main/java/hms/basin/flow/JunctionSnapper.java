/*
 * Places junctions, reaches and subbasins on the canvas from their geometries. When the stream
 * raster named in the raster configuration is a regular file, its cell values decide orientation.
 * Each junction linked to a reach moves to the reach endpoint with the higher value, and each
 * reach gets that endpoint as its from position and the other as its canvas position. Without the
 * file, junctions move to the nearer endpoint and every reach runs from its last vertex to its
 * first. After either branch, each subbasin with geometry is placed at its centroid.
 */
package hms.basin.flow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import hms.grid.raster.GridFileReader;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

public class JunctionSnapper
{
    private static final Logger logger = Logger.getLogger(JunctionSnapper.class.getName());

    private JunctionSnapper()
    {
        // Clients of this class call its static entry point, snapToReaches.
    }

    /**
     * The raster configuration is used without a null check, so the model must have one.
     */
    public static void snapToReaches(final BasinModel model)
    {
        final String streamPath = model.getRasterConfig().getStreamRasterPath();
        // An exception anywhere in this branch is logged and ends both raster loops, but the
        // subbasin placement after the if still runs.
        if (Files.isRegularFile(Path.of(streamPath)))
            try (GridFileReader reader = GridFileReader.open(streamPath))
            {
                final var coverage = reader.getCoverage();
                for (final var junction : model.getElements().ofType(ElementType.JUNCTION))
                {
                    final var reach = junction.getLinkedElement();
                    // Junctions with no linked element, or with a linked element that is not a
                    // reach, keep their current position.
                    if ((null != reach) && (reach.getElementType() == ElementType.REACH))
                    {
                        final Geometry geometry = reach.getGeometry();
                        if (null == geometry)
                            continue;

                        final var coordinates = geometry.getCoordinates();
                        final int length = coordinates.length;
                        final Coordinate start = coordinates[0];
                        final Coordinate end = coordinates[length - 1];

                        final Coordinate snapPoint;
                        // Example: a start cell value of 120 and an end value of 45 put the
                        // junction on the start vertex; equal values pick the end vertex.
                        if (reader.valueAt(coverage.cellIndex(start.getX(), start.getY())) >
                                reader.valueAt(coverage.cellIndex(end.getX(), end.getY())))
                            snapPoint = start;
                        else
                            snapPoint = end;
                        junction.getLocation().setCanvasPosition(snapPoint.getX(), snapPoint.getY());
                    }
                }

                for (final var reach : model.getElements().ofType(ElementType.REACH))
                {
                    final Geometry geometry = reach.getGeometry();
                    if (null == geometry)
                        continue;

                    final var coordinates = geometry.getCoordinates();
                    final int length = coordinates.length;
                    final Coordinate start = coordinates[0];
                    final Coordinate end = coordinates[length - 1];

                    // The higher-valued endpoint becomes the from position and the other becomes
                    // the canvas position; on equal values the end vertex is the from position.
                    if (reader.valueAt(coverage.cellIndex(start.getX(), start.getY())) >
                            reader.valueAt(coverage.cellIndex(end.getX(), end.getY())))
                    {
                        reach.getLocation().setFromCanvasPosition(start.getX(), start.getY());
                        reach.getLocation().setCanvasPosition(end.getX(), end.getY());
                    }
                    else
                    {
                        reach.getLocation().setFromCanvasPosition(end.getX(), end.getY());
                        reach.getLocation().setCanvasPosition(start.getX(), start.getY());
                    }
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        else
        {
            for (final var junction : model.getElements().ofType(ElementType.JUNCTION))
            {
                final var reach = junction.getLinkedElement();
                if ((null != reach) && (reach.getElementType() == ElementType.REACH))
                {
                    // The junction's current canvas position is the reference for choosing the
                    // nearer reach endpoint.
                    final Coordinate junctionLocation = new Coordinate(junction.getLocation().getCanvasX(), junction.getLocation().getCanvasY());
                    final Geometry geometry = reach.getGeometry();
                    if (null == geometry)
                        continue;

                    final var coordinates = geometry.getCoordinates();
                    final int length = coordinates.length;
                    final Coordinate start = coordinates[0];
                    final Coordinate end = coordinates[length - 1];

                    final Coordinate snapPoint;
                    // A junction equally far from both endpoints snaps to the start vertex.
                    if (junctionLocation.distance(start) <= junctionLocation.distance(end))
                        snapPoint = start;
                    else
                        snapPoint = end;
                    junction.getLocation().setCanvasPosition(snapPoint.getX(), snapPoint.getY());
                }
            }
            for (final var reach : model.getElements().ofType(ElementType.REACH))
            {
                final Geometry geometry = reach.getGeometry();
                if (null == geometry)
                    continue;

                final var coordinates = geometry.getCoordinates();
                final int length = coordinates.length;
                final Coordinate start = coordinates[0];
                final Coordinate end = coordinates[length - 1];

                // Without raster values, orientation follows vertex order alone: the from position
                // is the last vertex and the canvas position is the first.
                reach.getLocation().setFromCanvasPosition(end.getX(), end.getY());
                reach.getLocation().setCanvasPosition(start.getX(), start.getY());
            }
        }
        for (final var element : model.getElements().ofType(ElementType.SUBBASIN))
        {
            final Geometry geometry = element.getGeometry();
            if (null == geometry)
                continue;

            final Point centroid = geometry.getCentroid();
            element.getLocation().setCanvasPosition(centroid.getX(), centroid.getY());
        }
    }
}
