package hms.gui.results;

import hms.model.project.ProjectBase;

import javax.swing.JToolBar;

/**
 * Top-level window for the graph of one element's results. Subclasses fill it in showFrame. The
 * window works as JunctionGraphBase does; this class keeps the names that its subclasses and
 * their updaters use.
 */
public abstract class GraphFrame extends JunctionGraphBase {

	/** The variant of the compute. */
	protected String name;

	/** The analysis point of the compute. */
	protected String category;

	/** The element whose results are shown. */
	protected String description;

	/** The graph; null until shown and once closed. */
	protected SinkGraphPanel panel;

	/**
	 * @param project     the compute whose results are shown
	 * @param name        the variant of the compute, or empty
	 * @param category    the analysis point of the compute, or empty
	 * @param description the element whose results are shown
	 */
	protected GraphFrame(ProjectBase project, String name, String category, String description) {
		super(project, name, category, description);
		this.name = name;
		this.category = category;
		this.description = description;
	}

	/**
	 * Builds the window's content and shows it.
	 */
	public abstract void showFrame();

	@Override
	public void initContents() {
		showFrame();
	}

	@Override
	protected void releaseGraph() {
		if (panel != null) {
			panel.dispose();
		}
		panel = null;
	}

	@Override
	protected JunctionGraphPanel graph() {
		return panel;
	}

	/**
	 * Sizes the window and places it over the main window.
	 */
	protected void rebuild() {
		layoutComponents();
	}

	/**
	 * @return the tool bar that switches the graph between the pointer and the zoom tool
	 */
	protected JToolBar createSidePanel() {
		return createToolBar();
	}
}
