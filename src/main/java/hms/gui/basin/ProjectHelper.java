package hms.gui.basin;

import hms.model.Project;
import hms.model.project.ProjectListener;

/**
 * Follows the project for a depth-area panel: when the project's components change, the lists of
 * basin and meteorologic models are filled again.
 */
class ProjectHelper extends ProjectListener {

    /** The panel updated; null once disposed. */
    private DepthAreaPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    ProjectHelper(DepthAreaPanel source, Project project, DepthAreaPanel panel) {
        super(project);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onUpdate() {
        if (panel != null) {
            panel.refreshSettingsView();
        }
    }
}
