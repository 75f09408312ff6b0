package hms.model.data.grid.timing;

/**
 * SKELETON
 */
public final class GridTimeMode {
}
