package hms.map;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.map.view.AbstractMapView;
import hms.map.view.MapViewport;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;

import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * A map view in model coordinates: it places model points on the screen through its projection
 * and viewport, turns model geometries into screen shapes, and bounds the zoom.
 */
public abstract class MapView extends AbstractMapView {

    private static final long serialVersionUID = 1L;

    /**
     * The smallest and largest world extents that the view's longer side may span. Beyond them
     * the pixel arithmetic of the transform loses its precision.
     */
    private static final double MIN_SPAN = 1.0e-6;
    private static final double MAX_SPAN = 1.0e12;

    /**
     * The zoom is refused when the view's longer side would span a world extent beyond the
     * precision the transform keeps.
     */
    @Override
    public boolean canZoom(int increment, LocalRect pvRect) {
        double span = getViewport().getZoom() * Math.max(pvRect.width, pvRect.height);
        return increment > 0 ? span >= MIN_SPAN : span <= MAX_SPAN;
    }

    @Override
    public Point2D convertPoint(int x, int y, Point2D result) {
        WorldPt wp = getViewport().lp2wp(new LocalPt(x, y));
        return getProjection().toModel(wp, result);
    }

    /**
     * @param x pixels from the view's left edge
     * @param y pixels from the view's top edge
     * @param result the point to fill, or null for a new one
     * @return the model point shown there
     */
    public Point2D screenToModel(int x, int y, Point2D result) {
        return convertPoint(x, y, result);
    }

    /**
     * @param x the model easting
     * @param y the model northing
     * @param result the point to fill, or null for a new one
     * @return the point of the view, in pixels, where the model point is shown
     */
    public Point2D modelToScreen(double x, double y, Point2D result) {
        return getViewport().wp2lp(getProjection().toWorld(x, y), result);
    }

    /**
     * @param pt a point of the view
     * @return the world point shown there
     */
    public WorldPt toWorld(Point pt) {
        return toWorldPoint(pt);
    }

    /**
     * @return the viewport, which holds the zoom and the origin of the view
     */
    public MapViewport getView() {
        return getViewport();
    }

    /**
     * @param geometry a geometry in model coordinates
     * @return its shape in pixels of the view
     */
    public Shape toShape(Geometry geometry) {
        return new ShapeWriter((src, dest) -> modelToScreen(src.x, src.y, dest)).toShape(geometry);
    }

    /**
     * Shows the whole extent, centered in the view.
     *
     * @param extent an extent in model coordinates; a null extent leaves the view as it is
     */
    public void zoomTo(Envelope extent) {
        if (extent == null || extent.isNull()) {
            return;
        }
        WorldPt min = getProjection().toWorld(extent.getMinX(), extent.getMinY());
        WorldPt max = getProjection().toWorld(extent.getMaxX(), extent.getMaxY());
        getViewport().zoomTo(new WorldRect(max.n, min.n, max.e, min.e));
    }
}
