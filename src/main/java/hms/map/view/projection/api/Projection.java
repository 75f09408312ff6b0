package hms.map.view.projection.api;

import hec.map.WorldPt;

import java.awt.geom.Point2D;

/**
 * Turns the coordinates of a basin model into the world coordinates that a map view's viewport
 * places on the screen, and back.
 */
public interface Projection {

    /**
     * @param x the model easting
     * @param y the model northing
     * @return the world point
     */
    WorldPt toWorld(double x, double y);

    /**
     * @param pt a world point
     * @param result the point to fill, or null for a new one
     * @return the model point
     */
    Point2D toModel(WorldPt pt, Point2D result);
}
