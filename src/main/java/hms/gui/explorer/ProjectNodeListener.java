package hms.gui.explorer;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaAnalysisListener;
import hms.model.analysis.DepthAreaAnalysisManager;

/**
 * Forwards depth area analysis changes to the explorer, touching both the analysis node and its
 * compute node each time. A NullPointerException, including one after detach, is swallowed without
 * logging.
 */
class ProjectNodeListener extends DepthAreaAnalysisListener {
    private ExplorerPanel explorer;

    /**
     * Construct from the explorer panel and the model of a DAA project.
     *
     * @param analysis Model of a DAA project whose events should be forwarded to the explorer
     *                 panel.
     * @param explorer Explorer panel that should receive updates to status.
     */
    ProjectNodeListener(final DepthAreaAnalysisManager analysis, final ExplorerPanel explorer) {
        super(analysis);
        this.explorer = explorer;
    }

    /**
     * Detach from the DAA project model and the explorer panel.
     */
    @Override
    public void detach() {
        super.detach();
        explorer = null;
    }

    /**
     * Notify the explorer that the depth area analysis has changed causing the nodes for it to
     * update.
     *
     * @param daa DAA project that has changed.
     */
    @Override
    public void analysisChanged(final DepthAreaAnalysis daa) {
        try {
            // The analysis node is handled first, then the compute node. If the first call throws,
            // the compute node is left untouched.
            explorer.updateDepthAreaAnalysisNode(daa.getName());
            explorer.updateDepthAreaAnalysisComputeNode(daa.getName());
        } catch (final NullPointerException ignored) {
        }
    }

    /**
     * Notify the explorer that the nodes of the depth area analysis should be removed.
     *
     * @param daa DAA project whose nodes are removed.
     */
    @Override
    public void analysisRemoved(final DepthAreaAnalysis daa) {
        try {
            explorer.removeDepthAreaAnalysisNode(daa.getName());
            explorer.removeDepthAreaAnalysisComputeNode(daa.getName());
        } catch (final NullPointerException ignored) {
        }
    }

    /**
     * Notify the explorer panel that the name associated with the depth area analysis project has
     * been changed.
     *
     * @param daa     DAA project that had its name changed.
     * @param oldName Name to remove from the explorer tree.
     */
    @Override
    public void analysisRenamed(final DepthAreaAnalysis daa, final String oldName) {
        try {
            // The existing nodes are looked up by oldName, and daa.getName() already supplies the
            // new name.
            explorer.renameDepthAreaAnalysisNode(oldName, daa.getName());
            explorer.renameDepthAreaAnalysisComputeNode(oldName, daa.getName());
        } catch (final NullPointerException ignored) {
        }
    }
}
