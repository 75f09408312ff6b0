package hms.model.basin;

import hms.model.basin.baseflow.LayerType;

/**
 * Accounts the water of one layer of a subbasin's soil or groundwater.
 */
public abstract class LayerAccount {

    /** The water the layer holds, in millimetres. */
    protected double storage;

    /** The water the layer can hold, in millimetres. */
    protected double capacity;

    /**
     * Makes an empty layer.
     */
    protected LayerAccount() {
    }

    /**
     * Copies the storage and capacity of another layer.
     *
     * @param source the layer to copy
     */
    protected LayerAccount(LayerAccount source) {
        storage = source.storage;
        capacity = source.capacity;
    }

    /**
     * @return the water the layer holds, in millimetres
     */
    public double getStorage() {
        return storage;
    }

    /**
     * @param storage the water the layer holds, in millimetres
     */
    public void setStorage(double storage) {
        this.storage = storage;
    }

    /**
     * @return the kind of the layer
     */
    public abstract LayerType getLayerType();
}
