package hms.gui.explorer;

import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyAnalysisManager;
import hms.model.sampling.UncertaintyManagerAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards changes of the uncertainty analyses to the explorer. Each change updates both
 * the method node and its compute node.
 */
public class ModelChangeListener extends UncertaintyManagerAdapter {
    private static final Logger logger = Logger.getLogger(ModelChangeListener.class.getName());

    private ExplorerPanel explorer;

    /**
     * Create a new ModelChangeListener to forward model changes to the explorer panel.
     *
     * @param model    Model to listen for changes from.
     * @param explorer Explorer panel to be notified.
     */
    public ModelChangeListener(final UncertaintyAnalysisManager model, final ExplorerPanel explorer) {
        super(model);

        this.explorer = explorer;
    }

    /**
     * Detach from the model and free references to the ExplorerPanel.
     */
    @Override
    public void detach() {
        super.detach();
        explorer = null;
    }

    /**
     * Notify the explorer panel that one of the sampling methods in the radiation model has
     * changed. The explorer panel updates its items accordingly.
     *
     * @param samplingMethod Sampling method that has been modified.
     */
    @Override
    public void samplingMethodChanged(final UncertaintyAnalysis samplingMethod) {
        try {
            explorer.updateSamplingMethodNode(samplingMethod.getName());
            explorer.updateSamplingMethodComputeNode(samplingMethod.getName());
        } catch (NullPointerException e) {
            // Logged at SEVERE, unlike the other explorer forwarders. This includes the
            // NullPointerException from any event delivered after detach sets explorer to null.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Notify the explorer panel that the nodes of one of the sampling methods in the radiation
     * model should be removed.
     *
     * @param samplingMethod Sampling method whose nodes are removed.
     */
    @Override
    public void samplingMethodRemoved(final UncertaintyAnalysis samplingMethod) {
        try {
            explorer.removeSamplingMethodNode(samplingMethod.getName());
            // Skipped when removing the method node throws.
            explorer.removeSamplingMethodComputeNode(samplingMethod.getName());
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Notify the explorer panel that a sampling method in the Radiation model has had its name
     * changed.
     *
     * @param samplingMethod Sampling method that has been modified.
     * @param oldName        Sampling method's old name.
     */
    @Override
    public void samplingMethodRenamed(final UncertaintyAnalysis samplingMethod, final String oldName) {
        try {
            // The old name locates the existing nodes, and the model's current name replaces it.
            explorer.renameSamplingMethodNode(oldName, samplingMethod.getName());
            explorer.renameSamplingMethodComputeNode(oldName, samplingMethod.getName());
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
