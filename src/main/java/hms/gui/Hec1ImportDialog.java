package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.widgets.DssFileFilter;
import hms.gui.widgets.InputField;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.util.TaskRunner;
import hms.basin.task.Hec1ImportTask;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Simple <code>JDialog</code> for importing HEC-1 input files (*.dat, *.hc1) to the current project.
 *
 */
@SuppressWarnings("serial")
public class Hec1ImportDialog extends JDialog implements CaretListener {
	/**
	 * <code>Project</code> that owns this <code>Hec1ImportDialog</code>.
	 */
	protected Project project;
	/**
	 * User-editable HC1 filename <code>ValueField</code>.
	 */
	protected ValueField hec1PathField;
	/**
	 * Browse button for the HC1 filename. This button launches a file chooser dialog.
	 */
	protected JButton hec1BrowseButton;
	/**
	 * User-editable DSS filename <code>ValueField</code>.
	 */
	protected ValueField dssPathField;
	/**
	 * Browse button for the DSS filename. This button launches a file chooser dialog.
	 */
	protected JButton dssBrowseButton;
	/**
	 * Program start date <code>InputField</code>.
	 */
	protected InputField startDateField;
	/**
	 * Program stop date <code>InputField</code>.
	 */
	protected InputField endDateField;
	/**
	 * New <code>DataItem</code> name <code>InputField</code>.
	 */
	protected InputField nameField;
	/**
	 * Run button for this dialog.
	 */
	protected JButton runButton;
	/**
	 * Cancel button for this dialog.
	 */
	protected JButton cancelButton;
	/**
	 * State flag that is checked to determine if an import is currently in progress.
	 */
	boolean busy;
	/**
	 * <code>ProgressWatcher</code> instance bound to this dialog and its project; detached when the dialog closes.
	 */
	private ProgressWatcher helper;

	/**
	 * Constructs a new {@link Hec1ImportDialog} to import HEC-1 data into a project.
	 *
	 * @param own a <code>Frame</code> owner of this dialog
	 * @param proj a <code>Project</code> to import into
	 */
	public Hec1ImportDialog(final Frame own, Project proj) {
		// Non-modal, so the owner frame stays usable while the dialog is open.
		super(own, false);
		project = proj;
		busy = false;
		// Detached in close(), which also clears this reference.
		helper = new ProgressWatcher(this, this, project);
		// Needed so processWindowEvent sees WINDOW_CLOSING and can route it to close().
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Schedules the dialog initialization on the event dispatch thread.
	 */
	public void open() {
		// Controls are built later on the event dispatch thread, so they do not exist yet when
		// open() returns.
		SwingUtilities.invokeLater(new ImportHec1Init(this, this));
	}

	/**
	 * Launches a file chooser to find an HC1 file.
	 */
	protected void browseHec1() {
		String dir = DataStore.getInstance().getLastDirectory();
		JFileChooser chooser = new JFileChooser(dir);

		// Each added filter becomes the current one, so the chooser opens on the last one added
		// (*.hc1).
		DssFileFilter filter = new DssFileFilter("dat");
		filter.setDescription(Messages.getString("ImportHEC1_ExtensionDAT") + " (*.dat)");
		chooser.addChoosableFileFilter(filter);

		filter = new DssFileFilter("hc1");
		filter.setDescription(Messages.getString("ImportHEC1_ExtensionHC1") + " (*.hc1)");
		chooser.addChoosableFileFilter(filter);

		chooser.setDialogTitle(Messages.getString("ImportHEC1_ChooserSelectTitle_HC"));
		// Using the same size as minimum and preferred keeps the chooser from opening smaller than
		// 600 by 400.
		Dimension dim = new Dimension(600, 400);
		chooser.setMinimumSize(dim);
		chooser.setPreferredSize(dim);

		if(chooser.showDialog(this, Messages.getString("ImportHEC1_ChooserSelect")) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String name = file.getPath();
			// The chosen directory is shared through DataStore, so the next chooser of either kind
			// starts there.
			hec1PathField.setText(name);
			// Save this directory
			DataStore.getInstance().setLastDirectory(file.getParent());
		}
	}

	/**
	 * Launches a file chooser to find a DSS file.
	 */
	protected void browseDss() {
		String dir = DataStore.getInstance().getLastDirectory();
		JFileChooser chooser = new JFileChooser(dir);

		DssFileFilter filter = new DssFileFilter("dss");
		filter.setDescription(Messages.getString("ImportHEC1_ExtensionDSS") + " (*.dss)");
		chooser.addChoosableFileFilter(filter);

		chooser.setDialogTitle(Messages.getString("ImportHEC1_ChooserSelectTitle_ZR"));
		Dimension dim = new Dimension(600, 400);
		chooser.setMinimumSize(dim);
		chooser.setPreferredSize(dim);

		if(chooser.showDialog(this, Messages.getString("ImportHEC1_ChooserSelect")) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String name = file.getPath();
			dssPathField.setText(name);
			// Save this directory
			DataStore.getInstance().setLastDirectory(file.getParent());
		}
	}

	/**
	 * <code>ActionListener</code> for this dialog. This button starts the HEC-1 data import (the "Run" button).
	 */
	protected void submit() {
		String hec1Path = hec1PathField.getText();
		// Fields are checked in this order; only the first empty one is reported, and nothing is
		// submitted.
		if(hec1Path.length() == 0) {
			ErrorProcessor.notifyError(13228, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return;
		}

		// The DSS path is optional
		String dssPath = dssPathField.getText();

		// Dates are only checked for being non-empty; their format is not validated here.
		String start = startDateField.getText();
		if(start.length() == 0) {
			ErrorProcessor.notifyError(13225, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return;
		}
		String end = endDateField.getText();
		if(end.length() == 0) {
			ErrorProcessor.notifyError(13226, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return;
		}

		String name = nameField.getText();
		if(name.length() == 0) {
			ErrorProcessor.notifyError(13227, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return;
		}

		// Locking before submitting keeps a second Run from queuing another import while this one
		// is active.
		lockInputs();
		TaskRunner.submit(new Hec1ImportTask(hec1Path, dssPath, start, end, name));
	}

	/**
	 * Determines if a worker thread is running and the import tool is in use.
	 *
	 * @return <code>true</code> if busy, <code>false</code> otherwise.
	 */
	final boolean isBusy() {
		return busy;
	}

	/**
	 * Locks the user input controls when an import is active.
	 */
	private void lockInputs() {
		// Set on the calling thread at once, so isBusy() is already true before the controls are
		// disabled.
		busy = true;
		Hms.hmsDialogManager().setBusy(true);
		Hms.hmsFrame().getMainPanel().setBusy(true);
		// Swing components are touched only on the event dispatch thread; other threads pass the
		// work to DisableImportControls.
		if(SwingUtilities.isEventDispatchThread()) {
			hec1PathField.setEnabled(false);
			dssPathField.setEnabled(false);
			startDateField.setEnabled(false);
			endDateField.setEnabled(false);
			nameField.setEnabled(false);
			hec1BrowseButton.setEnabled(false);
			dssBrowseButton.setEnabled(false);
			runButton.setEnabled(false);
			cancelButton.setEnabled(false);
		} else {
			SwingUtilities.invokeLater(new DisableImportControls(this));
		}
	}

	/**
	 * Switches on the user input controls when an import is not active.
	 */
	final void unlockInputs() {
		Hms.hmsDialogManager().setBusy(false);
		Hms.hmsFrame().getMainPanel().setBusy(false);
		if(SwingUtilities.isEventDispatchThread()) {
			hec1PathField.setEnabled(true);
			dssPathField.setEnabled(true);
			startDateField.setEnabled(true);
			endDateField.setEnabled(true);
			nameField.setEnabled(true);
			hec1BrowseButton.setEnabled(true);
			dssBrowseButton.setEnabled(true);
			runButton.setEnabled(true);
			cancelButton.setEnabled(true);
			// Cleared only after the controls are enabled again; the non-EDT branch does not clear
			// it in this method.
			busy = false;
		} else {
			SwingUtilities.invokeLater(new EnableImportControls(this));
		}
	}

	// ***************************************************************************
	//
	// Window processing support
	//
	// ***************************************************************************

	/**
	 * <code>ActionListener</code> for this dialog. This button closes the dialog (the "Cancel" button).
	 */
	protected void close() {
		// Order matters: hide, stop progress updates by detaching the watcher, then dispose. The
		// null check makes a second close() skip the detach.
		setVisible(false);
		if(helper != null) {
			helper.detach();
			helper = null;
		}
		dispose();
	}

	/**
	 * Processes window events.
	 *
	 * @param evt a WindowEvent instance.
	 */
	public void processWindowEvent(WindowEvent evt) {
		// WINDOW_CLOSING is not passed to the superclass, so closing always goes through close().
		if(evt.getID() == WindowEvent.WINDOW_CLOSING) {
			close();
		} else {
			super.processWindowEvent(evt);
		}
	}

	// ***************************************************************************
	//
	// Interface CaretListener methods
	//
	// ***************************************************************************

	/**
	 * <code>CaretListener</code> for this dialog. Dialog layout and components respond to text edits on dialog inputs.
	 *
	 * @param evt a <code>CaretEvent</code> notifying of an edit.
	 */
	public void caretUpdate(CaretEvent evt) {
		// Run is enabled only when all four required fields are filled; the DSS path is optional,
		// as in submit().
		if(hec1PathField.getText().length() > 0 && startDateField.getText().length() > 0
				&& endDateField.getText().length() > 0 && nameField.getText().length() > 0) {
			runButton.setEnabled(true);
		} else {
			runButton.setEnabled(false);
		}
	}
}
