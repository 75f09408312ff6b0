package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes an objective function graph when another project is opened, since its optimization
 * belongs to the project that is closed.
 */
class ObjFunGraphEngineListener extends ProjectObserver {

	/** The graph; null once detached. */
	private ObjFunGraphPanel owner;

	/**
	 * @param manager the program's project manager
	 * @param owner   the graph to close
	 */
	ObjFunGraphEngineListener(ProjectManager manager, ObjFunGraphPanel owner) {
		super(manager);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onProjectChanged(Project project) {
		ObjFunGraphPanel graph = owner;
		if (graph != null) {
			graph.closeAndNotify();
		}
	}
}
