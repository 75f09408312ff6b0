/*
 * Pairs a JTS geometry with a list of attributes, and compares features by shape and attribute
 * content rather than by identity or vertex order.
 */
package hms.fileio;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/** Holds information about a feature in a {@link FeatureSet}. */
public class SpatialFeature implements Attributable {

    private final List<FeatureAttribute> attributes;
    private final Geometry geometry;

    // Use builder
    @SuppressWarnings("java:S1144")
    SpatialFeature(SpatialFeatureBuilder builder) {
        this.attributes = builder.attributes;
        this.geometry = builder.geometry;
    }

    public static SpatialFeatureBuilder builder() {
        return new SpatialFeatureBuilder();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public List<FeatureAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public FeatureAttribute getAttribute(String name) {
        // A linear scan by name. When several attributes share a name any one of them may be
        // returned, and a missing name gives null.
        return attributes.stream()
                .filter(a -> a.getName().equals(name))
                .findAny()
                .orElse(null);
    }

    public Object getValue(String name) {
        // Throws NullPointerException when no attribute has the name, because getAttribute returns
        // null.
        return getAttribute(name).getValue();
    }

    public Set<AttributeKey> getKeys() {
        Set<AttributeKey> set = new LinkedHashSet<>();
        attributes.forEach(a -> set.add(a.getKey()));
        return set;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SpatialFeature target) {

            // Normalized copies put both geometries in canonical form for the topological test
            // without changing the stored geometries.
            Geometry g1 = geometry.copy();
            g1.normalize();
            Geometry g2 = target.geometry.copy();
            g2.normalize();
            if (!g1.equalsTopo(g2)) {
                return false;
            }

            // The size check plus the set comparison ignores order and only partly counts
            // duplicates: [a, a, b] and [a, b, b] have equal sizes and equal sets, so they compare
            // equal.
            if (attributes.size() != target.attributes.size()) {
                return false;
            }
            // Order doesn't matter
            return new LinkedHashSet<>(attributes).equals(new LinkedHashSet<>(target.attributes));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the envelope of a normalized copy together with the attribute set.
        Geometry g1 = geometry.copy();
        g1.normalize();
        // The envelope is used because topologically equal geometries share it, so features that
        // are equal get equal hashes even when their vertices differ.
        LinkedHashSet<FeatureAttribute> attributeSet = new LinkedHashSet<>(attributes);
        return Objects.hash(g1.getEnvelopeInternal(), attributeSet);
    }
}
