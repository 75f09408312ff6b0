package hms.gui.basin;

import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationAnalysis;

/**
 * Follows an optimization trial for its objective panel: a change of the trial shows its
 * objective again.
 */
class ObjectiveModelListener extends OptimizationAnalysisListener {

    /** The panel updated; null once detached. */
    private OptimizationObjectivePanel panel;

    /**
     * @param panel     the panel updated
     * @param objective the trial listened to
     */
    ObjectiveModelListener(OptimizationObjectivePanel panel, OptimizationAnalysis objective) {
        super(objective);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void setGoalType(org.apache.commons.math3.optim.nonlinear.scalar.GoalType goalType) {
        if (panel != null) {
            panel.refresh();
        }
    }

    @Override
    public void onUpdate() {
        if (panel != null) {
            panel.refresh();
        }
    }
}
