package hms.model.analysis;

/**
 * Base of the listeners that follow the analyses of a depth-area analysis manager as views show
 * them. It registers with the manager on construction; the callbacks do nothing here.
 */
public class DepthAreaAnalysisListener {

    private DepthAreaAnalysisManager manager;

    /**
     * @param manager the manager to listen to
     */
    public DepthAreaAnalysisListener(DepthAreaAnalysisManager manager) {
        this.manager = manager;
        if (manager != null) {
            manager.addListener(this);
        }
    }

    /**
     * Stops listening. Safe to call twice.
     */
    public void detach() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    /**
     * @param analysis an analysis that was added or changed
     */
    public void analysisChanged(DepthAreaAnalysis analysis) {
    }

    /**
     * @param analysis an analysis that was removed
     */
    public void analysisRemoved(DepthAreaAnalysis analysis) {
    }

    /**
     * @param analysis an analysis that was renamed
     * @param oldName its name before the rename
     */
    public void analysisRenamed(DepthAreaAnalysis analysis, String oldName) {
    }
}
