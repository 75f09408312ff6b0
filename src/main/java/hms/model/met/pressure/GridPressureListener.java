package hms.model.met.pressure;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

/**
 * Follows the grid of a gridded pressure method and tells the method when the grid's data change.
 */
class GridPressureListener extends DataListenerBase {

    /** The method whose grid this is. */
    private GridPressureSource method;

    /**
     * @param method the method whose grid this is
     * @param grid the grid
     */
    GridPressureListener(GridPressureSource method, DataReference grid) {
        super(grid);
        this.method = method;
    }

    @Override
    public void dispose() {
        super.dispose();
        method = null;
    }

    @Override
    public void dataAdded(String path) {
        forward();
    }

    @Override
    public void dataRemoved(String path) {
        forward();
    }

    @Override
    public void dataReplaced(String path) {
        forward();
    }

    /**
     * The method forgets its cached values and tells its members, unless the listener has been
     * disposed.
     */
    private void forward() {
        if (method != null) {
            method.reset();
            method.notifyDataChanged();
        }
    }
}
