package hms.model.basin.shape;

/**
 * A watershed shape.
 */
public class Watershed {
}
