/*
 * Tracks, for each simulation run in a project, whether the stored results of each basin element
 * are still current, and answers queries about them. It listens to every run present at creation,
 * and through a ProjectRunListener to runs added later. A modification, execution or status event
 * on a run queues a ComputeOutputsTask when the run is executed and up to date, and a
 * ClearOutputsTask otherwise. Those tasks call back setElementStatus, which becomes a change
 * notification. The currency checks acquire the run's basin and met models and compare each
 * element's compute time with the newest time that would make it stale.
 */
package hms.results;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.model.project.RunManager;
import hms.model.project.SimulationRun;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

public class ElementStatusManager extends ProjectEventSource {

	private ProjectRunListener listener;

	public ElementStatusManager(Project project) {
		super(project);

		listener = new ProjectRunListener(this, this.getRunManager(), this);
		// Runs present now are registered here. Runs added later are registered by the listener's
		// onProjectAdded.
		for (SimulationRun run : this.getRunManager()
				.getRuns()) {
			this.addProjectListener(run);
		}
	}

	/**
	 * The run-manager listener is disposed after the base class, so no further added runs get
	 * registered.
	 */
	@Override
	public void dispose() {
		super.dispose();

		listener.dispose();
		listener = null;
	}

	/**
	 * Builds one ElementResult per element of the run's basin network, in network order. An
	 * unknown run gives warning 13001 and an empty list. An element with no stored record is
	 * NOT_AVAILABLE. Otherwise it is OUT_OF_DATE when its compute time is before the required
	 * time, and IS_CURRENT when it is not. The element list here comes from the network rather
	 * than from getElements(UNSPECIFIED) as in the other checks.
	 */
	public List<ElementResult> getElementStatuses(String runName) {
		List<ElementResult> statuses = new ArrayList<>();

		SimulationRun run = this.getRun(runName);
		if (run == null) {
			ErrorProcessor.notifyError(13001, new Object[]{runName}, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			return statuses;
		}

			BasinProxy basin = this.project.getBasinProxy(run.getBasinModelName());
			MetFile met = this.project.getMetProxy(run.getMetModelName());

			// modelPair stays null until both models are acquired, so the finally releases it only
			// when it was created.
			ModelPair modelPair = null;
			try {

				BasinModel basinModel = basin.acquire();
				MeteorologicModel metModel = met.acquireModel();
				modelPair = ModelPair.create(basinModel, metModel);
				RunResultsWriter store = (RunResultsWriter) this
						.getStore(runName);

				List<BasinElement> elements = basinModel.getElementNetwork()
						.getElements();
				Optional elementFilePathMap = Optional.of(new TreeMap<>(DataPaths.getSortComparator()));
				for (BasinElement element : elements) {
					String name = element.getName();
					ElementType type = element.getElementType();
					ElementResult status = new ElementResult(name, type, element.isEnabled());

					ResultData elementData = store.findElement(name);
					if (elementData != null) {
						ZonedDateTime elementEndTime = elementData.getComputeTime();

						// Unlike ComputeOutputsTask, the required time starts from the element's
						// own stored compute time.
						ZonedDateTime requiredDataEndTime = element.getRequiredEndTime(
								elementEndTime, true, elementFilePathMap);

						if (type.equals(ElementType.SUBBASIN)) {
							// Need to check modification time of met model if
							// it is after the required end time
							ZonedDateTime metoutofDate = metModel
									.getModifiedTimeOf(element.getName());
							if (metoutofDate != null
									&& metoutofDate
											.isAfter(requiredDataEndTime)) {
								requiredDataEndTime = metoutofDate;
							}
						}

						// check if computeoptions have been changed after the
						// element data
						if (run.getLastModified()
								.isAfter(requiredDataEndTime)) {
							requiredDataEndTime = run.getLastModified();
						}

						// Example: stored 09:00, met model modified 09:30 for a subbasin, so the
						// required time becomes 09:30 and the status is OUT_OF_DATE.
						if (elementEndTime.isBefore(requiredDataEndTime)) {
							status.setStatus(ResultsStatus.OUT_OF_DATE);
						} else {
							status.setStatus(ResultsStatus.IS_CURRENT);
						}
					} else {
						status.setStatus(ResultsStatus.NOT_AVAILABLE);
					}
					statuses.add(status);
				}
			} finally {
				if (modelPair != null) {
					modelPair.release();
				}
				basin.release();
				met.release();
			}

		return statuses;
	}

	/**
	 * Looks up an element's stored record in a run. With checkStatus false it returns whatever
	 * record exists, even when the run is not executed. With checkStatus true it returns null
	 * unless the run is executed, its store is editable and the record is available. In that mode
	 * a missing record also raises warning 13000. An unknown run gives warning 13001 and null in
	 * both modes.
	 */
	public ResultData getElement(String runName, String elementName,
			boolean checkStatus) {
		ResultData data = null;

		SimulationRun run = this.getRun(runName);

		if (run == null) {
			ErrorProcessor.notifyError(13001, new Object[]{runName}, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
		} else if (!checkStatus || run.isExecuted()) {
			RunResultsWriter store = (RunResultsWriter) run.getResults();

			if (!checkStatus || store.isEditable()) {
				data = store.findElement(elementName);
				if (data == null) {
					if (checkStatus) {
						ErrorProcessor.notifyError(13000, new Object[]{elementName, runName},
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				} else {
					if (checkStatus && !data.isAvailable()) {
						data = null;
					}
				}
			}

		}

		return data;
	}

	/**
	 * Falls back to UNSPECIFIED when getElement returns nothing. fromResults is passed through as
	 * getElement's checkStatus.
	 */
	public hms.model.project.ElementType getElementType(String runName,
			String elementName, boolean fromResults) {
		hms.model.project.ElementType type = ElementType.UNSPECIFIED;

		ResultData element = this.getElement(runName, elementName, fromResults);
		if (element != null) {
			type = element.getElementType();
		}

		return type;
	}

	/**
	 * True only for an existing run whose isExecuted is true.
	 */
	public boolean isRunning(String runName) {
		SimulationRun run = this.project.getRunManager()
				.getRun(runName);
		return run != null && run.isExecuted();
	}

	public boolean isElementReady(String runName, String elementName) {
		return this.isElementEnabled(runName, "", elementName);
	}

	/**
	 * tableName is not read. The result is true only when a status-checked getElement returns a
	 * record that is available.
	 */
	public boolean isElementEnabled(String runName, String tableName,
			String elementName) {
		boolean isReady = true;

		ResultData data = this.getElement(runName, elementName, true);
		if (data == null) {
			isReady = false;
		} else if (!data.isAvailable()) {
			isReady = false;
		}

		return isReady;
	}

	private RunManager getRunManager() {
		return this.getProject()
				.getRunManager();
	}

	public SimulationRun getRun(String runName) {
		return this.getRunManager()
				.getRun(runName);
	}

	/**
	 * Null unless the run exists and is up to date. Otherwise it is the store's time, which is the
	 * minimum date time when the element has no record.
	 */
	public java.time.ZonedDateTime getElementTime(String runName,
			String elementName) {
		java.time.ZonedDateTime time = null;

		SimulationRun run = this.getRun(runName);
		if ((run != null) && run.isUpToDate()) {
			time = this.getStore(runName)
					.getElementTime(elementName);
		}

		return time;

	}

	/**
	 * Uses the same rule as getElementStatuses, but for one element and with an empty path map. It
	 * returns false for an unknown run, a run not executed, or an element missing from the basin
	 * model.
	 */
	public boolean isElementCurrent(String runName, String elementName) {
		boolean isCurrent = false;

		SimulationRun run = this.getRun(runName);
		if (run != null && run.isExecuted()) {
			ElementStore store = this.getStore(run.getName());

			BasinProxy basin = this.project.getBasinProxy(run.getBasinModelName());
			MetFile met = this.project.getMetProxy(run.getMetModelName());

			BasinModel basinModel = basin.acquire();
			MeteorologicModel metModel = met.acquireModel();
			ModelPair modelPair = ModelPair.create(basinModel, metModel);

			try {
				BasinElement element = basinModel.getElement(elementName);
				if (element != null) {
					ZonedDateTime elementEndTime = store
							.getElementTime(elementName);
					ZonedDateTime requiredDataEndTime = element.getRequiredEndTime(
							elementEndTime, true, Optional.empty());

					if (element.getElementType().equals(ElementType.SUBBASIN)) {
						// need to check modification time of met model and
						// required end time
						ZonedDateTime metoutofDate = metModel
								.getModifiedTimeOf(element.getName());
						if (metoutofDate != null
								&& metoutofDate.isAfter(requiredDataEndTime)) {
							requiredDataEndTime = metoutofDate;
						}
					}

					// check if computeoptions have been changed after the
					// element data
					if (run.getLastModified()
							.isAfter(requiredDataEndTime)) {
						requiredDataEndTime = run.getLastModified();
					}

					// Equal times count as current.
					if (!elementEndTime.isBefore(requiredDataEndTime)) {
						isCurrent = true;
					}
				}
			} finally {
				modelPair.release();
				basin.release();
				met.release();
			}
		}

		return isCurrent;
	}

	/**
	 * True when every basin element's stored time is at or after its required time, and it stops
	 * at the first element that is out of date. An element with no record reads as the minimum
	 * date time, so it makes the run not current unless its required time is also that minimum. An
	 * unknown run or one not executed gives false.
	 */
	public boolean isRunCurrent(String runName) {
		boolean isCurrent = true;

		SimulationRun run = this.getRun(runName);
		if (run == null || !run.isExecuted()) {
			// Not run returns false;
			isCurrent = false;
		} else {
			ElementStore store = this.getStore(runName);
			BasinProxy basin = this.project.getBasinProxy(run.getBasinModelName());
			MetFile met = this.project.getMetProxy(run.getMetModelName());

			BasinModel basinModel = basin.acquire();
			MeteorologicModel metModel = met.acquireModel();
			ModelPair modelPair = ModelPair.create(basinModel, metModel);

			try {
				List<BasinElement> elements = basinModel
						.getElements(ElementType.UNSPECIFIED);
				Optional elementFilePathMap = Optional.of(new TreeMap<>(DataPaths.getSortComparator()));
				for (BasinElement element : elements) {
					ZonedDateTime elementEndTime = store
							.getElementTime(element.getName());
					ZonedDateTime requiredDataEndTime = element.getRequiredEndTime(
							elementEndTime, true, elementFilePathMap);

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

					// An edit to the run after the required time moves the required time up to
					// that edit.
					if (run.getLastModified()
							.isAfter(requiredDataEndTime)) {
						requiredDataEndTime = run.getLastModified();
					}

					if (elementEndTime.isBefore(requiredDataEndTime)) {
						isCurrent = false;
						break;
					}
				}
			} finally {
				modelPair.release();
				basin.release();
				met.release();
			}
		}

		return isCurrent;
	}

	public ElementStore getStore(String runName) {
		// lock serialises store lookups. A missing run gives warning 13001 and null, so callers
		// must handle a null store.
		lock.lock();
		try {
			SimulationRun run = this.getRun(runName);
			if (run == null) {
				ErrorProcessor.notifyError(13001, new Object[]{runName}, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				return null;
			} else {
				return (RunResultsWriter) run.getResults();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * All three run events route the same way after the base-class notification. An executed,
	 * up-to-date run is rechecked element by element in the background, and any other run has its
	 * elements marked not current.
	 */
	@Override
	protected void notifyModified(ProjectBase project, ZonedDateTime time) {
		super.notifyModified(project, time);

		SimulationRun run = (SimulationRun) project;
		if (run.isExecuted() && run.isUpToDate()) {
			TaskRunner.submit(new ComputeOutputsTask(this, run));
		} else {
			TaskRunner.submit(new ClearOutputsTask(this, run));
		}
	}

	/**
	 * Same routing as notifyModified, for execution events.
	 */
	@Override
	protected void notifyExecuted(ProjectBase project, ZonedDateTime time) {
		super.notifyExecuted(project, time);

		SimulationRun run = (SimulationRun) project;
		if (run.isExecuted() && run.isUpToDate()) {
			TaskRunner.submit(new ComputeOutputsTask(this, run));
		} else {
			TaskRunner.submit(new ClearOutputsTask(this, run));
		}
	}

	/**
	 * Same routing as notifyModified, for status events.
	 */
	@Override
	protected void notifyStatus(ProjectBase project) {
		super.notifyStatus(project);

		SimulationRun run = (SimulationRun) project;
		if (run.isExecuted() && run.isUpToDate()) {
			TaskRunner.submit(new ComputeOutputsTask(this, run));
		} else {
			TaskRunner.submit(new ClearOutputsTask(this, run));
		}
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData findResult(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData getResults(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData loadResults(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData lookup(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData getResultData(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElementType(String, String, boolean)}.
	 */
	public ElementType findElementType(String runName, String elementName, boolean checkStatus) {
		return getElementType(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElementTime(String, String)}.
	 */
	public ZonedDateTime getExecutionTime(String runName, String elementName) {
		return getElementTime(runName, elementName);
	}

	/**
	 * Same as {@link #isElementReady(String, String)}.
	 */
	public boolean hasExecutionData(String runName, String elementName) {
		return isElementReady(runName, elementName);
	}

	/**
	 * Same as {@link #isElementReady(String, String)}.
	 */
	public boolean hasResults(String runName, String elementName) {
		return isElementReady(runName, elementName);
	}

	/**
	 * Tells listeners whether an element's results in a run are still current, as a status check
	 * found.
	 *
	 * @param run the run
	 * @param tableName not used; runs have one table of elements
	 * @param elementName the element
	 * @param current true when the element's results are current
	 */
	public void setElementStatus(SimulationRun run, String tableName, String elementName, boolean current) {
		// Only the run and the flag reach listeners; the element name is not passed on.
		notifyChanged(run, current);
	}

	/**
	 * Checks the statuses of a run's elements again, as after the run was executed.
	 *
	 * @param run the run
	 */
	public void refreshProject(SimulationRun run) {
		// Reuses the execution event with the run's last execution time, which queues a compute or
		// clear task again.
		notifyExecuted(run, run.getLastExecuted());
	}

	/**
	 * Tells listeners that a run was computed.
	 *
	 * @param type the kind of compute; runs are RUN
	 * @param runName the run's name
	 */
	public void notifyComputed(ComputeType type, String runName) {
		SimulationRun run = getRun(runName);
		// An unknown run produces no notification here, unlike getRun's callers that warn.
		if (run != null) {
			notifyProjectChange(run);
		}
	}

	/**
	 * Same as {@link #getElementStatuses(String)}.
	 */
	public List<ElementResult> getRunElements(String runName) {
		return getElementStatuses(runName);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData getRunResults(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElement(String, String, boolean)}.
	 */
	public ResultData getRunResult(String runName, String elementName, boolean checkStatus) {
		return getElement(runName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElementType(String, String, boolean)}.
	 */
	public ElementType getRunElementType(String runName, String elementName, boolean checkStatus) {
		return getElementType(runName, elementName, checkStatus);
	}
}
