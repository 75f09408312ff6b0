/*
 * Base for time-series windows shown inside the main desktop. The title-bar close goes through
 * TimeSeriesFrameCloseListener to discard, which also discards the panel. close instead queues a
 * CloseTimeSeriesTask on the event dispatch thread, and that task only drops references. Both
 * paths check visibility first, so whichever runs second does nothing. For clipboard actions,
 * canCopy and canPaste report false, canDelete reports true, and onPaste passes the clipboard to
 * the panel.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.ClipboardSupport;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.util.PrintManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public abstract class TimeSeriesInternalFrame extends JInternalFrame implements ClipboardSupport, ResultsWindow, IconWindow, DialogClient {

	protected ProjectBase project;
	protected String category;
	protected String name;
	protected String description;
	protected TimeSeriesPanel panel;

	public TimeSeriesInternalFrame(ProjectBase s, String title, String c, String d) {
		super();
		setFrameIcon(Icons.imageIcon("EX_TimeSeriesTable"));

		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setResizable(true);

		// The main frame also listens to this frame's internal-frame events.
		addInternalFrameListener(Hms.hmsFrame());
		// This listener turns the title-bar close into discard, because the default close
		// operation set below does nothing.
		addInternalFrameListener(new TimeSeriesFrameCloseListener(this));

		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		project = s;
		name = title;
		category = c;
		description = d;

	}

	@Override
	public void close() {
		// The frame is passed twice: the task hides and disposes one reference and removes the
		// other from the dialog manager.
		SwingUtilities.invokeLater(new CloseTimeSeriesTask(this, this));
	}

	public void discard() {
		if (isVisible()) {
			setVisible(false);
			panel.discard();
			// The panel is discarded before its reference is dropped, so it must have been set by
			// populate.
			panel = null;
			Hms.hmsDialogManager()
					.removeDialog(this);
			dispose();
		}
	}

	public abstract void populate();

	protected void sizeToParent() {
		int width = 600;
		try {
			// The width is 65% of the parent's width and the height is 85% of the parent's height,
			// truncated. For example, a 1000x800 parent gives 650x680. With no parent, each falls
			// back to 600 and a warning is logged.
			width = (int) (0.65 * (double) this.getParent()
					.getWidth());
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}

		int height = 600;
		try {
			height = (int) (0.85 * (double) this.getParent()
					.getHeight());
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}

		setSize(width, height);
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

	@Override
	public boolean canCopy() {
		return false;
	}

	@Override
	public boolean canPaste(Transferable t) {
		return false;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public void onCopy(Clipboard clipboard) {
	}

	@Override
	public void onPaste(Clipboard clipboard) {
		// The paste goes straight to the panel, which must still be set.
		panel.paste(clipboard);
	}

	@Override
	public void onDelete(Transferable input) {
	}
}
