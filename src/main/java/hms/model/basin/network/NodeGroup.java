package hms.model.basin.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that groups areas, such as the cells of a mesh.
 */
public class NodeGroup extends BasinNode {

    private final List<NodeArea> children = new ArrayList<>();

    /**
     * @param name the name of the group
     * @param children the areas of the group
     */
    public NodeGroup(String name, List<NodeArea> children) {
        super(name);
        this.children.addAll(children);
    }

    /** @return the areas of the group */
    public List<NodeArea> getChildren() { return new ArrayList<>(children); }
}
