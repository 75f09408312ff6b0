package hms.model.project;

/**
 * Base of the listeners to a project's run manager. It registers itself with the manager; the
 * callbacks do nothing here, and subclasses override the ones they need.
 */
public class RunManagerListenerBase {

    private RunManager source;

    /**
     * @param source the run manager to listen to
     */
    public RunManagerListenerBase(RunManager source) {
        this.source = source;
        if (source != null) {
            source.addListener(this);
        }
    }

    /**
     * Stops listening. Safe to call twice.
     */
    public void dispose() {
        if (source != null) {
            source.removeListener(this);
            source = null;
        }
    }

    /**
     * Stops listening; see dispose.
     */
    public void release() {
        dispose();
    }

    /**
     * @param run a run added to the manager
     */
    public void modelAdded(SimulationRun run) {
    }

    /**
     * @param name the name of a run removed from the manager
     */
    public void modelRemoved(String name) {
    }

    /**
     * @param run a renamed run
     * @param oldName its name before the rename
     */
    public void modelRenamed(SimulationRun run, String oldName) {
    }

    /**
     * @param run a run added to the manager
     */
    public void onProjectAdded(SimulationRun run) {
    }

    /**
     * @param run a run that was computed
     */
    public void onProjectRun(SimulationRun run) {
    }
}
