package hms.basin.task;

import hms.geo.Terrain;
import hms.gui.widgets.ProgressDialog;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.swing.SwingWorker;

/**
 * Computes shading off the event thread. done() runs on the event thread and disposes the progress
 * dialog whether shading completed or threw, which ends the modal wait in runShading.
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

	@Override
	public void done() {
		progressDialog.dispose();
	}
}
