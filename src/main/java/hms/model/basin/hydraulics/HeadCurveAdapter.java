package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Watches a pump's head curve; every callback does nothing here.
 */
public class HeadCurveAdapter extends StructureObserver {

    /**
     * @param curve the pump to watch
     */
    public HeadCurveAdapter(HeadCurve curve) {
        super(curve);
    }

    /** Called when the equipment head loss changed. */
    public void onLossChanged(ParameterValue amount) {
    }

    /** Called when the head-discharge table's name changed. */
    public void onTextChanged(String function) {
    }
}
