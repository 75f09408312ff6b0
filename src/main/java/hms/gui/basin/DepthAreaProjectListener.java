package hms.gui.basin;

import hms.model.ModelObserver;
import hms.model.Project;

import java.time.ZonedDateTime;

/**
 * Follows the project for a depth-area panel: when the project's components change, as when one is added, removed or renamed, the lists of
 * basin and meteorologic models are filled again.
 */
class DepthAreaProjectListener extends ModelObserver {

    /** The panel updated; null once disposed. */
    private DepthAreaPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    DepthAreaProjectListener(DepthAreaPanel source, Project project, DepthAreaPanel panel) {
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
    public void onComponentDataModified(ZonedDateTime lastModified) {
        if (panel != null) {
            panel.refreshSettingsView();
        }
    }
}
