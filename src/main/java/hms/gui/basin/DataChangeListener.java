package hms.gui.basin;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;

/**
 * Shows a reservoir's new name in its dam top panel.
 */
class DataChangeListener extends ElementAdapter {

    /** The panel updated; null once detached. */
    private DamTopPanel panel;

    /**
     * @param source    unused
     * @param panel     the panel updated
     * @param reservoir the reservoir listened to
     */
    DataChangeListener(DamTopPanel source, DamTopPanel panel, ReservoirElement reservoir) {
        super(reservoir);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (panel != null) {
            panel.handleMessage(newName);
        }
    }
}
