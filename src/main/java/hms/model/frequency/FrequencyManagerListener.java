package hms.model.frequency;

/**
 * An observer of a project's frequency analyses as a whole. It registers with the manager when
 * constructed, and every event does nothing unless a subclass overrides it; an added analysis is
 * also announced as a new entry.
 */
public class FrequencyManagerListener {

    /** The observed manager, null once disposed. */
    private FrequencyAnalysisManager manager;

    /**
     * @param manager the manager of the analyses to observe
     */
    public FrequencyManagerListener(FrequencyAnalysisManager manager) {
        this.manager = manager;
        manager.addListener(this);
    }

    /**
     * Stops observing. A second call does nothing.
     */
    public void dispose() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    /**
     * Stops observing; see dispose.
     */
    public void release() {
        dispose();
    }

    /**
     * @param analysis an analysis added to the project
     */
    public void analysisAdded(FrequencyAnalysis analysis) {
        onEntryAdded(analysis);
    }

    /**
     * @param name the name of an analysis removed from the project
     */
    public void analysisRemoved(String name) {
    }

    /**
     * @param analysis an analysis that was renamed
     * @param oldName  its former name
     */
    public void analysisRenamed(FrequencyAnalysis analysis, String oldName) {
    }

    /**
     * @param analysis an analysis added to the project
     */
    public void onEntryAdded(FrequencyAnalysis analysis) {
    }

    /**
     * @param analysis an analysis that computed
     */
    public void onEntryUpdated(FrequencyAnalysis analysis) {
    }
}
