package hms.gui.loss.components;

import hms.model.basin.loss.ConstantRateModel;

import java.util.List;

/**
 * Editor rows for the initial and constant loss method: its initial loss, constant rate and
 * percent impervious.
 */
class ConstantRateComponents extends ParameterRowsComponents {

    /**
     * @param lossRate the method edited
     */
    ConstantRateComponents(ConstantRateModel lossRate) {
        super(lossRate, List.of());
    }
}
