package hms.gui.results;

/**
 * A graph that is only looked at: no viewport tool bar, no plot popup menu, and it is drawn only
 * while painting is enabled.
 */
public class ViewerGraphPanel extends GraphPanel {

	/**
	 * Creates an empty graph that ignores plot popup events.
	 */
	public ViewerGraphPanel() {
		super();
		setIgnorePopupPlotEvents(true);
	}
}
