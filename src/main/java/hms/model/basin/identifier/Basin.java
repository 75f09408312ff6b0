package hms.model.basin.identifier;

/**
 * Identifies an element of a model.
 */
public interface Basin {
}
