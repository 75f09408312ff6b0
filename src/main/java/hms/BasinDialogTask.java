/*
 * Runnable that, when built with a project, opens the basin dialog for the basin currently
 * selected in the data store, and does nothing if there is no selected basin.
 */
package hms;

import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;

class BasinDialogTask implements Runnable {
    final Project project;

    BasinDialogTask(CwmsPlugin plugin, Project project) {
        this.project = project;
    }

    @Override
    public void run() {
        if (project != null) {
            // The basin comes from the data store's current selection, not from the project held
            // here.
            BasinProxy basin = DataStore.getSelectedBasin();
            if (basin != null) {
                Hms.hmsDialogManager().showBasinDialog(null, basin);
            }
        }
    }
}
