/*
 * Base for top-level time-series table windows. It holds the project, labels and time-series panel
 * behind the ResultsWindow getters. A user close reaches discard through processWindowEvent, and
 * discard also discards the panel. close queues on the event dispatch thread a teardown that only
 * drops references. Both paths hide the window first and do nothing once it is already hidden.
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

public abstract class TimeSeriesFrame extends JFrame implements ResultsWindow, DialogClient {

	protected ProjectBase project;
	protected String category;
	protected String name;
	protected String description;
	protected TimeSeriesPanel panel;

	public TimeSeriesFrame(ProjectBase p, String title, String s, String desc) {
		setIconImage(Icons.imageIcon("EX_TimeSeriesTable")
				.getImage());
		setResizable(true);
		// Enabling window events lets processWindowEvent receive the closing event with no
		// listener registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Closing is done in processWindowEvent, so the default operation must not hide or dispose
		// the window by itself.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		project = p;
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
		// The teardown runs later on the event dispatch thread, and its visibility check skips it
		// if discard has already run.
		SwingUtilities.invokeLater(() -> {
			if (TimeSeriesFrame.this.isVisible()) {
				TimeSeriesFrame.this.setVisible(false);
				TimeSeriesFrame.this.panel = null;
				TimeSeriesFrame.this.project = null;
				Hms.hmsDialogManager()
						.removeDialog((DialogClient) TimeSeriesFrame.this);
				TimeSeriesFrame.this.dispose();
			}

		});

	}

	/**
	 * Passes the table panel to the print manager.
	 */
	@Override
	public void print() {
		PrintManager.print(panel, true);
	}

	public void discard() {
		if (isVisible()) {
			setVisible(false);
			// The panel's own discard runs before the reference is dropped, so populate must have
			// set it.
			panel.discard();
			panel = null;
			Hms.hmsDialogManager()
					.removeDialog((DialogClient) this);
			dispose();
		}
	}

	protected void packWithMinSize() {
		// The size is fixed at 600x800 without packing, whatever the content's preferred size.
		int width = 600;
		int height = 800;

		setSize(width, height);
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
