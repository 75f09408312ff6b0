package hms.map.layer;

import hec.map.LocalPt;

import hms.map.MapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;

/**
 * A fixed set of geometries drawn in one color: the features of a map layer file, or the
 * geometries a split would make, shown before it is applied. Areas get a light fill under their
 * outline.
 */
public class GeometryLayer extends MapLayer {

    /** Pixels around a line or point within which a click hits it. */
    static final float TOLERANCE = 4.0f;

    private static final BasicStroke HIT_STROKE = new BasicStroke(2 * TOLERANCE);
    private static final BasicStroke LINE_STROKE = new BasicStroke(1.5f);

    private final MapView view;
    private final List<Geometry> geometries;
    private final Color color;

    /**
     * @param view the view whose transform places the geometries
     * @param id the layer's id
     * @param geometries the geometries, in model coordinates
     * @param color the color of the outlines
     */
    public GeometryLayer(MapView view, String id, List<Geometry> geometries, Color color) {
        super(id);
        this.view = view;
        this.geometries = List.copyOf(geometries);
        this.color = color;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color fill = new Color(color.getRed(), color.getGreen(), color.getBlue(), 48);
        g2.setStroke(LINE_STROKE);
        for (Geometry geometry : geometries) {
            Shape shape = view.toShape(geometry);
            if (geometry instanceof Polygonal) {
                g2.setColor(fill);
                g2.fill(shape);
            }
            g2.setColor(color);
            g2.draw(shape);
        }
    }

    @Override
    public boolean hitTest(LocalPt p, Component c) {
        for (Geometry geometry : geometries) {
            Shape shape = view.toShape(geometry);
            if ((geometry instanceof Polygonal && shape.contains(p.x, p.y)) || near(shape, p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the point lies within {@link #TOLERANCE} pixels of the shape's outline
     */
    static boolean near(Shape shape, double x, double y) {
        return HIT_STROKE.createStrokedShape(shape).contains(x, y);
    }
}
