package hms.model.basin.identifier;

/**
 * Identifies a grid cell by its two indices.
 */
public class BasinGrid implements Identifier {
}
