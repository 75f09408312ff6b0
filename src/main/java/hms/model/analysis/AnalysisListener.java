package hms.model.analysis;

/**
 * Base of the listeners that follow the analyses of a depth-area analysis manager for their
 * results: told when an analysis is added and when its compute status changes. It registers with
 * the manager on construction; the callbacks do nothing here.
 */
public class AnalysisListener {

    private DepthAreaAnalysisManager manager;

    /**
     * @param manager the manager to listen to
     */
    public AnalysisListener(DepthAreaAnalysisManager manager) {
        this.manager = manager;
        if (manager != null) {
            manager.addListener(this);
        }
    }

    /**
     * Stops listening. Safe to call twice.
     */
    public void dispose() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    /**
     * @param analysis an analysis that was added
     */
    public void onElementAdded(DepthAreaAnalysis analysis) {
    }

    /**
     * @param analysis an analysis whose results changed
     */
    public void onStatusChanged(DepthAreaAnalysis analysis) {
    }
}
