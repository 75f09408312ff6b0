package hms.model;

/** SKELETON */
public interface Element2 {
}
