package hms.gui.results;

import hms.gui.ResultsWindow;
import hms.model.project.ProjectBase;

/**
 * Graph of a sink's results: like a junction, the flows that enter it from upstream together
 * with the flow it takes in.
 */
public class SinkGraphPanel extends JunctionGraphPanel {

	/**
	 * @param window      the window that shows the graph
	 * @param project     the compute whose results are shown
	 * @param name        the variant of the compute, or empty
	 * @param category    the analysis point of the compute, or empty
	 * @param description the sink whose results are shown
	 */
	public SinkGraphPanel(ResultsWindow window, ProjectBase project, String name, String category,
			String description) {
		super(window, project, name, category, description);
	}

	/**
	 * Draws the graph from the sink's current results.
	 */
	public void refreshData() {
		refresh();
	}
}
