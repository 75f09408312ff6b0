package hms.gui.basin;

import hms.model.Project;
import hms.model.project.ProjectListener;

/**
 * Follows the project for an uncertainty analysis panel: when the project's components change,
 * the lists of basin and meteorologic models are filled again.
 */
class ProjectListener2 extends ProjectListener {

    /** The panel updated; null once removed. */
    private UncertaintyAnalysisPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    ProjectListener2(UncertaintyAnalysisPanel source, Project project, UncertaintyAnalysisPanel panel) {
        super(project);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void remove() {
        detach();
        panel = null;
    }

    @Override
    public void onUpdate() {
        if (panel != null) {
            panel.refreshBasins();
            panel.refreshMets();
        }
    }
}
