/*
 * Watches one grid data reference and forwards every event it reports to the owning WindGridMet as
 * a single notifyChanged call. The event kinds are add, remove, rename, update, source change and
 * location change. The names, coordinates and locations the events carry are ignored. WindGridMet
 * creates one listener per non-empty grid name and releases it when the name changes or the
 * controller is disposed.
 */
package hms.model.met.wind;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;

import org.locationtech.jts.geom.Coordinate;

class GridNameListener extends DataListenerBase {

    private WindGridMet owner;

    public GridNameListener(WindGridMet owner, DataReference reference) {
        super(reference);
        this.owner = owner;
    }

    @Override
    public void release() {
        super.release();
        this.owner = null;
    }

    @Override
    public void onDataAdded(String theName) {
        this.owner.notifyChanged();
    }

    @Override
    public void onDataRemoved(String theName) {
        this.owner.notifyChanged();
    }

    @Override
    public void onDataRenamed(String oldName, String newName) {
        this.owner.notifyChanged();
    }

    @Override
    public void onDataUpdated(String theName) {
        this.owner.notifyChanged();
    }

    @Override
    public void onSourceChanged(RecordLocation newSource) {
        this.owner.notifyChanged();
    }

    @Override
    public void onLocationChanged(Coordinate pt) {
        this.owner.notifyChanged();
    }
}
