/*
 * Watches the gage manager and, when a flow, stage or SWE gage is added, removed or renamed,
 * rebuilds the table's three editor gage lists through refreshGages. Events for gages of other
 * types are ignored.
 */
package hms.gui.observed;

import hms.model.data.gage.GageObserver;

/**
 * Gage-manager observer that refreshes the observed table when an
 * observed-data gage is added, removed, or renamed.
 */
class ObservedGageListener extends GageObserver {
    final ObservedDataTable table;

    ObservedGageListener(ObservedDataTable table, hms.model.data.gage.GageManager gages) {
        super(gages);
        this.table = table;
    }

    @Override public void onGageAdded(hms.model.data.gage.SeriesRecord gage) {
        if (ObservedDataTable.OBSERVED_TYPES.contains(gage.getVariableType()))
            table.refreshGages();
    }

    @Override public void onGageRemoved(hms.model.data.gage.SeriesRecord gage) {
        if (ObservedDataTable.OBSERVED_TYPES.contains(gage.getVariableType()))
            table.refreshGages();
    }

    /**
     * A rename is handled the same way as add and remove; oldName is not needed because
     * refreshGages rebuilds every list from the manager.
     */
    @Override public void onGageRenamed(String oldName,
            hms.model.data.gage.SeriesRecord gage) {
        if (ObservedDataTable.OBSERVED_TYPES.contains(gage.getVariableType()))
            table.refreshGages();
    }
}
