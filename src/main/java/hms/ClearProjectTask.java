/*
 * Runnable that opens the project dialog, passing null, but only when it was built with a non-null
 * project.
 */
package hms;

import hms.model.Project;

class ClearProjectTask implements Runnable {
    final Project project;

    ClearProjectTask(CwmsPlugin plugin, Project project) {
        this.project = project;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showProjectDialog(null);
        }
    }
}
