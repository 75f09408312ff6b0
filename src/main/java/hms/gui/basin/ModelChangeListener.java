package hms.gui.basin;

import hms.model.optimization.OptimizationVariableListener;
import hms.model.optimization.OptimizationVariable;

/**
 * Ties an optimization parameter panel to its parameter while the panel is shown. The parameter
 * reports its changes through its trial, which ForwardingPairListener hears, so this listener
 * only holds the panel until it is detached.
 */
class ModelChangeListener extends OptimizationVariableListener {

    /** The panel; null once detached. */
    private OptimizationParamPanel panel;

    /**
     * @param panel    the panel
     * @param variable the parameter shown
     */
    ModelChangeListener(OptimizationParamPanel panel, OptimizationVariable variable) {
        super(variable);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }
}
