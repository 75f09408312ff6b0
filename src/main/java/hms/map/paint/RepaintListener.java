package hms.map.paint;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Hands a compositor's changes to the layered panel that shows it: the end of a render drops the
 * panel's cached picture and repaints the panel.
 */
class RepaintListener implements PropertyChangeListener {

    private final LayeredPanel panel;

    /**
     * @param panel the panel told of the changes
     */
    RepaintListener(LayeredPanel panel) {
        this.panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (LayerCompositor.LAYER.equals(e.getPropertyName())) {
            panel.onLayerChange(e);
        } else {
            panel.onPropertyChange(e);
        }
    }
}
