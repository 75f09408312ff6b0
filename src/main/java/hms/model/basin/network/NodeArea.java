package hms.model.basin.network;

import org.locationtech.jts.geom.Geometry;

/**
 * A named area of a node group, with its outline.
 */
public class NodeArea {

    private final String name;
    private final Geometry shape;

    /**
     * @param name the name of the element the area belongs to
     * @param shape the outline of the area
     */
    public NodeArea(String name, Geometry shape) {
        this.name = name;
        this.shape = shape;
    }

    /** @return the name of the element the area belongs to */
    public String getName() { return name; }
    /** @return the outline of the area */
    public Geometry getShape() { return shape; }
}
