package hms.gui.basin;

import hms.model.optimization.CalibrationSettings;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;

/**
 * Follows an optimization trial for a parameter panel: a new parameter shows the panel's values
 * again, and new bounds show the minimum and maximum again.
 */
class ForwardingPairListener extends CalibrationSettings {

    /** The panel updated; null once detached. */
    private OptimizationParamPanel panel;

    /**
     * @param panel    the panel updated
     * @param analysis the trial listened to
     */
    ForwardingPairListener(OptimizationParamPanel panel, OptimizationAnalysis analysis) {
        super(analysis);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void setParameters(OptimizationVariable elements) {
        if (panel != null) {
            panel.refresh();
        }
    }

    @Override
    public void setBounds(OptimizationVariable elements) {
        if (panel != null) {
            panel.updateMinField(false);
            panel.updateMaxField(false);
        }
    }
}
