/*
 * Tracks whether frequency analysis results are current, answering status queries and reacting to
 * project events. Queries find an analysis by name through the project's frequency analysis
 * manager. They compare a stored computation time against the latest of three times: the element's
 * modified time, the met model's time for a subbasin, and the analysis's last-modified time.
 * Results count as current when they were computed no earlier than that latest time. Basin and met
 * models are acquired through proxies and released in finally blocks. Modified, executed and
 * status events each queue an update task or a clear task on the task runner.
 */
package hms.results;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DataStatusManager 
  extends ProjectEventSource
{
  /**
   * Created in the constructor on the analysis manager; dispose releases it and then sets it to
   * null.
   */
  private FrequencyAnalysisListener listener = null;
  

  public DataStatusManager(Project project)
  {
    super(project);
    this.listener = new FrequencyAnalysisListener(getFrequencyAnalysisManager(), this);
    // Registers each analysis that exists at construction time, so its events reach the notify
    // overrides below.
    for (FrequencyAnalysis frequencyAnalysis : getFrequencyAnalysisManager().getAnalyses()) {
      addProjectListener(frequencyAnalysis);
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    
    this.listener.dispose();
    this.listener = null;
  }
  
  private FrequencyAnalysisManager getFrequencyAnalysisManager()
  {
    return this.project.getFrequencyAnalysisManager();
  }
  

  public FrequencyAnalysis getAnalysis(String analysisName)
  {
    return getFrequencyAnalysisManager().getAnalysis(analysisName);
  }
  

  /**
   * Returns false when the analysis is missing or not executed, when no analysis point matches, or
   * when the element is not in the basin model. Otherwise the reference time is the latest of the
   * element's modified time, the subbasin met time and the analysis's last-modified time. Example:
   * computed at 10:00, element modified at 09:00 and analysis modified at 11:00 give a reference
   * of 11:00, so the result is false.
   */
  public boolean isDataCurrent(String analysisName, String pairName, String frequencyMethod, String elementName)
  {
    FrequencyAnalysis analysis = getAnalysis(analysisName);
    if ((analysis == null) || (!analysis.isExecuted())) {
      return false;
    }
    // The cast assumes the analysis keeps its data in a FrequencyDataSet.
    FrequencyDataSet dataStore = (FrequencyDataSet)getDataSet(analysisName);
    
    AnalysisPoint point = analysis.findElementByPair(frequencyMethod, pairName);
    if (point == null) {
      return false;
    }
    BasinProxy basinProxy = this.project.getBasinProxy(point.getBasinModelName());
    MetFile metProxy = this.project.getMetProxy(point.getMetModelName());
    
    // The models are acquired before the try, so the finally block releases the pair and both
    // proxies on every exit from it, including the early false return for a missing element.
    BasinModel model = basinProxy.acquire();
    MeteorologicModel metModel = metProxy.acquireModel();
    ModelPair pair = ModelPair.create(model, metModel);
    try {
      BasinElement element = model.getElement(elementName);
      if (element == null) {
        return false;
      }
      
      ZonedDateTime computationTime = dataStore.getComputationTime(frequencyMethod, elementName, pairName);
      // Passes an empty path map here, whereas getStatuses and the update task pass one shared map
      // for all elements.
      ZonedDateTime date = element.getModifiedTime(computationTime, true, Optional.empty());
      // Only subbasins take the met model's time into account; a null met time leaves the date
      // unchanged.
      if (element.getElementType().equals(ElementType.SUBBASIN)) {
        ZonedDateTime metTime = metModel.getModifiedTimeOf(element.getName());
        if ((metTime != null) && 
          (metTime.isAfter(date)))
        {
          date = metTime;
        }
      }
      
      if (analysis.getLastModified().isAfter(date)) {
        date = analysis.getLastModified();
      }
      
      boolean isUpToDate = true;
      
      // Equal times count as current; only a computation strictly earlier than the reference time
      // marks the data stale.
      if (computationTime.isBefore(date)) {
        isUpToDate = false;
      }
      
      return isUpToDate;
    }
    finally {
      pair.release();
      basinProxy.release();
      metProxy.release();
    }
  }
  

  /**
   * Casts the event source to FrequencyAnalysis, so it assumes every event comes from an analysis.
   * An analysis that is executed and up to date gets an update task that re-checks each element.
   * Any other state gets a clear task that marks the elements not current. Either task runs
   * asynchronously through TaskRunner after the superclass has handled the event.
   */
  @Override
  protected void notifyModified(final ProjectBase project, ZonedDateTime date)
  {
    super.notifyModified(project, date);
    final FrequencyAnalysis frequencyAnalysis = (FrequencyAnalysis)project;
    
    if ((frequencyAnalysis.isExecuted()) && (frequencyAnalysis.isUpToDate())) {
      TaskRunner.submit(new FrequencyUpdateTask(this, frequencyAnalysis));
    }
    else {
      TaskRunner.submit(new FrequencyClearTask(this, frequencyAnalysis));
    }
  }
  

  /**
   * Makes the same choice between update and clear tasks as notifyModified, here for an execution
   * event.
   */
  @Override
  protected void notifyExecuted(final ProjectBase project, ZonedDateTime date)
  {
    super.notifyExecuted(project, date);
    final FrequencyAnalysis frequencyAnalysis = (FrequencyAnalysis)project;
    
    if ((frequencyAnalysis.isExecuted()) && (frequencyAnalysis.isUpToDate()))
    {
      TaskRunner.submit(new FrequencyUpdateTask(this, frequencyAnalysis));
    }
    else {
      TaskRunner.submit(new FrequencyClearTask(this, frequencyAnalysis));
    }
  }
  

  /**
   * Makes the same choice between update and clear tasks as notifyModified, here for a status
   * event.
   */
  @Override
  protected void notifyStatus(final ProjectBase project)
  {
    super.notifyStatus(project);
    final FrequencyAnalysis frequencyAnalysis = (FrequencyAnalysis)project;

    if ((frequencyAnalysis.isExecuted()) && (frequencyAnalysis.isUpToDate())) {
      TaskRunner.submit(new FrequencyUpdateTask(this, frequencyAnalysis));
    }
    else {
      TaskRunner.submit(new FrequencyClearTask(this, frequencyAnalysis));
    }
  }
  

  /**
   * Returns UNSPECIFIED whenever getValidResult yields null, including the cases where it has
   * posted a warning.
   */
  public ElementType getElementType(String analysisName, String pairName, String frequencyMethod, String result, boolean executedOnly)
  {
    ResultData resultData = getValidResult(analysisName, pairName, frequencyMethod, result, executedOnly);
    if (resultData != null) {
      return resultData.getElementType();
    }
    return ElementType.UNSPECIFIED;
  }
  
  public boolean isEnabled(String analysisName)
  {
    // An unknown analysis name gives false, as does an analysis that has not been executed.
    FrequencyAnalysis a = getFrequencyAnalysisManager().getAnalysis(analysisName);
    
    return (a != null) && (a.isExecuted());
  }
  
  /**
   * Builds one ElementResult for the analysis point's element and each descendant it collects,
   * ordered by the basin model's sort order. An element gets NOT_AVAILABLE without a stored
   * result. It gets IS_CURRENT when its compute time is not before the latest of its modified
   * time, subbasin met time and analysis last-modified time, and OUT_OF_DATE otherwise. A null
   * point, or a point whose element is not in the model, gives an empty list.
   */
  public List<ElementResult> getStatuses(String analysisName, AnalysisPoint analysisPoint)
  {
    List<ElementResult> results = new ArrayList<ElementResult>();
    FrequencyAnalysis analysis = getAnalysis(analysisName);
    if (analysisPoint != null) {
      BasinProxy basinProxy = this.project.getBasinProxy(analysisPoint.getBasinModelName());
      MetFile metProxy = this.project.getMetProxy(analysisPoint.getMetModelName());
      
      BasinModel model = basinProxy.acquire();
      MeteorologicModel metModel = metProxy.acquireModel();
      ModelPair pair = ModelPair.create(model, metModel);
      try {
        BasinElement element = model.getElement(analysisPoint.getElementName());
        if (element != null) {
          // the analysis point element together with all elements it collects
          Set<BasinElement> descendantElements = new TreeSet(new BasinElementComparator(model));
          // The TreeSet uses the model's comparator, so an element reached twice is listed once.
          descendantElements.add(element);
          element.collectDescendants(descendantElements, false, true);
          List orderedElements = orderByName(descendantElements, model.getSettings().getSortOrder());
          // The same map instance goes to every element's getModifiedTime call in the loop below.
          Optional dssPathNameMap = Optional.of(new TreeMap(DataPaths.getPathComparator()));
          

          FrequencyDataSet dataSet = (FrequencyDataSet)getDataSet(analysisName);
          for (BasinElement e : (List<BasinElement>) orderedElements) {
            String e_Name = e.getName();
            ElementType e_type = e.getElementType();
            ElementResult result = new ElementResult(e_Name, e_type, e.isActive());
            // Results are keyed by the analysis point's element name, the current element's name
            // and the point's AEP.
            ResultData res = dataSet.getResult(analysisPoint.getElementName(), e_Name, analysisPoint.getAep());
            if (res != null) {
              ZonedDateTime lastComputed = res.getComputeTime();
              ZonedDateTime modifiedTime = e.getModifiedTime(lastComputed, true, dssPathNameMap);
              if (e_type.equals(ElementType.SUBBASIN)) {
                ZonedDateTime metTime = metModel.getModifiedTimeOf(e.getName());
                if ((metTime != null) && 
                  (metTime.isAfter(modifiedTime)))
                {
                  modifiedTime = metTime;
                }
              }
              
              // A change to the analysis after an element was computed marks that element out of
              // date.
              if (analysis.getLastModified().isAfter(modifiedTime)) {
                modifiedTime = analysis.getLastModified();
              }
              
              // Equal times count as current.
              if (!lastComputed.isBefore(modifiedTime)) {
                result.setStatus(ResultsStatus.IS_CURRENT);
              } else {
                result.setStatus(ResultsStatus.OUT_OF_DATE);
              }
            }
            else {
              result.setStatus(ResultsStatus.NOT_AVAILABLE);
            }
            results.add(result);
          }
        }
      }
      finally {
        pair.release();
        basinProxy.release();
        metProxy.release();
      }
    }
    return results;
  }
  
  /**
   * The pairName argument is not used; the lookup passes only the analysis name and frequency
   * method, and the result must exist and be available.
   */
  public boolean isDataValid(String analysisName, String pairName, String frequencyMethod) {
    ResultData res = findResult(analysisName, frequencyMethod, true);
    if (res == null) {
      return false;
    }
    if (!res.isAvailable()) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns null for an unknown analysis name; callers in this package cast the result to
   * FrequencyDataSet.
   */
  public ElementStore getDataSet(String analysisName)
  {
    // The analysis lookup runs while holding lock, and the lock is released even if the lookup
    // throws.
    this.lock.lock();
    try {
      FrequencyAnalysis analysis = getAnalysis(analysisName);
      return (analysis == null) ? null : analysis.getDataSet();
    } finally {
      this.lock.unlock();
    }
  }
  
  public ResultData findResult(String analysisName, String valueId, boolean warn)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Runs its checks in order and returns null at the first one that fails: unknown analysis
   * (warning 14752, always posted), analysis not executed, no point for the pair (warning 14754,
   * always posted), no results in the data set, no stored result (warning 14750, posted only when
   * displayWarning is true), result not available. The executed, has-results and available checks
   * run only when displayWarning is true. Passing false therefore returns any stored result,
   * whether or not it is current, which hasResults relies on.
   */
  public ResultData getValidResult(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning)
  {
    FrequencyAnalysis analysis = getAnalysis(analysisName);
    
    if (analysis == null) {
      ErrorProcessor.notifyError(14752, new Object[] { analysisName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    if ((displayWarning) && (!analysis.isExecuted())) {
      return null;
    }
    if (analysis.findElementByPair(pairName, result) == null) {
      ErrorProcessor.notifyError(14754, new Object[] { pairName, analysisName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    FrequencyDataSet dataSet = analysis.getDataSet();
    if ((displayWarning) && (!dataSet.hasResults())) {
      return null;
    }
    ResultData res = dataSet.getResult(pairName, frequencyMethod, result);
    if (res == null) {
      if (displayWarning)
        ErrorProcessor.notifyError(14750, new Object[] { frequencyMethod, pairName, analysisName }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    if ((displayWarning) && (!res.isAvailable())) {
      return null;
    }
    return res;
  }
  

  /**
   * Returns null for an unknown analysis; otherwise returns whatever time the data set holds for
   * that method, result and pair.
   */
  public ZonedDateTime getTime(String analysisName, String pairName, String frequencyMethod, String result)
  {
    ZonedDateTime time = null;
    FrequencyAnalysis analysis = getAnalysis(analysisName);
    if (analysis != null) {
      time = analysis.getDataSet().getComputationTime(frequencyMethod, result, pairName);
    }
    return time;
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData findResultData(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData getResults(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData loadResults(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData lookup(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getElementType(String, String, String, String, boolean)}.
   */
  public ElementType findElementType(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getElementType(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getTime(String, String, String, String)}.
   */
  public ZonedDateTime getExecutionTime(String analysisName, String pairName, String frequencyMethod, String result) {
    return getTime(analysisName, pairName, frequencyMethod, result);
  }

  /**
   * @return true when the analysis holds a result for the element, current or not
   */
  public boolean hasExecutionData(String analysisName, String pairName, String frequencyMethod, String result) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, false) != null;
  }

  /**
   * @return true when the analysis holds a result for the element, current or not
   */
  public boolean hasResults(String analysisName, String pairName, String frequencyMethod, String result) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, false) != null;
  }

  /**
   * Tells listeners whether an element's results in an analysis are still current, as a status
   * check found.
   *
   * @param analysis the analysis
   * @param tableName not used; the analysis has one table of elements
   * @param elementName the element
   * @param current true when the element's results are current
   */
  public void setDataCurrent(FrequencyAnalysis analysis, String tableName, String elementName, boolean current) {
    // Only the analysis and the flag reach notifyChanged, so listeners cannot tell which element
    // the call concerned.
    notifyChanged(analysis, current);
  }

  /**
   * Checks the statuses of an analysis's elements again, as after it was executed.
   *
   * @param analysis the analysis
   */
  public void refreshProject(FrequencyAnalysis analysis) {
    // Goes through notifyExecuted with the last execution time, so it queues an update or clear
    // task the same way an execution event does.
    notifyExecuted(analysis, analysis.getLastExecuted());
  }

  /**
   * Tells listeners that an analysis was computed.
   *
   * @param type the kind of compute; analyses are FREQUENCY_ANALYSIS
   * @param analysisName the analysis's name
   */
  public void notifyComputed(ComputeType type, String analysisName) {
    // The compute type is not consulted, and an unknown analysis name is ignored without a
    // warning.
    FrequencyAnalysis analysis = getAnalysis(analysisName);
    if (analysis != null) {
      notifyProjectChange(analysis);
    }
  }

  /**
   * Same as {@link #getAnalysis(String)}.
   */
  public FrequencyAnalysis getFrequencyAnalysis(String analysisName) {
    return getAnalysis(analysisName);
  }

  /**
   * Same as {@link #getStatuses(String, AnalysisPoint)}.
   */
  public List<ElementResult> getFrequencyElements(String analysisName, AnalysisPoint analysisPoint) {
    return getStatuses(analysisName, analysisPoint);
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData getFrequencyResults(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }

  /**
   * Same as {@link #getValidResult(String, String, String, String, boolean)}.
   */
  public ResultData getFrequencyResult(String analysisName, String pairName, String frequencyMethod, String result, boolean displayWarning) {
    return getValidResult(analysisName, pairName, frequencyMethod, result, displayWarning);
  }
}
