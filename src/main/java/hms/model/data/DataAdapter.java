package hms.model.data;

/**
 * SKELETON
 */
public abstract class DataAdapter {
}
