package hms.gui.basin;

import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.SeriesRecord;

/**
 * Follows the project's gages for the options panel: an added, removed or renamed gage fills the
 * gage lists again.
 */
class OptionsGageListener extends GageObserver {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /**
     * @param source unused
     * @param panel  the panel updated
     * @param gages  the gage manager listened to
     */
    OptionsGageListener(ElementOptionsPanel source, ElementOptionsPanel panel, GageManager gages) {
        super(gages);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        detach();
        panel = null;
    }

    private void refreshLists() {
        if (panel != null) {
            panel.refreshReservoirInflowList();
            panel.refreshFlowList();
            panel.refreshStageList();
            panel.refreshSedimentList();
            panel.refreshStorageList();
            panel.refreshPoolList();
            panel.refreshSweList();
        }
    }

    @Override
    public void onGageAdded(SeriesRecord gage) {
        refreshLists();
    }

    @Override
    public void onGageRemoved(SeriesRecord gage) {
        refreshLists();
    }

    @Override
    public void onGageRenamed(String oldName, SeriesRecord gage) {
        refreshLists();
    }
}
