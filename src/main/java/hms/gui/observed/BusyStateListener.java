package hms.gui.observed;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

/**
 * Basin adapter tracking when the basin model is updating, so outlet
 * refreshes requested meanwhile are run once the update finishes.
 */
class BusyStateListener extends BasinModelAdapter {
    final ObservedDataTable table;

    BusyStateListener(ObservedDataTable table, BasinModel model) {
        super(model);
        this.table = table;
    }

    @Override
    public void updateStarted() {
        table.refreshing = true;
    }

    @Override
    public void updateFinished() {
        // Cleared before the rerun, else refreshOutlets would only set refreshPending again. Many
        // requests during one update collapse into one refresh.
        table.refreshing = false;
        if (table.refreshPending) {
            table.refreshPending = false;
            table.refreshOutlets();
        }
    }
}
