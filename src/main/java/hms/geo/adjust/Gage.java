package hms.geo.adjust;

import org.locationtech.jts.geom.Coordinate;

/**
 * A gage of an interpolation: where it stands and its elevation.
 */
public class Gage {

    /** Where the gage stands. */
    private final Coordinate location;
    /** Elevation of the gage; NaN when not known. */
    private final float elevation;

    /**
     * @param x the x coordinate of the gage
     * @param y the y coordinate of the gage
     * @param elevation the elevation of the gage, or NaN when not known
     */
    public Gage(double x, double y, float elevation) {
        this.location = new Coordinate(x, y);
        this.elevation = elevation;
    }

    /**
     * @return where the gage stands
     */
    public Coordinate getLocation() {
        return new Coordinate(location);
    }

    /**
     * @return the elevation of the gage, or NaN when not known
     */
    public float getElevation() {
        return elevation;
    }
}
