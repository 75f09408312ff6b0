package hms.model.basin.surface;

/** SKELETON */
public class DynamicSurfaceModel extends SurfaceElement {

}
