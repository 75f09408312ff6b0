/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads the grids of a
 * file. The file's ending picks the format: .dss (records of the project's DSS store, named by a
 * pathname that may hold "*"), .nc, .nc4 and .cdf (NetCDF, through netCDF-Java, named by a
 * variable), .asc (ESRI ASCII grid) and .tif or .tiff (GeoTIFF, through org.gdal).
 */
package mil.army.usace.hec.vortex.io;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mil.army.usace.hec.vortex.VortexData;
import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Reads the grids of one variable of a file. A reader knows how many grids the file holds and
 * the time window of each before reading any values, so that grids are read one at a time as
 * they are needed.
 */
public abstract class DataReader {

    /** The file. */
    final String path;
    /** The variable or pathname within the file; null for single-grid formats. */
    final String variable;

    DataReader(String path, String variable) {
        this.path = path;
        this.variable = variable;
    }

    /**
     * @return a builder for a new reader
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tells whether a file holds more than one variable, so that a variable (or DSS pathname)
     * must be named to read it.
     *
     * @param pathToFile the file
     * @return true for DSS and NetCDF files
     */
    public static boolean isVariableRequired(String pathToFile) {
        String ending = ending(pathToFile);
        return ending.equals("dss") || isNetcdf(ending);
    }

    /**
     * Reads every grid of the variable and lets go of the file.
     *
     * @return the grids, earliest first
     * @throws DataReadException when the file or a grid can't be read
     */
    public List<VortexData> getDtos() throws DataReadException {
        try {
            int count = getDtoCount();
            List<VortexData> grids = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                grids.add(getDto(i));
            }
            return grids;
        } finally {
            // Everything has been read, so the file need not stay open.
            close();
        }
    }

    /**
     * @return the number of grids of the variable
     * @throws DataReadException when the file can't be read
     */
    abstract int getDtoCount() throws DataReadException;

    /**
     * @param index the grid's place, earliest first
     * @return the grid
     * @throws DataReadException when the grid can't be read
     */
    abstract VortexGrid getDto(int index) throws DataReadException;

    /**
     * The window of a grid, read without its values.
     *
     * @param index the grid's place, earliest first
     * @return start and end; both null for a grid without time
     * @throws DataReadException when the file can't be read
     */
    abstract ZonedDateTime[] getTimes(int index) throws DataReadException;

    /**
     * Lets go of the file.
     */
    void close() {
    }

    /** @return the file's ending after the last dot, in lower case */
    static String ending(String pathToFile) {
        String name = Path.of(pathToFile).getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean isNetcdf(String ending) {
        return ending.equals("nc") || ending.equals("nc4") || ending.equals("cdf");
    }

    /**
     * Builds a {@link DataReader} for the format of the file's ending.
     */
    public static final class Builder {

        private String path;
        private String variable;

        private Builder() {
        }

        /** @param path the file @return this builder */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /** @param variable the variable or DSS pathname @return this builder */
        public Builder variable(String variable) {
            this.variable = variable;
            return this;
        }

        /**
         * @return the reader
         * @throws IllegalStateException    when the path, or a variable that the format needs, is
         *                                  missing
         * @throws IllegalArgumentException when the file's format is not read here
         */
        public DataReader build() {
            if (path == null || path.isBlank()) {
                throw new IllegalStateException("A data file path is required");
            }
            if (isVariableRequired(path) && (variable == null || variable.isBlank())) {
                throw new IllegalStateException("A variable is required to read " + path);
            }
            String ending = ending(path);
            if (ending.equals("dss")) {
                return new DssDataReader(path, variable);
            }
            if (isNetcdf(ending)) {
                return new NetcdfDataReader(path, variable);
            }
            if (ending.equals("asc")) {
                return new AscDataReader(path);
            }
            if (ending.equals("tif") || ending.equals("tiff")) {
                return new TiffDataReader(path);
            }
            throw new IllegalArgumentException("Unsupported grid file format: " + path);
        }
    }
}
