package hms.map.paint;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Hands a layered panel's show and resize events to the panel, which refreshes its layers.
 */
class PanelComponentListener extends ComponentAdapter {

    private final LayeredPanel panel;

    /**
     * @param panel the panel told of its events
     */
    PanelComponentListener(LayeredPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        panel.onComponentEvent(e);
    }

    @Override
    public void componentShown(ComponentEvent e) {
        panel.onComponentEvent(e);
    }
}
