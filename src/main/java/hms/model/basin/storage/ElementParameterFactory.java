package hms.model.basin.storage;

/**
 * Creates storage parameters.
 */
public final class ElementParameterFactory {
}
