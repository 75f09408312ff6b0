/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: writes grids to a file.
 * The destination's ending picks the format: .dss (grid records of the project's DSS store),
 * .asc (ESRI ASCII grid) or .tif and .tiff (GeoTIFF, through org.gdal).
 */
package mil.army.usace.hec.vortex.io;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.VortexData;
import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Writes grids. A DSS file takes every grid as a record of its own; a single-grid format takes
 * one file per grid, the destination itself for one grid, and the destination's name with the
 * grid's number added ("rain_2.asc") for more.
 */
public abstract class DataWriter {

    /** The file written. */
    final String destination;
    /** The grids to write, in order. */
    final List<VortexGrid> grids;

    DataWriter(String destination, List<VortexGrid> grids) {
        this.destination = destination;
        this.grids = grids;
    }

    /**
     * @return a builder for a new writer
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Writes the grids.
     *
     * @throws java.io.UncheckedIOException when the destination can't be written
     */
    public abstract void write();

    /**
     * @param index a grid's place
     * @return the file that a single-grid format writes the grid to
     */
    String fileFor(int index) {
        if (grids.size() == 1) {
            return destination;
        }
        Path path = Path.of(destination);
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String numbered = dot < 0 ? name + "_" + (index + 1) : name.substring(0, dot) + "_" + (index + 1) + name.substring(dot);
        return path.resolveSibling(numbered).toString();
    }

    /**
     * Builds a {@link DataWriter} for the format of the destination's ending.
     */
    public static final class Builder {

        private String destination;
        private final List<VortexGrid> grids = new ArrayList<>();

        private Builder() {
        }

        /** @param destination the file to write @return this builder */
        public Builder destination(String destination) {
            this.destination = destination;
            return this;
        }

        /**
         * @param data the records to write; records other than grids are left out
         * @return this builder
         */
        public Builder data(List<VortexData> data) {
            for (VortexData record : data) {
                if (record instanceof VortexGrid grid) {
                    grids.add(grid);
                }
            }
            return this;
        }

        /**
         * @return the writer
         * @throws IllegalStateException    when no destination is given
         * @throws IllegalArgumentException when the destination's format is not written here
         */
        public DataWriter build() {
            if (destination == null || destination.isBlank()) {
                throw new IllegalStateException("A destination is required");
            }
            String ending = DataReader.ending(destination);
            return switch (ending) {
                case "dss" -> new DssDataWriter(destination, grids);
                case "asc" -> new AscDataWriter(destination, grids);
                case "tif", "tiff" -> new TiffDataWriter(destination, grids);
                default -> throw new IllegalArgumentException("Unsupported grid file format: " + destination);
            };
        }
    }
}
