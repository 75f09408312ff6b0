package hms.model.basin.reach;

/**
 * Creates reach parameters.
 */
public final class ReachParameterFactory {
}
