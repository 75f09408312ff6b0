package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.TempIndexSubbasin;
import hms.model.basin.snow.TempIndexSubbasinListener;

/**
 * Refreshes the single row of TempIndexPanel when the subbasin reports a sub precip change. The
 * value argument is not used because the panel rereads the model.
 */
class TempIndexListener extends TempIndexSubbasinListener {
    /**
     * Linked panel.
     */
    final TempIndexPanel panel;

    /**
     * Creates listener for specified basin model and panel.
     *
     * @param panel linked panel.
     * @param basin basin model.
     */
    TempIndexListener (final TempIndexPanel panel, final TempIndexSubbasin basin) {
        super (basin);
        this.panel = panel;
    }

    @Override
    public void onSubPrecipChanged (final ParameterValue value) {
        panel.refreshSubPrecip ();
    }
}
