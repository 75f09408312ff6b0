package hms.map;

import hms.map.layer.ElementLayer;
import hms.model.basin.BasinElement;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Drags the symbol of a basin element to a new place on the map. The element's schematic
 * position follows each step, so the panel's overlay draws it there.
 */
final class BasinElementMoveTool implements DragTool {

    private final BasinElement element;

    /**
     * @param tool the interaction tool that drives the drag
     * @param element the element moved
     */
    BasinElementMoveTool(MapInteractionTool tool, BasinElement element) {
        this.element = element;
    }

    @Override
    public void moveElement(Point point, MapPanel p) {
        Point2D loc = p.screenToModel(point.x, point.y, null);
        element.getLocation().setCanvasPosition(loc.getX(), loc.getY());
    }

    @Override
    public void commitMove(Point point, MapPanel p) {
        moveElement(point, p);
        // The links to and from the element move with it, so the whole element layer is painted
        // anew.
        p.getLayeredPanel().invalidateLayer(ElementLayer.class.getName());
        p.repaint();
    }

    @Override
    public boolean hitsElement(Point point, MapPanel p) {
        return p.elementAt(point) == element;
    }

    @Override
    public Object getTarget() {
        return element;
    }
}
