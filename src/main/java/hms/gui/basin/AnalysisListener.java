package hms.gui.basin;

import hms.model.project.ProjectListener;
import hms.model.sampling.UncertaintyAnalysis;

/**
 * Follows an uncertainty analysis for its panel: a new name shows at once, and any other change
 * shows the analysis's values again.
 */
class AnalysisListener extends ProjectListener {

    /** The panel updated; null once removed. */
    private UncertaintyAnalysisPanel panel;

    /**
     * @param source   unused
     * @param analysis the analysis listened to
     * @param panel    the panel updated
     */
    AnalysisListener(UncertaintyAnalysisPanel source, UncertaintyAnalysis analysis, UncertaintyAnalysisPanel panel) {
        super(analysis);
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
    public void onNameChange(String name) {
        if (panel != null) {
            panel.updateName(name);
        }
    }

    @Override
    public void onUpdate() {
        if (panel != null) {
            panel.refresh();
        }
    }
}
