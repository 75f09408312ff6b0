/*
 * Runs on the event dispatch thread and opens the compute dialog for the selected compute
 * specification, but only when its type is RUN or FORECAST; any other type does nothing.
 */
package hms.gui.workspace;

import hms.Hms;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class ForecastDialogTask implements Runnable {

    ForecastDialogTask(ForecastAction fa) {
    }

    @Override
    public void run() {
        ComputeSpecification specification = DataStore.selectedComputeSpecification();
        if (specification.computeType().equals(ComputeType.RUN)
                || specification.computeType().equals(ComputeType.FORECAST)) {
            Hms.hmsDialogManager().openComputeDialog(specification.getName(),
                    specification.computeType());
        }
    }
}
