package hms.model.optimization;

/**
 * Listener of the trials of a project: it registers with the project's
 * {@link OptimizationManager} on construction and hears of trials added, removed and renamed.
 * Each handler does nothing here; listeners override those they need.
 */
public class OptimizationManagerListener {

    private OptimizationManager manager;

    /**
     * Registers with the manager.
     *
     * @param manager the trials of the project
     */
    public OptimizationManagerListener(OptimizationManager manager) {
        this.manager = manager;
        manager.addListener(this);
    }

    /**
     * Stops listening; a second call does nothing.
     */
    public void unregister() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    /**
     * Stops listening, as {@link #unregister()}.
     */
    public void dispose() {
        unregister();
    }

    /** @param analysis a trial added to the project */
    public void onAdded(OptimizationAnalysis analysis) {
    }

    /** @param analysis a trial removed from the project */
    public void onRemoved(OptimizationAnalysis analysis) {
    }

    /**
     * @param analysis a trial renamed
     * @param oldName its name before
     */
    public void analysisRenamed(OptimizationAnalysis analysis, String oldName) {
    }
}
