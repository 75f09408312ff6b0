/*
 * Fills the AdjustmentTablePanel with one row for each subbasin that has a baseflow model in the
 * alternative; each row shows and stores that model's state as its initial baseflow. Each call
 * looks the model up by name again, so a name with no model reads as null and stores nothing.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;
import hms.Messages;
import hms.model.data.DataPaths;
import hms.model.forecast.BaseflowModel;
import hms.model.forecast.ForecastAlternative;

import java.util.List;

/**
 * The initial baseflow tab of the ForecastAlternativeDialog: the initial baseflow that
 * the alternative sets for each subbasin whose baseflow recedes from one.
 */
class InitialBaseflowPanel extends AdjustmentTablePanel {

    InitialBaseflowPanel(ForecastAlternative alternative) {
        super(alternative, Messages.get("ForeCombined_InitialBaseflowTab"), new String[] {
                Messages.get("ForeCombined_Subbasin"), Messages.get("ForeCombined_InitialBaseflow") });
    }

    @Override
    List<String> elementNames() {
        // Sorting by the DataPaths name comparator keeps the row order independent of the map's
        // key order.
        return alternative.getBaseflowModels().keySet().stream().sorted(DataPaths.nameComparator()).toList();
    }

    @Override
    HecDouble valueOf(String name) {
        BaseflowModel model = alternative.getBaseflowModel(name);
        return model == null ? null : model.getState();
    }

    @Override
    void store(String name, HecDouble value) {
        BaseflowModel model = alternative.getBaseflowModel(name);
        // A model removed since the rows were loaded is skipped.
        if (model != null) {
            model.setState(value);
        }
    }
}
