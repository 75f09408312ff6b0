package hms.model.basin.network;

/**
 * A node of a basin network that is not an element, such as a group of areas.
 */
public class BasinNode {

    private final String name;

    /**
     * @param name the name of the node
     */
    public BasinNode(String name) {
        this.name = name;
    }

    /** @return the name of the node */
    public String getName() { return name; }
}
