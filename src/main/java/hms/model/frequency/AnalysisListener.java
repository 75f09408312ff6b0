package hms.model.frequency;

import hms.model.project.OutputControl;
import hms.model.project.ProjectListener;

import java.time.LocalDateTime;
import java.util.TimeZone;

/**
 * An observer of one frequency analysis. It registers with the analysis when constructed, and
 * every event does nothing unless a subclass overrides it.
 */
public class AnalysisListener extends ProjectListener {

    /**
     * @param analysis the analysis to observe
     */
    public AnalysisListener(FrequencyAnalysis analysis) {
        super(analysis);
    }

    /** @param mode which series the computes write */
    public void selectionModeChanged(OutputControl mode) {
    }

    /** @param name the new basin model */
    public void basinChanged(String name) {
    }

    /** @param name the new meteorologic model */
    public void metChanged(String name) {
    }

    /** @param time the new start of the window */
    public void startTimeChanged(LocalDateTime time) {
    }

    /** @param time the new end of the window */
    public void endTimeChanged(LocalDateTime time) {
    }

    /** @param interval the new time step, in minutes */
    public void intervalChanged(int interval) {
    }

    /** @param zone the new time zone */
    public void timeZoneChanged(TimeZone zone) {
    }

    /** @param fileName the new results file */
    public void dssFileChanged(String fileName) {
    }

    /** @param count the new number of ordinates */
    public void ordinateCountChanged(int count) {
    }

    /** @param point an ordinate about to be removed */
    public void elementRemoving(AnalysisPoint point) {
    }

    /** @param point an ordinate that was removed */
    public void elementRemoved(AnalysisPoint point) {
    }

    /** @param point an ordinate that was added */
    public void elementAdded(AnalysisPoint point) {
    }

    /** @param run the run of an ordinate that starts */
    public void runStarted(SimulationRun run) {
    }

    /**
     * @param run       the run of an ordinate that ended
     * @param succeeded whether it computed
     */
    public void runFinished(SimulationRun run, boolean succeeded) {
    }
}
