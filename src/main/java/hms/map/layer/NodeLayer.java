package hms.map.layer;

import hec.map.LocalPt;

import hms.map.MapPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.network.TerrainNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * The nodes of the basin's terrain network, such as the outlets elements were delineated from,
 * drawn as small diamonds. A dragged node is drawn where it is moved to.
 */
public class NodeLayer extends MapLayer {

    /** Half the width of a node's diamond, in pixels. */
    private static final int HALF = 5;

    private static final Color FILL = new Color(255, 200, 0);

    private final MapPanel panel;

    /**
     * @param panel the map whose basin's nodes are drawn
     */
    public NodeLayer(MapPanel panel) {
        super(NodeLayer.class.getName());
        this.panel = panel;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Point2D pt = new Point2D.Double();
        for (TerrainNode node : nodes()) {
            panel.modelToScreen(node.getX(), node.getY(), pt);
            int x = (int) Math.round(pt.getX());
            int y = (int) Math.round(pt.getY());
            int[] xs = {x, x + HALF, x, x - HALF};
            int[] ys = {y - HALF, y, y + HALF, y};
            g2.setColor(FILL);
            g2.fillPolygon(xs, ys, 4);
            g2.setColor(Color.BLACK);
            g2.drawPolygon(xs, ys, 4);
        }
    }

    /**
     * @param point a point of the panel
     * @return the node drawn there, the last drawn first, or null
     */
    public TerrainNode nodeAt(Point point) {
        List<TerrainNode> nodes = nodes();
        Point2D pt = new Point2D.Double();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            TerrainNode node = nodes.get(i);
            panel.modelToScreen(node.getX(), node.getY(), pt);
            if (Math.abs(pt.getX() - point.x) + Math.abs(pt.getY() - point.y) <= HALF + GeometryLayer.TOLERANCE) {
                return node;
            }
        }
        return null;
    }

    @Override
    public boolean hitTest(LocalPt p, Component c) {
        return nodeAt(new Point(p.x, p.y)) != null;
    }

    private List<TerrainNode> nodes() {
        BasinModel model = panel.getModel();
        return model == null ? List.of() : model.getNodeSource().getNodeEvents();
    }
}
