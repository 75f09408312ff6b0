package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Closes an element graph's window when another project is opened, since the graph's compute
 * belongs to the project that is closed.
 */
class EngineListener extends ProjectObserver {

	/** The graph; null once detached. */
	private ElementGraph graph;

	/**
	 * @param owner   the graph the listener serves
	 * @param manager the program's project manager
	 * @param graph   the graph to close
	 */
	EngineListener(ElementGraph owner, ProjectManager manager, ElementGraph graph) {
		super(manager);
		this.graph = graph;
	}

	@Override
	public void detach() {
		super.detach();
		graph = null;
	}

	@Override
	public void onProjectChanged(Project project) {
		ElementGraph shown = graph;
		if (shown != null) {
			SwingUtilities.invokeLater(shown::closeWindow);
		}
	}
}
