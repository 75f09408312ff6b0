package hms.map.layer;

import hec.map.LocalPt;
import hec.map.MapLabelItem;

import hms.map.MapPanel;
import hms.model.CanvasPosition;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.discretization.Discretization;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;

/**
 * The elements of the basin model: subbasin areas and reach lines from their geometry, the links
 * from each element to the one downstream, the boundaries of 2D connections, and a symbol and
 * name at each element's place. Selected elements are drawn highlighted. The layer also finds
 * what is drawn at a point of the panel.
 */
public class ElementLayer extends MapLayer {

    /** Half the width of an element's symbol, in pixels. */
    private static final int HALF = 6;

    private static final Color AREA_FILL = new Color(120, 190, 120, 70);
    private static final Color AREA_LINE = new Color(40, 110, 40);
    private static final Color REACH = new Color(30, 90, 220);
    private static final Color LINK = Color.DARK_GRAY;
    private static final Color BOUNDARY = new Color(150, 60, 170);
    private static final Color SELECTED = new Color(255, 120, 0);
    private static final BasicStroke THIN = new BasicStroke(1.0f);
    private static final BasicStroke THICK = new BasicStroke(2.5f);

    private final MapPanel panel;

    /**
     * @param panel the map whose basin model is drawn
     */
    public ElementLayer(MapPanel panel) {
        super(ElementLayer.class.getName());
        this.panel = panel;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        List<BasinElement> elements = elements();
        // Areas first, so lines and symbols stay visible over them.
        for (BasinElement element : elements) {
            Geometry geometry = element.getGeometry();
            if (geometry instanceof Polygonal) {
                Shape shape = panel.toShape(geometry);
                g2.setColor(AREA_FILL);
                g2.fill(shape);
                g2.setStroke(element.isSelected() ? THICK : THIN);
                g2.setColor(element.isSelected() ? SELECTED : AREA_LINE);
                g2.draw(shape);
            }
        }
        for (BasinElement element : elements) {
            Shape line = lineOf(element);
            if (line != null) {
                g2.setStroke(THICK);
                g2.setColor(element.isSelected() ? SELECTED : REACH);
                g2.draw(line);
            }
        }
        for (BoundaryCondition bc : boundaries()) {
            g2.setStroke(bc == panel.getSelectedBoundary() ? THICK : THIN);
            g2.setColor(bc == panel.getSelectedBoundary() ? SELECTED : BOUNDARY);
            g2.draw(panel.toShape(bc.getGeometry()));
        }
        g2.setStroke(THIN);
        g2.setColor(LINK);
        Point2D from = new Point2D.Double();
        Point2D to = new Point2D.Double();
        for (BasinElement element : elements) {
            BasinElement downstream = element.getDownstream();
            if (downstream != null && place(element, from) && place(downstream, to)) {
                g2.draw(new Line2D.Double(from, to));
            }
        }
        for (BasinElement element : elements) {
            paintElement(g2, element);
        }
    }

    /**
     * Draws one element's symbol and, except while panning, its name.
     *
     * @param g the graphics drawn on
     * @param element the element
     */
    public void paintElement(Graphics2D g, BasinElement element) {
        Point2D pt = new Point2D.Double();
        if (!place(element, pt)) {
            return;
        }
        int x = (int) Math.round(pt.getX());
        int y = (int) Math.round(pt.getY());
        g.setStroke(THIN);
        g.setColor(colorOf(element.getElementType()));
        if (element.getElementType() == ElementType.JUNCTION || element.getElementType() == ElementType.SINK) {
            g.fillOval(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
        } else {
            g.fillRect(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
        }
        g.setColor(element.isSelected() ? SELECTED : Color.BLACK);
        g.drawRect(x - HALF - 1, y - HALF - 1, 2 * HALF + 1, 2 * HALF + 1);
        if (!panning) {
            g.setFont(font());
            g.setColor(Color.BLACK);
            Rectangle r = labelBounds(element.getName(), x, y);
            g.drawString(element.getName(), r.x, r.y + g.getFontMetrics().getAscent());
        }
    }

    /**
     * @param point a point of the panel
     * @return the element drawn there, or null: a symbol before a line before an area, and the
     *         last drawn first among each
     */
    public BasinElement elementAt(Point point) {
        List<BasinElement> elements = elements();
        Point2D pt = new Point2D.Double();
        for (int i = elements.size() - 1; i >= 0; i--) {
            BasinElement element = elements.get(i);
            if (place(element, pt) && Math.abs(pt.getX() - point.x) <= HALF + 1
                    && Math.abs(pt.getY() - point.y) <= HALF + 1) {
                return element;
            }
        }
        for (int i = elements.size() - 1; i >= 0; i--) {
            Shape line = lineOf(elements.get(i));
            if (line != null && GeometryLayer.near(line, point.x, point.y)) {
                return elements.get(i);
            }
        }
        for (int i = elements.size() - 1; i >= 0; i--) {
            Geometry geometry = elements.get(i).getGeometry();
            if (geometry instanceof Polygonal && panel.toShape(geometry).contains(point)) {
                return elements.get(i);
            }
        }
        return null;
    }

    /**
     * @param point a point of the panel
     * @return the name written there, or null
     */
    public MapLabelItem labelAt(Point point) {
        Point2D pt = new Point2D.Double();
        for (BasinElement element : elements()) {
            if (place(element, pt) && labelBounds(element.getName(),
                    (int) Math.round(pt.getX()), (int) Math.round(pt.getY())).contains(point)) {
                return new MapLabelItem(element.getName());
            }
        }
        return null;
    }

    /**
     * @param point a point of the panel
     * @return the boundary of a 2D connection drawn there, or null
     */
    public BoundaryCondition boundaryAt(Point point) {
        for (BoundaryCondition bc : boundaries()) {
            if (GeometryLayer.near(panel.toShape(bc.getGeometry()), point.x, point.y)) {
                return bc;
            }
        }
        return null;
    }

    @Override
    public boolean hitTest(LocalPt p, Component c) {
        return elementAt(new Point(p.x, p.y)) != null;
    }

    /**
     * @return the line of a reach: its geometry, or else the line from its upstream to its
     *         downstream place; null for other elements
     */
    private Shape lineOf(BasinElement element) {
        Geometry geometry = element.getGeometry();
        if (geometry != null && !(geometry instanceof Polygonal)) {
            return panel.toShape(geometry);
        }
        CanvasPosition pos = element.getLocation();
        if (geometry == null && pos != null && element.getElementType() == ElementType.REACH) {
            return new Line2D.Double(panel.modelToScreen(pos.getFromCanvasX(), pos.getFromCanvasY(), null),
                    panel.modelToScreen(pos.getCanvasX(), pos.getCanvasY(), null));
        }
        return null;
    }

    /**
     * @return true when the element has a place, which is then set into the point
     */
    private boolean place(BasinElement element, Point2D pt) {
        CanvasPosition pos = element.getLocation();
        if (pos == null) {
            return false;
        }
        panel.modelToScreen(pos.getCanvasX(), pos.getCanvasY(), pt);
        return true;
    }

    /**
     * @return the bounds of an element's name written right of its symbol at x, y
     */
    private Rectangle labelBounds(String name, int x, int y) {
        FontMetrics fm = panel.getFontMetrics(font());
        return new Rectangle(x + HALF + 3, y - fm.getHeight() / 2, fm.stringWidth(name), fm.getHeight());
    }

    private static Font font() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, DataStore.getSettings().getAnnotationSettings().getFontSize());
    }

    private static Color colorOf(ElementType type) {
        if (type == null) {
            return Color.LIGHT_GRAY;
        }
        return switch (type) {
            case SUBBASIN -> new Color(90, 170, 90);
            case REACH -> REACH;
            case RESERVOIR -> new Color(60, 160, 220);
            case JUNCTION -> new Color(230, 230, 230);
            case DIVERSION -> new Color(220, 180, 60);
            case SOURCE -> new Color(120, 200, 255);
            case SINK -> new Color(90, 90, 90);
            default -> Color.LIGHT_GRAY;
        };
    }

    private List<BasinElement> elements() {
        BasinModel model = panel.getModel();
        return model == null ? List.of() : model.getElementList();
    }

    /**
     * @return the boundaries of the 2D connections of the subbasins on a mesh
     */
    private List<BoundaryCondition> boundaries() {
        List<BoundaryCondition> list = new ArrayList<>();
        for (BasinElement element : elements()) {
            if (element instanceof Subbasin subbasin) {
                Discretization d = subbasin.getDiscretization();
                if (d != null && d.getType() == hms.model.basin.discretization.ElementType.UNSTRUCTURED) {
                    d.getBoundaryConditions().stream().filter(bc -> bc.getGeometry() != null).forEach(list::add);
                }
            }
        }
        return list;
    }
}
