package hms.model.basin.shape;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.locationtech.jts.geom.Geometry;

/**
 * A watershed outline, kept by its shape number so editors can find the geometry of the active
 * watershed.
 */
public class Watershed {

    private static final Map<Integer, Geometry> GEOMETRIES = new HashMap<>();

    private final int shapeId;

    /**
     * Keeps a watershed outline under a new shape number, or under the number of an equal outline
     * that is already kept.
     *
     * @param geometry the outline
     */
    public Watershed(Geometry geometry) {
        synchronized (GEOMETRIES) {
            int id = GEOMETRIES.size() + 1;
            for (Map.Entry<Integer, Geometry> entry : GEOMETRIES.entrySet()) {
                if (Objects.equals(entry.getValue(), geometry)) {
                    id = entry.getKey();
                    break;
                }
            }
            shapeId = id;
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
