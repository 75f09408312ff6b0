package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Listens to all parameters of the RHEM method, including the slope and number of steps that the
 * plain listener does not hear. The added callbacks are empty, so a subclass overrides only the
 * changes it handles.
 */
public class RhemParameterWatcher extends RhemParameterListener {

    /**
     * @param model the RHEM method to listen to
     */
    public RhemParameterWatcher(RhemModel model) {
        super(model);
    }

    /** @param slope the new slope */
    public void onSlopeChanged(ParameterValue slope) {
    }

    /** @param steps the new number of steps */
    public void onNumberOfStepsChanged(ParameterValue steps) {
    }
}
