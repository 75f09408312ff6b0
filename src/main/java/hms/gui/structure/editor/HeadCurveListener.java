package hms.gui.structure.editor;

import hms.ParameterValue;
import hms.model.basin.hydraulics.HeadCurve;
import hms.model.basin.hydraulics.HeadCurveAdapter;

class HeadCurveListener extends HeadCurveAdapter {

    final HeadCurveEditor owner;

    HeadCurveListener(HeadCurveEditor panel, HeadCurve curve) {
        super(curve);
        this.owner = panel;
    }

    /**
     * Responds to changes in the equipment loss
     * @param amount value of the equipment loss
     */
    @Override
    public void onLossChanged(ParameterValue amount) {
        // The passed amount is ignored. The loss is read from the model again.
        owner.initOutletElev();
    }

    /**
     * Responds to changes in the head curve function
     * @param function string defining the function
     */
    @Override
    public void onTextChanged(String function) {
        // The function text is ignored. The curve name is read from the model again.
        owner.initOnElev();
    }
}
