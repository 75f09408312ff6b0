package hms.gui.basin;

import hms.model.Project;

/**
 * Follows the project for a forecast alternative panel: when the project's components change, the
 * lists of basin and meteorologic models are filled again.
 */
class ProjectListener extends hms.model.project.ProjectListener {

    /** The panel updated; null once detached. */
    private ForecastAltPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    ProjectListener(ForecastAltPanel source, Project project, ForecastAltPanel panel) {
        super(project);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onUpdate() {
        if (panel != null) {
            panel.refreshBasinList();
            panel.refreshMetList();
        }
    }
}
