package hms.model.basin.surface;

/** SKELETON */
public class SimpleSurfaceElement extends SurfaceElement {

}
