package hms.model;

/** SKELETON */
public interface ParameterOwner<T> {
}
