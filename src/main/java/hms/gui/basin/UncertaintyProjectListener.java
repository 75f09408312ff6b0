package hms.gui.basin;

import hms.model.ModelObserver;
import hms.model.Project;

import java.time.ZonedDateTime;

/**
 * Follows the project for an uncertainty analysis panel: when the project's components change, as when one is added, removed or renamed,
 * the lists of basin and meteorologic models are filled again.
 */
class UncertaintyProjectListener extends ModelObserver {

    /** The panel updated; null once removed. */
    private UncertaintyAnalysisPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    UncertaintyProjectListener(UncertaintyAnalysisPanel source, Project project, UncertaintyAnalysisPanel panel) {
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
    public void onComponentDataModified(ZonedDateTime lastModified) {
        if (panel != null) {
            panel.refreshBasins();
            panel.refreshMets();
        }
    }
}
