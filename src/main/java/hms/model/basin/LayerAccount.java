package hms.model.basin;

import hms.model.basin.baseflow.LayerType;

/**
 * Accounts the water of one layer of a subbasin's soil or groundwater.
 */
public abstract class LayerAccount {

    /**
     * @return the kind of the layer
     */
    public abstract LayerType getLayerType();
}
