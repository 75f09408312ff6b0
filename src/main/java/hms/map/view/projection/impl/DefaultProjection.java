package hms.map.view.projection.impl;

import hec.map.WorldPt;
import hms.map.view.projection.api.Projection;

import java.awt.geom.Point2D;

/**
 * The projection of a map whose world coordinates are the model's own: the basin model and its
 * layers share one coordinate system, so nothing is transformed.
 */
public class DefaultProjection implements Projection {

    @Override
    public WorldPt toWorld(double x, double y) {
        return new WorldPt(x, y);
    }

    @Override
    public Point2D toModel(WorldPt pt, Point2D result) {
        Point2D p = result != null ? result : new Point2D.Double();
        p.setLocation(pt.e, pt.n);
        return p;
    }
}
