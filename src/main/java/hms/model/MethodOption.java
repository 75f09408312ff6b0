package hms.model;

/** SKELETON */
public class MethodOption {
}
