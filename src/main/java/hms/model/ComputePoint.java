package hms.model;

/** SKELETON */
public interface ComputePoint {
}
