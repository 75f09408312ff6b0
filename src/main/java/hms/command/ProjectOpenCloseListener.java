/*
 * Keeps the command's current project in step with project events. A run event makes that run
 * current; a status event sets it to null, whatever the closed flag.
 */
package hms.command;

import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;

class ProjectOpenCloseListener extends ProjectListener {
    private CommandApplication command;

    ProjectOpenCloseListener(ProjectBase project, CommandApplication command) {
        super(project);
        this.command = command;
    }

    @Override
    public void onRunEvent(AbstractComputeRun run) {
        command.getCommand().setCurrentProject(run);
    }

    @Override
    public void onStatusEvent(AbstractComputeRun closedProject, boolean closed) {
        command.getCommand().setCurrentProject((AbstractComputeRun) null);
    }
}
