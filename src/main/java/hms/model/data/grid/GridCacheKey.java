package hms.model.data.grid;

/**
 * SKELETON
 */
public class GridCacheKey {
}
