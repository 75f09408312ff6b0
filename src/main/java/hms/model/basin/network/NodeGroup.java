package hms.model.basin.network;

/**
 * A node that groups an area.
 */
public class NodeGroup extends BasinNode {
}
