/*
 * Keeps the basin name row of a BasinElementPanel current by writing each new basin name into its
 * label.
 */
package hms.gui.basin.element;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

class BasinNameWatcher extends BasinModelAdapter {
    final BasinElementPanel panel;

    BasinNameWatcher(BasinElementPanel panel, BasinModel basin) {
        super(basin);
        this.panel = panel;
    }

    @Override
    public void onNameChanged(String name) {
        panel.basinNameField.setValue(name);
    }
}
