/*
 * Keeps the controller's tree in step with a FrequencyAnalysisManager. Adding or removing an
 * analysis changes its frequency node and then refreshes the tree, while a rename only renames the
 * node. After release nulls the controller, each handler catches the NullPointerException and logs
 * it at SEVERE through the class logger.
 */
package hms.gui.workspace;

import hms.model.frequency.FrequencyAnalysis;

import java.util.logging.Level;
import java.util.logging.Logger;

class ModelEventAdapter extends hms.model.frequency.FrequencyManagerListener {

    private static final Logger logger
            = Logger.getLogger(ModelEventAdapter.class.getName());
    
    private MainFrameController controller;


    public ModelEventAdapter(MainFrameController controller,
            hms.model.frequency.FrequencyAnalysisManager model) {
        super(model);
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
    public void analysisAdded(FrequencyAnalysis freq1) {
        try {
            // The node is added before refreshTree so the refresh includes it; if addFrequencyNode
            // throws, the tree is not refreshed.
            this.controller.addFrequencyNode();
            this.controller.refreshTree();
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void analysisRemoved(String foldername) {
        try {
            this.controller.removeFrequencyNode();
            this.controller.refreshTree();
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void analysisRenamed(FrequencyAnalysis freq1, String name) {
        try {
            // A null freq1 also ends in the logged NullPointerException.
            this.controller.renameFrequencyNode(name, freq1.getName());
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
}
