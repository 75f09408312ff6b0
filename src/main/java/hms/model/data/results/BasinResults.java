package hms.model.data.results;

/**
 * SKELETON
 */
public abstract class BasinResults {
}
