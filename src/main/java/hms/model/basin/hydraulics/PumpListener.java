package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches a pump's settings; every callback does nothing here.
 */
public class PumpListener extends StructureObserver {

    /**
     * @param pump the pump to watch
     */
    public PumpListener(Pump pump) {
        super(pump);
    }

    /** Called when the number of units or one of the pump's elevations or times changed. */
    public void onValueChanged(ParameterValue value) {
    }
}
