package hms.gui.basin;

import hms.model.ModelObserver;
import hms.model.Project;

import java.time.ZonedDateTime;

/**
 * Follows the project for a forecast alternative panel: when the project's components change, as when one is added, removed or renamed, the
 * lists of basin and meteorologic models are filled again.
 */
class ForecastProjectListener extends ModelObserver {

    /** The panel updated; null once detached. */
    private ForecastAltPanel panel;

    /**
     * @param source  unused
     * @param project the project listened to
     * @param panel   the panel updated
     */
    ForecastProjectListener(ForecastAltPanel source, Project project, ForecastAltPanel panel) {
        super(project);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onComponentDataModified(ZonedDateTime lastModified) {
        if (panel != null) {
            panel.refreshBasinList();
            panel.refreshMetList();
        }
    }
}
