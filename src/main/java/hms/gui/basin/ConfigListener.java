package hms.gui.basin;

import hms.model.forecast.ForecastAlternative;
import hms.model.project.ProjectListener;

/**
 * Follows a forecast alternative for its panel: any change shows the alternative's values again.
 */
class ConfigListener extends ProjectListener {

    /** The panel updated; null once detached. */
    private ForecastAltPanel panel;

    /**
     * @param source      unused
     * @param alternative the alternative listened to
     * @param panel       the panel updated
     */
    ConfigListener(ForecastAltPanel source, ForecastAlternative alternative, ForecastAltPanel panel) {
        super(alternative);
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
            panel.refresh();
        }
    }
}
