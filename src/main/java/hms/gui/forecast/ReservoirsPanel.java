/*
 * Fills the AdjustmentTablePanel with one row for each reservoir that has a release model in the
 * alternative, ordered by the DataPaths name comparator. The release shown and stored is that
 * model's. Each call looks the model up by name again, so a name with no model reads as null and
 * writes nothing. discardChanges drops a typed value instead of keeping it.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;
import hms.Messages;
import hms.model.data.DataPaths;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ReservoirReleaseModel;

import java.util.List;

/**
 * The reservoirs tab of the ForecastAlternativeDialog: the release that the alternative
 * starts each reservoir with.
 */
class ReservoirsPanel extends AdjustmentTablePanel {

    ReservoirsPanel(ForecastAlternative alternative) {
        super(alternative, Messages.get("ForeCombined_ReservoirsTab"), new String[] {
                Messages.get("ForeCombined_Reservoir"), Messages.get("ForeCombined_Release") });
    }

    @Override
    List<String> elementNames() {
        return alternative.getReservoirModels().keySet().stream().sorted(DataPaths.nameComparator()).toList();
    }

    @Override
    HecDouble valueOf(String name) {
        // Null when the alternative holds no release model under this name.
        ReservoirReleaseModel group = alternative.getReservoirModel(name);
        return group == null ? null : group.getRelease();
    }

    @Override
    void store(String name, HecDouble value) {
        ReservoirReleaseModel group = alternative.getReservoirModel(name);
        // A model removed since the rows were loaded is skipped.
        if (group != null) {
            group.setRelease(value);
        }
    }

    /**
     * Ends an edit in progress without keeping the value typed.
     */
    void discardChanges() {
        // With no table there is no edit to end.
        if (table != null) {
            table.stopEditing(false);
        }
    }
}
