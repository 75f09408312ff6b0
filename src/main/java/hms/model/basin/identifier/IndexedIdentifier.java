package hms.model.basin.identifier;

/**
 * Identifies an element by its name and index.
 */
public class IndexedIdentifier implements Identifier {
}
