package hms.shading;

import hms.grid.raster.GdalRasterWriter;

import org.locationtech.jts.geom.Geometry;

/**
 * Builds a {@link TerrainAdjuster}. Fields are package-private so the adjuster can read them
 * directly.
 */
public class TerrainAdjusterBuilder {
    GdalRasterWriter target;
    Geometry geometry;
    int iterations;
    float totalIncrement;
    float finalIncrement;
    byte[] mask;

    /** @param target the terrain whose cells are raised */
    public TerrainAdjusterBuilder target(GdalRasterWriter target) {
        this.target = target;
        return this;
    }

    /** @param mask 1 for each cell that may still be raised, 0 for cells left as they are */
    public TerrainAdjusterBuilder mask(byte[] mask) {
        this.mask = mask;
        return this;
    }

    /** @param geometry the shapes whose cells and surroundings are raised */
    public TerrainAdjusterBuilder geometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    /** @param iterations the number of buffers, one cell wider each, around the geometry */
    public TerrainAdjusterBuilder iterations(int iterations) {
        this.iterations = iterations;
        return this;
    }

    /** @param totalIncrement the rise shared out over the buffers and the geometry */
    public TerrainAdjusterBuilder totalIncrement(float totalIncrement) {
        this.totalIncrement = totalIncrement;
        return this;
    }

    /** @param finalIncrement the rise added to the cells of the geometry itself at the end */
    public TerrainAdjusterBuilder finalIncrement(float finalIncrement) {
        this.finalIncrement = finalIncrement;
        return this;
    }

    public TerrainAdjuster build() {
        return new TerrainAdjuster(this);
    }
}
