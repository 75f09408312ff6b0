package hms.model.forecast;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.stringContainer;
import app.model.basin.loss.LossMethod;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.basin.task.GarbageCollectTask;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinProxy;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.routing.InitialConditionType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowParameter;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ModelPair;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.model.text.HmsTextFiles;
import hms.results.ComputeFileWriter;
import hms.results.ElementStore;
import hms.results.ForecastResults;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A forecast run setup: basin and meteorologic model names, forecast date, time window, model
 * links, zone and element parameter adjustments, and the listeners and handles that keep it in
 * step with the project.
 */
public class ForecastAlternative extends ProjectBase implements Comparable<ForecastAlternative> {

    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());
    private String name;
    private String description;
    private String basinModelName;
    private String metModelName;
    private final ReentrantLock lock2 = new ReentrantLock();
    private LocalDateTime forecastTime;
    private final TimeWindow timeWindow;
    private final SaveStateSettings saveStateSettings;

    private String alternativeId;
    private String alternativeName;
    private String basinName;
    private String lossRateZoneName;
    private String transformZoneName;
    private String baseflowZoneName;
    private String routingZoneName;
    private String snowZoneName;

    final ZonalOptimization forecastOptimizer;

    private LinkHandle basinLink;
    private LinkHandle meteorologyLink;
    private LinkHandle controlLink;
    private LinkHandle gridLink;
    private LinkHandle outputLink;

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

    private Map<String, ReservoirReleaseModel> reservoirModels;
    private Map<String, BaseflowModel> baseflowModels;
    private Map<String, RoutingModel> routingModels;
    private Map<EntryKey, SoilMoistureAdjustment> storageStates;
    private Map<EntryKey, SoilMoistureAdjustment> lossStates;

    private boolean hasStates;
    private MissingOutflowOption computeState;
    private boolean autoRouting;
    private List<ElementOverride> overrides;
    private List<BasinElement> elements;

    @Deprecated
    private String legacyDssFile;
    private String dssFile;

    private String currentName;
    private boolean saveSpatialResults;
    private int spatialResultsInterval;
    private BasinProxy basinCache;
    private BasinModel basinModel;
    private String version;
    private boolean modified;

    private BasinWatcher basinWatcher;
    private BasinListener basinListener;
    private ZoneConfigurationListener zoneConfigurationListener;
    private ComputeListener computeListener;
    final List<OutflowTracker> outflowTrackers;
    final List<ReservoirTracker> reservoirHandles;
    final List<BaseflowTracker> baseflowHandles;
    private BasinModelChangeListener basinModelListener;

    private MetModelChangeListener metModelListener;
    private AlternativeProjectListener projectListener;
    private ProgressTracker progressTracker;
    private final List<RunVariant> runVariants;
    private HashMap<String, ForecastResults> resultsCache;
    private final ReentrantLock cacheLock;
    private ComputeFileWriter currentFileAccess;

    private OutputControl outputControl;
    private boolean dirty2;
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
        forecastTime = null;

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
        lossRateZoneName = "";
        transformZoneName = "";
        baseflowZoneName = "";
        routingZoneName = "";
        snowZoneName = "";
        autoRouting = true;
        overrides = new ArrayList<>();
        legacyDssFileName(null);
        // Side effect: this can create an empty DSS file in the project directory while the
        // alternative is being constructed.
        dssFileName(this.name);
        getLogFileName();
        modified = true;

        basinCache = null;
        basinModel = null;
        basinWatcher = null;
        basinListener = null;
        zoneConfigurationListener = null;
        computeListener = new ComputeListener(this);
        outflowTrackers = new ArrayList<>();
        reservoirHandles = new ArrayList<>();
        baseflowHandles = new ArrayList<>();

        basinModelListener = new BasinModelChangeListener(DataStore.getReachManager(), this);
        metModelListener = new MetModelChangeListener(DataStore.getJunctionManager(), this);
        projectListener = new AlternativeProjectListener(DataStore.getScheduleManager(), this);

        forecastOptimizer.subscribe();
        initMaps();

        reservoirModels = new HashMap<>();
        baseflowModels = new HashMap<>();
        routingModels = new HashMap<>();
        storageStates = new HashMap<>();
        lossStates = new HashMap<>();

        computeState = MissingOutflowOption.UNDEFINED;
        elementLock = new ReentrantLock();
        timeLock = new ReentrantLock();
        dirty2 = false;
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

        forecastTime = old.getForecastDate();
        timeWindow = new TimeWindow(old.getTimeWindow());

        saveStateSettings = new SaveStateSettings(old.getSaveStateSettings());
        alternativeId = "";
        alternativeName = "";
        basinName = "";
        runVariants = new ArrayList<>();
        currentFileAccess = null;

        resultsCache = null;
        cacheLock = new ReentrantLock();
        outputControl = old.getResultsKey();
        forecastOptimizer = new ZonalOptimization(old.forecastOptimizer, createDefaultListener());
        lossRateZoneName = old.getBasinLinkName();
        // A link is refreshed only when the source alternative has a non-empty name for it.
        // Otherwise the link stays unset.
        if (lossRateZoneName != null && lossRateZoneName.length() > 0) {
            refreshBasinLink();
        }

        transformZoneName = old.getMeteorologyLinkName();
        if (transformZoneName != null && transformZoneName.length() > 0) {
            refreshMeteorologyLink();
        }
        baseflowZoneName = old.getBaseflowZoneName();
        if (baseflowZoneName != null && baseflowZoneName.length() > 0) {
            refreshControlLink();
        }
        routingZoneName = old.getGridLinkName();
        if (routingZoneName != null && routingZoneName.length() > 0) {
            refreshGridLink();
        }
        snowZoneName = old.getOutputLinkName();
        if (snowZoneName != null && snowZoneName.length() > 0) {
            refreshOutputLink();
        }
        // The legacy input file follows the source alternative. The output file follows the new
        // name, so the two alternatives do not write into the same file.
        legacyDssFileName(old.getInputDssFileName());
        dssFileName(this.name);

        currentName = "";
        modified = true;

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
        computeState = old.getStorageMode();

        computeListener = new ComputeListener(this);
        basinModelListener = new BasinModelChangeListener(DataStore.getReachManager(), this);
        metModelListener = new MetModelChangeListener(DataStore.getJunctionManager(), this);
        projectListener = new AlternativeProjectListener(DataStore.getScheduleManager(), this);

        forecastOptimizer.subscribe();
        dirty2 = old.dirty2;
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
    public void dispose() {
        // Releases in order: the DSS file handle, the basin links and model, the model links, the
        // handles and trackers, then the listeners. Each listener is nulled after dispose, so a
        // second call skips it. The optimizer field is final, so it is only unsubscribed.
        super.dispose();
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
        if (basinModelListener != null) {
            basinModelListener.dispose();
            basinModelListener = null;
        }
        if (metModelListener != null) {
            metModelListener.dispose();
            metModelListener = null;
        }
        if (projectListener != null) {
            projectListener.dispose();
            projectListener = null;
        }
        if (forecastOptimizer != null) {
            forecastOptimizer.unsubscribe();
        }
        basinCache = null;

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
     * Up to date means last dirty2 at or before the last execution, with equal times counting as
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
        List<ReservoirTracker> clone2 = new ArrayList<>(reservoirHandles);
        for (ReservoirTracker old2 : clone2) {
            old2.dispose();
        }
        reservoirHandles.clear();
    }

    private void disposeBaseflowHandles() {
        List<BaseflowTracker> clone3 = new ArrayList<>(baseflowHandles);
        for (BaseflowTracker old3 : clone3) {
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
        if (zoneConfigurationListener != null) {
            zoneConfigurationListener.dispose();
            zoneConfigurationListener = null;
        }
        basinListener = new BasinListener(basin, this);
        zoneConfigurationListener = new ZoneConfigurationListener(basin, this);
    }

    /**
     * Safe to call repeatedly, because each listener is nulled after dispose.
     */
    final void releaseLinks() {
        if (basinListener != null) {
            basinListener.dispose();
            basinListener = null;
        }
        if (zoneConfigurationListener != null) {
            zoneConfigurationListener.dispose();
            zoneConfigurationListener = null;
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
        // Reported when the file is missing or cannot be written.
        if (!fobj.exists() || !fobj.canWrite()) {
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

        for (ReservoirReleaseModel model : getReservoirModels().values()) {
            rv += model.validate();
        }

        names = getRoutingModels().keySet();
        for (String name : names) {
            RoutingModel model = this.getRoutingModel(name);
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
            // No run starts, but the listeners, a host's among them, hear that the compute failed.
            this.notifyEvent(null, false);
            return -1;
        }
        Project project = DataStore.getProject();

        ForecastComputation engine = new ForecastComputation(project, this, blocked);

        MetFile proxy2 = project.getMetProxy(this.getMetName());
        proxy2.load();
        final MeteorologicModel met = proxy2.acquireModel();
        final MeteorologicModel secondMet = new MeteorologicModel(met);
        engine.setMet(secondMet);
        proxy2.release();

        BasinProxy proxy = project.getBasinProxy(this.getBasinName());
        proxy.load();
        BasinModel secondBasin = proxy.acquire();
        BasinModel basin = new BasinModel(secondBasin);
        engine.setBasin(basin);


        engine.setSpecification(this);
        hms.model.project.ElementType type = hms.model.project.ElementType.UNSPECIFIED;
        List<BasinElement> elements = basin.getElements(type);
        engine.setSubbasins(elements);

        proxy.release();

        ModelPair reference = ModelPair.create(basin, secondMet);

        List<String> elementNames = new ArrayList<>(elements.size());
        for (BasinElement elt : elements) {
            elementNames.add(elt.getName());
        }
        // Drops stored element data for any element no longer in the basin. Only the full compute
        // does this.
        getElementStore().removeElementsExcept(elementNames); // Clean up element store

        engine.prepareData(elements, this);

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
        this.updateRunVariant(compute);
        ZonedDateTime lastCompute = compute.getExecutionDateTime();
        // The engine's meteorologic model is a fresh copy, which holds none of the last compute's
        // data, so the engine takes no time of the last compute and its methods read all of it.

        // Forces a full recompute when the alternative has never been computed or has changed
        // since the last compute.
        if (lastCompute == null || this.getLastModified().isAfter(lastCompute)) {
            engine.enableSkipRun();
        }
        this.notifyRun(engine);

        boolean results = engine.doCompute();
        this.notifyEvent(engine, results);

        // Set model execution time.
        if (results == true) {
            compute.setExecutionDateTime(engine.getLastTime());
        } else {
            rv = -1;
        }
        // Saving happens before cleanup whether the run succeeded or not. The copies are released
        // after the engine is cleaned up.
        saveIfNeeded(true);
        engine.flushMessages();
        reference.release();
        secondMet.releaseReferences();
        basin.releaseReferences();
        TaskRunner.submit(new GarbageCollectTask());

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
        final MeteorologicModel met = proxy2.acquireModel();
        final MeteorologicModel secondMet = new MeteorologicModel(met);
        engine.setMet(secondMet);
        proxy2.release();

        BasinProxy proxy = project.getBasinProxy(this.getBasinName());
        proxy.load();
        BasinModel secondBasin = proxy.acquire();
        BasinModel basin = new BasinModel(secondBasin);
        engine.setBasin(basin);


        engine.setSpecification(this);
        BasinElement start = basin.getElement(name);
        List<BasinElement> list = basin.getUpstreamElements(start);
        engine.setSubbasins(list);

        proxy.release();

        ModelPair reference = ModelPair.create(basin, secondMet);

        engine.prepareData(list, this);

        for (BasinElement element : list) {
            element.setListening(false);
        }
        applyAll(list);
        applyBlend(list);
        for (BasinElement element : list) {
            element.setListening(true);
        }
        RunVariant compute = this.getCompute();
        this.updateRunVariant(compute);
        ZonedDateTime lastCompute = compute.getExecutionDateTime();
        // No time of the last compute for the fresh copy of the meteorologic model, as in compute.

        if (lastCompute == null || this.getLastModified().isAfter(lastCompute)) {
            engine.enableSkipRun();
        }
        this.notifyRun(engine);

        boolean results = engine.doCompute();
        this.notifyEvent(engine, results);

        // Set model execution time.
        if (results == true) {
            compute.setExecutionDateTime(engine.getLastTime());
        } else {
            rv = -1;
        }
        saveIfNeeded(true);
        engine.flushMessages();
        reference.release();
        secondMet.releaseReferences();
        basin.releaseReferences();
        TaskRunner.submit(new GarbageCollectTask());

        return rv;
    }

    public List<BasinParameterEntry> getListeners() {
        return this.forecastOptimizer.getItems();
    }

    public void addListener(BasinParameterEntry listener) {
        this.forecastOptimizer.addItem(listener);
    }

    public void removeListener(BasinParameterEntry listener) {
        this.forecastOptimizer.removeItem(listener);
    }

    public void setListeners(List<BasinParameterEntry> listeners) {
        this.forecastOptimizer.replaceItems(listeners);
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
        if (destFile.equals(this.getDssFileName()) && fPart.equals(this.getDssFPart())) {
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
        p1.setFPart(this.getDssFPart());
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
            BasinProxy basin = this.getBasin();
            if (basin != null) {
                basinModel = basin.acquire();
                notifyStarted();
            }

        }
        return basinModel;
    }

    /**
     * The proxy is released only if a model was acquired, which keeps acquire and release paired.
     * The change notification fires in every case.
     */
    public void releaseBasin() {
        if (basinCache != null) {
            if (basinModel != null) {
                basinCache.release();
                basinModel = null;
            }

        }
        notifyStarted();
    }

	private hms.model.basin.BasinProxy getBasin() {
		if (basinCache == null) {
			// Loaded lazily on first use. A null or empty basin name, or a name with no proxy,
			// leaves the cache null, so the next call tries again.
			basinCache = loadBasin(getBasinModelName());
		}
		return basinCache;
	}

	private hms.model.basin.BasinProxy loadBasin(final String newBasinName) {
		// A name equal under the name collator keeps the current basin. Otherwise links, the basin
		// and its watcher are released before the new proxy is fetched, so no listener stays
		// attached to the old basin.
		if (basinCache != null) {
			if (hms.model.data.DataPaths.getNameCollator().equals(newBasinName, basinCache.readName())) {
				return basinCache;
			}
			if (basinModel != null) {
				releaseLinks();
				releaseBasin();
			}
			if (basinWatcher != null) {
				basinWatcher.dispose();
				basinWatcher = null;
			}
			basinCache = null;
		}

		if (newBasinName != null && newBasinName.length() > 0) {
			basinCache = DataStore.getInstance().getBasinProxy(newBasinName);
			if (basinCache != null) {
				basinWatcher = new BasinWatcher(basinCache, this);
				// Attach only when the basin is already in memory. The acquire is balanced by the
				// release right after.
				if (basinCache.isLoaded()) {
					attachBasinListeners(basinCache.acquire());
					basinCache.release();
				}
			} else {
				final Object[] args = {newBasinName, getModelDirectory()};
				ErrorProcessor.notifyError(15008, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
		}
		return basinCache;
	}

	/** Get the index of the model basin. */
	public int getBasinIndex() {
		return getBasinCopy().getUnitSystem();
	}

	public List<BasinElement> getElements() {
		// An empty list counts as not loaded, so every call retries until the basin model yields
		// elements. Without a basin model an empty Vector is returned and nothing is cached in
		// effect.
		if ((elements == null) || (elements.size() == 0)) {
			// (Re-)attempt to load elements when none are cached.
			BasinModel basinModel = getBasinCopy();
			if (basinModel != null) {
				elements = basinModel.getElementList();
			} else {
				elements = new Vector<>();
			}
		}
		return elements;
	}

	/**
	 * Empties the list in place so the next getElements call reloads it. Callers holding the old
	 * list see it empty.
	 */
	final void clearBasinCache() {
		if (elements != null) {
			elements.clear();
		}
	}

	public BasinElement findElement(final String elementName) {
		return findElementByName(elementName, getElements());
	}

	private BasinElement findElementByName(final String elementName, final List<BasinElement> elements) {
		for (BasinElement element : elements) {
			if (hms.model.data.DataPaths.getNameCollator().equals(elementName, element.getName())) {
				return element;
			}
		}
		return null;
	}

	public List<hms.model.UncertaintyParameter> collectParameters(final CategoryType categoryType) {
		final List<BasinElement> elements2 = getElements();
		final List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		for (final BasinElement element : elements2) {
			final List<hms.model.UncertaintyParameter> elementParameters = element.getParameters(categoryType);
			for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
				boolean added = false;
				for (final hms.model.UncertaintyParameter aParameter : parameters) {
					// Parameters are deduplicated by id across elements, so each parameter appears
					// once even if many elements share it.
					if (aParameter.getId() == elementParameter.getId()) {
						added = true;
						break;
					}
				}
				if (!added) {
					// Copies carry the parameter definition with an empty value, not the element's
					// current value.
					hms.model.UncertaintyParameter uncertainty =
					new hms.model.UncertaintyParameter(elementParameter);
					uncertainty.setHecDouble(emptyValue);

					parameters.add(uncertainty);
				}
			}
		}
		return parameters;
	}

	public List<hms.model.UncertaintyParameter> collectParameters(final ZoneElement zone, final CategoryType categoryType) {
		List<String> elementNames = zone.getElementNames();
		List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		// Only component types listed in the switch yield parameters. Any other type leaves the
		// category null and the element is skipped. Loss, transform, baseflow and snow cast to
		// Subbasin and routing casts to ReachElement, so zone members must be of that kind.
		final ElementType elementType = categoryType.getElementType();
		for (String elementName : elementNames) {
			BasinElement basinElement = findElement(elementName);
			CategoryType elementCategoryType = null;

			switch (elementType) {
				case LOSS_RATE: {
					elementCategoryType = ((Subbasin) basinElement).getLossMethod();
					break;
				}
				case TRANSFORM: {
					elementCategoryType = ((Subbasin) basinElement).getTransformMethod();
					break;
				}
				case BASEFLOW: {
					elementCategoryType = ((Subbasin) basinElement).getBaseflowMethod();
					break;
				}
				case CHANNEL_ROUTE: {
					elementCategoryType = ((ReachElement) basinElement).getRouteMethod();
					break;
				}
				case SNOW: {
					elementCategoryType = ((Subbasin) basinElement).getSnowMethod();
					break;
				}
			}

			if (elementCategoryType != null) {
				if (elementCategoryType.equals(categoryType)) {
					if (elementCategoryType != null) {
						final List<hms.model.UncertaintyParameter> elementParameters = basinElement.getParameters(elementCategoryType);
						for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
							boolean added = false;
							for (final hms.model.UncertaintyParameter aParameter : parameters) {
								if (aParameter.getId() == elementParameter.getId()) {
									added = true;
									break;
								}
							}
							if (!added) {
								hms.model.UncertaintyParameter uncertainty =
									new hms.model.UncertaintyParameter(elementParameter);
								uncertainty.setHecDouble(emptyValue);

								parameters.add(uncertainty);
							}
						}
					}
				}
			}
		}
		return parameters;
	}

	/**
	 * Unlike the other overloads, parameters are not deduplicated here, since they come from one
	 * element.
	 */
	public List<hms.model.UncertaintyParameter> collectParameters(final BasinElement element, final ElementType elementType) {
		List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		CategoryType elementCategoryType = null;
		switch (elementType) {
			case LOSS_RATE: {
				elementCategoryType = ((Subbasin) element).getLossMethod();
				break;
			}
			case TRANSFORM: {
				elementCategoryType = ((Subbasin) element).getTransformMethod();
				break;
			}
			case BASEFLOW: {
				elementCategoryType = ((Subbasin) element).getBaseflowMethod();
				break;
			}
			case CHANNEL_ROUTE: {
				elementCategoryType = ((ReachElement) element).getRouteMethod();
				break;
			}
			case SNOW: {
				elementCategoryType = ((Subbasin) element).getSnowMethod();
				break;
			}
		}

		if (elementCategoryType != null) {
			final List<hms.model.UncertaintyParameter> elementParameters = element.getParameters(elementCategoryType);
			for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
				hms.model.UncertaintyParameter uncertainty =
					new hms.model.UncertaintyParameter(elementParameter);
				uncertainty.setHecDouble(emptyValue);

				parameters.add(uncertainty);
			}
		}
		return parameters;
	}

	public hms.ParameterValue getBaseValue(final String computeRunName, final hms.model.UncertaintyParameter uncertainty) {
		hms.ParameterValue currentValue = new hms.ParameterValue(uncertainty.getValue());
		String zoneName = "";
		switch (uncertainty.getMethod().getElementType()) {
			case LOSS_RATE: {
				zoneName = getBasinLinkName();
				break;
			}
			case TRANSFORM: {
				zoneName = getMeteorologyLinkName();
				break;
			}
			case BASEFLOW: {
				zoneName = getBaseflowZone();
				break;
			}
			case CHANNEL_ROUTE: {
				zoneName = getGridLinkName();
				break;
			}
			case SNOW: {
				zoneName = getOutputLinkName();
				break;
			}
			default: {
				// Only the five component types above have a zone link. Any other type fails here.
				throw new UnsupportedOperationException("ForecastAlternative.getBaseValue() is not programmed for "
						+ uncertainty.getName(true));
			}
		}
		BasinModel basinModel = getBasinCopy();
		currentValue.setUnitSystem(basinModel.getUnitSystem());
		// Averages the child values of the element's zone. Subbasins are weighted by area and
		// other elements count 1 each. For example, subbasins of area 10 and 30 with values 0.2
		// and 0.6 give (2 + 18) / 40 = 0.5. Children without a value are skipped. If none has a
		// value, the result keeps no value. Precision is the largest among the children.
		if (zoneName.length() > 0) {
			ZoneElement zoneElement = findBasinModel(zoneName).getZone(computeRunName);
			double sumWeight = 0.0;
			double sumValue = 0.0;
			int precision = -1;
			for (String childName : zoneElement.getElementNames()) {
				BasinElement childElement = basinModel.getElement(childName);
				ParameterValue oldValue = childElement.getValue((hms.model.Parameter) uncertainty);

				if (oldValue.hasValue()) {
					precision = Math.max(precision, oldValue.getValue().precision());
					if (childElement.getElementType().equals(hms.model.project.ElementType.SUBBASIN)) {
						// area-weighted average for subbasins
						double area = childElement.getArea().doubleValue();
						sumWeight += area;
						sumValue += area * oldValue.doubleValue();
					} else {
						sumWeight += 1.0;
						sumValue += oldValue.doubleValue();
					}
				}
			}

			if (sumWeight > 0.0) {
				HecDouble value = new HecDouble();
				value.setPrecision(precision);
				value.set(sumValue / sumWeight);
				currentValue.setValue(value);
			}
		}
		return currentValue;
	}

	public Basin findBasinModel(final String modelName) {
		BasinModel basinModel = getBasinCopy();
		if (basinModel == null) {
			return null;
		}
		return basinModel.getBasin(modelName);
	}

	/**
	 * Subbasin components select subbasin basins, channel components select reach basins, and any
	 * unlisted type returns every basin. Without a basin model the list is empty.
	 */
	public List<Basin> getBasinsOfType(final ElementType elementType) {
		final List<Basin> basinList = new ArrayList<>();
		final BasinModel basinModel = getBasinCopy();
		if (basinModel == null) {
			return basinList;
		}

		final List<Basin> fullList = basinModel.getBasins();
		switch (elementType) {
			case LOSS_RATE:
			case TRANSFORM:
			case BASEFLOW:
			case SNOW:
			case CANOPY:
			case SURFACE: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.SUBBASIN)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case CHANNEL_ROUTE:
			case CHANNEL_LOSS_GAIN: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.REACH)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case DIVERSION: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.DIVERSION)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case RESERVOIR: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.RESERVOIR)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			default: {
				for (final Basin overlay : fullList) {
					basinList.add(overlay);
				}
			}
		}
		return basinList;
	}

	/**
	 * Null for component types without a zone link, or when the link name is empty.
	 */
	protected Basin getBasinForType(final ElementType elementType) {
		String currentZoneName = "";
		switch (elementType) {
			case LOSS_RATE: {
				currentZoneName = getBasinLinkName();
				break;
			}
			case TRANSFORM: {
				currentZoneName = getMeteorologyLinkName();
				break;
			}
			case BASEFLOW: {
				currentZoneName = getBaseflowZone();
				break;
			}
			case CHANNEL_ROUTE: {
				currentZoneName = getGridLinkName();
				break;
			}
			case SNOW: {
				currentZoneName = getOutputLinkName();
				break;
			}
		}
		if (currentZoneName.length() > 0) {
			return findBasinModel(currentZoneName);
		}
		return null;
	}

	private void applyBlend(List<BasinElement> elements) {
		// With auto routing, only elements named in an override are changed. Without it, every
		// blend is removed.
		if (isAutoRouting()) {
			for (final ElementOverride overrideValue : getOverrides()) {
				final BasinElement element =
				findElementByName(overrideValue.getElementName(), elements);
				if (element != null) {
					if (overrideValue.isBlendEnabled()) {
						hms.model.basin.blend.BlendMethod blendType = overrideValue.getBlendMethod();
						element.setBlendMethod(blendType);

						if (overrideValue.getBlendWeight().hasValue()) {
							HecDouble blendDouble = new HecDouble(overrideValue.getBlendWeight().getValue());
							element.getBlend().setWeight(blendDouble);
						}

						if (overrideValue.getBlendDuration().hasValue()) {
							HecDouble blendDouble = new HecDouble(overrideValue.getBlendDuration().getValue());
							// Override durations are scaled by 60 before storing, so 1.5 becomes
							// 90.
							blendDouble.multiply(60.0);
							element.getBlend().setDuration(blendDouble);
						}

						if (blendType.equals(hms.model.basin.blend.BlendMethod.LINEAR_TAPER_BLEND)) {
							HecDouble blendDouble = new HecDouble(overrideValue.getTaperDuration().getValue());
							blendDouble.multiply(60.0);
							element.getBlend().setTaperDuration(blendDouble);
						}
					} else {
						element.setBlendMethod(hms.model.basin.blend.BlendMethod.NO_BLEND);
					}
					// Also update anything that is carried
					// by the blend.
					element.setCarryover(overrideValue.getCarryover());
				}
			}
		} else {
			for (BasinElement element : elements) {
				if (element.hasBlend()) {
					element.setBlendMethod(hms.model.basin.blend.BlendMethod.NO_BLEND);
				}
			}
		}
	}

	protected void applyAdjustments(final LocalDateTime startDate, final List<BasinElement> elements) {
		// An empty element list or missing start date leaves every state untouched and hasStates
		// unchanged.
		if ((startDate == null) || elements.isEmpty()) {
			return;
		}

		if (!hasStates) {
			// avoid further processing
			return;
		}

		// Names of subbasins already set from a storage state. The loss-state pass below skips
		// them, so a storage state wins over a zone-wide loss state for the same subbasin.
		final List<String> don = new ArrayList<>();
		boolean foundAdjustments = false;

		// Check storage states first, and then loss states.
		Map<EntryKey, SoilMoistureAdjustment> table = getStorageStates();
		Set<EntryKey> values = table.keySet();

		for (BasinElement element : elements) {
			if (element instanceof Subbasin) {
				for (final EntryKey entry : values) {
					if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), entry.getName())) {
						final SoilMoistureAdjustment tuple = table.get(entry);
						if (tuple.getAdjustments().size() > 0) { // If at least one value is set
							Subbasin subbasin = (Subbasin) element;
							tuple.applyTo(startDate, subbasin);
							don.add(subbasin.getName());
							foundAdjustments = true;
						}
					}
				}
			}
		}

		// Now check loss states
		table = getLossStates();
		values = table.keySet();
		Basin lossRateBasin = getBasinForType(ElementType.LOSS_RATE);
		boolean foundMoreAdjustments = false;
		for (EntryKey entry : values) {
			final SoilMoistureAdjustment tuple = table.get(entry);
			if (tuple.getAdjustments().size() > 0) { // If at least one value is set
				ZoneElement zone = lossRateBasin.getZone(tuple.getTargetName());
				List<String> names = zone.getElementNames();
				for (String zoneName : names) {
					if (!don.contains(zoneName)) {
						for (BasinElement element : elements) {
							if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), zoneName)) {
								tuple.applyTo(startDate, (Subbasin) element);
							}
						}
					}
				}
				foundMoreAdjustments = true;
			}
		}

		// When no state had a value, hasStates is cleared and later calls return at the check
		// above without scanning the tables.
		if (!foundMoreAdjustments && !foundAdjustments) {
			hasStates = false;
		}
	}

	/**
	 * Parameter maps are applied before the model and group replacements. clearCache comes last so
	 * cached results reflect every adjustment.
	 */
	private void applyAll(final List<BasinElement> elements) {
		// for each parameter set, apply it
		// other than blend
		applyParameters(elements, getLossRateElementAdjustments(), getLossRateZoneAdjustments(), getBasinLinkName());
		applyParameters(elements, getTransformElementAdjustments(), getTransformZoneAdjustments(), getMeteorologyLinkName());
		applyParameters(elements, getBaseflowElementAdjustments(), getBaseflowZoneAdjustments(), getBaseflowZone());
		applyParameters(elements, getReachRoutingElementAdjustments(), getReachRoutingZoneAdjustments(), getGridLinkName());
		applyParameters(elements, getSnowElementAdjustments(), getSnowZoneAdjustments(), getOutputLinkName());

		applyBaseflowModels(elements, getBaseflowModels());
		applyRouteGroups(elements, getRoutingModels());
		applyReservoirGroups(elements, getReservoirModels());

		// Clear cached results.
		clearCache();
	}

	public void applyBaseflowModels(final List<BasinElement> elements, final Map<String, BaseflowModel> models) {
		// All three group appliers share lock2, so their changes to elements never interleave.
		lock2.lock();
		try {
			for (BasinElement element : elements) {
				if (element instanceof Subbasin subbasin) {
					BaseflowModel model = models.get(subbasin.getName());
					if (model != null) {
						model.apply(subbasin);
						subbasin.setModifiedTime(model.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	public void applyRouteGroups(final List<BasinElement> elements, final Map<String, RoutingModel> groups) {
		lock2.lock();
		try {
			for (BasinElement element : elements) {
				if (element instanceof ReachElement reach) {
					RoutingModel group = groups.get(reach.getName());
					if (group != null) {
						group.apply(reach);
						reach.setModifiedTime(group.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	public void applyReservoirGroups(final List<BasinElement> elements, final Map<String, ReservoirReleaseModel> groups) {
		lock2.lock();
		try {
			// Each group is applied to every element whose name matches its reservoir under the
			// name collator. The element is assumed to be a ReservoirElement.
			for (ReservoirReleaseModel group : groups.values()) {
				final String reservoirName = group.getReservoirName();
				for (BasinElement element : elements) {
					if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), reservoirName)) {
						ReservoirElement reservoir = (ReservoirElement) element;
						group.apply(reservoir);
						reservoir.setModifiedTime(group.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	/**
	 * Element-level entries are applied first and their names recorded, so a zone-level entry
	 * never overwrites an element that has its own adjustment. Old values come from the basin
	 * copy, not from the target list, so each adjustment starts from the base value instead of
	 * stacking on earlier runs.
	 */
	private void applyParameters(final List<BasinElement> elements, final Map<CacheKey, ParameterAdjustment> parameters, final Map<CacheKey, ParameterAdjustment> methods, final String zoneName) {
		final BasinModel basinModel = getBasinCopy();

		// Set up to keep track of all applied parameter names
		// so that we don't apply the same parameters multiple times
		List<String> appliedNames = new ArrayList<>();
		for (Map.Entry<CacheKey, ParameterAdjustment> entry : parameters.entrySet()) {
			String elementName = entry.getKey().getName();
			ParameterAdjustment oldParameter = entry.getValue();
			for (final BasinElement element : elements) {
				if (hms.model.data.DataPaths.getNameCollator().equals(elementName, element.getName())) {
					BasinElement oldElement = basinModel.getElement(elementName);
					applyParameter(oldParameter, oldElement, element);
					appliedNames.add(elementName);
				}
			}
		}

		Basin zoneBasin = basinModel.getBasin(zoneName);
		if (zoneBasin != null) {
			for (Map.Entry<CacheKey, ParameterAdjustment> entry : methods.entrySet()) {
				String zoneElementName = entry.getKey().getName();
				ParameterAdjustment oldParameter = entry.getValue();
				ZoneElement zoneElement = zoneBasin.getZone(zoneElementName);
				if (zoneElement == null) {
					continue;
				}
				for (String basinElementName : zoneElement.getElementNames()) {
					// If parameter has already been applied
					// move on to the next
					if (appliedNames.contains(basinElementName)) {
						continue;
					}
					BasinElement oldElement = basinModel.getElement(basinElementName);
					if (oldElement == null) {
						continue;
					}
					BasinElement element = findElementByName(basinElementName, elements);
					if (element == null) {
						continue;
					}
					applyParameter(oldParameter, oldElement, element);
				}
			}
		}
	}

	/**
	 * A parameter applies only when the target's current method for that component equals the
	 * parameter's method. Mixed methods within a zone therefore receive only matching parameters.
	 */
	private boolean appliesTo(final ParameterAdjustment adjustment, final BasinElement targetElement) {
		boolean applies = false;
		final ElementType elementType = adjustment.getParameter().getMethod().getElementType();

		if (elementType.equals(ElementType.CANOPY)) {
			if (((Subbasin) targetElement).getCanopyMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.SURFACE)) {
			if (((Subbasin) targetElement).getSurfaceMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.LOSS_RATE)) {
			if (((Subbasin) targetElement).getLossMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.TRANSFORM)) {
			if (((Subbasin) targetElement).getTransformMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.BASEFLOW)) {
			if (((Subbasin) targetElement).getBaseflowMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.CHANNEL_ROUTE)) {
			if (((ReachElement) targetElement).getRouteMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.CHANNEL_LOSS_GAIN)) {
			if (((ReachElement) targetElement).getLossGainMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(ElementType.SNOW)) {
			Subbasin targetSubbasin = (Subbasin) targetElement;
			if (targetSubbasin.getSnowMethod().equals(adjustment.getParameter().getMethod())) {
				applies = true;
			} else {
				// special case for grid temperature index methods:
				// If the old TEMPERATURE_INDEX method is chosen, the parameters
				// from both methods are applied.
				if (adjustment.getParameter().getMethod().equals(SnowMethod.TEMPERATURE_INDEX)
						&& targetSubbasin.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
					applies = true;
				}
			}
		}
		return applies;
	}

	private void applyParameter(final ParameterAdjustment adjustment, final BasinElement oldElement, final BasinElement targetElement) {
		// Some parameters apply to some methods and not to others.
		// Need to make sure we are applying to elements that match
		// the modeling method for this parameter.
		// It could be that different methods for the same element type
		// get mixed in the zone parameter options.
		if (!appliesTo(adjustment, targetElement)) {
			return; // don't apply this one
		}

		HecDouble newValue = adjustedValue(adjustment, oldElement);
		// An undefined result leaves the target's value and modified time unchanged.
		if (newValue.isDefined()) {
			targetElement.setValue(adjustment.getParameter(), newValue);
			targetElement.setModifiedTime(adjustment.getModifiedTime());
			// don't flag as recomputed as short term setting
			targetElement.setChanged(adjustment.getParameter(), false);
		}
	}

	/**
	 * Starts from the element's current value. VALUE replaces it, INCREMENT adds and FACTOR
	 * multiplies. For example, a base of 0.3 becomes 0.36 with FACTOR 1.2 and 0.35 with INCREMENT
	 * 0.05. An undefined base, or an adjustment with no value, returns the base as read. An
	 * unknown adjustment type throws.
	 */
	private HecDouble adjustedValue(final ParameterAdjustment adjustment, final BasinElement oldElement) {
		HecDouble newValue = oldElement.getValue((hms.model.Parameter) adjustment.getParameter()).getValue();

		if (newValue.isDefined() && adjustment.getValue().hasValue()) {
			switch (adjustment.getAdjustmentType()) {
				case NONE: {
					break;
				}
				case VALUE: {
					newValue.set(adjustment.getValue().getValue());
					break;
				}
				case INCREMENT: {
					newValue.add(adjustment.getValue().getValue());
					break;
				}
				case FACTOR: {
					newValue.multiply(adjustment.getValue().getValue().value());
					break;
				}
				default: {
					throw new IllegalArgumentException("adjustment type =  " + adjustment.getAdjustmentType());
				}
			}

		}
		return newValue;
	}

	/**
	 * Returns the latest modified time of any adjustment affecting the named element. A valid
	 * entry already in nameToDate is returned without rescanning. The scan stops at the first
	 * source later than cutoff, so the value stored in nameToDate is then only known to exceed
	 * cutoff, not to be the maximum. A null cutoff never stops early.
	 */
	public ZonedDateTime findLatestModifiedTime(ZonedDateTime cutoff, String name, Optional<Map<String, ZonedDateTime>> nameToDate) {
		timeLock.lock();
		try {
			ZonedDateTime maxModified = hms.util.DateTimes.minDateTime;

			if (nameToDate.isPresent()) {
				maxModified = nameToDate.get().getOrDefault(name, hms.util.DateTimes.minDateTime);
				if (hms.util.DateTimes.isValid(maxModified)) {
					return maxModified;
				}
			}

			for (ModifiedTimeSource source : getModifiedTimeSources(getBasinCopy().getElement(name), name)) {
				maxModified = source.latestModifiedTime(maxModified);
				// Callers only need to know that something changed after cutoff, so the remaining
				// sources are skipped.
				if (isLaterThan(maxModified, cutoff)) {
					break;
				}
			}

			if (nameToDate.isPresent()) {
				nameToDate.get().put(name, maxModified);
			}

			return maxModified;
		} finally {
			timeLock.unlock();
		}
	}

	private List<ModifiedTimeSource> getModifiedTimeSources(BasinElement element, final String name) {
		List<ModifiedTimeSource> sources;

		switch (element.getElementType()) {
			case SUBBASIN:
				sources = getSubbasinTimeSources(name);
				break;
			case REACH:
				sources = getReachTimeSources(name);
				break;
			case RESERVOIR:
				sources = List.of(maxModified -> latestModified(getReservoirModels().values(), name, maxModified));
				break;
			default:
				sources = List.of();
				break;
		}
		return sources;
	}

	private List<ModifiedTimeSource> getSubbasinTimeSources(final String name) {
		return List.of(
				maxModified -> latestModified(getLossRateZoneAdjustments().values(), getBasinLinkName(), name, maxModified),
				maxModified -> latestModified(getLossRateElementAdjustments().values(), name, maxModified),
				maxModified -> latestModified(getTransformZoneAdjustments().values(), getMeteorologyLinkName(), name, maxModified),
				maxModified -> latestModified(getTransformElementAdjustments().values(), name, maxModified),
				maxModified -> latestModified(getBaseflowZoneAdjustments().values(), getBaseflowZone(), name, maxModified),
				maxModified -> latestModified(getBaseflowElementAdjustments().values(), name, maxModified),
				maxModified -> latestModified(getBaseflowModels().values(), name, maxModified),
				maxModified -> latestModified(getSnowZoneAdjustments().values(), getOutputLinkName(), name, maxModified),
				maxModified -> latestModified(getSnowElementAdjustments().values(), name, maxModified),

				maxModified -> latestModified(getLossStates().values(), getBasinLinkName(), name, maxModified),

				maxModified -> latestModified(getStorageStates().values(), name, maxModified)
		);
	}

	private List<ModifiedTimeSource> getReachTimeSources(final String name) {
		return List.of(
				maxModified -> latestModified(getReachRoutingZoneAdjustments().values(), getGridLinkName(), name, maxModified),
				maxModified -> latestModified(getReachRoutingElementAdjustments().values(), name, maxModified),
				maxModified -> latestModified(getRoutingModels().values(), name, maxModified),

				maxModified -> latestModified(getSnowZoneAdjustments().values(), getOutputLinkName(), name, maxModified),
				maxModified -> latestModified(getSnowElementAdjustments().values(), name, maxModified)
		);
	}

	/**
	 * Finds the zone containing the element in the named basin and matches adjustments by that
	 * zone's name. With no basin or no zone, minModified is returned.
	 */
	private ZonedDateTime latestModified(final Collection<? extends Adjustment> adjustments, final String zoneName, final String elementName, final ZonedDateTime minModified) {
		Basin basin = findBasinModel(zoneName);
		if (basin == null) {
			return minModified;
		}
		return basin.findZone(elementName)
				.map(zone -> latestModified(adjustments, zone.getName(), minModified))
				.orElse(minModified);
	}

	/**
	 * Latest modified time among adjustments whose element name matches, never earlier than
	 * minModified.
	 */
	private ZonedDateTime latestModified(final Collection<? extends Adjustment> adjustments, final String name, final ZonedDateTime minModified) {
		Collator collator = hms.model.data.DataPaths.getCollator();
		return adjustments.stream()
				.filter(adjustment -> collator.equals(adjustment.getElementName(), name))
				.map(Adjustment::getModifiedTime)
				.reduce(minModified, (t1, t2) -> t2.isAfter(t1) ? t2 : t1);
	}

	private static boolean isLaterThan(final ZonedDateTime a, final ZonedDateTime b) {
		// A null bound is never exceeded.
		return b != null && a.isAfter(b);
	}

	protected void applyUpdates(final List<BasinElement> elements) {
		applyReservoirBlends(elements, getReservoirModels());
	}

	private void applyReservoirBlends(final List<BasinElement> elements, final Map<String, ReservoirReleaseModel> groups) {
		// Reservoir blends use a time step built from the forecast date and time interval.
		final hms.model.TimeStep dates = hms.model.TimeStep.of(getForecastDate(), getTimeInterval());
		for (ReservoirReleaseModel group : groups.values()) {
			final String reservoirName = group.getReservoirName();
			for (BasinElement element : elements) {
				if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), reservoirName)) {
					ReservoirElement reservoir = (ReservoirElement) element;
					group.apply(dates, reservoir);
				}
			}
		}
	}
	/**
	 * With an adjustment for this option, only the adjusted value is set on a fresh result.
	 * Otherwise the element's own value is returned.
	 */
	public ParameterValue computeElementValue(final String elementName, final String computeOption, final hms.model.UncertaintyParameter uncertainty) {
		ParameterValue result = new ParameterValue(uncertainty.getValue());
		ParameterAdjustment adjustment = getAdjustment(computeOption, uncertainty);
		BasinElement element = getBasinCopy().getElement(elementName);

		if (adjustment != null) {
			HecDouble adjustedValue = adjustedValue(adjustment, element);
			result.setValue(adjustedValue);
		} else {
			result = element.getValue((hms.model.Parameter) uncertainty);
		}

		return result;
	}

    /**
     * Compute a parameter value of an element. The element adjustment, when one
     * exists, is applied; otherwise the element's own value is used.
     *
     * @param elementName The name of the basin element.
     * @param parameter   The requested parameter.
     *
     * @return The parameter value.
     */
    public ParameterValue computeElement(String elementName,
                                         UncertaintyParameter parameter) {
        ParameterValue resultsValue = new ParameterValue(parameter.getValue());
        ParameterAdjustment element = getElement(elementName, parameter);
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(elementName);

        // With an adjustment, only the value of a ParameterValue built from the parameter is
        // replaced. Without one, the whole ParameterValue comes from the element.
        if (element != null) {
            resultsValue.setValue(adjustedValue(element, basinElement));
        } else {
            resultsValue = basinElement.getValue((Parameter) parameter);
        }

        return resultsValue;
    }

    /**
     * Compute a parameter value of an element. The element adjustment is used
     * when one exists, else the value of the zone holding the element, else the
     * element's own value.
     *
     * @param name        The name of the basin element.
     * @param parameter   The requested parameter.
     *
     * @return The parameter value.
     */
    protected ParameterValue computeOrDefault(String name,
                                              UncertaintyParameter parameter) {

        ParameterValue resultsValue = new ParameterValue(parameter.getValue());
        ParameterAdjustment element = getElement(name, parameter);
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(name);

        // Lookup order: the element adjustment first, then the value computed for the zone holding
        // the element, then the element's own value.
        if (element != null) {
            resultsValue.setValue(adjustedValue(element, basinElement));
        } else {
            // Any category without a zone configuration gets an empty name and skips the zone
            // lookup.
            String sourceName = zoneConfigurationName(parameter.getOption().getCategory().getElementType());

            if (sourceName.length() > 0) {
                // findZone looks for the zone that holds the element. When no zone holds it, the
                // element's own value is used.
                resultsValue = model.getBasin(sourceName)
                                    .findZone(name)
                                    .map(element1 -> computeElementValue(name, element1.getName(), parameter))
                                    .orElseGet(() -> basinElement.getValue((Parameter) parameter));
            } else {
                resultsValue = basinElement.getValue((Parameter) parameter);
            }
        }
        return resultsValue;
    }

    /**
     * Compute the element's own parameter value, without adjustments.
     *
     * @param name The name of the basin element.
     * @param p    The requested parameter.
     *
     * @return The parameter value; an empty value when the element is not found.
     */
    public ParameterValue computeDefault(String name, UncertaintyParameter p) {
        ParameterValue resultsValue;
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(name);

        if (basinElement != null) {
            resultsValue = basinElement.getValue((Parameter) p);
        } else {
            resultsValue = new ParameterValue(p.getValue());
            resultsValue.setValue(new HecDouble());
        }

        return resultsValue;
    }

    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> getElementsByType() {

        return adjustmentsByType;
    }

    /**
     *  Tests whether an element adjustment exists for the element and category.
     *
     * @param elementName  The name of the element.
     * @param category     The element parameter category.
     *
     * @return True when an element adjustment exists.
     */
    public boolean isZoneAdjustmentOverridden(String elementName,
                                              CategoryType category) {
        boolean adjusted = false;
        AdjustmentKind type;

        switch (category.getElementType()) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ELEMENT;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ELEMENT;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ELEMENT;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ELEMENT;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ELEMENT;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.isZoneAdjustmentOverridden: method category = " + category.getElementType());
        }

        // Searches the element adjustment maps. Names match through the DataPaths name comparator
        // and categories match exactly. Categories with no element kind have already thrown above.
        Set<CacheKey> keys = adjustmentsByType.get(type).keySet();
        for (CacheKey key : keys) {
            if (DataPaths.getNameComparator().equals(elementName,
                                                     key.getName())) {
                if (key.getTarget().getCategory().equals(category)) {
                    adjusted = true;
                    break;
                }
            }
        }

        return adjusted;
    }

    /**
     *  Apply a zone adjustment to the parameter. When the adjustment changes,
     *  the zone is flagged.
     *
     * @param name            The name of the zone.
     * @param parameter       The element parameter.
     * @param adjustmentMode  The type of adjustment to apply.
     * @param value           The adjustment factor or value.
     */
    public void applyAdjustment(String name,
                                UncertaintyParameter parameter,
                                AdjustmentMode adjustmentMode,
                                HecDouble value) {

        boolean changed;
        ElementType elementType = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(elementType);

        // toZoneType throws for a category without a zone kind rather than returning null, so such
        // a category never reaches putAdjustment.
        if (type != null) {
            changed = putAdjustment(type, name, parameter, adjustmentMode, value);

            if (changed) {
                // The zone is flagged only when the stored adjustments changed. Repeating the same
                // mode and value leaves it unflagged.
                setZoneComputeDirty(elementType, name, true);
            }
        }
    }

    /**
     * Each category reads the name of its own zone configuration.
     *
     * @param category  The element parameter category.
     * @return The name of the category's zone configuration; empty for any other category.
     */
    private String zoneConfigurationName(ElementType category) {
        switch (category) {
            case BASEFLOW:
                return getBaseflowZone();
            case CHANNEL_ROUTE:
                return getGridLinkName();
            case LOSS_RATE:
                return getBasinLinkName();
            case SNOW:
                return getOutputLinkName();
            case TRANSFORM:
                return getMeteorologyLinkName();
            default:
                return "";
        }
    }

    /**
     * Collect the names of the elements in the named zone of the zone
     * configuration for the parameter's category.
     *
     * @param name           The name of the zone.
     * @param parameter      The element parameter.
     * @return The element names; empty when the zone is not found.
     */
    private List<String> collectNames(String name, UncertaintyParameter parameter) {

        List<String> names = new ArrayList<>(10);
        String sourceName = zoneConfigurationName(parameter.getCategory().getElementType());

        try {
            BasinModel basinModel1 = getBasinCopy();
            Basin basin = basinModel1.getBasin(sourceName);
            ZoneElement element = basin.getZone(name);
            names.addAll(element.getElementNames());
        } catch (NullPointerException exception) {
            // a missing model, configuration or zone leaves the list empty
        }
        return names;
    }

    /**
     * Apply an element adjustment to the parameter.
     *
     * @param instanceName      the name of the element.
     * @param parameter         the parameter to be adjusted.
     * @param adjustmentType    the type of adjustment to apply.
     * @param value             the adjustment factor or value.
     */
    public void setElementAdjustment(String instanceName, UncertaintyParameter parameter, AdjustmentMode adjustmentType, HecDouble value) {

        AdjustmentKind elementKind = toElementType(parameter.getCategory().getElementType());
        if (elementKind != null) {
            putAdjustment(elementKind, instanceName, parameter, adjustmentType, value);
        }
    }

    /**
     * Remove the zone adjustment of the parameter.
     *
     * @param elementName  The name of the zone.
     * @param parameter    The element parameter.
     */
    public void removeZoneAdjustment(String elementName, UncertaintyParameter parameter) {

        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);

        if (type != null) {
            int count = 0;
            // The zone is flagged only when an adjustment was actually removed.
            if (removeElement(type, elementName, parameter)) {
                setZoneComputeDirty(category, elementName, true);
            }
        }
    }

    /**
     * Remove the zone adjustment of the parameter when it is flagged.
     *
     * @param elementName       the name of the zone
     * @param parameter         the element parameter
     */
    public void removeElementAdjustment(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);
        if (type != null) {
            int size = 0;

            // Works on the zone adjustments. Nothing is removed or flagged unless the stored
            // adjustment is flagged.
            if (removeFlaggedElement(type, elementName, parameter)) {
                setZoneComputeDirty(category, elementName, true);
            }
        }
    }

    /**
     * Remove the element adjustment of the parameter.
     *
     * @param elementName         the name of the element
     * @param parameter           the element parameter
     */
    public void removeAdjustment(String elementName, UncertaintyParameter parameter) {
        AdjustmentKind type = toElementType(parameter.getCategory().getElementType());
        if (type != null) {
            removeElement(type, elementName, parameter);
        }
    }

    /**
     * Remove all element adjustments of the element in the category.
     *
     * @param elementName     the name of the element
     * @param category        the parameter category
     */
    public void refreshAdjustments(String elementName, CategoryType category) {
        AdjustmentKind type = toElementType(category.getElementType());
        Set<CacheKey> keys = adjustmentsByType.get(type).keySet();
        List<UncertaintyParameter> parameters = new ArrayList<>(5);

        // Matching parameters are gathered first and removed in a second loop. removeAdjustment
        // deletes from this same map, and removing entries while iterating its key set would throw
        // ConcurrentModificationException.
        for (CacheKey key : keys) {

            if (DataPaths.getNameComparator().equals(elementName,
                                                     key.getName())) {
                if (key.getTarget().getCategory().equals(category)) {
                    ParameterValue value = new ParameterValue();
                    // Only the model option and instance number of the rebuilt parameter go into
                    // the removal key, so an empty value is enough here.
                    UncertaintyParameter parameter = new UncertaintyParameter(key.getTarget(), value);
                    int id = key.getIndex();
                    parameter.setInstanceNumber(id);
                    parameters.add(parameter);
                }
            }
        }
        int n = parameters.size();

        for (int i = 0; i < n; i++) {
            removeAdjustment(elementName, parameters.get(i));
        }
    }

    /**
     * Remove the flagged element adjustment of the parameter; the zone holding
     * the element is then flagged.
     *
     * @param elementName       The name of the element.
     * @param parameter         The element parameter.
     */
    public void removeFactorAdjustment(String elementName, UncertaintyParameter parameter) {

        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toElementType(category);
        if (type != null) {
            int count = 0;
            if (removeFlaggedElement(type, elementName, parameter)) {
                // The element's category picks the zone configuration. The zone holding the
                // element is flagged, and nothing is flagged when no configuration or zone is
                // found.
                Basin basin = getBasinForType(category);
                if (basin != null) {
                    basin.findZone(elementName).ifPresent(zone -> setZoneComputeDirty(category, zone.getName(), true));
                }
            }
        }
    }


    /**
     * Add new adjustment or update existing adjustment. A mode of NONE removes
     * the adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @param mode           The type of adjustment.
     * @param value          The adjustment factor or value.
     * @return True when the adjustment map state has changed.
     */
    private boolean putAdjustment(AdjustmentKind adjustmentKind,
                                  String elementName, UncertaintyParameter parameter, AdjustmentMode mode, HecDouble value) {

        boolean changed = false;
        elementLock.lock();
        try {
            // A NONE mode never stores anything. It removes the adjustment and reports a change
            // only if one existed.
            if (mode.equals(AdjustmentMode.NONE)) {
                changed = removeElement(adjustmentKind, elementName, parameter);
            } else {
                ModelOption modelOption = parameter.getOption();
                int instanceNumber = parameter.getInstanceNumber();
                // Adjustments are keyed by element or zone name, model option and instance number.
                // Mode and value are not part of the key, so a second call for the same parameter
                // updates the stored adjustment in place instead of adding another.
                CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
                Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

                ParameterAdjustment newAdjustment;
                if (adjustmentMap.containsKey(key)) {
                    newAdjustment = adjustmentMap.get(key);
                    boolean metaDataChange = false;
                    boolean valueChange = false;

                    if (!newAdjustment.getLabel().equals(elementName)) {
                        newAdjustment.setLabel(elementName);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getParameter().equals(parameter)) {
                        newAdjustment.setParameter(parameter);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getAdjustmentType().equals(mode)) {
                        newAdjustment.setAdjustmentType(mode);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getValue().isEqualTo(value.value())) {
                        newAdjustment.updateValue(value);
                        valueChange = true;
                    }

                    // Zone and element adjustments raise different notifications. When the label,
                    // parameter or mode changed but the value did not, one extra notification is
                    // sent before the usual one.
                    if (metaDataChange || valueChange) {
                        if (adjustmentKind.isZone()) {

                            if (!valueChange) {
                                notifyResultChanged(newAdjustment);
                            }
                            notifyAdjustmentAdded(newAdjustment);

                        } else {

                            if (!valueChange) {
                                notifyResultRemoved(newAdjustment);
                            }
                            notifyDataChanged(newAdjustment);
                        }

                        changed = true;
                    }
                } else {
                    newAdjustment = new ParameterAdjustment(this);
                    // Zone adjustments are marked automatic and element adjustments are not.
                    // getElementName returns the label of an automatic adjustment as is, and looks
                    // up the holding zone for the rest.
                    newAdjustment.setAutomatic(adjustmentKind.isZone());
                    newAdjustment.setLabel(elementName);
                    newAdjustment.setParameter(parameter);
                    newAdjustment.setAdjustmentType(mode);
                    newAdjustment.updateValue(value);
                    adjustmentMap.put(key, newAdjustment);
                    if (adjustmentKind.isZone()) {
                        notifyDataAdded(newAdjustment);
                    } else {
                        notifyResultSaved(newAdjustment);
                    }
                    changed = true;
                }
            }
        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Remove an existing adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @return True when an adjustment was removed.
     */
    private boolean removeElement(AdjustmentKind adjustmentKind,
                                  String elementName, UncertaintyParameter parameter) {

        boolean changed = false;
        elementLock.lock();
        try {
            ModelOption modelOption = parameter.getOption();
            int instanceNumber = parameter.getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);
            ParameterAdjustment newAdjustment = adjustmentMap.get(key);

            if (newAdjustment != null) {
                newAdjustment = adjustmentMap.remove(key);
                // Notifications are sent, and a change is reported, only when the remove actually
                // returned an adjustment.
                if (newAdjustment != null) {
                    if (adjustmentKind.isZone()) {
                        notifyResultUpdated(newAdjustment);
                    } else {
                        notifyResultLoaded(newAdjustment);
                    }
                    changed = true;
                }

            }

        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Remove an existing adjustment when it is flagged. A removed element
     * adjustment is set again with its mode and value.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @return True when an adjustment was removed.
     */
    private boolean removeFlaggedElement(AdjustmentKind adjustmentKind,
                                         String elementName, UncertaintyParameter parameter) {
        boolean changed = false;
        elementLock.lock();
        try {
            ModelOption modelOption = parameter.getOption();
            int instanceNumber = parameter.getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);
            ParameterAdjustment adjustment = adjustmentMap.get(key);

            // Only flagged adjustments are removed. An unflagged one stays in place and false is
            // returned.
            if (adjustment != null && adjustment.isReadOnly()) {
                ParameterAdjustment newAdjustment = adjustmentMap.remove(key);
                if (newAdjustment != null) {
                    if (adjustmentKind.isZone()) {
                        notifyResultUpdated(newAdjustment);
                    } else {
                        notifyResultLoaded(newAdjustment);
                        // After a flagged element adjustment is removed, an unflagged one is put
                        // back under the same key with the same mode and value, so the net effect
                        // is a replacement rather than a loss. This call re-enters putAdjustment
                        // and takes elementLock again on the same thread, which works only because
                        // the lock is reentrant.
                        setElementAdjustment(elementName, parameter, newAdjustment.getAdjustmentType(), newAdjustment.getValue().getValue());
                    }
                    changed = true;
                }
            }

        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Store a factor zone adjustment for the parameter, converting an existing
     * unflagged one or creating a new one.
     * @param name       The name of the zone.
     * @param parameter  The element parameter.
     */
    public void setFactorAdjustment(String name, UncertaintyParameter parameter) {
        AdjustmentKind kind = toZoneType(parameter.getCategory().getElementType());

        ParameterAdjustment newAdjustment = getAdjustment(name, parameter);
        if (newAdjustment != null) {
            // A flagged adjustment is kept as it is. An unflagged one is replaced by a
            // FactorElement built from it.
            if (!newAdjustment.isReadOnly()) {
                storeElement(kind, name, new FactorElement(newAdjustment, this));
            }
        } else {
            // A new factor adjustment is marked automatic, like zone adjustments created in
            // putAdjustment, so getElementName shows its own label.
            newAdjustment = new FactorElement(this);
            newAdjustment.setAutomatic(true);
            newAdjustment.setLabel(name);
            newAdjustment.setParameter(parameter);
            newAdjustment.setAdjustmentType(AdjustmentMode.FACTOR);
            storeElement(kind, name, newAdjustment);
        }
    }

    /**
     * Store a value element adjustment for the parameter, converting an existing
     * unflagged one or creating a new one from the element's own value.
     * @param name       The name of the element.
     * @param parameter  The element parameter.
     */
    public void setValueAdjustment(String name, UncertaintyParameter parameter) {

        AdjustmentKind type = toElementType(parameter.getCategory().getElementType());

        // Looks in the element adjustments, whereas setFactorAdjustment looks in the zone
        // adjustments.
        ParameterAdjustment newAdjustment = getElement(name, parameter);
        if (newAdjustment != null) {
            if (!newAdjustment.isReadOnly()) {
                storeElement(type, name, new FactorElement(newAdjustment, this));
            }
        } else {

            newAdjustment = new FactorElement(this);
            newAdjustment.setOverridden(true);
            newAdjustment.setLabel(name);
            newAdjustment.setParameter(parameter);
            newAdjustment.setAdjustmentType(AdjustmentMode.VALUE);
            // The new value adjustment starts from the element's own value. For an element missing
            // from the basin model, computeDefault gives an empty HecDouble.
            newAdjustment.updateValue(computeDefault(name, parameter).getValue());

            storeElement(type, name, newAdjustment);
        }
    }

    /**
     * Add new adjustment or replace existing adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param adjustment     The adjustment to store.
     * @return True when changes are made to the adjustment.
     */
    private boolean storeElement(AdjustmentKind adjustmentKind,
                                 String elementName, ParameterAdjustment adjustment) {

        boolean changed = false;
        int size = 0;
        elementLock.lock();
        try {
            ModelOption modelOption = adjustment.getParameter().getOption();
            int instanceNumber = adjustment.getParameter().getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

            if (adjustmentMap.containsKey(key)) {
                // Replacing always counts as a change and fires the update notifications, even
                // when the new adjustment matches the stored one.
                adjustmentMap.put(key, adjustment);

                if (adjustmentKind.isZone()) {
                    notifyResultChanged(adjustment);
                    notifyAdjustmentAdded(adjustment);
                } else {
                    notifyResultRemoved(adjustment);
                    notifyDataChanged(adjustment);
                }
                changed = true;
            } else {
                adjustmentMap.put(key, adjustment);
                if (adjustmentKind.isZone()) {
                    notifyDataAdded(adjustment);
                } else {
                    notifyResultSaved(adjustment);
                }
                changed = true;
            }
        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     *  @param category  The element parameter category.
     *  @return the zone adjustment kind of the category
     */
    private AdjustmentKind toZoneType(ElementType category) {
        AdjustmentKind type;

        switch (category) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ZONE;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ZONE;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ZONE;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ZONE;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ZONE;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + category);
        }

        return type;
    }

    /**
     * Returns the zone adjustments of the category for the named zone, sorted by name.
     * @param category    The element category type.
     * @param name        The name of the zone.
     * @return The matching adjustments.
     */
    public List<ParameterAdjustment> getAdjustments(CategoryType category, String name) {
        AdjustmentKind type = toZoneType(category.getElementType());
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(type);
        List<ParameterAdjustment> adjustments = new ArrayList<>();

        Set<CacheKey> keys = adjustmentMap.keySet();
        for (CacheKey key : keys) {
            ParameterAdjustment adjustment = adjustmentMap.get(key);

            if (adjustment.getParameter().getCategory().equals(category)) {
                // Labels are compared with plain equals here, not with the DataPaths name
                // comparator.
                if (adjustment.getLabel().equals(name)) {
                    adjustments.add(adjustment);
                }
            }
        }

        // The result is ordered by NodeOrderComparator, so callers do not depend on map iteration
        // order.
        Collections.sort(adjustments, new NodeOrderComparator(this));

        return adjustments;
    }

    /**
     * Returns the element adjustments of the category for the elements of the named zone.
     * @param category    The element category type.
     * @param zone        The name of the zone.
     * @return The matching adjustments; empty when no zone configuration is set.
     */
    public List<ParameterAdjustment> getElementAdjustments(CategoryType category, String zone) {
        AdjustmentKind arrayKey = toElementType(category.getElementType());

        String sourceName = "";
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(arrayKey);

        List<ParameterAdjustment> adjustments = new ArrayList<>();
        Set<CacheKey> keys = adjustmentMap.keySet();

        switch (arrayKey) {
            case BASEFLOW_ELEMENT:
                sourceName = getBaseflowZone();
                break;
            case REACH_ROUTING_ELEMENT:
                sourceName = getGridLinkName();
                break;
            case LOSS_RATE_ELEMENT:
                sourceName = getBasinLinkName();
                break;
            case SNOW_ELEMENT:
                sourceName = getOutputLinkName();
                break;
            case TRANSFORM_ELEMENT:
                sourceName = getMeteorologyLinkName();
                break;
        }

        // Without a zone configuration for the category there is no zone to look in, so an empty
        // list is returned.
        if (sourceName.length() == 0) {
            return adjustments;
        }
        Basin basin = findBasinModel(sourceName);
        ZoneElement element = basin.getZone(zone);
        List<String> children = element.getElementNames();

        for (CacheKey key : keys) {
            ParameterAdjustment adjustment = adjustmentMap.get(key);
            if (adjustment.getParameter().getCategory().equals(category)) {
                // An adjustment is kept only when its label is one of the zone's element names,
                // compared exactly.
                if (children.contains(adjustment.getLabel())) {
                    adjustments.add(adjustment);
                }
            }
        }

        return adjustments;
    }

    /**
     * Returns the zone adjustment of the parameter.
     * @param elementName     The name of the zone.
     * @param parameter       The element parameter.
     * @return The adjustment, if available; else null.
     */
    public ParameterAdjustment getAdjustment(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);
        return findElement(type, elementName, parameter);
    }

    /**
     * Maps a category to its element adjustment kind. The same five categories are accepted as in
     * toZoneType, and any other throws.
     */
    private AdjustmentKind toElementType(ElementType category) {
        AdjustmentKind type;

        switch (category) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ELEMENT;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ELEMENT;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ELEMENT;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ELEMENT;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ELEMENT;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = "
                        + category);
        }
        return type;
    }

    /**
     * Returns the element adjustment of the parameter, or null when none is stored. Categories
     * without an element kind throw.
     */
    public ParameterAdjustment getElement(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind arrayKey = toElementType(category);
        return findElement(arrayKey, elementName, parameter);
    }

    /**
     * Tests whether any method of a configured category can be adjusted.
     *
     * @return True when any of the method lists is not empty.
     */
    public boolean hasAdjustments() {
        boolean hasAdjustments = false;
        if (!getLossRateMethods().isEmpty()||!getTransformMethods().isEmpty()||!getBaseflowMethods().isEmpty()||!getRouteMethods().isEmpty() || !getSnowMethods().isEmpty()) {
            hasAdjustments = true;
        }
        return hasAdjustments;
    }

    /**
     * @return True when {@link #hasAdjustments()} or {@link #hasElementAdjustments()} is true.
     */
    public boolean hasAnyAdjustments() {
        boolean hasAdjustments = hasAdjustments() || hasElementAdjustments();

        return hasAdjustments;
    }

    /**
     * @return True when any of the overrides, baseflow models or reservoir models are present.
     */
    public boolean hasElementAdjustments() {

        boolean hasAdjustments = hasLossRateFactors()
                                 || hasTransformFactors()
                                 || hasBaseflowFactors();

        return hasAdjustments;
    }

    /**
     * @return True when overrides are present.
     */
    public boolean hasLossRateFactors() {
        boolean hasChanged = false;
        if (!getOverrides().isEmpty()){
            hasChanged = true;
        }

        return hasChanged;
    }

    /**
     * @return True when a baseflow zone configuration is set and baseflow models are present.
     */
    public boolean hasTransformFactors() {
        boolean hasFactors;
        String zoneName = getBaseflowZone();
        hasFactors = zoneName != null
                     && !zoneName.isEmpty()
                     && !getBaseflowModels().isEmpty();
        return hasFactors;
    }

    /**
     * @return True when reservoir models are present.
     */
    public boolean hasBaseflowFactors() {
        boolean hasFactors;
        hasFactors = !getReservoirModels().isEmpty();

        return hasFactors;
    }

    /**
     * @return True when a routing zone configuration is set and routing models are present.
     */
    public boolean hasRouteFactors() {
        boolean hasFactors;
        String zoneName = getGridLinkName();
        hasFactors = zoneName != null
                     && !zoneName.isEmpty()
                     && !getRoutingModels().isEmpty();
        return hasFactors;
    }

    /**
     * Return the loss methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no loss rate zone configuration is set.
     */
    public List<LossMethod> getLossRateMethods() {
        List<LossMethod> methodSet = new ArrayList<>();
        String zoneName = getBasinLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.lossMethods(getElements());
            methodSet.remove(LossMethod.LOSS_RATE_NONE);
            methodSet.remove(LossMethod.GRIDDED_GREEN_AMPT);
        }
        return methodSet;
    }

    /**
     * Return the transform methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no transform zone configuration is set.
     */
    public List<TransformMethod> getTransformMethods() {
        List<TransformMethod> methodSet = new ArrayList<>();
        String zoneName = getMeteorologyLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.transformMethods(getElements());
            methodSet.remove(TransformMethod.TRANSFORM_NONE);
            methodSet.remove(TransformMethod.TABULAR_TRANSFORM);
        }

        return methodSet;
    }

    /**
     * Return the baseflow methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no baseflow zone configuration is set.
     */
    public List<BaseflowMethod> getBaseflowMethods() {
        List methodSet = new ArrayList();
        String zoneName = getBaseflowZone();

        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.baseflowMethods(getElements());
            methodSet.remove(BaseflowMethod.BASEFLOW_NONE);
            methodSet.remove(BaseflowMethod.MONTHLY_CONSTANT);
        }

        return methodSet;
    }

    /**
     * Return the routing methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no routing zone configuration is set.
     */
    public List<RouteMethod> getRouteMethods() {
        List methodSet = new ArrayList();
        String zoneName = getGridLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = BasinFilter.routeMethods(getElements());
            methodSet.remove(RouteMethod.ROUTE_NONE);
        }
        return methodSet;
    }

    /**
     * Return the snow methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no snow zone configuration is set.
     */
    public List<SnowMethod> getSnowMethods() {
        List<SnowMethod> methodSet = new ArrayList<>();
        String zoneName = getOutputLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet.addAll(BasinFilter.snowMethods(getElements()));
            methodSet.remove(SnowMethod.NONE);
        }
        return methodSet;
    }

    /**
     * Tests whether a zone configuration of the basin copy has a zone with elements.
     *
     * @param zoneName  The name of the zone configuration; none when null or empty.
     *
     * @return True when a zone holds elements.
     */
    private boolean hasZoneElements(String zoneName) {
        BasinModel model = getBasinCopy();
        if (model != null && zoneName != null && zoneName.length() > 0) {
            Basin basin = model.getBasin(zoneName);
            if (basin != null) {
                for (ZoneElement zone : basin.getZones()) {
                    if (!zone.getElements().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests whether the loss rate zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateLossRateState(boolean checked) {
        boolean complete = hasZoneElements(getBasinLinkName());
        if (checked) {
            notifyReadOnly(complete);
        }
        return complete;
    }

    /**
     * Tests whether the transform zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateTransformState(boolean checked) {
        boolean complete = hasZoneElements(getMeteorologyLinkName());
        if (checked) {
            notifyDirty(complete);
        }
        return complete;
    }

    /**
     * Tests whether the baseflow zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateBaseflowState(boolean checked) {
        boolean complete = hasZoneElements(getBaseflowZone());
        if (checked) {
            notifyBusy(complete);
        }
        return complete;
    }

    /**
     * Tests whether the routing zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateRouteState(boolean checked) {
        boolean complete = hasZoneElements(getGridLinkName());
        if (checked) {
            notifySimulationValid(complete);
        }
        return complete;
    }

    /**
     * Tests whether the snow zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateSnowState(boolean checked) {
        boolean complete = hasZoneElements(getOutputLinkName());
        if (checked) {
            notifyEditable(complete);
        }
        return complete;
    }

    /**
     * Looks up an adjustment by element name, model option and instance number.
     *
     * @param adjustmentKind  The adjustment type.
     * @param elementName     The name of the element or zone.
     * @param parameter       The element parameter.
     *
     * @return The ParameterAdjustment instance, if available; else null.
     */
    private ParameterAdjustment findElement(AdjustmentKind adjustmentKind,
                                            String elementName,
                                            UncertaintyParameter parameter) {

        ModelOption modelOption = parameter.getOption();
        int instanceNumber = parameter.getInstanceNumber();
        CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
        // adjustmentsByType must hold a map for every zone and element kind, because the result of
        // this get is used without a null check.
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

        // Uses the same key as putAdjustment, so a parameter with a different value but the same
        // option and instance number finds the same adjustment.
        return adjustmentMap.get(key);
    }

    /**
     * Returns the name shown for an adjustment: the label itself, or else the
     * name of the zone found for the label.
     * @param instance    the adjustment.
     * @return  The name; empty when no zone is found.
     */
    public String getElementName(ParameterAdjustment instance) {
        // Automatic adjustments are named by their own label. Others are named by the zone that
        // holds the labelled element.
        if (instance.isAutomatic()) {
            return instance.getLabel();
        }
        ElementType category = instance.getParameter().getCategory().getElementType();
        Basin basin = getBasinForType(category);
        if (basin == null) {
            return "";
        }
        return basin.findZone(instance.getLabel()).map(ZoneElement::getName).orElse("");
    }

    /**
     *  Updates instance numbers for all adjustments and models.
     *
     * @param instanceNumber  The instance number to set.
     */
    protected void applyScale(int instanceNumber) {
        // The set compares maps by content through Map.equals. A map returned by two getters, or
        // two maps with equal entries, is walked only once.
        Set<Map<CacheKey, ParameterAdjustment>> maps = new HashSet<>();
        maps.add(getLossRateZoneAdjustments());
        maps.add(getTransformZoneAdjustments());
        maps.add(getBaseflowZoneAdjustments());
        maps.add(getReachRoutingZoneAdjustments());
        maps.add(getSnowZoneAdjustments());
        maps.add(getLossRateElementAdjustments());
        maps.add(getTransformElementAdjustments());
        maps.add(getBaseflowElementAdjustments());
        maps.add(getReachRoutingElementAdjustments());
        maps.add(getSnowElementAdjustments());

        for (Map<CacheKey, ParameterAdjustment> map : maps) {
            Set<Map.Entry<CacheKey, ParameterAdjustment>> entrySet = map.entrySet();
            for (Map.Entry<CacheKey, ParameterAdjustment> entry : entrySet) {
                entry.getValue().setInstanceNumber(instanceNumber);
            }
        }

        // Besides the adjustments, every baseflow, routing and reservoir model is given the same
        // instance number.
        Map<String, BaseflowModel> baseflowLinks = getBaseflowModels();
        Set<Map.Entry<String, BaseflowModel>> baseflows = baseflowLinks.entrySet();
        for (Map.Entry<String, BaseflowModel> baseflow : baseflows) {
            baseflow.getValue().applyScale(instanceNumber);
        }

        Map<String, RoutingModel> routingLinks = getRoutingModels();
        Set<Map.Entry<String, RoutingModel>> routes = routingLinks.entrySet();
        for (Map.Entry<String, RoutingModel> route : routes) {
            route.getValue().applyScale(instanceNumber);
        }

        Map<String, ReservoirReleaseModel> reservoirLinks = getReservoirModels();
        Set<Map.Entry<String, ReservoirReleaseModel>> reservoirs = reservoirLinks.entrySet();
        for (Map.Entry<String, ReservoirReleaseModel> reservoir : reservoirs) {
            reservoir.getValue().applyScale(instanceNumber);
        }
    }
  
  /**
   * Remove all entries
   * @param entries to clear
   */
  private void clearEntries(Map<CacheKey, ParameterAdjustment> entries) {
    entries.clear();
  }

  private Map<CacheKey, ParameterAdjustment> getLossRateZoneAdjustments() {
    return lossRateZoneAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getTransformZoneAdjustments() {
    return transformZoneAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getBaseflowZoneAdjustments() {
    return baseflowZoneAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getReachRoutingZoneAdjustments() {
    return reachRoutingZoneAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getSnowZoneAdjustments() {
    return snowZoneAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getLossRateElementAdjustments() {
    return lossRateElementAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getTransformElementAdjustments() {
    return transformElementAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getBaseflowElementAdjustments() {
    return baseflowElementAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getReachRoutingElementAdjustments() {
    return reachRoutingElementAdjustments;
  }

  private Map<CacheKey, ParameterAdjustment> getSnowElementAdjustments() {
    return snowElementAdjustments;
  }
  
  /** 
   * Return PX temperature adjustment for an element.
   * The element is matched to an adjustment through the zones of the snow
   * zone set.
   * @param elementName
   * @return adjusted value; its state is left unset if no adjustment is found
   */
  public HecDouble getPxTemperatureAdjustment(String elementName) {
    return getSnowAdjustment(elementName, SnowParameter.PX_TEMPERATURE);
  }

  /**
   * Return base temperature adjustment for an element.
   * @param element
   * @return adjusted value; its state is left unset if no adjustment is found
   */
  public HecDouble getBaseTemperatureAdjustment(String element) {
    return getSnowAdjustment(element, SnowParameter.BASE_TEMPERATURE);
  }

  /**
   * Return a snow parameter's adjustment for an element, matched through the zones of the snow
   * zone set.
   * @param elementName
   * @param target the snow parameter that is adjusted
   * @return adjusted value; its state is left unset if no adjustment is found
   */
  private HecDouble getSnowAdjustment(String elementName, SnowParameter target) {
    // Get the adjustments that could adjust elementsName's parameter
    // There are none if the name of the snow zone is null
    BasinElement e = getBasinCopy().findElement(elementName);
    // The element is looked up before this check, so the basin copy must exist even when there is
    // no snow zone.
    if (snowZoneName == null || snowZoneName.isEmpty()) {
      return new HecDouble();
    }
    String zoneName = null;
    List<ZoneElement> lossSubs = getBasinCopy()
        .getBasin(snowZoneName).getZones();
    // If several zones contain the element, the last one listed wins.
    for (ZoneElement z : lossSubs) {
      if (z.contains(elementName)) {
        zoneName = z.getName();
      }
    }

    if (zoneName == null) {
      return new HecDouble();
    }
    CacheKey key = null;
    Set<CacheKey> fkeys = snowZoneAdjustments.keySet();
    // Likewise the last matching key wins when keys differ only in qualifier.
    for (CacheKey sk : fkeys) {
      if (sk.getName().equals(zoneName)
          && sk.getTarget().equals(target)) {
        key = sk;
      }
    }
    if (key == null) {
      return new HecDouble();
    }
    // Tricky - we use this to capture the unknown/valid state
    HecDouble px = new HecDouble();
    for (CacheKey fkey : fkeys) {
      ParameterAdjustment pa = snowZoneAdjustments.get(fkey);

      if (snowZoneAdjustments.get(key).getValue().isDefined() && pa.getValue().isDefined() && fkey.equals(key) ) {
        // Note the original value of the parameter
        px = e.getParameterValue((Parameter) pa.getParameter()).getValue();
        ParameterValue pv = snowZoneAdjustments.get(key).getValue();
        // Adjustments start from the element's own value: VALUE replaces it, INCREMENT adds to it,
        // FACTOR multiplies it. For example, an original 32 becomes 5 with VALUE 5, 34 with
        // INCREMENT 2, and 35.2 with FACTOR 1.1. NONE keeps 32.
        switch (pa.getAdjustmentType()) {
          case VALUE:
            px.set(pv.getValue().value());
            break;
          case INCREMENT:
            px.add(pv.getValue());
            break;
          case FACTOR:
            px.multiply(pv.getValue().value());
            break;
          case NONE:
            break;
          // A new adjustment type must be handled here, or the lookup throws.
          default:
            throw new IllegalArgumentException("adjustment type =  " + pa.getAdjustmentType());
        }
      }
    }
    // Unset when no defined adjustment applied, so callers should test the state rather than the
    // number.
    return px;
  }

  /**
   * @return loss rate adjustments and initial conditions
   */
  public Map<EntryKey, SoilMoistureAdjustment> getLossStates() {
    // An empty map is treated as not built, so a basin without loss-rate zones rebuilds on every
    // call.
    if (lossStates.size() == 0) {
      rebuildLossStates();
    }
    return lossStates;
  }

  /**
   * Remove all entries from list of loss state adjustments
   */
  private void clearLossStates() {
    if (lossStates != null) {
      lossStates.clear();
    }
  }

  /**
   * Create list of loss rate states for basin
   */
  private void rebuildLossStates() {
    // clear existing context
    clearLossStates();

    // find the loss rate sub-basin
    if (getBasinLinkName().length() > 0) {
      // Loss states exist only when a basin link name is set and a loss-rate basin is found.
      // Otherwise the map stays empty.
      Basin lossBasin = getBasinForType(ElementType.LOSS_RATE);
      if (lossBasin != null) {
        // add an input for each of the loss rate elements in the sub-basin
        List<ZoneElement> lossRateElements = lossBasin.getZones();
        for (ZoneElement zone : lossRateElements) {
          addLossElement(zone);
        }
      }
    }
  }

  /**
   * Add soil moisture account states for loss method
   *
   * @param zone
   */
  private void addLossElement(ZoneElement zone) {
    // A zone can mix methods. Each flag is set if any element uses that method, so a zone may get
    // both the deficit state and the three soil moisture account states.
    boolean dc = false;
    boolean sma = false;
    final List<String> targets = zone.getElementNames();
    BasinModel basin = getBasinCopy();
    for (String name : targets) {
      // check for soil moisture account and deficit and constant loss methods
      BasinElement e = basin.getElement(name);
      try {
        Subbasin s = (Subbasin) e;
        LossMethod lm = s.getLossMethod();
        // Other loss methods add no state.
        switch (lm) {
          case DEFICIT_CONSTANT:
          case GRIDDED_DEFICIT_CONSTANT:
            dc = true;
            break;
          case SOIL_MOISTURE_ACCOUNT:
          case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            sma = true;
            break;
        }
      } catch (ClassCastException ex) {
        LOG.warning(() -> ex.getMessage() + " \nBasin name: " + e.getBasinModel().name() + ", Element name: " + e.getName());
      }
    }

    if (dc) {
      addLossState(createLossState(zone, SoilStateVariable.DC_MOISTURE_DEFICIT));
    }

    // Soil moisture accounting tracks three storages: soil, first groundwater and second
    // groundwater layer.
    if (sma) {
      addLossState(createLossState(zone, SoilStateVariable.SMA_SOIL_STORAGE));
      addLossState(createLossState(zone, SoilStateVariable.SMA_GW1_STORAGE));
      addLossState(createLossState(zone, SoilStateVariable.SMA_GW2_STORAGE));
    }
  }

  private SoilMoistureAdjustment createLossState(ZoneElement zone, SoilStateVariable state) {
    String name = zone.getName();
    SoilMoistureAdjustment loss = new SoilMoistureAdjustment(this);
    loss.setTargetName(name);
    // Zone-level states are flagged for zone adjustment. Per-sub-basin storage states are not,
    // which keeps the two kinds apart.
    loss.setZoneAdjustmentEnabled(true);
    loss.setStateVariable(state);
    return loss;
  }

  /**
   * Copy loss rate adjustments and initial states
   *
   * @param model to copy from
   */
  private void copyLossStates(ForecastAlternative model) {
    // Keys are reused and each state goes through the copy constructor with this alternative as
    // owner. The new map replaces the field without notifying observers. Reading the source map
    // may trigger its own rebuild.
    Map<EntryKey, SoilMoistureAdjustment> newMap = new HashMap<>();
    Map<EntryKey, SoilMoistureAdjustment> oldMap = model.getLossStates();
    Set<EntryKey> keys = oldMap.keySet();
    for (EntryKey key : keys) {
      SoilMoistureAdjustment newObject = copyLossState(oldMap.get(key));
      newMap.put(key, newObject);
    }
    lossStates = newMap;
  }

  /**
   * Copy loss rate metrics
   * @param original to copy
   * @return copy
   */
  private SoilMoistureAdjustment copyLossState(SoilMoistureAdjustment original) {
    SoilMoistureAdjustment loss = new SoilMoistureAdjustment(original, this);
    return loss;
  }

  /**
   * Add new loss state adjustment and notify observers
   * @param state
   * @return true if listener list changed
   */
  private boolean addLossState(SoilMoistureAdjustment state) {
    boolean changed = false;
    // Null is ignored and reported as no change. A state with an equal key replaces the existing
    // one.
    if (state == null) {
      return changed;
    }
    elementLock.lock();
    try {
      EntryKey key = new EntryKey(state);
      lossStates.put(key, state);
      changed = true;
      notifyListAdded(state);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove a loss rate state
   * @param key to identify
   * @return true if list changed
   */
  private boolean removeLossState(EntryKey key) {
    boolean changed = false;
    elementLock.lock();
    try {
      // Observers hear of the removal before the entry goes and of the change after it.
      if (lossStates.containsKey(key)) {
        SoilMoistureAdjustment state = lossStates.get(key);
        notifyListRemoved(state);
        lossStates.remove(key);
        changed = true;
        notifyListChanged(state);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }
  
  /**
   * Add missing, remove orphaned elements
   * @param basin
   */
  private void syncLossStates(Basin basin) {
    final Map<EntryKey, SoilMoistureAdjustment> oldStates = getLossStates();
    List<String> elements = basin.getZones().stream().map(ZoneElement::getName).collect(java.util.stream.Collectors.toList());
    
    // add states for missing elements
    for (String element : elements) {
      // Only zones with no state yet are filled in, so existing adjustments keep their values.
      SoilMoistureAdjustment rate = findSeries(oldStates, element);
      if (rate == null) {
        addLossElement(basin.getZone(element));
      }
    }
    
    // remove orphans; iterate a copy of the keys since removal changes the map
    for (EntryKey key : new ArrayList<>(oldStates.keySet())) {
      // States whose zone is no longer in the basin are removed.
      if (!elements.contains(key.getName())) {
        removeLossState(key);
      }
    }
  }

  private void clearCache() {
    hasStates = true;
  }
  
  /**
   * Get soil moisture states for all zones with defined soil accounting methods
   * @return soil moisture account storage states
   */
  public Map<EntryKey, SoilMoistureAdjustment> getStorageStates() {
    // Lazy like the loss states: an empty map triggers a rebuild.
    if (storageStates.size() == 0) {
      rebuildStorageStates();
    }
    return storageStates;
  }

  /**
   * Get storage state adjustment for an element
   * @param name of element
   * @return storage state or null
   */
  public SoilMoistureAdjustment getStorageState(String name) {
    Map<EntryKey, SoilMoistureAdjustment> states = getStorageStates();
    return findSeries(states, name);
  }
  
  /**
   * Remove storage states
   */
  private void clearStorageStates() {
    if (storageStates != null) {
      storageStates.clear();
    }
  }

  /**
   * Rebuilds list or soil accounting state variables
   */
  private void rebuildStorageStates() {
    // Clear stored results
    clearStorageStates();

    // build list of elements
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      // One set of states per sub-basin, chosen by its loss method. Other loss methods get none.
      final List<BasinElement> subbasins = basin.getElements(hms.model.project.ElementType.SUBBASIN);
      for (BasinElement e : subbasins) {
        // add state variables for all zones with defined soil accounting methods
        Subbasin s = (Subbasin) e;
        addStorageElement(s);
      }
    }
  }

  /**
   * Add soil moisture account adjustments for sub-basin
   * @param sub to use
   */
  private void addStorageElement(Subbasin sub) {
    switch(sub.getLossMethod()) {
      case DEFICIT_CONSTANT:
      case GRIDDED_DEFICIT_CONSTANT:
        // add deficit and constant loss states
        addStorageState(createStorageState(sub, SoilStateVariable.DC_MOISTURE_DEFICIT));
        break;
      case SOIL_MOISTURE_ACCOUNT:
      case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        // add soil moisture account states
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_SOIL_STORAGE));
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_GW1_STORAGE));
        addStorageState(createStorageState(sub, SoilStateVariable.SMA_GW2_STORAGE));
        break;
    }
  }

  /**
   * Create storage state from sub-basin
   * @param sub to use
   * @param type of state variable
   * @return storage state adjustment
   */
  private SoilMoistureAdjustment createStorageState(Subbasin sub,
                                         SoilStateVariable type) {
    String name = sub.getName();
    final SoilMoistureAdjustment loss = new SoilMoistureAdjustment(this);
    loss.setTargetName(name);
    loss.setZoneAdjustmentEnabled(false);
    loss.setStateVariable(type);
    return loss;
  }

  /**
   * Copy storage state adjustments
   *
   * @param model factory model to copy from
   */
  private void copyStorageStates(ForecastAlternative model) {
    Map<EntryKey, SoilMoistureAdjustment> newMap = new HashMap<>();
    Map<EntryKey, SoilMoistureAdjustment> oldMap = model.getStorageStates();
    Set<EntryKey> keys = oldMap.keySet();
    for (EntryKey key : keys) {
      // Storage states reuse the loss state copy, since both are SoilMoistureAdjustment.
      SoilMoistureAdjustment newObject = copyLossState(oldMap.get(key));
      newMap.put(key, newObject);
    }
    storageStates = newMap;
  }

  /**
   * Add storage state adjustment to list
   * @param state to add
   * @return true if list changed
   */
  private boolean addStorageState(SoilMoistureAdjustment state) {
    boolean changed = false;
    if (state == null) {
      return changed;
    }
    elementLock.lock();
    try {
      EntryKey key = new EntryKey(state);
      storageStates.put(key, state);
      changed = true;
      notifyListAdded(state);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove all storage state variables associated with sub-basin
   * @param name of sub-basin
   * @return true if list changed
   */
  private boolean removeStorageStates(String name) {
    boolean changed = false;
    elementLock.lock();
    try {
      // Removing through the iterator lets several state variables of one sub-basin go in one pass
      // without a ConcurrentModificationException. Up to three soil moisture account storages can
      // match.
      Iterator<EntryKey> iter = storageStates.keySet().iterator();
      while (iter.hasNext()) {
        EntryKey key = iter.next();
        // Names are compared with the shared collator, so its rules decide which spellings match.
        if (DataPaths.getCollator().equals(name, key.getName())) {
          SoilMoistureAdjustment state = storageStates.get(key);
          notifyListRemoved(state);
          iter.remove();
          changed = true;
          notifyListChanged(state);
        }
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }
  
  /**
   * Propagate a renamed data series
   * @param oldName
   * @param newName
   * @param type of data
   */
  private void propagateDataChange(String oldName, String newName, GageType type) {
    // Each getter may build its map first, so a rename also fills empty containers before renaming
    // their data.
    Map<String, BaseflowModel> models = getBaseflowModels();
    Set<String> keys = models.keySet();
    for (String key : keys) {
      BaseflowModel model = models.get(key);
      model.renameData(oldName, newName, type);
    }
    
    Map<String, RoutingModel> files = getRoutingModels();
    Set<String> names = files.keySet();
    for (String key : names) {
      RoutingModel ref = files.get(key);
      ref.renameData(oldName, newName, type);
    }
    
    Collection<ReservoirReleaseModel> reservoirs = getReservoirModels().values();
    for (ReservoirReleaseModel reservoir : reservoirs) {
      reservoir.renameData(oldName, newName, type);
    }    
  }
  
  /**
   * Receive a renamed grid data set
   * @param oldName
   * @param newName
   * @param type of data
   */
  private void onDocumentChange(String oldName, String newName, DataType type) {
    
  }
  
  /**
   * Rename data elements
   * @param oldName
   * @param newName
   * @param type of data set
   */
  private void onRecordChange(String oldName, String newName, DataRecord type) {
    
  }

  /**
   * Get all models for which baseflow is computed
   *
   * @return model container
   */
  public Map<String, BaseflowModel> getBaseflowModels() {
    if (baseflowModels.size() == 0) {
      rebuildBaseflowModels();
    }
    return baseflowModels;
  }

  /**
   * Get baseflow model
   *
   * @param name of basin element
   * @return container
   */
  public BaseflowModel getBaseflowModel(String name) {
    final Map<String, BaseflowModel> models = getBaseflowModels();
    return models.get(name);
  }

  /**
   * Remove baseflow model container
   */
  private void clearBaseflowModels() {
    if (baseflowModels != null) {
      baseflowModels.clear();
    }
  }

  /**
   * Add containers for baseflow outflow parameters
   */
  private void rebuildBaseflowModels() {
    // clear the old contents
    clearBaseflowModels();
    // Trackers are rebuilt together with the models so the two stay in step.
    disposeBaseflowHandles();

    // add a container for each sub-basin
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> subbasins = basin.getElements(hms.model.project.ElementType.SUBBASIN);
      for (BasinElement e : subbasins) {
        Subbasin s = (Subbasin) e;
        BaseflowModel model = createBaseflowModel(s);
        if (model != null) {
          baseflowModels.put(s.getName(), model);
        }
        // Every sub-basin gets a tracker, including those without a baseflow model.
        BaseflowTracker tracker = new BaseflowTracker(s, this);
        baseflowHandles.add(tracker);
      }
    }
  }

  /**
   * Create model for sub-basin baseflow outflow
   *
   * @param sub for which to create model
   * @return container or null
   */
  private BaseflowModel createBaseflowModel(Subbasin sub) {
    BaseflowModel model = null;
    // Only the recession-type methods get an adjustable model. Monthly constant, none and
    // unspecified yield null and are left out of the map. Any other method throws, so new methods
    // must be listed here.
    switch (sub.getBaseflowMethod()) {
      case BOUNDED_RECESSION:
      case LINEAR_RESERVOIR:
      case NL_BOUSSINESQ:
      case RECESSION: {
        String name = sub.getName();
        model = new BaseflowModel(name, this);
      }
      break;
      case MONTHLY_CONSTANT:
      case BASEFLOW_NONE:
        break;
      case UNSPECIFIED_BASEFLOW:
        break;
      default:
        throw new IllegalArgumentException("Unknown baseflow method: " + sub.getBaseflowMethod());
    }
    return model;
  }

  /**
   * Copy models
   *
   * @param model instance from which to copy
   */
  private void copyBaseflowModels(ForecastAlternative model) {
    baseflowModels = copyModels(model.getBaseflowModels(), this::copyBaseflowModel);
  }

  /**
   * Copy a map of element models under the same keys
   *
   * @param oldMap models by element name
   * @param copier makes the copy of one model; a null copy is left out
   * @return new map
   */
  private static <T> Map<String, T> copyModels(Map<String, T> oldMap, Function<T, T> copier) {
    Map<String, T> newMap = new HashMap<>();
    for (Map.Entry<String, T> entry : oldMap.entrySet()) {
      T copy = copier.apply(entry.getValue());
      if (copy != null) {
        newMap.put(entry.getKey(), copy);
      }
    }
    return newMap;
  }

  /**
   * Copy baseflow model
   *
   * @param model to copy
   * @return copy
   */
  private BaseflowModel copyBaseflowModel(BaseflowModel model) {
    return new BaseflowModel(model, this);
  }

  /**
   * Add or replace baseflow model
   * @param baseflowModel
   * @return true if list changed
   */
  private boolean addBaseflowModel(BaseflowModel baseflowModel) {
    boolean changed = false;
    if (baseflowModel == null) {
      return changed;
    }
    elementLock.lock();
    try {
      final Map<String, BaseflowModel> baseflowModels = getBaseflowModels();
      // Keyed by element name, so this replaces any model already stored there.
      baseflowModels.put(baseflowModel.getElementName(), baseflowModel);
      changed = true;
      notifyResultAdded(baseflowModel);
    } finally {
      elementLock.unlock();
    }

    return changed;
  }

  /**
   * Remove baseflow model
   * @param name of element
   * @return always false
   */
  private boolean removeBaseflowModel(String name) {
    // Returns false even when a model was removed, so callers cannot detect removal from the
    // result.
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, BaseflowModel> model = getBaseflowModels();
      if (model.containsKey(name)) {
        // Observers are notified before and after the entry is removed.
        notifyLabelChanged(name);
        model.remove(name);
        notifyUnitsChanged(name);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Reset all baseflow model states
   */
  private void resetBaseflowStates() {
    // get a list of all the baseflow models
    final Map<String, BaseflowModel> baseflowModels = getBaseflowModels();
    Collection<BaseflowModel> models = baseflowModels.values();

    // reset the state for all models
    for (BaseflowModel model : models) {
      // An empty HecDouble marks each state as unset.
      model.setState(new HecDouble());
    }
  }

  /**
   * Get models that route specified flow
   * @return routing models by reach name
   */
  public Map<String, RoutingModel> getRoutingModels() {
    if (routingModels.size() == 0) {
      rebuildRoutingModels();
    }
    return routingModels;
  }

  /**
   * Get routing model for a reach
   * @param name of reach
   * @return model or null
   */
  public RoutingModel getRoutingModel(String name) {
    // get collection of all routing models
    final Map<String, RoutingModel> allRouters = getRoutingModels();
    return allRouters.get(name);
  }

  /**
   * Remove all routing model parameter groups
   */
  private void clearRoutingModels() {
    if (routingModels != null) {
      final Set<String> set = routingModels.keySet();
      for (String key : set) {
        RoutingModel grp = routingModels.get(key);
        // Each group is disposed before the map is cleared.
        grp.dispose();
      }
      routingModels.clear();
    }
  }

  /**
   * Create model parameter containers for all reach elements that use
   * a method of specified outflow
   */
  private void rebuildRoutingModels() {
  
    // clear existing models
    clearRoutingModels();
    disposeOutflowTrackers();

    // add a container for each model that uses specified outflow
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> reaches = basin.getElements(hms.model.project.ElementType.REACH);

      // create a map of routers
      for (BasinElement e : reaches) {
        ReachElement reach = (ReachElement) e;
        // Only reaches with specified outflow get a routing group, but every reach gets a tracker.
        if (reach.getRoute().getOutflowType().equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
          switch (reach.getRouteMethod()) {
            case KINEMATIC_WAVE_ROUTE:
            case LAG:
            case LAG_AND_K:
            case MODIFIED_PULS:
            case MUSK_CUNGE_8PT:
            case MUSK_CUNGE_STD:
            case MUSKINGUM:
            case MUSKINGUM_CUNGE:
            case NORMAL_DEPTH:
            case ROUTE_NONE:
            case STRADDLE_STAGGER: {
              RoutingModel routing = createRoutingModel(reach);
              routingModels.put(reach.getName(), routing);
              break;
            }
            case UNSPECIFIED_ROUTE:
              break;
            // Unknown route methods throw, so new methods must be listed here.
            default:
              throw new IllegalArgumentException("Unknown route method: "
                  + reach.getRouteMethod());
          }
        }
        OutflowTracker tracker = new OutflowTracker(reach, this);
        outflowTrackers.add(tracker);
      }
    }
  }

  private RoutingModel createRoutingModel(ReachElement reach) {
    String name = reach.getName();
    RoutingModel routing = new RoutingModel(name, this);
    return routing;
  }

  /**
   * Copy inflow routing parameter groups
   *
   * @param model to copy
   */
  private void copyRoutingModels(ForecastAlternative model) {
    routingModels = copyModels(model.getRoutingModels(), this::copyRoutingModel);
  }

  /**
   * Copy inflow routing model
   *
   * @param source group to copy
   * @return new group
   */
  private RoutingModel copyRoutingModel(RoutingModel source) {
    return new RoutingModel(source, this);
  }

  /**
   * Add or replace routing model
   * @param fileGroup
   * @return true if list changed
   */
  private boolean addRoutingModel(RoutingModel fileGroup) {
    boolean changed = false;
    if (fileGroup == null) {
      return changed;
    }

    elementLock.lock();
    try {
      final Map<String, RoutingModel> allRouters = getRoutingModels();
      allRouters.put(fileGroup.getElementName(), fileGroup);
      changed = true;
      notifySubbasinAdded(fileGroup);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove parameter model for a reach
   * @param name of the reach
   * @return always false
   */
  final boolean removeRoutingModel(String name) {
    // Like the baseflow removal, this returns false whether or not a group was removed.
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, RoutingModel> allRouters = getRoutingModels();
      if (allRouters.containsKey(name)) {
        notifyTypeChanged(name);
        allRouters.remove(name);
        notifyOwnerChanged(name);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * @return the storageMode
   */
  public synchronized MissingOutflowOption getStorageMode() {
    return computeState;
  }

  /**
   * @param storageMode the storageMode to set
   */
  public void setStorageMode(MissingOutflowOption storageMode) {
    // Observers are told only of a real change. The current mode must already be non-null, since
    // equals is called on it.
    if (!this.computeState.equals(storageMode)) {
      this.computeState = storageMode;
      notifyComponentChanged(this.computeState);
    }
  }

  /**
   * Get reservoir model
   * @param name of element or gate
   * @return reservoir model or null
   */
  public ReservoirReleaseModel getReservoirModel(String name) {
    final Map<String, ReservoirReleaseModel> allModels = getReservoirModels();
    return allModels.get(name);
  }

  /**
   * Get model parameter containers for all reservoirs
   * @return list of models
   */
  public Map<String, ReservoirReleaseModel> getReservoirModels() {
    if (reservoirModels.size() == 0) {
      rebuildReservoirModels();
    }

    return reservoirModels;
  }

  /**
   * Create a model for each reservoir with an outlet structure and a tracker
   * for every reservoir
   */
  private void rebuildReservoirModels() {
    clearReservoirModels();
    disposeReservoirHandles();
    BasinModel basin = getBasinCopy();
    if (basin != null) {
      final List<BasinElement> reservoirs = basin.getElements(hms.model.project.ElementType.RESERVOIR);

      // create list of reservoirs models
      for (BasinElement e : reservoirs) {
        final ReservoirElement res = (ReservoirElement) e;
 
        // Only reservoirs with an outlet structure get a model, but every reservoir gets a
        // tracker.
        if (res.getRoute() instanceof hms.model.basin.reservoir.HydraulicElement) {
          ReservoirReleaseModel model = createReservoirModel(res);
          if (model != null) {
            reservoirModels.put(res.getName(), model);
          }
        }
        ReservoirTracker tracker = new ReservoirTracker(res, this);
        reservoirHandles.add(tracker);
      }
    }
  }

  /**
   * Create adjustment model for outlet structure
   *
   * @param res container for outlet structure
   * @return model container
   */
  private ReservoirReleaseModel createReservoirModel(ReservoirElement res) {
    ReservoirReleaseModel mlg = null;
    if (res.getRoute() instanceof hms.model.basin.reservoir.HydraulicElement) {
      String name = res.getName();
      mlg = new ReservoirReleaseModel(name, this);
    }
    return mlg;
  }

  /**
   * Create a reservoir outlet structure model based on an existing model,
   * named after the matching reservoir of the basin copy.
   *
   * @param model to copy rating values from (old location)
   * @return copy of the model
   */
  private ReservoirReleaseModel copyReservoirModel(ReservoirReleaseModel model) {
    // get the target
    String oldName = model.getElementName();
    // The element under the model's name must exist in this basin copy and be a reservoir, or the
    // lookup or cast fails. The copy takes the element's name.
    BasinModel basin = getBasinCopy();
    BasinElement reservoir = basin.getElement(oldName);
    ReservoirElement r = (ReservoirElement) reservoir;

    // create a new model
    String name = r.getName();
    ReservoirReleaseModel copy = new ReservoirReleaseModel(model, name, this);
    
    return copy;
  }

  /**
   * Clear the list of models
   */
  private void clearReservoirModels() {
    if (reservoirModels != null) {
      // Each model is disposed before the map is cleared.
      final Set<String> set = reservoirModels.keySet();
      for (String key : set) {
        ReservoirReleaseModel model = reservoirModels.get(key);
        model.dispose();
      }
      reservoirModels.clear();
    }
  }

  /**
   * Create a copy of the map of outlet structure models
   *
   * @param model to copy reservoir models from
   */
  private void copyReservoirModels(ForecastAlternative model) {
    reservoirModels = copyModels(model.getReservoirModels(), this::copyReservoirModel);
  }

  /**
   * Add reservoir model to list
   * @param curve outlet structure model to add
   * @return true if list changed
   */
  private boolean addReservoirModel(ReservoirReleaseModel curve) {
    boolean changed = false;
    if (curve == null) {
      return changed;
    }
    elementLock.lock();
    try {
      final Map<String, ReservoirReleaseModel> models = getReservoirModels();
      String key = curve.getElementName();
      // Any model already under the name is removed first, so the new one replaces it.
      ReservoirReleaseModel previous = models.get(key);
      if (previous != null) {
        models.remove(key);
      }
      models.put(key, curve);
      changed = true;
      notifyGageAdded(curve);
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Remove model for specified reservoir
   * @param reservoirName name of reservoir
   * @return true if list changed
   */
  final boolean removeReservoirModel(String reservoirName) {
    boolean changed = false;
    elementLock.lock();
    try {
      final Map<String, ReservoirReleaseModel> models = getReservoirModels();
      // This notice goes out even when nothing is stored under the name. The result is true only
      // when a model was removed.
      notifyNoteChanged(reservoirName);
      ReservoirReleaseModel model = models.remove(reservoirName);
      changed = (model != null);
      if (changed) {
        notifyIdChanged(reservoirName);
      }
    } finally {
      elementLock.unlock();
    }
    return changed;
  }

  /**
   * Update any place where the specified element is used and change its name
   * @param oldName
   * @param newName
   */
  public void renameElement(String oldName, String newName) {
    
    // remove element from store
    ElementStore dataStore = getElementStore();
    // The element's stored results are dropped first. The store is flushed only if that left it
    // dirty, and then caches and maps are updated.
    dataStore.removeElement(oldName);
    if (dataStore.isDirty()) {
      dataStore.afterUpdate();
    }
    
    notifyFinished();
    clearBasinCache();
    
    // update maps that reference element name
    renameEntries(getLossRateElementAdjustments(), oldName, newName);
    renameEntries(getTransformElementAdjustments(), oldName, newName);
    renameEntries(getBaseflowElementAdjustments(), oldName, newName);
    renameEntries(getReachRoutingElementAdjustments(), oldName, newName);
    renameEntries(getSnowElementAdjustments(), oldName, newName);    
    
    // baseflow containers  
    final BaseflowModel baseflow = getBaseflowModel(oldName);
    // Each container is removed under the old name and copied under the new one. An empty new name
    // leaves it removed, so this path also deletes.
    if (baseflow != null) {
      removeBaseflowModel(oldName);
      if (newName.length() > 0) {
        final BaseflowModel b = new BaseflowModel(baseflow, newName, this);
        addBaseflowModel(b);
      }
    }
    
    // routing states
    final RoutingModel routing = getRoutingModel(oldName);
    if (routing != null) {
      removeRoutingModel(oldName);
      if (newName.length() > 0) {
        final RoutingModel r = new RoutingModel(routing, newName, this);
        addRoutingModel(r);
      }
    }
    
    // reservoirs
    final ReservoirReleaseModel reservoir = getReservoirModel(oldName);
    if (reservoir != null) {
      removeReservoirModel(oldName);
      if (newName.length() > 0) {
        final ReservoirReleaseModel r = new ReservoirReleaseModel(reservoir, newName, this);
        addReservoirModel(r);
      }
    }
    
    // storage states
    final SoilMoistureAdjustment storage = getStorageState(oldName);
    if (storage != null) {
      removeStorageStates(oldName);
      if (newName.length() > 0) {
        SoilMoistureAdjustment adj = new SoilMoistureAdjustment(storage, newName, this);
        addStorageState(adj);
      }
    }
  }
  
  /**
   * Replace occurences of old element name with new one
   * @param entries map to update
   * @param oldName old name
   * @param newName to use in place of old name
   */
  private void renameEntries(Map<CacheKey, ParameterAdjustment> entries, 
          String oldName, String newName) {
    // Null or empty names leave the map untouched.
    if (oldName == null || oldName.length() < 1 || newName == null
            || newName.length() < 1) {
      return;
    }
    Map<CacheKey,ParameterAdjustment> renamed = new HashMap<>();
    // Keys carry the element name, so matches are removed in a first pass and reinserted in a
    // second. Putting while iterating the key set would throw ConcurrentModificationException.
    // Example: key (A, PX_TEMPERATURE, q) becomes (B, PX_TEMPERATURE, q).
    Iterator<CacheKey> iter = entries.keySet().iterator();
    while (iter.hasNext()) {
      CacheKey key = iter.next();
      if (DataPaths.getCollator().equals(oldName, key.getName())) {
        renamed.put(key, entries.get(key));
        iter.remove();
      }
    }
    // second pass - modify and add all changed elements back in
    for (CacheKey key : renamed.keySet()) {
      ParameterAdjustment p = renamed.get(key);
      // create a new key with the new origin element
      CacheKey altered = new CacheKey(newName, key.getTarget(),
              key.getIndex());
      
      // store the new parameter value using the altered key
      p.setLabel(newName);
      entries.put(altered, p);
    }
  }

  /**
   * @return the autoRouting
   */
  public boolean isAutoRouting() {
    return autoRouting;
  }

  /**
   * Get list of overrides used for compute
   * @return ordered list of overrides
   */
  public List<ElementOverride> getOverrides() {
    // Rebuilt when null or empty, so an empty list never reaches the caller without a rebuild
    // attempt.
    if (overrides == null || overrides.size() < 1) {
      rebuildElementSettings();
    }
    return overrides;
  }

  /**
   * Add an override - assume list is in process of being constructed during
   * a run and consistent (e.g. order is correct and no duplicates)
   * @param result to add
   * @return true if item was added
   */
  public boolean addOverride(ElementOverride result) {
    boolean changed = false;
    List<ElementOverride> list = getOverrides();
    Collator col = DataPaths.getCollator();
    
    // iterate the current computed items
    for (ElementOverride r : list) {
      // if the name is found, replace
      if (col.equals(r.getElementName(), result.getElementName())) {
        // An identical override counts as no change and returns false.
        if (r.isSameAs(result)) {
          return changed;
        } else {
          // Leaving the loop right after removing keeps the for-each iterator from throwing. The
          // replacement is appended, so it moves to the end of the list.
          list.remove(r);
          break;
        }
      }
    }
    
    // name was not found - add
    changed = list.add(result);
    return changed;
  }

  /**
   * Find overrides for specified element
   * @param name of element
   * @return overrides or null
   */
  public ElementOverride findResultsFor(String name) {
    List<ElementOverride> ov = getOverrides();
    Collator c = DataPaths.getCollator();
    // The first collator match wins. Returns null when there is none.
    for (ElementOverride r : ov) {
      if (c.equals(r.getElementName(), name)) {
        return r;
      }
    }
    return null;
  }

    /**
     * Starts from an empty list, so only the add path of updateElementSetting can run here.
     * Elements whose names collate equal get a single setting. Listeners hear of it only when at
     * least one setting was added.
     */
    final void rebuildElementSettings() {
        overrides = new ArrayList<>();
        boolean changed = false;
        for (BasinElement element : getElements()) {
            if (element.hasBlend() && updateElementSetting(element, overrides)) {
                changed = true;
            }
        }
        if (changed) {
            notifySaved();
        }
    }

    /**
     * Names are matched with the project collator, not String.equals. Returns true only when the
     * list was changed. A removal inside the loop is followed directly by return, so the iterator
     * never advances after the list is modified.
     */
    private boolean updateElementSetting(BasinElement element, List<ElementOverride> list) {
        Collator collator = DataPaths.getCollator();
        boolean changed = false;
        for (ElementOverride setting : list) {
            if (collator.equals(setting.getElementName(), element.getName())) {
                if (!element.hasBlend()) {
                    changed = list.remove(setting);
                }
                return changed;
            }
        }
        if (element.hasBlend()) {
            changed = list.add(new ElementOverride(element.getName(), this));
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
        propagateStartTime(getStartTime());
    }

    public synchronized LocalDateTime getForecastTime() {
        return forecastTime;
    }

    public synchronized void setForecastTime(LocalDateTime forecastTime) {
        if (this.forecastTime != null && this.forecastTime.isEqual(forecastTime)) {
            return;
        }
        this.forecastTime = forecastTime;
        propagateForecastTime(this.forecastTime);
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
        propagateEndTime(getEndTime());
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
        propagateInterval(getTimeInterval());
    }

    public synchronized TimeZone getTimeZone() {
        return timeWindow.getTimeZone();
    }

    public synchronized void setTimeZone(TimeZone zone) {
        TimeZone current = getTimeZone();
        if (current != null && current.equals(zone)) {
            return;
        }
        timeWindow.setTimeZone(zone);
        propagateTimeZone(getTimeZone());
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
            time = run.getExecutionDateTime();
        } else {
            time = getLastExecuted();
        }
        return time;
    }

    public List<RunVariant> getAssociatedRuns() {
        return runVariants;
    }

    @Override
    public RunVariant getRunVariant() {
        // The run is keyed by the current compute id, so after setComputeName the primary run is a
        // different list entry.
        String computeId = getComputeName2();
        RunVariant run = getRunVariant(computeId);
        if (run == null) {
            run = new RunVariant();
            run.setSimulationVariant(computeId);
            run.setDataVariantName(getAlternativeName());
            getAssociatedRuns().add(run);
        }
        // force the DSS part to be set (it might be old)
        run.setOutputFPart(buildDssFPart(computeId));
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
            if (run1.getSimulationVariant().equals(computeId)) {
                run = run1;
                exists = true;
                break;
            }
        }
        if (!exists) {
            run = new RunVariant();
            run.setSimulationVariant(computeId);
            run.setDataVariantName(getAlternativeName());
            run.setOutputFPart(buildDssFPart(computeId));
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
                run1.setExecutionDateTime(run.getExecutionDateTime());
                updated = true;
                break;
            }
        }
        if (!updated) {
            // list does not contain the run, add it
            list.add(run);
            notifyRunNameChanged(run.getSimulationVariant());
        }
    }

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
        notifyNameChangedListeners(this.alternativeName);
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
        ComputeSpecification specification = DataStore.getSpecification();
        // The compute is refreshed only when the current compute is not a forecast of this
        // alternative. Defaults for the new id are refreshed in every case.
        if (specification == null || !specification.getComputeType().equals(ComputeType.FORECAST)
                || !DataPaths.getCollator().equals(specification.getModelName(), getName())) {
            DataStore.setComputeSpecification(this, ForecastAlternative.class);
        }
        DataStore.refreshComputeDefaults(alternativeId, ForecastAlternative.class);
        notifyDescriptionChangedListeners(alternativeId);
    }

    @Override
    public synchronized String getDssFileName() {
        // While dirty2 is set, both the DSS file and the F part (see getDssFPart) come from the
        // alternate fields, so deletions target that pair together.
        if (dirty2) {
            return forecastFilePath;
        }
        return dssFile;
    }

    @Deprecated
    public synchronized String getInputDssFileName() {
        return legacyDssFile;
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
        clearLastExecuted();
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
        File logFile = new File(StringUtil.joinPath(DataPaths.getForecastDirectory(), getLogFileName()));
        if (logFile.exists()) {
            logFile.delete();
        }
        return deleted;
    }

    public String getDssFPart() {
        if (dirty2) {
            return modelDir;
        }
        return buildDssFPart(getComputeName2());
    }

    public String buildDssFPart(String computeId) {
        // The F part is "FOR:" plus the converted name. ":" and the converted compute id are
        // appended only when the id is non-empty. For a name A and an id B that convert unchanged,
        // the result is "FOR:A:B", or "FOR:A" for an empty id.
        String fPart = "FOR:" + StringUtil.toDssName(getName());
        if (computeId.length() > 0) {
            fPart = fPart + ":" + StringUtil.toDssName(computeId);
        }
        return fPart;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the alternative's name: its callers use it as the name that keeps alternatives apart
     */
    @Override
    public String getModelDirectory() {
        return getName();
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
        paths.add(DataPaths.getResultsDirectory() + File.separator + ForecastResults.buildFileName(this.name, "", false));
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
        setDataDir("");
        getLogFileName();
        notifyNameChanged();
        // Listeners get the old name only here, after the field already holds the new one.
        notifyChange(oldName, this.name);
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setDescription(String description) {
        if (DataPaths.getCollator().equals(this.description, description)) {
            return;
        }
        this.description = description;
        setLastModifiedNow();
    }

    public String getBasinModelName() {
        lock2.lock();
        try {
            return basinModelName;
        } finally {
            lock2.unlock();
        }
    }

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
                    loadBasin(this.basinModelName);
                    // fireBasinModelNameChanged runs only for a model that exists;
                    // notifyBasinModelChanged runs for every change.
                    setBasin(this.basinModelName);
                }
            } else {
                this.basinModelName = "";
            }
            clearBasinCache();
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
                propagateVersion(this.basinModelName);
            }
        }
    }

    public String getMetModelName() {
        lock2.lock();
        try {
            return metModelName;
        } finally {
            lock2.unlock();
        }
    }

    public void setMetModelName(String metName) {
        boolean changed = false;
        lock2.lock();
        try {
            if (metName == null) {
                metName = "";
            }
            if (DataPaths.getCollator().equals(metModelName, metName)) {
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
                    metModelName = "";
                } else {
                    metModelName = metName;
                    setMet(metModelName);
                }
            } else {
                metModelName = "";
            }
            changed = true;
        } finally {
            lock2.unlock();
            if (changed) {
                propagateDescription(metModelName);
            }
        }
    }

    /**
     * Without a basin model, any requested zone name is replaced by the empty string with warning
     * 15015.
     *
     * @param zoneName the requested zone name
     * @return the name to store
     */
    private String zoneNameOrEmpty(String zoneName) {
        if (getBasinCopy() == null) {
            Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(15015, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return "";
        }
        return zoneName;
    }

    public synchronized String getLossRateZoneName() {
        return lossRateZoneName;
    }

    public synchronized void setLossRateZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(lossRateZoneName, zoneName)) {
            return;
        }
        // Calling again with the same name warns again, because the stored value stays empty.
        // Zone adjustments are reset and listeners notified in both cases. The other four zone
        // setters follow the same pattern.
        lossRateZoneName = zoneNameOrEmpty(zoneName);
        refreshBasinLink();
        clearEntries(getLossRateZoneAdjustments());
        notifyFileChanged(lossRateZoneName);
        updateLossRateState(true);
    }

    public synchronized String getTransformZoneName() {
        return transformZoneName;
    }

    public synchronized void setTransformZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(transformZoneName, zoneName)) {
            return;
        }
        transformZoneName = zoneNameOrEmpty(zoneName);
        refreshMeteorologyLink();
        clearEntries(getTransformZoneAdjustments());
        notifyPathChanged(transformZoneName);
        updateTransformState(true);
    }

    public synchronized String getBaseflowZoneName() {
        return baseflowZoneName;
    }

    public synchronized void setBaseflowZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(baseflowZoneName, zoneName)) {
            return;
        }
        baseflowZoneName = zoneNameOrEmpty(zoneName);
        refreshControlLink();
        clearEntries(getBaseflowZoneAdjustments());
        notifyStatusChanged(baseflowZoneName);
        updateBaseflowState(true);
    }

    public synchronized String getRoutingZoneName() {
        return routingZoneName;
    }

    public synchronized void setRoutingZoneName(String zoneName) {
        if (DataPaths.getCollator().equals(routingZoneName, zoneName)) {
            return;
        }
        routingZoneName = zoneNameOrEmpty(zoneName);
        refreshGridLink();
        clearEntries(getReachRoutingZoneAdjustments());
        notifyModelChanged(routingZoneName);
        updateRouteState(true);
    }

    public synchronized String getSnowZoneName() {
        return snowZoneName;
    }

    public synchronized void setSnowZoneName(String snowZoneName) {
        if (DataPaths.getCollator().equals(this.snowZoneName, snowZoneName)) {
            return;
        }
        this.snowZoneName = zoneNameOrEmpty(snowZoneName);
        refreshOutputLink();
        clearEntries(getSnowZoneAdjustments());
        notifyTitleChanged(this.snowZoneName);
        updateSnowState(true);
    }

    public boolean isZonalOptimization() {
        return forecastOptimizer.isZonalOptimization();
    }

    /**
     * set write to dss: true[write] false[don't write]
     */
    public void setZonalOptimization(boolean writeToDss) {
        // Listeners are notified only when the optimizer reports that the flag actually changed.
        if (forecastOptimizer.setZonalOptimization(writeToDss)) {
            notifyLoaded();
        }
    }

    public String getForecastFilePath() {
        // The path follows the current name, so a rename changes where the file is expected.
        String fileName = StringUtil.toFileName(getName(), ".forecast");
        return StringUtil.joinPath(DataPaths.getForecastDirectory(), fileName);
    }

    public synchronized int saveIfNeeded(boolean force) {
        // An unmodified alternative is not written and counts as success. Returns 0 on success and
        // -1 on failure.
        if (!isModified()) {
            return 0;
        }
        return writeForecastFile(getForecastFilePath(), force);
    }

    public synchronized int writeForecastFile(String path, boolean force) {
        // The version is stamped before writing, so the file records the running program version.
        setVersion(hms.AppVersion.getVersionString(3));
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
        // The stored dssFile is written, not getDssFileName, so the dirty2 alternative never
        // reaches the file. Paths are written relative to the project directory.
        if (dssFile.length() > 0) {
            writer.println("     DSS File: " + StringUtil.makeRelative(DataPaths.getProjectDirectory(), dssFile));
        }
        if (legacyDssFile.length() > 0) {
            writer.println("     Input DSS File: " + StringUtil.makeRelative(DataPaths.getProjectDirectory(), legacyDssFile));
        }
        writeDateTimes(writer);
        writer.println();
        writer.println("     Basin Model Name: " + getBasinModelName());
        writer.println("     Met Model Name: " + getMetModelName());
        TimeZone zone = getTimeZone();
        if (zone != null) {
            writer.println("     Time Zone ID: " + zone.getID());
        }
        LocalDateTime start = getStartTime();
        if (start != null) {
            writer.println("     Start Date: " + DateTimes.formatDate(start));
            writer.println("     Start Time: " + DateTimes.formatTime(start));
        }
        LocalDateTime forecast = getForecastTime();
        if (forecast != null) {
            writer.println("     Forecast Date: " + DateTimes.formatDate(forecast));
            writer.println("     Forecast Time: " + DateTimes.formatTime(forecast));
        }
        LocalDateTime end = getEndTime();
        if (end != null) {
            writer.println("     End Date: " + DateTimes.formatDate(end));
            writer.println("     End Time: " + DateTimes.formatTime(end));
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
        forecastOptimizer.printZonalOptimization(writer);
        writer.println("     Time-Series Output: " + getAlternative().toString());
        getSaveStateSettings().writeSummary(writer);
        writer.println("     Reservoir Release Option: " + getStorageMode());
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
        for (Map.Entry entry : getElementsByType().entrySet()) {
            // Each adjustment block is bracketed by lines built from the same label and key:
            // "<kind> Adjustment: <key label>" opens it, and the same text after "End " closes it.
            String label = entry.getKey() + " Adjustment: ";
            Map adjustments = (Map) entry.getValue();
            for (CacheKey key : (Set<CacheKey>) adjustments.keySet()) {
                writer.println();
                writer.println("     " + label + key.getName());
                ((ParameterAdjustment) adjustments.get(key)).writeProperties(writer);
                writer.println("     End " + label + key.getName());
            }
        }
        Map overrides = getBaseflowModels();
        for (String elementName : (Set<String>) overrides.keySet()) {
            ((BaseflowModel) overrides.get(elementName)).writeProperties(writer);
        }
        Map<EntryKey, SoilMoistureAdjustment> moistureAdjustments = getLossStates();
        for (EntryKey key : moistureAdjustments.keySet()) {
            moistureAdjustments.get(key).writeProperties(writer);
        }
        Map<EntryKey, SoilMoistureAdjustment> layerAdjustments = getStorageStates();
        for (EntryKey key : layerAdjustments.keySet()) {
            layerAdjustments.get(key).writeProperties(writer);
        }
        Map routes = getRoutingModels();
        for (String routeName : (Set<String>) routes.keySet()) {
            ((RoutingModel) routes.get(routeName)).writeProperties(writer);
        }
        for (ReservoirReleaseModel state : getReservoirModels().values()) {
            state.writeProperties(writer);
        }
        for (ElementOverride setting : getOverrides()) {
            setting.writeProperties(writer);
        }
        for (RunVariant run : getAssociatedRuns()) {
            run.writeTo(writer);
        }
        forecastOptimizer.printItems(writer);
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

    /**
     * Reads the forecast alternative file.
     *
     * @return 0 when the file was read or does not exist, -1 on error
     */
    public int readAlternativeFile(String baseDir, HashMap<String, String> fileMap) {
        File file;
        int result;
        String alternativeFile = getForecastFilePath();

        result = 0;
        file = new File(alternativeFile);
        // A missing file is not an error: result stays 0 and nothing is read.
        if (file.exists()) {
            // check to see if the file can be read
            if (!file.canRead()) {
                Object[] msgArray = new Object[1];
                msgArray[0] = alternativeFile;
                ErrorProcessor.notifyError(15004,
                        msgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result = -1;
            } else if (!file.canWrite()) {
                setEnabled(false);
                Object[] msgArray = new Object[1];
                msgArray[0] = alternativeFile;
                ErrorProcessor.notifyError(15002, msgArray,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result = -1;
            }
            if (result == 0) {
                BufferedReader r;
                List<ParameterLine> data = null;
                try {
                    r = HmsTextFiles.openReader(file);
                } catch (IOException ex) {
                    System.out.println("File Not Found Exception: "
                            + file.getName());
                    System.out.println(ex.getMessage());
                    ex.printStackTrace();
                    return -1;
                }
                data = new ArrayList<>(25);
                // The finally block closes the reader both on the empty-file return and after
                // normal reading.
                try {
                    if (StringUtil.readParameterLines(r, data, false, false) == 0) {
                        // got no data, report empty file
                        Object[] msgArray = new Object[1];
                        msgArray[0] = alternativeFile;
                        ErrorProcessor.notifyError(15005, msgArray,
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        return -1;
                    }
                } finally {
                    try {
                        r.close();
                    } catch (IOException ex2) {
                        Logger.getAnonymousLogger().log(Level.WARNING, ex2,
                                ex2::getMessage);
                    }
                }
                // Reached only when readParameterLines returned nonzero. The first line must be
                // the ForecastAlternative header, or the file gets the same 15005 warning as an
                // empty file.
                ParameterLine pl = data.get(0);

                if (pl != null && pl.key.compareToIgnoreCase("ForecastAlternative") == 0) {
                    // Marking the header done makes the loop in parseAlternative skip it. The
                    // ForecastAlternative branch there applies only to a later line with that key.
                    pl.done = true;
                    parseAlternative(data, baseDir, fileMap);
                } else {
                    Object[] msgArray = new Object[1];
                    msgArray[0] = alternativeFile;
                    ErrorProcessor.notifyError(15005, msgArray,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Returns the latest modification time of this alternative and of its
     * basin and meteorologic models.
     */
    public ZonedDateTime getLatestModifiedTime() {
        // A missing basin or met proxy leaves the time unchanged. The result is the latest of the
        // available times.
        ZonedDateTime time = getLastModified();
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinModelName);
        if (basinProxy != null) {
            ZonedDateTime basinTime = basinProxy.getLastModifiedTime();
            if (basinTime.isAfter(time)) {
                time = basinTime;
            }
        }
        MetFile metProxy = DataStore.getProject().getMetProxy(metModelName);
        if (metProxy != null) {
            ZonedDateTime metTime = metProxy.getLastModifiedTime();
            if (metTime.isAfter(time)) {
                time = metTime;
            }
        }
        return time;
    }

    private void parseAlternative(List<ParameterLine> data, String baseDir, HashMap<String, String> fileMap) {
        // Notifications stay off while the fields are set one by one. They are turned back on only
        // after initialize and log file naming, before results are cleared.
        setEnabled(false);
        DateFields startFields = DateFields.create();
        DateFields endFields = DateFields.create();
        DateFields forecastFields = DateFields.create();
        restoreDateTimes(data);
        List<ParameterLine> blendingLines = new ArrayList<>();
        boolean inBlending = false;
        ElementOverride blendingElement = null;
        List<ParameterLine> baseflowLines = new ArrayList<>();
        boolean inBaseflow = false;
        BaseflowModel baseflow = null;
        List<ParameterLine> reachLines = new ArrayList<>();
        boolean inReach = false;
        RoutingModel reachOutflow = null;
        List<ParameterLine> reservoirLines = new ArrayList<>();
        boolean inReservoir = false;
        ReservoirReleaseModel reservoir = null;
        List<ParameterLine> soilLines = new ArrayList<>();
        boolean inSoil = false;
        SoilMoistureAdjustment soilAdjustment = null;
        List<ParameterLine> variantLines = new ArrayList<>();
        boolean inVariant = false;
        RunVariant variant = null;
        List<ParameterLine> adjustmentLines = new ArrayList<>();
        boolean inAdjustment = false;
        boolean bounded = false;
        String adjustmentName = "";
        String adjustmentTag = "";
        Map<CacheKey, ParameterAdjustment> adjustmentMap = null;
        String optimizationLink = "";
        String zoneConfiguration = "";
        boolean timeWindowsLinked = false;
        String timeZoneId = "";
        // Top-level keys are tested before any block state, so a line inside an open block whose
        // key matches one of them, such as Description or End, is handled as an alternative field
        // and is not collected into the block.
        for (ParameterLine pl : data) {
            if (pl.done || pl.key == null || pl.key.length() < 1) {
                continue;
            }
            if (pl.key.equalsIgnoreCase("ForecastAlternative")) {
                setName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("Description")) {
                setDescription(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("Version")) {
                setVersion(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("LastModifiedDate")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("LastModifiedTime")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("MeteorologyExecutionDate")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("MeteorologyExecutionTime")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("BasinExecutionDate")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("BasinExecutionTime")) {
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("LogFile")) {
                setDataDir(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("InputDssFile")) {
                String projectDir = "";
                try {
                    projectDir = DataStore.getProject().projectDirectory();
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
                setLegacyDssPath(StringUtil.joinPath(projectDir, StringUtil.relativePath(pl.value, baseDir)));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("DssFile")) {
                String dssName = "";
                try {
                    dssName = DataStore.getProject().projectDSSFileName();
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
                // When the value names the project's own DSS file (file name only, ignoring case),
                // the project's full path is used. Otherwise the value is resolved against baseDir
                // and the project directory.
                if (StringUtil.getFileName(dssName).toLowerCase().compareTo(pl.value.toLowerCase()) == 0) {
                    setDssFilePath(dssName);
                } else {
                    String projectDir = "";
                    try {
                        projectDir = DataStore.getProject().projectDirectory();
                    } catch (NullPointerException ex) {
                        Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                    }
                    setDssFilePath(StringUtil.joinPath(projectDir, StringUtil.relativePath(pl.value, baseDir)));
                }
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("BasinModelName")) {
                setBasinModelName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("MetModelName")) {
                setMetModelName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("TimeZoneID")) {
                timeZoneId = pl.value;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
                // validated only; the time zone is set from TimeZoneID
                Integer.parseInt(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("StartDate")) {
                startFields.setDate(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("StartTime")) {
                startFields.setTime(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("ForecastDate")) {
                forecastFields.setDate(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("ForecastTime")) {
                forecastFields.setTime(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndDate")) {
                endFields.setDate(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndTime")) {
                endFields.setTime(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("TimeInterval")) {
                // As with the GMT offset, a non-integer interval throws NumberFormatException out
                // of this method.
                setTimeInterval(Integer.parseInt(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SaveStateName")) {
                setSaveStateName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SaveStateDescription")) {
                setSaveStateDescription(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SaveStateType")) {
                setSaveStateType(hms.model.project.SaveStateType.fromString(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SaveStateDate")) {
                setSaveStateDate(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SaveStateTime")) {
                setSaveStateTime(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("StartStateName")) {
                setStartStateName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.compareToIgnoreCase("IsSaveSpatialResults") == 0) {
                // Matched ignoring case here, while IsZonalOptimization and IsTimeWindowsLinked
                // need exactly "Yes". Any other value means false.
                if (pl.value.compareToIgnoreCase("Yes") == 0) {
                    saveSpatialResults = true;
                    pl.done = true;
                    continue;
                }
                saveSpatialResults = false;
                pl.done = true;
                continue;
            }
            if (pl.key.compareToIgnoreCase("SpatialResultsWriteInterval") == 0) {
                spatialResultsInterval = Integer.parseInt(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("ReservoirReleaseOption")) {
                setStorageMode(MissingOutflowOption.fromName(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("LossRateZoneConfigurationName")) {
                setLossRateZoneName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("TransformZoneConfigurationName")) {
                setTransformZoneName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("BaseflowZoneConfigurationName")) {
                setBaseflowZoneName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("RoutingZoneConfigurationName")) {
                setRoutingZoneName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SnowZoneConfigurationName")) {
                setSnowZoneName(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("IsZonalOptimization")) {
                setZonalOptimization(pl.value.equals("Yes"));
                pl.done = true;
                continue;
            }
            // Link fields accumulate until EndForecastOptimizationLink. Values with no closing
            // line after them are never added.
            if (pl.key.equalsIgnoreCase("ForecastOptimizationLink")) {
                optimizationLink = pl.value;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("ZoneConfiguration")) {
                zoneConfiguration = pl.value;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("IsTimeWindowsLinked")) {
                timeWindowsLinked = pl.value.equals("Yes");
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndForecastOptimizationLink")) {
                // getName() is taken when the closing line is reached. The fields are then reset
                // so the next link starts empty.
                forecastOptimizer.addNewItem(getName(), optimizationLink, zoneConfiguration, timeWindowsLinked);
                optimizationLink = "";
                zoneConfiguration = "";
                timeWindowsLinked = false;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("Time-SeriesOutput")) {
                setOutputControl(OutputControl.fromString(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SpatialVariableType")) {
                // The whole line list is passed, not only the lines that follow this key.
                getAllDataObjects().stream().filter(v -> v.getType() == hms.model.data.SpatialVariableType.fromString(pl.value)).forEach(v -> v.readFrom(data));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndForecastAlternative")) {
                pl.done = true;
                break;
            }
            // A bare End key stops the whole loop, even inside an open block. Lines after it are
            // not examined here and are left for checkUnprocessed.
            if (pl.key.equalsIgnoreCase("End")) {
                pl.done = true;
                break;
            }
            if (pl.key.equalsIgnoreCase("InitialBaseflow")) {
                // If no initial baseflow matches the name, the block's lines are still collected
                // and then dropped at the close.
                baseflow = getBaseflowModel(pl.value);
                baseflowLines.clear();
                inBaseflow = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndInitialBaseflow")) {
                if (baseflow != null) {
                    baseflowLines.add(pl);
                    baseflow.readProperties(baseflowLines);
                }
                baseflowLines.clear();
                inBaseflow = false;
                pl.done = true;
                continue;
            }
            // Lines inside the block are collected but not marked done here.
            if (inBaseflow) {
                baseflowLines.add(pl);
                continue;
            }
            if (pl.key.equalsIgnoreCase("InitialReachOutflow")) {
                reachOutflow = getRoutingModel(pl.value);
                reachLines.clear();
                inReach = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndInitialReachOutflow")) {
                if (reachOutflow != null) {
                    reachLines.add(pl);
                    reachOutflow.readProperties(reachLines);
                }
                reachLines.clear();
                inReach = false;
                pl.done = true;
                continue;
            }
            if (inReach) {
                reachLines.add(pl);
                continue;
            }
            if (pl.key.equalsIgnoreCase("ReservoirAdjustment")) {
                reservoir = getReservoirModel(pl.value);
                reservoirLines.clear();
                inReservoir = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndReservoirAdjustment")) {
                if (reservoir != null) {
                    reservoirLines.add(pl);
                    reservoir.readProperties(reservoirLines);
                }
                reservoirLines.clear();
                inReservoir = false;
                pl.done = true;
                continue;
            }
            if (inReservoir) {
                reservoirLines.add(pl);
                continue;
            }
            if (pl.key.equalsIgnoreCase("SoilMoistureAdjustment")) {
                soilAdjustment = new SoilMoistureAdjustment(this);
                soilLines.clear();
                inSoil = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndSoilMoistureAdjustment")) {
                if (soilAdjustment != null) {
                    soilLines.add(pl);
                    soilAdjustment.readProperties(soilLines);
                    // Global and per-element soil moisture adjustments are stored through
                    // different setters.
                    if (soilAdjustment.isZoneAdjustmentEnabled()) {
                        addLossState(soilAdjustment);
                    } else {
                        addStorageState(soilAdjustment);
                    }
                }
                soilLines.clear();
                inSoil = false;
                // Cleared so that a closing line with no opener adds nothing.
                soilAdjustment = null;
                pl.done = true;
                continue;
            }
            if (inSoil) {
                soilLines.add(pl);
                continue;
            }
            if (pl.key.equalsIgnoreCase("BlendingElement")) {
                blendingElement = new ElementOverride(pl.value, this);
                blendingLines.clear();
                inBlending = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndBlendingElement")) {
                BasinModel basin = getBasinCopy();
                // only keep blending elements that exist in the basin model
                if (basin != null && basin.getElement(blendingElement.getElementName()) != null) {
                    blendingLines.add(pl);
                    blendingElement.readProperties(blendingLines);
                    addOverride(blendingElement);
                }
                blendingLines.clear();
                inBlending = false;
                pl.done = true;
                continue;
            }
            if (inBlending) {
                blendingLines.add(pl);
                continue;
            }
            if (pl.key.equalsIgnoreCase("SimulationVariant")) {
                variant = new RunVariant();
                variant.setSimulationVariant(pl.value);
                variantLines.clear();
                inVariant = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndSimulationVariant")) {
                variantLines.add(pl);
                variant.applyItems(variantLines, baseDir, fileMap);
                updateRunVariant(variant);
                variantLines.clear();
                inVariant = false;
                pl.done = true;
                continue;
            }
            if (inVariant) {
                variantLines.add(pl);
                continue;
            }
            if (inAdjustment) {
                adjustmentLines.add(pl);
                // The block closes only on "End" plus the tag that opened it, compared ignoring
                // case. The closing line has already been added, so the adjustment reads its own
                // terminator.
                if (pl.key.equalsIgnoreCase("End" + adjustmentTag)) {
                    try {
                        ParameterAdjustment adjustment;
                        if (bounded) {
                            adjustment = new FactorElement(this);
                        } else {
                            adjustment = new ParameterAdjustment(this);
                        }
                        adjustment.setLabel(adjustmentName);
                        adjustment.readProperties(adjustmentLines);
                        if (adjustment.isOverridden()) {
                            try {
                                // An element-based adjustment is kept only when isApplicable
                                // accepts it for its element in basinModel. When basinModel is
                                // null, the NullPointerException drops just this adjustment.
                                if (appliesTo(adjustment, basinModel.getElement(adjustment.getLabel()))) {
                                    // The key is adjustment name, target type and target name. A
                                    // later block with the same three values replaces the earlier
                                    // entry.
                                    adjustmentMap.put(new CacheKey(adjustmentName, adjustment.getParameter().getType(),
                                            adjustment.getParameter().getInstanceNumber()), adjustment);
                                }
                            } catch (NullPointerException ex) {
                                // adjustment skipped
                            }
                        } else {
                            adjustmentMap.put(new CacheKey(adjustmentName, adjustment.getParameter().getType(),
                                    adjustment.getParameter().getInstanceNumber()), adjustment);
                        }
                    } catch (NullPointerException | IllegalArgumentException ex) {
                        // adjustment skipped
                    } finally {
                        // State is reset even when the adjustment was skipped, so the following
                        // lines are parsed at top level again.
                        adjustmentLines.clear();
                        inAdjustment = false;
                        pl.done = true;
                    }
                    continue;
                }
                // Either bound line switches the block to BoundedAdjustment. The line itself was
                // already added to the block lines above and is read with the rest.
                if (pl.key.equalsIgnoreCase("MaximumValue")) {
                    bounded = true;
                    continue;
                }
                if (pl.key.equalsIgnoreCase("MinimumValue")) {
                    bounded = true;
                }
                continue;
            }
            for (Map.Entry<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> entry : getElementsByType().entrySet()) {
                // The opening key is the adjustment kind followed by "Adjustment", normalized. The
                // same tag is kept so that the matching close is "End" plus this tag.
                String tag = StringUtil.removeBlanks(entry.getKey() + "Adjustment");
                if (!pl.key.equalsIgnoreCase(tag)) {
                    continue;
                }
                // A new block always starts unbounded. It becomes bounded only if a MaximumValue
                // or MinimumValue line follows inside it.
                bounded = false;
                adjustmentTag = tag;
                adjustmentMap = entry.getValue();
                adjustmentName = pl.value;
                adjustmentLines.clear();
                inAdjustment = true;
                pl.done = true;
                break;
            }
            if (!pl.done) {
                // legacy keys spelled without the "l"
                AdjustmentKind kind = null;
                if (pl.key.equalsIgnoreCase("BasefowZoneAdjustment")) {
                    kind = AdjustmentKind.BASEFLOW_ZONE;
                } else if (pl.key.equalsIgnoreCase("BasefowElementAdjustment")) {
                    kind = AdjustmentKind.BASEFLOW_ELEMENT;
                }
                if (kind != null) {
                    bounded = false;
                    adjustmentMap = getElementsByType().get(kind);
                    // The tag is the key as written, so this block closes only on "End" followed
                    // by the same misspelled key.
                    adjustmentTag = pl.key;
                    adjustmentName = pl.value;
                    adjustmentLines.clear();
                    inAdjustment = true;
                    pl.done = true;
                }
            }
        }
        // Each time is built after the loop from whichever date and time lines were present, so
        // their order in the file does not matter.
        if (startFields.isSet()) {
            setStartTime(startFields.toDateTime());
        }
        if (forecastFields.isSet()) {
            setForecastTime(forecastFields.toDateTime());
        }
        if (endFields.isSet()) {
            setEndTime(endFields.toDateTime());
        }
        // Runs before initialize, using the done flags set by the loop.
        checkUnprocessed(data);
        if (timeZoneId != null && timeZoneId.length() > 0) {
            setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        checkLinks();
        if (getLogFileName() == null || getLogFileName().length() < 1) {
            getLogFileName();
        }
        setEnabled(true);
        // Stored results are kept only when the DSS file and the matching results file both exist.
        // Each run variant is checked against its own results file.
        boolean dssReady = validateDssFile(getDssFileName());
        File resultsFile = new File(ForecastResults.buildFileName(getName(), "", true));
        if (!dssReady || !resultsFile.exists()) {
            clearLastExecuted();
        }
        for (RunVariant runVariant : getAssociatedRuns()) {
            File variantFile = new File(ForecastResults.buildFileName(getName(), runVariant.getSimulationVariant(), true));
            if (dssReady && variantFile.exists()) {
                continue;
            }
            runVariant.clearExecutionDateTime();
        }
    }

    private List<NoOpListener> getAdjustmentElements() {
        List<NoOpListener> list = new ArrayList<>();
        // Only NoOpListener instances are returned. Other listeners in the copy are ignored.
        for (ProjectListener listener : copyListeners()) {
            if (listener instanceof NoOpListener) {
                list.add((NoOpListener) listener);
            }
        }
        return list;
    }

    private void propagateOutputControl(OutputControl outputControl) {
        // Listeners are updated only when setLastModified returns true. Otherwise nothing is
        // propagated.
        if (setLastModified((ZonedDateTime)null)) {
            for (NoOpListener e : getAdjustmentElements()) {
                e.setOutputControl(outputControl);
            }
        }
    }

    private void propagateStartTime(LocalDateTime d) {

        if (setLastModified((ZonedDateTime)null)) {

            // Listeners that are not NoOpListener fail the cast and are skipped.
            tellListeners(e -> e.setStartTime(d));
            // Of the propagate methods, only a start time change resets baseflow states.
            resetBaseflowStates();
        }
    }

    private void propagateEndTime(LocalDateTime d) {

        tellListenersIfModified(e -> e.setEndTime(d));
    }

    private void propagateForecastTime(LocalDateTime d) {
        tellListenersIfModified(e -> e.setCreatedTime(d));
    }

    private void propagateInterval(int interval) {
        tellListenersIfModified(e -> e.setCount(interval));
    }

    private void propagateTimeZone(TimeZone z) {
        tellListenersIfModified(e -> e.setTimeZone(z));
    }

    private void propagateVersion(String v) {
        tellListenersIfModified(e -> e.setTitle(v));
    }

    private void propagateDescription(String v) {
        tellListenersIfModified(e -> e.setComment(v));
    }

    /**
     * Hands an event to every NoOpListener. Any other listener fails the cast, and the caught
     * ClassCastException passes it over.
     *
     * @param event the call to make on each listener
     */
    private void tellListeners(Consumer<NoOpListener> event) {
        for (ProjectListener ml : copyListeners()) {
            try {
                event.accept((NoOpListener) ml);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Hands an event to every NoOpListener, as tellListeners does, but only when setLastModified
     * reports that notifications are on.
     *
     * @param event the call to make on each listener
     */
    private void tellListenersIfModified(Consumer<NoOpListener> event) {
        if (setLastModified((ZonedDateTime) null)) {
            tellListeners(event);
        }
    }

    private void notifyNameChangedListeners(String n) {
        // Only NoOpListener instances receive the call; the caught cast failure skips every other
        // listener. Unlike the guarded notifiers, this one sends whatever isNotifying would
        // return.
        tellListeners(l -> l.setNote(n));
    }

    private void notifyDescriptionChangedListeners(String n) {
        tellListeners(l -> l.setUnit(n));
    }

    private void notifyRunNameChanged(String n) {
        if (setLastModified((ZonedDateTime) null)) {
            tellListeners(l -> l.setKey(n));
            // The forecast manager learns of the new run name only when notifications are on, and
            // only after the listeners have been told.
            DataStore.getInstance().getForecastManager().runNameChanged(this, n);
        }
    }

    private void notifyFileChanged(String n) {
        tellListenersIfModified(l -> l.setSource(n));
    }

    private void notifyReadOnly(boolean n) {
        tellListeners(l -> l.setEnabled(n));
    }

    private void notifyPathChanged(String n) {
        tellListenersIfModified(l -> l.setTarget(n));
    }

    private void notifyDirty(boolean n) {
        tellListeners(l -> l.setVisible(n));
    }

    private void notifyStatusChanged(String n) {
        tellListenersIfModified(l -> l.setStatus(n));
    }

    private void notifyBusy(boolean n) {
        tellListeners(l -> l.setActive(n));
    }

    private void notifyModelChanged(String n) {
        tellListenersIfModified(l -> l.setMode(n));
    }

    private void notifySimulationValid(boolean n) {
        tellListeners(l -> l.setLocked(n));
    }

    private void notifyTitleChanged(String n) {
        if (setLastModified((ZonedDateTime) null)) {
            List<ProjectListener> list;
            // The list is copied while holding its monitor. Listeners can then be added or removed
            // during dispatch without disturbing this loop.
            synchronized (listeners) {
                list = new ArrayList<>(listeners);
            }
            list.stream()
                    .filter(NoOpListener.class::isInstance)
                    .map(NoOpListener.class::cast)
                    .forEach(x -> {
                        x.setLabel(n);
                    });
        }
    }

    protected void notifyEditable(boolean n) {
        List<ProjectListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        list.stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .forEach(x -> {
                    x.setSelected(n);
                });
    }

    private ZonalEntryListener createDefaultListener() {
        // Entry changes of the zonal optimization: a removal marks the alternative modified, and
        // an update has the listeners reload the entries.
        return new ZonalEntryListener() {
            public void onRemoved() {
                setLastModifiedNow();
            }

            public void onUpdated() {
                notifyInitialized();
            }
        };
    }

    private void notifyLoaded() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setOwner(this);
            }
        }
    }

    final void notifyInitialized() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setCache(this);
            }
        }
    }

    public void notifyReady() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setBacking(this);
            }
        }
    }

    final void notifyStarted() {
        tellListenersIfModified(l -> l.reset());
    }

    private void notifyElementTypeChanged(ElementType type) {
        tellListenersIfModified(l -> l.setSpecification(type));
    }

    private void notifyDssPathChanged(String newFile) {
        tellListenersIfModified(l -> l.setPath(newFile));
    }

    final void notifyFinished() {
        tellListenersIfModified(l -> l.close());
    }

    private void notifySaved() {
        tellListenersIfModified(l -> l.refresh());
    }

    private void notifyDataAdded(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            // The name list is built once per event, and the same instance goes to every listener.
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            tellListeners(mil -> {
                mil.setPrimary(parameterData);
                mil.setNames(names);
            });
        }
    }

    protected void notifyResultChanged(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            tellListeners(mil -> {
                mil.setSecondary(parameterData);
                mil.setNames(names);
            });
        }
    }

    protected void notifyAdjustmentAdded(ParameterAdjustment parameterData) {
        tellListenersIfModified(l -> l.setMinimum(parameterData));
    }

    private void notifyResultUpdated(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            tellListeners(mil -> {
                mil.setMaximum(parameterData);
                mil.setNames(names);
            });
        }
    }

    private void notifyResultSaved(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            // Here the name list holds only the label, not the names gathered by collectNames.
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            tellListeners(mil -> {
                mil.setDefault(parameterData);
                mil.setNames(names);
            });
        }
    }

    protected void notifyResultRemoved(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            tellListeners(mil -> {
                mil.setOffset(parameterData);
                mil.setNames(names);
            });
        }
    }

    protected void notifyDataChanged(ParameterAdjustment parameterData) {
        tellListenersIfModified(l -> l.setScale(parameterData));
    }

    private void notifyResultLoaded(ParameterAdjustment parameterData) {
        if (setLastModified((ZonedDateTime) null)) {
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            tellListeners(mil -> {
                mil.setThreshold(parameterData);
                mil.setNames(names);
            });
        }
    }

    private void notifyResultAdded(BaseflowModel data) {
        tellListenersIfModified(l -> l.setRange(data));
    }

    private void notifyLabelChanged(String newLabel) {
        tellListeners(l -> l.setDescription(newLabel));
    }

    private void notifyUnitsChanged(String newUnits) {
        tellListenersIfModified(l -> l.setUrl(newUnits));
    }

    private void notifyListAdded(SoilMoistureAdjustment group) {
        tellListenersIfModified(l -> l.setRecord(group));
    }

    private void notifyListRemoved(SoilMoistureAdjustment group) {
        tellListeners(l -> l.addRecord(group));
    }

    private void notifyListChanged(SoilMoistureAdjustment group) {
        tellListenersIfModified(l -> l.removeRecord(group));
    }

    private void notifySubbasinAdded(RoutingModel group) {
        tellListenersIfModified(l -> l.setEntry(group));
    }

    private void notifyTypeChanged(String name) {
        tellListeners(l -> l.setFilter(name));
    }

    private void notifyOwnerChanged(String name) {
        tellListenersIfModified(l -> l.setCategory(name));
    }

    private void notifyComponentChanged(MissingOutflowOption options) {
        tellListenersIfModified(l -> l.setSettings(options));
    }

    private void notifyGageAdded(ReservoirReleaseModel group) {
        tellListenersIfModified(l -> l.setOptions(group));
    }

    private void notifyNoteChanged(String note) {
        tellListeners(l -> l.setFormat(note));
    }

    private void notifyIdChanged(String id) {
        tellListenersIfModified(l -> l.setIdentifier(id));
    }

    /**
     * The edit flag goes to NoOpListeners without checking isNotifying, so it is sent on every
     * call.
     */
    public void setAllowEdits(boolean value) {
        tellListeners(l -> l.setFlag(value));
    }

    @Override
    public String getRunName() {
        // The run name reported is the basin model name.
        return this.getBasinModelName();
    }

    public String getRunDescription() {
        // The run description reported is the meteorology model name.
        return this.getMetModelName();
    }

    public synchronized void setDssFilePath(String file) {
        // A path that matches the current one, ignoring case, changes nothing and sends no notice.
        if (dssFile != null && dssFile.equalsIgnoreCase(file)) {
            return;
        } else if (forecastFilePath.equals(file)) {
            return;
        }
        String truncatedFile = StringUtil.resolvePath(file);
        // java.io.File reports a path that does not exist as neither readable nor writable, so a
        // file not yet created also falls back to the default name below.
        File f = new File(truncatedFile);
        // fall back to the default file name when the requested file is not accessible
        if (!f.canRead() || !f.canWrite()) {
            file = dssFileName(this.name);
        }
        this.dssFile = file;
        // A missing DSS file gets a manager opened and closed on it before the new path is
        // announced.
        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFile)) {
            HecDataManager dssFile = new HecDataManager(this.dssFile);
            dssFile.close();
        }
        // Earlier results belong to the old file, so the last-executed record is cleared before
        // listeners hear of the change.
        this.clearLastExecuted();
        this.notifyDssPathChanged(this.dssFile);
    }

    public synchronized void setRunDir(String workingDir) {
        // workingDir must not be null. A blank value clears the directory and resets dirty2.
        // setModelDir also writes that flag, so it reflects whichever setter ran last.
        if (workingDir.isBlank()) {
            this.forecastFilePath = "";
            dirty2 = false;
        }
        else {
            this.forecastFilePath = workingDir;
            dirty2 = true;
        }
    }

    public synchronized void setModelDir(String modelDir) {
        // modelDir must not be null. A blank value stores an empty string and resets dirty2, the
        // same flag setRunDir writes.
        if (modelDir.isBlank()) {
            this.modelDir = "";
            dirty2 = false;
        } else {
            this.modelDir = modelDir;
            dirty2 = true;
        }
    }

    @Deprecated
    public synchronized void setLegacyDssPath(String dsspath) {
        if (legacyDssFile != null && legacyDssFile.equalsIgnoreCase(dsspath)) {
            return;
        }
        String resolvedPath = StringUtil.resolvePath(dsspath);
        // A path that resolves to null or empty falls back to the default legacy name. So does a
        // path that cannot be both read and written.
        if (resolvedPath == null || resolvedPath.length() < 1) {
            dsspath = legacyDssFileName(null);
        } else {
            File f = new File(resolvedPath);
            if (!f.canRead() || !f.canWrite()) {
                dsspath = legacyDssFileName(null);
            }
        }
        this.legacyDssFile = dsspath;
        // The DSS existence check and the manager are skipped when the resulting name is empty.
        if (this.legacyDssFile.length() > 0) {
            if (!HecDSSFileAccess.doesDSSFileExist(this.legacyDssFile)) {
                HecDataManager dssFile = new HecDataManager(this.legacyDssFile);
                dssFile.close();
                dssFile = null;
            }
        }
    }

    public SaveStateSettings getSaveStateSettings() {
        return this.saveStateSettings;
    }

    @Override
    public TimeWindow getTimeWindow() {
        return this.timeWindow;
    }

    @Override
    public ComputeMode getComputeMode() {
        return ComputeMode.FORECAST;
    }

    @Override
    public ParameterValue getRatio() {
        // A new value is built on each call, so callers never share one instance.
        ParameterValue data = new ParameterValue();
        data.setValue(1.0, 0);
        return data;
    }

    /**
     * @return true: the forecast dialog's adjustment columns take edits
     */
    public boolean isEditable() {
        return true;
    }

    public boolean isBusy() {
        return false;
    }

    public List<String> getDataPathList() {
        List<String> paths = null;
        // currentName must not be null here. When it is empty, the method returns null rather than
        // an empty list.
        if (this.getCurrentName().length() > 0) {
            paths = StringUtil.readLines(DataPaths.getProjectDirectory(), this.getCurrentName());
        }
        return paths;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setDataDir(String dataDir) {
        if (this.currentName != null && dataDir != null) {
            // A name the collator treats as equal to the current one leaves the stored value
            // unchanged.
            if (DataPaths.getCollator().equals(this.currentName, dataDir)) {
                return;
            }
        }
        this.currentName = dataDir;
    }

    public String getLogFileName() {
        // A null name is normalised to empty so the length checks below cannot fail.
        if (this.currentName == null) {
            this.currentName = "";
        }
        String mdir = this.getName();
        String logFileName = this.getCurrentName();
        // With no stored log name, one is derived from the alternative name. When that name is
        // empty too, an empty string is returned and no file is touched.
        if (logFileName.length() == 0) {
            if (mdir.length() == 0) {
                return logFileName;
            }
            logFileName = StringUtil.withExtension(mdir, ".log");
        }
        mdir = StringUtil.joinPath(DataPaths.getProjectDirectory(), logFileName);
        File file = new File(mdir);
        // Creating the file here lets the read and write check below test a real file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                // A failed create is reported with code 15000, but the method goes on and still
                // returns the name.
                Object[] arguments = new Object[]{logFileName};
                ErrorProcessor.notifyError(15000, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        if (!file.canWrite() || !file.canRead()) {
            // A file that cannot be both read and written is reported with code 15001. The name is
            // kept regardless.
            Object[] arguments = new Object[]{logFileName};
            ErrorProcessor.notifyError(15001, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // Storing the name means later calls reuse it instead of deriving it again from the
        // alternative name. This is true even after an error was reported above.
        this.currentName = logFileName;
        return logFileName;
    }

    public boolean isSaveStateAtEndOfRun() {
        return this.getSaveStateSettings().isSaveStateAtEndOfRun();
    }

    @Override
    public String getSaveStateName() {
        return this.getSaveStateSettings().getSaveStateName();
    }

    public void setSaveStateName(String saveStateName) {
        this.getSaveStateSettings().setSaveStateName(saveStateName);
    }

    @Override
    public String getSaveStateDescription() {
        return this.getSaveStateSettings().getSaveStateDescription();
    }

    public void setSaveStateDescription(String saveStateDescription) {
        this.getSaveStateSettings().setSaveStateDescription(saveStateDescription);
    }

    @Override
    public String getStartStateName() {
        return this.getSaveStateSettings().getStartStateName();
    }

    public void setStartStateName(String startStateName) {
        this.getSaveStateSettings().setStartStateName(startStateName);
    }

    @Override
    public boolean isUseFlowRatioForSubbasins() {
        return this.getSaveStateSettings().isUseFlowRatioForSubbasins();
    }

    @Override
    public LocalDateTime getSaveStateDateTime() {
        return this.getSaveStateSettings().getSaveStateDateTime();
    }

    private void setSaveStateDate(String saveDate) {
        this.getSaveStateSettings().setSaveStateDate(saveDate);
    }

    private void setSaveStateTime(String saveTime) {
        this.getSaveStateSettings().setSaveStateTime(saveTime);
    }

    @Override
    public hms.model.project.SaveStateType getSaveStateType() {
        return this.getSaveStateSettings().getSaveStateType();
    }

    private void setSaveStateType(hms.model.project.SaveStateType markValue) {
        this.getSaveStateSettings().setSaveStateType(markValue);
    }

    @Override
    public int compareTo(ForecastAlternative o) {
        String n = this.getName();
        String o1 = o.getName();
        return DataPaths.getCollator().compare(n, o1);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            ForecastAlternative frun = (ForecastAlternative) o;
            // Equality uses the same collator as compareTo, so the two agree on which names match.
            // Any object that is not a ForecastAlternative is unequal through the caught cast.
            return DataPaths.getCollator().equals(name, frun.name);
        } catch (ClassCastException ex) {
            return false;
        }
    }

    /**
     * @param name the name of a zone configuration, or null
     * @return the link to the configuration of the basin copy; null when the name is empty or the
     *         basin copy holds no configuration of that name
     */
    private LinkHandle findLink(String name) {
        if (name != null && name.length() > 0) {
            Basin element = getBasinCopy().getBasin(name);
            if (element != null) {
                return new LinkHandle(element, this);
            }
        }
        return null;
    }

    /**
     * The old link is disposed first. If the name is empty, or no element of that name is found in
     * the basin copy, the link stays null.
     */
    private void refreshBasinLink() {
        clearBasinLink();
        basinLink = findLink(getBasinLinkName());
    }

    private void clearBasinLink() {
        if (basinLink != null) {
            basinLink.dispose();
            basinLink = null;
        }
    }

    private void refreshMeteorologyLink() {
        clearMeteorologyLink();
        meteorologyLink = findLink(getMeteorologyLinkName());
    }

    private void clearMeteorologyLink() {
        if (meteorologyLink != null) {
            meteorologyLink.dispose();
            meteorologyLink = null;
        }
    }

    private void refreshControlLink() {
        clearControlLink();
        // This link follows the baseflow zone rather than a link name.
        controlLink = findLink(getBaseflowZone());
    }

    private void clearControlLink() {
        if (controlLink != null) {
            controlLink.dispose();
            controlLink = null;
        }
    }

    private void refreshGridLink() {
        clearGridLink();
        gridLink = findLink(getGridLinkName());
    }

    private void clearGridLink() {
        if (gridLink != null) {
            gridLink.dispose();
            gridLink = null;
        }
    }

    private void refreshOutputLink() {
        clearOutputLink();
        outputLink = findLink(getOutputLinkName());
    }

    private void clearOutputLink() {
        if (outputLink != null) {
            outputLink.dispose();
            outputLink = null;
        }
    }

    @Override
    public ElementStore getElementStore() {
        // The store name is fetched on every call, so a changed name switches to its own cached
        // store instead of reusing the old one.
        String storeName = this.getComputeName2();
        return this.getElementStoreFor(storeName);
    }

    public ElementStore getElementStoreFor(String storeName) {
        this.cacheLock.lock();
        ElementStore cell;
        try {
            // The cache is created on first use under the lock. Each store name maps to exactly
            // one ForecastResults, so repeated lookups for a name return the same object.
            if (this.resultsCache == null) {
                this.resultsCache = new HashMap<>();
            }
            ForecastResults result = this.resultsCache.get(storeName);
            if (result == null) {
                result = new ForecastResults(this, storeName);
                this.resultsCache.put(storeName, result);
            }
            cell = result;
        } finally {
            this.cacheLock.unlock();
        }
        return cell;
    }

    public boolean isSpatialResults() {
        return this.saveSpatialResults;
    }

    /**
     * @return true when the alternative is set to save its spatial results
     */
    @Override
    public boolean requiresResults() {
        return isSpatialResults();
    }

    public void setSpatialResults(boolean readOnly) {
        // The alternative is marked modified on every call, even when the value does not change.
        this.saveSpatialResults = readOnly;
        this.setLastModifiedNow();
    }

    @Override
    public ComputeFileWriter createWriter(AbstractComputeRun job) {
        this.cacheLock.lock();
        try {
            // Each call replaces the current writer, so a later getFileWriter returns this one and
            // not any earlier writer.
            this.currentFileAccess = new ComputeFileWriter(this, job);
            return this.currentFileAccess;
        }
        finally {
            this.cacheLock.unlock();
        }
    }

    @Override
    public ComputeFileWriter createRecorder(AbstractComputeRun job) {
        this.cacheLock.lock();
        try {
            if (this.currentFileAccess == null) {
                // The lock is reentrant, so calling createFileWriter while it is already held does
                // not deadlock. The writer is built once here and then reused until
                // createFileWriter is called directly again.
                this.currentFileAccess = this.createWriter(job);
            }
            return this.currentFileAccess;
        }
        finally {
            this.cacheLock.unlock();
        }
    }

    public void setGridInterval(int position) {
        this.spatialResultsInterval = position;
    }

  /**
   * Return the number of output routes.
   * @return An integer number of output routes.
   */
  @Override
  public int getWriteInterval()
  {
    return spatialResultsInterval;
  }

  /**
   * Get the results while holding the results lock.
   *
   * @return The results.
   */
  @Override
  public ComputeFileWriter getFileWriter()
  {
    cacheLock.lock();
    try
    {
      return currentFileAccess;
    }
    finally
    {
      cacheLock.unlock();
    }
  }

  /**
   * Check the internal links of the forecast alternative for
   * proper basin elements.
   * <p>Missing link elements and missing adjusted elements are
   * reported, and the element tables are rebuilt from the basin model.</p>
   *
   */
  final void checkLinks()
  {
    // Runs the link checks before the rebuilds because the checks may clear adjustments that name
    // missing elements. A null or empty basin model name skips everything and reports 15007. A
    // model name whose basin copy cannot be found reports 15008 and returns before any check or
    // rebuild.
    String modelName = getBasinModelName();
    if ((modelName != null) && (modelName.length() != 0))
    {
      BasinModel model = getBasinCopy();
      if (model == null)
      {
        Object[] args = { modelName, getModelDirectory() };
        ErrorProcessor.notifyError(15008, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
        return;
      }
      // Each link is checked with its own adjustment tables; missing flow and storage elements
      // report 15022 and 15023 instead of 15020 and 15021.
      checkLink(model, getBasinLinkName(), getLossRateZoneAdjustments(),
                getLossRateElementAdjustments(), 15020);
      checkLink(model, getMeteorologyLinkName(), getTransformZoneAdjustments(),
                getTransformElementAdjustments(), 15020);
      checkLink(model, getBaseflowZone(), getBaseflowZoneAdjustments(),
                getBaseflowElementAdjustments(), 15020);
      checkLink(model, getGridLinkName(), getReachRoutingZoneAdjustments(),
                getReachRoutingElementAdjustments(), 15022);
      checkLink(model, getOutputLinkName(), getSnowZoneAdjustments(),
                getSnowElementAdjustments(), 15022);
      // Subbasins, reaches and reservoirs are rebuilt independently of each other. Each rebuild
      // adds entries for new elements and purges entries whose element is gone.
      rebuildSubbasins(model);
      rebuildReaches(model);
      rebuildReservoirs(model);
      return;
    }
    Object[] args = { getModelDirectory() };
    ErrorProcessor.notifyError(15007, args, ErrorLevel.WARNING,
                               ErrorDestination.DISPLAYLIST);
  }

  /**
   * Check one link for non-existing elements.
   *
   * @param model Basin model to check.
   * @param linkName Name of the linked basin; an empty name means no link, so none of its
   *          adjustments are checked.
   * @param zoneAdjustments Link adjustments, checked against the linked basin.
   * @param elementAdjustments Element adjustments, checked against the whole model.
   * @param elementCode Message for a missing adjusted element; the next one reports its parameter.
   */
  private void checkLink(BasinModel model, String linkName,
                         Map<CacheKey, ParameterAdjustment> zoneAdjustments,
                         Map<CacheKey, ParameterAdjustment> elementAdjustments, int elementCode)
  {
    if (linkName.length() > 0)
    {
      Basin linked = model.findBasin(linkName);
      if (linked == null)
      {
        // When the linked basin is missing, only 15017 is reported, and the link and element
        // adjustments are left untouched.
        Object[] args = { linkName, model.name() };
        ErrorProcessor.notifyError(15017, args, ErrorLevel.WARNING,
                                   ErrorDestination.DISPLAYLIST);
      }
      else
      {
        for (CacheKey key: new ArrayList<>(zoneAdjustments.keySet()))
        {
          ParameterAdjustment Zparam = zoneAdjustments.get(key);
          String sShare = Zparam.getLabel();
          if (linked.getElement(sShare) == null)
          {
            Object[] args = { sShare, linkName };
            ErrorProcessor.notifyError(15018, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            removeZoneAdjustment(sShare, Zparam.getParameter());
            // The same array is refilled for the second message, so 15019 receives the parameter
            // description and the element name instead of the element and basin names.
            args[0] = Zparam.getParameter().getDescription();
            args[1] = sShare;
            ErrorProcessor.notifyError(15019, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
        // Element adjustments are checked only when the linked basin was found.
        for (CacheKey key: new ArrayList<>(elementAdjustments.keySet()))
        {
          ParameterAdjustment Zparam = elementAdjustments.get(key);
          String sShare = Zparam.getLabel();
          if (model.findElement(sShare) == null)
          {
            Object[] args = { sShare, model.name() };
            ErrorProcessor.notifyError(elementCode, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            removeAdjustment(sShare, Zparam.getParameter());
            args[0] = Zparam.getParameter().getDescription();
            args[1] = sShare;
            ErrorProcessor.notifyError(elementCode + 1, args, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
          }
        }
      }
    }
  }

  /**
   * Rebuild the reaches from a reference basin model.
   *
   * @param model Basin model to use
   */
  private void rebuildReaches(BasinModel model)
  {
    // Existing trackers are released before the list is cleared, so each rebuild starts from a
    // fresh set.
    for (OutflowTracker mon : outflowTrackers)
    {
      mon.dispose();
    }
    outflowTrackers.clear();
    Map<String, RoutingModel> reaches = getRoutingModels();
    List<BasinElement> elements = model.getElementsOfType(hms.model.project.ElementType.REACH);
    for (BasinElement elem : elements)
    {
      ReachElement reach = (ReachElement) elem;
      InitialConditionType route = reach.getRoute().getSpecification();
      // Every reach gets a tracker, but only reaches with a specified outflow join a route group.
      if (route.equals(InitialConditionType.SPECIFIED_OUTFLOW))
      {
        switch (reach.getRouteMethod())
        {
          // A reach with no route method joins no group, yet it still gets a tracker below.
          case UNSPECIFIED_ROUTE:
            break;
          case ROUTE_NONE:
          case KINEMATIC_WAVE_ROUTE:
          case LAG:
          case LAG_AND_K:
          case MODIFIED_PULS:
          case MUSK_CUNGE_8PT:
          case MUSK_CUNGE_STD:
          case MUSKINGUM:
          case MUSKINGUM_CUNGE:
          case NORMAL_DEPTH:
          case STRADDLE_STAGGER:
            // Groups are keyed by reach name. An existing group is reused, and the reach is added
            // to it again on each rebuild.
            RoutingModel group = reaches.get(reach.getName());
            if (group == null)
            {
              group = createRoutingModel(reach);
              reaches.put(reach.getName(), group);
            }
            group.addReach(reach);
            break;
          default:
            // Any route method outside the listed set aborts the rebuild with an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unknown route method: " + reach.getRouteMethod());
        }
      }
      OutflowTracker mon = new OutflowTracker(reach, this);
      outflowTrackers.add(mon);
    }
    // Purge reaches that were deleted or no longer use a specified outflow
    for (String testName: new ArrayList<>(reaches.keySet()))
    {
      // A reach is kept only if it still exists and still uses a specified outflow.
      ReachElement reach = (ReachElement) model.findElement(testName);
      if (reach == null)
      {
        reaches.remove(testName);
      }
      else
      {
        if (!reach.getRoute().getSpecification().equals(InitialConditionType.SPECIFIED_OUTFLOW))
        {
          reaches.remove(testName);
        }
      }
    }
  }

  /**
   * Rebuild the basin data from a reference model.
   *
   * @param model Basin model to use
   */
  private void rebuildSubbasins(BasinModel model)
  {
    Map<String, BaseflowModel> basins = getBaseflowModels();
    List<BasinElement> elements = model.getElementsOfType(hms.model.project.ElementType.SUBBASIN);
    for (BasinElement elem : elements)
    {
      Subbasin sub = (Subbasin) elem;
      // An existing baseflow model is reused. A new one is stored only when createBaseflowModel
      // returns non-null, so such subbasins have no entry.
      BaseflowModel mod = basins.get(sub.getName());
      if (mod == null)
      {
        mod = createBaseflowModel(sub);
        if (mod != null)
        {
          basins.put(sub.getName(), mod);
        }
      }
    }
    // First purge deleted elements
    for (String testName: new ArrayList<>(basins.keySet()))
    {
      Subbasin sub = (Subbasin) model.findElement(testName);
      if (sub == null)
      {
        basins.remove(testName);
      }
      else
      {
        // Second update any unaffected elements
        BaseflowModel mod = basins.get(testName);
        if (mod != null)
        {
            // Every surviving entry, including one created just above, is refreshed from the
            // current subbasin.
            mod.updateFrom(sub);
        }
      }
    }
  }

  /**
   * Rebuild the reservoir data from a reference model.
   *
   * @param model Basin model to use
   */
  private void rebuildReservoirs(BasinModel model)
  {
    Map<String, ReservoirReleaseModel> reaches = getReservoirModels();
    List<BasinElement> elements = model.getElementsOfType(hms.model.project.ElementType.RESERVOIR);
    for (BasinElement elem : elements)
    {
      ReservoirElement reach = (ReservoirElement) elem;
      // Only enabled reservoirs get a group. A disabled reservoir is treated like a deleted one in
      // the purge below.
      if (reach.isEnabled())
      {
        ReservoirReleaseModel group = reaches.get(reach.getName());
        if (group == null)
        {
          group = createReservoirModel(reach);
          reaches.put(reach.getName(), group);
        }
      }
    }
    // Purge reservoirs that were deleted or disabled, update the rest
    for (String testName : new ArrayList<>(reaches.keySet()))
    {
      ReservoirElement reach = (ReservoirElement) model.findElement(testName);
      if (reach == null || !reach.isEnabled())
      {
        reaches.remove(testName);
      }
      else
      {
        ReservoirReleaseModel group = reaches.get(testName);
        // Every kept group, whether new or reused, has its reservoir added here rather than in the
        // creation loop.
        group.addReservoir(reach);
      }
    }
  }

  /**
   * Find the entry whose key name matches a series path.
   *
   * @param parameters Set of parameters.
   * @param series Desired series path.
   * @return The matching entry, or <tt>null</tt> if unavailable.
   */
  private static SoilMoistureAdjustment findSeries(Map<EntryKey, SoilMoistureAdjustment> parameters, String series)
  {
    // Linear scan that returns the first entry whose key name matches. Matching goes through
    // DataPaths comparison rather than map lookup, so two keys can both match one path and
    // iteration order decides which is returned.
    for (EntryKey k : parameters.keySet())
    {
      String name = k.getName();
      if (DataPaths.getInstance().equals(name, series))
      {
        return parameters.get(k);
      }
    }
    // Also returned for an empty map.
    return null;
  }

  /**
   * Get the report control.
   *
   * @return An output gather object.
   */
  @Override
  public OutputControl getResultsKey()
  {
    return outputControl;
  }

  /**
   * Set the report control.
   *
   * @param value The report control.
   */
  public void setAlternative(OutputControl value)
  {
    // An equal control is a no-op, so the writer is not reset and no change notification fires.
    if (outputControl.equals(value))
    {
      return;
    }
    // The field is set before the writer and listeners are told, so both see the new control.
    outputControl = value;
    getResultWriter().setSelection(value);
    propagateOutputControl(outputControl);
  }

  /**
   * Check whether a time series can be written for a forecast.
   *
   * @param series Time series type
   * @param where Target project data
   * @return True if valid output series.
   */
  @Override
  public boolean validateEntry(SeriesType series, String where)
  {
    // Only observed flow can be written, and only when auto routing is on. The target location is
    // not consulted.
    if (isAutoRouting())
    {
      return (SeriesType.OBSERVED_FLOW.equals(series));
    }
    else
    {
      return false;
    }
  }

    /**
     * @return the name of the loss rate zone configuration; see getLossRateZoneName
     */
    public String getBasinLinkName() {
        return getLossRateZoneName();
    }

    /**
     * @return the name of the transform zone configuration; see getTransformZoneName
     */
    public String getMeteorologyLinkName() {
        return getTransformZoneName();
    }

    /**
     * @return the name of the baseflow zone configuration; see getBaseflowZoneName
     */
    public String getBaseflowZone() {
        return getBaseflowZoneName();
    }

    /**
     * @return the name of the routing zone configuration; see getRoutingZoneName
     */
    public String getGridLinkName() {
        return getRoutingZoneName();
    }

    /**
     * @return the name of the snow zone configuration; see getSnowZoneName
     */
    public String getOutputLinkName() {
        return getSnowZoneName();
    }

    /**
     * @return the time the forecast starts; see getForecastTime
     */
    public LocalDateTime getForecastDate() {
        return getForecastTime();
    }

    /**
     * @param forecastTime the time the forecast starts; see setForecastTime
     */
    public void setForecastDate(LocalDateTime forecastTime) {
        setForecastTime(forecastTime);
    }

    /**
     * @return the run variant of the current compute; see getRunVariant
     */
    public RunVariant getCompute() {
        return getRunVariant();
    }

    /**
     * Looks up the run variant of a compute without adding one, unlike getRunVariant(String).
     *
     * @param computeId the compute id; the default compute's display name stands for the empty id
     * @return the run variant, or null when the alternative has none for the id
     */
    public RunVariant findCompute(String computeId) {
        String id = computeId;
        if (id.equalsIgnoreCase(Messages.getString("MainFrame_CurrentCompute_ForecastDefault"))) {
            id = "";
        }
        for (RunVariant run : getAssociatedRuns()) {
            if (run.getSimulationVariant().equals(id)) {
                return run;
            }
        }
        return null;
    }

    /**
     * @return which time series the compute writes; see getResultsKey
     */
    public OutputControl getAlternative() {
        return getResultsKey();
    }

    /**
     * @param control which time series the compute writes; see setAlternative
     */
    public void setOutputControl(OutputControl control) {
        setAlternative(control);
    }

    /**
     * @return the save and start state settings of the alternative
     */
    @Override
    public SaveStateSettings getSettings() {
        return getSaveStateSettings();
    }

    /**
     * @return the name of the basin model the alternative computes
     */
    @Override
    public String getBasinName() {
        return getBasinModelName();
    }

    /**
     * @param name the name of the basin model the alternative computes
     */
    @Override
    public void setBasinName(String name) {
        setBasinModelName(name);
    }

    /**
     * @return the name of the meteorologic model the alternative computes with
     */
    @Override
    public String getMetName() {
        return getMetModelName();
    }

    /**
     * Logs each line of the forecast file that no reader claimed, with its key and value.
     */
    private void checkUnprocessed(List<ParameterLine> data) {
        for (ParameterLine line : data) {
            if (!line.done) {
                LOG.warning(() -> getName() + ": unprocessed line " + line.key + ": " + line.value);
            }
        }
    }

    /**
     * @return the name of the loss rate zone configuration; see getLossRateZoneName
     */
    public String getLossBasinName() {
        return getLossRateZoneName();
    }

    /**
     * @return the name of the transform zone configuration; see getTransformZoneName
     */
    public String getTransformBasinName() {
        return getTransformZoneName();
    }

    /**
     * @return the name of the baseflow zone configuration; see getBaseflowZoneName
     */
    public String getBaseflowBasinName() {
        return getBaseflowZoneName();
    }

    /**
     * @return the name of the routing zone configuration; see getRoutingZoneName
     */
    public String getRouteBasinName() {
        return getRoutingZoneName();
    }

    /**
     * @return the name of the snow zone configuration; see getSnowZoneName
     */
    public String getSnowBasinName() {
        return getSnowZoneName();
    }

    /**
     * @param name the loss rate zone configuration; see setLossRateZoneName
     */
    public void setLossConfigName(String name) {
        setLossRateZoneName(name);
    }

    /**
     * @param name the transform zone configuration; see setTransformZoneName
     */
    public void setOutputText(String name) {
        setTransformZoneName(name);
    }

    /**
     * @param name the baseflow zone configuration; see setBaseflowZoneName
     */
    public void setBaseflowConfigName(String name) {
        setBaseflowZoneName(name);
    }

    /**
     * @param name the routing zone configuration; see setRoutingZoneName
     */
    public void setRoutingConfigName(String name) {
        setRoutingZoneName(name);
    }

    /**
     * @param name the snow zone configuration; see setSnowZoneName
     */
    public void setSnowConfigName(String name) {
        setSnowZoneName(name);
    }

    /**
     * @param checked when true the result is passed on to the listeners; see updateLossRateState
     * @return true when a loss rate zone holds elements
     */
    public boolean hasLossZones(boolean checked) {
        return updateLossRateState(checked);
    }

    /**
     * @param checked when true the result is passed on to the listeners; see updateTransformState
     * @return true when a transform zone holds elements
     */
    public boolean hasTransformZones(boolean checked) {
        return updateTransformState(checked);
    }

    /**
     * @param checked when true the result is passed on to the listeners; see updateBaseflowState
     * @return true when a baseflow zone holds elements
     */
    public boolean hasBaseflowZones(boolean checked) {
        return updateBaseflowState(checked);
    }

    /**
     * @param checked when true the result is passed on to the listeners; see updateRouteState
     * @return true when a routing zone holds elements
     */
    public boolean hasRouteZones(boolean checked) {
        return updateRouteState(checked);
    }

    /**
     * @param checked when true the result is passed on to the listeners; see updateSnowState
     * @return true when a snow zone holds elements
     */
    public boolean hasSnowZones(boolean checked) {
        return updateSnowState(checked);
    }

    /**
     * @return true when a basin model is selected
     */
    public boolean hasBasinModel() {
        return getBasinModelName() != null && !getBasinModelName().isEmpty();
    }

    /**
     * @return true when a meteorologic model is selected
     */
    public boolean hasMetModel() {
        return getMetModelName() != null && !getMetModelName().isEmpty();
    }

    /**
     * @return the start of the time window; see getStartTime
     */
    public LocalDateTime getStartDateTime() {
        return getStartTime();
    }

    /**
     * @return the end of the time window; see getEndTime
     */
    public LocalDateTime getEndDateTime() {
        return getEndTime();
    }

    /**
     * @return the time step of the compute
     */
    public Duration getComputeInterval() {
        return Duration.ofMinutes(getTimeInterval());
    }

    /**
     * @return the interval spatial results are written at; see getWriteInterval
     */
    public int getGridInterval() {
        return getWriteInterval();
    }

    /**
     * @return the time the current compute last ran
     */
    public ZonedDateTime getRunTime() {
        return getCompute().getExecutionDateTime();
    }

    /**
     * @param computeName the compute id
     * @return the time the compute last ran; see history
     */
    public ZonedDateTime getComputeTime(String computeName) {
        return history(computeName);
    }

    /**
     * @return the run variants of the alternative; see getAssociatedRuns
     */
    public List<RunVariant> getComputes() {
        return getAssociatedRuns();
    }

    /**
     * @return the description of the alternative; see getDescription
     */
    public String getDescription2() {
        return getDescription();
    }

    /**
     * @return the compute id whose stored results the alternative shows; see getComputeName2
     */
    public String getDataStoreName() {
        return getComputeName2();
    }

    /**
     * @return the stored results of the current compute; see getElementStore
     */
    public ElementStore getDataStore2() {
        return getElementStore();
    }

    /**
     * The output settings are kept by the alternative itself, so marking them modified marks the
     * alternative for saving.
     *
     * @return the alternative
     */
    public ForecastAlternative getOutputSettings() {
        return this;
    }

    /**
     * @param run the compute, or null
     * @return the manager of the results file the computes write
     */
    public TimeSeriesResultsManager<?> getResultsFiles(AbstractComputeRun run) {
        return getResultWriter();
    }

    /**
     * @return the latest modification of the alternative and its models; see getLatestModifiedTime
     */
    public ZonedDateTime latestDataTime() {
        return getLatestModifiedTime();
    }

    /**
     * @param computeId the compute id
     * @return true when the compute's results are up to date; see isUpToDateFor
     */
    public boolean canCompute(String computeId) {
        return isUpToDateFor(computeId);
    }

    /**
     * @param computeId the compute id
     * @return the F part of the compute's records; see buildDssFPart
     */
    public String buildDssPathTag(String computeId) {
        return buildDssFPart(computeId);
    }

    /**
     * Computes the alternative.
     *
     * @param blocked true to wait for the compute to finish
     * @return 0 on success, -1 on validation errors or a failed run; see compute
     */
    public int setExecuting(boolean blocked) {
        return compute(blocked);
    }

    /**
     * @param elements the elements of the compute
     * @param groups the reservoir models by reservoir name; see applyReservoirGroups
     */
    public void applyReservoirModels(final List<BasinElement> elements, final Map<String, ReservoirReleaseModel> groups) {
        applyReservoirGroups(elements, groups);
    }

    /**
     * @param elements the elements of the compute
     * @param groups the routing models by reach name; see applyRouteGroups
     */
    public void applyRoutingModels(final List<BasinElement> elements, final Map<String, RoutingModel> groups) {
        applyRouteGroups(elements, groups);
    }

    /**
     * @param cutoff the time after which a change counts, or null
     * @param name the name of the element
     * @param nameToDate the times found so far, by element name
     * @return the latest modified time of the element's adjustments; see findLatestModifiedTime
     */
    public ZonedDateTime getElementModifiedTime(ZonedDateTime cutoff, String name, Optional<Map<String, ZonedDateTime>> nameToDate) {
        return findLatestModifiedTime(cutoff, name, nameToDate);
    }

    /**
     * @param elementName the name of the element
     * @param parameter the parameter
     * @return the element adjustment of the parameter, or null; see getElement
     */
    public ParameterAdjustment getElementOverride(String elementName, UncertaintyParameter parameter) {
        return getElement(elementName, parameter);
    }

    /**
     * @param zoneName the name of the zone
     * @param parameter the parameter
     * @return the zone adjustment of the parameter, or null; see getAdjustment
     */
    public ParameterAdjustment getZoneAdjustment(String zoneName, UncertaintyParameter parameter) {
        return getAdjustment(zoneName, parameter);
    }

    /**
     * @param elementName the name of the element
     * @param parameter the parameter
     * @return the element's value with its element adjustment applied; see computeElement
     */
    public ParameterValue getElementValue(String elementName, UncertaintyParameter parameter) {
        return computeElement(elementName, parameter);
    }

    /**
     * @param elementName the name of the element
     * @param zoneName the name of the zone holding it
     * @param parameter the parameter
     * @return the element's value with the zone adjustment applied; see computeElementValue
     */
    public ParameterValue getInheritedValue(String elementName, String zoneName, UncertaintyParameter parameter) {
        return computeElementValue(elementName, zoneName, parameter);
    }

    /**
     * @param zoneName the name of the zone
     * @param parameter the parameter
     * @return the zone's value, averaged over its elements; see getBaseValue
     */
    public ParameterValue getZoneValue(String zoneName, UncertaintyParameter parameter) {
        return getBaseValue(zoneName, parameter);
    }

    /**
     * @param zoneName the name of the zone
     * @param parameter the parameter
     * @param mode how the parameter is changed
     * @param value the factor, increment or value
     */
    public void setZoneAdjustment(String zoneName, UncertaintyParameter parameter, AdjustmentMode mode, HecDouble value) {
        applyAdjustment(zoneName, parameter, mode, value);
    }

    /**
     * @param elementName the name of the element
     * @param parameter the parameter
     * @param mode how the parameter is changed
     * @param value the factor, increment or value
     */
    public void setElementOverride(String elementName, UncertaintyParameter parameter, AdjustmentMode mode, HecDouble value) {
        setElementAdjustment(elementName, parameter, mode, value);
    }

    /**
     * @param elementName the name of the element
     * @param category the parameter category
     * @return true when the element has its own adjustment in the category; see
     *     isZoneAdjustmentOverridden
     */
    public boolean hasOverride(String elementName, CategoryType category) {
        return isZoneAdjustmentOverridden(elementName, category);
    }

    /**
     * @param elementName the name of the element
     * @param category the parameter category; see refreshAdjustments
     */
    public void removeOverride(String elementName, CategoryType category) {
        refreshAdjustments(elementName, category);
    }

    /**
     * @param category the parameter category
     * @return the parameters of the category over all elements; see collectParameters
     */
    public List<UncertaintyParameter> getParameters(CategoryType category) {
        return collectParameters(category);
    }

    /**
     * @param type the method category
     * @return the zone configurations for the category; see getBasinsOfType
     */
    public List<Basin> getMethodConfigurations(ElementType type) {
        return getBasinsOfType(type);
    }

    /**
     * @param entry the optimization link to remove; see removeListener
     */
    public void removeParameterEntry(BasinParameterEntry entry) {
        removeListener(entry);
    }

    /**
     * @param entries the optimization links; see setListeners
     */
    public void setEntries(List<BasinParameterEntry> entries) {
        setListeners(entries);
    }

    /**
     * @param name the name of a zone configuration of the basin model
     * @return the zone configuration, or null; see findBasinModel
     */
    public Basin getBasin(String name) {
        return findBasinModel(name);
    }

    /**
     * @param computeId the compute id
     * @return the stored results of the compute; see getElementStoreFor
     */
    public ElementStore getDataStore(String computeId) {
        return getElementStoreFor(computeId);
    }

    /**
     * @param elementName the name of an element of the basin model
     * @return the element, or null; see findElement
     */
    public BasinElement getElement(String elementName) {
        return findElement(elementName);
    }
}
