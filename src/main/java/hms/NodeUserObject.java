package hms;

import hms.model.project.ControlInfo;

/**
 * What a node of the project explorer stands for: the kind of node and the entry (name,
 * description and the like) of the model, run or result it shows, plus whether the element is a
 * compute point, which the explorer marks with its own icon.
 */
public class NodeUserObject {

    /** The kind of node. */
    private final NodeType type;

    /** The entry the node shows. */
    private final ControlInfo info;

    /** Whether the node's element is a compute point. */
    private boolean computePoint;

    /**
     * @param type the kind of node
     * @param info the entry the node shows
     */
    public NodeUserObject(NodeType type, ControlInfo info) {
        this.type = type;
        this.info = info;
    }

    /**
     * A copy that shows the same entry.
     *
     * @param other the node object to copy
     */
    public NodeUserObject(NodeUserObject other) {
        this(other.type, other.info);
        this.computePoint = other.computePoint;
    }

    /**
     * @return the kind of node
     */
    public NodeType getType() {
        return type;
    }

    /**
     * @return the entry the node shows
     */
    public ControlInfo getInfo() {
        return info;
    }

    /**
     * Same as {@link #getInfo()}.
     *
     * @return the entry the node shows
     */
    public ControlInfo getItem() {
        return info;
    }

    /**
     * @return whether the node's element is a compute point
     */
    public boolean isComputePoint() {
        return computePoint;
    }

    /**
     * @param active whether the node's element is a compute point
     */
    public void setActive(boolean active) {
        this.computePoint = active;
    }

    /**
     * The tree shows the entry's name.
     */
    @Override
    public String toString() {
        return info == null || info.getName() == null ? "" : info.getName();
    }
}
