package hms.fileio;

import hms.geo.GeometryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * A source of spatial features from any GDAL-supported source. The WKB of each feature geometry
 * and the spatial reference system are computed on demand and only once. The GDAL data source is
 * kept open and must therefore be explicitly closed when this source is no longer needed.
 */
public class OgrFeatureSource extends FeatureSource {

    private static final Logger logger = Logger.getLogger(OgrFeatureSource.class.getName());
    /**
     * Field initializers run after super(builder), so path is already set here. The field is null
     * when GDAL cannot open the path, and openLayer then reports no layer.
     */
    private final DataSource dataSource =
            ogr.Open(this.path.toString(), gdalconstConstants.GA_ReadOnly);

    OgrFeatureSource(FeatureSourceBuilder builder) {
        super(builder);
    }

    /**
     * The WKB geometry of each feature, keyed to the feature id. Note that the FID is not the
     * position index of the geometry.
     *
     * @return a map of FID to feature WKB geometry
     */
    @Override
    public Map<Long, byte[]> getGeometryWkbMap() {

        // Double checked locking
        if (geometryWkbCache != null) {
            return geometryWkbCache;
        }
        synchronized (this) {
            if (geometryWkbCache == null) { // Check again after acquiring lock
                // The cache is assigned after reading. A missing layer therefore leaves an empty
                // cache, which is returned from then on.
                ConcurrentHashMap<Long, byte[]> cache = new ConcurrentHashMap<>();

                Layer layer = openLayer();
                if (layer == null) {
                    geometryWkbCache = cache;
                    return geometryWkbCache;
                }

                // Collect the FIDs of the features to read
                List<Long> fidList = new ArrayList<>();

                // The first pass scans sequentially and lists the FIDs of matching features. The
                // second pass fetches each one by FID and exports its WKB.
                Feature feature = layer.GetNextFeature();
                // A feature matches when its id field, read as a string, is in the allowed set. A
                // null set admits every feature.
                if (allowedIds != null) {
                    while (feature != null) {
                        String fieldVal = feature.GetFieldAsString(idField);
                        if (allowedIds.contains(fieldVal)) {
                            fidList.add(feature.GetFID());
                        }
                        feature.delete();
                        feature = layer.GetNextFeature();
                    }
                } else {
                    while (feature != null) {
                        fidList.add(feature.GetFID());
                        feature.delete();
                        feature = layer.GetNextFeature();
                    }
                }

                Map<Long, byte[]> map = new HashMap<>();
                for (long fid : fidList) {
                    // The allowed-id check is repeated on the fetched feature.
                    feature = layer.GetFeature(fid);
                    byte[] wkb;
                    if (allowedIds != null) {
                        String fieldVal = feature.GetFieldAsString(idField);
                        if (allowedIds.contains(fieldVal)) {
                            Geometry geometry = feature.GetGeometryRef();
                            if (geometry != null) {
                                wkb = geometry.ExportToWkb();
                                map.put(fid, wkb);
                                geometry.delete();
                            }
                        }
                    } else {
                        Geometry geometry = feature.GetGeometryRef();
                        if (geometry != null) {
                            wkb = geometry.ExportToWkb();
                            map.put(fid, wkb);
                            geometry.delete();
                        }
                    }
                    feature.delete();
                }
                layer.delete();

                cache.putAll(map);
                geometryWkbCache = cache;
            }
            return geometryWkbCache;
        }
    }

    /** @return the number of features in the currently configured layer */
    @Override
    public int countFeatures() {
        // The driver's count, narrowed to int.
        Layer layer = openLayer();
        if (layer == null) {
            return 0;
        }

        int count = (int) layer.GetFeatureCount();
        layer.delete();
        return count;
    }

    /**
     * The geometry of the feature with the given id in the configured layer
     *
     * @param index the feature id
     * @return the feature geometry
     */
    @Override
    public org.locationtech.jts.geom.Geometry getGeometry(int index) {

        Layer layer = openLayer();
        if (layer == null) {
            return null;
        }

        Feature feature = layer.GetFeature(index);
        if (feature == null) {
            layer.delete();
            return null;
        }

        Geometry clone = null;
        Geometry ogrGeom = feature.GetGeometryRef();
        if (ogrGeom != null) {
            // The geometry belongs to the feature, which is freed before conversion, so it is
            // cloned first.
            clone = ogrGeom.Clone();
        }

        feature.delete();
        layer.delete();

        if (clone == null) {
            return null;
        }

        return GeometryUtil.fromOgr(clone);
    }

    /**
     * A list of geometries for each feature in the layer.
     *
     * @return a list of geometries
     */
    @Override
    public List<org.locationtech.jts.geom.Geometry> getGeometries() {
        // Order follows the cache map's iteration, not FID order or file order.
        Collection<byte[]> wkbCollection = getGeometryWkbMap().values();
        List<org.locationtech.jts.geom.Geometry> geometries = new ArrayList<>();
        for (byte[] wkb : wkbCollection) {
            geometries.add(GeometryUtil.fromWkb(wkb));
        }
        return geometries;
    }

    /**
     * Reads a feature source, returning a list of 2d features with attributes from the configured
     * layer of the file
     *
     * @return the list of features
     */
    @Override
    public List<SpatialFeature> readFeatures() {
        // Each feature starts with a "fid" long attribute, followed by the layer fields. A field
        // type other than string, integer, real or integer64 throws and aborts the whole read.
        List<SpatialFeature> features = new ArrayList<>();

        Layer layer = openLayer();
        if (layer == null) {
            return features;
        }

        // Use layer definition to include field names
        Map<Integer, String> fieldIndex = new HashMap<>();
        Map<Integer, Integer> fieldTypeIndex = new HashMap<>();
        FeatureDefn layerDefn = layer.GetLayerDefn();
        int fieldCount = layerDefn.GetFieldCount();
        for (int fieldIndexId = 0; fieldIndexId < fieldCount; fieldIndexId++) {
            FieldDefn fieldDefn = layerDefn.GetFieldDefn(fieldIndexId);

            // Put the id and indexes in a relative lookup table
            String name = fieldDefn.GetName();
            fieldIndex.put(fieldIndexId, name);

            // Get field type value
            int typeValue = fieldDefn.GetFieldType();
            fieldTypeIndex.put(fieldIndexId, typeValue);
            fieldDefn.delete();
        }
        layerDefn.delete();

        Feature feature = layer.GetNextFeature();
        while (feature != null) {

            List<FeatureAttribute> attributes = new ArrayList<>();
            long fid = feature.GetFID();
            attributes.add(LongAttribute.of("fid", fid));
            // Collect attributes
            for (int fieldIndexId = 0; fieldIndexId < fieldCount; fieldIndexId++) {

                String name = fieldIndex.get(fieldIndexId);
                int typeValue = fieldTypeIndex.get(fieldIndexId);

                switch (typeValue) {
                    case ogr.OFTString -> attributes.add(StringAttribute.of(name, feature.GetFieldAsString(fieldIndexId)));
                    case ogr.OFTInteger -> attributes.add(IntAttribute.of(name, feature.GetFieldAsInteger(fieldIndexId)));
                    case ogr.OFTReal -> attributes.add(DoubleAttribute.of(name, feature.GetFieldAsDouble(fieldIndexId)));
                    case ogr.OFTInteger64 -> attributes.add(LongAttribute.of(name, feature.GetFieldAsInteger64(fieldIndexId)));
                    default -> {
                        feature.delete();
                        layer.delete();
                        throw new IllegalArgumentException("this field type needs to be added");
                    }
                }
            }
            org.locationtech.jts.geom.Geometry geom = GeometryUtil.fromOgr(feature.GetGeometryRef());

            features.add(SpatialFeature.builder()
                    .setGeometry(geom)
                    .setAttributes(attributes)
                    .build());

            feature.delete();
            feature = layer.GetNextFeature();
        }
        layer.delete();
        return features;
    }

    /** @return spatial reference system in prettyprint WKT */
    @Override
    public String getSpatialReferenceWkt() {
        // Double checked locking
        if (spatialRefWkt != null) {
            return spatialRefWkt;
        }
        synchronized (this) {
            // Computed once and kept for the life of the source.
            if (spatialRefWkt == null) { // Check again after acquiring lock
                if (dataSource == null) {
                    return null;
                }
                Layer layer;
                if (layerName != null) {
                    layer = dataSource.GetLayer(layerName);
                } else {
                    layer = dataSource.GetLayer(layerIndex);
                }
                if (layer == null) {
                    return null;
                }
                SpatialReference sr = layer.GetSpatialRef();
                if (sr == null) {
                    layer.delete();
                    return null;
                }
                String wkt = sr.ExportToPrettyWkt();
                sr.delete();
                layer.delete();
                spatialRefWkt = wkt;
            }
            return spatialRefWkt;
        }
    }

    /**
     * Frees the native data source. The cache is emptied but not nulled, so later
     * getGeometryWkbMap calls return an empty map.
     */
    @Override
    public void close() throws Exception {
        if (geometryWkbCache != null) {
            geometryWkbCache.clear();
        }
        if (dataSource != null) {
            dataSource.delete();
        }
    }

    /**
     * Returns the named layer, or the layerIndex layer when no name is set. Returns null when the
     * source or the layer is missing. The caller must delete the returned layer.
     */
    private Layer openLayer() {
        if (dataSource == null) {
            logger.finest(() -> String.format("Datasource \"%s\" not found.", path));
            return null;
        }
        // Open the configured layer
        Layer layer;
        if (layerName != null) {
            layer = dataSource.GetLayer(layerName);
        } else {
            // Use the default layer index
            layer = dataSource.GetLayer(layerIndex);
        }
        if (layer == null) {
            logger.finest(() -> String.format("Layer \"%s\" not found.", layerName));
            return null;
        }
        return layer;
    }
}
