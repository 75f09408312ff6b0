/*
 * Forwards dynamic surface model change callbacks to a DynamicSurfaceEntry, converting each new
 * value into the string form that the entry's setters store and announce.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.surface.DynamicSurfaceModel;
import hms.model.basin.surface.DynamicSurfaceModelListener;

class DynamicSurfaceListener extends DynamicSurfaceModelListener {
    final DynamicSurfaceEntry entry;

    DynamicSurfaceListener(final DynamicSurfaceEntry entry, final DynamicSurfaceModel model) {
        super(model);

        this.entry = entry;
    }

    @Override
    public void onInitialStorageChanged(final ParameterValue initialStorage) {
        // The entry setter fires a property change, so a model change reaches the table's
        // listeners by this path.
        this.entry.setInitialStorage(initialStorage.toString());
    }

    @Override
    public void onStorageCapacityChanged(final ParameterValue maximumStorage) {
        this.entry.setMaximumStorage(maximumStorage.toString());
    }

    /* Re-applies the model's subbasin name to the entry. */
    @Override
    public void onSubbasinChanged() {
        this.entry.setSubbasinName(this.entry.model.getSubbasin().getIdentifier().getName());
    }
}
