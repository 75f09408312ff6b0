/*
 * Runs in the background to check whether each basin element's stored results in one simulation
 * are still current, and reports each element to the ResultsManager through setElementCurrent.
 * ResultsManager submits this task for a simulation that is executed and up to date. If the basin
 * or meteorologic model is unselected or missing, the task hands the work to a BasinComputeTask
 * instead. The models acquired for the check are released in the finally block.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class UpdateCheckTask implements Callable {
	private UncertaintyAnalysis simulation;
	final ResultsManager owner;

	public UpdateCheckTask(
		ResultsManager updater,
		UncertaintyAnalysis _simulation) {
		owner = updater;
		simulation = _simulation;
	}

	/**
	 * Returns 0 when the check finishes or hands off, and -1 when anything is thrown.
	 */
	public Integer compute() throws Exception {
		int count = 0;
		try {
			if (owner.isDisposed()) {
				// If we are marked disposed, we do not do anything.
				return count;
			}
			if (simulation.getBasinName().isEmpty()
				|| simulation.getMetName()
					.isEmpty()) {
				// No basin or met model is selected;
				// recompute everything.
				TaskRunner.submit(
					new BasinComputeTask(owner, simulation));
				return count;
			}

			BasinProxy basinProxy =
				DataStore
					.getProject()
					.getBasinProxy(
						simulation.getBasinName());
			MetFile metProxy =
				DataStore
					.getProject()
					.getMetProxy(
						simulation.getMetName());
			if (basinProxy == null || metProxy == null) {
				// The basin or met model does not exist;
				// recompute everything.
				TaskRunner.submit(
					new BasinComputeTask(owner, simulation));
				return count;
			}
			BasinModel basinModel =
				new BasinModel(
					basinProxy.acquire());
			MeteorologicModel metModel = null;
			ModelPair pair = null;
			try {
				metModel =
					new MeteorologicModel(
						metProxy.acquireModel());
				pair =
					ModelPair.create(basinModel, metModel);
				ElementStore store =
					owner.getResultsCache(simulation.getName());
				List<BasinElement> elements =
					basinModel.getElements(ElementType.UNSPECIFIED);
				// One map is created per run and passed to getModelTime for every element.
				Optional fileList =
					Optional.of(
						new TreeMap<>(DataPaths.getFileNameComparator()));
				for (BasinElement element : elements) {
					ZonedDateTime dataTime =
						store.getElementTime(element.getName());
					// Example: stored time 10:00, model time 09:00, subbasin met time 11:00 and
					// simulation modified at 08:00 give modelTime 11:00, which is after 10:00, so
					// the element is reported as not current.
					ZonedDateTime modelTime =
						element.getModelTime(
							dataTime, true, fileList);
					if (element
						.getElementType()
						.equals(ElementType.SUBBASIN)) {
						ZonedDateTime metTime =
							metModel.getMetTime(
								element.getName());
						if (metTime != null
							&& metTime.isAfter(modelTime)) {
							modelTime = metTime;
						}
					}
					ZonedDateTime evalTime =
						simulation.getLastModified();
					if (evalTime.isAfter(modelTime)) {
						modelTime = evalTime;
					}
					// Equal times count as current; only a strictly later model time marks the
					// results as stale.
					if (modelTime.isAfter(dataTime)) {
						// The stored results are older than the model.
						owner.setElementCurrent(
							simulation, "", element
								.getName(),
							false);
					} else {
						owner.setElementCurrent(
							simulation, "", element
								.getName(),
							true);
					}
				}
			} finally {
				// Releases run in order: the pair first, then the model references, then the
				// proxies acquired above.
				if (pair != null) {
					pair.release();
				}
				basinModel.releaseReferences();
				if (metModel != null) {
					metModel.releaseReferences();
				}
				basinProxy.release();
				metProxy.release();
			}
		} catch (Throwable ex) {
			// An error raised after the owner is disposed is dropped without notification.
			if (!owner.isDisposed()) {
				ErrorProcessor.notifyError(ex);
			}
			return -1;
		}
		return count;
	}

	@Override
	public Object call() throws Exception {
		return compute();
	}

}	// end class UpdateCheckTask
