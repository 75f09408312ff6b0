package hms.model.data.grid;

/**
 * SKELETON
 */
public abstract class DataListenerBase {
}
