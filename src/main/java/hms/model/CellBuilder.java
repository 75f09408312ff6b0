package hms.model;

/** SKELETON */
public class CellBuilder {
}
