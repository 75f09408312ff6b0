package hms.model.basin.shape;

import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

/**
 * A watershed outline, kept by its shape number so editors can find the geometry of the active
 * watershed.
 */
public class Watershed {

    private static final Map<Integer, Geometry> GEOMETRIES = new HashMap<>();

    private final int shapeId;

    /**
     * Keeps a watershed outline under a new shape number.
     *
     * @param geometry the outline
     */
    public Watershed(Geometry geometry) {
        synchronized (GEOMETRIES) {
            shapeId = GEOMETRIES.size() + 1;
            GEOMETRIES.put(shapeId, geometry);
        }
    }

    /** @return the shape number of the watershed */
    public int getShapeId() { return shapeId; }

    /**
     * @return the outline of a shape number, or null
     */
    public static Geometry getGeometry(int shapeId) {
        synchronized (GEOMETRIES) {
            return GEOMETRIES.get(shapeId);
        }
    }
}
