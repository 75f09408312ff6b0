package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Hears of changes to a dynamic surface. It registers with the surface on construction; each
 * callback does nothing here.
 */
public class DynamicSurfaceModelListener {

    /** The surface listened to. */
    protected final DynamicSurfaceModel model;

    /**
     * @param model the surface to listen to
     */
    public DynamicSurfaceModelListener(DynamicSurfaceModel model) {
        this.model = model;
        model.addListener(this);
    }

    /**
     * Stops listening.
     */
    public void detach() {
        model.removeListener(this);
    }

    /**
     * Sends every callback with the surface's current values.
     */
    public void refresh() {
        onInitialStorageChanged(model.getInitialStorage());
        onStorageCapacityChanged(model.getStorageCapacity());
        onSubbasinChanged();
    }

    /** @param initialStorage the new initial storage */
    public void onInitialStorageChanged(ParameterValue initialStorage) { }

    /** @param storageCapacity the new storage capacity */
    public void onStorageCapacityChanged(ParameterValue storageCapacity) { }

    /** Called when the surface's subbasin changed. */
    public void onSubbasinChanged() { }
}
