package hms.model.basin.network;

/**
 * The area of a node group.
 */
public class NodeArea {
}
