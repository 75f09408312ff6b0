package hms.basin.task;

import hms.ErrorProcessor;
import hms.geo.Terrain;
import hms.gui.widgets.ProgressDialog;

import java.util.concurrent.ExecutionException;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.swing.SwingWorker;

/**
 * Computes shading off the event thread. done() runs on the event thread and disposes the progress
 * dialog whether shading completed or threw, which ends the modal wait in runShading; a shading
 * that threw is reported there.
 */
class SolarShadingWorker extends SwingWorker<Void, Void> {

	final SolarShadingTask outer;
	final Terrain basin;
	final Quantity<Length> radius;
	final ProgressDialog progressDialog;

	SolarShadingWorker(SolarShadingTask outer, Terrain basin, Quantity<Length> radius, ProgressDialog progressDialog) {
		this.outer = outer;
		this.basin = basin;
		this.radius = radius;
		this.progressDialog = progressDialog;
	}

	@Override
	protected Void doInBackground() throws Exception {
		return shade();
	}

	protected Void shade() {
		basin.computeShading(outer.elementIds, radius);
		return null;
	}

	/**
	 * Disposes the progress dialog, and reports a shading that threw.
	 */
	@Override
	public void done() {
		progressDialog.dispose();
		try {
			get();
		} catch (InterruptedException | ExecutionException ex) {
			ErrorProcessor.notifyError(ex.getCause() == null ? ex : ex.getCause());
		}
	}
}
