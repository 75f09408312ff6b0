package hms.model;

/** SKELETON */
public class ScheduledRun {
}
