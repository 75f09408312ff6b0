/*
 * Re-formats a control panel's start and end date/time fields when the program locale changes;
 * once detached, the panel reference is cleared, so later locale callbacks do nothing.
 */
package hms.gui.basin;

import java.util.Locale;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

    class ControlLocaleListener extends ProgramSettingsListener {
    private ControlPanel panel;

    /**
     * Only the last panel argument is kept; the owner argument is not stored.
     */
    public ControlLocaleListener(ControlPanel owner, ProgramSettings programSettings, ControlPanel panel) {
        super(programSettings);
        this.panel = panel;
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        if (panel != null) {
            panel.refreshFields();
        }
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }
}
