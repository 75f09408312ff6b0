package hms.gui.report.standard;

import hms.gui.report.StandardReportUtil;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.ParameterScope;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

/**
 * Loads the report source of the selected simulation off the event thread and hands the names it
 * offers to the standard report dialog. A result is dropped when the dialog's selection has moved
 * on while it was loading.
 */
class SimulationDataLoader extends SwingWorker<SimulationData, Void> {
    private final StandardReportDialog owner;
    private final String simulationType;
    private final String simulationName;

    /**
     * @param owner the dialog that shows the result
     * @param simulationType the type code of the selected simulation
     * @param simulationName the name of the selected simulation
     */
    SimulationDataLoader(StandardReportDialog owner, String simulationType, String simulationName) {
        this.owner = owner;
        this.simulationType = simulationType;
        this.simulationName = simulationName;
    }

    /**
     * Builds the report source and groups its names; null when the simulation has no results.
     */
    @Override
    protected SimulationData doInBackground() {
        SummaryReporter reporter = StandardReportUtil.buildReportData(simulationType, simulationName);
        if (reporter == null) {
            return null;
        }
        return new SimulationData(reporter,
                StandardReportUtil.groupParameterNames(reporter, ParameterScope.GLOBAL_PARAMETER),
                StandardReportUtil.groupParameterNames(reporter, ParameterScope.ELEMENT_PARAMETER),
                StandardReportUtil.collectResultNames(reporter));
    }

    /**
     * Runs on the event thread: fills the dialog's panels, or empties them when nothing could be
     * loaded, so that Generate stays silent.
     */
    @Override
    protected void done() {
        if (!Objects.equals(simulationType, owner.previousSimulation)
                || !Objects.equals(simulationName, owner.currentSimulation)) {
            return; // a later selection is loading
        }
        SimulationData data = null;
        try {
            data = get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            StandardReportDialog.LOGGER.log(Level.SEVERE, "Failed to load the simulation's report data", e.getCause());
        }
        if (data == null) {
            owner.resetPanels();
        } else {
            owner.applySimulationData(data);
        }
    }
}
