/*
 * Reads mesh geometry from an HDF5 file, turns each cell polygon or boundary line into WKB and
 * hands the result out as a map keyed by a long index. The constructor opens the file in read
 * mode, and getGeometryWkbMap picks what to read from layerName: "discretization" reads cell
 * polygons for each allowed id, and "twoDconnection" reads boundary lines. That map and the root
 * "Projection" attribute are each built once, under double-checked locking on this, and cached in
 * fields. Every access to the file happens while HdfLock is held, and close clears the cache and
 * closes the file under the same lock.
 */
package hms.fileio;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.GeometryUtil;
import hms.mesh.GeometryData;
import hms.mesh.hdf.GeometryReader;
import hms.hdf.HdfLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads geometry information from an HDF5 file with HDFView and then turns the information into a WKB (well-known binary)
 */
public class Hdf5GeometryReader extends FeatureSource {

    private static final Logger logger = Logger.getLogger(Hdf5GeometryReader.class.getName());
    /**
     * Stays null when createInstance throws, because the constructor logs the exception instead of
     * rethrowing it.
     */
    private FileFormat hdfFile;

    Hdf5GeometryReader(FeatureSourceBuilder builder) {
        super(builder);

        FileFormat fileFormat = FileFormat.getFileFormat("HDF5");
        try {
            this.hdfFile = fileFormat.createInstance(this.path.toString(), hdf.object.FileFormat.READ);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Creates map of cell polygons
     */
    private Map<Long, byte[]> readCellPolygons() {
        // Keys are global cell numbers across all areas in allowedIds, and values are WKB
        // polygons.
        Map<Long, byte[]> map = new HashMap<>();

        // for every basin
        long offset = 0;
        // The order of allowedIds fixes the keys: if the first area has 100 cell rows, row 0 of
        // the second area is stored under key 100.
        for(String s: this.allowedIds){
            try {

                String basePath = "/Geometry/2D Flow Areas/" + s;
                String facePointPath = basePath + "/Cells FacePoint Indexes";
                ScalarDS facePointIndexes = (ScalarDS) this.hdfFile.get(facePointPath);

                // The exception is caught at the end of this loop, so a missing dataset makes the
                // whole method return an empty map, dropping polygons already read for earlier
                // areas.
                if(facePointIndexes == null){
                    ErrorProcessor.notifyError(17953, new Object[]{s, this.hdfFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("Cannot find geometry data for subbasin " + s + " in file " + this.hdfFile);
                }

                // The dataset comes back flattened in row-major order: dims[0] is the cell count
                // and dims[1] the number of face point slots per cell.
                int[] pointData = (int[]) facePointIndexes.getData();
                long[] dims = facePointIndexes.getDims();
                int rows = (int) dims[0];
                int columns = (int) dims[1];

                // face point indexes of each cell
                Map<Integer, int[]> indexes = new HashMap<Integer, int[]>();
                for (int row = 0; row < rows; row++){
                    indexes.put(row, new int[columns]);
                }
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++){
                        // Row-major lookup: with 8 columns, row 2, column 3 is element 3 + 2 * 8 =
                        // 19.
                        indexes.get(row)[column] = pointData[column + (row * columns)];
                    }
                }

                //  FacePoints Coordinate to get points for creating polygons
                String facePointCoords = basePath + "/FacePoints Coordinate";
                // Coordinates are stored as flat x,y pairs, so point k is at indexes 2k and 2k+1;
                // if the dataset is missing, the null result fails here and ends in the catch
                // below.
                double[] flatPoints = (double[]) ((ScalarDS)this.hdfFile.get(facePointCoords)).getData();

                // Integer division means a trailing odd value would not form a point.
                int pointsRows = flatPoints.length / 2;
                Map<Integer, double[]> points = new HashMap<Integer, double[]>();
                for (int row = 0; row < pointsRows; row++){
                    points.put(row, new double[2]);
                }
                for (int row = 0; row < pointsRows; row++){
                    points.get(row)[0] = flatPoints[((2 * row))];
                    points.get(row)[1] = flatPoints[((2 * row +1))];
                }

                GeometryFactory geometryFactory = new GeometryFactory();
                // for each cell (row)
                for (int row = 0; row < rows; row++) {
                    int[] pointIds = indexes.get(row);
                    List<Coordinate> coords = new ArrayList<Coordinate>();
                    for (int point: pointIds) {
                        // negative indexes are unused slots
                        if(point<0) {
                            continue;
                        }
                        // An index that has no entry in points gives null here, so the access
                        // below throws and the method returns an empty map.
                        double[] p = points.get(point);

                        final double x = p[0];
                        final double y = p[1];
                        coords.add(new Coordinate(x, y));
                    }

                    // Cells with fewer than three usable points are skipped, which leaves gaps in
                    // the keys.
                    if(coords.size() > 2) {
                        // The ring is closed by repeating the first coordinate: 4 face points give
                        // an array of 5 whose last entry equals the first, as a JTS LinearRing
                        // requires.
                        Coordinate[] tempCoords = new Coordinate[coords.size() + 1];
                        for (int i = 0; i < coords.size(); i++) {
                            tempCoords[i] = coords.get(i);
                        }
                        tempCoords[tempCoords.length - 1] = tempCoords[0];

                        LinearRing linearRing = geometryFactory.createLinearRing(tempCoords);
                        Polygon polygon = geometryFactory.createPolygon(linearRing);

                        // Keys are row indexes offset by the row counts of earlier areas, so
                        // cells of different areas do not share a key.
                        map.put(offset + row, GeometryUtil.toWkb(polygon));
                    }

                }
                // The offset advances by every row, including skipped cells, so each key still
                // equals the row number plus the rows of earlier areas.
                offset += rows;
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, e, e::getMessage);
                // Any failure in any area discards the whole result, not just that area.
                return Collections.emptyMap();
            }
        }
        return map;
    }

    /**
     * Reads the 2D boundary condition lines and returns them as WKB, keyed by index
     */
    private Map<Long, byte[]> readBoundaryLines(){
        // Keys here are not offset by area: they count 0, 1, 2 across the basins that produced a
        // line.
        Map<Long, byte[]> map = new HashMap<>();

        // Incremented only after a line is stored, so basins that yield no data or no line take no
        // key and the keys stay dense.
        int cellIndex = 0;
        for(String basin: this.allowedIds) {
            try {
                GeometryReader geometryReader = GeometryReader.builder()
                        .setPath(this.path.toString())
                        .setLogEnabled(false)
                        .build();

                Group root = (Group) this.hdfFile.get("/");
                List<Attribute> metadata = root.getMetadata();
                // Stays 0 when the root has no "Units System" attribute; it is 1 for "US
                // Customary" (in any case) and 2 for any other value.
                int unitIndex = 0;
                for (Attribute obj : metadata) {
                    if (obj.getName().equalsIgnoreCase("Units System")) {

                        String[] value = ((String[]) obj.getValue());

                        if ("US Customary".equalsIgnoreCase(value[0])) {
                            unitIndex = 1;
                        } else {
                            unitIndex = 2;
                        }

                        break;
                    }
                }

                // The exception is caught below, so a file without this group yields an empty map.
                if (this.hdfFile.get("/Geometry/Boundary Condition Lines/") == null) {
                    ErrorProcessor.notifyError(17954, new Object[]{this.hdfFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("Cannot find boundary condition info in file " + this.hdfFile);
                }

                Map files = geometryReader.getFiles();

                // A null result skips the basin without using up a key.
                GeometryData geometryData = geometryReader.readData(this.hdfFile, unitIndex, 2);
                if (geometryData == null) {
                    continue;
                }
                // Build the boundary line of this basin
                LineString lineString = geometryReader.buildLine(geometryData, basin, files);
                if (lineString == null) {
                    continue;
                }
                map.put((long) cellIndex, GeometryUtil.toWkb(lineString));
                cellIndex++;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e, e::getMessage);
                // As with the cell polygons, one failing basin empties the whole result.
                return Collections.emptyMap();
            }

        }
        return map;
    }

    /**
     * Returns the cached map without locking once it exists; otherwise the first caller builds it
     * while holding this, and later callers reuse it.
     */
    @Override
    public Map<Long, byte[]> getGeometryWkbMap() {
        ConcurrentHashMap<Long, byte[]> concurrentHashMap = this.geometryWkbCache;
        if (concurrentHashMap != null) {
            return concurrentHashMap;
        }

        synchronized (this) {
            // Checked again inside the lock, because another thread may have built the cache while
            // this one waited.
            if (this.geometryWkbCache == null) {

                // Filled as a local map and published to the field only when complete, so the fast
                // path above never returns a half-filled cache.
                ConcurrentHashMap<Long, byte[]> cache = new java.util.concurrent.ConcurrentHashMap<>();

                HdfLock.lock();
                try {
                    // A layer name other than these two leaves the cache empty, and that empty map
                    // is cached.
                    if (this.layerName.equals("discretization")) {
                        cache.putAll(this.readCellPolygons());
                    }
                    if (this.layerName.equals("twoDconnection")){
                        cache.putAll(this.readBoundaryLines());
                    }
                } finally {
                    HdfLock.unlock();
                }
                // An empty map from a failed read is cached as well, so later calls do not retry
                // the file.
                this.geometryWkbCache = cache;
            }
        }
        return this.geometryWkbCache;
    }

    @Override
    public int countFeatures() {
        throw new IllegalArgumentException("This method had not been implemented");
    }

    @Override
    public Geometry getGeometry(int i) {
        throw new IllegalArgumentException("This method had not been implemented");

    }

    @Override
    public List<Geometry> getGeometries() {
        throw new IllegalArgumentException("This method had not been implemented");

    }

    @Override
    public List<SpatialFeature> readFeatures() {
        throw new IllegalArgumentException("This method had not been implemented");

    }

    /**
     * Uses the same cache-then-lock pattern as getGeometryWkbMap, reading the value from the root
     * group attributes.
     */
    @Override
    public String getSpatialReferenceWkt() {
        String wkt = this.spatialRefWkt;

        if (wkt != null) {
            return wkt;
        }

        synchronized (this) {
            if (this.spatialRefWkt == null) {
                // The default when the root has no "Projection" attribute or reading fails.
                String projection = "";
                HdfLock.lock();
                try {
                    Group root = (Group) this.hdfFile.get("/");
                    List<Attribute> metadata = root.getMetadata();
                    // The loop does not stop at the first match, so the last "Projection"
                    // attribute wins.
                    for (Attribute obj : metadata) {
                        if (obj.getName().equalsIgnoreCase("Projection")) {
                            String[] value = ((String[]) obj.getValue());
                            projection = value[0];
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                } finally {
                    HdfLock.unlock();
                    // Set in finally, so the empty default is cached after a failure too and the
                    // file is not read again.
                    this.spatialRefWkt = projection;
                }
            }
        }

        return this.spatialRefWkt;

    }

    /**
     * Failures are logged, not thrown, despite the throws clause.
     */
    @Override
    public void close() throws Exception {
        HdfLock.lock();
        try {
            // The cache is only built on the first getGeometryWkbMap call, so it may still be null
            // here.
            if (geometryWkbCache != null) {
                this.geometryWkbCache.clear();
            }
            this.hdfFile.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        } finally {
            HdfLock.unlock();
        }
    }
}
