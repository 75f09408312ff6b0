package hms.model.basin.network;

/**
 * A node of a basin network.
 */
public class BasinNode {
}
