/*
 * Runnable that selects, in a depth-area panel's output-control combo, the settings' output
 * control by name, or index 0 when none is set, unless the panel is disposed.
 */
package hms.gui.basin;

import hms.model.project.OutputControl;

class SelectedItemUpdater implements Runnable {
    final DepthAreaPanel panel;

    SelectedItemUpdater(DepthAreaPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        OutputControl oControl = panel.settings.getOutputControl();
        if (oControl != null) {
            panel.outputControl.setSelectedItem(oControl.getName());
        } else {
            panel.outputControl.setSelectedIndex(0);
        }
    }
}
