package hms.grid.raster;

import java.io.IOException;

/**
 * Reads single cells of a raster file's band 1 by their number in the grid's order, besides the
 * whole-raster reads of {@link RasterFileReader}.
 */
public class GridFileReader extends RasterFileReader {

    private GridFileReader(RasterFileReaderBuilder builder) {
        super(builder);
    }

    /**
     * @param path a GeoTIFF file
     * @return a reader of it
     * @throws IOException when there is no such file
     */
    public static GridFileReader open(String path) throws IOException {
        return new GridFileReader(builderFor(path));
    }

    /**
     * @param pos a cell
     * @return the value of the cell in band 1
     */
    public float getValue(int pos) {
        return getCell(1, pos);
    }

    /**
     * @param pos a cell
     * @return the value of the cell, as {@link #getValue(int)}
     */
    public float valueAt(int pos) {
        return getValue(pos);
    }

    /**
     * @param pos a cell
     * @return the value of the cell, as {@link #getValue(int)}
     */
    public float getCell(int pos) {
        return getValue(pos);
    }

    /**
     * @param pos a cell, or -1 for a point outside the grid
     * @return the value of the cell, or the no-data value for -1
     */
    public float cellValue(int pos) {
        return pos < 0 ? (float) getNoDataValue() : getValue(pos);
    }

    /** @return all cells of band 1, as {@link #getBand1Floats()} */
    public float[] readData() {
        return getBand1Floats();
    }
}
