package hms.results;

import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleAnalysisListener;
import hms.model.ensemble.EnsembleAnalysisStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Acts as a proxy for {@link EnsembleAnalysisStore} and provides access to single results associated with the underlying results store.
 */
public class EnsembleAnalysisManager extends ProjectEventSource {

	/**
	 * Create a new <code>EnsembleAnalysisManager</code> object which will access a particular analysis in the context of the specified project.
	 * 
	 * @param project the project containing the base configurations
	 */
	public EnsembleAnalysisManager(Project project) {

		super(project);

		// Analyses already in the store are added below; later additions and removals arrive
		// through this listener.
		createListener();

		EnsembleAnalysisStore manager = getAnalysisManager();
		List<EnsembleAnalysis> eas = manager.getAnalyses();

		for (final EnsembleAnalysis ea : eas) {
			addAnalysis(ea);
		}
	}

	private void createListener() {

		EnsembleAnalysisStore manager = getAnalysisManager();
		listener = new EnsembleManagerListener(this, manager);
	}

	/**
	 * Fetch the results associated with the specified analysis.
	 * 
	 * @param name the name of the base configuration associated with the result being requested
	 * @param type the type of the base configuration
	 * 
	 * @return the desired object, or <code>null</code> if the type is not recognized
	 */
	public ElementStore getResults(String name, String type) {

		// The lock covers only the lookup; the returned store is used without it.
		lock.lock();

		ElementStore manager;

		try {
			// type must equal one of the Messages strings for run, forecast or uncertainty
			// results.
			if (type.equals(Messages.getString("EnsembleAnalysis_RunType"))) {

				manager = project.getRunManager().getRun(name).getElementStore();

			} else if (type.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {

				manager = project.getForecastManager().getForecast(name).getDataStore2();

			} else if (type.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {

				manager = project.getMonteCarloManager().findModel(name).getResultStore();

			} else {
				// An unrecognized type yields null.
				manager = null;
			}

		} finally {
			lock.unlock();
		}

		return manager;
	}

	private EnsembleAnalysisStore getAnalysisManager() {
		return project.getEnsembleAnalysisManager();
	}

	/**
	 * Get the analysis specified by the name.
	 * 
	 * @param name the name of the analysis to find
	 * 
	 * @return the desired <code>EnsembleAnalysis</code> object, or <code>null</code> if the analysis was not found
	 */
	public EnsembleAnalysis getAnalysis(String name) {
		EnsembleAnalysisStore manager = getAnalysisManager();
		return manager.findAnalysis(name);
	}

	/**
	 * Return a boolean indicating if results are available for the specified analysis.
	 * 
	 * @param name the name of the analysis
	 * 
	 * @return <code>true</code> if the specified analysis has results available
	 */
	public boolean isEnabled(String name) {
		EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().findAnalysis(name);
		// An analysis that does not exist is reported as not enabled.
		return analysis != null && analysis.isExecuted();
	}

	@Override
	public void dispose() {
		super.dispose();

		listener.dispose();
		listener = null;
	}

	/**
	 * Get a proxy which can be used to load results for the specified point in an ensemble analysis.
	 * 
	 * @param analysisName name of the associated analysis
	 * @param pointName name of the analysis point (name of an element in the analysis) to be loaded
	 * 
	 * @return an object representing the specified point analysis result, or <code>null</code> if the point does not exist in the analysis
	 */
	public PointResultsView getPointResults(String analysisName, String pointName) {

		EnsembleAnalysis analysis = getAnalysis(analysisName);
		PointResultsView ptRes = null;
		// Only a missing point yields null; analysisName must name an existing analysis.
		AnalysisPoint point = analysis.findPoint(pointName);

		if (point != null) {
			ptRes = new PointResultsView(point);
		}

		return ptRes;
	}

	/**
	 * Create a list of <code>ElementInfo</code> objects that contain the status associated with the elements that have analysis curves for the specified analysis.
	 * 
	 * @param eaName the name of the analysis to query
	 * 
	 * @return List of status objects, one for each analysis point
	 */
	public List<ElementInfo> getPointStates(String eaName) {

		List<ElementInfo> states = new ArrayList<>();
		EnsembleAnalysis analysis = getAnalysis(eaName);

		EnsembleAnalysisResults results = analysis.getResults();
		ZonedDateTime time = results.getStartTime();

		List<AnalysisPoint> points = analysis.getAnalysisPoints();

		BasinProxy basinProxy = project.getBasinProxy(analysis.getBasinName());
		MetFile metProxy = project.getMetProxy(analysis.getMetName());

		/* acquire the two models */
		try {
			BasinModel basin = basinProxy.acquire();
			MeteorologicModel met = metProxy.acquireModel();

			ModelPair pair = ModelPair.of(basin, met);

			for (final AnalysisPoint point : points) {

				ElementInfo info;
				String name = point.getName();
				BasinElement element = basin.findElement(name);

				// Points whose element is not in the basin are left out of the list entirely.
				// Points without results are listed as NOT_AVAILABLE.
				if (element == null) {
					continue;
				}

				ElementType type = element.getElementType();
				info = new ElementInfo(name, type);

				AnalysisPointResults result = results.findPoint(name);

				if (result == null) {
					info.setStatus(ResultsStatus.NOT_AVAILABLE);
					states.add(info);
					continue;
				}

				// The effective modification time is the latest of the element's own time, the met
				// model time for subbasins, and the analysis's last modification.
				ZonedDateTime elementTime = element.getTimeFor(time, true, Optional.empty());

				// for subbasins, the modified time for the met model is used
				if (type.equals(ElementType.SUBBASIN)) {
					ZonedDateTime metModTime = met.getModifiedTimeOf(element.getName());
					if (metModTime != null && metModTime.isAfter(elementTime)) {
						elementTime = metModTime;
					}
				}

				// and then the modified time for the ensemble analysis
				ZonedDateTime modTime = analysis.getLastModified();
				if (modTime.isAfter(elementTime)) {
					elementTime = modTime;
				}

				// Results are current when the execution time equals or follows that time. For
				// example, executed at 10:00 with the analysis modified at 10:05 gives
				// OUT_OF_DATE.
				if (!time.isBefore(elementTime)) {
					info.setStatus(ResultsStatus.IS_CURRENT);
				} else {
					info.setStatus(ResultsStatus.OUT_OF_DATE);
				}

				states.add(info);
			}

			pair.close();

		} finally {
			basinProxy.release();
			metProxy.release();
		}

		return states;
	}

	/**
	 * Check if the specified analysis needs to be recomputed (based on the dependent analyses).
	 * 
	 * @param name the name of the analysis to check
	 * 
	 * @return <code>true</code> if the analysis does not need to be rerun.
	 */
	public boolean isUpToDate(String name) {

		EnsembleAnalysis analysis = getAnalysis(name);
		boolean upToDate = true;

		ProjectBase projBase;
		String projectName, runName;

		// Labelled so that the first stale element ends the check across all projects.
		projectsLoop:

		/* for all projects included in this ensemble */
		for (final ProjectBase iBase : analysis.getProjects()) {

			projBase = iBase;

			// Any missing or unexecuted project means the analysis is not up to date.
			if (projBase == null || projBase.isExecuted() != true) {
				return false;
			}

			projectName = projBase.getName();
			runName = analysis.getRunName();

			// The analysis run name is passed as the type argument, so it must match one of the
			// Messages strings checked in getResults.
			ElementStore results = getResults(projectName, runName);

			BasinProxy basinProxy = project.getBasinProxy(projBase.getBasinName());
			MetFile metProxy = project.getMetProxy(projBase.getMetName());

			BasinModel basin = basinProxy.acquire();
			MeteorologicModel met = metProxy.acquireModel();

			ModelPair pair = ModelPair.of(basin, met);

			try {
				List<BasinElement> elements = basin.listElements(ElementType.UNSPECIFIED);

				/* one map of elements by name, sorted with the data sort comparator, shared by all elements */
				Optional<TreeMap<String, BasinElement>> elementsByNameHolder = Optional.of(new TreeMap<>(DataPaths.getSortComparator()));

				/* for all elements in this project */
				for (BasinElement element : elements) {

					/* get 2 or 3 timestamps, depending upon the element type */
					ZonedDateTime resultsTime = results.getElementTime(element.getName());
					ZonedDateTime modTime = element.getTimeFor(resultsTime, true, elementsByNameHolder);

					if (element.getElementType().equals(ElementType.SUBBASIN)) {
						ZonedDateTime metModTime = met.getModifiedTimeOf(element.getName());
						if (metModTime != null && metModTime.isAfter(modTime)) {
							modTime = metModTime;
						}
					}

					ZonedDateTime analysisModTime = projBase.getLastModified();
					if (analysisModTime.isAfter(modTime)) {
						modTime = analysisModTime;
					}

					// Same rule as getPointStates: a results time equal to the latest modification
					// still counts as current.
					if (!resultsTime.isBefore(modTime)) {
						continue;
					} else {
						upToDate = false;
						break projectsLoop;
					}
				}

			} finally {
				pair.close();
				basinProxy.release();
				metProxy.release();
			}

		} /* end of projectsLoop */

		return upToDate;
	}

	static final Logger LOGGER = Logger.getLogger(EnsembleAnalysisManager.class.getName());
	private EnsembleAnalysisListener listener;

	/**
	 * Starts following an analysis added to the project.
	 *
	 * @param analysis the analysis
	 */
	public void addAnalysis(EnsembleAnalysis analysis) {
		addProjectListener(analysis);
	}

	/**
	 * Stops following an analysis removed from the project.
	 *
	 * @param analysis the analysis
	 */
	public void removeAnalysis(EnsembleAnalysis analysis) {
		removeProjectListener(analysis.getComputeType(), analysis.getDisplayName());
	}

	/**
	 * Same as {@link #getPointStates(String)}.
	 */
	public List<ElementInfo> getEnsembleElements(String eaName) {
		return getPointStates(eaName);
	}

	/**
	 * Same as {@link #getPointResults(String, String)}.
	 */
	public EnsembleElementAccess getEnsembleAccess(String analysisName, String pointName) {
		return getPointResults(analysisName, pointName);
	}
}
