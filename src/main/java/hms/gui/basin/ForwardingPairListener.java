package hms.gui.basin;

import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;

/**
 * Follows an optimization trial for a parameter panel: new bounds show the minimum and maximum
 * again. A changed parameter is not shown again from the trial: the panel's own combos change it
 * and show it already, and showing the panel again would choose its combos anew, which changes
 * the variables again.
 */
class ForwardingPairListener extends OptimizationAnalysisListener {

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
    public void setBounds(OptimizationVariable elements) {
        if (panel != null) {
            panel.updateMinField(false);
            panel.updateMaxField(false);
        }
    }
}
