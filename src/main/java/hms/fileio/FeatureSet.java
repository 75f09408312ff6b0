/*
 * Groups a list of spatial features under a name and answers questions about the whole group: the
 * union of their attribute keys in first-seen order, and one GDAL geometry type that fits every
 * feature. The list passed to the factory methods is stored as given.
 */
package hms.fileio;

import hms.geo.GeometryUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Geometry;

/** Holds a list of features from the same layer of a {@link FeatureSource}. */
public class FeatureSet {

    private final List<SpatialFeature> features;
    private final String name;

    private FeatureSet(List<SpatialFeature> features, String name) {
        this.features = features;
        this.name = name;
    }

    public static FeatureSet of(List<SpatialFeature> features, String name) {
        return new FeatureSet(features, name);
    }

    public static FeatureSet fromGeometries(List<Geometry> geometries, String name) {
        ArrayList<SpatialFeature> features = new ArrayList<>();
        // Features built here get only a geometry; no attributes are set on the builder.
        geometries.forEach(g -> features.add(SpatialFeature.builder().setGeometry(g).build()));
        return new FeatureSet(features, name);
    }

    public List<SpatialFeature> getFeatures() {
        return features;
    }

    public String getName() {
        return name;
    }

    /** @return the accumulated attribute keys in the feature set */
    public Set<AttributeKey> getAttributeKeys() {
        Set<AttributeKey> set = new LinkedHashSet<>();
        features.forEach(f -> set.addAll(f.getKeys()));
        return set;
    }

    /**
     * @return the ogr geometry type, or {@code wkbUnknown} if it cannot be determined
     */
    public int getGeometryType() {
        Set<Integer> set = new HashSet<>();
        features.forEach(f -> {
            // Each geometry is converted to GDAL only to read its type, and the converted object
            // is deleted at once to free its native memory.
            org.gdal.ogr.Geometry ogrGeom = GeometryUtil.toOgr(f.getGeometry());
            set.add(ogrGeom.GetGeometryType());
            ogrGeom.delete();
        });
        // One distinct type is returned as is. Two types are merged only when they are the single
        // and multi form of the same kind, so Point plus MultiPoint gives MultiPoint. Any other
        // mix, three or more types, or an empty feature list gives wkbUnknown.
        int size = set.size();
        if (size == 1) {
            return set.iterator().next();
        } else if (size == 2) {
            if (set.contains(ogr.wkbPoint)
                    && set.contains(ogr.wkbMultiPoint)) {
                return ogr.wkbMultiPoint;
            }
            if (set.contains(ogr.wkbLineString)
                    && set.contains(ogr.wkbMultiLineString)) {
                return ogr.wkbMultiLineString;
            }
            if (set.contains(ogr.wkbPolygon)
                    && set.contains(ogr.wkbMultiPolygon)) {
                return ogr.wkbMultiPolygon;
            }
        }
        return ogr.wkbUnknown;
    }
}
