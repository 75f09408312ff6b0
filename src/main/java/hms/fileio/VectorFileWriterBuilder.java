/*
 * Collects the destination path and an optional layer name for VectorFileWriter, with short
 * aliases for both setters.
 */
package hms.fileio;

/**
 * Builds a VectorFileWriter
 */
public class VectorFileWriterBuilder {

    String path;
    String layerName;

    public VectorFileWriterBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Alias for setPath.
     */
    public VectorFileWriterBuilder path(String path) {
        return setPath(path);
    }

    public VectorFileWriterBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    /**
     * Alias for setLayerName; leaving the layer name null makes the writer name the layer after
     * the file.
     */
    public VectorFileWriterBuilder layer(String layerName) {
        return setLayerName(layerName);
    }

    public VectorFileWriter build() {
        // Only the path is checked; an unsupported extension is rejected later, when the writer
        // picks a driver.
        if (this.path == null) {
            throw new IllegalArgumentException("Path to destination file is required");
        }
        return new VectorFileWriter(this);
    }
}
