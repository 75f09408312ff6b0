package hms.model.forecast;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MetModel2;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.results.ComputeFileWriter;
import hms.results.ForecastResults;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.basin.task.AnalysisEvent;
import java.io.File;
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
 * A forecast run setup: basin and meteorologic model names, forecast date, time window, model
 * links, zone and element parameter adjustments, and the listeners and handles that keep it in
 * step with the project.
 */
public class ForecastAlternative extends ProjectBase implements Comparable {

    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());
    private String name;
    private String description;
    private String basinModelName;
    private String metModelName;
    private final ReentrantLock updateLock = new ReentrantLock();
    private LocalDateTime forecastDate;
    private final TimeWindow timeWindow;
    private final SaveStateSettings saveStateSettings;

    private String alternativeId;
    private String alternativeName;
    private String basinName;
    private String basinLinkName;
    private String meteorologyLinkName;
    private String controlLinkName;
    private String gridLinkName;
    private String outputLinkName;

    final ZonalOptimization forecastOptimizer;

    private ModelLink basinLink;
    private ModelLink meteorologyLink;
    private ModelLink controlLink;
    private ModelLink gridLink;
    private ModelLink outputLink;

    private Map<CacheKey, ParameterAdjustment> lossRateZoneAdjustments;
    private Map<CacheKey, ParameterAdjustment> transformZoneAdjustments;
    private Map<CacheKey, ParameterAdjustment> baseflowZoneAdjustments;
    private Map<CacheKey, ParameterAdjustment> reachRoutingZoneAdjustments;
    private Map<CacheKey, ParameterAdjustment> snowZoneAdjustments;
    private Map<CacheKey, ParameterAdjustment> lossRateElementAdjustments;
    private Map<CacheKey, ParameterAdjustment> transformElementAdjustments;
    private Map<CacheKey, ParameterAdjustment> baseflowElementAdjustments;
    private Map<CacheKey, ParameterAdjustment> reachRoutingElementAdjustments;
    private Map<CacheKey, ParameterAdjustment> snowElementAdjustments;
    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> adjustmentsByType;

    private Map<String, ReservoirGroup> reservoirModels;
    private Map<String, BaseflowModel> baseflowModels;
    private Map<String, RouteGroup> routingModels;
    private Map<EntryKey, SoilMoistureAdjustment> storageStates;
    private Map<EntryKey, SoilMoistureAdjustment> lossStates;

    private boolean pending;
    private ComputeState computeState;
    private boolean autoRouting;
    private List<ElementOverride> overrides;
    private List<BasinElement> elements;

    @Deprecated
    private String legacyDssFile;
    private String dssFile;

    private String currentName;
    private boolean readOnly;
    private int precision;
    private Basin2 basinProxy;
    private BasinModel basinModel;
    private String outputName;
    private boolean dirty;

    private BasinWatcher basinWatcher;
    private BasinListener basinListener;
    private ControlListener controlListener;
    private ComputeListener computeListener;
    final List<OutflowTracker> outflowTrackers;
    final List<ReservoirHandle> reservoirHandles;
    final List<BaseflowHandle> baseflowHandles;
    private ReachListener reachListener;

    private JunctionListener junctionListener;
    private ScheduledRun scheduledRun;
    private ProgressTracker progressTracker;
    private final List<RunVariant> runVariants;
    private HashMap<String, ForecastResults> resultsCache;
    private final ReentrantLock cacheLock;
    private ComputeFileWriter currentFileAccess;

    private OutputControl outputControl;
    private boolean modified;
    private String modelDir;
    private String forecastFilePath;

    private final ReentrantLock elementLock;
    private final ReentrantLock timeLock;

    /**
     * Builds an empty alternative. Each link name starts empty and each adjustment map starts
     * empty. The DSS output file is named after the alternative and is created on disk if it does
     * not already exist.
     */
    public ForecastAlternative(String name, HashMap<String, String> attributes) {
        this.name = name;

        description = "";
        basinModelName = "";
        metModelName = "";
        forecastDate = null;

        TimeZone timezone = DataStore.getProject().projectTimeZone();
        timeWindow = new TimeWindow(timezone);

        saveStateSettings = new SaveStateSettings();
        alternativeId = "";
        alternativeName = "";
        basinName = "";
        runVariants = new ArrayList<>();
        currentFileAccess = null;

        resultsCache = null;
        cacheLock = new ReentrantLock();
        outputControl = OutputControl.ALL;

        // The optimizer is created here but subscribed only at the end of the constructor, after
        // the managers and listeners it works alongside have been built.
        forecastOptimizer = new ZonalOptimization(createDefaultListener());
        basinLinkName = "";
        meteorologyLinkName = "";
        controlLinkName = "";
        gridLinkName = "";
        outputLinkName = "";
        autoRouting = true;
        overrides = new ArrayList<>();
        legacyDssFileName(null);
        // Side effect: this can create an empty DSS file in the project directory while the
        // alternative is being constructed.
        dssFileName(this.name);
        getLogFileName();
        dirty = true;

        basinProxy = null;
        basinModel = null;
        basinWatcher = null;
        basinListener = null;
        controlListener = null;
        computeListener = new ComputeListener(this);
        outflowTrackers = new ArrayList<>();
        reservoirHandles = new ArrayList<>();
        baseflowHandles = new ArrayList<>();

        reachListener = new ReachListener(DataStore.getReachManager(), this);
        junctionListener = new JunctionListener(DataStore.getJunctionManager(), this);
        scheduledRun = new ScheduledRun(DataStore.getScheduleManager(), this);

        forecastOptimizer.subscribe();
        initMaps();

        reservoirModels = new HashMap<>();
        baseflowModels = new HashMap<>();
        routingModels = new HashMap<>();
        storageStates = new HashMap<>();
        lossStates = new HashMap<>();

        computeState = ComputeState.UNDEFINED;
        elementLock = new ReentrantLock();
        timeLock = new ReentrantLock();
        modified = false;
        forecastFilePath = "";
        modelDir = "";
    }

    /**
     * Copies settings from another alternative. Adjustments, overrides and model groups are
     * rebuilt as copies owned by this alternative. Run variants and the results cache start empty,
     * and the DSS output file is new and named after the new alternative.
     */
    public ForecastAlternative(ForecastAlternative old, String name) {
        super(old);
        this.name = name;

        description = old.getDescription();
        basinModelName = "";
        metModelName = "";

        this.setBasinModelName(old.getBasinModelName());
        this.setMetModelName(old.getMetModelName());

        forecastDate = old.getForecastDate();
        timeWindow = new TimeWindow(old.getTimeWindow());

        saveStateSettings = new SaveStateSettings(old.getSaveStateSettings());
        alternativeId = "";
        alternativeName = "";
        basinName = "";
        runVariants = new ArrayList<>();
        currentFileAccess = null;

        resultsCache = null;
        cacheLock = new ReentrantLock();
        outputControl = old.getOutputControl();
        forecastOptimizer = new ZonalOptimization(old.forecastOptimizer, createDefaultListener());
        basinLinkName = old.getBasinLinkName();
        // A link is refreshed only when the source alternative has a non-empty name for it.
        // Otherwise the link stays unset.
        if (basinLinkName != null && basinLinkName.length() > 0) {
            refreshBasinLink();
        }

        meteorologyLinkName = old.getMeteorologyLinkName();
        if (meteorologyLinkName != null && meteorologyLinkName.length() > 0) {
            refreshMeteorologyLink();
        }
        controlLinkName = old.getControlLinkName();
        if (controlLinkName != null && controlLinkName.length() > 0) {
            refreshControlLink();
        }
        gridLinkName = old.getGridLinkName();
        if (gridLinkName != null && gridLinkName.length() > 0) {
            refreshGridLink();
        }
        outputLinkName = old.getOutputLinkName();
        if (outputLinkName != null && outputLinkName.length() > 0) {
            refreshOutputLink();
        }
        // The legacy input file follows the source alternative. The output file follows the new
        // name, so the two alternatives do not write into the same file.
        legacyDssFileName(old.getInputDssFile());
        dssFileName(this.name);

        currentName = "";
        dirty = true;

        autoRouting = old.isAutoRouting();

        copyOverrides(old);

        outflowTrackers = new ArrayList<>();
        reservoirHandles = new ArrayList<>();
        baseflowHandles = new ArrayList<>();
        // initMaps must run before copyMaps, because copyMaps fills the maps that initMaps
        // creates.
        initMaps();
        copyMaps(old);
        copyReservoirModels(old);
        copyBaseflowModels(old);
        copyRoutingModels(old);
        copyLossStates(old);
        copyStorageStates(old);
        elementLock = new ReentrantLock();
        timeLock = new ReentrantLock();
        // Compute state is copied as is, even though results are not.
        computeState = old.getComputeState();

        basinModel = null;
        basinListener = null;
        controlListener = null;
        computeListener = new ComputeListener(this);
        reachListener = new ReachListener(DataStore.getReachManager(), this);
        junctionListener = new JunctionListener(DataStore.getJunctionManager(), this);
        scheduledRun = new ScheduledRun(DataStore.getScheduleManager(), this);

        forecastOptimizer.subscribe();
        modified = old.modified;
        forecastFilePath = old.forecastFilePath;
        modelDir = old.modelDir;
    }

    /**
     * Sets dssFile to the project directory joined with name plus the .dss extension. If the
     * project directory cannot be resolved (a NullPointerException), it falls back to the
     * project's own DSS file. If that also fails, only a warning is logged.
     */
    private String dssFileName(String name) {
        try {

            dssFile = "";
            String fileName = StringUtil.withExtension(name, ".dss");
            dssFile = StringUtil.joinPath(DataStore.getProject().projectDirectory(), fileName);
        } catch (NullPointerException ex) {
            try {
                dssFile = DataStore.getProject().projectDSSFileName();
            } catch (NullPointerException e2) {
                Logger.getAnonymousLogger().log(Level.WARNING, e2, e2::getMessage);
            }
        }
        // Creating and closing a manager makes an empty file, so later opens and validate find the
        // file in place.
        if (!HecDSSFileAccess.doesDSSFileExist(dssFile)) {
            new HecDataManager(dssFile).close(); // create an empty dss file
        }
        return dssFile;
    }

    @Deprecated
    private String legacyDssFileName(String name) {
        // A null or empty name clears legacyDssFile and creates no file.
        if (name != null && name.length() >= 1) {
            try {
                legacyDssFile = "";
                String fileName = StringUtil.withExtension(name, ".dss");
                legacyDssFile = StringUtil.joinPath(DataStore.getProject().projectDirectory(), fileName);
            } catch (NullPointerException ex) {
                try {
                    legacyDssFile = DataStore.getProject().projectDSSFileName();
                } catch (NullPointerException e2) {
                    Logger.getAnonymousLogger().log(Level.WARNING, e2, e2::getMessage);
                }
            }
            if (!HecDSSFileAccess.doesDSSFileExist(legacyDssFile)) {
                new HecDataManager(legacyDssFile).close(); // create an empty dss file
            }
            return legacyDssFile;
        } else {
            legacyDssFile = "";
        }
        return legacyDssFile;
    }

    private void copyOverrides(ForecastAlternative old) {
        overrides = new ArrayList<>();
        for (ElementOverride element : old.getOverrides()) {
            ElementOverride addition = new ElementOverride(element, this);
            overrides.add(addition);
        }
    }

    private void initMaps() {
        lossRateZoneAdjustments = new HashMap<>();
        transformZoneAdjustments = new HashMap<>();
        baseflowZoneAdjustments = new HashMap<>();
        reachRoutingZoneAdjustments = new HashMap<>();
        snowZoneAdjustments = new HashMap<>();
        lossRateElementAdjustments = new HashMap<>();
        transformElementAdjustments = new HashMap<>();
        baseflowElementAdjustments = new HashMap<>();
        reachRoutingElementAdjustments = new HashMap<>();
        snowElementAdjustments = new HashMap<>();

        adjustmentsByType = new HashMap<>();
        adjustmentsByType.put(AdjustmentKind.LOSS_RATE_ZONE, lossRateZoneAdjustments);
        adjustmentsByType.put(AdjustmentKind.TRANSFORM_ZONE, transformZoneAdjustments);
        adjustmentsByType.put(AdjustmentKind.BASEFLOW_ZONE, baseflowZoneAdjustments);
        adjustmentsByType.put(AdjustmentKind.REACH_ROUTING_ZONE, reachRoutingZoneAdjustments);
        adjustmentsByType.put(AdjustmentKind.SNOW_ZONE, snowZoneAdjustments);
        adjustmentsByType.put(AdjustmentKind.LOSS_RATE_ELEMENT, lossRateElementAdjustments);
        adjustmentsByType.put(AdjustmentKind.TRANSFORM_ELEMENT, transformElementAdjustments);
        adjustmentsByType.put(AdjustmentKind.BASEFLOW_ELEMENT, baseflowElementAdjustments);
        adjustmentsByType.put(AdjustmentKind.REACH_ROUTING_ELEMENT, reachRoutingElementAdjustments);
        adjustmentsByType.put(AdjustmentKind.SNOW_ELEMENT, snowElementAdjustments);
    }

    /**
     * Copy zone and element adjustments from given alternative.
     *
     * @param old
     */
    private void copyMaps(ForecastAlternative old) {
        copyEntries(old.getLossRateZoneAdjustments(), getLossRateZoneAdjustments());
        copyEntries(old.getTransformZoneAdjustments(), getTransformZoneAdjustments());
        copyEntries(old.getBaseflowZoneAdjustments(), getBaseflowZoneAdjustments());
        copyEntries(old.getReachRoutingZoneAdjustments(), getReachRoutingZoneAdjustments());
        copyEntries(old.getSnowZoneAdjustments(), getSnowZoneAdjustments());
        copyEntries(old.getLossRateElementAdjustments(), getLossRateElementAdjustments());
        copyEntries(old.getTransformElementAdjustments(), getTransformElementAdjustments());
        copyEntries(old.getBaseflowElementAdjustments(), getBaseflowElementAdjustments());
        copyEntries(old.getReachRoutingElementAdjustments(), getReachRoutingElementAdjustments());
        copyEntries(old.getSnowElementAdjustments(), getSnowElementAdjustments());
    }

    /**
     * Copy entries from one map to another
     *
     * @param source
     * @param dest
     */
    private void copyEntries(Map<CacheKey, ParameterAdjustment> source, Map<CacheKey, ParameterAdjustment> dest) {
        // Keys are shared with the source, but each value is a new ParameterAdjustment bound to
        // this alternative. Later edits on either side therefore do not reach the other.
        for (CacheKey key : source.keySet()) {
            dest.put(key, new ParameterAdjustment(source.get(key), this));
        }
    }

    /**
     * Release files, models and listeners held by this alternative.
     */
    @Override
    public void release() {
        // Releases in order: the DSS file handle, the basin links and model, the model links, the
        // handles and trackers, then the listeners. Each listener is nulled after dispose, so a
        // second call skips it. The optimizer field is final, so it is only unsubscribed.
        super.release();
        stringContainer path = new stringContainer();
        // The file name is cleaned before the existence check, so the check and the close use the
        // same path form.
        HecDataManager.cleanDSSFileName(this.getDssFileName(), path);
        if (HecDataManager.doesDSSFileExist(path.toString())) {
            HecDataManager to = new HecDataManager(path.toString());
            to.closeDSSFile();
        }
        releaseLinks();
        this.releaseBasin();
        clearBasinLink();

        clearMeteorologyLink();
        clearControlLink();
        clearGridLink();
        clearOutputLink();
        disposeBaseflowHandles();
        disposeOutflowTrackers();
        disposeReservoirHandles();
        if (computeListener != null) {
            computeListener.dispose();
            computeListener = null;
        }
        if (basinWatcher != null) {
            basinWatcher.dispose();
            basinWatcher = null;
        }
        if (reachListener != null) {
            reachListener.dispose();
            reachListener = null;
        }
        if (junctionListener != null) {
            junctionListener.dispose();
            junctionListener = null;
        }
        if (scheduledRun != null) {
            scheduledRun.dispose();
            scheduledRun = null;
        }
        if (forecastOptimizer != null) {
            forecastOptimizer.unsubscribe();
        }
        basinProxy = null;

        progressTracker = null;
        resultsCache = null;

        currentFileAccess = null;

    }

    /**
     * A null or empty path falls back to the inherited executed flag. Otherwise the result is true
     * only when a compute exists for the path and has an execution time.
     */
    public boolean checkPath(String path) {
        if (path == null || path.length() < 1) {
            return super.isExecuted();
        }
        boolean result = false;
        RunVariant cache = this.findCompute(path);
        if (cache != null && cache.getExecutionDateTime() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Up to date means last modified at or before the last execution, with equal times counting as
     * up to date. If either time is null, the result is false.
     */
    public boolean isUpToDateFor(String path) {
        if (path == null || path.length() < 1) {
            return super.isUpToDate();
        }
        boolean up2date = false;
        lock.lock();
        try {
            ZonedDateTime lastExec = null;
            RunVariant cache = this.findCompute(path);
            if (cache != null && cache.getExecutionDateTime() != null) {
                lastExec = cache.getExecutionDateTime();
            }
            if (this.getLastModified() != null && lastExec != null) {
                if (this.getLastModified().isBefore(lastExec) || this.getLastModified().isEqual(lastExec)) {
                    up2date = true;
                }
            }
        } finally {
            lock.unlock();
        }
        return up2date;
    }


    /**
     * Dispose and clear the outflow trackers.
     */
    private void disposeOutflowTrackers() {
        // The loop iterates a copy, so it stays valid if a dispose call changes the list. The list
        // is then cleared regardless of what dispose did.
        List<OutflowTracker> clone = new ArrayList<>(outflowTrackers);
        for (OutflowTracker old : clone) {
            old.dispose();
        }
        outflowTrackers.clear();
    }

    private void disposeReservoirHandles() {
        List<ReservoirHandle> clone2 = new ArrayList<>(reservoirHandles);
        for (ReservoirHandle old2 : clone2) {
            old2.dispose();
        }
        reservoirHandles.clear();
    }

    private void disposeBaseflowHandles() {
        List<BaseflowHandle> clone3 = new ArrayList<>(baseflowHandles);
        for (BaseflowHandle old3 : clone3) {
            old3.dispose();
        }
        baseflowHandles.clear();
    }
    
    /**
     * Determine the compute type.
     *
     * @return the forecast compute type
     */
    @Override
    public ComputeType getComputeType() {
        return ComputeType.FORECAST;
    }

    private void attachBasinListeners(BasinModel basin) {
        if (basinListener != null) {
            basinListener.dispose();
            basinListener = null;
        }
        if (controlListener != null) {
            controlListener.dispose();
            controlListener = null;
        }
        basinListener = new BasinListener(basin, this);
        controlListener = new ControlListener(basin.getControls(), this);
    }

    /**
     * Safe to call repeatedly, because each listener is nulled after dispose.
     */
    final void releaseLinks() {
        if (basinListener != null) {
            basinListener.dispose();
            basinListener = null;
        }
        if (controlListener != null) {
            controlListener.dispose();
            controlListener = null;
        }
    }

    /**
     * Check that the alternative is ready to compute, reporting each problem.
     *
     * @return number of errors found
     */
    public int validate() {
        int rv = 0;
        Object[] args = new Object[1];
        args[0] = getName();

        String basinName = getBasinModelName();
        if (basinName == null || basinName.length() == 0) {
            ErrorProcessor.notifyError(15007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        } else {
            // Side effect: getBasinCopy acquires and caches the basin model when one is available.
            if (this.getBasinCopy() == null) {
                Object[] args2 = new Object[2];
                args2[0] = basinName;
                args2[1] = getName();
                ErrorProcessor.notifyError(15008, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                rv++;
            }
        }

        String met = getMetModelName();
        if (met == null || met.length() == 0) {
            ErrorProcessor.notifyError(15009, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        } else if (DataStore.getProject().getMetProxy(met) == null) {
            Object[] args0 = new Object[2];
            args0[0] = met;
            args0[1] = getName();
            ErrorProcessor.notifyError(15010, args0, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        }

        String dssfile = getDssFileName();
        File fobj = new File(dssfile);
        // File.canWrite is false for a missing file, so in practice this reports whenever the file
        // is absent.
        if (!fobj.exists() && !fobj.canWrite()) {
            Object[] args0 = new Object[1];
            args0[0] = dssfile;
            ErrorProcessor.notifyError(15014, args0, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        }

        TimeWindow tw = this.getTimeWindow();

        rv += tw.validate(this.getName());

        // The forecast date must fall inside the window, inclusive at both ends. Only the first
        // failing condition of this chain is reported.
        LocalDateTime date = this.getForecastDate();
        if (date == null) {
            ErrorProcessor.notifyError(15011, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        } else if (date.isBefore(this.getStartTime())) {
            ErrorProcessor.notifyError(15012, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        } else if (date.isAfter(this.getEndTime())) {
            ErrorProcessor.notifyError(15013, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            rv++;
        }

        Set<String> names = getBaseflowModels().keySet();
        for (String name : names) {
            BaseflowModel model = this.getBaseflowModel(name);
            rv += model.validate();
        }

        for (ReservoirGroup model : getReservoirModels().values()) {
            rv += model.validate();
        }

        names = getRoutingModels().keySet();
        for (String name : names) {
            RouteGroup model = this.getRoutingModel(name);
            rv += model.validate();
        }

        Map<EntryKey, SoilMoistureAdjustment> source = this.getStorageStates();
        Set<EntryKey> keys = source.keySet();
        for (EntryKey key : keys) {
            SoilMoistureAdjustment store = source.get(key);
            rv += store.validate();
        }
        source = this.getLossStates();
        keys = source.keySet();
        for (EntryKey key : keys) {
            SoilMoistureAdjustment store = source.get(key);
            rv += store.validate();
        }

        return rv;
    }

    /**
     * Synchronized so that concurrent callers share a single lazily created tracker.
     */
    public synchronized ProgressTracker getProgressTracker() {
        if (progressTracker == null) {
            progressTracker = new ProgressTracker(1);
        }
        return progressTracker;
    }

    /**
     * Delete current results.
     *
     */
    @Override
    public void clearLastExecuted() {
        // Cached results are released and dropped, and the current compute file is deleted, all
        // under cacheLock. This keeps readers of the cache from seeing a half-cleared state.
        super.clearLastExecuted();
        cacheLock.lock();
        try {
            if (resultsCache != null) {
                for (ForecastResults run : resultsCache.values()) {
                    run.release();
                }
                resultsCache = null;
            }
            if (currentFileAccess != null) {
                currentFileAccess.deleteFile();
                currentFileAccess = null;
            }

        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Returns -1 on validation errors or a failed run, and 0 on success. The engine works on
     * copies of the basin and meteorologic models, and the shared models are released back to
     * their proxies as soon as they are copied.
     */
    public int compute(boolean blocked) {
        int rv = 0;
        int errors = validate();
        if (errors > 0) {
            return -1;
        }
        Project project = DataStore.getProject();

        ForecastComputation engine = new ForecastComputation(project, this, blocked);

        MetFile proxy2 = project.getMetProxy(this.getMetName());
        proxy2.load();
        final MetModel2 met = proxy2.acquireModel();
        final MetModel2 secondMet = new MetModel2(met);
        engine.setMetModel(secondMet);
        proxy2.release();

        Basin2 proxy = project.getBasinProxy(this.getBasinName());
        proxy.load();
        BasinModel secondBasin = proxy.acquire();
        BasinModel basin = new BasinModel(secondBasin);
        engine.setBasinModel(basin);


        engine.setAlternative(this);
        ElementType type = ElementType.UNSPECIFIED;
        List<BasinElement> elements = basin.getElements(type);
        engine.setElements(elements);

        proxy.release();

        ModelPair reference = ModelPair.create(basin, secondMet);

        List<String> elementNames = new ArrayList<>(elements.size());
        for (BasinElement elt : elements) {
            elementNames.add(elt.getName());
        }
        // Drops stored element data for any element no longer in the basin. Only the full compute
        // does this.
        getElementStore().removeElementsExcept(elementNames); // Clean up element store

        engine.prepare(elements, this);

        // Listening is switched off while adjustments and blending are applied, then switched back
        // on. Without this, each parameter change would raise element notifications mid-setup.
        for (BasinElement element : elements) {
            element.setListening(false);
        }
        applyAll(elements);
        applyBlend(elements);
        for (BasinElement element : elements) {
            element.setListening(true);
        }
        RunVariant compute = this.getCompute();
        this.mergeCompute(compute);
        ZonedDateTime lastCompute = compute.getExecutionDateTime();
        engine.setLastComputeTime(lastCompute);

        // Forces a full recompute when the alternative has never been computed or has changed
        // since the last compute.
        if (lastCompute == null || this.getLastModified().isAfter(lastCompute)) {
            engine.invalidate();
        }
        this.applyComputation(engine);

        boolean results = engine.doCompute();
        this.finishComputation(engine, results);

        // Set model execution time.
        if (results == true) {
            compute.setExecutionDateTime(engine.getComputeTime());
        } else {
            rv = -1;
        }
        // Saving happens before cleanup whether the run succeeded or not. The copies are released
        // after the engine is cleaned up.
        saveIfNeeded(true);
        engine.cleanup();
        reference.release();
        secondMet.releaseReferences();
        basin.releaseReferences();
        TaskRunner.submit(new AnalysisEvent());

        return rv;
    }

    /**
     * Same sequence as compute, but limited to the named element and the elements upstream of it.
     * The element store is not pruned here.
     */
    public int computeElement(String name, boolean blocked) {
        int rv = 0;
        int errors = validate();
        if (errors > 0) {
            return -1;
        }
        Project project = DataStore.getProject();

        ForecastComputation engine = new ForecastComputation(project, this, blocked);

        MetFile proxy2 = project.getMetProxy(this.getMetName());
        proxy2.load();
        final MetModel2 met = proxy2.acquireModel();
        final MetModel2 secondMet = new MetModel2(met);
        engine.setMetModel(secondMet);
        proxy2.release();

        Basin2 proxy = project.getBasinProxy(this.getBasinName());
        proxy.load();
        BasinModel secondBasin = proxy.acquire();
        BasinModel basin = new BasinModel(secondBasin);
        engine.setBasinModel(basin);


        engine.setAlternative(this);
        BasinElement start = basin.getElement(name);
        List<BasinElement> list = basin.getUpstreamElements(start);
        engine.setElements(list);

        proxy.release();

        ModelPair reference = ModelPair.create(basin, secondMet);

        engine.prepare(list, this);

        for (BasinElement element : list) {
            element.setListening(false);
        }
        applyAll(list);
        applyBlend(list);
        for (BasinElement element : list) {
            element.setListening(true);
        }
        RunVariant compute = this.getCompute();
        this.mergeCompute(compute);
        ZonedDateTime lastCompute = compute.getExecutionDateTime();
        engine.setLastComputeTime(lastCompute);

        if (lastCompute == null || this.getLastModified().isAfter(lastCompute)) {
            engine.invalidate();
        }
        this.applyComputation(engine);

        boolean results = engine.doCompute();
        this.finishComputation(engine, results);

        // Set model execution time.
        if (results == true) {
            compute.setExecutionDateTime(engine.getComputeTime());
        } else {
            rv = -1;
        }
        saveIfNeeded(true);
        engine.cleanup();
        reference.release();
        secondMet.releaseReferences();
        basin.releaseReferences();
        TaskRunner.submit(new AnalysisEvent());

        return rv;
    }

    public List<ZonalListener> getListeners() {
        return this.forecastOptimizer.getItems();
    }

    public void addListener(ZonalListener listener) {
        this.forecastOptimizer.addItem(listener);
    }

    public void removeListener(ZonalListener listener) {
        this.forecastOptimizer.removeItem(listener);
    }

    public void setListeners(List<ZonalListener> listeners) {
        this.forecastOptimizer.setItems(listeners);
    }

    /**
     * Copy dss file records with matching fPart to a new dss file. F-parts in
     * new file will be changed to matching given string.
     *
     * @param destFile
     * @param fPart
     * @return number of records copied or < 0 on error.
     */
    public int copyDssRecords(String destFile, String fPart) {
        // Return codes: -1 not up to date, 0 same file and tag (nothing to do), -2 source will not
        // open, -3 no matching records, -4 destination will not open, -5 nothing copied. Otherwise
        // the result is the number of records copied.
        if (!this.isUpToDate()) {
            return -1;
        }
        if (destFile.equals(this.getDssFileName()) && fPart.equals(this.getDssPathTag())) {
            return 0;
        }
        Object[] arg = new Object[2];
        LocalDateTime start = LocalDateTime.now();
        arg[0] = destFile;
        arg[1] = DateTimes.formatDateAndLocalHourMinuteSecond(start);
        ErrorProcessor.notifyError(16162, arg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        // Open source file.
        HecDSSUtilities source = new HecDSSUtilities();
        int status = source.setDSSFileName(this.getDssFileName(), true);
        if (status != 0) {
            source.close();
            return -2;

        }
        // Every part is a wildcard except F. The catalog therefore lists only records tagged for
        // this alternative.
        DSSPathname p1 = new DSSPathname();
        p1.setAPart("*");
        p1.setBPart("*");
        p1.setCPart("*");
        p1.setDPart("*");
        p1.setEPart("*");
        p1.setFPart(this.getDssPathTag());
        final List<String> pathnames = List.of(source.getCatalog(false, p1.toString()));
        if (pathnames.isEmpty()) {
            source.close();
            return -3;
        }
        // outPaths follows the order of pathnames, so entry i is where record i is written. For
        // example, /A/B/C/D/E/OLD/ becomes /A/B/C/D/E/NEW/ when fPart is NEW.
        Vector<String> outPaths = new Vector<>();
        for (String path : pathnames) {
            DSSPathname p2 = new DSSPathname(path);
            p2.setFPart(fPart);
            outPaths.add(p2.getPathname());
        }
        // Open destination file.
        HecDSSUtilities destination = new HecDSSUtilities();
        status = destination.setDSSFileName(destFile, false);

        if (status == 0) {
            Object[] copyArg = new Object[2];
            copyArg[0] = pathnames.size();
            copyArg[1] = destFile;
            ErrorProcessor.notifyError(15025, copyArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            int rd = source.copyRecordsFrom(destination, new Vector(pathnames), outPaths);
            if (rd > 0) {
                copyArg[0] = rd;
                ErrorProcessor.notifyError(15026, copyArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
            start = LocalDateTime.now();
            copyArg[1] = DateTimes.formatDateAndLocalHourMinuteSecond(start);
            ErrorProcessor.notifyError(16163, copyArg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // Both files are closed on every return path after they are opened.
            if (rd < 1) {
                source.close();
                destination.close();
                return -5;
            } else {
                source.close();
                destination.close();
                return rd;
            }
        } else {
            destination.close();
            source.close();
            return -4;
        }
    }

    /**
     * Lazily acquires and caches the basin model, and notifies only when it is first acquired. It
     * returns null when no basin proxy is available, and validate treats that as an error.
     */
    public BasinModel getBasinCopy() {
        if (basinModel == null) {
            Basin2 basin = this.getBasinProxy();
            if (basin != null) {
                basinModel = basin.acquire();
                basinModelChanged();
            }

        }
        return basinModel;
    }

    /**
     * The proxy is released only if a model was acquired, which keeps acquire and release paired.
     * The change notification fires in every case.
     */
    public void releaseBasin() {
        if (basinProxy != null) {
            if (basinModel != null) {
                basinProxy.release();
                basinModel = null;
            }

        }
        basinModelChanged();
    }

}
