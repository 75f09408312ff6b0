package hms.model.basin.surface;

/** SKELETON */
public class DynamicSurfaceModelListener  {

}
