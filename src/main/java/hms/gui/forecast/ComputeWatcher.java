package hms.gui.forecast;

import hms.gui.basin.ForecastAltPanel;
import hms.model.data.DataListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

/**
 * Follows the compute specification chosen for computing on behalf of a
 * forecast alternative panel: when the choice moves away from the forecast run
 * it was started on, a ComputeCheckTask refreshes the panel on the event thread.
 */
class ComputeWatcher extends DataListener {

    /** The watcher keeps the run it was started on itself, so it is its own owner. */
    final ComputeWatcher owner;
    final ForecastAltPanel controller;
    /** The forecast run the panel shows. */
    final ComputeSpecification currentRun;

    ComputeWatcher(ForecastAltPanel controller, ComputeSpecification currentRun) {
        this.owner = this;
        this.controller = controller;
        this.currentRun = currentRun;
    }

    @Override
    public void onSpecificationChanged(ComputeSpecification specification, Class<?> source) {
        SwingUtilities.invokeLater(new ComputeCheckTask(this, specification));
    }
}
