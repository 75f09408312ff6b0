package hms.model;

/** SKELETON */
public abstract class Parameter<T> {
}
