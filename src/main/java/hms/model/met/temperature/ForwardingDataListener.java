package hms.model.met.temperature;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

/**
 * Follows a temperature grid of a MetSim method and tells the method when the grid's data change.
 */
class ForwardingDataListener extends DataListenerBase {

    /** The method whose grid this is. */
    private TemperatureDisaggregator method;

    /**
     * @param method the method whose grid this is
     * @param grid the grid
     */
    ForwardingDataListener(TemperatureDisaggregator method, DataReference grid) {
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
     * Tells the method, unless the listener has been disposed.
     */
    private void forward() {
        if (method != null) {
            method.fireDataChanged();
        }
    }
}
