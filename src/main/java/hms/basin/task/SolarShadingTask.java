/*
 * Computes solar shading for the listed elements of a named terrain. execute2 asks before
 * overwriting existing shading and then asks for a search radius; runShading starts a
 * SolarShadingWorker in the background and shows a modal progress dialog fed by the terrain's
 * "shadingProgress" events until the worker's done() disposes it. The result is 0 when shading
 * completes, and -1 when the user declines or anything fails.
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

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.swing.JOptionPane;

/**
 * Computes solar shading for a basin after asking for the search radius.
 */
public class SolarShadingTask implements Callable {

	private final String basinName;
	/**
	 * Package-private so the worker can read the ids when it starts shading.
	 */
	final List<Integer> elementIds;

	public SolarShadingTask(String basinName, List<Integer> elementIds) {
		this.basinName = basinName;
		this.elementIds = elementIds;
	}

	public Integer execute2() throws Exception {
		Terrain basin = DataStore.findBasin(basinName);
		if (basin.hasSolarShading()) {
			int result = confirmOverwrite();
			if (result == -1) {
				return result;
			}
		}

		// The radius is asked for only after any overwrite is confirmed, and is passed on exactly
		// as the dialog returns it.
		Quantity<Length> radius = requestRadius();
		return runShading(basin, radius);
	}

	private Integer runShading(Terrain basin, Quantity<Length> radius) {
		try {
			ProgressDialog dialog = new ProgressDialog();
			dialog.setTitle(Messages.get("Terrain_SolarShadingProcess_Title"));
			// Modal, so the setVisible below blocks until the worker's done() disposes the dialog;
			// the worker must be started first, or nothing would close it.
			dialog.setModal(true);
			dialog.setLocationRelativeTo(Hms.hmsFrame());
			// Progress arrives as Integer values of the terrain's property events; the listener is
			// added on each run.
			basin.addChangeListener(evt -> {
				if ("shadingProgress".equals(evt.getPropertyName())) {
					dialog.setProgress((Integer) evt.getNewValue());
				}
			});

			SolarShadingWorker worker = new SolarShadingWorker(this, basin, radius, dialog);
			worker.execute();

			dialog.setVisible(true);
			// Called after the dialog has closed, so it returns at once; a failed shading is
			// rethrown here as an ExecutionException.
			worker.get();
		} catch (ExecutionException e) {
			// The worker's done() has reported the failed computation.
			return -1;
		} catch (Exception e) {
			// Covers dialog and worker setup.
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return -1;
		}

		return 0;
	}

	private int confirmOverwrite() {
		String message = Messages.get("Terrain_SolarShadingExist_Warning");
		String title = Messages.get("Terrain_SolarShadingExist_Title");
		String[] options = new String[]{
			Messages.get("Terrain_SolarShadingExist_Continue"),
			Messages.get("Terrain_SolarShadingExist_Cancel")
		};

		// Option 0 is Continue and option 1 is Cancel, which is also the default button; closing
		// the window returns CLOSED_OPTION and counts as Cancel.
		int result = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (result == 1 || result == JOptionPane.CLOSED_OPTION) {
			// if No or Cancel close the dialog and abort the operation
			return -1;
		}

		// Yes, continue
		return 0;
	}

	private Quantity<Length> requestRadius() {
		RadiusDialog dialog = new RadiusDialog();
		dialog.setVisible(true);
		// The radius is read after setVisible returns and before the dialog is disposed.
		Quantity<Length> radius = dialog.getRadius();
		dialog.dispose();

		return radius;
	}

	@Override
	public Object call() throws Exception {
		return execute2();
	}
}
