/*
 * Base for top-level summary table windows. It holds the project, labels and summary panel that
 * the ResultsWindow getters report, and it tears the window down along two paths. A user close
 * reaches discard through processWindowEvent, and discard also disposes the panel. close instead
 * queues on the event dispatch thread a teardown that only drops references. Both paths hide the
 * window first and skip all work when it is already hidden, so whichever runs second does nothing.
 * Subclasses build the contents in populate.
 */
package hms.gui.results;

import hms.Hms;
import hms.util.PrintManager;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class SummaryTableFrame extends JFrame implements ResultsWindow, DialogClient {

	protected ProjectBase project;
	protected String category;
	protected String name;
	protected String description;
	protected SummaryPanel panel;

	public SummaryTableFrame(ProjectBase source, String title, String s, String desc) {
		setIconImage(Icons.imageIcon("EX_SummaryTable")
				.getImage());
		setResizable(true);
		// Enabling window events lets processWindowEvent receive them even with no listener
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Closing is done in processWindowEvent, so the default operation must not hide or dispose
		// the window on its own.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		project = source;
		name = title;
		category = s;
		description = desc;
	}

	@Override
	public void processWindowEvent(WindowEvent we) {
		if (we.getID() == WindowEvent.WINDOW_CLOSING) {
			discard();
		} else {
			//propagate event handling to parent class
			super.processWindowEvent(we);
		}
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> {
			if (SummaryTableFrame.this.isVisible()) {
				SummaryTableFrame.this.setVisible(false);
				SummaryTableFrame.this.panel = null;
				SummaryTableFrame.this.project = null;
				Hms.hmsDialogManager()
						.removeDialog((DialogClient) SummaryTableFrame.this);
				SummaryTableFrame.this.dispose();
			}

		});

	}

	/**
	 * Passes the summary panel to the print manager.
	 */
	@Override
	public void print() {
		PrintManager.print(panel, true);
	}

	public void discard() {
		if (isVisible()) {
			setVisible(false);
			// The panel must already be set, by populate, when a visible frame is discarded.
			panel.dispose();
			panel = null;
			Hms.hmsDialogManager()
					.removeDialog((DialogClient) this);
			dispose();
		}
	}

	protected void packWithMinWidth() {
		// The window is packed to its preferred size, then widened if it is narrower than 550. For
		// example, a packed 400x300 window becomes 550x300, and a 700-wide one keeps its size.
		int MIN_WIDTH = 550;

		pack();
		if (this.getWidth() < MIN_WIDTH) {
			setSize(MIN_WIDTH, this.getHeight());

		}
	}

	public abstract void populate();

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
		// This needs the project, which close sets to null.
		return project.getProjectName();
	}

	/**
	 * @return the projectType
	 */
	@Override
	public ComputeType getProjectType() {
		return project.getComputeType();
	}
}
