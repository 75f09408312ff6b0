package hms.results;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetFile;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Manager for depth-area analysis results.
 */
public class DepthAreaManager extends ProjectEventSource
{
	// Private Data
	private DepthAreaListener listener;


	/**
	 * Initializes a new depth-area results manager.
	 * 
	 * @param project Project whose analyses are tracked
	 */
	public DepthAreaManager(Project project)
	{
		// Java requires the base constructor to run first, before the listener and the
		// per-analysis registration below.
		super(project);
		
		// The listener forwards analyses added later to addProjectListener, so analyses created
		// after this constructor are tracked too.
		this.listener = new DepthAreaListener(this, project.getDepthAreaAnalysisManager(), this);

		// Registers the analyses that already exist; the listener only sees additions made from
		// now on.
		for (DepthAreaAnalysis analysis :
			project.getDepthAreaAnalysisManager().getAnalyses())
		{
			addProjectListener(analysis);
		}
	}


	/**
	 * Clean up.
	 */
	@Override
	public void dispose()
	{
		// The null check makes dispose safe to call twice. The listener is disposed and dropped
		// before the base class cleans up.
		if (this.listener != null)
		{
			this.listener.dispose();
			this.listener = null;
		}

		super.dispose();
	}


	/**
	 * Gets a list containing the names of the points included in the current state of an analysis.
	 * 
	 * @param analysisName - The name of the analysis whose results are sought. 
	 */
	public List<String> getElementNames(String analysisName)
	{
		// Never returns null. The list is empty when the analysis is not found (a warning is
		// posted) or when it has no points.
		List<String> names = new ArrayList<String>();
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if (analysis == null)
		{
			ErrorProcessor.notifyError(14752, new Object[] {analysisName},
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		else
		{
			List<AnalysisPoint> analysisPoints = analysis.getPoints();
			if (analysisPoints != null)
			{
				for (AnalysisPoint analysisPoint : analysisPoints)
				{
					names.add(analysisPoint.getName());
				}
			}
		}
		return names;
	}


	/**
	 * Gets the data store holding results for the data in the current state of an analysis.
	 * 
	 * @param analysisName - The name of the analysis whose results are sought. 
	 */
	public ElementStore getElementData(String analysisName)
	{
		// getDepthAreaElement may load a different analysis through the analysis manager, so the
		// lookup and store access happen under lock.
		lock.lock();
		try
		{
			DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
			return (analysis == null) ? null : analysis.getDssStore();
		}
		finally
		{
			lock.unlock();
		}
	}


	/**
	 * Gets a list of calculable results from an analysis point in the current state of an analysis.
	 * 
	 * @param analysisName The name of the analysis. 
	 * @param pointName The point within the analysis. 
	 * @return List<ElementResult> - includes both Basin and Subbasin elements
	 */
	public List<ElementResult> getElementResults(String analysisName, String pointName)
	{
		// Returns an empty list if the analysis or point is not found, or if the point's name is
		// not in the basin model. Otherwise it holds one entry for the point element and one for
		// each collected child.
		List<ElementResult> results = new ArrayList<>();
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if (analysis == null)
		{
			ErrorProcessor.notifyError(14752, new Object[] {analysisName},
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return results;
		}

		AnalysisPoint analysisPoint = analysis.findPoint(pointName);
		if (analysisPoint != null)
		{
			BasinProxy basinProxy = project.getBasinProxy(analysis.getBasinName());
			MetFile metProxy = project.getMetProxy(analysis.getMetName());
			try
			{
				BasinModel basinModel = basinProxy.acquire();

				BasinElement basinElement = basinModel.findBasinElement(analysisPoint.getName());
				if (basinElement != null)
				{
					// The point element is added first so it appears in the results alongside its
					// children; the comparator also decides which elements count as duplicates.
					TreeSet<BasinElement> children = new TreeSet(new BasinElementComparator(basinModel));
					children.add(basinElement);
					basinElement.collectChildren(children, false, true);

					List<BasinElement> orderedChildren = orderByName(children,
						basinModel.getOrdering().getNames());

					// A single reference map is shared by every adjustTime call in the loop below.
					Optional<Map<String, String>> reference = Optional.of(new TreeMap<>(DataPaths.getSortOrder()));

					MeteorologicModel metModel = metProxy.acquireModel();
					ModelPair models = ModelPair.of(basinModel, metModel);

					// Assumes the analysis store is a DssDataStore; getElementData returns the
					// analysis's getDssStore().
					DssDataStore elementData = (DssDataStore)getElementData(analysisName);

					for (BasinElement child : orderedChildren)
					{
						String elementName = child.getName();
						ElementType elementType = child.getElementType();
						ElementResult elementResult = new ElementResult(elementName, elementType,
							child.isEnabled());

						ResultData childResult = elementData.getElementResult(pointName, elementName);
						if (childResult != null)
						{
							ZonedDateTime runTime = childResult.getComputeTime();
							// The effective modification time is the latest of the element's
							// adjusted time, the met time (subbasins only) and the analysis time.
							// Example: a run at 10:00 with an element at 09:00 and met at 10:30 is
							// OUT_OF_DATE. Equal times count as current.
							ZonedDateTime lastModified = child.adjustTime(runTime, true, reference);
							if (elementType.equals(ElementType.SUBBASIN))
							{
								// Met model changes for the subbasin must also be older than the run
								ZonedDateTime metTime = metModel.getModifiedTimeOf(child.getName());
								if ((metTime != null) && metTime.isAfter(lastModified))
								{
									lastModified = metTime;
								}
							}
							// the encapsulating object's lastModified time must be equal to, or
							// greater than these
							if (analysis.getLastModified().isAfter(lastModified))
							{
								lastModified = analysis.getLastModified();
							}
							if (!runTime.isBefore(lastModified))
							{
								elementResult.setStatus(ResultsStatus.IS_CURRENT);
							}
							else
							{
								elementResult.setStatus(ResultsStatus.OUT_OF_DATE);
							}
						}
						else
						{
							// No stored result for this point/element pair.
							elementResult.setStatus(ResultsStatus.NOT_AVAILABLE);
						}
						results.add(elementResult);
					}
					models.close();
				}
			}
			finally
			{
				// Both proxies are released even when acquiring or comparing throws.
				basinProxy.release();
				metProxy.release();
			}
		}
		return results;
	}


	/**
	 * Returns the analysis with the given name, loading it if it is not the current one.
	 * 
	 * @param name Name of the element to return
	 */
	public DepthAreaAnalysis getDepthAreaElement(String name)
	{
		// Reuses the current analysis only when its name matches under the DataPaths path matcher;
		// otherwise it loads by name. The result may be null, and every caller checks for that.
		DepthAreaAnalysis result;
		try
		{
			result = project.getDepthAreaAnalysisManager().getCurrentAnalysis();
			if (result == null)
			{
				// Not Loaded?
				result = project.getDepthAreaAnalysisManager().loadAnalysis(name, false);
			}
			else if (!DataPaths.getPathMatcher().equals(result.getName(), name))
			{
				// Another analysis is loaded.
				result = project.getDepthAreaAnalysisManager().loadAnalysis(name, false);
			}
		}
		catch (ClassCastException ex)
		{
			// Specified generic element name not of correct type.
			result = project.getDepthAreaAnalysisManager().loadAnalysis(name, true);
		}
		return result;
	}


	/**
	 * Gets the type of ElementResults.
	 * 
	 * @param PointName Name of the Point within the analysis. 
	 * @param elementName Name of the element within the Analysis. 
	 * @param checkStatus True to ensure the val is up to date, false to just find it.
	 * @return Type of the result's element, or ElementType.UNSPECIFIED if there is no result.
	 */
	public ElementType getElementType(String analysisName, String PointName, String elementName,
		boolean checkStatus)
	{
		// Also UNSPECIFIED when checkStatus filters the result out, for example when the analysis
		// is not executed.
		ResultData basinElementResult = getBasinElementResult(analysisName, PointName, elementName, checkStatus);
		if (basinElementResult != null)
		{
			return basinElementResult.getElementType();
		}
		return ElementType.UNSPECIFIED;
	}


	// Checks whether the named analysis exists and has been executed.
	public boolean isActive(String analysisName)
	{
		// True only when the analysis is found and has been executed.
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if ((analysis != null) && analysis.isExecuted())
		{
			return true;
		}
		return false;
	}


	public boolean isAvailable(String analysisName, String pointName, String elementName)
	{
		// True only when the analysis is found and executed; a missing analysis also posts a
		// warning.
		boolean result = true;

		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if (analysis == null)
		{
			ErrorProcessor.notifyError(14752, new Object[] {analysisName},
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			result = false;
		}
		else if (!analysis.isExecuted())
		{
			result = false;
		}
		return result;
	}


	/**
	 * Gets the result associated with a basin element.
	 * 
	 * @param analysisName The name of the analysis. 
	 * @param pointName The point within the analysis. 
	 * @param elementName The name of the Basin or Subbasin element within the run. 
	 * @param checkStatus True to ensure the val is up to date, false to just find it.
	 * @return BasinElementResult - includes both Basin and Subbasin elements
	 */
	public ResultData getBasinElementResult(String analysisName, String pointName, String elementName,
		boolean checkStatus)
	{
		
		// With checkStatus false, null means the analysis, point or result is missing. With
		// checkStatus true, the analysis must also be executed, the store editable and the result
		// usable. The missing-result warning is posted only in that mode.
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);

		if (analysis == null)
		{
			ErrorProcessor.notifyError(14752, new Object[] {analysisName},
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		if (checkStatus && !analysis.isExecuted())
		{
			return null;
		}
		
		if (analysis.findPoint(pointName) == null)
		{
			ErrorProcessor.notifyError(14754,
				new Object[] {pointName, analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}

		DssDataStore elementStore = analysis.getDssStore();
		if (checkStatus && !elementStore.isEditable())
		{
			return null;
		}

		ResultData result = elementStore.getElementResult(pointName, elementName);
		if (result == null)
		{
			if (checkStatus)
			{
				ErrorProcessor.notifyError(14750,
					new Object[] {elementName, pointName, analysisName}, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			}
			return null;
		}
		if (checkStatus && !result.isAvailable())
		{
			return null;
		}
		return result;
	}


	public ZonedDateTime getCompletionTime(String analysisName, String pointName, String elementName)
	{
		// Null unless the analysis is found and up to date. The time is the analysis-wide
		// completion time.
		ZonedDateTime time = null;
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if (analysis != null && analysis.isUpToDate())
		{
			time = analysis.getCompletionTime();
		}
		return time;
	}


	public boolean isCurrent(String analysisName, String pointName, String elementName)
	{
		// Uses the same currency rule as getElementResults, but with no reference map. False when
		// the analysis is not executed or the element is not in the basin model.
		boolean result = false;
		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);
		if (analysis != null && analysis.isExecuted())
		{
			DssDataStore  elementData = (DssDataStore)getElementData(analysisName);

			BasinProxy bProxy = project.getBasinProxy(analysis.getBasinName());
			MetFile mProxy = project.getMetProxy(analysis.getMetName());

			BasinModel model = bProxy.acquire();
			MeteorologicModel mModel = mProxy.acquireModel();
			ModelPair models = ModelPair.of(model, mModel);

			try
			{
				BasinElement e = model.findBasinElement(elementName);
				if (e != null)
				{
					ZonedDateTime runTime = elementData.getCompletionTime(pointName, elementName);
					ZonedDateTime lastModified = e.adjustTime(runTime, true, Optional.empty());
	
					ElementType type = e.getElementType();
					if (type.equals(ElementType.SUBBASIN))
					{
						// Met model changes for the subbasin must also be older than the run
						ZonedDateTime metTime = mModel.getModifiedTimeOf(e.getName());
						if (metTime != null && metTime.isAfter(lastModified))
						{
							lastModified = metTime;
						}
					}
					// the encapsulating object's lastModified time must be equal to, or
					// greater than these
					if (analysis.getLastModified().isAfter(lastModified))
					{
						lastModified = analysis.getLastModified();
					}
					if (!runTime.isBefore(lastModified))
					{
						result = true;
					}
				}
			}
			finally
			{
				// The model pair is closed before the proxies that supplied its models are
				// released.
				models.close();
				bProxy.release();
				mProxy.release();
			}
		}
		return result;
	}


	/**
	 * Tests all run elements to determine whether one or more of them is out-of-date with respect to
	 * its configuration and the subbasins upon which it depends.
	 * <p>
	 * Note that in this test a result is considered current if it is equivalent in time to the
	 * depends on time.
	 * 
	 * @param analysisName The name of the analysis. 
	 * @return True if all results are current.
	 */
	public boolean hasOutOfDateResults(String analysisName)
	{
		// Starts true and becomes false at the first point element whose run time is earlier than
		// its effective modification time. It is also false when the analysis is missing or not
		// executed. Points absent from the basin model are skipped.
		boolean result = true;

		DepthAreaAnalysis analysis = getDepthAreaElement(analysisName);

		if (analysis != null && analysis.isExecuted())
		{
			DssDataStore elementData = (DssDataStore)getElementData(analysisName);

			BasinProxy basinProxy = project.getBasinProxy(analysis.getBasinName());
			MetFile metProxy = project.getMetProxy(analysis.getMetName());

			BasinModel basinModel = basinProxy.acquire();
			MeteorologicModel metModel = metProxy.acquireModel();
			ModelPair models = ModelPair.of(basinModel, metModel);
	
			try
			{
				for (AnalysisPoint analysisPoint : analysis.getPoints())
				{
					BasinElement basinElement = basinModel.findBasinElement(analysisPoint.getName());
					if (basinElement != null)
					{
						// The completion time is looked up with the point name used as both the
						// point and the element.
						ZonedDateTime runTime = elementData.getCompletionTime(analysisPoint.getName(),
							analysisPoint.getName());
						ZonedDateTime lastModified = basinElement.adjustTime(runTime, true, Optional.empty());
			
						ElementType type = basinElement.getElementType();
		
						if (type.equals(ElementType.SUBBASIN))
						{
							// Met model changes for the subbasin must also be older than the run
							ZonedDateTime metTime = metModel.getModifiedTimeOf(basinElement.getName());
							if (metTime != null && metTime.isAfter(lastModified))
							{
								lastModified = metTime;
							}
						}
						// the encapsulating object's lastModified time must be equal to, or
						// greater than these
						if (analysis.getLastModified().isAfter(lastModified))
						{
							lastModified = analysis.getLastModified();
						}
						if (runTime.isBefore(lastModified))
						{
							result = false;
							break;
						}
					}
				}
			}
			finally
			{
				models.close();
				basinProxy.release();
				metProxy.release();
			}
		}
		else
		{
			result = false;
		}
		return result;
	}


	/**
	 * Responds to a change in the modification time of the element.
	 * 
	 * @param element Element whose modification time has changed.
	 * @param elementModifiedTime Modification time of the element.
	 */
	@Override
	protected void notifyModified(ProjectBase element, ZonedDateTime elementModifiedTime) {
		// Assumes only DepthAreaAnalysis elements are registered. An executed, up-to-date analysis
		// is announced and then rechecked; any other analysis gets a failure task.
		DepthAreaAnalysis analysis = ((DepthAreaAnalysis)element);
		if(element.isExecuted() && element.isUpToDate()) {
			this.notifyChanged(element, true);
			TaskRunner.submit(new DepthAreaComputeTask(this, analysis));
		} else {
			TaskRunner.submit(new DepthAreaFailureTask(this, analysis));
		}
	}

	
	/**
	 * Responds to addition of a new element.
	 * 
	 * @param element Added element.
	 */
	@Override
	protected void notifyStatus(ProjectBase element) {
		// Same rule as notifyModified.
		DepthAreaAnalysis analysis = ((DepthAreaAnalysis)element);
		if(element.isExecuted() && element.isUpToDate()) {
			this.notifyChanged(element, true);
			TaskRunner.submit(new DepthAreaComputeTask(this, analysis));
		} else {
			TaskRunner.submit(new DepthAreaFailureTask(this, analysis));
		}
	}


	/**
	 * Responds to a change in the time of the element.
	 * 
	 * @param element Element whose time has changed.
	 * @param time    New time of the element.
	 */
	@Override
	protected void notifyExecuted(ProjectBase element, ZonedDateTime time) {
		// Same rule as notifyModified.
		DepthAreaAnalysis analysis = ((DepthAreaAnalysis)element);
		if(element.isExecuted() && element.isUpToDate()) {
			this.notifyChanged(element, true);
			TaskRunner.submit(new DepthAreaComputeTask(this, analysis));
		} else {
			TaskRunner.submit(new DepthAreaFailureTask(this, analysis));
		}
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData findResult(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData getResults(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData loadResults(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData lookup(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData getResultData(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData findResultData(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElementType(String, String, String, boolean)}.
	 */
	public ElementType findElementType(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getElementType(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getCompletionTime(String, String, String)}.
	 */
	public ZonedDateTime getExecutionTime(String analysisName, String pointName, String elementName) {
		return getCompletionTime(analysisName, pointName, elementName);
	}

	/**
	 * Same as {@link #isAvailable(String, String, String)}.
	 */
	public boolean hasExecutionData(String analysisName, String pointName, String elementName) {
		return isAvailable(analysisName, pointName, elementName);
	}

	/**
	 * Same as {@link #isAvailable(String, String, String)}.
	 */
	public boolean hasResults(String analysisName, String pointName, String elementName) {
		return isAvailable(analysisName, pointName, elementName);
	}

	/**
	 * Same as {@link #isActive(String)}.
	 */
	public boolean hasResults(String analysisName) {
		return isActive(analysisName);
	}

	/**
	 * Same as {@link #getElementNames(String)}.
	 */
	public List<String> listElements(String analysisName) {
		return getElementNames(analysisName);
	}

	/**
	 * Tells listeners that an analysis changed its status.
	 *
	 * @param analysis the analysis
	 */
	public void notifyResultsChanged(DepthAreaAnalysis analysis) {
		notifyProjectChange(analysis);
	}

	/**
	 * Tells listeners whether an element's results at a point of an analysis are still current, as
	 * a status check found.
	 *
	 * @param analysis the analysis
	 * @param pointName the point
	 * @param elementName the element
	 * @param current true when the element's results are current
	 */
	public void updateResultStatus(DepthAreaAnalysis analysis, String pointName, String elementName, boolean current) {
		notifyChanged(analysis, current);
	}

	/**
	 * Same as {@link #getElementNames(String)}.
	 */
	public List<String> getDepthAreaNames(String analysisName) {
		return getElementNames(analysisName);
	}

	/**
	 * Same as {@link #getElementResults(String, String)}.
	 */
	public List<ElementResult> getDepthAreaElements(String analysisName, String pointName) {
		return getElementResults(analysisName, pointName);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData getDepthAreaResults(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getBasinElementResult(String, String, String, boolean)}.
	 */
	public ResultData getDepthAreaResult(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getBasinElementResult(analysisName, pointName, elementName, checkStatus);
	}

	/**
	 * Same as {@link #getElementType(String, String, String, boolean)}.
	 */
	public ElementType getDepthAreaElementType(String analysisName, String pointName, String elementName, boolean checkStatus) {
		return getElementType(analysisName, pointName, elementName, checkStatus);
	}
}
