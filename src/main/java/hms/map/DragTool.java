package hms.map;

import java.awt.Point;

/**
 * Moves one thing on the map while the mouse drags it: the target follows each drag step, and
 * the model takes the new place when the drag ends.
 */
interface DragTool {

    /**
     * Moves the target to the point for the picture only.
     *
     * @param point the mouse point on the panel
     * @param p the map panel
     */
    void moveElement(Point point, MapPanel p);

    /**
     * Moves the target to the point in the model.
     *
     * @param point the mouse point on the panel
     * @param p the map panel
     */
    void commitMove(Point point, MapPanel p);

    /**
     * @param point a point on the panel
     * @param p the map panel
     * @return true when the target lies under the point
     */
    boolean hitsElement(Point point, MapPanel p);

    /**
     * @return the thing moved
     */
    Object getTarget();
}
