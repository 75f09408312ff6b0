package hms.model.met.dewpoint;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import org.locationtech.jts.geom.Coordinate;

/**
 * Forwards every data and source event for the bound humidity reference to the method's
 * onInputChanged. bindSeries disposes the previous listener before creating a new one.
 */
class HumidityGridListener extends DataListenerBase
{
    private GridHumidityMethod humidity;

    public HumidityGridListener(
    	GridHumidityMethod humidity,
        DataReference ref) {
        super(ref);
        this.humidity = humidity;
    }

    /** Invalidates this listener. */
    @Override
    public void dispose() {
        super.dispose();
        // Drops the back reference, so the method is no longer reached through this listener.
        humidity = null;
    }

    /**
     * Called if data is loaded.
     * @see DataListenerBase#dataLoaded(String)
     * @param name The data set name (unused).
     */
    @Override
    public void dataLoaded(String name) {
        humidity.onInputChanged();
    }

    /**
     * Called if data is replaced.
     * @see hms.model.data.grid.DataListenerBase#dataReplaced(String)
     * @param name The data set name (unused).
     */
    @Override
    public void dataReplaced(String name) {
        humidity.onInputChanged();
    }

    /**
     * Called if data is updated.
     * @param name The data set name (unused).
     * @param details The details (unused).
     */
    @Override
    public void dataUpdated(String name, String details) {
        humidity.onInputChanged();
    }

    /**
     * Called if data is removed.
     * @see hms.model.data.grid.DataListenerBase#dataRemoved(java.lang.String)
     * @param name The data set name (unused).
     */
    @Override
    public void dataRemoved(String name) {
        humidity.onInputChanged();
    }

    /**
     * Called if the data source changes.
     * @param dSource the data source object (unused).
     */
    @Override
    public void sourceChanged(RecordLocation dSource) {
        humidity.onInputChanged();
    }

    /**
     * Called if the coordinate changes.
     * @param newCRS the coordinate (unused).
     */
    @Override
    public void coordinateChanged(Coordinate newCRS) {
        humidity.onInputChanged();
    }
}
