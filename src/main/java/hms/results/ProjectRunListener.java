/*
 * Relays run-manager events to an ElementStatusManager. A newly added run gets the manager's
 * project listener. A run that has been executed is refreshed, which queues its element status
 * task again, and is then announced through notifyComputed. Once disposed, the manager is null, so
 * later events end in a logged warning instead of an exception.
 */
package hms.results;

import hms.model.project.ComputeType;
import hms.model.project.RunManagerListenerBase;
import hms.model.project.RunManager;
import hms.model.project.SimulationRun;

import java.util.logging.Level;
import java.util.logging.Logger;

class ProjectRunListener extends RunManagerListenerBase {

	private ElementStatusManager manager;

	public ProjectRunListener(ElementStatusManager owner, RunManager runManager, ElementStatusManager manager) {
		super(runManager);
		this.manager = manager;
	}

	@Override
	public void dispose() {
		super.dispose();

		this.manager = null;
	}

	@Override
	public void onProjectAdded(SimulationRun run) {
		try {
			this.manager.addProjectListener(run);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onProjectRun(SimulationRun run) {
		try {
			this.manager.refreshProject(run);

			this.manager.notifyComputed(ComputeType.RUN, run.getName());
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}
}
