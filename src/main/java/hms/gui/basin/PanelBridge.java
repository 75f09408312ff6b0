package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyAnalysisListener;

/**
 * Forwards setting changes to a unit hydrograph panel.
 */
class PanelBridge extends UncertaintyAnalysisListener {
    /**
     * Later callbacks throw NullPointerException in settingChanged once this is null, and that
     * exception is caught and logged instead of reaching the caller.
     */
    private UnitHydroPanel panel;

    /**
     * Creates a bridge that forwards changes to the given panel.
     *
     * @param panel    unused
     * @param subbasin the source passed to the super class
     * @param panel1   the panel receiving the changes
     */
    public PanelBridge(final UnitHydroPanel panel,final UncertaintyAnalysis subbasin,final UnitHydroPanel panel1  ) {
        super(subbasin);
        this.panel = panel1;
    }

    /**
     * Removes the subordinate listener from its base source and releases it's
     * reference.
     */
    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    /**
     * Forwards the setting name and event type unchanged. If the panel has been released, the call
     * only logs a warning.
     */
    public void settingChanged(final java.lang.String st, final java.lang.String eventType) {
        try {
            panel.updateSetting(st, eventType);
        } catch (final NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

}
