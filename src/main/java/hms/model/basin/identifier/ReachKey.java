package hms.model.basin.identifier;

/**
 * Identifies a parameter of a reach.
 */
public interface ReachKey {
}
