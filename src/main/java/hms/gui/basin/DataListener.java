package hms.gui.basin;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

/**
 * Follows the program settings for a forecast alternative panel: a change of the settings, such
 * as the date format, shows the alternative's values again.
 */
class DataListener extends ProgramSettingsListener {

    /** The panel updated; null once detached. */
    private ForecastAltPanel panel;

    /**
     * @param source   unused
     * @param settings the program settings listened to
     * @param panel    the panel updated
     */
    DataListener(ForecastAltPanel source, ProgramSettings settings, ForecastAltPanel panel) {
        super(settings);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onUpdated() {
        if (panel != null) {
            panel.refresh();
        }
    }
}
