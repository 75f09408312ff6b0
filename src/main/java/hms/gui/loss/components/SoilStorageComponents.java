package hms.gui.loss.components;

import app.model.basin.loss.LayeredGreenAmptMethod;

import java.util.List;

/**
 * Editor rows for the layered Green and Ampt loss method: one row for each of its soil layer
 * parameters.
 */
class SoilStorageComponents extends ParameterRowsComponents {

    /**
     * @param lossRate the method edited
     */
    SoilStorageComponents(LayeredGreenAmptMethod lossRate) {
        super(lossRate, List.of());
    }
}
