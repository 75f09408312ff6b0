package hms.gui.results;

import hms.ParameterValue;
import hms.model.optimization.SearchListener;
import hms.model.optimization.SearchMethod;

/**
 * Follows the search method of an optimization while it runs, so the objective function graph
 * shows each finished step.
 */
class ObjFunGraphSearchListener extends SearchListener {

	/** The graph; null once detached. */
	private ObjFunGraphPanel owner;

	/**
	 * @param search the search method of the graph's optimization
	 * @param owner  the graph to draw again
	 */
	ObjFunGraphSearchListener(SearchMethod search, ObjFunGraphPanel owner) {
		super(search);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	/**
	 * A step of the search finished: the graph is drawn again on the event thread.
	 */
	@Override
	public void onStepFinished(ParameterValue step) {
		ObjFunGraphPanel graph = owner;
		if (graph != null) {
			graph.refreshLater();
		}
	}
}
