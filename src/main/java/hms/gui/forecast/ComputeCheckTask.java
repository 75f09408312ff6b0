package hms.gui.forecast;

import hms.model.data.DataPaths;
import hms.model.project.ComputeSpecification;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Task which does the real work for the ComputeWatcher. The controller is
 * refreshed when the compute specification is missing, is not a forecast, or
 * its start time differs from the current run's.
 */
class ComputeCheckTask implements Runnable {

    final ComputeSpecification specification;
    final ComputeWatcher watcher;

    ComputeCheckTask(ComputeWatcher watcher, ComputeSpecification specification) {

        this.watcher = watcher;
        this.specification = specification;
    }

    @Override
    public void run() {

        try {

            // Checks run in this order, so the compute type is read only for a non-null
            // specification, and start times are compared only for forecast runs.
            if (this.specification == null) {
                // The run is unspecified.
                this.watcher.controller.refresh();
            } else if (!this.specification.getComputeType().equals(hms.model.project.ComputeType.FORECAST)) {
                // The compute specification is of the wrong type for this dialog.
                this.watcher.controller.refresh();
            } else if (DataPaths.timeComparator().compare(this.specification.getStartTime(),
                    this.watcher.owner.currentRun.getStartTime()) != 0) {
                // The start times differ, so the controller must be refreshed.
                this.watcher.controller.refresh();
            }

        } catch (NullPointerException exception) {
            // A NullPointerException from the checks, for example a null compute type or an owner
            // with no current run, is only logged as a warning. The controller then stays
            // unrefreshed.
            Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
        }
    }
}
