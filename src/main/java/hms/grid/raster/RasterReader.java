package hms.grid.raster;

import hms.grid.GridGeometry;

/**
 * Reads the cells of a raster, whatever file holds it.
 */
public interface RasterReader extends AutoCloseable {

    /**
     * @return the grid of the raster
     */
    GridGeometry grid();

    /**
     * @param band a band, from 1
     * @param pos  a cell, in the grid's order
     * @return the value of the cell
     */
    float getCell(int band, int pos);

    /**
     * @return the value of cells without data
     */
    double noDataValue();

    /**
     * @return the largest value of the raster
     */
    double getMaxValue();

    /**
     * @return a description of the raster, such as its file
     */
    String description();
}
