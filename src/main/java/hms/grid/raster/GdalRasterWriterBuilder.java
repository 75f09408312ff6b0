package hms.grid.raster;

import hms.grid.GridGeometry;

/**
 * Holds what a {@link GdalRasterWriter} needs: the file to write, the grid of the raster and the
 * value of cells without data. The writer's constructor reads the fields directly.
 */
public class GdalRasterWriterBuilder {

    String path;
    GridGeometry gridInfo;
    double noDataValue;

    /** @param path the GeoTIFF file to write, ending in .tif or .tiff @return this builder */
    public GdalRasterWriterBuilder path(String path) {
        this.path = path;
        return this;
    }

    /** @param grid the grid of the raster, with its coordinate system @return this builder */
    public GdalRasterWriterBuilder coverage(GridGeometry grid) {
        this.gridInfo = grid;
        return this;
    }

    /** @param value the value of cells without data @return this builder */
    public GdalRasterWriterBuilder noDataValue(double value) {
        this.noDataValue = value;
        return this;
    }

    /**
     * Creates the file, replacing one of the same name.
     *
     * @return the writer
     */
    public GdalRasterWriter build() {
        return new GdalRasterWriter(this);
    }
}
