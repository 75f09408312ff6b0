package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Window of the graph of one reservoir's results: its storage and pool elevation above its flows
 * and stages.
 */
public class ReservoirGraphDialog extends GraphDialog {

	/** The compute whose results are shown. */
	private final ProjectBase project;
	private final String variant;
	private final String analysis;
	private final String element;

	/**
	 * @param project  the compute whose results are shown
	 * @param variant  the variant of the compute, or empty
	 * @param analysis the analysis point of the compute, or empty
	 * @param element  the reservoir
	 */
	public ReservoirGraphDialog(ProjectBase project, String variant, String analysis, String element) {
		this.project = project;
		this.variant = variant;
		this.analysis = analysis;
		this.element = element;
	}

	/**
	 * Builds the graph in the window, which it fills, and shows it.
	 */
	@Override
	public void initContents() {
		SwingUtilities.invokeLater(() -> {
			setTitle(MessageFormat.format(Messages.get("ResGraph_Title"), element));
			Container pane = getContentPane();
			pane.removeAll();
			pane.setLayout(new BorderLayout());
			// The panel takes the variant, the analysis point and the element in its order.
			graphPanel = new GraphResultPanel(this, project, variant, analysis, element);
			pane.add(graphPanel, BorderLayout.CENTER);
			pane.add(createToolBar(), BorderLayout.WEST);
			setSize(600, 500);
			// The graph is laid out once it stands in the window, whose size it takes.
			graphPanel.setupView();
			setVisible(true);
		});
	}

	@Override
	public String getDescription() {
		return element;
	}

	@Override
	public String getCategory() {
		return analysis;
	}

	@Override
	public String getName() {
		return variant;
	}

	@Override
	public String getProjectName() {
		return project.getName();
	}

	@Override
	public ComputeType getProjectType() {
		return project.getComputeType();
	}
}
