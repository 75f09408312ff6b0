package hms.model.data;

/**
 * SKELETON
 */
public final class GridWindow {
}
