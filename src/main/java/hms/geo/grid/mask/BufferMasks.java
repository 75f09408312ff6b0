package hms.geo.grid.mask;

import hms.geo.transform.CoordinateTransformer;
import hms.grid.GridGeometry;

import org.locationtech.jts.geom.Geometry;

/**
 * The mask of a geometry on a grid: {@code 1} for each cell whose centre lies in the geometry
 * (buffered by the buffer distance, when one is given), {@code 0} for the others. A line or point
 * holds no centre, so it is first widened by half a cell, which marks the cells it passes through.
 */
public class BufferMasks {

    private final byte[] mask;

    BufferMasks(BufferMasksBuilder builder) {
        GridGeometry grid = builder.grid;
        Geometry geometry = builder.geometry;
        // A geometry in another system than the grid's is moved into the grid's first.
        try (CoordinateTransformer transformer = CoordinateTransformer.builder()
                .source(builder.projection)
                .target(grid.projection())
                .build()) {
            geometry = transformer.transform(geometry);
        }
        if (builder.distance > 0) {
            geometry = geometry.buffer(builder.distance);
        }
        if (geometry.getDimension() < 2) {
            geometry = geometry.buffer(grid.getCellSize() / 2);
        }
        mask = new byte[grid.getCellCount()];
        for (int index : grid.getIndices(geometry)) {
            mask[index] = 1;
        }
    }

    /**
     * @return a builder for a new mask
     */
    public static BufferMasksBuilder builder() {
        return new BufferMasksBuilder();
    }

    /** @return the mask, one byte per cell in the grid's order */
    public byte[] getMask() {
        return mask;
    }

    /** @return the mask, as {@link #getMask()} */
    public byte[] toBytes() {
        return mask;
    }

    /** @return the mask, as {@link #getMask()} */
    public byte[] getBytes() {
        return mask;
    }

    /**
     * @param mask a mask
     * @return a new mask with {@code 1} where the given one has {@code 0}, and {@code 0} elsewhere
     */
    public static byte[] invert(byte[] mask) {
        byte[] inverted = new byte[mask.length];
        for (int i = 0; i < mask.length; i++) {
            inverted[i] = (byte) (mask[i] == 1 ? 0 : 1);
        }
        return inverted;
    }

    /**
     * @param first  a mask
     * @param second a mask of the same grid
     * @return a new mask with {@code 1} only where both have {@code 1}
     */
    public static byte[] combine(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length];
        for (int i = 0; i < first.length; i++) {
            combined[i] = (byte) (first[i] == 1 && second[i] == 1 ? 1 : 0);
        }
        return combined;
    }
}
