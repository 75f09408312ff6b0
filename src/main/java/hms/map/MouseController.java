package hms.map;

import hms.map.view.AbstractMapView;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;

/**
 * Handles the mouse on a map view: a view takes one controller at a time as its mouse, motion
 * and wheel listener. The wheel zooms the view; tools add the rest.
 *
 * @see AbstractMapView#setMouseHandler(MouseController)
 */
public class MouseController extends MouseAdapter {

    /** The zoom factor of one wheel step; its inverse zooms the other way. */
    private static final double WHEEL_FACTOR = 1.25;

    /**
     * Zooms the view out for each step the wheel turns towards the user and in for each step away.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (e.getSource() instanceof AbstractMapView view && e.getWheelRotation() != 0) {
            view.zoomBy(Math.pow(WHEEL_FACTOR, e.getWheelRotation()));
        }
    }

    /**
     * Called after a drag moved the target of a tool. Does nothing by default.
     *
     * @param target the element or node that moved
     */
    protected void targetMoved(Object target) {
    }

    /**
     * @return the cursor the view shows while this controller is active
     */
    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }
}
