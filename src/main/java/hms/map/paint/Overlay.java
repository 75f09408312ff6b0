package hms.map.paint;

import java.awt.Graphics;

/**
 * Something drawn over a layered panel's composited picture, after the picture is shown.
 *
 * @see LayeredPanel#addOverlay(Overlay)
 */
public interface Overlay {

    /**
     * @param g the panel's graphics
     */
    void paint(Graphics g);
}
