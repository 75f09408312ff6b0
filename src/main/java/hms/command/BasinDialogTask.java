package hms.command;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.BasinProxy;

// Opens the dialog for a basin of the project; run later on the
// event dispatch thread.
class BasinDialogTask implements Runnable {

    final Project project;
    final String basinId;

    /**
     * cmdApp is not stored.
     */
    BasinDialogTask(CommandApplication cmdApp, Project project, String basinId) {
        this.project = project;
        this.basinId = basinId;
    }

    @Override
    public void run() {
        // A null project or an unknown basin id makes this a no-op with no error.
        if (project != null) {
            BasinProxy basin = project.getBasinProxy(basinId);
            if (basin != null) {
                Hms.hmsDialogManager().showBasinDialog(null, basin);
            }
        }
    }
}
