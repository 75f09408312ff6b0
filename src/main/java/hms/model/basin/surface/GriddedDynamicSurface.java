package hms.model.basin.surface;

import hms.model.basin.Subbasin;

/**
 * The gridded dynamic surface: the dynamic surface over the subbasin's cells, computed with the
 * subbasin's values.
 */
public class GriddedDynamicSurface extends DynamicSurfaceModel {

    /**
     * @param subbasin the subbasin the surface belongs to
     */
    public GriddedDynamicSurface(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SurfaceMethod getSurfaceMethod() {
        return SurfaceMethod.GRIDDED_DYNAMIC;
    }
}
