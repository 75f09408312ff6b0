package hms.results;

import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyAnalysisManager;
import hms.model.sampling.AnalysisPoint;
import hms.model.sampling.VariableType;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.util.DateTimes;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Tracks whether the stored results of the Monte Carlo simulations
 * are current, and schedules an update check or a recompute when a
 * simulation changes.
 * 
 */
public class ResultsManager extends ProjectEventSource {
	/**
	 * Field initializers run after super(project), so the project is available to
	 * getMonteCarloManager() here.
	 */
	private ComputeListener updater =
		new ComputeListener(this, getMonteCarloManager(),
			this);

	public ResultsManager(Project project) {
		super(project);

		// Listen to every Monte Carlo simulation.
		final List<UncertaintyAnalysis> simulations =
			getMonteCarloManager().getModels();
		// Only simulations that exist at construction are registered as listeners here.
		for (final UncertaintyAnalysis simulation : simulations) {
			addProjectListener(simulation);
		}
	}	// end constructor

	@Override
	public void dispose() {
		// The superclass is disposed first; the updater is then disposed and dropped.
		super.dispose();
		updater.dispose();
		updater = null;
	}

	/**
	 * Returns a list of the {@code ElementInfo} objects for every
	 * element of the given {@code UncertaintyAnalysis} that exists in
	 * its basin model.
	 * @param eventName The name of the event to be queried.
	 * @return List of ElementInfo objects, one for each element
	 * 		found in the basin model
	 */
	public List<ElementInfo> getBasinStatuses(String eventName) {
		List<ElementInfo> statuses = new ArrayList<>();
		UncertaintyAnalysis evaluation = getSimulation(eventName);
		// The cache's data time is the single reference time every element is compared against.
		ElementStore cache = evaluation.getElementStore();
		ZonedDateTime datapathTime = cache.getStartTime();
		List<AnalysisPoint> analyses =
			evaluation.getAnalysisPoints();
		BasinProxy basin =
			project.getBasinProxy(evaluation.getBasinName());
		MetFile met =
			project.getMetProxy(evaluation.getMetName());
		ModelPair pair = null;
		try {
			// Models are acquired inside the try, so both proxies are released even if a status
			// check throws.
			BasinModel basinModel = basin.acquire();
			MeteorologicModel metModel = met.acquireModel();
			pair =
				ModelPair.create(basinModel, metModel);
			for (final AnalysisPoint eas : analyses) {
				String name = eas.getName();
				BasinElement element = basinModel
					.getElement(name);
				// Elements missing from the basin model are skipped, so the result can be shorter
				// than the list of specs.
				if (element == null) continue;
				ElementType type = element.getElementType();
				ElementInfo status = new ElementInfo(
					name, type);
				if (cache.getElementOutputs(name) == null) {
					// The results cache has no record for this element.
					status.setStatus(ResultsStatus.NOT_AVAILABLE);
				} else {
					// The check time is the latest of three values: the element model time, the
					// met time (for subbasins only) and the simulation's last change. For example,
					// data time 10:00 with a met time of 11:00 gives OUT_OF_DATE.
					ZonedDateTime modelTime =
						element.getModelTime(
							datapathTime, true,
							Optional.empty());
					if (type
						.equals(ElementType.SUBBASIN)) {
						ZonedDateTime metTime =
							metModel.getMetTime(
								element.getName());
						if (metTime != null
							&& metTime
								.isAfter(modelTime)) {
							modelTime = metTime;
						}
					}
					ZonedDateTime evalTime =
						evaluation.getLastModified();
					if (evalTime.isAfter(modelTime)) {
						modelTime = evalTime;
					}
					// Equal times count as current; only data older than the model is out of date.
					if (datapathTime.isBefore(modelTime)) {
						status
							.setStatus(ResultsStatus.OUT_OF_DATE);
					} else {
						status
							.setStatus(ResultsStatus.IS_CURRENT);
					}
				}
				statuses.add(status);
			}	// next Evaluation Analysis Spec

		} finally {
			if (pair != null) pair.release();
			basin.release();
			met.release();
		}

		return statuses;
	}	// end getBasinStatuses()

	/**
	 * Returns a list of the {@code ElementStatusRecord} objects for every
	 * analysis variable with a method in the specified
	 * {@code UncertaintyAnalysis}. 
	 * @param eventName The name of the event to be queried.
	 * @return List of ElementStatusRecord objects, one for each analysis
	 * 		variable with a method in the specified event.
	 */
	public List<ElementStatusRecord>
		getElementStatuses(String eventName) {
		List<ElementStatusRecord> statuses = new ArrayList<>();
		UncertaintyAnalysis evaluation = getSimulation(eventName);
		ElementStore cache = evaluation.getElementStore();
		ZonedDateTime datapathTime = cache.getStartTime();
		List<AnalysisVariable> variables =
			evaluation.getAnalysisVariables();
		BasinProxy basin =
			project.getBasinProxy(evaluation.getBasinName());
		MetFile met =
			project.getMetProxy(evaluation.getMetName());
		ModelPair pair = null;
		try {
			BasinModel basinModel = basin.acquire();
			MeteorologicModel metModel = met.acquireModel();
			pair =
				ModelPair.create(basinModel, metModel);
			for (final AnalysisVariable variable : variables) {
				// Variables without a method get no status record at all.
				if (!variable.hasMethod()) continue;
				String name = variable.getTargetName();
				String displayName =
					variable.getParameter().getDisplayString(true);
				ElementStatusRecord status =
					new ElementStatusRecord(name, displayName);
				if (cache.getElementOutputs(variable.getTargetName()) == null) {
					// The results cache has no record for this variable.
					status.setStatus(ResultsStatus.NOT_AVAILABLE);
				} else {
					// Starts at the minimum date, so types not handled below compare only against
					// the simulation's last change.
					ZonedDateTime time = DateTimes.minDateTime;
					VariableType type = variable.getElementType();
					if (type.equals(VariableType.BASIN_ELEMENT)) {
						BasinElement element = basinModel
							.getElement(name);
						// A basin-element variable whose element is not in the basin keeps the
						// minimum date.
						if (element != null) {
							ElementType elementType = element
								.getElementType();
							time = element
								.getModelTime(
									datapathTime,
									true, Optional
										.empty());
							if (elementType
								.equals(ElementType.SUBBASIN)) {
								ZonedDateTime metTime =
									metModel.getMetTime(
										element
											.getName());
								if (metTime != null
									&& metTime
										.isAfter(time)) {
									time = metTime;
								}
							}
						}
					} else if (type
						.equals(VariableType.SHORTWAVE_RADIATION)) {
						// For met variables, the later of the sub-model's last change and its
						// generation time is used. The same rule applies to each met type below.
						time = metModel
							.getShortwaveModel().getLastModified();
						ZonedDateTime genTime =
							metModel.getShortwaveModel().getGeneratedTime();
						if (genTime.isAfter(time)) {
							time = genTime;
						}
					} else if (type
						.equals(VariableType.LONGWAVE_RADIATION)) {
						time = metModel
							.getLongwaveModel().getLastModified();
						ZonedDateTime genTime =
							metModel.getLongwaveModel().getGeneratedTime();
						if (genTime.isAfter(time)) {
							time = genTime;
						}
					} else if (type
						.equals(VariableType.PRECIP)) {
						time = metModel
							.getPrecipModel().getLastModified();
						ZonedDateTime genTime =
							metModel.getPrecipModel().getGeneratedTime();
						if (genTime.isAfter(time)) {
							time = genTime;
						}
					} else if (type
						.equals(VariableType.ET)) {
						time = metModel
							.getEvapModel().getLastModified();
						ZonedDateTime genTime =
							metModel.getEvapModel().getGeneratedTime();
						if (genTime.isAfter(time)) {
							time = genTime;
						}
					} else if (type
						.equals(VariableType.SNOW)) {
						time = metModel
							.getSnowModel().getLastModified();
						ZonedDateTime genTime =
							metModel.getSnowModel().getGeneratedTime();
						if (genTime.isAfter(time)) {
							time = genTime;
						}
					} else if (type
						.equals(VariableType.COMPUTE_SPEC)) {
						time = evaluation
							.getLastModified();
					}
					// Every variable type is also out of date when the simulation itself changed
					// after the data time.
					ZonedDateTime evalTime =
						evaluation.getLastModified();
					if (evalTime.isAfter(time)) {
						time = evalTime;
					}
					if (
						(datapathTime
							.isBefore(time))) {
						status
							.setStatus(ResultsStatus.OUT_OF_DATE);
					} else {
						status
							.setStatus(ResultsStatus.IS_CURRENT);
					}
				}
				statuses.add(status);
			}	// next analysis variable

		} finally {
			if (pair != null) pair.release();
			basin.release();
			met.release();
		}

		return statuses;
	}

	/**
	 * Starts listening to a simulation added to the project after construction.
	 * @param simulation the added simulation
	 */
	void onEventAdded(UncertaintyAnalysis simulation) {
		lock.lock();
		try {
			addProjectListener(simulation);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stops listening to a simulation that is being removed from the project.
	 * @param simulation the simulation being removed
	 */
	void onEventRemoved(UncertaintyAnalysis simulation) {
		lock.lock();
		try {
			removeProjectListener(ComputeType.MONTE_CARLO, simulation.getName());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Queues the status work for the named simulation by the rule of the notify methods: the
	 * per-element check when it is executed and up to date, else a full recompute.
	 * @param type the kind of compute; simulations are MONTE_CARLO
	 * @param name the simulation's name
	 */
	void queueCompute(ComputeType type, String name) {
		UncertaintyAnalysis eval = getSimulation(name);
		if (eval == null) {
			return;
		}
		if (eval.isExecuted() && eval.isUpToDate()) {
			TaskRunner.submit(new UpdateCheckTask(this, eval));
		} else {
			TaskRunner.submit(new BasinComputeTask(this, eval));
		}
	}

	/**
	 * Tells listeners whether an element's results in a simulation are still current, as a status
	 * check found.
	 * @param simulation the simulation
	 * @param tableName not used; simulations have one table of elements
	 * @param elementName the element
	 * @param current true when the element's results are current
	 */
	void setElementCurrent(UncertaintyAnalysis simulation, String tableName, String elementName, boolean current) {
		notifyChanged(simulation, current);
	}

	/**
	 * Sets an element's status after a full recompute of the simulation's statuses, as
	 * {@link #setElementCurrent} does.
	 */
	void runElement(UncertaintyAnalysis simulation, String tableName, String elementName, boolean current) {
		setElementCurrent(simulation, tableName, elementName, current);
	}

	private UncertaintyAnalysisManager getMonteCarloManager() {
		return project.getMonteCarloManager();
	}

	public UncertaintyAnalysis getSimulation(String eventName) {
		UncertaintyAnalysisManager manager = getMonteCarloManager();
		UncertaintyAnalysis evaluation = manager.findModel(eventName);
		return evaluation;
	}

	public ElementDataAccess getElementResults(
		String evaluationName, String elementName) {
		UncertaintyAnalysis eval =
			getSimulation(evaluationName);
		ElementDataAccess results = null;
		// Returns null when the simulation has no spec for the named element.
		AnalysisPoint spec = eval.getAnalysisPoint(elementName);
		if (spec != null) {
			results = new ElementDataAccess(spec);
		}
		return results;
	}

	/**
	 * Returns the results cache of the named simulation.
	 * @param evaluationName the name of the simulation
	 * @return the results cache of the simulation
	 */
	public ElementStore getResultsCache(String evaluationName) {
		ElementStore result = null;
		// The lock guards only the lookup of the cache, not later use of it.
		lock.lock();
		try {
			UncertaintyAnalysis evaluation =
				getSimulation(evaluationName);
			result = evaluation.getElementStore();
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * Returns whether the stored results of every basin element of the
	 * named simulation are current.  A simulation that does not exist or
	 * has not been executed is not up to date.
	 * @param name the name of the simulation
	 * @return true if no element is out of date
	 */
	public boolean isUpToDate(String name) {
		boolean upToDate = true;
		UncertaintyAnalysis eval =
			getSimulation(name);
		// A missing or never executed simulation is reported as not up to date, without loading
		// any models.
		if (eval == null || !eval.isExecuted()) {
			upToDate = false;
		} else {
			ElementStore store = getResultsCache(name);
			BasinProxy basin =
				project.getBasinProxy(eval.getBasinName());
			MetFile met =
				project.getMetProxy(eval.getMetName());
			ModelPair pair = null;
			try {
				BasinModel basinModel = basin.acquire();
				MeteorologicModel metModel = met.acquireModel();
				pair =
					ModelPair.create(
						basinModel, metModel);
				List<BasinElement> elements =
					basinModel.getElements(
						ElementType.UNSPECIFIED);
				// One file-name set is passed to every element's getModelTime call in the loop
				// below.
				Optional fileSet =
					Optional.of(
						new TreeMap<>(DataPaths.getFileNameComparator()));
				for (final BasinElement element : elements) {
					// Each element is compared with its own stored time, not with the cache's
					// single data time used by the status lists.
					ZonedDateTime elementTime =
						store.getElementTime(element.getName());
					ZonedDateTime modelTime =
						element.getModelTime(
							elementTime, true,
							fileSet);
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
						eval.getLastModified();
					if (evalTime.isAfter(modelTime)) {
						modelTime = evalTime;
					}
					// Equal times count as current. The loop stops at the first out-of-date
					// element.
					if (modelTime.isAfter(elementTime)) {
						// This element is out of date.
						upToDate = false;
						break;
					}
				}
			} finally {
				if (pair != null) pair.release();
				basin.release();
				met.release();
			}
		}
		return upToDate;
	}

	/**
	 * Checks whether an executed, up-to-date simulation needs updates;
	 * otherwise recomputes it.
	 */
	@Override
	protected void notifyModified(
		ProjectBase flowtableEvent,
		ZonedDateTime zdt) {
		super.notifyModified(
			flowtableEvent, zdt);
		// The constructor registers only simulations, so the item is cast to UncertaintyAnalysis.
		UncertaintyAnalysis eval =
			(UncertaintyAnalysis) flowtableEvent;
		// An executed, up-to-date simulation only needs the per-element check; anything else is
		// fully recomputed. The same rule is used in notifyExecuted and notifyStatus.
		if (eval.isExecuted() && eval.isUpToDate()) {
			TaskRunner.submit(new UpdateCheckTask(this, eval));
		} else {
			TaskRunner.submit(new BasinComputeTask(this, eval));
		}
	}

	/**
	 * Checks whether an executed, up-to-date simulation needs updates;
	 * otherwise recomputes it.
	 */
	@Override
	protected void notifyExecuted(
		ProjectBase flowtableEvent,
		ZonedDateTime zdt) {
		super.notifyExecuted(
			flowtableEvent, zdt);
		UncertaintyAnalysis eval =
			(UncertaintyAnalysis) flowtableEvent;
		if (eval.isExecuted() && eval.isUpToDate()) {
			TaskRunner.submit(new UpdateCheckTask(this, eval));
		} else {
			TaskRunner.submit(new BasinComputeTask(this, eval));
		}
	}

	/**
	 * Checks whether an executed, up-to-date simulation needs updates;
	 * otherwise recomputes it.
	 */
	@Override
	protected void notifyStatus(ProjectBase item) {
		super.notifyStatus(item);
		UncertaintyAnalysis eval =
			(UncertaintyAnalysis) item;
		if (eval.isExecuted() && eval.isUpToDate()) {
			TaskRunner.submit(new UpdateCheckTask(this, eval));
		} else {
			TaskRunner.submit(new BasinComputeTask(this, eval));
		}
	}

	/**
	 * Same as {@link #getElementStatuses(String)}: the statuses of the simulation's sampled
	 * variables.
	 */
	public List<UncertaintyRecord> getUncertaintyRecords(String eventName) {
		return new ArrayList<>(getElementStatuses(eventName));
	}

	/**
	 * Same as {@link #getBasinStatuses(String)}.
	 */
	public List<ElementInfo> getMonteCarloElements(String eventName) {
		return getBasinStatuses(eventName);
	}

	/**
	 * Same as {@link #getElementResults(String, String)}.
	 */
	public ElementDataAccess getMonteCarloAccess(String evaluationName, String elementName) {
		return getElementResults(evaluationName, elementName);
	}
}
