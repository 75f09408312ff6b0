package hms.gui.results;

import hms.model.data.DataListener;
import hms.model.data.DataStore;

/**
 * Draws an objective function graph again when the stored data of its optimization changes.
 */
class ObjFunGraphTimeListener extends DataListener {

	/** The graph; null once detached. */
	private ObjFunGraphPanel owner;

	/**
	 * @param store the data store whose changes are followed
	 * @param owner the graph to draw again
	 */
	ObjFunGraphTimeListener(DataStore store, ObjFunGraphPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	/**
	 * Data of the graph's optimization changed: the graph is drawn again.
	 */
	@Override
	public void onDataChanged(String name, Class<?> source) {
		ObjFunGraphPanel graph = owner;
		if (graph != null && graph.objective != null && graph.objective.getName().equals(name)) {
			graph.refreshOnUpdate();
		}
	}
}
