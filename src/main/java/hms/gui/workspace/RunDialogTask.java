/*
 * Runs on the event dispatch thread and opens the run dialog for the selected compute
 * specification, but only when its type is RUN; FORECAST and other types do nothing here.
 */
package hms.gui.workspace;

import hms.Hms;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class RunDialogTask implements Runnable {

    RunDialogTask(RunAction ra) {
    }

    @Override
    public void run() {

        ComputeSpecification spec = DataStore.selectedComputeSpecification();
        if (spec.computeType().equals(ComputeType.RUN)) {
            Hms.hmsDialogManager().openRunDialog(spec.getName(),
                    spec.computeType());
        }
    }
}
