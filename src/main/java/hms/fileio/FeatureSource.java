package hms.fileio;

import hms.Bootstrap;
import hms.hydrology.geometry.SliverUnion;
import hms.hydrology.geometry.SubbasinData;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.geom.Geometry;

/**
 * A source of spatial features. Reads data from spatial formats into a list of {@link SpatialFeature}
 */
public abstract class FeatureSource implements AutoCloseable {

    static {
        // Application initialization before any source is read
        Bootstrap.initialize();
    }

    /**
     * Written once under the subclass lock. volatile lets the unlocked first check see a fully set
     * value.
     */
    volatile String spatialRefWkt;

    /**
     * The WKB geometry of each feature, keyed to the feature id. Note that the FID is not the
     * position index of the geometry.
     */
    ConcurrentHashMap<Long, byte[]> geometryWkbCache;

    /** The GDAL-supported file of interest */
    Path path;

    /** The layer in the file of interest */
    final String layerName;

    /** The default layer index to use if no layer name is provided */
    final int layerIndex;

    /** The feature attribute that provides its ID */
    final String idField;

    /**
     * The IDs of the allowed features, or {@code null} if all are allowed
     */
    final Set<String> allowedIds;

    /**
     * Instantiates this feature source from a builder
     *
     * @param builder the builder
     */
    FeatureSource(FeatureSourceBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        // Always 0 from the builder, which has no setter for it.
        this.layerIndex = builder.layerIndex;
        this.idField = builder.idField;
        // null admits every feature; an empty set admits none.
        this.allowedIds = builder.allowedIds;
    }

    /**
     * Creates a new builder object for this class
     *
     * @return the builder object
     */
    public static FeatureSourceBuilder builder() {
        return new FeatureSourceBuilder();
    }

    /**
     * Returns true if this application supports the file
     *
     * @param filename the file name to check
     * @return the result
     */
    public static boolean isSupportedFile(String filename) {
        // Only names ending in .sqlite or .hdf match, and case counts, so a.SQLITE is rejected.
        return filename.matches(".*\\.(sqlite|hdf)$");
    }

    /**
     * The number of features in the currently configured layer
     *
     * @return the number of features
     */
    public abstract int countFeatures();

    /**
     * The geometry of the feature with the given id in the configured layer
     *
     * @param index the feature id
     * @return the feature geometry
     */
    public abstract org.locationtech.jts.geom.Geometry getGeometry(int index);

    /**
     * The WKB geometry of each feature, keyed to the feature id. Note that the FID is not the
     * position index of the geometry.
     *
     * @return a map of FID to feature WKB geometry
     */
    public abstract Map<Long, byte[]> getGeometryWkbMap();

    /**
     * A list of geometries for each feature in the layer.
     *
     * @return a list of geometries
     */
    public abstract List<Geometry> getGeometries();

    /**
     * Reads a feature source, returning a list of 2d features with attributes
     *
     * @return the list of features
     */
    public abstract List<SpatialFeature> readFeatures();

    /** @return spatial reference system in prettyprint WKT */
    public abstract String getSpatialReferenceWkt();

    /** @return the subbasin data in the source */
    public SubbasinData toSubbasinData() {
        // Merges all geometries with zero tolerance and pairs the result with the source's WKT.
        // Any failure is rethrown as FeatureSourceException, keeping the cause.
        try {
            List<Geometry> shapes = this.getGeometries();
            String wkt = this.getSpatialReferenceWkt();
            Geometry unioned = SliverUnion.unionWithTolerance(shapes, 0);
            return new SubbasinData(unioned, wkt);
        } catch (Exception e) {
            throw new FeatureSourceException(e.getMessage(), e);
        }
    }
}
