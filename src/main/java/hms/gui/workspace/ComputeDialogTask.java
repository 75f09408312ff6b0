package hms.gui.workspace;

import hms.Hms;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;

/**
 * Opens the compute dialog of the selected compute, of whatever type. Without a selected compute
 * nothing opens.
 */
class ComputeDialogTask implements Runnable {

    /**
     * @param action the action that scheduled the task
     */
    ComputeDialogTask(ComputeAction action) {
    }

    @Override
    public void run() {
        ComputeSpecification specification = DataStore.selectedComputeSpecification();
        if (specification != null) {
            Hms.hmsDialogManager().openComputeDialog(specification.getName(),
                    specification.computeType());
        }
    }
}
