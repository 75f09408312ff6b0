package hms.model;

/** SKELETON */
public class TimeStep {
}
