package hms.fileio;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * Builds a {@link SpatialFeature} from a geometry and attributes. Each setting goes by the
 * spellings its callers use: setX, x and withX.
 */
public class SpatialFeatureBuilder {

    Geometry geometry;
    List<FeatureAttribute> attributes = new ArrayList<>();

    public SpatialFeatureBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public SpatialFeatureBuilder geometry(Geometry geometry) {
        return setGeometry(geometry);
    }

    public SpatialFeatureBuilder withGeometry(Geometry geometry) {
        return setGeometry(geometry);
    }

    /**
     * Replaces the attributes given so far.
     *
     * @param attributes the attributes of the feature; the list is copied
     */
    public SpatialFeatureBuilder setAttributes(List<? extends FeatureAttribute> attributes) {
        this.attributes = new ArrayList<>(attributes);
        return this;
    }

    public SpatialFeatureBuilder attributes(List<? extends FeatureAttribute> attributes) {
        return setAttributes(attributes);
    }

    public SpatialFeatureBuilder withAttributes(List<? extends FeatureAttribute> attributes) {
        return setAttributes(attributes);
    }

    /**
     * Adds one attribute after those given so far.
     */
    public SpatialFeatureBuilder attribute(FeatureAttribute attribute) {
        this.attributes.add(attribute);
        return this;
    }

    public SpatialFeatureBuilder withAttribute(FeatureAttribute attribute) {
        return attribute(attribute);
    }

    public SpatialFeature build() {
        return new SpatialFeature(this);
    }
}
