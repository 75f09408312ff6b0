package hms.model;

/** SKELETON */
public class GeometryIndexCacheBuilder {
}
