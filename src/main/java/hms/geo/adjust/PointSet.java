package hms.geo.adjust;

import org.locationtech.jts.geom.Envelope;

/**
 * Points values are interpolated to or given at, each with its x and y in one coordinate system.
 */
public interface PointSet {

    /**
     * @return the number of points
     */
    int size();

    /**
     * @return the number of points; see size
     */
    default int getCount() {
        return size();
    }

    /**
     * @param i the index of a point
     * @return its x coordinate
     */
    double getX(int i);

    /**
     * @param i the index of a point
     * @return its y coordinate
     */
    double getY(int i);

    /**
     * @return the smallest envelope holding every point
     */
    Envelope getEnvelope();
}
