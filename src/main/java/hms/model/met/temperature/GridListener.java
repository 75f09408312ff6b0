/*
 * Forwards every notification about one referenced temperature grid (additions, removals, renames,
 * modifications, generic data events and location changes) to the owning TemperatureGrid as the
 * same fireDataChanged call, so the grid method never needs to know what changed.
 */
package hms.model.met.temperature;

import hms.model.data.event.DataEvent;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import org.locationtech.jts.geom.Coordinate;

class GridListener extends DataListenerBase {
    private TemperatureGrid grid;

    /**
     * Create listener for data path.
     *
     * @param g    the grid method to notify.
     * @param rg   the data reference.
     */
    public GridListener(final TemperatureGrid g, final DataReference rg) {
        super(rg);
        grid = g;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Drops the back-reference so the grid method is not kept reachable; every handler
        // dereferences it, so none may run after dispose.
        grid = null;
    }

    @Override
    public void dataAdded(String path) {
        grid.fireDataChanged();
    }

    @Override
    public void dataRemoved(String path) {
        grid.fireDataChanged();
    }

    @Override
    public void dataRenamed(String oldPath, String newPath) {
        grid.fireDataChanged();
    }

    @Override
    public void dataModified(String path) {
        grid.fireDataChanged();
    }

    @Override
    public void handleEvent(DataEvent evt) {
        grid.fireDataChanged();
    }

    @Override
    public void locationChanged(Coordinate center) {
        grid.fireDataChanged();
    }
}
