package hms.model.basin.network;

/**
 * A node of a basin's terrain network: a named point, such as an outlet from which an element is
 * delineated. Node listeners are handed the node that changed.
 */
public class TerrainNode {

    private final int nodeId;
    private final String name;
    private final String description;
    private double x;
    private double y;

    /**
     * @param nodeId the number of the node in its source
     * @param name the name of the node
     * @param description the description of the node
     * @param x the easting of the node
     * @param y the northing of the node
     */
    public TerrainNode(int nodeId, String name, String description, double x, double y) {
        this.nodeId = nodeId;
        this.name = name;
        this.description = description;
        this.x = x;
        this.y = y;
    }

    /** @return the number of the node in its source */
    public int getNodeId() { return nodeId; }
    /** @return the name of the node */
    public String getName() { return name; }
    /** @return the description of the node */
    public String getDescription() { return description; }
    /** @return the easting of the node */
    public double getX() { return x; }
    /** @return the northing of the node */
    public double getY() { return y; }

    /**
     * Moves the node.
     */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
