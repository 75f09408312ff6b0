/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: a regular grid of
 * values over a time window, with its geometry and spatial reference.
 */
package mil.army.usace.hec.vortex;

import java.time.Duration;
import java.time.ZonedDateTime;

/**
 * A grid of {@code nx} columns by {@code ny} rows. The origin is the outer corner of the first
 * cell and the data run row after row from it; as in a GeoTIFF, a north-up grid has its origin at
 * the top left and a negative {@code dy}. Cells without a value hold {@link #noDataValue()}.
 */
public final class VortexGrid implements VortexData {

    private final double dx;
    private final double dy;
    private final int nx;
    private final int ny;
    private final double originX;
    private final double originY;
    private final String wkt;
    private final float[] data;
    private final double noDataValue;
    private final String units;
    private final String fileName;
    private final String shortName;
    private final String fullName;
    private final String description;
    private final ZonedDateTime startTime;
    private final ZonedDateTime endTime;
    private final Duration interval;

    private VortexGrid(Builder builder) {
        this.dx = builder.dx;
        this.dy = builder.dy;
        this.nx = builder.nx;
        this.ny = builder.ny;
        this.originX = builder.originX;
        this.originY = builder.originY;
        this.wkt = builder.wkt;
        this.data = builder.data;
        this.noDataValue = builder.noDataValue;
        this.units = builder.units;
        this.fileName = builder.fileName;
        this.shortName = builder.shortName;
        this.fullName = builder.fullName;
        this.description = builder.description;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.interval = builder.interval != null
                ? builder.interval
                : (startTime != null && endTime != null ? Duration.between(startTime, endTime) : Duration.ZERO);
    }

    /**
     * @return a builder for a new grid
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param grid the grid to start from
     * @return a builder holding every property of the grid, so that some can be changed
     */
    public static Builder toBuilder(VortexGrid grid) {
        return new Builder()
                .dx(grid.dx).dy(grid.dy).nx(grid.nx).ny(grid.ny)
                .originX(grid.originX).originY(grid.originY).wkt(grid.wkt)
                .data(grid.data).noDataValue(grid.noDataValue).units(grid.units)
                .fileName(grid.fileName).shortName(grid.shortName).fullName(grid.fullName)
                .description(grid.description).startTime(grid.startTime).endTime(grid.endTime)
                .interval(grid.interval);
    }

    /** @return the cell width */
    public double dx() {
        return dx;
    }

    /** @return the cell height, negative when rows run from north to south */
    public double dy() {
        return dy;
    }

    /** @return the number of columns */
    public int nx() {
        return nx;
    }

    /** @return the number of rows */
    public int ny() {
        return ny;
    }

    /** @return the x of the grid's origin corner */
    public double originX() {
        return originX;
    }

    /** @return the y of the grid's origin corner */
    public double originY() {
        return originY;
    }

    /** @return the spatial reference as well-known text */
    public String wkt() {
        return wkt;
    }

    /** @return the values, row after row from the origin; the grid's own array */
    public float[] data() {
        return data;
    }

    /**
     * @param index a cell's place in {@link #data()}
     * @return that cell's value
     */
    public double getValue(int index) {
        return data[index];
    }

    /** @return the value of cells without data */
    public double noDataValue() {
        return noDataValue;
    }

    /** @return the units of the values */
    public String units() {
        return units;
    }

    /** @return the file the grid was read from */
    public String fileName() {
        return fileName;
    }

    /** @return the short name of the variable */
    public String shortName() {
        return shortName;
    }

    /** @return the long name of the variable */
    public String fullName() {
        return fullName;
    }

    /** @return a description of the variable */
    public String description() {
        return description;
    }

    @Override
    public ZonedDateTime startTime() {
        return startTime;
    }

    @Override
    public ZonedDateTime endTime() {
        return endTime;
    }

    /** @return the length of the window the grid stands for */
    public Duration interval() {
        return interval;
    }

    /**
     * Builds a {@link VortexGrid}. Unset text properties stay null; an unset interval is the time
     * between start and end.
     */
    public static final class Builder {

        private double dx;
        private double dy;
        private int nx;
        private int ny;
        private double originX;
        private double originY;
        private String wkt;
        private float[] data;
        private double noDataValue = Double.NaN;
        private String units;
        private String fileName;
        private String shortName;
        private String fullName;
        private String description;
        private ZonedDateTime startTime;
        private ZonedDateTime endTime;
        private Duration interval;

        private Builder() {
        }

        /** @param dx the cell width @return this builder */
        public Builder dx(double dx) {
            this.dx = dx;
            return this;
        }

        /** @param dy the cell height @return this builder */
        public Builder dy(double dy) {
            this.dy = dy;
            return this;
        }

        /** @param nx the number of columns @return this builder */
        public Builder nx(int nx) {
            this.nx = nx;
            return this;
        }

        /** @param ny the number of rows @return this builder */
        public Builder ny(int ny) {
            this.ny = ny;
            return this;
        }

        /** @param originX the x of the origin corner @return this builder */
        public Builder originX(double originX) {
            this.originX = originX;
            return this;
        }

        /** @param originY the y of the origin corner @return this builder */
        public Builder originY(double originY) {
            this.originY = originY;
            return this;
        }

        /** @param wkt the spatial reference @return this builder */
        public Builder wkt(String wkt) {
            this.wkt = wkt;
            return this;
        }

        /** @param data the values, kept as given @return this builder */
        public Builder data(float[] data) {
            this.data = data;
            return this;
        }

        /** @param noDataValue the value of cells without data @return this builder */
        public Builder noDataValue(double noDataValue) {
            this.noDataValue = noDataValue;
            return this;
        }

        /** @param units the units of the values @return this builder */
        public Builder units(String units) {
            this.units = units;
            return this;
        }

        /** @param fileName the source file @return this builder */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** @param shortName the short variable name @return this builder */
        public Builder shortName(String shortName) {
            this.shortName = shortName;
            return this;
        }

        /** @param fullName the long variable name @return this builder */
        public Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        /** @param description the variable's description @return this builder */
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /** @param startTime the window's start @return this builder */
        public Builder startTime(ZonedDateTime startTime) {
            this.startTime = startTime;
            return this;
        }

        /** @param endTime the window's end @return this builder */
        public Builder endTime(ZonedDateTime endTime) {
            this.endTime = endTime;
            return this;
        }

        /** @param interval the window's length @return this builder */
        public Builder interval(Duration interval) {
            this.interval = interval;
            return this;
        }

        /**
         * @return the grid
         * @throws IllegalStateException when the data don't fill nx by ny cells
         */
        public VortexGrid build() {
            if (data == null || data.length != (long) nx * ny) {
                throw new IllegalStateException("Grid data must hold nx * ny = " + ((long) nx * ny) + " values");
            }
            return new VortexGrid(this);
        }
    }
}
