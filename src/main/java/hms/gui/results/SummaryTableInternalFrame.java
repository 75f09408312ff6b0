/*
 * Base for summary table windows shown inside the main desktop. It registers the main frame and a
 * SummaryFrameCloseListener for internal-frame events, so the title-bar close reaches discard,
 * which also disposes the panel. close instead queues on the event dispatch thread a teardown that
 * only drops references. Both paths check visibility first, so whichever runs second does nothing.
 * The project and labels back the ResultsWindow getters.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public abstract class SummaryTableInternalFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient {

	protected ProjectBase project;
	protected String category;
	protected String name;
	protected String description;
	protected SummaryPanel panel;

	public SummaryTableInternalFrame(ProjectBase p, String title, String s, String desc) {
		super();
		setFrameIcon(Icons.imageIcon("EX_SummaryTable"));

		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);
		addInternalFrameListener(Hms.hmsFrame());
		// This listener turns the title-bar close into discard.
		addInternalFrameListener(new SummaryFrameCloseListener(this));
		// The close request is left entirely to the listener added above.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		project = p;
		name = title;
		category = s;
		description = desc;
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> {
			if (SummaryTableInternalFrame.this.isVisible()) {
				SummaryTableInternalFrame.this.setVisible(false);
				SummaryTableInternalFrame.this.panel = null;
				SummaryTableInternalFrame.this.project = null;
				Hms.hmsDialogManager()
						.removeDialog(SummaryTableInternalFrame.this);
				SummaryTableInternalFrame.this.dispose();
			}

		});

	}

	public void discard() {
		if (isVisible()) {
			setVisible(false);
			panel.dispose();
			panel = null;
			Hms.hmsDialogManager()
					.removeDialog(this);
			dispose();
		}
	}

	public abstract void populate();

	protected void packWithinParent() {
		// The width is 550 unless the parent is narrower, in which case it is 90% of the parent. A
		// 500-pixel parent gives 450. With no parent, the default of 550 stays.
		int min_width = 550;

		try {
			int width = this.getParent()
					.getWidth();
			if (width < min_width) {
				min_width = (int) (0.90 * (double) width);
			}
		} catch (NullPointerException npe) {
			// no parent yet, keep the default width
		}

		pack();

		// The packed height is kept, but the width computed above always replaces the packed
		// width, even a wider one.
		setSize(min_width, this.getHeight());

	}

	/**
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return the category
	 */
	@Override
	public String getCategory() {
		return category;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the projectName
	 */
	@Override
	public String getProjectName() {
		return project.getProjectName();
	}

	/**
	 * @return the projectType
	 */
	@Override
	public ComputeType getProjectType() {
		return project.getComputeType();
	}

	@Override
	public void print() {
		PrintManager.print(panel, true);
	}
}
