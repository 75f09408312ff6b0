package hms.model.basin.surface;

import hms.model.basin.Subbasin;

/**
 * The simple surface: a constant capacity.
 */
public class SimpleSurfaceElement extends SurfaceElement {

    /**
     * @param subbasin the subbasin the surface belongs to
     */
    public SimpleSurfaceElement(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SurfaceMethod getSurfaceMethod() {
        return SurfaceMethod.SIMPLE;
    }
}
