/*
 * Mirrors a RunManager's simulation runs in the controller. An added or removed run changes a
 * basin-model tree node, then refreshes the tree, the basin-model choices and the compute
 * settings, in that order. A rename only renames the node and refreshes neither the tree nor the
 * choices. release nulls the controller, which none of the handlers checks.
 */
package hms.gui.workspace;

import hms.model.project.SimulationRun;
import hms.model.project.RunManager;

/**
 * @see RunManager
 */
class ProjectTableAdapter
        extends hms.model.project.RunManagerListenerBase {

    private MainFrameController controller;

    ProjectTableAdapter(MainFrameController controller,
            RunManager listenTo) {
        super(listenTo);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void release() {
        super.release();
        this.controller = null;
    }

    @Override
    public void modelAdded(SimulationRun model) {
        this.controller.addBasinModelNode();
        this.controller.refreshTree();
        this.controller.refreshBasinModelChoices();
        this.controller.refreshComputeSettings();
    }

    @Override
    public void modelRemoved(String tableName) {
        this.controller.removeBasinModelNode();
        this.controller.refreshTree();
        this.controller.refreshBasinModelChoices();
        this.controller.refreshComputeSettings();
    }

    @Override
    public void modelRenamed(SimulationRun model, String tableName) {

        // tableName goes first and the run's own name second.
        this.controller.renameBasinModelNode(tableName,
                model.getName());

    }
}
