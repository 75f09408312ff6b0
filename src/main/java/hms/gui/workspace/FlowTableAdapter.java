/*
 * Keeps the controller's tree in step with an UncertaintyAnalysisManager. An added or removed
 * analysis adds or removes a tree node, then refreshes the tree and then the compute settings. A
 * rename passes both names to the controller without refreshing the tree. detach clears the
 * controller, and later notifications log a caught NullPointerException as a warning.
 */
package hms.gui.workspace;

import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyManagerListener;
import hms.model.sampling.UncertaintyAnalysisManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subscribes to {@link UncertaintyAnalysisManager} changes.
 */
class FlowTableAdapter
        extends UncertaintyManagerListener {

    private MainFrameController controller;

    FlowTableAdapter(MainFrameController controller,
            UncertaintyAnalysisManager t) {
        super(t);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void detach() {
        super.detach();
        this.controller = null;
    }

    @Override
    public void onModelAdded(UncertaintyAnalysis ftn) {
        // The node changes before refreshTree runs, so the refresh sees it; an exception in an
        // earlier call skips the later ones.
        try {
            this.controller.addFlowTableNode();
            this.controller.refreshTree();

            this.controller.refreshComputeSettings();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void onModelRemoved(String fileName) {
        try {
            this.controller.removeFlowTableNode();
            this.controller.refreshTree();
            this.controller.refreshComputeSettings();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    @Override
    public void onModelRenamed(UncertaintyAnalysis ftn, String name) {
        try {
            // The notification's name goes first and the analysis's current name second.
            this.controller.renameFlowTableNode(name, ftn.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
