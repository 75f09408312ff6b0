package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monitors the Project manager for project changes.
 */
class SummaryProjectListener
        extends ProjectObserver {
    private DepthAreaSummaryPanel summary;

    /**
     * Observes the manager.
     *
     * @param manager Project manager being observed.
     */
    public SummaryProjectListener(DepthAreaSummaryPanel summary, ProjectManager manager,
                                  DepthAreaSummaryPanel panel) {
        super(manager);
        // Only the panel argument is kept. After detach() it is null and callbacks log instead of
        // failing.
        this.summary = panel;
    }


    /**
     * Detaches the project observer.
     */
    @Override
    public void detach() {
        super.detach();
        summary = null;
    }

    /**
     * The active project has been changed.
     *
     * @param project New active project.
     */
    @Override
    public void onProjectChanged(final Project project) {
        try {
            // Any change of active project closes this summary window.
            summary.closeWindow();
        } catch (NullPointerException nullPointerException) {
            Logger.getAnonymousLogger()
                    .log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }
}
