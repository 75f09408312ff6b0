package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for changes to the program settings.
 */
class SummaryDataListener
        extends ProgramSettingsListener {
    private DepthAreaSummaryPanel summary;

    /**
     * Creates an observer for a specified ProgramSettings class.
     *
     * @param settings ProgramSettings being observed.
     */
    public SummaryDataListener(DepthAreaSummaryPanel summary, ProgramSettings settings,
                               DepthAreaSummaryPanel panel) {
        super(settings);
        // Only the panel argument is kept. After detach() it is null and callbacks log instead of
        // failing.
        this.summary = panel;
    }

    /**
     * Detaches the observer from the program settings.
     */
    @Override
    public void detach() {
        super.detach();
        summary = null;
    }

    /**
     * Reacts to an index change by rebuilding the panel.
     */
    @Override
    public void onIndexChanged(int index) {
        try {
            // Any index change in the program settings rebuilds the entire panel on the event
            // dispatch thread.
            summary.scheduleRebuild();
        } catch (NullPointerException nullPointerException) {
            Logger.getAnonymousLogger()
                    .log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
    }
}
