package hms.gui.basin;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ProjectListener;

/**
 * Follows a depth-area analysis for its panel: a new name or description shows at once, and any
 * other change shows the analysis's values again.
 */
class DepthAreaObserver extends ProjectListener {

    /** The panel updated; null once disposed. */
    private DepthAreaPanel panel;

    /**
     * @param source   unused
     * @param analysis the analysis listened to
     * @param panel    the panel updated
     */
    DepthAreaObserver(DepthAreaPanel source, DepthAreaAnalysis analysis, DepthAreaPanel panel) {
        super(analysis);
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
            panel.refreshLater();
        }
    }
}
