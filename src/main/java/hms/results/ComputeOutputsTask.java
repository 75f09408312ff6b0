/*
 * Background task that decides, for each element of a run's basin model, whether its stored
 * results are still current, and reports each answer to the status manager. When the run names no
 * basin or met model, or either model cannot be found, it hands the work to a ClearOutputsTask
 * instead. Otherwise it acquires both models and pairs them. It then compares each element's
 * stored compute time with the latest of three times: its required data time, the met model's
 * modification time for subbasins, and the run's last modification.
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
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.SimulationRun;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class ComputeOutputsTask implements Callable {
	final ElementStatusManager manager;

	private SimulationRun project;

	public ComputeOutputsTask(ElementStatusManager manager,
			SimulationRun project) {
		this.manager = manager;
		this.project = project;
	}

	public Integer compute() throws Exception {
		try {
			if (this.manager.isDisposed()) {
				return 0;
			}

			// An empty basin or met model name leaves nothing to compare, so a separate task marks
			// all elements not current.
			if (this.project.getBasinModelName()
					.isEmpty()
					|| this.project.getMetModelName().isEmpty()) {
				TaskRunner.submit(new ClearOutputsTask(
						this.manager, this.project));
				return 0;
			}

			BasinProxy basin = DataStore.getProject()
					.getBasinProxy(
					this.project.getBasinModelName());
			MetFile met = DataStore.getProject()
					.getMetProxy(this.project.getMetModelName());
			if ((basin == null) || (met == null)) {
				TaskRunner.submit(new ClearOutputsTask(
						this.manager, this.project));
				return 0;
			}

			BasinModel basinModel = new BasinModel(
					basin.acquire());
			MeteorologicModel metModel;
			// If the met model cannot be acquired, the basin references taken above are released
			// before rethrowing, because the finally below does not cover this step.
			try {
				metModel = new MeteorologicModel(met.acquireModel());
			} catch (RuntimeException e) {
				basinModel.releaseReferences();
				basin.release();
				throw e;
			}
			ModelPair modelPair = ModelPair.create(basinModel,
					metModel);
			try {
				ElementStore store = this.manager.getStore(this.project.getName());
				List<BasinElement> elements = basinModel
						.getElements(ElementType.UNSPECIFIED);

				// One map is passed to every element's getRequiredEndTime call in this loop.
				Optional elementFilePathMap = Optional.of(new TreeMap<>(DataPaths.getSortComparator()));
				for (BasinElement element : elements) {
					ZonedDateTime elementEndTime = store
							.getElementTime(element.getName());
					// The required time starts from the run's last compute time, not from the
					// element's stored time.
					ZonedDateTime requiredDataEndTime = element.getRequiredEndTime(
							this.project.getLastComputeTime(),
							true, elementFilePathMap);

					if (element.getElementType().equals(ElementType.SUBBASIN)) {
						// Need to check modification time of met model if
						// it is after the required end time
						ZonedDateTime metoutofDate = metModel
								.getModifiedTimeOf(element.getName());
						if (metoutofDate != null
								&& metoutofDate.isAfter(requiredDataEndTime)) {
							requiredDataEndTime = metoutofDate;
						}
					}

					// check if computeoptions have been changed after the
					// element data
					if (this.project.getLastModified()
							.isAfter(requiredDataEndTime)) {
						requiredDataEndTime = this.project.getLastModified();
					}

					// Example: stored time 10:00, and a run edit at 11:00 raises the required time
					// to 11:00, so the element is reported not current. Equal times count as
					// current.
					if (requiredDataEndTime.isAfter(elementEndTime)) {
						this.manager.setElementStatus(this.project,
								"", element.getName(), false);
					} else {
						this.manager.setElementStatus(this.project,
								"", element.getName(), true);
					}
				}

			} finally {
				// Releases the pair first, then both models' references, then the two proxies
				// acquired above.
				modelPair.release();
				basinModel.releaseReferences();
				metModel.releaseReferences();
				basin.release();
				met.release();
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
		return this.compute();
	}
}
