package hms.model;

/** SKELETON */
public class ModelRunException extends Exception {
}
