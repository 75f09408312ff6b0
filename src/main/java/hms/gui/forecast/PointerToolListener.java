package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the GraphWindow's graph into pointer mode when the pointer tool is chosen.
 */
class PointerToolListener implements ActionListener {

    final GraphWindow window;

    PointerToolListener(GraphWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // graphPanel is null once the window is closed.
        if (window.graphPanel != null) {
            window.graphPanel.setPointerMode();
        }
    }
}
