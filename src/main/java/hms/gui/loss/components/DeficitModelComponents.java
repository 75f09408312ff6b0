package hms.gui.loss.components;

import app.model.basin.loss.GriddedDeficitConstantMethod;
import hms.model.basin.loss.LossParameter;

import java.util.List;

/**
 * Editor rows for the gridded deficit and constant loss method: the names of the grids that
 * hold its initial deficit, maximum deficit, constant rate and percent impervious.
 */
class DeficitModelComponents extends ParameterRowsComponents {

    /**
     * @param lossRate the method edited
     */
    DeficitModelComponents(GriddedDeficitConstantMethod lossRate) {
        super(lossRate, List.of(LossParameter.INITIAL_DEFICIT, LossParameter.MAXIMUM_DEFICIT,
                LossParameter.PERCOLATION_RATE, LossParameter.PERCENT_IMPERVIOUS));
    }
}
