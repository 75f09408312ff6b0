package hms.geo.grid.mask;

import hms.grid.GridGeometry;

import org.locationtech.jts.geom.Geometry;

/**
 * Builds a {@link BufferMasks} from a geometry, the coordinate system it is in, the grid and an
 * optional buffer distance. Callers name the values in several ways; each name sets the one value.
 */
public class BufferMasksBuilder {

    Geometry geometry;
    String projection;
    GridGeometry grid;
    double distance;

    /** @param geometry the area to mark @return this builder */
    public BufferMasksBuilder geometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    /** @param wkt the system the geometry is in; none means the grid's @return this builder */
    public BufferMasksBuilder projection(String wkt) {
        this.projection = wkt;
        return this;
    }

    /** @param grid the grid to mark @return this builder */
    public BufferMasksBuilder coverage(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /** @param distance how far beyond the geometry cells are marked, in grid units @return this builder */
    public BufferMasksBuilder withBufferDistance(double distance) {
        this.distance = distance;
        return this;
    }

    /** @param geometry the area, as {@link #geometry(Geometry)} @return this builder */
    public BufferMasksBuilder withGeometry(Geometry geometry) {
        return geometry(geometry);
    }

    /** @param geometry the area, as {@link #geometry(Geometry)} @return this builder */
    public BufferMasksBuilder setSubbasin(Geometry geometry) {
        return geometry(geometry);
    }

    /** @param wkt the geometry's system, as {@link #projection(String)} @return this builder */
    public BufferMasksBuilder spatialRef(String wkt) {
        return projection(wkt);
    }

    /** @param wkt the geometry's system, as {@link #projection(String)} @return this builder */
    public BufferMasksBuilder setProjection(String wkt) {
        return projection(wkt);
    }

    /** @param grid the grid, as {@link #coverage(GridGeometry)} @return this builder */
    public BufferMasksBuilder withGrid(GridGeometry grid) {
        return coverage(grid);
    }

    /** @param grid the grid, as {@link #coverage(GridGeometry)} @return this builder */
    public BufferMasksBuilder setGrid(GridGeometry grid) {
        return coverage(grid);
    }

    /**
     * @return the mask
     */
    public BufferMasks build() {
        return new BufferMasks(this);
    }
}
