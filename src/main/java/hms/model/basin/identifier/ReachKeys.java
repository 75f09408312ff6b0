package hms.model.basin.identifier;

/**
 * Finds the identifiers of reach parameters.
 */
public final class ReachKeys {
}
