package hms.map.view;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

import java.awt.geom.Point2D;

/**
 * The part of the world a map view shows: the world point at the view's top left corner, the
 * zoom as world units per pixel, and the view's rectangle in pixels. North is up, so northing
 * falls as the pixel row grows.
 */
public class MapViewport {

    private WorldPt origin = new WorldPt(0.0, 0.0);
    private double zoom = 1.0;
    private LocalRect viewRect = new LocalRect(0, 0, 0, 0);

    /**
     * @param lp a point of the view, in pixels from its top left corner
     * @return the world point shown there
     */
    public WorldPt lp2wp(LocalPt lp) {
        return new WorldPt(origin.e + lp.x * zoom, origin.n - lp.y * zoom);
    }

    /**
     * @param wp a world point
     * @param result the point to fill, or null for a new one
     * @return the point of the view, in pixels, where the world point is shown
     */
    public Point2D wp2lp(WorldPt wp, Point2D result) {
        Point2D pt = result != null ? result : new Point2D.Double();
        pt.setLocation((wp.e - origin.e) / zoom, (origin.n - wp.n) / zoom);
        return pt;
    }

    /**
     * @return world units per pixel
     */
    public double getZoom() {
        return zoom;
    }

    /**
     * Sets the zoom, keeping the world point at the center of the view where it is.
     *
     * @param zoom world units per pixel
     */
    public void setZoom(double zoom) {
        double cx = viewRect.width / 2.0;
        double cy = viewRect.height / 2.0;
        WorldPt center = new WorldPt(origin.e + cx * this.zoom, origin.n - cy * this.zoom);
        this.zoom = zoom;
        origin = new WorldPt(center.e - cx * zoom, center.n + cy * zoom);
    }

    /**
     * @return the view's rectangle in pixels
     */
    public LocalRect getViewRect() {
        return viewRect;
    }

    /**
     * Sets the view's rectangle. The world point at the top left corner stays, so a larger view
     * shows more of the world at the same zoom.
     *
     * @param viewRect the view's rectangle in pixels
     */
    public void setViewRect(LocalRect viewRect) {
        this.viewRect = viewRect;
    }

    /**
     * @return a copy of the world point at the view's top left corner
     */
    public WorldPt getOrigin() {
        return new WorldPt(origin.e, origin.n);
    }

    /**
     * @param origin the world point at the view's top left corner
     * @param copy true to keep a copy, so later changes to the caller's point do not move the view
     */
    public void setOrigin(WorldPt origin, boolean copy) {
        this.origin = copy ? new WorldPt(origin.e, origin.n) : origin;
    }

    /**
     * Shows the whole extent, centered, at the largest zoom at which it fits the view.
     *
     * @param extent the world extent; empty or NaN edges leave the view as it is
     */
    public void zoomTo(WorldRect extent) {
        double width = extent.e - extent.w;
        double height = extent.n - extent.s;
        if (!(width >= 0.0 && height >= 0.0) || viewRect.width <= 0 || viewRect.height <= 0) {
            return;
        }
        // A single point, or a line along an axis, is shown at the zoom that one unit fills the
        // view's smaller side.
        double span = Math.max(width / viewRect.width, height / viewRect.height);
        zoom = span > 0.0 ? span : 1.0 / Math.min(viewRect.width, viewRect.height);
        double ce = (extent.e + extent.w) / 2.0;
        double cn = (extent.n + extent.s) / 2.0;
        origin = new WorldPt(ce - viewRect.width / 2.0 * zoom, cn + viewRect.height / 2.0 * zoom);
    }
}
