package hms.model.project;

/** SKELETON */
public class Couple {
}
