package hms.model.reservoir;

/** SKELETON */
public class ReservoirElement {
}
