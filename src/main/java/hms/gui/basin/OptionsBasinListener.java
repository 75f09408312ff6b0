package hms.gui.basin;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

/**
 * Follows the basin model for the options panel: a renamed basin shows its new name, and a new
 * unit system shows the values again.
 */
class OptionsBasinListener extends BasinModelAdapter {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source unused
     * @param panel  the panel updated
     * @param basin  the basin model listened to
     */
    OptionsBasinListener(ElementOptionsPanel source, ElementOptionsPanel panel, BasinModel basin) {
        super(basin);
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void basinRenamed(String newName) {
        if (panel != null) {
            panel.updateBasinName(newName);
        }
    }

    @Override
    public void unitSystemChanged(int unit) {
        if (panel != null) {
            panel.refresh();
        }
    }
}
