package hms.model.basin.identifier;

/**
 * Identifies a row of a parameter table by the name of its element.
 */
public interface ReachKey extends Identifier {
}
