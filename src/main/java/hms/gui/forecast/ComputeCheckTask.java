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
            } else if (!hms.model.project.ComputeType.FORECAST.equals(this.specification.getComputeType())) {
                // The compute specification is of the wrong type for this dialog.
                this.watcher.controller.refresh();
            } else if (this.watcher.owner.currentRun == null
                    || DataPaths.timeComparator().compare(this.specification.getStartTime(),
                    this.watcher.owner.currentRun.getStartTime()) != 0) {
                // The start times differ, so the controller must be refreshed.
                this.watcher.controller.refresh();
            }

        } catch (NullPointerException exception) {
            // Any other NullPointerException from the checks is only logged as a warning. The
            // controller then stays unrefreshed.
            Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
        }
    }
}
