/*
 * Mirrors an OptimizationManager in the controller. Adding or removing an analysis changes its
 * tree node, refreshes the tree and then the optimization choices. A rename renames the node and
 * refreshes the choices without refreshing the tree. dispose clears the controller, and the
 * handlers have no check for that, so a later notification throws a NullPointerException.
 */
package hms.gui.workspace;

import hms.model.optimization.OptimizationManagerListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;

/**
 * Subscribes to {@link OptimizationManager} changes.
 */
class GateAdapter extends OptimizationManagerListener {

    private MainFrameController controller;

    GateAdapter(MainFrameController controller,
            OptimizationManager manager) {
        super(manager);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.controller = null;
    }

    @Override
    public void onAdded(OptimizationAnalysis opt) {
        this.controller.addOptimizationNode();
        this.controller.refreshTree();
        this.controller.refreshOptimizationChoices();
    }

    @Override
    public void onRemoved(OptimizationAnalysis opt) {
        this.controller.removeOptimizationNode();
        this.controller.refreshTree();
        this.controller.refreshOptimizationChoices();
    }

    @Override
    public void analysisRenamed(OptimizationAnalysis opt, String name) {
        // The name argument goes first and opt's own name second.
        this.controller.renameOptimizationNode(name, opt.getName());
        this.controller.refreshOptimizationChoices();
    }

}
