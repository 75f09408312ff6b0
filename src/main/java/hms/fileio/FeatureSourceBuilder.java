package hms.fileio;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

/** Builds a {@link FeatureSource} */
public class FeatureSourceBuilder {

    Path path;
    String layerName;
    /**
     * Stays 0, so the first layer is used when no layer name is set.
     */
    int layerIndex;
    String idField;
    Set<String> allowedIds;
    /** The HDF group to read, or null to read the layer name. */
    String group;

    public FeatureSourceBuilder setPath(String path) {
        this.path = Paths.get(path);
        return this;
    }

    public FeatureSourceBuilder path(String path) {
        return setPath(path);
    }

    public FeatureSourceBuilder withPath(String path) {
        return setPath(path);
    }

    public FeatureSourceBuilder setFile(String path) {
        return setPath(path);
    }

    public FeatureSourceBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public FeatureSourceBuilder layer(String layerName) {
        return setLayerName(layerName);
    }

    public FeatureSourceBuilder withLayer(String layerName) {
        return setLayerName(layerName);
    }

    public FeatureSourceBuilder setLayer(String layerName) {
        return setLayerName(layerName);
    }

    /**
     * Sets the group of an HDF file that the geometry is read from, such as "discretization"; for
     * an HDF file it takes the place of the layer name.
     */
    public FeatureSourceBuilder group(String group) {
        this.group = group;
        return this;
    }

    public FeatureSourceBuilder setIdField(String idField) {
        this.idField = idField;
        return this;
    }

    public FeatureSourceBuilder setAllowedIds(Set<String> allowedIds) {
        this.allowedIds = allowedIds;
        return this;
    }

    public FeatureSourceBuilder ids(Set<String> allowedIds) {
        return setAllowedIds(allowedIds);
    }

    public FeatureSourceBuilder setIds(Set<String> allowedIds) {
        return setAllowedIds(allowedIds);
    }

    /**
     * Sets the feature attribute that provides its ID, as {@link #setIdField(String)} does.
     */
    public FeatureSourceBuilder setAttribute(String idField) {
        return setIdField(idField);
    }

    /**
     * Returns a new {@link FeatureSource} for the configured path
     *
     * @return a new {@link Hdf5GeometryReader} for HDF files, else a new {@link OgrFeatureSource}
     */
    public FeatureSource build() {
        // setPath must be called before build. Only a path ending in lowercase .hdf gets the HDF5
        // reader; every other path, .sqlite included, opens through GDAL.
        if (this.path.toString().matches(".*\\.hdf")) {
            if (this.group != null) {
                this.layerName = this.group;
            }
            return new Hdf5GeometryReader(this);
        } else {
            return new OgrFeatureSource(this);
        }
    }
}
