package hms.hydrology.geometry;

import org.locationtech.jts.geom.Geometry;

/**
 * The outline of a subbasin or basin with the coordinate system it is drawn in, as read from a
 * feature source or buffered for a search around it.
 */
public class SubbasinData {

    private final Geometry geometry;
    private final String crs;

    /**
     * @param geometry the outline
     * @param crs the coordinate system of the outline as WKT
     */
    public SubbasinData(Geometry geometry, String crs) {
        this.geometry = geometry;
        this.crs = crs;
    }

    /**
     * @return the outline
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * @return the coordinate system of the outline as WKT
     */
    public String getCrs() {
        return crs;
    }
}
