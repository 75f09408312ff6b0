package hms.gui.observed;

import hms.geo.TerrainSourceAdapter;

/**
 * Basin source adapter owned by the table; detached together with the
 * table's other listeners.
 */
class ObservedSourceAdapter extends TerrainSourceAdapter {
    final ObservedDataTable table;

    ObservedSourceAdapter(ObservedDataTable table,
            hms.geo.TerrainSource source) {
        super(source);
        // Overrides nothing; held only so detachListeners can detach it along with the others.
        this.table = table;
    }
}
