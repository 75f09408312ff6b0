package hms.gui.observed;

import hms.model.basin.network.BasinNodeListenerBase;

/**
 * Basin network listener that triggers an outlet refresh whenever the
 * network changes.
 */
class NodeRefreshListener extends BasinNodeListenerBase {
    final ObservedDataTable table;

    NodeRefreshListener(ObservedDataTable table,
            hms.model.basin.network.BasinNodeSource source) {
        super(source);
        this.table = table;
    }

    @Override
    public void networkChanged() {
        // Network edits can move outlets; refreshOutlets copes with off-EDT calls and defers while
        // the basin updates.
        table.refreshOutlets();
    }
}
