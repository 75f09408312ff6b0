/*
 * Moves one terrain node while the mouse drags. Each drag step converts the screen point to model
 * coordinates, sets the node's position and redraws the node layer. The release passes the final
 * position to the model's node source by node id.
 */
package hms.map;

import hms.map.layer.NodeLayer;
import hms.model.basin.network.TerrainNode;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Drags a single basin node to a new location on the map.
 * 
 **/
final class ElementMoveTool implements DragTool {

    private TerrainNode node;

    ElementMoveTool(MapInteractionTool tool, TerrainNode node) {
        this.node = node;
    }


    @Override
    public void moveElement(Point point, MapPanel p) {
        Point2D loc = p.screenToModel((int)point.getX(), (int)point.getY(),(Point2D)null);
        node.setPosition(loc.getX(),loc.getY());
        p.getLayeredPanel().invalidateLayer(NodeLayer.class.getName());
        p.repaint();                      
    }

    @Override
    public void commitMove(Point point, MapPanel p) {
        Point2D loc = p.screenToModel((int)point.getX(), (int)point.getY(),(Point2D)null);
        p.getModel().getNodeSource().moveNode(node.getNodeId(),loc.getX(),loc.getY());        
    }

    @Override
    public boolean hitsElement(Point point, MapPanel p) {
        TerrainNode hitNode = p.nodeAt(point);
        // A hit counts only when the node under the point is this tool's own node.
        return hitNode != null && hitNode.equals(node);
    }

    @Override
    public Object getTarget() {
        return node;
    }


}
