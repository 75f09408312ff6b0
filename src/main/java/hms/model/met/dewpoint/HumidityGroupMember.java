package hms.model.met.dewpoint;

import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.MetGroupMember;

/**
 * Member that GridHumidityMethod notifies when the series name or aggregation mode changes. Both
 * hooks do nothing here; override them to react.
 */
public class HumidityGroupMember extends MetGroupMember {

    /**
     * Creates a new HumidityGroupMember.
     *
     * @param method The owning method.
     */
    public HumidityGroupMember(GridHumidityMethod method) {
        super(method);
    }

    /**
     * Called when the name of the time series changes.
     *
     * @param newName The new name of the time series.
     */
    public void onSeriesChanged(String newName) {
        // No need to do anything by default
    }

    /**
     * Called when the aggregation mode changes.
     *
     * @param mode The new aggregation mode.
     */
    public void onModeChanged(GridTimeMode mode) {
        // No need to do anything by default
    }
}
