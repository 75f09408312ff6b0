package hms.model.forecast;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.VersionInfo;
import hms.model.ElementType;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.results.ForecastResults;
import hms.util.DateTimeUtil;
import hms.util.StringUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forecast alternative definition.
 */
public class ForecastAlternative extends ProjectBase implements Comparable {
    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());
    /**
     * the name of the forecast alternative
     */
    private String name;
    private String description;
    /**
     * name corresponds to a basin model in dataStore
     * can be the empty string, indicating that there is not a model selected
     */
    private String basinModelName;
    private String meteorologyName;
    /**
     * Guards basinModelName and meteorologyName. Their accessors take this lock rather than the
     * object monitor used by the synchronized accessors, so holding one does not exclude the
     * other.
     */
    private final ReentrantLock lock2 = new ReentrantLock();
    private LocalDateTime forecastTime;
    private final TimeWindow timeWindow;
    private final SaveStateSettings saveStateSettings;
    private String alternativeId;
    private String alternativeName;
    private String outputName;
    private String lossRateZoneName;
    private String transformZoneName;
    private String baseflowZoneName;
    private String routingZoneName;
    private String snowZoneName;
    final ZonalOptimization forecastOptimizer;
    private ModelLink basinLink;
    private ModelLink controlLink;
    private ModelLink grid2Link;
    private Map<CacheKey, ParameterAdjustment> adjustmentsTertiary;
    private Map<CacheKey, ParameterAdjustment> adjustmentsQuaternary;
    private Map<CacheKey, ParameterAdjustment> reservoirAdjustments;
    private Map<CacheKey, ParameterAdjustment> adjustmentsSeventh;
    private Map<CacheKey, ParameterAdjustment> adjustmentsTenth;
    /**
     * Hash for performing Adjustment-type Lookup
     */
    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> adjustmentsByType;
    private final ReentrantLock elementLock;
    private Map<String, ElementState> elementStates;
    private Map<String, RouteGroup> fileListeners;
    /*
     * Soil moisture adjustments for each element/layer entry
     */
    private Map<EntryKey, SoilMoistureAdjustment> soilMoistureAdjustments;
    private List<ElementSetting> elementSettings;
    private List<BasinElement> elements;
    @Deprecated
    private String legacyName;
    private String dssFileName;
    private String runName;
    private boolean saveSpatialResults;
    private int spatialResultsInterval;
    private Basin2 basinCache;
    private BasinModel basinModel;
    private String version;
    private boolean modified;
    private BasinListener basinListeners;
    private ControlListener controlListeners;
    private ElementListener listener;
    private ReachListener reachListeners;
    final List<OutflowTracker> blendingElements;
    final List<ModelEntry> baseflowList;
    private JunctionListener junctionListeners;
    private ReservoirListener reservoirListeners;
    private DiversionListener diversionListeners;
    private ProgressTracker projectRef;
    private final List<RunVariant> changeListeners;
    private HashMap<String, ForecastResults> cache;
    private boolean dirty2;
    private String forecastFilePath;
    private String modelDir;

    /**
     * Starts from an empty list, so only the add path of updateElementSetting can run here.
     * Elements whose names collate equal get a single setting. Listeners hear of it only when at
     * least one setting was added.
     */
    final void rebuildElementSettings() {
        elementSettings = new ArrayList<>();
        boolean changed = false;
        for (BasinElement element : getElements()) {
            if (element.isForecastElement() && updateElementSetting(element, elementSettings)) {
                changed = true;
            }
        }
        if (changed) {
            fireElementSettingsChanged();
        }
    }

    /**
     * Names are matched with the project collator, not String.equals. Returns true only when the
     * list was changed. A removal inside the loop is followed directly by return, so the iterator
     * never advances after the list is modified.
     */
    private boolean updateElementSetting(BasinElement element, List<ElementSetting> list) {
        Collator collator = DataPaths.getCollator();
        boolean changed = false;
        for (ElementSetting setting : list) {
            if (collator.equals(setting.getElementName(), element.getName())) {
                if (!element.isForecastElement()) {
                    changed = list.remove(setting);
                }
                return changed;
            }
        }
        if (element.isForecastElement()) {
            changed = list.add(new ElementSetting(element.getName(), this));
        }
        return changed;
    }

    private void setZoneComputeDirty(ElementType type, String zoneName, boolean dirty) {
        switch (type) {
            case LOSS_RATE:
            case TRANSFORM:
            case BASEFLOW:
            case CHANNEL_ROUTE:
            case SNOW:
                return;
            default:
                // Only the five zone-bearing method categories are accepted; any other type is
                // rejected here.
                throw new IllegalArgumentException("ForecastAlternative.setZoneComputeDirty: method category = " + type);
        }
    }

    public synchronized LocalDateTime getStartTime() {
        return timeWindow.getStart();
    }

    public synchronized void setStartTime(LocalDateTime time) {
        LocalDateTime current = getStartTime();
        // A null current start always takes the new value. An equal time returns without notifying
        // listeners. Listeners receive the value read back from the time window.
        if (current != null && current.isEqual(time)) {
            return;
        }
        timeWindow.setStart(time);
        notifyStartTimeChanged(getStartTime());
    }

    public synchronized LocalDateTime getForecastTime() {
        return forecastTime;
    }

    public synchronized void setForecastTime(LocalDateTime forecastTime) {
        if (this.forecastTime != null && this.forecastTime.isEqual(forecastTime)) {
            return;
        }
        this.forecastTime = forecastTime;
        notifyForecastTimeChanged(this.forecastTime);
    }

    public synchronized LocalDateTime getEndTime() {
        return timeWindow.getEnd();
    }

    public synchronized void setEndTime(LocalDateTime time) {
        LocalDateTime current = getEndTime();
        if (current != null && current.isEqual(time)) {
            return;
        }
        timeWindow.setEnd(time);
        notifyEndTimeChanged(getEndTime());
    }

    public synchronized int getTimeInterval() {
        return timeWindow.getInterval();
    }

    public synchronized void setTimeInterval(int interval) {
        // Results are deleted before the new interval is stored, and only when the old interval
        // was positive. So the first assignment from an unset value removes nothing.
        int current = getTimeInterval();
        if (current == interval) {
            return;
        }
        // results stored for the previous interval are deleted
        if (current > 0) {
            deleteResults();
        }
        timeWindow.setInterval(interval);
        notifyTimeIntervalChanged(getTimeInterval());
    }

    public synchronized TimeZone getTimeZone() {
        return timeWindow.getZone();
    }

    public synchronized void setTimeZone(TimeZone zone) {
        TimeZone current = getTimeZone();
        if (current != null && current.equals(zone)) {
            return;
        }
        timeWindow.setZone(zone);
        notifyTimeZoneChanged(getTimeZone());
    }

    /**
     * within the forecast alternative, there is a list of associated compute times which
     * get changed upon compute command.
     */
    public void setExecutionTimestamp(RunVariant run, ZonedDateTime time) {
        updateExecutionTime(run, time);
    }

    public ZonedDateTime history(String computeName) {
        // getRunVariant adds a new run when the id is unknown, so this lookup registers the
        // compute name as a side effect.
        RunVariant run = getRunVariant(computeName);
        ZonedDateTime time;
        if (run != null) {
            time = run.getComputeTime();
        } else {
            time = getDefaultComputeTime();
        }
        return time;
    }

    public List<RunVariant> getAssociatedRuns() {
        return changeListeners;
    }

    @Override
    public RunVariant getPrimaryRunTime() {
        // The run is keyed by the current compute id, so after setComputeName the primary run is a
        // different list entry.
        String computeId = getComputeName2();
        RunVariant run = getRunVariant(computeId);
        if (run == null) {
            run = new RunVariant();
            run.setComputeId(computeId);
            run.setOwnerName(getAlternativeName());
            getAssociatedRuns().add(run);
        }
        // force the DSS part to be set (it might be old)
        run.setDssPart(buildDssFPart(computeId));
        return run;
    }

    /**
     * Gets the run variant, creating and adding it when it is not in the list.
     *
     * @param computeId the compute id
     *
     * @return the run variant
     */
    public RunVariant getRunVariant(String computeId) {
        // the default compute name stands for the empty compute ID
        if (computeId.equalsIgnoreCase(Messages.getString("MainFrame_CurrentCompute_ForecastDefault"))) {
            // The default-compute display name is matched case-insensitively and maps to the empty
            // id. Other ids are matched with case-sensitive equals. The empty id gives an F part
            // with no compute suffix, that is "FOR:" plus the converted alternative name only.
            computeId = "";
        }
        RunVariant run = null;
        List<RunVariant> list = getAssociatedRuns();
        boolean exists = false;
        for (RunVariant run1 : list) {
            if (run1.getComputeId().equals(computeId)) {
                run = run1;
                exists = true;
                break;
            }
        }
        if (!exists) {
            run = new RunVariant();
            run.setComputeId(computeId);
            run.setOwnerName(getAlternativeName());
            run.setDssPart(buildDssFPart(computeId));
            list.add(run);
        }
        return run;
    }

    /**
     * Adds or updates the run variant in the collection.
     * @param run the run variant to be added/updated
     */
    private void updateRunVariant(RunVariant run) {
        List<RunVariant> list = getAssociatedRuns();
        boolean updated = false;
        for (RunVariant run1 : list) {
            // Matching uses RunVariant.equals. On a match only the compute time is copied.
            // Listeners are told only when a new run is appended.
            if (run1.equals(run)) {
                run1.setComputeTime(run.getComputeTime());
                updated = true;
                break;
            }
        }
        if (!updated) {
            // list does not contain the run, add it
            list.add(run);
            notifyRunNameChanged(run.getComputeId());
        }
    }

    @Override
    public String getAlternativeName() {
        return alternativeName;
    }

    public void setAlternativeName(String alternativeName) {
        // The comparison ignores case, so a rename that only changes letter case is dropped. The
        // current name must not be null.
        if (this.alternativeName.equalsIgnoreCase(alternativeName)) {
            return;
        }
        this.alternativeName = alternativeName;
        notifyNameChanged(this.alternativeName);
    }

    public String getComputeName2() {
        return alternativeId;
    }

    public void setComputeName(String computeName) {
        // Same case-insensitive rule as setAlternativeName.
        if (alternativeId.equalsIgnoreCase(computeName)) {
            return;
        }
        alternativeId = computeName;
        ComputeSpecification specification = DataStore.getCurrentCompute();
        // The compute is refreshed only when the current compute is not a forecast of this
        // alternative. Defaults for the new id are refreshed in every case.
        if (specification == null || !specification.getComputeType().equals(ComputeType.FORECAST)
                || !DataPaths.getCollator().equals(specification.getModelName(), getName())) {
            DataStore.refreshCompute(this, ForecastAlternative.class);
        }
        DataStore.refreshComputeDefaults(alternativeId, ForecastAlternative.class);
        notifyDescriptionChanged(alternativeId);
    }

    @Override
    public synchronized String getDssFileName() {
        // While dirty2 is set, both the DSS file and the F part (see getDssFPart) come from the
        // alternate fields, so deletions target that pair together.
        if (dirty2) {
            return modelDir;
        }
        return dssFileName;
    }

    @Deprecated
    public synchronized String getInputDssFileName() {
        return legacyName;
    }

    protected void deleteResults() {
        deleteRecords(getDssFPart());
    }

    public int deleteResultRecords() {
        return deleteRecords(getDssFPart());
    }

    /**
     * Deletes the records with the given F part from the DSS file.
     */
    private int deleteRecords(String fPart) {
        // Parts A through E are wildcarded, so the catalog lists every record whose F part equals
        // fPart.
        HecDataManager manager = new HecDataManager(getDssFileName());
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart("*");
        pathname.setBPart("*");
        pathname.setCPart("*");
        pathname.setDPart("*");
        pathname.setEPart("*");
        pathname.setFPart(fPart);
        String[] catalog = manager.getCatalog(false, pathname.toString());
        List<String> records = new ArrayList<>();
        for (String record : catalog) {
            // Only records with type code 100 are deleted; other records sharing the F part are
            // kept.
            if (manager.recordType(record) == 100) {
                records.add(record);
            }
        }
        HecDSSUtilities utilities = new HecDSSUtilities();
        utilities.setDSSFileName(manager.DSSFileName());
        int deleted = utilities.delete(new Vector(records));
        utilities.done();
        manager.done();
        // The result cache is refreshed only after both DSS handles are released. The return value
        // is the count reported by the delete call.
        refreshCachedResults();
        return deleted;
    }

    protected boolean deleteForecastFiles() {
        // Returns true only when the forecast file itself was removed. Overwriting it with the
        // marker line still returns false, and the log file outcome never affects the result.
        boolean deleted = false;
        String path = getForecastFilePath();
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete();
            // a file that cannot be deleted is overwritten with a marker
            if (!deleted && file.canWrite()) {
                PrintWriter writer = null;
                try {
                    writer = new PrintWriter(new FileWriter(file));
                    writer.println("Forecast Alternative: -deleted-");
                } catch (FileNotFoundException e) {
                    LOG.log(Level.WARNING, e, e::getMessage);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, e, e::getMessage);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        }
        File logFile = new File(StringUtil.toAbsolutePath(DataPaths.getForecastDirectory(), getLogFileName()));
        if (logFile.exists()) {
            logFile.delete();
        }
        return deleted;
    }

    @Override
    public String getDssFPart() {
        if (dirty2) {
            return forecastFilePath;
        }
        return buildDssFPart(getComputeName2());
    }

    public String buildDssFPart(String computeId) {
        // The F part is "FOR:" plus the converted name. ":" and the converted compute id are
        // appended only when the id is non-empty. For a name A and an id B that convert unchanged,
        // the result is "FOR:A:B", or "FOR:A" for an empty id.
        String fPart = "FOR:" + StringUtil.toDssPart(getName());
        if (computeId.length() > 0) {
            fPart = fPart + ":" + StringUtil.toDssPart(computeId);
        }
        return fPart;
    }

    @Override
    public String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        if (DataPaths.getCollator().equals(this.name, name)) {
            return;
        }
        // files stored under the old name are removed
        List<String> paths = new ArrayList<>(3);
        // These paths are built while this.name still holds the old name, because all three derive
        // from it. Building them after the assignment would target the new name's files. Null
        // paths and non-regular files are skipped, and an IOException is printed without stopping
        // the rename.
        paths.add(getForecastFilePath());
        paths.add(DataPaths.getForecastDirectory() + File.separator + getLogFileName());
        paths.add(DataPaths.getResultsDirectory() + File.separator + getResultsFile().getFileName());
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            Path filePath = Paths.get(path);
            if (Files.isRegularFile(filePath)) {
                try {
                    Files.deleteIfExists(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String oldName = this.name;
        this.name = name;
        // The log file name is cleared before refreshLogFileName runs, so the old name's log file
        // name is not kept.
        setLogFileName("");
        refreshLogFileName();
        fireNameChanged(this.name);
        // Listeners get the old name only here, after the field already holds the new one.
        fireRenamed(oldName, this.name);
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setDescription(String description) {
        if (DataPaths.getCollator().equals(this.description, description)) {
            return;
        }
        this.description = description;
        fireDescriptionChanged(this.description);
    }

    public String getBasinModelName() {
        lock2.lock();
        try {
            return basinModelName;
        } finally {
            lock2.unlock();
        }
    }

    @Override
    public void setBasinModelName(String basinModelName) {
        boolean changed = false;
        lock2.lock();
        try {
            // Null is stored as the empty string, which means no basin model is selected.
            if (basinModelName == null) {
                basinModelName = "";
            }
            if (DataPaths.getCollator().equals(this.basinModelName, basinModelName)) {
                return;
            }
            if (basinModelName.length() > 0) {
                // An unknown basin model name is reported and cleared to the empty string. The
                // element reset and state updates below still run, and listeners are still
                // notified.
                if (DataStore.getProject().getBasinProxy(basinModelName) == null) {
                    Object[] args = new Object[2];
                    args[0] = basinModelName;
                    args[1] = getName();
                    ErrorProcessor.notifyError(15027, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    this.basinModelName = "";
                } else {
                    this.basinModelName = basinModelName;
                    loadBasinModel(this.basinModelName);
                    // fireBasinModelNameChanged runs only for a model that exists;
                    // notifyBasinModelChanged runs for every change.
                    fireBasinModelNameChanged(this.basinModelName);
                }
            } else {
                this.basinModelName = "";
            }
            resetBasinElements();
            updateLossRateState(true);
            updateTransformState(true);
            updateBaseflowState(true);
            updateRouteState(true);
            updateSnowState(true);
            changed = true;
        } finally {
            // Listeners are notified after lock2 is released, so their callbacks never run while
            // holding it. An early return for an unchanged name leaves changed false and notifies
            // nobody.
            lock2.unlock();
            if (changed) {
                notifyBasinModelChanged(this.basinModelName);
            }
        }
    }

    public String getMeteorologyName() {
        lock2.lock();
        try {
            return meteorologyName;
        } finally {
            lock2.unlock();
        }
    }

    public void setMeteorologyName(String metName) {
        boolean changed = false;
        lock2.lock();
        try {
            if (metName == null) {
                metName = "";
            }
            if (DataPaths.getCollator().equals(meteorologyName, metName)) {
                return;
            }
            if (metName.length() > 0) {
                // Same rules as setBasinModelName: unknown meteorology is reported and cleared,
                // and notification happens after the lock is released.
                if (DataStore.getProject().getMetProxy(metName) == null) {
                    Object[] args = new Object[2];
                    args[0] = metName;
                    args[1] = getName();
                    ErrorProcessor.notifyError(15024, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    meteorologyName = "";
                } else {
                    meteorologyName = metName;
                    fireMeteorologyNameChanged(meteorologyName);
                }
            } else {
                meteorologyName = "";
            }
            changed = true;
        } finally {
            lock2.unlock();
            if (changed) {
                notifyMeteorologyChanged(meteorologyName);
            }
        }
    }

    public synchronized String getLossRateZoneName() {
        return lossRateZoneName;
    }

    public synchronized void setLossRateZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(lossRateZoneName, zoneName)) {
            return;
        }
        // Without a basin model, any requested zone name is replaced by the empty string with
        // warning 15015. Calling again with the same name warns again, because the stored value
        // stays empty. Zone adjustments are reset and listeners notified in both branches. The
        // other four zone setters follow the same pattern.
        if (getBasinModel() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            lossRateZoneName = "";
            clearLossRateZones();
        } else {
            lossRateZoneName = zoneName;
            applyLossRateZones();
        }
        resetZoneAdjustments(getLossRateZoneAdjustments());
        notifyLossRateZoneChanged(lossRateZoneName);
        updateLossRateState(true);
    }

    public synchronized String getTransformZoneName() {
        return transformZoneName;
    }

    public synchronized void setTransformZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(transformZoneName, zoneName)) {
            return;
        }
        if (getBasinModel() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            transformZoneName = "";
            clearTransformZones();
        } else {
            transformZoneName = zoneName;
            applyTransformZones();
        }
        resetZoneAdjustments(getTransformZoneAdjustments());
        notifyTransformZoneChanged(transformZoneName);
        updateTransformState(true);
    }

    public synchronized String getBaseflowZoneName() {
        return baseflowZoneName;
    }

    public synchronized void setBaseflowZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(baseflowZoneName, zoneName)) {
            return;
        }
        if (getBasinModel() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            baseflowZoneName = "";
            clearBaseflowZones();
        } else {
            baseflowZoneName = zoneName;
            applyBaseflowZones();
        }
        resetZoneAdjustments(getBaseflowZoneAdjustments());
        notifyBaseflowZoneChanged(baseflowZoneName);
        updateBaseflowState(true);
    }

    public synchronized String getRoutingZoneName() {
        return routingZoneName;
    }

    public synchronized void setRoutingZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(routingZoneName, zoneName)) {
            return;
        }
        if (getBasinModel() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            routingZoneName = "";
            clearRoutingZones();
        } else {
            routingZoneName = zoneName;
            applyRoutingZones();
        }
        resetZoneAdjustments(getRoutingZoneAdjustments());
        notifyRoutingZoneChanged(routingZoneName);
        updateRouteState(true);
    }

    public synchronized String getSnowZoneName() {
        return snowZoneName;
    }

    public synchronized void setSnowZoneName(String snowZoneName) {
        if (DataPaths.getCollator().equals(this.snowZoneName, snowZoneName)) {
            return;
        }
        if (getBasinModel() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            this.snowZoneName = "";
            clearSnowZones();
        } else {
            this.snowZoneName = snowZoneName;
            applySnowZones();
        }
        resetZoneAdjustments(getSnowZoneAdjustments());
        notifySnowZoneChanged(this.snowZoneName);
        updateSnowState(true);
    }

    public boolean isWriteToDssDefault() {
        return forecastOptimizer.isWriteToDss();
    }

    /**
     * set write to dss: true[write] false[don't write]
     */
    public void setWriteToDssDefault(boolean writeToDss) {
        // Listeners are notified only when the optimizer reports that the flag actually changed.
        if (forecastOptimizer.setWriteToDss(writeToDss)) {
            notifyLoaded();
        }
    }

    public String getForecastFilePath() {
        // The path follows the current name, so a rename changes where the file is expected.
        String fileName = StringUtil.toFileName(getName(), ".forecast");
        return StringUtil.toAbsolutePath(DataPaths.getForecastDirectory(), fileName);
    }

    public synchronized int saveForecastFile(boolean force) {
        // An unmodified alternative is not written and counts as success. Returns 0 on success and
        // -1 on failure.
        if (!isModified()) {
            return 0;
        }
        return writeForecastFile(getForecastFilePath(), force);
    }

    public synchronized int writeForecastFile(String path, boolean force) {
        // The version is stamped before writing, so the file records the running program version.
        setVersion(VersionInfo.getVersion(3));
        File file = new File(path);
        // The file is created first because canWrite is false for a file that does not exist. A
        // creation failure is only logged and then shows up as error 15002.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
            }
        }
        if (!file.canWrite()) {
            Object[] args = new Object[1];
            args[0] = path;
            ErrorProcessor.notifyError(15002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            writeDefinition(writer);
        } catch (IOException e) {
            System.out.println("File IO Exception: " + path);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args = new Object[1];
            args[0] = path;
            ErrorProcessor.notifyError(15003, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return 0;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    private String getVersion() {
        return version;
    }

    @Override
    protected void writeDefinition(PrintWriter writer) {
        // The line order is the file format: header fields, base definition, model names, times,
        // options, zone names, adjustment blocks, overrides, moisture adjustments, route groups,
        // states, settings and runs. The optimizer end block and the End line close it.
        writer.println("Forecast Alternative: " + getName());
        writer.println("     Description: " + getDescription());
        writer.println("     Version: " + getVersion());
        if (getLogFileName().length() > 0) {
            writer.println("     Log File: " + getLogFileName());
        }
        // The stored dssFileName is written, not getDssFileName, so the dirty2 alternative never
        // reaches the file. Paths are written relative to the project directory.
        if (dssFileName.length() > 0) {
            writer.println("     DSS File: " + StringUtil.toRelativePath(DataPaths.getProjectDirectory(), dssFileName));
        }
        if (legacyName.length() > 0) {
            writer.println("     Input DSS File: " + StringUtil.toRelativePath(DataPaths.getProjectDirectory(), legacyName));
        }
        super.writeDefinition(writer);
        writer.println();
        writer.println("     Basin Model Name: " + getBasinModelName());
        writer.println("     Met Model Name: " + getMeteorologyName());
        TimeZone zone = getTimeZone();
        if (zone != null) {
            writer.println("     Time Zone ID: " + zone.getID());
        }
        LocalDateTime start = getStartTime();
        if (start != null) {
            writer.println("     Start Date: " + DateTimeUtil.formatDate(start));
            writer.println("     Start Time: " + DateTimeUtil.formatTime(start));
        }
        LocalDateTime forecast = getForecastTime();
        if (forecast != null) {
            writer.println("     Forecast Date: " + DateTimeUtil.formatDate(forecast));
            writer.println("     Forecast Time: " + DateTimeUtil.formatTime(forecast));
        }
        LocalDateTime end = getEndTime();
        if (end != null) {
            writer.println("     End Date: " + DateTimeUtil.formatDate(end));
            writer.println("     End Time: " + DateTimeUtil.formatTime(end));
        }
        if (saveSpatialResults) {
            writer.println("     Is Save Spatial Results: Yes");
        } else {
            writer.println("     Is Save Spatial Results: No");
        }
        if (saveSpatialResults) {
            writer.println("     Spatial Results Write Interval: " + spatialResultsInterval);
        }
        int interval = getTimeInterval();
        // Integer.MIN_VALUE marks an unset interval and is left out of the file.
        if (interval != Integer.MIN_VALUE) {
            writer.println("     Time Interval: " + interval);
        }
        forecastOptimizer.write(writer);
        getRunOptions().write(writer);
        writer.println("     Time-Series Output: " + getTimeSeriesOutput().toString());
        getSaveStateOptions().write(writer);
        getStartStateOptions().write(writer);
        writer.println("     Reservoir Release Option: " + getReservoirReleaseOption());
        String lossRateZone = getLossRateZoneName();
        if (lossRateZone.length() > 0) {
            writer.println("     Loss Rate Zone Configuration Name: " + lossRateZone);
        }
        String transformZone = getTransformZoneName();
        if (transformZone.length() > 0) {
            writer.println("     Transform Zone Configuration Name: " + transformZone);
        }
        String baseflowZone = getBaseflowZoneName();
        if (baseflowZone.length() > 0) {
            writer.println("     Baseflow Zone Configuration Name: " + baseflowZone);
        }
        String routingZone = getRoutingZoneName();
        if (routingZone.length() > 0) {
            writer.println("     Routing Zone Configuration Name: " + routingZone);
        }
        String snowZone = getSnowZoneName();
        if (snowZone.length() > 0) {
            writer.println("     Snow Zone Configuration Name: " + snowZone);
        }
        for (Map.Entry entry : getAdjustmentsByKind().entrySet()) {
            // Each adjustment block is bracketed by lines built from the same label and key:
            // "<kind> Adjustment: <key label>" opens it, and the same text after "End " closes it.
            String label = entry.getKey() + " Adjustment: ";
            Map adjustments = (Map) entry.getValue();
            for (CacheKey key : (Set<CacheKey>) adjustments.keySet()) {
                writer.println();
                writer.println("     " + label + key.getLabel());
                ((ParameterAdjustment) adjustments.get(key)).write(writer);
                writer.println("     End " + label + key.getLabel());
            }
        }
        Map overrides = getElementOverrides();
        for (String elementName : (Set<String>) overrides.keySet()) {
            ((ElementOverride) overrides.get(elementName)).write(writer);
        }
        Map<EntryKey, SoilMoistureAdjustment> moistureAdjustments = getSoilMoistureAdjustments();
        for (EntryKey key : moistureAdjustments.keySet()) {
            moistureAdjustments.get(key).write(writer);
        }
        Map<EntryKey, SoilMoistureAdjustment> layerAdjustments = getLayerMoistureAdjustments();
        for (EntryKey key : layerAdjustments.keySet()) {
            layerAdjustments.get(key).write(writer);
        }
        Map routes = getRouteGroups();
        for (String routeName : (Set<String>) routes.keySet()) {
            ((RouteGroup) routes.get(routeName)).write(writer);
        }
        for (ElementState state : getElementStates().values()) {
            state.write(writer);
        }
        for (ElementSetting setting : getElementSettings()) {
            setting.write(writer);
        }
        for (RunVariant run : getAssociatedRuns()) {
            run.write(writer);
        }
        forecastOptimizer.writeEnd(writer);
        writer.println("End Forecast Alternative: " + getName());
    }

    public void setModified(boolean modified) {
        // Clearing the flag issues the project save message; setting it does not.
        this.modified = modified;
        if (!this.modified) {
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    public boolean isModified() {
        return modified;
    }
}
