/*
 * Forwards the model's onSubPrecipChanged event to the linked SubPrecipPanel, which ignores the
 * passed value and rereads it from the model through refreshSubPrecip.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.EnergyBudgetSubbasin;
import hms.model.basin.snow.EnergyBudgetSubbasinListener;

class SubPrecipListener extends EnergyBudgetSubbasinListener {
    final SubPrecipPanel panel;

    SubPrecipListener (final SubPrecipPanel panel, final EnergyBudgetSubbasin basin) {
        super (basin);
        this.panel = panel;
    }

    @Override
    public void onSubPrecipChanged (final ParameterValue value) {
        panel.refreshSubPrecip ();
    }
}
