package hms.spatial.grid.io;

import hms.grid.FloatGrid;
import hms.grid.raster.GdalRasterWriter;

/**
 * Writes a grid of values to a GeoTIFF file, on the grid's own cells and coordinate system. Each
 * write makes the file anew, finishing an earlier one; the last is finished when the writer is
 * closed.
 */
public final class GeoTiffWriter implements AutoCloseable {

    private final String path;

    /** The raster being written, or null before the first write. */
    private GdalRasterWriter raster;

    private GeoTiffWriter(String path) {
        this.path = path;
    }

    /**
     * @param path the file to write, ending in .tif or .tiff; an existing file is replaced
     * @return the writer
     */
    public static GeoTiffWriter open(String path) {
        return new GeoTiffWriter(path);
    }

    /**
     * Writes the first band of the grid, cell by cell in the grid's order.
     *
     * @param grid the values and the cells they lie on
     */
    public void write(FloatGrid grid) {
        close();
        raster = GdalRasterWriter.builder()
                .path(path)
                .coverage(grid.getCoverage())
                .noDataValue(grid.getNoDataValue())
                .build();
        float[] values = grid.getData();
        int cells = grid.getCoverage().getCellCount();
        for (int i = 0; i < cells; i++) {
            raster.setCell(i, values[i]);
        }
    }

    /**
     * Writes out what is still buffered and closes the file.
     */
    @Override
    public void close() {
        if (raster == null) {
            return;
        }
        try {
            raster.close();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write " + path, e);
        } finally {
            raster = null;
        }
    }
}
