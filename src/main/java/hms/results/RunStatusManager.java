/*
 * Tracks the optimization trials of a project and answers questions about their results: whether
 * an element's data exist or are current, when they were computed, and what status each element of
 * a trial has. Results are reached through openItem, which creates an OptimizationResultsFile for
 * a trial under the shared lock, and getRecord with its many aliases adds readiness checks on top.
 * Project events about a trial submit a StatusRefreshTask when the trial is executed and up to
 * date, otherwise a ClearStatusTask, and those tasks report back through setItemStatus, which
 * sends change notices to listeners.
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
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class RunStatusManager extends ProjectEventSource {

    /**
     * These field initializers run after super(project) returns, so they read project as the
     * superclass constructor left it.
     */
    private final OptimizationManager optimizationManager = project.getOptimizationManager();

    /**
     * Keeps trial listeners in step with the manager's list of trials; it is disposed and set to
     * null in dispose.
     */
    private OptimizationStatusListener listener = new OptimizationStatusListener(this, optimizationManager, this);
    /**
     * Read once at construction; trials added later arrive through the listener instead.
     */
    private final List<OptimizationAnalysis> items = optimizationManager.getAnalyses();

    public RunStatusManager(Project project) {
        super(project);
        // Existing trials get their project listeners here; later ones get them through
        // OptimizationStatusListener.onAdded.
        for (OptimizationAnalysis item : items) {
            addProjectListener(item);
        }
    }

    @Override
    public void dispose() {
        // After this the listener's owner is null, so its handlers only log warnings.
        super.dispose();
        listener.dispose();
        listener = null;
    }

    public OptimizationAnalysis findItem(String runName) {
        // Null for an unknown run name.
        return optimizationManager.findAnalysis(runName);
    }

    /**
     * Runs under lock. Returns null with warning 13400 for an unknown run name. With loadData
     * set, also returns null while the analysis is neither executed nor executing. Otherwise
     * returns a new results file on every call.
     */
    public OptimizationResultsFile openItem(final String runName, boolean loadData) {
        // The shared lock from the superclass serialises file creation with openStore.
        lock.lock();
        try {
            OptimizationAnalysis item = findItem(runName);
            if (item == null) {
                // Warning 13400 names the run and goes to the display list.
                Object[] errorInfo = {runName};
                ErrorProcessor.notifyError(13400, errorInfo,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                return null;
            }
            // Without loadData a file is returned even for a trial that has never run.
            if (loadData && !item.isExecuted() && !item.isExecuting()) {
                return null;
            }
            return new OptimizationResultsFile(item);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike openItem this runs without the lock and reports only executed, not executing.
     */
    public boolean isItemEnabled(String runName) {
        OptimizationAnalysis item = findItem(runName);
        if (item == null) {
            Object[] errorInfo = {runName};
            ErrorProcessor.notifyError(13400, errorInfo,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return false;
        }
        return item.isExecuted();
    }

    public boolean isDataReady(String runName, String elementName) {
        boolean ok = true;
        // Passes loadData false, so a record counts only when it is found and reports itself
        // available.
        ResultData record = getRecord(runName, elementName, false);
        if (record == null) {
            ok = false;
        } else if (!record.isAvailable()) {
            ok = false;
        }
        return ok;
    }

    /**
     * UNSPECIFIED when the trial or element is not found or, with openData, when the data are not
     * ready.
     */
    public ElementType getElementType(String runName, String elementName, boolean openData) {
        ResultData record = getRecord(runName, elementName, openData);
        if (record != null) {
            return record.getElementType();
        }
        return ElementType.UNSPECIFIED;
    }

    /**
     * Null when the trial is unknown or not up to date. Objective elements are read straight from
     * the store; any other element is read only when one of the trial's basin elements reports
     * data for it, else null.
     */
    public ZonedDateTime getDataTime(final String runName, final String elementName) {
        ZonedDateTime ret = null;
        OptimizationAnalysis item = findItem(runName);
        if (item == null) {
            return null;
        }
        if (!item.isUpToDate()) {
            return null;
        }
        // Objective names are checked first, so an objective element skips the basin lookup.
        if (item.getObjectiveNames().contains(elementName)) {
            // openStore skips the executed check; being up to date was checked above.
            ElementStore results = openStore(runName);
            ret = results.getElementTime(elementName);
        } else {
            BasinProxy basin = project.getBasinProxy(item.getBasinName());
            try {
                BasinModel basinModel = basin.acquire();
                List<BasinElement> all = item.findBasinElements(basinModel);
                for (BasinElement record : all) {
                    // Only the first matching basin element matters; the store time is read by
                    // element name alone.
                    if (record.hasDataFor(elementName)) {
                        ElementStore results = openStore(runName);
                        ret = results.getElementTime(elementName);
                        break;
                    }
                }
            } finally {
                basin.release();
            }
        }
        return ret;
    }

    /**
     * True only when the stored compute time is not earlier than the latest of the element's
     * adjusted time, its meteorologic modification time (subbasins only) and the trial's last
     * modification. Example: data at 10:00, element adjusted to 09:00 and trial modified at 10:30
     * gives false.
     */
    public boolean isDataCurrent(final String runName, final String elementName) {
        boolean ret = false;
        OptimizationAnalysis item = findItem(runName);
        if (item == null) {
            return false;
        }
        if (!item.isExecuted()) {
            return false;
        }
        ElementStore results = openStore(runName);
        // The basin and meteorologic proxies are looked up by the trial's proxy names, and their
        // models stay acquired until the finally block.
        BasinProxy basin = project.getBasinProxy(item.getBasinProxyName());
        MetFile met = project.getMetProxy(item.getMetProxyName());
        BasinModel basinModel = basin.acquire();
        MeteorologicModel metModel = met.acquireModel();
        ModelPair models = ModelPair.of(basinModel, metModel);
        try {
            List<BasinElement> all = item.findBasinElements(basinModel);
            for (BasinElement record : all) {
                // The lookup by name gives the same result on every pass; the loop only waits for
                // a basin element that reports data for elementName and stops at the first one.
                BasinElement element = basinModel.findElement(elementName);
                if (record != null && element != null && record.hasDataFor(elementName)) {
                    // Compute time stored for the element in the trial's results.
                    ZonedDateTime dataTime = results.getElementTime(elementName);
                    ZonedDateTime elementTime;
                    // No path map is passed here, unlike getStatusList and StatusRefreshTask.
                    elementTime = element.adjustTime(dataTime, true, Optional.empty());
                    if (element.getElementType().equals(ElementType.SUBBASIN)) {
                        ZonedDateTime modifiedTime = metModel.getModifiedTimeOf(element.getName());
                        if (modifiedTime != null && modifiedTime.isAfter(elementTime)) {
                            elementTime = modifiedTime;
                        }
                    }
                    if (item.getLastModified().isAfter(elementTime)) {
                        elementTime = item.getLastModified();
                    }
                    // Equal times count as current.
                    if (!dataTime.isBefore(elementTime)) {
                        ret = true;
                    }
                    break;
                }
            }
        } finally {
            // The model pair is released before the two proxies.
            models.release();
            basin.release();
            met.release();
        }
        return ret;
    }

    /**
     * With loadData false only the trial must exist; with it true the trial must be executed or
     * executing, its file ready and the element available. Null on any failed step.
     */
    public ResultData getRecord(final String optName, final String element, boolean loadData) {
        OptimizationResultsFile file = openItem(optName, loadData);
        if (file == null) {
            return null;
        }
        if (loadData && !file.isReady()) {
            return null;
        }
        ResultData record = file.findElement(element);
        // Without loadData a missing element is silent; error 13401 only appears when data were
        // requested.
        if (record == null) {
            if (loadData) {
                Object[] errorInfo = {optName, element};
                ErrorProcessor.notifyError(13401, errorInfo,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            return null;
        }
        if (loadData && !record.isAvailable()) {
            return null;
        }
        return record;
    }

    /**
     * Skips the executed check. openItem takes lock again on this thread, which relies on lock
     * being reentrant.
     */
    public ElementStore openStore(String manager) {
        // The results file is returned as its ElementStore view; getStatusList casts it back.
        lock.lock();
        try {
            return openItem(manager, false);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every event source is treated as a trial; a refresh runs only for an executed, up-to-date
     * trial, otherwise all its statuses are cleared. notifyExecuted and notifyStatus apply the
     * same rule.
     */
    @Override
    protected void notifyModified(ProjectBase item, ZonedDateTime duration) {
        super.notifyModified(item, duration);
        OptimizationAnalysis op = (OptimizationAnalysis) item;
        if (op.isExecuted() && op.isUpToDate()) {
            TaskRunner.submit(new StatusRefreshTask(RunStatusManager.this, op));
        } else {
            TaskRunner.submit(new ClearStatusTask(RunStatusManager.this, op));
        }
    }

    @Override
    protected void notifyExecuted(ProjectBase item, ZonedDateTime duration) {
        super.notifyExecuted(item, duration);
        OptimizationAnalysis op = (OptimizationAnalysis) item;
        if (op.isExecuted() && op.isUpToDate()) {
            TaskRunner.submit(new StatusRefreshTask(RunStatusManager.this, op));
        } else {
            TaskRunner.submit(new ClearStatusTask(RunStatusManager.this, op));
        }
    }

    @Override
    protected void notifyStatus(ProjectBase item) {
        super.notifyStatus(item);
        OptimizationAnalysis op = (OptimizationAnalysis) item;
        if (op.isExecuted() && op.isUpToDate()) {
            TaskRunner.submit(new StatusRefreshTask(RunStatusManager.this, op));
        } else {
            TaskRunner.submit(new ClearStatusTask(RunStatusManager.this, op));
        }
    }

    /**
     * Builds one entry per element the trial covers, expanded and put in the basin configuration's
     * name order. An element with no record is NOT_AVAILABLE; otherwise it is IS_CURRENT when its
     * compute time is not before the latest of its adjusted time, the subbasin's meteorologic
     * modification time and the trial's last modification, else OUT_OF_DATE.
     */
    public List<ElementResult> getStatusList(String runName) {
        List<ElementResult> ret = new ArrayList<>();
        OptimizationAnalysis analysis = findItem(runName);
        // A trial with no element names yields an empty list without touching any model.
        if (analysis.getDistinctElementNames().isEmpty()) {
            return ret;
        }
        BasinProxy basin = project.getBasinProxy(analysis.getBasinProxyName());
        MetFile met = project.getMetProxy(analysis.getMetProxyName());
        try {
            BasinModel basinModel = basin.acquire();
            List<BasinElement> basinElements = analysis.findBasinElements(basinModel);
            Set<BasinElement> elements = analysis.expandElements(basinElements, basinModel);
            List<BasinElement> all = new ArrayList<>(elements);
            all = orderByName(all, basinModel.getConfig().getNames());
            // A sorted copy of the data path map, handed to adjustTime for each element.
            Optional<Map<String, String>> pathMap = Optional.of(new TreeMap<>(DataPaths.getPathMap()));
            MeteorologicModel metModel = met.acquireModel();
            ModelPair models = ModelPair.of(basinModel, metModel);
            // The cast is needed because openStore returns the ElementStore type while findElement
            // is called on the file.
            OptimizationResultsFile results = (OptimizationResultsFile) openStore(runName);
            for (BasinElement element : all) {
                String name = element.getName();
                ElementType type = element.getElementType();
                ElementResult elementStatus = new ElementResult(name, type, element.isEnabled());
                ResultData record = results.findElement(name);
                if (record != null) {
                    ZonedDateTime dataTime = record.getComputeTime();
                    // Example: compute time 08:00, adjusted time 07:00 and trial modified at 09:00
                    // make the element OUT_OF_DATE.
                    ZonedDateTime elementTime = element.adjustTime(dataTime, true, pathMap);
                    if (type.equals(ElementType.SUBBASIN)) {
                        ZonedDateTime modifiedTime = metModel.getModifiedTimeOf(element.getName());
                        if (modifiedTime != null && modifiedTime.isAfter(elementTime)) {
                            elementTime = modifiedTime;
                        }
                    }
                    if (analysis.getLastModified().isAfter(elementTime)) {
                        elementTime = analysis.getLastModified();
                    }
                    // Equal times count as current, matching isDataCurrent and StatusRefreshTask.
                    if (!dataTime.isBefore(elementTime)) {
                        elementStatus.setStatus(ResultsStatus.IS_CURRENT);
                    } else {
                        elementStatus.setStatus(ResultsStatus.OUT_OF_DATE);
                    }
                } else {
                    elementStatus.setStatus(ResultsStatus.NOT_AVAILABLE);
                }
                ret.add(elementStatus);
            }
            models.release();
        } finally {
            basin.release();
            met.release();
        }
        return ret;
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData findResult(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData getResults(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData loadResults(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData lookup(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData getResultData(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData findResultData(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getElementType(String, String, boolean)}.
     */
    public ElementType findElementType(String runName, String elementName, boolean openData) {
        return getElementType(runName, elementName, openData);
    }

    /**
     * Same as {@link #openItem(String, boolean)}.
     */
    public OptimizationResultsFile get(String runName, boolean loadData) {
        return openItem(runName, loadData);
    }

    /**
     * Same as {@link #openItem(String, boolean)}.
     */
    public OptimizationResultsFile getResults(String runName, boolean loadData) {
        return openItem(runName, loadData);
    }

    /**
     * Same as {@link #getDataTime(String, String)}.
     */
    public ZonedDateTime getExecutionTime(String runName, String elementName) {
        return getDataTime(runName, elementName);
    }

    /**
     * Same as {@link #isDataReady(String, String)}.
     */
    public boolean hasExecutionData(String runName, String elementName) {
        return isDataReady(runName, elementName);
    }

    /**
     * Same as {@link #isDataReady(String, String)}.
     */
    public boolean hasResults(String runName, String elementName) {
        return isDataReady(runName, elementName);
    }

    /**
     * Tells listeners whether an element's results in a trial are still current, as a status
     * check found.
     *
     * @param item the trial
     * @param tableName not used; trials have one table of elements
     * @param elementName the element
     * @param current true when the element's results are current
     */
    public void setItemStatus(OptimizationAnalysis item, String tableName, String elementName, boolean current) {
        // Only the trial and the flag reach listeners; the table and element names are not passed
        // on.
        notifyChanged(item, current);
    }

    /**
     * Tells listeners that a trial's results are gone, as the trial was removed.
     *
     * @param analysis the removed trial
     */
    public void unregisterAnalysis(OptimizationAnalysis analysis) {
        // Same notice that a not-current status gives, for the whole trial.
        notifyChanged(analysis, false);
    }

    /**
     * Same as {@link #findItem(String)}.
     */
    public OptimizationAnalysis getOptimization(String runName) {
        return findItem(runName);
    }

    /**
     * @return the settings of the trial's searches as its results file holds them, or null when
     *         the file cannot be opened
     */
    public OptimizationSettings getOptimizationParams(String runName, boolean loadData) {
        // Passes loadData through, so with true an unrun trial also gives null.
        OptimizationResultsFile file = openItem(runName, loadData);
        return file == null ? null : file.getOptimizer();
    }

    /**
     * Same as {@link #getStatusList(String)}.
     */
    public List<ElementResult> getOptimizationTrials(String runName) {
        return getStatusList(runName);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData getOptimizationResults(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getRecord(String, String, boolean)}.
     */
    public ResultData getTrialResult(String runName, String elementName, boolean loadData) {
        return getRecord(runName, elementName, loadData);
    }

    /**
     * Same as {@link #getElementType(String, String, boolean)}.
     */
    public ElementType getOptimizationElementType(String runName, String elementName, boolean loadData) {
        return getElementType(runName, elementName, loadData);
    }
}
