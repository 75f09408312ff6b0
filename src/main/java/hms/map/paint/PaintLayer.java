package hms.map.paint;

import hec.map.LocalPt;

import java.awt.Component;
import java.awt.Graphics;

/**
 * One layer of a map picture. A compositor paints it into an image of its own, which is kept
 * until the layer is invalidated, so an unchanged layer is not painted again.
 */
public interface PaintLayer {

    /**
     * @return the id that the layer's image is kept under; unique among a panel's layers
     */
    String getId();

    /**
     * @return true when the layer is drawn
     */
    boolean isVisible();

    /**
     * @return false when the layer's content changed since it was last painted
     */
    boolean isValid();

    /**
     * @param panning true while the view is panned, when a layer may leave out costly detail
     */
    void setPanning(boolean panning);

    /**
     * Paints the layer at the current view.
     *
     * @param g the graphics of the layer's image or of the panel
     */
    void paint(Graphics g);

    /**
     * @param p a point of the panel
     * @param c the panel
     * @return true when something the layer draws lies at the point
     */
    boolean hitTest(LocalPt p, Component c);
}
