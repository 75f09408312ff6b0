package hms.model.basin.surface;

import hms.model.basin.Subbasin;

/**
 * The gridded simple surface: the simple surface over the subbasin's cells, computed with the
 * subbasin's values.
 */
public class GriddedSurface extends SimpleSurfaceElement {

    /**
     * @param subbasin the subbasin the surface belongs to
     */
    public GriddedSurface(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SurfaceMethod getSurfaceMethod() {
        return SurfaceMethod.GRIDDED_SIMPLE;
    }
}
