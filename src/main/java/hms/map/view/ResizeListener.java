/*
 * On each resize of the map view, refreshes its layers, sets the viewport rectangle to the
 * component's new bounds, rebuilds the cache and repaints, logging any NullPointerException as a
 * warning.
 */
package hms.map.view;

import hec.map.LocalRect;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;

class ResizeListener extends ComponentAdapter {
    final AbstractMapView view;

    ResizeListener(AbstractMapView view) {
        this.view = view;
    }

    @Override
    public void componentResized(ComponentEvent ce) {
        try {
            view.refreshLayers();
            Rectangle compRect = ce.getComponent().getBounds();
            view.getViewport().setViewRect(
                    new LocalRect(compRect.x, compRect.y, compRect.width, compRect.height));
            view.refreshCache();
            view.repaint();
        } catch (NullPointerException ex) {
            AbstractMapView.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
