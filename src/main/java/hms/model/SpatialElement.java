package hms.model;

/** SKELETON */
public interface SpatialElement {
}
