/*
 * Forwards a factor change on a parametric area reduction to the panel, which rereads the factor
 * from the storm instead of using the value passed in.
 */
package hms.gui.area.pattern;

import hms.model.met.depthArea.ParametricArea;
import hms.model.met.depthArea.ReductionCurveListener;

/**
 * Adapts parametric area reduction changes to panel synchronization.
 */
class ParametricAreaAdapter extends ReductionCurveListener {

    final AreaReductionPanel panel;

    ParametricAreaAdapter(AreaReductionPanel panel, ParametricArea base) {
        super(base);
        this.panel = panel;
    }

    @Override
    public void setFactor(String factor) {
        panel.syncUserFactor();
    }
}
