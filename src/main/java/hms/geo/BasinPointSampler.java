package hms.geo;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.grid.GridGeometry;
import hms.grid.raster.GridFileReader;
import hms.geo.transform.CoordinateTransformer;
import hms.fileio.FeatureSource;
import hms.model.basin.BasinModel;
import hms.model.basin.network.BasinNodeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Puntal;
import org.locationtech.jts.operation.distance.DistanceOp;

/**
 *
 *Adds a basin node for each point in the specified points file that lies
 * inside the basin grid, optionally snapped to the closest basin grid cell.
 *
 */
public class BasinPointSampler
{
    private static final Logger LOGGER = Logger.getLogger(BasinPointSampler.class.getName());

    private final BasinModel basin;
    private final String sourcePath;
    /**
     * Shared with the caller and polled between points and once before snapping. Setting it stops
     * work but keeps the nodes already added.
     */
    private final AtomicBoolean cancelled;
    private boolean snapToNetwork;
    private final PropertyChangeSupport changeSupport;
    private final AtomicInteger progressCount;

    public BasinPointSampler(BasinModel basin, String sourcePath, AtomicBoolean cancelled)
    {
        this.basin = basin;
        this.sourcePath = sourcePath;
        this.cancelled = cancelled;
        changeSupport = new PropertyChangeSupport(this);
        progressCount = new AtomicInteger();
    }

    public void setSnapToNetwork(boolean snapToNetwork)
    {
        this.snapToNetwork = snapToNetwork;
    }

    /**
     * Adds one basin node per loaded point, in the order loadPoints returns them.
     */
    public void execute() throws IOException
    {
        BasinNodeSource nodeSrc = basin.getNodeSource();
        List<Point> points = loadPoints();

        int nPoints = points.size();
        for (Point point : points)
        {
            // Cancelling partway leaves the nodes created so far in the basin.
            if(cancelled.get()) break;

            nodeSrc.addNode(nodeSrc.createUniqueName(""), "", point.getX(), point.getY());

            // update progress:
            int p = (int)((progressCount.incrementAndGet()/(float)nPoints) * 100F);
            changeSupport.firePropertyChange("progress", null, p);
        }
    }

    /**
     * Returns a list of properly reprojected {@link Point}s defined by
     * {@link BasinPointSampler#sourcePath} that lie inside the basin grid.
     * Point locations originally may be in any spatial reference.
     *
     * @return a {@link List} of {@link Point}s in the target spatial ref.
     *
     * @throws IOException if the points file cannot be read
     */
    private List<Point> loadPoints() throws IOException
    {
        //// get target spatial reference
        String srDest = basin.getNodeSource().getSpatialReference();
        
        //// read each Point from the source shapefile
        List<Geometry> rawPoints = new ArrayList<>();
        String srSrc;
        try (FeatureSource fs = FeatureSource.builder().setPath(sourcePath).build())
        {
            srSrc = fs.getSpatialReferenceWkt();

            // Only Puntal geometries (points and multipoints) are kept, and each part is added on
            // its own. Lines and polygons are skipped without notice.
            for (Geometry geom : fs.getGeometries())
            {
                if(geom instanceof Puntal)
                {
                    int nPoints = geom.getNumGeometries();
                    for (int i = 0; i < nPoints; i++)
                    {
                        rawPoints.add(geom.getGeometryN(i));
                    }
                }
            }
        }
        catch (Exception e)
        {
            String msg = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR,
                    100170,
                    sourcePath);
            throw new IOException(msg, e);
        }

        //// reproject the point in the target spatial ref
        List<Point> sampledPts = new ArrayList<>();
        // Moves points from the file's spatial reference into the node source's reference. Errors
        // in this block are not caught here and leave loadPoints.
        try (CoordinateTransformer ct = CoordinateTransformer
                                                        .builder()
                                                        .source(srSrc)
                                                        .target(srDest)
                                                        .build())
        {
            for (Geometry point : rawPoints)
            {
                // The interior point of a single point is a Point, which is what makes the cast
                // hold.
                Point ipoint = (Point)ct.transform(point).getInteriorPoint();
                sampledPts.add(ipoint);
            }
        }

        String gridPath = basin.getGridSettings().getGridPath();
        // Any exception from here on is logged and rethrown as an IOException, so execute
        // fails rather than adding no nodes.
        try (GridFileReader gfr = GridFileReader.open(gridPath))
        {
            GridGeometry basinsCoverage = gfr.getCoverage();

            //// check that sampled points are all inside the basin model grid
            // and reduce [sampledPts] to contain only those inside the grid extent
            Envelope gridExt = basinsCoverage.getEnvelope();
            GeometryFactory fact = new GeometryFactory();
            // The grid extent is turned into a polygon in the coverage's own reference and then
            // reprojected, so the containment test runs in the target reference.
            Geometry gridEnv = fact.toGeometry(gridExt);
            List<Point> targetPts = new ArrayList<>();

            try (CoordinateTransformer ct = CoordinateTransformer
                                        .builder()
                                        .source(basinsCoverage.getCoordinateSystem())
                                        .target(srDest)
                                        .build())
            {
                Geometry gridEnvProj = ct.transform(gridEnv);

                for (Point point: sampledPts)
                {
                    // JTS contains excludes the boundary, so a point lying exactly on the grid
                    // edge is dropped.
                    if (gridEnvProj.contains(point)) targetPts.add(point.getInteriorPoint());
                }
            }

            // if not snapping to network, we are done here
            if(!snapToNetwork) return targetPts;

            // Checked once before the cell scan and nearest-cell search, which cost the most.
            if(cancelled.get()) return Collections.emptyList();

            //// create a collection of points from every raster cell with value 1
            // and associate each with real coords
            List<Point> gridPoints = new ArrayList<>();

            int nCells = basinsCoverage.getCellCount();
            for (int i = 0; i < nCells; i++)
            {
                // Only cells whose value is exactly 1 become snap candidates.
                if (gfr.getValue(i) == 1)
                {
                    double[] ij = basinsCoverage.getCellCenter(i);
                    gridPoints.add(fact.createPoint(new Coordinate(ij[0], ij[1])));
                }
            }

            // for each point in the source shapefile
            List<Point> snapPoints = new ArrayList<>();
            // Brute-force nearest search, costing points × candidate cells distance checks. The
            // strict < keeps the first of equally near cells. Two points may snap to the same
            // cell, which yields two nodes at one spot.
            for (Point targetPointJunction : targetPts)
            {
                // compare against each point in grid
                Point closestGridPoint = null;
                double minDistance = Double.MAX_VALUE;
                for (Point gridPoint : gridPoints)
                {
                    // take min distance to be result
                    double distanceToLocation = DistanceOp.distance(targetPointJunction, gridPoint);
                    if(distanceToLocation < minDistance)
                    {
                        closestGridPoint = gridPoint;
                        minDistance = distanceToLocation;
                    }
                }

                // With no candidate cells, closestGridPoint stays null and the point is dropped,
                // so fewer points than targetPts may come back.
                if(closestGridPoint != null) snapPoints.add(closestGridPoint);
            }

            return snapPoints;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Listeners receive "progress" events holding an Integer from 0 to 100. The old value is null,
     * so every update fires, even a repeated percentage.
     */
    public void addProgressListener(PropertyChangeListener progressListener)
    {
        changeSupport.addPropertyChangeListener(progressListener);
    }

}
