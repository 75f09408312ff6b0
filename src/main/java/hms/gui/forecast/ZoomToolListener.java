package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the GraphWindow's graph into zoom mode when the zoom tool is chosen.
 */
class ZoomToolListener implements ActionListener {

    final GraphWindow window;

    ZoomToolListener(GraphWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (window.graphPanel != null) {
            window.graphPanel.setZoomMode();
        }
    }
}
