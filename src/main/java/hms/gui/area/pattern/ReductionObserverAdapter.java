/*
 * Forwards each of the four parameter change callbacks of a parametric reduction to the matching
 * panel sync method. That method rereads the value from the storm, so the passed value is ignored.
 */
package hms.gui.area.pattern;

import hms.ParameterValue;
import hms.model.met.depthArea.ParametricReduction;
import hms.model.met.depthArea.ReductionObserver;

/**
 * Adapts depth-area reduction changes to panel synchronization.
 */
class ReductionObserverAdapter extends ReductionObserver {

    /**
     * The panel whose fields are resynchronised; set once at construction.
     */
    final AreaReductionPanel panel;

    ReductionObserverAdapter(AreaReductionPanel panel, ParametricReduction r) {
        super(r);
        this.panel = panel;
    }

    @Override
    public void onNormalizationChanged(ParameterValue val) {
        panel.syncNormalization();
    }

    @Override
    public void onConstantExponentChanged(ParameterValue val) {
        panel.syncConstant();
    }

    @Override
    public void onDynamicExponentChanged(ParameterValue val) {
        panel.syncDynamic();
    }

    @Override
    public void onHolderExponentChanged(ParameterValue val) {
        panel.syncHolder();
    }
}
