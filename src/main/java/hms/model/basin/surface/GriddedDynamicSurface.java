package hms.model.basin.surface;

/** SKELETON */
public class GriddedDynamicSurface extends SurfaceElement {

}
