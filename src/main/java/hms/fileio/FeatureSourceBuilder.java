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

    public FeatureSourceBuilder setPath(String path) {
        this.path = Paths.get(path);
        return this;
    }

    public FeatureSourceBuilder setLayerName(String layerName) {
        this.layerName = layerName;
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

    /**
     * Returns a new {@link FeatureSource} for the configured path
     *
     * @return a new {@link Hdf5GeometryReader} for HDF files, else a new {@link OgrFeatureSource}
     */
    public FeatureSource build() {
        // setPath must be called before build. Only a path ending in lowercase .hdf gets the HDF5
        // reader; every other path, .sqlite included, opens through GDAL.
        if (this.path.toString().matches(".*\\.hdf")) {
            return new Hdf5GeometryReader(this);
        } else {
            return new OgrFeatureSource(this);
        }
    }
}
