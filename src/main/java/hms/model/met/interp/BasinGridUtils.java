/*
 * Builds the set of points at which meteorologic values are interpolated for a list of basin
 * records. When no record's subbasin is gridded, each basin gives one point: its
 * longitude/latitude or its footprint centroid. Otherwise one uniform grid is built from the first
 * record's extent and grid source. That extent is grown from component shapes when it is empty.
 * Each gridded subbasin's discretization adds one cell resolution, and the most common resolution
 * is picked, with the extent aligned to whole cells in its projection. All members are static and
 * keep no state between calls.
 */
package hms.model.met.interp;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.geo.GeometryUtil;
import hms.geo.adjust.CoordinatePointSetBuilder;
import hms.geo.adjust.GridPointSetBuilder;
import hms.geo.adjust.PointSet;
import hms.geo.data.catalog.CatalogRegistry;
import hms.geo.data.catalog.DssCatalog;
import hms.fileio.FeatureSource;
import hms.grid.GridGeometry;
import hms.grid.GridGeometryBuilder;
import hms.mesh.MeshParameters;
import hms.mesh.hdf.GeometryReader;
import hms.mesh.hdf.HdfFileHandle;
import hms.geo.transform.CoordinateTransformer;
import hms.geo.DefaultSpatialReference;
import hms.geo.crs.CrsUtils;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.discretization.StructuredElement;
import hms.model.met.MetRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BasinGridUtils {
    private static final Logger LOG = Logger.getLogger(BasinGridUtils.class.getName());

    /**
     * Private constructor; every member is static.
     */
    private BasinGridUtils() {
    }

    /**
     * The point layout follows noGriddedBasins, so one gridded subbasin moves every record onto
     * the shared uniform grid.
     */
    public static PointSet buildGrid(List<? extends MetRecord> records) {
        if (noGriddedBasins(records)) {
            return buildFromCentroids(records);
        } else {
            return buildUniformGrid(records);
        }
    }

    private static PointSet buildUniformGrid(List<? extends MetRecord> records) {
        return new GridPointSetBuilder()
                .grid(buildGridFromBasins(records))
                .build();
    }

    /**
     * Adds one coordinate per record, in record order. A basin with no grid source gives
     * (longitude, latitude) as x and y; any other basin gives the centroid of its footprint.
     */
    private static PointSet buildFromCentroids(List<? extends MetRecord> records) {
        List<Coordinate> centroids = new ArrayList<>();
        for (MetRecord r : records) {
            if (r.getBasin().getGridDefinition().getSpatialDefinition().getGridSource() == null) {
                centroids.add(new Coordinate(r.getBasin().getLongitude().getValue(), r.getBasin().getLatitude().getValue()));
            } else {
                Point c = r.getBasin().getFootprint().getCentroid();
                centroids.add(new Coordinate(c.getX(), c.getY()));
            }
        }
        return new CoordinatePointSetBuilder()
                .coordinates(centroids)
                .build();
    }

    /**
     * Returns null for a null or empty list. The first record's grid source and extent stand for
     * all records. When that extent is empty, it is grown in place from the component shapes of
     * every gridded record, reprojected into the grid source when one is named. Non-gridded
     * records add neither extent nor a resolution.
     */
    private static GridGeometry buildGridFromBasins(List<? extends MetRecord> components) {
        if (components == null || components.isEmpty()) {
            return null;
        }

        Envelope env;
        List<GridResolution> resolutions = new ArrayList<>();
        String spatialRef = components.get(0).getBasin().getGridDefinition().getSpatialDefinition().getGridSource();
        env = components.get(0).getBasin().getGridDefinition().getSpatialDefinition().getExtent();
        boolean extentIsNull = env.isNull();

        CoordinateTransformer transform = null;
        if (spatialRef != null && !spatialRef.isEmpty()) {
            transform = CoordinateTransformer.builder().to(spatialRef).build();
        }

        for (MetRecord c : components) {
            // Each basin is cast to Subbasin, so a record holding another basin type fails here
            // with ClassCastException.
            Subbasin b = (Subbasin) c.getBasin();

            if (isGridded(b)) {
                if (extentIsNull == true) {
                    expandEnvelope(env, transform, c);
                }
                collectBasinCells(resolutions, b);
            }
        }
        return buildGridParams(resolutions, spatialRef, env);
    }

    /**
     * Adds at most one GridResolution for the subbasin, with cell width, height and spatial
     * reference taken from its discretization. Nothing is added when no width was found, and a
     * null spatial reference is filled in later by buildGridParams.
     */
    private static void collectBasinCells(List<GridResolution> resolutions, Subbasin b) {
        String spatialReference = null;
        Double xSize = null;
        Double ySize = null;
        if (ElementType.FILE_SPECIFIED.equals(b.getDiscretization().getType())) {
            String path = b.getDiscretization().getSource();
            if (FeatureSource.isSupportedFile(path)) {
                try (FeatureSource source = FeatureSource.builder()
                        .path(path)
                        .group("discretization")
                        .layer("subbasin")
                        .ids(Collections.singleton(b.getName()))
                        .build()) {
                    // The largest feature area sets a square cell: an area of 4,000,000 gives 2000
                    // by 2000. Because the start is Double.MIN_VALUE, no features, or only
                    // zero-area ones, leave the size unset.
                    double area = Double.MIN_VALUE;
                    for (byte[] wkb : source.getGeometryWkbMap().values()) {
                        Geometry g = GeometryUtil.fromWkb(wkb);
                        area = Math.max(area, g.getArea());
                    }
                    double length = Math.sqrt(area);
                    if (area > Double.MIN_VALUE) {
                        xSize = length;
                        ySize = length;
                    }
                    spatialReference = source.getSpatialReferenceWkt();
                } catch (Exception e) {
                    // Read failures are logged, not thrown; sizes set before the failure are still
                    // used below.
                    LOG.log(Level.SEVERE, e, e::getMessage);
                }
            }
        } else if (ElementType.STRUCTURED.equals(b.getDiscretization().getType())) {
            // Structured cells are square, so the single cell size serves both axes.
            xSize = ((StructuredElement) b.getDiscretization()).getCellSize();
            ySize = ((StructuredElement) b.getDiscretization()).getCellSize();
            spatialReference = DefaultSpatialReference.resolve(((StructuredElement) b.getDiscretization()).getSpatialReference());
        } else {
            // Any other type is read as a mesh file, with parameters looked up by subbasin name.
            // Width and height come from the offset and tolerance values, and both the parameters
            // and the file's Projection attribute must be present or no size is set.
            MeshParameters meshParameters = (MeshParameters) GeometryReader.builder()
                    .path(b.getDiscretization().getSource())
                    .build()
                    .read().get(b.getName());
            String projection = readSpatialReference(b.getDiscretization().getSource());
            if (meshParameters != null && projection != null) {
                xSize = meshParameters.getOffset().value();
                ySize = meshParameters.getTolerance().value();
                spatialReference = projection;
            }
        }
        if (xSize != null) {
            resolutions.add(new GridResolution(xSize, ySize, spatialReference));
        }
    }

    /**
     * Returns the first element of the first root-group attribute named Projection (any case)
     * whose first element is non-empty. Returns null when none matches or the file cannot be read;
     * the read failure is logged as a warning.
     */
    private static String readSpatialReference(String path) {
        String spatialReference = null;
        FileFormat fileFormat = FileFormat.getFileFormat("HDF5");
        try (HdfFileHandle file = HdfFileHandle.openFile(fileFormat, path)) {
            Group root = (Group) file.getFile().get("/");
            for (Attribute a : (List<Attribute>) (List) root.getMetadata()) {
                if (a.getName().equalsIgnoreCase("Projection")) {
                    String[] value = (String[]) a.getValue();
                    if (!value[0].isEmpty()) {
                        spatialReference = value[0];
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unable to extract spatial reference from HDF file.");
        }
        return spatialReference;
    }

    /**
     * Grows the envelope in place with each component's shape envelope and skips components with
     * no shape or geometry. With a transformer, the geometry is reprojected first, so the envelope
     * stays in the basin grid source.
     */
    private static void expandEnvelope(Envelope e, CoordinateTransformer transform, MetRecord c) {
        c.getComponents().forEach(bc -> {
            if (bc.getShape() != null && bc.getShape().getGeometry() != null) {
                Geometry g;
                if (transform == null) {
                    g = bc.getShape().getGeometry();
                } else {
                    g = transform.transform(bc.getShape().getGeometry());
                }

                e.expandToInclude(g.getEnvelopeInternal());
            }
        });
    }

    /**
     * Throws when no gridded subbasin gave a resolution. The extent becomes cell indices: with
     * cell width 2000 and x from 1000 to 9500, floorToCell gives 0 and ceilToCell gives 5, so
     * columns is 5 and originX is 0 * 2000 = 0.
     */
    private static GridGeometry buildGridParams(List<GridResolution> resolutions, String spatialRef, Envelope env) {
        if (resolutions.isEmpty() || env == null) {
            throw new IllegalStateException("Could not identify basin grid parameters.");
        } else {
            GridResolution closest = mostCommonCell(resolutions);
            // A resolution with no spatial reference of its own is taken to be in the basin grid
            // source.
            if (closest.getSpatialRef() == null) {
                closest = new GridResolution(closest.getCellWidth(), closest.getCellHeight(), spatialRef);
            }

            // Cell edges are snapped to whole cells only after the extent has been reprojected
            boolean snap = false;
            boolean sameProjection = CrsUtils.isSameProjection(closest.getSpatialRef(), spatialRef);
            if (sameProjection == false) {
                // Only the minimum and maximum corners are reprojected, and the new envelope is
                // rebuilt from those two points.
                CoordinateTransformer transform = CoordinateTransformer.builder().from(spatialRef).to(closest.getSpatialRef()).create();
                Coordinate min = transform.transform(new Coordinate(env.getMinX(), env.getMinY()));
                Coordinate max = transform.transform(new Coordinate(env.getMaxX(), env.getMaxY()));
                env = new Envelope(min, max);
                snap = true;
            }

            double minX = floorToCell(env.getMinX(), closest.getCellWidth(), snap);
            double minY = floorToCell(env.getMinY(), closest.getCellHeight(), snap);
            double maxX = ceilToCell(env.getMaxX(), closest.getCellWidth(), snap);
            double maxY = ceilToCell(env.getMaxY(), closest.getCellHeight(), snap);

            return new GridGeometryBuilder()
                    .cellWidth(closest.getCellWidth())
                    .cellHeight(closest.getCellHeight())
                    .columns((int) (maxX - minX))
                    .rows((int) (maxY - minY))
                    .originX(minX * closest.getCellWidth())
                    .originY(minY * closest.getCellHeight())
                    .spatialRef(closest.getSpatialRef())
                    .build();
        }
    }

    /**
     * Returns a cell index, not a coordinate. After reprojection, a remainder within 1e-5 of a cell
     * edge rounds to the nearest index, so transform noise does not add a cell. The absolute value handles the
     * negative remainders that % gives for negative coordinates.
     */
    private static double floorToCell(double coordinate, double resolution, boolean snap) {
        // Example with resolution 2000 and snap on: 5999.999996 leaves remainder 1999.999996,
        // within 1e-5 of the resolution, so it rounds to index 3 instead of flooring to 2.
        double allowableError = 0.00001;
        double remainder = coordinate % resolution;
        double cells = coordinate / resolution;
        if (snap && (Math.abs(remainder) < allowableError || resolution - Math.abs(remainder) < allowableError)) {
            return Math.round(cells);
        } else {
            return Math.floor(cells);
        }
    }

    /**
     * Rounds up like floorToCell rounds down: resolution 2000 without snap turns 9500 into
     * ceil(4.75) = 5. With snap, 8000.000004 has a remainder under 1e-5 and rounds to 4 instead of
     * 5.
     */
    private static double ceilToCell(double coordinate, double resolution, boolean snap) {
        double allowableError = 0.00001;
        double remainder = coordinate % resolution;
        double cells = coordinate / resolution;
        if (snap && (Math.abs(remainder) < allowableError || resolution - Math.abs(remainder) < allowableError)) {
            return Math.round(cells);
        } else {
            return Math.ceil(cells);
        }
    }

    // Select the cell size which is most commonly present among the Basins
    private static GridResolution mostCommonCell(List<GridResolution> resolutions) {
        // Counts are kept in a TreeMap, so resolutions are grouped and ordered by GridResolution's
        // natural ordering (compareTo), not by equals.
        NavigableMap<GridResolution, Integer> resolutionsMap = new TreeMap<>();
        resolutions.forEach(r -> {
            if (resolutionsMap.containsKey(r)) {
                resolutionsMap.put(r, resolutionsMap.get(r) + 1);
            } else {
                resolutionsMap.put(r, 1);
            }
        });
        Optional<Integer> mostCommon = resolutionsMap.values().stream().max(Integer::compare);
        if (mostCommon.isEmpty()) {
            Logger.getLogger(BasinGridUtils.class.getName()).log(Level.WARNING,
                    "Unable to find appropriate resolution for gridded interpolation.");
            return resolutions.get(0);
        } else {
            Integer mostCommonValue = mostCommon.get();
            // Drops every resolution whose count is below the maximum, then firstKey picks the tie
            // that sorts first. Counts {A: 3, B: 1, C: 3} leave A and C, and the lower-ordered of
            // the two is returned.
            resolutions.forEach(r -> {
                if (!mostCommonValue.equals(resolutionsMap.get(r))) {
                    resolutionsMap.remove(r);
                }
            });
            return resolutionsMap.firstKey();
        }
    }

    /**
     * True for an empty list; false as soon as one subbasin passes isGridded.
     */
    public static boolean noGriddedBasins(List<? extends MetRecord> components) {
        boolean noGrids = true;
        for (MetRecord c : components) {
            Subbasin b = (Subbasin) c.getBasin();
            if (isGridded(b)) {
                noGrids = false;
                break;
            }
        }
        return noGrids;
    }

    // The local flag holds the opposite answer; the method returns its negation
    private static boolean isGridded(Subbasin b) {
        boolean isGridded = true;
        // A subbasin with no discretization computes as one lumped area, not on a grid.
        ElementType type = b.isDiscretized() ? b.getDiscretization().getType() : ElementType.NONE;

        if (ElementType.STRUCTURED.equals(type) || ElementType.UNSTRUCTURED.equals(type)) {
            isGridded = false;
        } else if (ElementType.FILE_SPECIFIED.equals(type)) {
            isGridded = CatalogRegistry.instance()
                    .lookup(b.getDiscretization().getSource())
                    .group("discretization")
                    .ids(new HashSet<>(Collections.singleton(b.getName())))
                    .build() instanceof DssCatalog;
        }
        return !isGridded;
    }
}
