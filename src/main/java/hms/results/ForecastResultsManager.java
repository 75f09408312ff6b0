/*
 * Answers result queries for forecast alternatives and keeps their per-element status current by
 * rechecking it on TaskRunner tasks. Queries look an alternative up by name through the project's
 * forecast manager and then read its results store. Each staleness check acquires basin and
 * meteorologic models and pairs them. For each element it compares the compute time with the
 * latest of the element's modified time, the met time for subbasins, the upstream time from
 * computeStartTime and the alternative's last modified time, releasing the models in finally. One
 * ForecastEventDispatcher per alternative turns events into tasks that call the notify methods
 * here. notifyModified, notifyStatus and onReachAdded route every compute to ForecastUpdateTask
 * when checkPath and canCompute accept its simulation variant, and to ForecastFallbackTask
 * otherwise.
 */
package hms.results;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;
import hms.util.DateTimes;
import hms.util.TaskRunner;

import java.io.File;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * project, lock and projectListeners are inherited from ProjectEventSource and are used here
 * without being declared.
 */
public class ForecastResultsManager extends ProjectEventSource {

  /**
   * Field initializers run after super(project), so project is already set when getListeners() is
   * called here.
   */
  private ForecastListener forecastListener = new ForecastListener(this, this.getListeners(), this);

  public ForecastResultsManager(Project project) {
    super(project);
    // Registers a dispatcher for each alternative that exists at construction; alternatives added
    // later arrive through forecastListener's onReachAdded.
    Iterator iterator = this.getListeners().getAlternatives().iterator();

    while (iterator.hasNext()) {
      ForecastAlternative alternative = (ForecastAlternative) iterator.next();
      this.addProjectListener(alternative);
    }

  }

  /**
   * Detaching forecastListener stops alternative additions and removals from reaching this manager.
   */
  @Override
  public void dispose() {
    // The base class is disposed first, then the listener is detached and dropped, so no further
    // additions or removals reach addProjectListener or removeResults.
    super.dispose();
    this.forecastListener.detach();
    this.forecastListener = null;
  }

  @Override
  protected void addProjectListener(ProjectBase projectElement) {
    // The cast requires a ForecastAlternative; any other project element throws
    // ClassCastException.
    ForecastEventDispatcher dispatcher = new ForecastEventDispatcher(this, (ForecastAlternative) projectElement, this);
    this.projectListeners.add(dispatcher);
  }

  /**
   * Builds one ElementResult per basin element in the network's sorted order. The status is
   * IS_CURRENT when the compute time is not before the latest modified time, OUT_OF_DATE when it
   * is, and NOT_AVAILABLE when the store has no record. An unknown alternative is reported as a
   * warning and yields an empty list. Upstream start times from computeStartTime are not taken
   * into account here.
   */
  public List<ElementResult> copyDssRecords(String alternativeName, String variantName) {
    List results = new ArrayList();
    ForecastAlternative alternative = this.checkPath(alternativeName);
    if (alternative == null) {
      Object[] args = new Object[]{alternativeName};
      ErrorProcessor.notifyError(15051, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return results;
    }
    // The basin proxy is found by the alternative's run name and the met proxy by its run
    // description.
    BasinProxy basinProxy = this.project.getBasinProxy(alternative.getRunName());
    MetFile metProxy = this.project.getMetProxy(alternative.getRunDescription());
    ModelPair modelPair = null;

    try {
      BasinModel basinModel = basinProxy.acquire();
      MeteorologicModel metModel = metProxy.acquireModel();
      modelPair = ModelPair.create(basinModel, metModel);
      ForecastResults forecastResults = (ForecastResults) this.getResults(alternativeName, variantName);
      List elements = basinModel.getNetwork().getSortedElements();
      // One name-ordered map is passed to every getModifiedTime call in the loop, so values one
      // call stores are visible to the next.
      Optional modifiedTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
      Iterator iterator = elements.iterator();

      // The outer while runs exactly once: the inner loop walks all elements and the break
      // follows.
      while (true) {
        while (iterator.hasNext()) {
          BasinElement element = (BasinElement) iterator.next();
          String elementName = element.getName();
          ElementType elementType = element.getElementType();
          ElementResult elementResult = new ElementResult(elementName, elementType, element.isEnabled());
          ResultData resultData = forecastResults.findElement(elementName);
          if (resultData != null) {
            // For example, with a compute at 10:00, an element modified at 09:00, met data at
            // 09:30 and the alternative at 10:30, the latest is 10:30 and the status is
            // OUT_OF_DATE. Equal times count as current because the test is not isBefore.
            ZonedDateTime computeTime = resultData.getComputeTime();
            ZonedDateTime modifiedTime = element.getModifiedTime(computeTime, true, modifiedTimes);
            if (elementType.equals(ElementType.SUBBASIN)) {
              ZonedDateTime metModifiedTime = metModel.getModifiedTimeOf(element.getName());
              if (metModifiedTime != null && metModifiedTime.isAfter(modifiedTime)) {
                modifiedTime = metModifiedTime;
              }
            }

            if (alternative.getLastModified().isAfter(modifiedTime)) {
              modifiedTime = alternative.getLastModified();
            }

            if (!computeTime.isBefore(modifiedTime)) {
              elementResult.setStatus(ResultsStatus.IS_CURRENT);
            } else {
              elementResult.setStatus(ResultsStatus.OUT_OF_DATE);
            }
          } else {
            elementResult.setStatus(ResultsStatus.NOT_AVAILABLE);
          }

          results.add(elementResult);
        }

        break;
      }
    } finally {
      // The pair is disposed only if it was created; both proxies are released even when acquire
      // or create throws.
      if (modelPair != null) {
        modelPair.dispose();
      }
      basinProxy.release();
      metProxy.release();
    }

    return results;
  }

  /**
   * Only a check: true when the alternative exists and accepts the variant path. Nothing is
   * renamed.
   */
  public boolean renameElement(String alternativeName, String variantName) {
    ForecastAlternative alternative = this.getListeners().getAlternative(alternativeName);
    return alternative != null && alternative.checkPath(variantName);
  }

  /**
   * elementName is not read; the result depends only on the alternative existing and accepting the
   * variant path, and an unknown alternative is reported as a warning.
   */
  public boolean isEnabled(String alternativeName, String variantName, String elementName) {
    int i = 1;
    ForecastAlternative alternative = this.checkPath(alternativeName);
    boolean enabled;
    if (alternative == null) {
      Object[] args = new Object[]{alternativeName};
      ErrorProcessor.notifyError(15051, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      enabled = false;
    } else {
      enabled = alternative.checkPath(variantName);
    }

    return enabled;
  }

  /**
   * Returns the latest modified time that affects element, or DateTimes.minDateTime when none is
   * found. A subbasin, reach or reservoir first uses its own time from the alternative and returns
   * at once when that is after computeTime. Otherwise upstream elements are scanned in comparator
   * order, and the scan stops as soon as the latest time passes computeTime. Example: compute at
   * 12:00, own 11:00, upstream 11:30 then 13:00, and the result is 13:00 with no further elements
   * read.
   */
  protected ZonedDateTime computeStartTime(ZonedDateTime computeTime, ForecastAlternative alternative, BasinElement element, Optional<Map<String, ZonedDateTime>> modifiedTimes) {
    ZonedDateTime latest = DateTimes.minDateTime;
    ZonedDateTime elementTime;
    if (element.getElementType().equals(ElementType.SUBBASIN) || element.getElementType().equals(ElementType.REACH) || element.getElementType().equals(ElementType.RESERVOIR)) {
      elementTime = alternative.getElementModifiedTime(computeTime, element.getName(), modifiedTimes);
      if (elementTime != null) {
        latest = elementTime;
      }
    }

    try {
      // A null computeTime makes isAfter throw NullPointerException; it is logged and the upstream
      // scan still runs.
      if (latest.isAfter(computeTime)) {
        return latest;
      }
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    }

    // Sources, junctions, diversions and sinks carry no times of their own and are skipped.
    TreeSet collected = new TreeSet(new BasinElementComparator());
    // Upstream elements are gathered into a TreeSet, so each appears once, in
    // BasinElementComparator order.
    element.addUpstreamElements(collected, false, true);
    Iterator iterator = collected.iterator();

    while (iterator.hasNext()) {
      BasinElement other = (BasinElement) iterator.next();
      if (!other.getElementType().equals(ElementType.SOURCE) && !other.getElementType().equals(ElementType.JUNCTION) && !other.getElementType().equals(ElementType.DIVERSION) && !other.getElementType().equals(ElementType.SINK)) {
        elementTime = alternative.getElementModifiedTime(computeTime, other.getName(), modifiedTimes);
        if (elementTime.isAfter(latest)) {
          latest = elementTime;
        }

        try {
          if (latest.isAfter(computeTime)) {
            break;
          }
        } catch (NullPointerException e) {
          Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
      }
    }

    return latest;
  }

  /**
   * With report false, only a missing alternative or a missing element record returns null, and
   * the variant path, hasResults and availability checks are skipped. With report true, each of
   * those checks can return null. A missing element is then warned with error 15050 when
   * variantName is non-empty and error 15052 when it is null or empty. A missing alternative is
   * warned either way.
   */
  public ResultData getRecord(String alternativeName, String variantName, String elementName, boolean report) {
    ForecastAlternative alternative = this.checkPath(alternativeName);
    if (alternative == null) {
      Object[] args = new Object[]{alternativeName};
      ErrorProcessor.notifyError(15051, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    } else if (report && !alternative.checkPath(variantName)) {
      return null;
    } else {
      ForecastResults forecastResults = (ForecastResults) alternative.getDataStore(variantName);
      if (report && !forecastResults.hasResults()) {
        return null;
      } else {
        ResultData resultData = forecastResults.findElement(elementName);
        if (resultData == null) {
          if (report) {
            if (variantName != null && variantName.length() != 0) {
              Object[] args = new Object[]{elementName, alternativeName, variantName};
              ErrorProcessor.notifyError(15050, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
              Object[] args = new Object[]{elementName, alternativeName};
              ErrorProcessor.notifyError(15052, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
          }

          return null;
        } else {
          return report && !resultData.isAvailable() ? null : resultData;
        }
      }
    }
  }

  /**
   * Null when the alternative is unknown or has no compute of that name; nothing is reported.
   */
  public ZonedDateTime getRecordTime(String alternativeName, String variantName, String elementName) {
    ZonedDateTime time = null;
    ForecastAlternative alternative = this.checkPath(alternativeName);
    if (alternative != null && alternative.findCompute(variantName) != null) {
      time = alternative.getDataStore(variantName).getElementTime(elementName);
    }

    return time;
  }

  public ElementType getRecordType(String alternativeName, String variantName, String elementName, boolean report) {
    ResultData resultData = this.getRecord(alternativeName, variantName, elementName, report);
    // UNSPECIFIED stands for no record, under the same report rules as getRecord.
    return resultData != null ? resultData.getElementType() : ElementType.UNSPECIFIED;
  }

  /**
   * False when the alternative is unknown, the variant path fails, no compute of that name exists
   * or the basin has no such element. Otherwise it compares the element's compute time with the
   * latest of its own modified time, the met time for a subbasin, computeStartTime and the
   * alternative's last modified time.
   */
  public boolean isCurrent(String alternativeName, String variantName, String elementName) {
    boolean current = false;
    ForecastAlternative alternative = this.checkPath(alternativeName);
    if (alternative != null && alternative.checkPath(variantName) && alternative.findCompute(variantName) != null) {
      // The basin proxy is found by run name and the met proxy by met model name.
      BasinProxy basinProxy = this.project.getBasinProxy(alternative.getRunName());
      MetFile metProxy = this.project.getMetProxy(alternative.getMetModelName());
      ModelPair modelPair = null;

      try {
        BasinModel basinModel = basinProxy.acquire();
        MeteorologicModel metModel = metProxy.acquireModel();
        modelPair = ModelPair.create(basinModel, metModel);
        BasinElement element = basinModel.getElement(elementName);
        if (element == null) {
          // This early return still runs the finally below, so the models and proxies are
          // released.
          return false;
        }

        ZonedDateTime computeTime = alternative.getDataStore(variantName).getElementTime(elementName);
        Optional modifiedTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
        // Separate maps for modified and start times, so the two kinds of values are never mixed
        // in one map.
        Optional startTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
        ZonedDateTime modifiedTime = element.getModifiedTime(computeTime, true, modifiedTimes);
        if (element.getElementType().equals(ElementType.SUBBASIN)) {
          ZonedDateTime metModifiedTime = metModel.getModifiedTimeOf(element.getName());
          if (metModifiedTime != null && metModifiedTime.isAfter(modifiedTime)) {
            modifiedTime = metModifiedTime;
          }
        }

        ZonedDateTime startTime = this.computeStartTime(computeTime, alternative, element, startTimes);
        if (startTime != null && startTime.isAfter(modifiedTime)) {
          modifiedTime = startTime;
        }

        if (alternative.getLastModified().isAfter(modifiedTime)) {
          modifiedTime = alternative.getLastModified();
        }

        // Equal times count as current; only a compute time strictly before the latest change
        // makes it stale.
        if (!computeTime.isBefore(modifiedTime)) {
          current = true;
        }
      } finally {
        if (modelPair != null) {
          modelPair.dispose();
        }
        basinProxy.release();
        metProxy.release();
      }

      return current;
    } else {
      return current;
    }
  }

  /**
   * True only when every element of the basin is current under the same rules as isCurrent. It is
   * false for an unknown alternative or a rejected variant path, and false at the first stale
   * element.
   */
  public boolean notifyChange(String alternativeName, String variantName) {
    boolean current = true;
    ForecastAlternative alternative = this.checkPath(alternativeName);
    if (alternative != null && alternative.checkPath(variantName)) {
      ElementStore results = this.getResults(alternativeName, variantName);
      // The basin proxy is found by basin model name and the met proxy by met model name.
      BasinProxy basinProxy = this.project.getBasinProxy(alternative.getBasinModelName());
      MetFile metProxy = this.project.getMetProxy(alternative.getMetModelName());
      ModelPair modelPair = null;

      scan:
      {
        try {
          BasinModel basinModel = basinProxy.acquire();
          MeteorologicModel metModel = metProxy.acquireModel();
          modelPair = ModelPair.create(basinModel, metModel);
          List elements = basinModel.getElementsOfType(ElementType.UNSPECIFIED);
          Optional modifiedTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
          Optional startTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
          Iterator iterator = elements.iterator();

          while (true) {
            if (!iterator.hasNext()) {
              // break scan leaves the labeled block after the finally and skips the return inside
              // it, reaching the last return; the plain break further down leaves only the loop.
              // Both paths return current.
              break scan;
            }

            BasinElement element = (BasinElement) iterator.next();
            ZonedDateTime computeTime = results.getElementTime(element.getName());
            ZonedDateTime modifiedTime = element.getModifiedTime(computeTime, true, modifiedTimes);
            if (element.getElementType().equals(ElementType.SUBBASIN)) {
              ZonedDateTime metModifiedTime = metModel.getModifiedTimeOf(element.getName());
              if (metModifiedTime != null && metModifiedTime.isAfter(modifiedTime)) {
                modifiedTime = metModifiedTime;
              }
            }

            ZonedDateTime startTime = this.computeStartTime(computeTime, alternative, element, startTimes);
            if (startTime != null && startTime.isAfter(modifiedTime)) {
              modifiedTime = startTime;
            }

            if (alternative.getLastModified().isAfter(modifiedTime)) {
              modifiedTime = alternative.getLastModified();
            }

            // the first out-of-date element makes the whole result out of date
            if (computeTime.isBefore(modifiedTime)) {
              current = false;
              break;
            }
          }
        } finally {
          if (modelPair != null) {
            modelPair.dispose();
          }
          basinProxy.release();
          metProxy.release();
        }

        return current;
      }
    } else {
      current = false;
    }

    return current;
  }

  /**
   * lock serializes lookups. variantName is not used; the alternative's store comes from
   * getDataStore2.
   */
  public ElementStore getResults(String alternativeName, String variantName) {
    this.lock.lock();

    try {
      ForecastAlternative alternative = this.checkPath(alternativeName);
      // The cast requires the alternative's store to be a ForecastResults.
      return (ForecastResults) alternative.getDataStore2();
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  protected void notifyVariantChanged(ProjectBase projectElement, RunVariant variant, ZonedDateTime time) {
    // The base class receives this as an execution at time; then only the changed variant is
    // queued, as an update or a fallback task.
    super.notifyExecuted(projectElement, time);
    ForecastAlternative alternative = (ForecastAlternative) projectElement;
    RunVariant currentVariant = variant;
    if (alternative.checkPath(variant.getSimulationVariant()) && alternative.canCompute(variant.getSimulationVariant())) {
      TaskRunner.submit(new ForecastUpdateTask(this, alternative, currentVariant));
    } else {
      TaskRunner.submit(new ForecastFallbackTask(this, alternative, variant));
    }

  }

  @Override
  protected void notifyExecuted(ProjectBase projectElement, ZonedDateTime time) {
    super.notifyExecuted(projectElement, time);
    ForecastAlternative alternative = (ForecastAlternative) projectElement;
    // Only the compute named by the empty string is rechecked.
    RunVariant variant = alternative.findCompute("");
    // Without both a basin model and a met model no update can run, so the fallback task is queued
    // instead.
    if (!alternative.hasBasinModel() || !alternative.hasMetModel()) {
      TaskRunner.submit(new ForecastFallbackTask(this, alternative, variant));
      return;
    }

    TaskRunner.submit(new ForecastUpdateTask(this, alternative, variant));
  }

  @Override
  protected void notifyModified(ProjectBase projectElement, ZonedDateTime time) {
    super.notifyModified(projectElement, time);
    ForecastAlternative alternative = (ForecastAlternative) projectElement;
    // Every compute of the alternative gets its own task, each chosen by the same checkPath and
    // canCompute test on its simulation variant.
    Iterator iterator = alternative.getComputes().iterator();

    while (iterator.hasNext()) {
      RunVariant variant = (RunVariant) iterator.next();
      if (alternative.checkPath(variant.getSimulationVariant()) && alternative.canCompute(variant.getSimulationVariant())) {
        TaskRunner.submit(new ForecastUpdateTask(this, alternative, variant));
      } else {
        TaskRunner.submit(new ForecastFallbackTask(this, alternative, variant));
      }
    }

  }

  /**
   * Same per-compute routing as notifyModified, run after the result writer is set.
   */
  @Override
  protected void notifyStatus(ProjectBase projectElement) {
    super.notifyStatus(projectElement);
    ForecastAlternative alternative = (ForecastAlternative) projectElement;
    Iterator iterator = alternative.getComputes().iterator();

    while (iterator.hasNext()) {
      RunVariant variant = (RunVariant) iterator.next();
      if (alternative.checkPath(variant.getSimulationVariant()) && alternative.canCompute(variant.getSimulationVariant())) {
        TaskRunner.submit(new ForecastUpdateTask(this, alternative, variant));
      } else {
        TaskRunner.submit(new ForecastFallbackTask(this, alternative, variant));
      }
    }

  }

  /**
   * Reached from ListChangedTask. Unlike the other notify methods it has no base-class step; it
   * only queues one task per compute.
   */
  protected void onReachAdded(ProjectBase projectElement) {
    ForecastAlternative alternative = (ForecastAlternative) projectElement;
    Iterator iterator = alternative.getComputes().iterator();

    while (iterator.hasNext()) {
      RunVariant variant = (RunVariant) iterator.next();
      if (alternative.checkPath(variant.getSimulationVariant()) && alternative.canCompute(variant.getSimulationVariant())) {
        TaskRunner.submit(new ForecastUpdateTask(this, alternative, variant));
      } else {
        TaskRunner.submit(new ForecastFallbackTask(this, alternative, variant));
      }
    }

  }

  /**
   * Returns the project's forecast manager, the source of alternatives by name.
   */
  private ForecastManager getListeners() {
    return this.project.getForecastManager();
  }

  /**
   * Plain lookup by name with no reporting; the callers decide whether a missing alternative is
   * warned.
   */
  public ForecastAlternative checkPath(String alternativeName) {
    return this.getListeners().getAlternative(alternativeName);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData findResult(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData loadResults(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData lookup(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData getResultData(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecordType(String, String, String, boolean)}.
   */
  public ElementType findElementType(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecordType(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecordType(String, String, String, boolean)}.
   */
  public ElementType getElementType(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecordType(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecordTime(String, String, String)}.
   */
  public ZonedDateTime getExecutionTime(String alternativeName, String variantName, String elementName) {
    return getRecordTime(alternativeName, variantName, elementName);
  }

  /**
   * @return true when the alternative holds results for the element, current or not
   */
  public boolean hasExecutionData(String alternativeName, String variantName, String elementName) {
    return getRecord(alternativeName, variantName, elementName, false) != null;
  }

  /**
   * @return true when the alternative holds results for the element, current or not
   */
  public boolean hasResults(String alternativeName, String variantName, String elementName) {
    return getRecord(alternativeName, variantName, elementName, false) != null;
  }

  /**
   * Tells listeners whether an element's results in a compute of an alternative are still
   * current, as a status check found.
   *
   * @param alternative the alternative
   * @param variantName the compute
   * @param elementName the element
   * @param current true when the element's results are current
   */
  public void setResultsCurrent(ForecastAlternative alternative, String variantName, String elementName, boolean current) {
    // variantName and elementName are not passed on; listeners learn only the alternative and the
    // flag.
    notifyChanged(alternative, current);
  }

  /**
   * The alternative has a new compute, so the status of every compute of it is checked again.
   *
   * @param alternative the alternative
   * @param runName the name of the new compute
   */
  public void runNameChanged(ForecastAlternative alternative, String runName) {
    notifyStatus(alternative);
  }

  /**
   * Deletes the results files of a removed alternative, one per compute, from the results
   * directory.
   *
   * @param type the kind of results; only forecast results are kept here
   * @param directory the alternative's model directory, which names its results files
   */
  public void removeResults(ComputeType type, String directory) {
    if (type != ComputeType.FORECAST) {
      return;
    }
    // For example, directory Dam matches FOR_Dam.results and FOR_Dam_2.results but not
    // FOR_Dam2.results.
    String prefix = "FOR_" + directory;
    File[] files = new File(DataPaths.getResultsDirectory()).listFiles((folder, name) -> name.endsWith(".results")
        && (name.equals(prefix + ".results") || name.startsWith(prefix + "_")));
    // listFiles returns null when the results directory is missing or cannot be listed, and then
    // nothing is deleted.
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  /**
   * Same as {@link #copyDssRecords(String, String)}.
   */
  public List<ElementResult> getForecastElements(String alternativeName, String variantName) {
    return copyDssRecords(alternativeName, variantName);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData getForecastResults(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecord(String, String, String, boolean)}.
   */
  public ResultData getForecastResult(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecord(alternativeName, variantName, elementName, report);
  }

  /**
   * Same as {@link #getRecordType(String, String, String, boolean)}.
   */
  public ElementType getForecastElementType(String alternativeName, String variantName, String elementName, boolean report) {
    return getRecordType(alternativeName, variantName, elementName, report);
  }
}
