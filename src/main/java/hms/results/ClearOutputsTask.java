/*
 * Background task that marks every element of a run's basin model as not current. It finds the
 * run's basin through the project data store and holds it while walking the elements. Each element
 * is reported to the status manager with current set to false. It returns 0 when done or skipped,
 * and -1 after a failure.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.model.project.SimulationRun;

import java.util.List;
import java.util.concurrent.Callable;

class ClearOutputsTask implements Callable {
	final ElementStatusManager manager;

	private SimulationRun project;

	public ClearOutputsTask(ElementStatusManager manager,
			SimulationRun project) {
		this.manager = manager;
		this.project = project;
	}

	/**
	 * Returns 0 without doing any work when the manager is already disposed or when the run's
	 * basin model name matches no basin.
	 */
	public Integer clearOutputs() throws Exception {
		try {
			if (this.manager.isDisposed()) {
				return 0;
			}

			BasinProxy basin = DataStore.getProject()
					.getBasinProxy(
					this.project.getBasinModelName());
			if (basin == null) {
				return 0;
			}

			BasinModel basinModel = basin.acquire();
			try {
				List<BasinElement> elements = basinModel
						.getElements(ElementType.UNSPECIFIED);
				for (BasinElement element : elements) {
					this.manager.setElementStatus(this.project,
							"", element.getName(), false);
				}
			} finally {
				// Released in finally, so the basin is freed even when a status call throws.
				basin.release();
			}
		} catch (Throwable throwable) {
			if (!this.manager.isDisposed()) {
				ErrorProcessor.notifyError(throwable);
			}

			return -1;
		}

		return 0;
	}

	@Override
	public Object call() throws Exception {
		return this.clearOutputs();
	}
}
