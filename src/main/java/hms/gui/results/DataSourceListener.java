package hms.gui.results;

import hms.model.data.DataPaths;
import hms.model.project.ProjectBase;
import hms.results.ProjectEventSource;

import javax.swing.SwingUtilities;

/**
 * Keeps an element graph in step with the results store of its compute: the graph is drawn
 * again when the compute's results change, and its window closes when the compute goes away.
 */
class DataSourceListener extends hms.results.ProjectListener {

	/** The graph; null once detached. */
	private ElementGraph graph;

	/**
	 * @param owner  the graph the listener serves
	 * @param source the results store of the graph's compute
	 * @param graph  the graph to refresh and close
	 */
	DataSourceListener(ElementGraph owner, ProjectEventSource source, ElementGraph graph) {
		super(source);
		this.graph = graph;
	}

	/**
	 * Stops listening to the store.
	 */
	void detach() {
		unregister();
		graph = null;
	}

	/**
	 * @return whether a compute is the one the graph shows
	 */
	private boolean shows(ProjectBase project) {
		ElementGraph shown = graph;
		return shown != null && shown.project != null && project != null
				&& shown.project.getComputeType().equals(project.getComputeType())
				&& DataPaths.pathComparator().equals(shown.project.getName(), project.getName());
	}

	/**
	 * The compute was deleted or replaced: its graph closes.
	 */
	@Override
	public void onProjectChange(ProjectBase project) {
		ElementGraph shown = graph;
		if (shown != null && shows(project)) {
			SwingUtilities.invokeLater(shown::closeWindow);
			// The listener leaves the store now, so that the statuses the compute sends next
			// queue no refresh behind the close.
			unregister();
		}
	}

	/**
	 * The compute ran or its results went out of date: the graph is drawn again.
	 */
	@Override
	public void onTimeChange(ProjectBase project, boolean success) {
		ElementGraph shown = graph;
		if (shown != null && shows(project)) {
			SwingUtilities.invokeLater(shown::refresh);
		}
	}

	/**
	 * A run of the compute changed: the graph is drawn again.
	 */
	@Override
	public void onRunChange(ProjectBase project, String oldName, String newName, boolean success) {
		onTimeChange(project, success);
	}
}
