package hms.grid;

/**
 * Widens a raster held row by row with a border of zero cells, so that a step from any cell of the
 * original to one of its neighbours stays inside the array.
 */
public final class RasterPadder {

    private RasterPadder() {
    }

    /**
     * @param raster  the cells, row by row
     * @param columns the number of columns of the raster
     * @param rows    the number of rows of the raster
     * @param border  the number of zero cells added on each side
     * @return the padded raster, {@code columns + 2 * border} cells wide
     */
    public static byte[] pad(byte[] raster, int columns, int rows, int border) {
        int width = columns + 2 * border;
        byte[] padded = new byte[width * (rows + 2 * border)];
        for (int row = 0; row < rows; row++) {
            System.arraycopy(raster, row * columns, padded, (row + border) * width + border, columns);
        }
        return padded;
    }

    /**
     * @param raster  the cells, row by row
     * @param columns the number of columns of the raster
     * @param rows    the number of rows of the raster
     * @param border  the number of zero cells added on each side
     * @return the padded raster, {@code columns + 2 * border} cells wide
     */
    public static double[] pad(double[] raster, int columns, int rows, int border) {
        int width = columns + 2 * border;
        double[] padded = new double[width * (rows + 2 * border)];
        for (int row = 0; row < rows; row++) {
            System.arraycopy(raster, row * columns, padded, (row + border) * width + border, columns);
        }
        return padded;
    }
}
