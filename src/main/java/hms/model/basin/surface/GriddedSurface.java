package hms.model.basin.surface;

/** SKELETON */
public class GriddedSurface extends SurfaceElement {

}
