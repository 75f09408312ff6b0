/*
 * Computes slope and aspect for a named terrain, asking first whether to overwrite when the
 * terrain already has them. execute looks the terrain up and goes through confirmOverwrite only
 * when results exist; runProcess then shows a progress dialog around the computation, which runs
 * on the calling thread. The result is 0 on success, and -1 when the user declines or the
 * computation throws.
 */
package hms.basin.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.Terrain;
import hms.gui.widgets.ProgressDialog;
import hms.model.data.DataStore;

import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/**
 * Calculates slope and aspect for a basin
 */
public class SlopeAspectTask implements Callable {

	private final Frame parent;
	private final String basinName;

	public SlopeAspectTask(Frame parent, String basinName) {
		this.parent = parent;
		this.basinName = basinName;
	}

	public Integer execute() throws Exception {
		Terrain basin = DataStore.findBasin(basinName);
		if (basin.hasSlopeAspect()) {
			return confirmOverwrite(basin);
		}

		return runProcess(basin);
	}

	private Integer runProcess(Terrain basin) {
		// The dialog is built before the try but shown inside it, so the finally disposes it
		// whether the computation succeeds or throws.
		ProgressDialog dialog = new ProgressDialog();
		dialog.setTitle(Messages.get("Terrain_SlopeAspectProcess_Title") + " [" + basinName + "]");
		dialog.setMessage(Messages.get("Terrain_SlopeAspectProcess_Message"));
		dialog.setLocationRelativeTo((parent != null) ? parent : Hms.hmsFrame());

		try {
			dialog.setVisible(true);
			basin.computeSlopeAspect();
			return 0;
		} catch (Exception e) {
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return -1;
		} finally {
			dialog.dispose();
		}
	}

	private Integer confirmOverwrite(Terrain basin) {
		String message = Messages.get("Terrain_SlopeAspectExist_Warning");
		String title = Messages.get("Terrain_SlopeAspectExist_Title");
		String[] options = new String[]{
			Messages.get("Terrain_SlopeAspectExist_Continue"),
			Messages.get("Terrain_SlopeAspectExist_Cancel")
		};

		// Option 0 is Continue and option 1 is Cancel, which is also the default button; closing
		// the window returns CLOSED_OPTION and counts as Cancel.
		int result = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (result == 1 || result == JOptionPane.CLOSED_OPTION) {
			// if No or Cancel close the dialog and abort the operation
			return -1;
		}

		// continue and recompute the layers
		return runProcess(basin);
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
