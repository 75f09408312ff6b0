package hms.model.met;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.grid.GridInfo;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.util.DateTimes;
import hms.util.MetModelFileReader;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.model.CategoryType;
import hms.model.SpatialElement;
import hms.model.ModelBase;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.text.HmsTextFiles;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataChangeSet;
import hms.model.data.grid.DataType;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageGroup;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageType;
import hms.model.met.band.BandSnowController;
import hms.model.met.band.SnowController;
import hms.model.met.depthArea.GriddedPrecip;
import hms.model.met.depthArea.MetSimPrecip;
import hms.model.met.depthArea.PrecipComputation;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.model.met.dewpoint.AbstractDewPointMethod;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.dewpoint.GageDewPointData;
import hms.model.met.evapotranspiration.BaseEtMethod;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.evapotranspiration.MonthlyEvap;
import hms.model.met.evapotranspiration.MonthlyEvapModel;
import hms.model.met.pressure.GagePressureSource;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.pressure.PressureModel;
import hms.model.met.radiation.longwave.LongwaveGage;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationBase;
import hms.model.met.radiation.longwave.LongwaveRadiationController;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.radiation.shortwave.ShortwaveRadiationBase;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.DataWindMethod;
import hms.model.met.wind.WindSpeedController;
import hms.model.met.wind.WindSpeedMethod;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeSpecification;
import hms.model.project.ModelPair;
import hms.model.project.ElementType;
import hms.model.project.ModelNames;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectOptions;
import hms.model.project.RunVariant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Comparable is raw here, so compareTo takes any Object and casts it; ordering and equality of
 * names everywhere in this class go through DataPaths.nameComparator.
 */
public class MeteorologicModel extends ModelBase implements MessagePoster, Comparable {

    static final Logger LOG = Logger.getLogger(MeteorologicModel.class.getName());
    /**
     * Link to a ModelPair; setCouple will not replace it while isCoupled is true, and it refuses a
     * pair whose met model is some other object.
     */
    private ModelPair couple;
    /**
     * Run bound by applyProject or setProject; postMessage and reportErrors route text through it
     * when it is set and fall back to ErrorProcessor when it is null, and getDssPath reads its run
     * name for a temporary model.
     */
    private AbstractComputeRun project;
    /**
     * Records keyed by the exact name given when they were added. findBasinModel looks up that
     * exact key, whereas containsSubbasin matches names through DataPaths.nameComparator, so the
     * two lookups can answer differently for names the comparator treats as equal. Structural
     * access is done while holding lock.
     */
    private final Map<String, MetRecord> basinModels;
    /**
     * Reentrant, so code that already holds it, such as addSubbasin, renameSubbasin and
     * containsSubbasin's callers, can call findBasinModel, getSubbasin or containsSubbasin, which
     * take it again on the same thread.
     */
    private final ReentrantLock lock;
    /**
     * One wrapper per Measure, keyed by the value each method returns from getDataSource. The
     * reset*Flag helpers, addSubbasin and registerSubbasin look wrappers up by fixed Measure
     * constants, so they find one only when the method registered under that constant;
     * releaseReferences empties this map.
     */
    private final Map<Measure, MethodWrapper> methodWrappers;
    /**
     * Basin model names this model serves; a single entry can name several subbasins, which
     * StringUtil.splitNames extracts. addBasinName and setBasinUsed skip names already present
     * under the name comparator, but setBasinNames copies its list as given.
     */
    private final List<String> basinNames;
    private String fileName;
    /**
     * Starts at 0, so the first setUnitSystem call with any other value takes the propagating
     * branch; saveToFile writes Metric when the value is 2 and English for every other value.
     */
    private int unitSystem = 0;
    /**
     * Filled lazily by getGridInfo from the first method that supplies one and dropped by
     * applyProject through clearGridInfo, so each run starts a fresh search.
     */
    private GridInfo gridInfo;
    private final boolean allowEtWithPrecip;
    /**
     * Pushed by applyPrecipSettings to the gage group or to the gridded or MetSim precipitation
     * method, and written to the file by saveToFile; setMissingDataToDefault fires onFlag only
     * when the value changes.
     */
    private boolean missingDataToDefault;
    private final boolean preserveFlag;
    private boolean pendingUpdate;
    /**
     * When true, getDssPath places the DSS file in the working directory under a name that
     * includes the run name, and cleanupTempFiles deletes that file.
     */
    private boolean temporary;
    /**
     * The current precipitation method; setPrecipMethod replaces it together with its wrapper, and
     * computeAllMethods, applyProject and countBasinChangesFor call it without a null check.
     */
    private PrecipitationMethod precipModel;
    /**
     * Gage weights for gage-based precipitation; saveToFile writes it only for weighted-gage or
     * inverse-distance precipitation, and releaseReferences disposes it and sets it to null.
     */
    private PrecipGageGroup gageData;
    private AirTemperatureMethod temperatureModel;
    private PressureModel pressureModel;
    private AbstractDewPointMethod dewPointModel;
    private WindSpeedController windModel;
    private EvapotranspirationMethod evapModel;
    /**
     * Snow controller, created through the deprecated setSnowMethod; unlike the other methods it
     * is never put in methodWrappers, so the wrapper-wide loops (dispose, dirty checks, summaries,
     * change times) do not reach it.
     */
    private SnowController snowModel;
    private ShortwaveMethod shortwaveModel;
    private LongwaveRadiationController longwaveModel;
    /**
     * Disposed and set to null in releaseReferences; both constructors build it against
     * DataStore.currentProject().
     */
    private RadiationCache radiationCache;
    /**
     * Watchers of the project's basin proxies and of the basin models already loaded; reloadBasins
     * rebuilds both lists, and every add, remove or copy of a list happens inside a synchronized
     * block on that list.
     */
    private final List<BasinWatcher> basinListeners;
    private final List<SubbasinWatcher> subbasinListeners;
    /**
     * Progress tracker of the compute in progress; finishRun advances its primary count and
     * updateFromProject hands it to each station it reloads.
     */
    private ProgressTracker currentRun;


    /**
     * Builds a model from the project options: the options choose the unit system and the
     * precipitation, temperature and evapotranspiration methods, and the remaining measures start
     * at their 'none' values. Each setter both creates its method and registers its wrapper, so a
     * wrapper exists for every measure before any record can be added; the record map is still
     * empty, so the setters attach to no station.
     */
    public MeteorologicModel(String name, ProjectOptions options) {
        super(name);
        allowEtWithPrecip = false;
        missingDataToDefault = false;
        preserveFlag = false;
        pendingUpdate = false;
        methodWrappers = new EnumMap<>(Measure.class);
        precipModel = null;
        gageData = null;
        snowModel = null;
        evapModel = null;
        basinNames = new Vector<>();
        basinModels = new HashMap<>();
        lock = new ReentrantLock();
        // gageData is built while unitSystem is still 0; the setUnitSystem call below then passes
        // the option's value to it, unless that value is also 0, in which case the call returns at
        // once.
        gageData = new PrecipGageGroup(unitSystem, this);
        currentRun = null;
        // Runs before any method exists, so of the method objects only gageData receives the value
        // here; the methods created by the setters below are not passed through this call.
        setUnitSystem(options.getUnitSystem());
        setPrecipMethod(options.getAveragingMethod());
        setTemperatureMethod(options.getTemperatureSource());
        setEvapMethod(options.getEvapotranspirationMethod());
        // snowModel is null at this point, so setSnowMethod skips its equality test and creates a
        // controller for NONE rather than returning early.
        setSnowMethod(SnowMethod.NONE);
        setPressureMethod(PressureMethod.NO_PRESSURE);
        setDewPointMethod(DewPointMethod.NO_DEW_POINT);
        setWindMethod(WindSpeedMethod.NO_WIND);
        setShortwaveMethod(ShortwaveMethodType.NO_SHORTWAVE);
        setLongwaveMethod(LongwaveMethod.NO_LONGWAVE);
        // Created after the setters, which do not touch the cache.
        radiationCache = new RadiationCache(this, DataStore.currentProject());
        basinListeners = new ArrayList<>(20);
        subbasinListeners = new ArrayList<>(20);
    }

    /**
     * Deep copy of another model: each method is copied with this model as its owner and receives
     * a fresh wrapper, the station records are copied, and the basin names are copied. Run state
     * (project, couple, grid info, progress tracker) starts empty instead of being shared, and a
     * snow controller with any method other than NONE makes the copy throw
     * UnsupportedOperationException.
     */
    public MeteorologicModel(MeteorologicModel source) {
        super(source);
        fileName = source.fileName;
        methodWrappers = new EnumMap<>(Measure.class);
        basinModels = new HashMap<>();
        lock = new ReentrantLock();
        allowEtWithPrecip = source.allowEtWithPrecip;
        missingDataToDefault = source.missingDataToDefault;
        preserveFlag = source.preserveFlag;
        pendingUpdate = source.pendingUpdate;
        // unitSystem is still 0 and no method or gage group has been assigned yet, so this call
        // only stores the source's value and notifies observers; when the source's value is also 0
        // it returns at once.
        setUnitSystem(source.getUnitSystem());
        currentRun = null;
        project = null;
        couple = null;
        gridInfo = null;
        if(source.gageData != null) {
            gageData = new PrecipGageGroup(source.gageData, this);
        } else {
            gageData = null;
        }
        // The copied precipitation method is pointed at the global gage manager from DataStore
        // rather than inheriting whatever data store the source's method used.
        precipModel = copyPrecipModel(source.precipModel);
        precipModel.setDataStore(DataStore.getGageManager());
        MethodWrapper precipWrapper = new MethodWrapper(precipModel);
        // Every copied method is registered under the Measure it reports, as the setters do, so
        // addSubbasin and the reset*Flag helpers find a wrapper for each measure in the copy.
        methodWrappers.put(precipModel.getDataSource(), precipWrapper);

        temperatureModel = copyTemperatureModel(source.getTemperatureModel());
        MethodWrapper temperatureWrapper = new MethodWrapper(temperatureModel);
        methodWrappers.put(temperatureModel.getDataSource(), temperatureWrapper);

        pressureModel = copyPressureModel(source.getPressureModel());
        MethodWrapper pressureWrapper = new MethodWrapper(pressureModel);
        methodWrappers.put(pressureModel.getDataSource(), pressureWrapper);

        dewPointModel = copyDewPointModel(source.getDewPointModel());
        MethodWrapper dewPointWrapper = new MethodWrapper(dewPointModel);
        methodWrappers.put(dewPointModel.getDataSource(), dewPointWrapper);
        windModel = copyWindModel(source.getWindModel());
        MethodWrapper windWrapper = new MethodWrapper(windModel);
        methodWrappers.put(windModel.getDataSource(), windWrapper);
        shortwaveModel = copyShortwaveModel(source.getShortwaveModel());
        MethodWrapper shortwaveWrapper = new MethodWrapper(shortwaveModel);
        methodWrappers.put(shortwaveModel.getDataSource(), shortwaveWrapper);

        longwaveModel = copyLongwaveModel(source.getLongwaveModel());
        MethodWrapper longwaveWrapper = new MethodWrapper(longwaveModel);
        methodWrappers.put(longwaveModel.getDataSource(), longwaveWrapper);

        // Only a controller whose method is NONE can be copied; it is cast to BandSnowController
        // for the copy, and a source without any controller leaves snowModel null.
        if(source.snowModel != null) {
            if(source.snowModel.getMethod() == SnowMethod.NONE) {
                snowModel = new BandSnowController((BandSnowController)source.snowModel, this);
            } else {
                throw new UnsupportedOperationException("Copy snow controller: method = " + source.snowModel.getMethod());
            }
        } else {
            snowModel = null;
        }

        evapModel = copyEvapModel(source.evapModel);
        MethodWrapper evapWrapper = new MethodWrapper(evapModel);
        methodWrappers.put(evapModel.getDataSource(), evapWrapper);
        // listSubbasins returns only MetStation records, so records of any other kind in the
        // source are not carried over.
        for (MetStation subbasin : source.listSubbasins()) {
            MetStation copy = new MetStation(subbasin, this);
            basinModels.put(copy.getName(), copy);
        }
        basinNames = new Vector<>();
        basinNames.addAll(source.getBasinNames());
        radiationCache = new RadiationCache(this, DataStore.currentProject());
        basinListeners = new ArrayList<>(20);
        subbasinListeners = new ArrayList<>(20);
        loadModelModified(source.getLastModifiedTime());
        // The checks matter most for snowModel, which is null when the source had no controller;
        // each copied method is switched on before the records are marked changed.
        if(shortwaveModel != null) {
            shortwaveModel.setActive(true);
        }
        if(longwaveModel != null) {
            longwaveModel.setActive(true);
        }
        if(precipModel != null) {
            precipModel.setActive(true);
        }
        if(evapModel != null) {
            evapModel.setActive(true);
        }
        if(snowModel != null) {
            snowModel.setActive(true);
        }
        // Every copied record is flagged as changed, so the copy does not report its stations as
        // matching the source's earlier state.
        for(MetRecord record : basinModels.values()) {
            record.setChanged(true);
        }
        // Rebuilds both watcher lists from the current project's basins, as load does after
        // reading a file.
        reloadBasins();
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public String getFileName() {
        return fileName;
    }

    private EvapotranspirationMethod copyEvapModel(EvapotranspirationMethod model) {
        return EvapotranspirationMethod.copy(model, this);
    }

    private ShortwaveMethod copyShortwaveModel(ShortwaveMethod model) {
        return ShortwaveMethod.copy(model, this);
    }

    private LongwaveRadiationController copyLongwaveModel(LongwaveRadiationController model) {
        return LongwaveRadiationController.copy(model, this);
    }

    /*
    Releases resources associated with this object.
     */
    @Override
    public void releaseReferences() {
        // Teardown order: radiation cache, subbasin watchers, basin watchers, every method reached
        // through its wrapper, the records, and finally the gage group. Each watcher list is
        // copied under its monitor and its watchers disposed from the copy before the list is
        // cleared.
        if (radiationCache != null) {
            radiationCache.dispose();
            radiationCache = null;
        }
        if (!subbasinListeners.isEmpty()) {
            List<SubbasinWatcher> temp;
            synchronized (subbasinListeners) {
                temp = new ArrayList<>(subbasinListeners);
            }
            for (SubbasinWatcher watcher : temp) {
                if (watcher != null) {
                    watcher.dispose();
                }
            }
            subbasinListeners.clear();
        }
        if (!basinListeners.isEmpty()) {
            List<BasinWatcher> temp;
            synchronized (basinListeners) {
                temp = new ArrayList<>(basinListeners);
            }
            for (BasinWatcher watcher : temp) {
                if (watcher != null) {
                    watcher.dispose();
                }
            }
            basinListeners.clear();
        }
        // After this loop the wrapper map is empty, so any later call that looks up a wrapper by
        // Measure, such as addSubbasin or a reset*Flag helper, meets a null wrapper; the model is
        // not meant to be used after release.
        for(MethodWrapper wrapper : getMethodWrappers().values()) {
            wrapper.getModel().dispose3();
        }
        getMethodWrappers().clear();
        // Records are disposed and removed while holding lock, matching the other structural
        // changes to the map.
        lock.lock();
        try {
            for (MetRecord record : basinModels.values()) {
                record.dispose();
            }
            basinModels.clear();
        } finally {
            lock.unlock();
        }
        if(gageData != null) {
            gageData.dispose3();
            gageData = null;
        }
        currentRun = null;
    }

    private Map<Measure, MethodWrapper> getMethodWrappers() {
        return methodWrappers;
    }

    /**
     * True for the three gage-based precipitation methods; needsGageWeighting tests only the
     * weighted-gage and inverse-distance pair, leaving out the specified average.
     */
    public boolean isGagePrecipitation() {
        boolean result = false;
        PrecipMethodType type = getPrecipMethod();
        if(type.equals(PrecipMethodType.SPECIFIED_AVERAGE) ||
                type.equals(PrecipMethodType.INVERSE_DISTANCE) ||
                type.equals(PrecipMethodType.WEIGHTED_GAGES)) {
            result = true;
        }
        return result;
    }

    /**
     * Orders by the shared name comparator, which compareTo also uses, so sorting agrees with the
     * name matching used elsewhere in this class.
     */
    public int compareByName(MeteorologicModel other) {
        String thisName = name();
        String otherName = other.name();

        return DataPaths.nameComparator().compare(thisName, otherName);
    }

    /**
     * Reads a meteorology parameter file in two steps: a scan of the key/value lines for the model
     * name and description, then MetModelFileReader for the full content. Returns null when the
     * file cannot be opened, holds no parameter lines, or the file reader reports a negative
     * result.
     */
    public static MeteorologicModel load(String name, String path, Project project, boolean isTemplate, boolean partial) {
        File file = new File(path);
        BufferedReader reader;
        try {
            reader = HmsTextFiles.openReader(file);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, () -> "Could not load meteorology file: " + path);
            return null;
        }
        List<ParameterLine> lines = new ArrayList<>(40);
        // All parameter lines are read before the reader is closed; a failure to close is only
        // logged, since the lines are already in memory.
        int count = StringUtil.readParameters(reader, lines, false, false);
        try {
            reader.close();
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
        }
        if (count < 1) {
            return null;
        }
        String modelName = null;
        String description = null;
        // Either a 'Meteorology' or a 'Precip' key supplies the name, and a later match overwrites
        // an earlier one; the scan stops as soon as both a name and a description have been seen.
        for(ParameterLine parm : lines) {
            if(parm.key.equalsIgnoreCase("Meteorology")) {
                modelName = parm.value;
            } else if (parm.key.equalsIgnoreCase("Precip")) {
                modelName = parm.value;
            } else if(parm.key.equalsIgnoreCase("Description")) {
                description = parm.value;
            }
            if(modelName != null && description != null) {
                //we have all we need
                break;
            }
        }
        if(description == null) {
            description = "";
        }
        // When a name is expected and does not match the file's under the comparator, a difference
        // in case alone adopts the expected spelling, while any other difference posts error 20398
        // and keeps the name from the file. Example: expected 'Storm', file says 'STORM' gives
        // 'Storm'; file says 'Rain' posts the error and the model is named 'Rain'.
        if (!name.isBlank() && !DataPaths.nameComparator().equals(name, modelName)) {
            if (name.equalsIgnoreCase(modelName)) {
                modelName = name;
            } else {
                ErrorProcessor.notifyError(20398, new Object[] {modelName, path, name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        // The model starts from the user's preference defaults and the gage manager before the
        // file reader fills it in, so values the file does not mention stay at those defaults.
        MeteorologicModel model = new MeteorologicModel(modelName, DataStore.getPreferences().toProjectSettings());
        model.setDescription(description);
        model.setFileName(StringUtil.fileNameOf(path));
        model.setPrecipDataSource(DataStore.getGageManager());
        int error = new MetModelFileReader().loadModelFile(project, file.getAbsolutePath(), model, isTemplate, partial);
        // A negative result means the file could not be read into the model; the partly built
        // model is released and set to null, and a NullPointerException during release is logged.
        if (error < 0) {
            try {
                model.releaseReferences();
                model = null;
            } catch (NullPointerException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
            }
        } else {
            // Watchers are rebuilt only for a model that loaded without error, from the basin list
            // of the current project.
            model.reloadBasins();
        }
        return model;
    }

    /**
     * Computed from the precipitation and evapotranspiration methods' flags; it does not read the
     * pendingUpdate field, which has its own accessor isPendingUpdate.
     */
    public boolean hasPendingUpdate() {
        return (precipModel != null && precipModel.isFlagged()) ||
                (evapModel != null && evapModel.isFlagged());
    }

    /**
     * Marks the model modified and fires onFlag only on a real change; setting the same value
     * again does nothing.
     */
    public void setMissingDataToDefault(boolean value) {
        if(missingDataToDefault == value) {
            //no change so don't fire
            return;
        } else {
            //all other changes
            missingDataToDefault = value;
            notifyRadiationChanged();
        }
    }

    /**
     * Swaps the precipitation method. Asking for the current type returns the current object with
     * no side effects. Otherwise the old method is detached from each station under lock, its
     * wrapper marked dirty and the method disposed; the new one is then created, registered,
     * pointed at the gage manager, attached to every station, activated and announced through
     * onAggregate.
     */
    public synchronized PrecipitationMethod setPrecipMethod(PrecipMethodType type) {
        if (precipModel != null) {
            if (precipModel.getMethod().equals(type)) {
                return precipModel;
            } else {
                lock.lock();
                try {
                    // Detaching runs under lock, while the attach loop below does not;
                    // listSubbasins hands back a new list, so the loop is not disturbed by later
                    // changes to the map.
                    listSubbasins().forEach(MetStation::detachPrecip);
                } finally {
                    lock.unlock();
                }
                resetPrecipFlag();
                precipModel.dispose3();
                precipModel = null;
            }
        }
        // Created after the old method is disposed and before the gage manager is set, so the new
        // method has no data store until the next line.
        precipModel = createPrecipModel(type);
        MethodWrapper wrapper = new MethodWrapper(precipModel);
        getMethodWrappers().put(precipModel.getDataSource(), wrapper);
        precipModel.setDataStore(DataStore.getGageManager());
        listSubbasins().forEach(subbasin -> subbasin.setPrecipModel(precipModel));
        precipModel.setActive(true);
        modelModified();
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onAggregate(type));
        return precipModel;
    }

    private PrecipitationMethod createPrecipModel(PrecipMethodType type) {
        return PrecipitationMethod.create(type, this);
    }

    private PrecipitationMethod copyPrecipModel(PrecipitationMethod model) {
        return PrecipitationMethod.copy(model, this);
    }

    /**
     * Same swap pattern as setPrecipMethod, but the controller is not put in methodWrappers, the
     * old one is released with dispose rather than dispose3, no dirty flag is set, and observers
     * get onBasinChange. A null controller skips the equality test, so the first call always
     * creates one.
     */
    @Deprecated(since = "4.10")
    public synchronized SnowController setSnowMethod(SnowMethod method) {
        if (snowModel != null) {
            if (snowModel.getMethod().equals(method)) {
                return snowModel;
            } else {
                lock.lock();
                try {
                    listSubbasins().forEach(MetStation::detachSnow);
                } finally {
                    lock.unlock();
                }
                snowModel.dispose();
                snowModel = null;
            }
        }
        snowModel = SnowController.create(method, this);
        listSubbasins().forEach(subbasin -> subbasin.setSnowModel(snowModel));
        snowModel.setActive(true);
        modelModified();
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onBasinChange(method));
        return snowModel;
    }

    /**
     * Same swap pattern as setPrecipMethod for evapotranspiration: the old method is detached from
     * each station under lock, its wrapper marked dirty and disposed, and the new method is
     * registered, attached to each station, activated, and announced through onJob.
     */
    public synchronized EvapotranspirationMethod setEvapMethod(EvapotranspirationKind kind) {
        if (evapModel != null) {
            if (evapModel.getMethod().equals(kind)) {
                return evapModel;
            } else {
                lock.lock();
                try {
                    listSubbasins().forEach(MetStation::detachEvap);
                } finally {
                    lock.unlock();
                }
                resetEvapFlag();
                evapModel.dispose3();
                evapModel = null;
            }
        }
        evapModel = EvapotranspirationMethod.create(kind, this);
        MethodWrapper wrapper = new MethodWrapper(evapModel);
        getMethodWrappers().put(evapModel.getDataSource(), wrapper);
        listSubbasins().forEach(subbasin -> subbasin.setEvapModel(evapModel));
        evapModel.setActive(true);
        modelModified();
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onJob(kind));
        return evapModel;
    }

    /**
     * The swap work lives in createTemperatureModel, which resets the records, marks the old
     * wrapper dirty, disposes the old method and registers the new one; this method then attaches
     * the result to every record, not only to stations, activates it and fires onBinGrid. A
     * matching type returns the current method before either step runs.
     */
    public synchronized AirTemperatureMethod setTemperatureMethod(TemperatureMethod type) {
        AirTemperatureMethod current = temperatureModel;
        if((current != null) && current.getTemperatureType().equals(type)) {
            return current;
        } else {
            AirTemperatureMethod created = createTemperatureModel(type);
            Collection<MetRecord> basins = basinModelValues();
            for(MetRecord record : basins) {
                record.setTemperatureModel(created);
            }
            created.setActive(true);
            modelModified();
            notifyTemperatureChanged(type);
            return created;
        }
    }

    /**
     * Also returns the current method when the type matches, so it can be called without the check
     * in setTemperatureMethod; on a change it clears each record's temperature before disposing
     * the old method.
     */
    private AirTemperatureMethod createTemperatureModel(TemperatureMethod type) {
        if(temperatureModel != null) {
            if(temperatureModel.getTemperatureType().equals(type)) {
                return temperatureModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetTemperatureBasins(basins);
                resetTemperatureFlag();
                temperatureModel.dispose3();
                temperatureModel = null;
            }
        }
        temperatureModel = AirTemperatureMethod.create(type, this);
        MethodWrapper wrapper = new MethodWrapper(temperatureModel);
        getMethodWrappers().put(temperatureModel.getDataSource(), wrapper);
        return temperatureModel;
    }

    private void resetTemperatureBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetTemperature();
        }
    }

    private AirTemperatureMethod copyTemperatureModel(AirTemperatureMethod model) {
        return AirTemperatureMethod.copyOf(model, this);
    }

    /**
     * Same pattern as setTemperatureMethod for pressure, with the work in createPressureModel and
     * onPressure as the notification; a matching method returns without any effect.
     */
    public synchronized void setPressureMethod(PressureMethod method) {
        PressureModel current = pressureModel;
        if((current != null) && current.getMethod().equals(method)) {
            //we already have the requested model so nothing to do
            return;
        } else {
            //all other changes
            PressureModel created = createPressureModel(method);
            Collection<MetRecord> basins = basinModelValues();
            for(MetRecord record : basins) {
                record.setPressureModel(created);
            }
            created.setActive(true);
            modelModified();
            notifyPressureChanged(method);
        }
    }

    /**
     * Clears each record's pressure and marks the old wrapper dirty before disposing the old
     * method, so no record keeps a reference to a disposed method.
     */
    private PressureModel createPressureModel(PressureMethod method) {
        if(pressureModel != null) {
            if(pressureModel.getMethod().equals(method)) {
                return pressureModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetPressureBasins(basins);
                resetPressureFlag();
                pressureModel.dispose3();
                pressureModel = null;
            }
        }
        pressureModel = PressureModel.create(method, this);
        MethodWrapper wrapper = new MethodWrapper(pressureModel);
        getMethodWrappers().put(pressureModel.getDataSource(), wrapper);
        return pressureModel;
    }

    private void resetPressureBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetPressure();
        }
    }

    private PressureModel copyPressureModel(PressureModel model) {
        return PressureModel.copy(model, this);
    }

    /**
     * Same pattern as setTemperatureMethod for dew point, with the work in createDewPointMethod
     * and onDewPoint as the notification.
     */
    public synchronized void setDewPointMethod(DewPointMethod method) {
        AbstractDewPointMethod current = dewPointModel;
        if((current != null) && current.getMethodType().equals(method)) {
            //we already have the requested model so nothing to do
            return;
        } else {
            //all other changes
            AbstractDewPointMethod created = createDewPointMethod(method);
            Collection<MetRecord> basins = basinModelValues();
            for(MetRecord record : basins) {
                record.setDewPointModel(created);
            }
            created.setActive(true);
            modelModified();
            notifyDewPointChanged(method);
        }
    }

    /**
     * Clears each record's dew point and marks the old wrapper dirty before disposing the old
     * method and registering the new one.
     */
    private AbstractDewPointMethod createDewPointMethod(DewPointMethod method) {
        if(dewPointModel != null) {
            if(dewPointModel.getMethodType().equals(method)) {
                return dewPointModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetDewPointBasins(basins);
                resetDewPointFlag();
                dewPointModel.dispose3();
                dewPointModel = null;
            }
        }
        dewPointModel = AbstractDewPointMethod.create(method, this);
        MethodWrapper wrapper = new MethodWrapper(dewPointModel);
        getMethodWrappers().put(dewPointModel.getDataSource(), wrapper);
        return dewPointModel;
    }

    private void resetDewPointBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetDewPoint();
        }
    }

    private AbstractDewPointMethod copyDewPointModel(AbstractDewPointMethod model) {
        return AbstractDewPointMethod.copy(model, this);
    }

    /**
     * Same pattern as setTemperatureMethod for wind speed, with the work in createWindMethod and
     * onUnit as the notification.
     */
    public synchronized void setWindMethod(WindSpeedMethod method) {
        WindSpeedController current = windModel;

        if ((current != null) && current.getMethod().equals(method)) {
            //we already have the requested model so nothing to do
            return;
        } else {
            //all other changes
            WindSpeedController created = createWindMethod(method);
            Collection<MetRecord> basins = basinModelValues();
            for (MetRecord record : basins) {
                record.setWindModel(created);
            }
            created.setActive(true);
            modelModified();
            notifyWindChanged(method);
        }
    }

    /**
     * Clears each record's wind and marks the old wrapper dirty before disposing the old method
     * and registering the new one.
     */
    private WindSpeedController createWindMethod(WindSpeedMethod method) {
        if(windModel != null) {
            if(windModel.getMethod().equals(method)) {
                return windModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetWindBasins(basins);
                resetWindFlag();
                windModel.dispose3();
                windModel = null;
            }
        }
        windModel = WindSpeedController.create(method, this);
        MethodWrapper wrapper = new MethodWrapper(windModel);
        getMethodWrappers().put(windModel.getDataSource(), wrapper);
        return windModel;
    }

    private void resetWindBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetWind();
        }
    }

    private WindSpeedController copyWindModel(WindSpeedController model) {
            return WindSpeedController.copyController(model, this);
    }

    /**
     * After the swap, longwave is kept in step with shortwave: a Shapiro shortwave selects the
     * matching Shapiro longwave, point or gridded, and any other shortwave turns a Shapiro
     * longwave off, while other longwave choices are left alone. Example: switching from
     * SHAPIRO_SHORTWAVE to NO_SHORTWAVE while longwave is SHAPIRO_LONGWAVE leaves longwave at
     * NO_LONGWAVE; choosing SHAPIRO_SHORTWAVE when longwave is some non-Shapiro method replaces it
     * with SHAPIRO_LONGWAVE.
     */
    public synchronized ShortwaveMethod setShortwaveMethod(ShortwaveMethodType type) {
        ShortwaveMethod current = shortwaveModel;
        if((current != null) && current.getMethod().equals(type)) {
            //we already have the requested model so nothing to do
            return current;
        } else {
            //all other changes
            ShortwaveMethod created = createShortwaveModel(type);
            // The new method attaches itself to the records through assignTo, rather than through
            // the per-record loop the other setters use.
            created.assignTo(basinModelValues());
            created.setActive(true);
            modelModified();
            notifyShortwaveChanged(type);
            if(type.equals(ShortwaveMethodType.SHAPIRO_SHORTWAVE)) {
                setLongwaveMethod(LongwaveMethod.SHAPIRO_LONGWAVE);
            } else if(type.equals(ShortwaveMethodType.GRIDDED_SHAPIRO_SHORTWAVE)) {
                setLongwaveMethod(LongwaveMethod.GRIDDED_SHAPIRO_LONGWAVE);
            } else {
                LongwaveMethod longwave = getLongwaveMethod();
                if(longwave.equals(LongwaveMethod.SHAPIRO_LONGWAVE) ||
                        longwave.equals(LongwaveMethod.GRIDDED_SHAPIRO_LONGWAVE)) {
                    setLongwaveMethod(LongwaveMethod.NO_LONGWAVE);
                }
            }
            return shortwaveModel;
        }
    }

    /**
     * Compares the enum with ==, which for enum constants gives the same result as equals; a
     * change clears each record's shortwave and marks the old wrapper dirty before disposal.
     */
    private ShortwaveMethod createShortwaveModel(ShortwaveMethodType type) {
        if(shortwaveModel != null) {
            if(shortwaveModel.getMethod() == type) {
                return shortwaveModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetShortwaveBasins(basins);
                resetShortwaveFlag();
                shortwaveModel.dispose3();
                shortwaveModel = null;
            }
        }
        shortwaveModel = ShortwaveMethod.create(type, this);
        MethodWrapper wrapper = new MethodWrapper(shortwaveModel);
        getMethodWrappers().put(shortwaveModel.getDataSource(), wrapper);
        return shortwaveModel;
    }

    private void resetShortwaveBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetShortwave();
        }
    }

    /**
     * Same pattern as setTemperatureMethod for longwave; the new method attaches itself to the
     * records through attachTo and observers get onRadiationSeries. setShortwaveMethod calls this
     * to keep the Shapiro pair together.
     */
    public synchronized LongwaveRadiationController setLongwaveMethod(LongwaveMethod method) {
        LongwaveRadiationController current = longwaveModel;
        if((current != null) && current.getMethod().equals(method)) {
            //we already have the requested model so nothing to do
            return current;
        } else {
            //all other changes
            LongwaveRadiationController created = createLongwaveModel(method);
            created.attachTo(basinModelValues());
            created.setActive(true);
            modelModified();
            notifyLongwaveChanged(method);
            return created;
        }
    }

    /**
     * A change clears each record's longwave and marks the old wrapper dirty before the old method
     * is disposed and the new one registered.
     */
    private LongwaveRadiationController createLongwaveModel(LongwaveMethod method) {
        if(longwaveModel != null) {
            if(longwaveModel.getMethod() == method) {
                return longwaveModel;
            } else {
                Collection<MetRecord> basins = basinModelValues();
                resetLongwaveBasins(basins);
                resetLongwaveFlag();
                longwaveModel.dispose3();
                longwaveModel = null;
            }
        }
        longwaveModel = LongwaveRadiationController.create(method, this);
        MethodWrapper wrapper = new MethodWrapper(longwaveModel);
        getMethodWrappers().put(longwaveModel.getDataSource(), wrapper);
        return longwaveModel;
    }

    private void resetLongwaveBasins(Collection<MetRecord> collection) {
        for(MetRecord record : collection) {
            record.resetLongwave();
        }
    }

    /**
     * Passes a new unit system to each method that exists, to the gage group and to every record,
     * then stores it, fires onCount and marks the model modified; the same value returns at once.
     * Records are updated while holding lock.
     */
    @Override
    public synchronized void setUnitSystem(int newUnitSystem) {
        if(newUnitSystem == unitSystem) {
            //no change so just return
            return;
        } else {
            //all other changes
            if(precipModel != null) {
                precipModel.setUnitSystem(newUnitSystem);
            }

            if(gageData != null) {
                gageData.setUnitSystem(newUnitSystem);
            }

            if(evapModel != null) {
                evapModel.setUnitSystem(newUnitSystem);
            }

            if(shortwaveModel != null) {
                shortwaveModel.setUnitSystem(newUnitSystem);
            }

            if(longwaveModel != null) {
                longwaveModel.setUnitSystem(newUnitSystem);
            }

            if(dewPointModel != null) {
                dewPointModel.setUnitSystem(newUnitSystem);
            }

            if(pressureModel != null) {
                pressureModel.setUnitSystem(newUnitSystem);
            }

            lock.lock();
            try {
                getBasinModels().values().forEach(record -> record.setUnitSystem(newUnitSystem));
            } finally {
                lock.unlock();
            }

            // Stored only after every part has been updated, so getUnitSystem still returns the
            // old value while those calls run.
            unitSystem = newUnitSystem;

            getObserversCopy().stream()
                    .filter(MetAdapter.class::isInstance)
                    .map(MetAdapter.class::cast)
                    .forEach(listener -> listener.onCount(newUnitSystem));

            modelModified();
        }
    }

    /**
     * Holds both the model's monitor and lock while each station rewrites the name; only stations
     * are visited, not other record kinds.
     */
    public synchronized void replaceBasinName(String oldName, String newName) {
        lock.lock();
        try {
            listSubbasins().forEach(subbasin -> replaceBasinNameIn(subbasin, oldName, newName));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Visits only elements that already have a record under their exact name; elements without one
     * are skipped rather than added.
     */
    private synchronized void replaceBasinNames(List<BasinElement> list, String oldName, String newName) {
        for (BasinElement element : list) {
            MetRecord record = findBasinModel(element.getName());
            if (record != null) {
                replaceBasinNameIn(record, oldName, newName);
            }
        }
    }

    /**
     * A station that has lost its precipitation computation is first re-attached to the current
     * method, with the precipitation wrapper marked dirty, before the record rewrites the name.
     */
    private void replaceBasinNameIn(MetRecord record, String oldName, String newName) {
        if (record instanceof MetStation subbasin) {
            if (subbasin.getPrecipComputation() == null && precipModel != null) {
                subbasin.setPrecipModel(precipModel);
                resetPrecipFlag();
            }
        }
        record.replaceBasinName(oldName, newName);
    }

    /**
     * Like replaceBasinNames, this touches only elements that already have a record under their
     * exact name.
     */
    private synchronized void applyBasinRenames(List<BasinElement> list, String oldName, String newName) {
        for (BasinElement element : list) {
            MetRecord record = findBasinModel(element.getName());
            if (record != null) {
                applyBasinRename(record, oldName, newName);
            }
        }
    }

    /**
     * Re-attaches every method the record lacks and marks that measure's wrapper dirty;
     * precipitation and evapotranspiration are re-attached only for stations, since only they hold
     * those computations. It then sets the record's output location from the pair of names;
     * applyProject passes the DSS path and a tag.
     */
    private void applyBasinRename(MetRecord record, String oldName, String newName) {
        if (record instanceof MetStation subbasin) {
            if (subbasin.getPrecipComputation() == null && precipModel != null) {
                subbasin.setPrecipModel(precipModel);
                resetPrecipFlag();
            }
            if (subbasin.getEtComputation() == null && evapModel != null) {
                subbasin.setEvapModel(evapModel);
                resetEvapFlag();
            }
        }
        if (record.getTemperatureModel() == null) {
            record.setTemperatureModel(getTemperatureModel());
            resetTemperatureFlag();
        }
        if (record.getPressureModel() == null) {
            record.setPressureModel(getPressureModel());
            resetPressureFlag();
        }
        if (record.getDewPointModel() == null) {
            record.setDewPointModel(getDewPointModel());
            resetDewPointFlag();
        }
        if (record.getWindModel() == null) {
            record.setWindModel(getWindModel());
            resetWindFlag();
        }
        if(record.getShortwaveRadiation() == null) {
            record.setShortwaveModel(getShortwaveModel());
            resetShortwaveFlag();
        }
        if(record.getLongwaveRadiation() == null) {
            record.setLongwaveModel(getLongwaveModel());
            resetLongwaveFlag();
        }
        record.setOutputLocation(oldName, newName);
    }

    /**
     * Sends the window and unit value to every record while holding lock; the model keeps no
     * window of its own.
     */
    public synchronized void setTimeWindow(LocalDateTime start, LocalDateTime end, int units) {
        lock.lock();
        try {
            getBasinModels().values().forEach(record -> record.setTimeWindow(start, end, units));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Without a precipitation method the data source is dropped, since there is nothing to hand it
     * to.
     */
    public void setPrecipDataSource(GageManager dataSource) {
        if (precipModel != null) {
            precipModel.setDataStore(dataSource);
        }
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public boolean isMissingDataToDefault() {
        return missingDataToDefault;
    }

    /**
     * Each of these method-kind getters reports a placeholder value when its method is null:
     * UNDEFINED constants for precipitation, temperature, pressure, dew point, wind and snow, and
     * the 'none' value for evapotranspiration, longwave and shortwave.
     */
    public PrecipMethodType getPrecipMethod() {
        if (precipModel == null) {
            return PrecipMethodType.UNDEFINED_PRECIP;
        } else {
            return precipModel.getMethod();
        }
    }

    public TemperatureMethod getTemperatureMethod() {
        if (getTemperatureModel() == null) {
            return TemperatureMethod.UNDEFINED_TEMPERATURE;
        } else {
            return getTemperatureModel().getTemperatureType();
        }
    }

    public PressureMethod getPressureMethod() {
        if (getPressureModel() == null) {
            return PressureMethod.UNDEFINED_PRESSURE;
        } else {
            return getPressureModel().getMethod();
        }
    }

    public DewPointMethod getDewPointMethod() {
        if (getDewPointModel() == null) {
            return DewPointMethod.UNDEFINED_DEW_POINT;
        } else {
            return getDewPointModel().getMethodType();
        }
    }

    public WindSpeedMethod getWindMethod() {
        if (getWindModel() == null) {
            return WindSpeedMethod.UNDEFINED_WIND;
        } else {
            return getWindModel().getMethod();
        }
    }

    public SnowMethod getSnowMethod() {
        if(snowModel == null ) {
            return SnowMethod.UNDEFINED;
        } else {
            return snowModel.getMethod();
        }
    }

    public EvapotranspirationKind getEvapMethod() {
        if(evapModel == null) {
            return EvapotranspirationKind.NONE_EVAPOTRANS;
        } else {
            return evapModel.getMethod();
        }
    }

    public LongwaveMethod getLongwaveMethod() {
        if(getLongwaveModel() == null) {
            return LongwaveMethod.NO_LONGWAVE;
        } else {
            return getLongwaveModel().getMethod();
        }
    }

    public ShortwaveMethodType getShortwaveMethod() {
        if(getShortwaveModel() == null) {
            return ShortwaveMethodType.NO_SHORTWAVE;
        } else {
            return getShortwaveModel().getMethod();
        }
    }

    public PrecipitationMethod getPrecipModel() {
        return precipModel;
    }

    public PrecipGageGroup getGageData() {
        return gageData;
    }

    public AirTemperatureMethod getTemperatureModel() {
        return temperatureModel;
    }

    public PressureModel getPressureModel() {
        return pressureModel;
    }

    public AbstractDewPointMethod getDewPointModel() {
        return dewPointModel;
    }

    public WindSpeedController getWindModel() {
        return windModel;
    }

    public EvapotranspirationMethod getEvapModel() {
        return evapModel;
    }

    public ShortwaveMethod getShortwaveModel() {
        return shortwaveModel;
    }

    public LongwaveRadiationController getLongwaveModel() {
        return longwaveModel;
    }

    @Deprecated(since = "4.10")
    public SnowController getSnowModel() {
        return snowModel;
    }

    /**
     * Dispatches on the runtime type of the category value and returns the field as it stands,
     * which may be null; a value that is none of the nine method kinds throws
     * IllegalArgumentException.
     */
    public MetMethodBase getMethodModel(CategoryType method) {
        if(method instanceof PrecipMethodType) {
            return precipModel;
        } else if(method instanceof TemperatureMethod) {
            return temperatureModel;
        } else if(method instanceof PressureMethod) {
            return pressureModel;
        } else if(method instanceof DewPointMethod) {
            return dewPointModel;
        } else if(method instanceof WindSpeedMethod) {
            return windModel;
        } else if(method instanceof EvapotranspirationKind) {
            return evapModel;
        } else if(method instanceof ShortwaveMethodType) {
            return shortwaveModel;
        } else if(method instanceof LongwaveMethod) {
            return longwaveModel;
        } if(method instanceof SnowMethod) {
            return snowModel;
        } else {
            throw new IllegalArgumentException("Method is not a meteorologic method " + method);
        }
    }

    /**
     * Eight methods, snow excluded; an entry is null when that method is not set, so a caller must
     * allow for null entries, as the instanceof test in isDewPointRequired does.
     */
    private List<MetMethodBase> getAllModels() {
        List<MetMethodBase> list = new ArrayList<>();
        list.add(precipModel);
        list.add(temperatureModel);
        list.add(pressureModel);
        list.add(dewPointModel);
        list.add(windModel);
        list.add(shortwaveModel);
        list.add(longwaveModel);
        list.add(evapModel);
        return list;
    }

    /**
     * @return true when a method of the model computes from the dew point, so that the model must
     *         have dew point or humidity data
     */
    public boolean isDewPointRequired() {
        // Asks each method that is a MetGroup whether the collection from its latestDataTime
        // contains DEW_POINT; the loop returns on the first such method, and null entries fail the
        // instanceof test and are skipped.
        for (MetMethodBase model : getAllModels()) {
            if (model instanceof MetGroup group && group.latestDataTime().contains(Measure.DEW_POINT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These point accessors delegate to the current method without a null check, so each needs its
     * method set before it is called.
     */
    public double precipAt(SpatialElement element, TimeStep time) {
        return getPrecipModel().getValue(element, time);
    }

    public double temperatureAt(SpatialElement element, TimeStep time) {
        return getTemperatureModel().getValue(element, time);
    }

    public double temperatureMinAt(SpatialElement element, TimeStep time) {
        return getTemperatureModel().getMinimum(element, time);
    }

    public double temperatureMaxAt(SpatialElement element, TimeStep time) {
        return getTemperatureModel().getMaximum(element, time);
    }

    public double temperatureDerivedAt(SpatialElement element, TimeStep time) {
        return getTemperatureModel().getDerived(element, time);
    }

    public double pressureAt(SpatialElement element, TimeStep time) {
        return getPressureModel().getValue(element, time);
    }

    public double dewPointAt(SpatialElement element, TimeStep time) {
        return getDewPointModel().getValue(element, time);
    }

    public double dewPointDerivedAt(SpatialElement element, TimeStep time) {
        return getDewPointModel().getDerived(element, time);
    }

    public double windAt(SpatialElement element, TimeStep time) {
        return getWindModel().getValue(element, time);
    }

    public double shortwaveAt(SpatialElement element, TimeStep time) {
        return getShortwaveModel().getValue(element, time);
    }

    public double longwaveAt(SpatialElement element, TimeStep time) {
        return getLongwaveModel().getValue(element, time);
    }

    public double evapAt(SpatialElement element, TimeStep time) {
        return getEvapModel().getValue(element, time);
    }

    /**
     * Matches through the name comparator, so a name that differs only in ways the comparator
     * ignores still counts as used.
     */
    public boolean isBasinUsed(String name) {
        boolean result = false;
        for(String text : basinNames){
            if(DataPaths.nameComparator().equals(name, text)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Replaces the list without checking for duplicates and fires onLabel for every name,
     * including names that were already present before the call.
     */
    public void setBasinNames(List<String> list) {
        basinNames.clear();
        basinNames.addAll(list);
        list.forEach(element -> notifyBasinAdded(element));
    }

    /**
     * Adds and fires onLabel only when no entry matches under the comparator; unlike setBasinUsed
     * it does not mark the model modified or create stations.
     */
    public void addBasinName(String name) {
        boolean found = false;
        for(String text : basinNames) {
            if(DataPaths.nameComparator().equals(text, name)) {
                found = true;
                break;
            }
        }
        if(!found) {
            basinNames.add(name);
            notifyBasinAdded(name);
        }
    }

    /**
     * Returns the live Vector, so a caller's changes alter this model directly, without
     * notifications.
     */
    public List<String> getBasinNames() {
        return basinNames;
    }

    public List<MetStation> getSubbasinList() {
        return listSubbasins();
    }

    /**
     * Builds a new list on each call from the unmodifiable view of the map and takes no lock
     * itself; callers that need a consistent view, such as containsSubbasin and saveToFile, hold
     * lock around the call.
     */
    public List<MetStation> listSubbasins() {
        List<MetStation> list = new ArrayList<>();
        for (MetRecord record : getBasinModels().values()) {
            if (record instanceof MetStation) {
                list.add((MetStation) record);
            }
        }
        return list;
    }

    /*
    Get the named subbasin, adding it if not there. Null if it is not a subbasin or can't be added
     */
    public MetStation getSubbasin(String name) {
        // Example: for an unknown name, addSubbasin creates, registers and returns a new station;
        // for a name whose record is not a MetStation the result is null. addSubbasin can itself
        // return null, with error 20350, when a station whose name is equal under the comparator
        // exists under a different exact key.
        MetRecord record = findBasinModel(name);
        if (record == null) {
            record = addSubbasin(name);
        }
        if (record instanceof MetStation) {
            return (MetStation) record;
        }
        return null;
    }

    /**
     * getOrDefault with a null default gives the same result as get; the exact key is required,
     * not a comparator match.
     */
    public MetRecord findBasinModel(String name) {
        lock.lock();
        try {
            return basinModels.getOrDefault(name, null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Goes through getSubbasin, so asking for the stations of a list also creates a station for
     * any element that has none; elements whose station cannot be created are left out.
     */
    private List<MetStation> subbasinsFor(List<BasinElement> list) {
        List<MetStation> subbasins = new ArrayList<>();
        for (BasinElement basin : list) {
            MetStation subbasin = getSubbasin(basin.getName());
            if (subbasin != null) {
                subbasins.add(subbasin);
            }
        }
        return subbasins;
    }

    /**
     * An empty list when no wrapper is registered for the measure; otherwise the wrapper derives
     * the components from the current station list.
     */
    public synchronized List<MetComponent> getComponents(Measure measure) {
        MethodWrapper wrapper = getMethodWrappers().get(measure);
        if(wrapper == null) {
            return Collections.emptyList();
        }
        return wrapper.getComponents(getSubbasinList());
    }

    /**
     * An unmodifiable view of the live map, not a copy, so it reflects additions and removals made
     * after it is taken.
     */
    Map<String, MetRecord> getBasinModels() {
        return Collections.unmodifiableMap(basinModels);
    }

    private Collection<MetRecord> basinModelValues() {
        return getBasinModels().values();
    }

    public synchronized List<MetComponent> getPrecipSeries() {
        return getComponents(Measure.PRECIPITATION);
    }

    public synchronized List<MetComponent> getEvapSeries() {
        return getComponents(Measure.EVAPOTRANSPIRATION);
    }

    public synchronized List<MetComponent> getShortwaveSeries() {
        return getComponents(Measure.SHORTWAVE_RADIATION);
    }

    public synchronized List<MetComponent> getLongwaveSeries() {
        return getComponents(Measure.LONGWAVE_RADIATION);
    }

    /**
     * Returns DateTimes.minDateTime for a name with no record, so a missing station compares as
     * older than any real change.
     */
    public ZonedDateTime getModifiedTimeOf(String name) {
        ZonedDateTime modifiedTime = DateTimes.minDateTime;
        MetRecord record = findBasinModel(name);
        if (record != null) {
            modifiedTime = getModifiedTimeOfBasin(record);
        }
        return modifiedTime;
    }

    /**
     * Starts from the model's own last-modified time and keeps the latest of it and each method's
     * time for a one-record list; a method returning null is skipped. Example: model at 09:00,
     * temperature reporting 11:00 and wind 10:00 gives 11:00.
     */
    public synchronized ZonedDateTime getModifiedTimeOfBasin(MetRecord record) {
        ZonedDateTime latest = getLastModifiedTime();
        List<MetRecord> list = new ArrayList<>();
        list.add(record);
        List<MetMethodBase> models = getAllModels();
        for (MetMethodBase model : models) {
            ZonedDateTime recent = model.computeLastModifiedTime(list);
            if (recent != null) {
                if (recent.isAfter(latest)) {
                    latest = recent;
                }
            }
        }
        return latest;
    }

    @Override
    public ZonedDateTime getLastComponentModifiedTime() {
        // Latest of the wrapper-wide component time and the stations' own latest times; both start
        // from DateTimes.minDateTime, so with no wrappers and no stations that value is returned.
        ZonedDateTime latest = latestComponentTimeAll();
        lock.lock();
        try {
            List<MetStation> subbasins = listSubbasins();
            if (subbasins != null && subbasins.isEmpty() == false) {
                ZonedDateTime latest2 = latestComponentTime(subbasins);
                if (latest2.isAfter(latest)) {
                    latest = latest2;
                }
            }
        } finally {
            lock.unlock();
        }
        return latest;
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime() {
        // Same combination as getLastComponentModifiedTime, using dependent times instead of
        // component times.
        ZonedDateTime latest = latestDependentTimeAll();
        lock.lock();
        try {
            List<MetStation> subbasins = listSubbasins();
            if (subbasins != null && subbasins.isEmpty() == false) {
                ZonedDateTime latest2 = latestDependentTime(subbasins);
                if (latest2.isAfter(latest)) {
                    latest = latest2;
                }
            }
        } finally {
            lock.unlock();
        }
        return latest;
    }

    /**
     * Sums the counts each existing method reports for the elements; the methods use different
     * counting calls, so the total mixes whatever each one counts.
     */
    public int countChanges(List<BasinElement> list) {
        int count = 0;
        if (precipModel != null) {
            count = precipModel.countSubbasins(list);
        }
        if(evapModel != null) {
            count += evapModel.countBasinChanges(list);
        }
        if (getTemperatureModel() != null) {
            count += getTemperatureModel().countRecords(list);
        }
        if (getDewPointModel() != null) {
            count += getDewPointModel().countRecords(list);
        }
        if (getWindModel() != null) {
            count += getWindModel().countRecords(list);
        }
        if(getLongwaveModel() != null) {
            count += getLongwaveModel().countRecords(list);
        }
        if(getShortwaveModel() != null) {
            count += getShortwaveModel().countRecords(list);
        }
        return count;
    }

    public void setCurrentRun(ProgressTracker tracker) {
        currentRun = tracker;
    }

    public void clearCurrentRun() {
        currentRun = null;
    }

    private ProgressTracker getCurrentRun() {
        return currentRun;
    }

    /**
     * Advances the tracker only while a run is set; between runs, or after clearCurrentRun, it
     * does nothing.
     */
    public void finishRun() {
        ProgressTracker tracker = getCurrentRun();
        if(tracker != null) {
            tracker.incrementPrimary();
        }
    }

    /**
     * Interpolates every method for one time step in three phases: precipitation, temperature and
     * wind; then dew point, shortwave, longwave and pressure; then evapotranspiration. Tasks
     * within a phase run concurrently and the next phase starts only after the previous one ends,
     * so later phases can read what earlier ones produced. A negative result ends the step with
     * that code, checked in slot order within the phase; slots of methods that are absent stay 0.
     * Example: temperature -3 and wind -5 in the first phase return -3.
     */
    public int computeAllMethods(List<Subbasin> list, TimeStep time) {
        int[] results = new int[8];
        List<Runnable> batch = new ArrayList<>();
        //1. Precipitation, temperature and wind run concurrently
        batch.add(() -> results[0] = precipModel.interpolateBasins(list, time));
        if (getTemperatureModel() != null) {
            batch.add(() -> results[1] = getTemperatureModel().interpolateBasins(list, time));
        }
        if (getWindModel() != null) {
            batch.add(() -> results[2] = getWindModel().interpolateBasins(list, time));
        }
        runParallel(batch);
        batch.clear();
        // Each phase's results are checked only after all of its tasks have finished, so a failing
        // task does not cancel the others in the same phase.
        if (results[0] < 0) return results[0];
        if (results[1] < 0) return results[1];
        if (results[2] < 0) return results[2];

        //2. Dew point, radiation and pressure run concurrently
        if (getDewPointModel() != null) {
            batch.add(() -> results[3] = getDewPointModel().interpolateBasins(list, time));
        }
        if (getShortwaveModel() != null) {
            batch.add(() -> results[4] = getShortwaveModel().interpolateBasins(list, time));
        }
        if (getLongwaveModel() != null) {
            batch.add(() -> results[5] = getLongwaveModel().interpolateBasins(list, time));
        }
        if (getPressureModel() != null) {
            batch.add(() -> results[6] = getPressureModel().interpolateBasins(list, time));
        }
        runParallel(batch);
        batch.clear();
        if (results[3] < 0) return results[3];
        if (results[4] < 0) return results[4];
        if (results[5] < 0) return results[5];
        if (results[6] < 0) return results[6];

        //3. Evapotranspiration runs last
        if (evapModel != null) {
            batch.add(() -> results[7] = evapModel.interpolateBasins(list, time));
        }
        runParallel(batch);
        // Maps any non-negative evapotranspiration result to 0 and keeps a negative one; for
        // example 4 gives 0 and -2 gives -2.
        return Math.min(results[7], 0);
    }

    /**
     * Runs the tasks through a parallel stream and gathers every RuntimeException or Error instead
     * of letting the first one stop the rest. After all tasks end, the first gathered throwable is
     * rethrown with the others attached as suppressed. Which one comes first depends on thread
     * timing, not on the order of the batch; an empty batch simply returns.
     */
    private void runParallel(List<Runnable> batch) {
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

        batch.parallelStream().forEach(op -> {
            try {
                op.run();
            } catch (RuntimeException | Error ex) {
                errors.add(ex);
            }
        });

        if (errors.isEmpty()) return;

        Throwable first = errors.getFirst();
        for (int i = 1; i < errors.size(); i++) {
            first.addSuppressed(errors.get(i));
        }
        if (first instanceof RuntimeException re) throw re;
        throw (Error) first;
    }

    private void clearGridInfo() {
        gridInfo = null;
    }

    /**
     * Takes the grid info from precipitation, then evapotranspiration, shortwave and longwave,
     * stopping at the first non-null answer. A missing method raises NullPointerException, which
     * is logged before the next source is tried. A null result is not cached, so the search runs
     * again on the next call.
     */
    public GridInfo getGridInfo() {
        if(gridInfo == null) {
            try {
                gridInfo = getPrecipModel().getGridInfo();
            } catch(NullPointerException ex) {
                LOG.log(Level.WARNING, ex, ex::getMessage);
            }
            if(gridInfo == null) {
                //try evap
                try {
                    gridInfo = getEvapModel().getGridInfo();
                } catch(NullPointerException ex) {
                    LOG.log(Level.WARNING, ex, ex::getMessage);
                }
            }
            if(gridInfo == null) {
                //try shortwave
                try {
                    gridInfo = getShortwaveModel().getGridInfo();
                } catch(NullPointerException ex) {
                    LOG.log(Level.WARNING, ex, ex::getMessage);
                }
            }
            if(gridInfo == null) {
                //try longwave
                try {
                    gridInfo = getLongwaveModel().getGridInfo();
                } catch(NullPointerException ex) {
                    LOG.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
        return gridInfo;
    }

    /**
     * Removes the old name and appends the new one at the end of the list, so the basin's position
     * in the list changes; refreshBasins then brings the stations in line with the new list.
     */
    void renameBasin(String oldName, String newName) {
        List<String> temp = new ArrayList<>(basinNames);
        for(String text : temp) {
            if(DataPaths.nameComparator().equals(text, oldName)) {
                //remove the old name and add the new one
                basinNames.remove(oldName);
                basinNames.add(newName);
                break;
            }
        }
        //for consistency reload the basins
        refreshBasins();
    }

    /*
     * We have been notified that the basin name was removed
     */
    void removeBasinName(String name) {
        // Removes the first entry that matches under the comparator, iterating a copy of the list
        // while removing from the original, then drops stations no longer named by any remaining
        // basin.
        List<String> temp = List.copyOf(basinNames);
        for(String text : temp) {
            if(DataPaths.nameComparator().equals(text, name)) {
                basinNames.remove(text);
                break;
            }
        }
        refreshBasins();
    }

    /**
     * Two passes. First, each listed basin is checked against the current project through
     * setBasinUsed, which keeps or creates stations for basins that are present and removes absent
     * basins with their stations. Then any station whose exact name is not among the subbasin
     * names split from the remaining basins is removed. Example: basins A listing s1 and s2 and B
     * listing s2 and s3; if B is gone from the project, B and s3 are removed while s1 and s2
     * remain.
     */
    public synchronized void refreshBasins() {
        // A copy is iterated because setBasinUsed can remove names from basinNames during the
        // loop.
        List<String> temp = new ArrayList<>(basinNames);
        for(String text : temp) {
            setBasinUsed(text, DataStore.currentProject().isBasinInList(text));
        }
        Set<String> set = new HashSet<>();
        for (String text : basinNames) {
            List<String> basins = StringUtil.splitNames(text);
            set.addAll(basins);
        }
        for (MetStation subbasin : listSubbasins()) {
            if (set.contains(subbasin.getName()) == false) {
                //the station name is not on the basin list so remove it
                removeSubbasinInstance(subbasin);
            }
        }
    }

    /**
     * With haveBasin true, the name is added when no entry matches under the comparator, with
     * onLabel fired and the model marked modified, and a station is made for each subbasin name
     * split from it. With false, the first matching entry is removed, with onTitle fired, and
     * stations are removed: all of them when no basin names remain, otherwise only those no
     * remaining basin also lists.
     */
    public void setBasinUsed(String basinName, boolean haveBasin) {
        if(haveBasin) {
            //first be sure the name is in our list
            boolean found = false;
            for(String text : basinNames) {
                if(DataPaths.nameComparator().compare(text, basinName) == 0) {
                    found = true;
                    break;
                }
            }
            if(! found) {
                //add the new basin
                basinNames.add(basinName);
                notifyBasinAdded(basinName);
                modelModified();
            }
            // now get the station names in the basin name and create them
            List<String> names = StringUtil.splitNames(basinName);
            if (names.isEmpty() == false) {
                for (String name : names) {
                    // getSubbasin already adds a missing station, so the second attempt below runs
                    // only after getSubbasin has returned null; stations are created here as a
                    // side effect, and the local value is otherwise unused.
                    MetStation subbasin = getSubbasin(name);
                    if (subbasin == null) {
                        //the subbasin wasn't already there, so create it
                        subbasin = addSubbasin(name);
                    }
                }
            }
        } else {
            //confirm that the basin name does exist and then remove it.
            boolean removed = false;
            for(int i = 0; i < basinNames.size(); i++) {
                String name = basinNames.get(i);
                if(DataPaths.nameComparator().compare(name, basinName) == 0) {
                    removed = true;
                    basinNames.remove(i);
                    notifyBasinRemoved(name);
                    modelModified();
                    break;
                }
            }
            if(removed) {
                // now if there are names remaining get those and remove the returned ones from ours
                if (basinNames.isEmpty()) {
                    // With no basin left, every station is removed, whatever the removed basin
                    // listed.
                    listSubbasins().forEach(subbasin -> removeSubbasin(subbasin.getName()));
                } else {
                    //go through and boil the basin names down to the subbasin names
                    List<String> names = StringUtil.splitNames(basinName);    //our names
                    // temp starts as the removed basin's subbasin names and loses each name that
                    // another remaining basin also lists; what is left is removed. Example: the
                    // removed basin lists s1, s2 and s3 and a remaining one lists s2, so s1 and s3
                    // are removed and s2 kept.
                    List<String> temp = new ArrayList<>(names);
                    for (String basin : basinNames) {
                        List<String> subs = StringUtil.splitNames(basin);
                        for (String subbasin : subs) {
                            //we can ignore any subbasin found in another basin list
                            for (int i = 0; i < temp.size(); i++) {
                                String name = temp.get(i); //the name in our list of subbasins
                                if (DataPaths.nameComparator().compare(name, subbasin) == 0) {
                                    // Only the first matching entry is removed before the inner
                                    // loop breaks, so a name listed twice in the removed basin
                                    // needs two matches to drop out of temp.
                                    temp.remove(name);   //the subbasin is in some other basin name so remove it from ours
                                    break;
                                }
                            }
                        }
                    }

                    if (temp.isEmpty() == false) {
                        //we still have a list so only these should be removed
                        for (String subbasin : temp) {
                            removeSubbasin(subbasin);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops gage series whose name the gage manager no longer knows as a precipitation gage,
     * skipping series of UNKNOWN type; a copy of the list is iterated because removal changes the
     * group's list. Returns the number removed, and 0 without a gage group.
     */
    public int removeUnusedGages() {
        int count = 0;
        if(gageData != null) {
            List<PrecipGage> temp = new ArrayList<>(gageData.getSeriesList());
            for (PrecipGage gage : temp) {
                if (gage.getType().equals(DataType.UNKNOWN)) {
                    continue;
                }
                if (DataStore.getGageManager().findGage(gage.getName(), GageType.PRECIP_GAGE) == null) {
                    //the gage no longer exists so remove its data from the group
                    gageData.removeSeriesByName(gage.getName());
                    count++;
                }
            }
        }
        return count;
    }

    /*
     *  Add a new subbasin record to this site
     */
    public MetStation addSubbasin(String name) {
        // Creates and registers a station while holding lock. A station whose name is equal under
        // the comparator makes it post error 20350 and return null; a constructor failure posts
        // error 20351 and returns null. The new station gets precipitation directly, every other
        // measure through its wrapper's addRecord, and the snow controller, and observers get
        // onStation.
        lock.lock();
        try {
            if(containsSubbasin(name)) {
                //the named subbasin is already created
                ErrorProcessor.notifyError(20350, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
            MetStation record;
            try {
                record = new MetStation(name, this);
            } catch(Exception ex) {
                ErrorProcessor.notifyError(20351, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
            // Keyed by the exact name given, which is what findBasinModel looks up later.
            basinModels.put(name, record);
            //give the new subbasin the models
            if (precipModel != null) {
                record.setPrecipModel(precipModel);
                resetPrecipFlag();
            }
            // Each of these lookups needs a wrapper registered for that measure, as the
            // constructors and setters provide; a missing one would raise NullPointerException
            // while lock is held, which finally still releases.
            Map<Measure, MethodWrapper> map = getMethodWrappers();
            MethodWrapper wrapper = map.get(Measure.AIR_TEMPERATURE);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.ATMOSPHERIC_PRESSURE);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.DEW_POINT);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.WIND_SPEED);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.SHORTWAVE_RADIATION);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.LONGWAVE_RADIATION);
            wrapper.addRecord(record);
            wrapper = map.get(Measure.EVAPOTRANSPIRATION);
            wrapper.addRecord(record);
            record.setSnowModel(getSnowModel());

            getObserversCopy().stream()
                    .filter(MetAdapter.class::isInstance)
                    .map(MetAdapter.class::cast)
                    .forEach(listener -> listener.onStation(record));

            return record;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Quietly ignores a name with no record or with a record that is not a station.
     */
    private void removeSubbasin(String name) {

        MetRecord found = findBasinModel(name);
        MetStation station = found instanceof MetStation ? (MetStation) found : null;
        if(station == null) {
            //apparently there isn't a basin to remove
            return;
        }
        removeSubbasinInstance(station);
    }

    /**
     * Remove a subbasin from the records.
     *
     * @param record The basin to be removed
     */
    private void removeSubbasinInstance(MetStation record) {
        // The dirty flags and onStationRemoved fire only when the exact name was still in the map,
        // so removing the same station twice notifies once.
        lock.lock();
        try {
            if(basinModels.remove(record.getName()) != null) {
                //reset flags for the basin model
                resetPrecipFlag();
                resetTemperatureFlag();
                resetWindFlag();
                resetEvapFlag();
                resetShortwaveFlag();
                resetLongwaveFlag();
                resetPressureFlag();
                getObserversCopy().stream()
                        .filter(MetAdapter.class::isInstance)
                        .map(MetAdapter.class::cast)
                        .forEach(listener -> listener.onStationRemoved(record));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Delegates to the precipitation method, which must exist; station records are not renamed
     * here.
     */
    public void renamePrecipBasin(String oldName, String newName) {

        precipModel.configureWith(oldName, newName);
    }

    /**
     * A subbasin rename also renames the station; every change, subbasin or not, is then passed to
     * the precipitation method with its reason.
     */
    public void applyProjectChange(ElementType category, String oldName, String newName, String reason) {
        if(ElementType.SUBBASIN == category) {
            renameSubbasin(oldName, newName);
        }
        precipModel.configure(oldName, newName, reason);
    }

    /**
     * Marks the wrappers dirty, then chooses between two cases using countBasinOccurrences. When
     * no project basin still lists the old name, the existing station is renamed and re-keyed and
     * observers get onPair. Otherwise the old station stays and a station for the new name is
     * found or created, with onStation fired. Any exception is logged and ends the rename, and
     * finally releases lock.
     */
    private void renameSubbasin(String oldName, String newName) {
        lock.lock();
        try {
            resetPrecipFlag();
            resetTemperatureFlag();
            resetWindFlag();
            resetEvapFlag();
            resetShortwaveFlag();
            resetLongwaveFlag();
            resetPressureFlag();

            if (0 == countBasinOccurrences(oldName)) {
                // the old name is not used by any basin, so change the contents of the existing record.
                if (containsSubbasin(oldName)) {
                    // containsSubbasin has just matched the name, so the station is renamed before
                    // the map entry is moved from the old key to the new one, leaving the map key
                    // and the record's own name in agreement.
                    MetStation station = getSubbasin(oldName);
                    station.setName(newName);
                    basinModels.remove(oldName);
                    basinModels.put(newName, station);
                }
                getObserversCopy().stream()
                        .filter(MetAdapter.class::isInstance)
                        .map(MetAdapter.class::cast)
                        .forEach(listener -> listener.onPair(oldName, newName));
            } else {
                // the old name is still in use, so use or create a record for the new name
                MetStation record;
                if (containsSubbasin(newName)) {
                    record = getSubbasin(newName);
                } else {
                    // Built directly, not through addSubbasin, so this station is not passed to
                    // the wrappers' addRecord or given the snow controller here.
                    record = new MetStation(newName, this);
                    basinModels.put(newName, record);
                }
                getObserversCopy().stream()
                        .filter(MetAdapter.class::isInstance)
                        .map(MetAdapter.class::cast)
                        .forEach(listener -> listener.onStation(record));
            }
            modelModified();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, e, e::getMessage);
            return;
        } finally {
            lock.unlock();
        }
    }

    /**
     *  Clears cached radiation, precipitation and evapotranspiration data of the named subbasins whose flags are set.
     *
     * @param names The subbasins in the change list
     */
    public void refreshRadiationStates(Collection<String> names) {
        for (String name : names) {
            // getSubbasin creates a station for a name that has none; a new station is then
            // checked for isFlagged like any other.
            MetStation station = getSubbasin(name);

            // Only flagged stations are cleaned. Each cache is cleared when its component is
            // marked modified.
            if (station != null && station.isFlagged()) {
                //this subbasin is in use so look for flags
                ShortwaveRadiationBase basin = station.getShortwaveRadiation();
                if (basin != null && basin.getModified()) {
                    //the flags are on so cleanup cached data
                    basin.clearCache();
                }
                LongwaveRadiationBase longwave = station.getLongwaveRadiation();
                if (longwave != null && longwave.getModified()) {
                    //the flags are on so cleanup cached data
                    longwave.clearCache();
                }

                PrecipComputation precip = station.getPrecipComputation();
                if(precip != null && precip.getModified()) {
                    precip.clearCache();
                }

                BaseEtMethod evap = station.getEtComputation();
                if(evap != null && evap.getModified()) {
                    evap.clearCache();
                }
            }
        }
    }

    /**
     * Registers each subbasin element, then calls getComponents on every wrapper with the full
     * station list, after the registrations have removed those stations from the wrappers' record
     * sets.
     */
    public synchronized void updateSubbasins(List<BasinElement> list) {
        for (BasinElement basin : list) {
            registerSubbasin(basin);
        }

        //now go through and ensure each model has each basin
        List<MetStation> models = listSubbasins();
        for (MethodWrapper wrapper : getMethodWrappers().values()) {
            wrapper.getComponents(models);
        }
    }

    /**
     * Elements that are not subbasins are skipped. The station, created if needed, is then removed
     * from each of the eight wrappers' record sets, so every wrapper must be registered.
     */
    private void registerSubbasin(BasinElement basin) {
        if (!basin.getCategory().equals(ElementType.SUBBASIN)) {
            return;
        }
        MetStation station = getSubbasin(basin.getName());
        if (station == null) {
            // the subbasin has not been added yet
            station = addSubbasin(basin.getName());
        }
        if (station != null) {
            Map<Measure, MethodWrapper> map = getMethodWrappers();
            MethodWrapper wrapper = map.get(Measure.PRECIPITATION);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.AIR_TEMPERATURE);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.ATMOSPHERIC_PRESSURE);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.DEW_POINT);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.WIND_SPEED);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.SHORTWAVE_RADIATION);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.LONGWAVE_RADIATION);
            wrapper.removeRecord(station);
            wrapper = map.get(Measure.EVAPOTRANSPIRATION);
            wrapper.removeRecord(station);
        }
    }

    /**
     * Returns an entry only when the evapotranspiration method is MONTHLY_EVAP, which makes the
     * cast to MonthlyEvapModel valid; observers get onName only when the named entry is found.
     */
    @Deprecated(since = "4.0")
    public MonthlyEvap getMonthlyEvap(String name) {
        if(evapModel == null) {
            return null;
        } else {
            if(evapModel.getMethod().equals(EvapotranspirationKind.MONTHLY_EVAP)) {
                MonthlyEvapModel idModel = (MonthlyEvapModel)evapModel;
                MonthlyEvap method = idModel.findMonthlyEvap(name);
                if(method != null) {
                    getObserversCopy().stream()
                            .filter(MetAdapter.class::isInstance)
                            .map(MetAdapter.class::cast)
                            .forEach(listener -> listener.onName(name));
                }
                return method;
            } else {
                return null;
            }
        }
    }

    /**
     * Normally the model name with a .dss extension in the project directory; for a temporary
     * model, the model name joined to the run name with two underscores, in the working directory.
     * Example: model Storm in run R1 gives the base name Storm__R1. The temporary form reads the
     * run, so a project must be set first.
     */
    public String getDssPath() {
        String fileName = name();
        String directory = DataStore.currentProject().projectDirectory();
        if (temporary) {
            //create a file with the meteorology name and append it to the simulation name. The file is placed in the working directory
            fileName = fileName + "__" + getProject().getRunName();
            directory = DataPaths.workingDirectory();
        }
        return StringUtil.resolvePath(directory, StringUtil.withExtension(fileName, ".dss"));
    }

    public void setTemporary(boolean val) {
        temporary = val;
    }

    /**
     * Prepares the model for a run: binds the run, refreshes records from its subbasins, drops the
     * cached grid info, and stops with ModelException after posting error 20358 when any station
     * or method reports problems. It then rewrites basin names with the spec key and note,
     * re-attaches missing methods while setting output locations, applies the missing-data setting
     * to precipitation, marks stations stale if the model changed after the run's start, and has
     * each method refresh its stations.
     */
    public void applyProject(AbstractComputeRun project) {
        setProject(project);
        List<BasinElement> links = project.selectSubbasins();
        updateFromBasins(links);
        // subbasinsFor also creates a station for any link that has none, before the error count
        // is taken.
        List<MetStation> subbasins = subbasinsFor(links);
        clearGridInfo();
        int errorCount = countBasinChangesFor(links);
        if (errorCount > 0) {
            postMessage(20358, new Object[]{errorCount, name()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(20358, new Object[]{errorCount, name()}));
        }
        String specName = getProject().getSpecificationKey();
        String specNote = getProject().getSpecificationNote();
        replaceBasinNames(links, specName, specNote);
        String stationName = getDssPath();
        // The tag is 'MET:' plus the model name with each '>' replaced by '_', then the spec note
        // from its first '>' onward when that '>' is not the first character. Example: name A>B
        // with note Run>Final gives MET:A_B>Final; a note starting with '>' adds nothing.
        StringBuilder builder = new StringBuilder("MET:" + name());
        for (int i = 0; i < builder.length(); i++) {
            if (builder.charAt(i) == '>') {
                builder.setCharAt(i, '_');
            }
        }
        //Try to find a descriptive name as the tag
        int pos = specNote.indexOf(">");
        if (pos > 0) {
            String temp = specNote.substring(pos);
            builder.append(temp);
        }
        // The DSS path and the tag are handed to each record as its old and new output location.
        applyBasinRenames(links, stationName, builder.toString());

        applyPrecipSettings();

        ZonedDateTime timeWindow = project.getSimStart();
        if (timeWindow != null) {
            //a time window is selected so we may have to mark the components to be flagged
            if (getLastModifiedTime().isAfter(timeWindow)) {
                for (MetStation subbasin : subbasins) {
                    subbasin.markStale();
                }
            }
        }
        //now be sure these subbasins are in each record
        getPrecipModel().refreshBasins(subbasins);
        getTemperatureModel().refreshBasins(subbasins);
        getPressureModel().refreshBasins(subbasins);
        getDewPointModel().refreshBasins(subbasins);
        getWindModel().refreshBasins(subbasins);
        EvapotranspirationMethod evap = getEvapModel();
        if (evap != null) {
            evap.refreshBasins(subbasins);
        }
        ShortwaveMethod shortwave = getShortwaveModel();
        if (shortwave != null) {
            shortwave.refreshBasins(subbasins);
        }
        LongwaveRadiationController longwave = getLongwaveModel();
        if (longwave != null) {
            longwave.refreshBasins(subbasins);
        }
    }

    /**
     * Routes through the bound run when one is set, so messages reach that run's log; with no run
     * they go straight to ErrorProcessor.
     */
    @Override
    public void postMessage(int code, Object[] params, ErrorLevel level, ErrorDestination dest) {
        AbstractComputeRun project = getProject();
        if (project != null) {
            project.postMessage(code, params, level, dest);
        } else {
            ErrorProcessor.notifyError(code, params, level, dest);
        }
    }

    /**
     * Each text goes separately to the run or to ErrorProcessor, checked per message against the
     * run read once at the start.
     */
    public void reportErrors(Collection<String> messages, ErrorDestination dest) {
        AbstractComputeRun project = getProject();
        for (String text : messages) {
            if (project != null) {
                project.postMessageText(text, dest);
            } else {
                ErrorProcessor.notifyError(text, dest);
            }
        }
    }

    public ModelPair getCouple() {
        return couple;
    }

    /**
     * Passing the couple already held while it is active does nothing; any other non-null couple
     * while one is active throws; a couple whose met model is not this object throws; otherwise it
     * is stored. Passing null clears the link in every case, even while coupled.
     */
    public void setCouple(ModelPair couple) {
        if (couple != null && isCoupled() && couple.equals(this.couple)) {
            return;
        } else {
            if (couple != null && isCoupled()) {
                throw new IllegalArgumentException("Attempt to overwrite a valid couple. Couple must be released before setting");
            } else {
                if (couple != null && !couple.getMetModel().equals(this)) {
                    String msg = String.format("Inconsistent coupling. Met model is %s. Couple met model is %s", name(), couple.getMetModel().name());
                    throw new IllegalArgumentException(msg);
                } else {
                    this.couple = couple;
                }
            }
        }
    }

/*
Return true if the model is part of a couple that hasn't invalidated.
 */
    public boolean isCoupled() {
        return couple != null && couple.isActive();
    }

    public AbstractComputeRun getProject() {
        return project;
    }

    public void setProject(AbstractComputeRun project) {
        this.project = project;
    }

    /**
     * Only a temporary model removes its DSS file; a project model's file stays.
     */
    public void cleanupTempFiles() {

        if (temporary) {
            deleteDssFile();
        }
    }

    /**
     * Union of the measures each wrapper reports; updateFromProject passes it to the methods'
     * updateFromBasins.
     */
    private Set<Measure> collectMethods() {
        Set<Measure> set = new HashSet<>();
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            set.addAll(wrapper.getMeasures());
        }
        return set;
    }

    /**
     * Brings station data up to date for a compute and returns 0 on every path. Stations are
     * marked stale when resetFlags is set or the model changed after the variant's last execution.
     * The data counts as current only if the variant ran before and, for each wrapper, its model's
     * time is not later than that run and its components match the run; matching components are
     * activated, others deactivated. Otherwise each method reloads its stations only when the run
     * is new, the method changed after it, or a station's data for that method is empty.
     */
    public int updateFromProject(List<BasinElement> list, boolean resetFlags, RunVariant variant)  {
        int solution = 0;
        AbstractComputeRun project = getProject();
        List<MetStation> subbasins = subbasinsFor(list);
        // Attaches any method a station lacks before the time and content checks below, so those
        // checks see every measure on every station.
        attachBasinModels(list);
        String part = variant.getOutputFPart();
        ZonedDateTime lastSim = variant.getExecutionDateTime();
        if (resetFlags || ((lastSim != null) && getLastModifiedTime().isAfter(lastSim))) {
            //if a project has never been executed or it has been modified since the last run mark everything as stale.
            for (MetStation subbasin : subbasins) {
                subbasin.markStale();
            }
        }
        // A variant that has never executed is never current, so its records are always reloaded.
        boolean recordsOk = (lastSim != null);
        // check to see if the models are loaded and upto date.
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            ZonedDateTime modified = wrapper.getModel().computeLastModifiedTime(subbasins);
            // A wrapper is out of date unless the last run is at or after its modified time.
            // Example: modified 10:00 with the last run at 09:00 forces a reload; a run at 10:00
            // or later goes on to the component check.
            if ((lastSim == null) || (lastSim.isAfter(modified) == false && lastSim.isEqual(modified) == false)) {
                //the record was modified after the last run so it should be reloaded
                recordsOk = false;
            } else {
                //the record was modified before the last run. Now we check all the components for run contents because
                //if these have changed we need to reload.
                List<MetComponent> components = wrapper.getComponents(subbasins);
                boolean found = wrapper.getModel().matches(project, components);
                if (found) {
                    //we may still need them so flag them all
                    components.forEach(component -> component.setActive(true));
                } else {
                    //don't need them so clear them
                    components.forEach(component -> component.setActive(false));
                    recordsOk = false;
                }
            }
        }
        if (recordsOk) {
            //all records are up to date
            return solution;
        }
        // now we are here because at least one record has changed so reload all of them
        // first compute any necessary data
        ZonedDateTime earlierRun = latestDependentTimeAll();
        ProgressTracker progress = getCurrentRun();

        // When every dependent time is at or before the last run, stations whose own simulation
        // start is at or before that run are dropped from the reload. Example: last run 12:00 and
        // dependent time 11:00: a station starting at 12:00 is dropped, one starting at 13:00 is
        // kept.
        if (lastSim != null && earlierRun != null && (earlierRun.isBefore(lastSim) || earlierRun.isEqual(lastSim))) {
            subbasins.removeIf(elem -> elem.getSimStart().isBefore(lastSim) || elem.getSimStart().isEqual(lastSim));
        }
        if (subbasins.isEmpty() == false) {
            // Each remaining station reports to the current tracker before the precipitation
            // method scans them for the first error with the output part.
            for (MetStation subbasin : subbasins) {
                subbasin.setProgressTracker(progress);
            }
            getPrecipModel().findFirstError(subbasins, part);
        }
        Set<Measure> measures = collectMethods();
        // From here each method decides on its own whether to reload, by comparing its own
        // modified time for the remaining stations with the last run.
        ZonedDateTime latest = getTemperatureModel().computeLastModifiedTime(subbasins);
        // A station whose temperature holds no values, as in the fresh copy of the met model that
        // each forecast compute works on, is loaded too.
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream().anyMatch(station ->
                station.getTemperatureModel() != null && !station.getTemperatureModel().getTemperatureSeries().hasValues())) {
            // The records' series take the run's output units and results before they are filled.
            getTemperatureModel().initializeRecords(subbasins);
            getTemperatureModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getPressureModel().computeLastModifiedTime(subbasins);
        // A station whose gage of pressure, dew point, wind or longwave radiation holds no values is
        // loaded too, as its temperature is above.
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream().anyMatch(station ->
                station.getPressureModel() instanceof GagePressureSource gage && !gage.getManagedSeries().hasValues())) {
            getPressureModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getDewPointModel().computeLastModifiedTime(subbasins);
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream().anyMatch(station ->
                station.getDewPointModel() instanceof GageDewPointData gage && !gage.getSeries().hasValues())) {
            getDewPointModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getWindModel().computeLastModifiedTime(subbasins);
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream().anyMatch(station ->
                station.getWindModel() instanceof DataWindMethod gage && !gage.getSeries().hasValues())) {
            getWindModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getShortwaveModel().computeLastModifiedTime(subbasins);
        // Shortwave reloads on time alone; it has no empty-series test like the other gage-based
        // measures.
        if ((lastSim == null) || lastSim.isBefore(latest)) {
            getShortwaveModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getLongwaveModel().computeLastModifiedTime(subbasins);
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream().anyMatch(station ->
                station.getLongwaveRadiation() instanceof LongwaveGage gage && !gage.getSeries().hasValues())) {
            getLongwaveModel().updateFromBasins(subbasins, part, measures);
        }
        latest = getEvapModel().computeLastModifiedTime(subbasins);
        // A station whose evapotranspiration has no window yet, as in the fresh copy of the met
        // model that a forecast computes, is updated too.
        if ((lastSim == null) || lastSim.isBefore(latest) || subbasins.stream()
                .anyMatch(station -> station.getEtMethod() != null && DateTimes.isMissing(station.getEtMethod().getFirstTime()))) {
            // Evapotranspiration is updated without the measure set that the other methods
            // receive.
            getEvapModel().updateFromBasins(subbasins, part);
        }
        return solution;
    }

    /**
     * Latest modified time among the stations, or DateTimes.minDateTime for an empty list.
     */
    private ZonedDateTime latestComponentTime(List<MetStation> list) {
        ZonedDateTime result = DateTimes.minDateTime;
        for (MetStation subbasin : list) {
            ZonedDateTime time = subbasin.getLatestModifiedTime();
            if (time.isAfter(result)) {
                result = time;
            }
        }
        return result;
    }

    private ZonedDateTime latestDependentTime(List<MetStation> list) {
        ZonedDateTime result = DateTimes.minDateTime;
        for (MetStation subbasin : list) {
            ZonedDateTime time = subbasin.getLatestDependentTime();
            if (time.isAfter(result)) {
                result = time;
            }
        }
        return result;
    }

    /**
     * Folds each wrapper's dependent time into a running latest value that starts at
     * DateTimes.minDateTime; latestComponentTimeAll below does the same with component times.
     */
    private ZonedDateTime latestDependentTimeAll() {
        ZonedDateTime latest = DateTimes.minDateTime;
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            latest = wrapper.latestDependentTime(latest);
        }
        return latest;
    }

    private ZonedDateTime latestComponentTimeAll() {
        ZonedDateTime latest = DateTimes.minDateTime;
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            latest = wrapper.latestComponentTime(latest);
        }
        return latest;
    }

    /**
     * These three checks return true as soon as one wrapper reports the state and false when none
     * does, including when the map is empty; snow is not consulted.
     */
    public boolean hasDataChanged() {
        Collection<MethodWrapper> wrappers =  getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            if(wrapper.hasDataChanged()) {
                return true;
            }
        }
        return false;
    }

    /*
    Return true if any data model is dirty
     */
    public boolean isDataDirty () {
        Collection<MethodWrapper> wrappers =  getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            if(wrapper.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /*
     Return true if any data model requires determination of the data source
     */
    public boolean hasDataRequired() {
        Collection<MethodWrapper> wrappers =  getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            if(wrapper.isDataRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the missing-data setting to the gage group as its enabled state for the three gage
     * methods, or to the gridded or MetSim method as its flag; other methods are untouched. A
     * precipitation method must exist, since its type is read without a check.
     */
    public void applyPrecipSettings() {
        PrecipitationMethod model = getPrecipModel();
        switch(model.getMethod()) {
            case INVERSE_DISTANCE:
            case SPECIFIED_AVERAGE:
            case WEIGHTED_GAGES:
                if (gageData != null) {
                    gageData.setEnabled(isMissingDataToDefault());
                }
                break;
            case GRIDDED_PRECIP:
                ((GriddedPrecip)model).setFlagged(isMissingDataToDefault());
                break;
            case METSIM_PRECIP:
                ((MetSimPrecip)model).setFlagged(missingDataToDefault);
                break;
            default:
                break;
        }
    }

    public void setPendingUpdate(boolean pending) {
        pendingUpdate = pending;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    @Deprecated
    public void throwUnsupportedLoad(String type) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each method adds its items to one shared set, in the order the wrappers iterate.
     */
    public DataChangeSet collectSummary() {
        DataChangeSet result = new DataChangeSet();
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            wrapper.getModel().collectItems(result);
        }
        return result;
    }

    /**
     * Adds up station error counts and each method's count for those stations, and posts note
     * 20364 when the total is 0. All eight methods are called without checks, so each must be set.
     */
    private int countBasinChangesFor(List<BasinElement> list) {
        int errorCount = 0;
        List<MetStation> subbasins = subbasinsFor(list);
        for (MetStation subbasin : subbasins) {
            errorCount += subbasin.getErrorCount();
        }
        errorCount += precipModel.sumCounts(subbasins);
        errorCount += getTemperatureModel().countWarnings(subbasins);
        errorCount += getPressureModel().countWarnings(subbasins);
        errorCount += getDewPointModel().countWarnings(subbasins);
        errorCount += getWindModel().countOptionRecords(subbasins);
        errorCount += getShortwaveModel().countWarnings(subbasins);
        errorCount += getLongwaveModel().countWarnings(subbasins);
        errorCount += getEvapModel().countOptionRecords(subbasins);
        if (errorCount == 0) {
            postMessage(20364, new Object[]{name()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        return errorCount;
    }

    public boolean isCoupledLegacy() {
        return false;
    }


    /**
     * Both longwave and evapotranspiration methods must be set, as each is asked without a null
     * check.
     */
    public boolean needsLongwaveFill() {
        return getLongwaveModel().isEnabled() || getEvapModel().isFlagged();
    }

    /**
     * Writes a header block (name, description, base values, version, unit system, missing-data
     * setting, each method's name, snow when present, basin names) ending in 'End:', then gage
     * weights when needed, each method's report and each station's report. Returns -1 without
     * precipitation, when the file cannot be written, when a report returns nonzero, or on
     * IOException; returns 0 when saving is not permitted, after a warning, and on success.
     */
    public synchronized int saveToFile(String fileName, boolean checkBasins) {
        //do nothing if we have no precipitation defined
        if (precipModel == null) {
            return -1;
        }
        if (checkBasins) {
            // Reconciling the basins first makes the station reports below match the current
            // project.
            refreshBasins();
        }
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return 0;
        }

        File file = new File(fileName);
        // A failure to create the file is only logged; the canWrite check that follows then
        // reports an unwritable file with error 20359.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        if (!file.canWrite()) {
            ErrorProcessor.notifyError(20359, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        try (final PrintWriter writer = new PrintWriter(new FileWriter(fileName));) {
            writer.println("Meteorology: " + name);
            if (description != null) {
                if (description.length() > 0) {
                    writer.println("     Description: " + description);
                }
            }

            super.saveValues(writer);
            writer.println("     Version: " + AppVersion.getVersionString(3));
            // Only the value 2 is written as Metric; 0, 1 and any other value are written as
            // English.
            if (unitSystem == 2) {
                writer.println("     Unit System: Metric");
            } else {
                writer.println("     Unit System: English");
            }
            if (missingDataToDefault) {
                writer.println("     Set Missing Data to Default: Yes");
            } else {
                writer.println("     Set Missing Data to Default: No");
            }
            writer.println("     Precipitation Method: " + precipModel.getMethodName());
            writer.println("     Air Temperature Method: " + getTemperatureModel().getTemperatureType().toString());
            writer.println("     Atmospheric Pressure Method: " + getPressureModel().getMethod().toString());
            writer.println("     Dew Point Method: " + getDewPointModel().getMethodType().toString());
            writer.println("     Wind Speed Method: " + getWindModel().getMethod().toString());
            writer.println("     Shortwave Radiation Method: " + shortwaveModel.getMethod().toString());
            writer.println("     Longwave Radiation Method: " + longwaveModel.getMethod().toString());
            if(snowModel != null) {
                writer.println("     Snowmelt Method: " + snowModel.getMethod().toString());
            }
            writer.println("     Evapotranspiration Method: " + getEvapModel().getMethod().toString());
            if (allowEtWithPrecip) {
                writer.println("     Allow ET with Precip: Yes");
            }
            if (!basinNames.isEmpty()) {
                for (String name : basinNames) {
                    writer.println("     Use Basin Model: " + name);
                }
            }
            writer.println("End:");

            List<MetComponent> precip = this.getPrecipSeries();
            List<MetComponent> et = this.getEvapSeries();
            List<MetComponent> sw = this.getShortwaveSeries();
            List<MetComponent> lw = this.getLongwaveSeries();

            // Gage weights are written only for weighted-gage and inverse-distance precipitation,
            // and gageData must then be set.
            if (needsGageWeighting()) {
                if (gageData.write(writer) != 0) {
                    ErrorProcessor.notifyError(20352, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return -1;
                }
            }
            if (precipModel != null) {
                if (precipModel.writeReport(writer) != 0) {
                    ErrorProcessor.notifyError(20353, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return -1;
                }
            }
            if (this.getTemperatureModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20392, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            if (this.getPressureModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20393, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            if (this.getDewPointModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20394, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            if (this.getWindModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20395, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            if (this.getShortwaveModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20365, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            if (this.getLongwaveModel().writeReport(writer) != 0) {
                ErrorProcessor.notifyError(20365, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            if(evapModel != null) {
                if (evapModel.writeReport(writer) != 0) {
                    return -1;
                }
            }
            // Returning from inside the loop still runs finally, so lock is released on both the
            // failure and success paths.
            lock.lock();
            try {
                for (MetStation basinModel : this.listSubbasins()) {
                    if (basinModel.writeReport(writer) != 0) {
                        ErrorProcessor.notifyError(20356, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        return -1;
                    }
                }
            } finally {
                lock.unlock();
            }
            return 0;
        } catch (IOException e) {
            ErrorProcessor.notifyError(20357, new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return (-1);
        }
    }

    /**
     * Marks the model modified and reports the current missing-data value through onFlag; the
     * method-change notifiers below only notify, because their setters mark the model modified
     * themselves.
     */
    private void notifyRadiationChanged() {
        modelModified();
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onFlag(missingDataToDefault));
    }

    /**
     * Each notifier below filters the observer copy to MetAdapter and calls one fixed callback for
     * its kind of change.
     */
    private void notifyTemperatureChanged(TemperatureMethod type) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onBinGrid(type));
    }

    private void notifyPressureChanged(PressureMethod method) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onPressure(method));
    }

    private void notifyDewPointChanged(DewPointMethod method) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onDewPoint(method));
    }

    private void notifyWindChanged(WindSpeedMethod method) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onUnit(method));
    }

    private void notifyShortwaveChanged(ShortwaveMethodType type) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onRadiation(type));
    }

    private void notifyLongwaveChanged(LongwaveMethod method) {
        getObserversCopy().stream()
                .filter(MetAdapter.class::isInstance)
                .map(MetAdapter.class::cast)
                .forEach(listener -> listener.onRadiationSeries(method));
    }

    /**
     * Uses an instanceof test per observer rather than the stream filter, with the same effect:
     * only MetAdapter observers hear onLabel, and onTitle in notifyBasinRemoved.
     */
    private void notifyBasinAdded(String basinName) {
        getObserversCopy().forEach(listener -> {
            if(listener instanceof MetAdapter) {
                ((MetAdapter)listener).onLabel(basinName);
            }
        });
    }

    private void notifyBasinRemoved(String basinName) {
        getObserversCopy().forEach(listener -> {
            if(listener instanceof MetAdapter) {
                ((MetAdapter)listener).onTitle(basinName);
            }
        });
    }

    private boolean needsGageWeighting() {
        return getPrecipMethod().equals(PrecipMethodType.WEIGHTED_GAGES) ||
                getPrecipMethod().equals(PrecipMethodType.INVERSE_DISTANCE);
    }

    /**
     * Matches among stations only, through the name comparator, while holding lock; records of
     * other kinds never match.
     */
    private boolean containsSubbasin(String name) {
        lock.lock();
        try {
            List<MetStation> list = listSubbasins();
            for (MetStation subbasin : list) {
                if (DataPaths.nameComparator().compare(name, subbasin.getName()) == 0) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    private void resetMethods() {
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            wrapper.reset();
        }
    }

    /**
     * Resets every wrapper, makes sure each Subbasin element has a record under its exact name,
     * adding one when missing, sets that record's time step from the element, then lets each
     * wrapper refresh from the whole element list. Returns 0.
     */
    public synchronized int updateFromBasins(List<BasinElement> list) {
        resetMethods();
        // This local is the unmodifiable live view, so a station added by addSubbasin in the loop
        // is visible through it on later lookups.
        Map<String, MetRecord> basinModels = getBasinModels();
        for(BasinElement basin : list) {
            if(basin instanceof Subbasin) {
                MetRecord subbasin = basinModels.get(basin.getName());
                if (subbasin == null) {
                    //we need to add a new subbasin
                    subbasin = addSubbasin(basin.getName());
                }
                subbasin.setTimeStep(basin.getRecord());
            }
        }
        Collection<MethodWrapper> wrappers = getMethodWrappers().values();
        for (MethodWrapper wrapper : wrappers) {
            wrapper.refresh(list);
        }
        return 0;
    }

   /**
    * For each subbasin element, attaches the current method for each measure the station lacks and
    * marks that measure's wrapper dirty; snow is attached without a dirty mark because it has no
    * wrapper.
    */
   private synchronized void attachBasinModels(List<BasinElement> list) {
        for (BasinElement element : list) {
            if(element.getCategory().equals(ElementType.SUBBASIN)) {
                MetStation station = getSubbasin(((Subbasin)element).getName());
                if(station.getPrecipComputation() == null) {
                    station.setPrecipModel(getPrecipModel());
                    resetPrecipFlag();
                }
                if(station.getTemperatureModel() == null) {
                    station.setTemperatureModel(getTemperatureModel());
                    resetTemperatureFlag();
                }
                if(station.getPressureModel() == null) {
                    station.setPressureModel(getPressureModel());
                    resetPressureFlag();
                }
                if(station.getDewPointModel() == null) {
                    station.setDewPointModel(getDewPointModel());
                    resetDewPointFlag();
                }
                if(station.getWindModel() == null) {
                    station.setWindModel(getWindModel());
                    resetWindFlag();
                }
                if(station.getEtComputation() == null) {
                    station.setEvapModel(getEvapModel());
                    resetEvapFlag();
                }
                if(station.getShortwaveRadiation() == null) {
                    station.setShortwaveModel(getShortwaveModel());
                    resetShortwaveFlag();
                }
                if(station.getLongwaveRadiation() == null) {
                    station.setLongwaveModel(getLongwaveModel());
                    resetLongwaveFlag();
                }
                if(station.getSnowModel() == null) {
                    station.setSnowModel(getSnowModel());
                }
            }
        }
   }

    /**
     * Counts references to a gage: from the gage group only when the type is PRECIP_GAGE, plus
     * each station's count for the same name, path and type.
     */
    public int countPrecipRecords(String gageName, String filePath, GageType type) {
        int count = 0;
        if(type.equals(GageType.PRECIP_GAGE)) {
            if (gageData != null) {
                count += gageData.countRecords(gageName, filePath);
            }
        }
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(gageName, filePath, type);
        }
        return count;
    }

    /**
     * Unlike countPrecipRecords, this calls gageData.removeSeriesByName, so precipitation gage
     * series of that name are taken out of the group and that call's result is added to the count;
     * stations are counted with an empty path.
     */
    public int countPrecipRecordsFor(String gageName, GageType type) {
        int count = 0;
        if(type.equals(GageType.PRECIP_GAGE)) {
            if (gageData != null) {
                count += gageData.removeSeriesByName(gageName);
            }
        }
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(gageName, "", type);
        }
        return count;
    }

    /**
     * Counts references from the precipitation, evapotranspiration and radiation methods plus
     * every station; these four methods must be set.
     */
    public int countDataRecords(String name, String filePath, DataType category) {
        int count = 0;
        count += precipModel.countRecords(name, filePath, category);
        count += evapModel.countRecords(name, filePath, category);
        count += longwaveModel.countRecords(name, filePath, category);
        count += shortwaveModel.countRecords(name, filePath, category);
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(name, filePath, category);
        }

        return count;
    }

    /**
     * Same sources as countDataRecords, matching with an empty path.
     */
    public int countDataRecordsFor(String seriesName, DataType category) {
        int count = 0;
        count += precipModel.countRecords(seriesName, "", category);
        count += evapModel.countRecords(seriesName, "", category);
        count += longwaveModel.countRecords(seriesName, "", category);
        count += shortwaveModel.countRecords(seriesName, "", category);
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(seriesName, "", category);
        }

        return count;
    }

    /**
     * Counts references from all eight methods plus every station, so each method must be set.
     */
    public int countOptionRecords(String seriesName, String filePath, DataType option) {
        int count = 0;
        count += precipModel.countRecords(seriesName, filePath, option);
        count += getTemperatureModel().countRecords(seriesName, filePath, option);
        count += getPressureModel().countRecords(seriesName, filePath, option);
        count += getDewPointModel().countRecords(seriesName, filePath, option);
        count += getWindModel().countRecords(seriesName, filePath, option);
        count += evapModel.countRecords(seriesName, filePath, option);
        count += longwaveModel.countRecords(seriesName, filePath, option);
        count += shortwaveModel.countRecords(seriesName, filePath, option);
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(seriesName, filePath, option);
        }

        return count;
    }

    /**
     * Same sources as countOptionRecords, matching with an empty path.
     */
    public int countOptionRecordsFor(String seriesName, DataType option) {
        int count = 0;
        count += precipModel.countRecords(seriesName, "", option);
        count += getTemperatureModel().countRecords(seriesName, "", option);
        count += getPressureModel().countRecords(seriesName, "", option);
        count += getDewPointModel().countRecords(seriesName, "", option);
        count += getWindModel().countRecords(seriesName, "", option);
        count += evapModel.countRecords(seriesName, "", option);
        count += longwaveModel.countRecords(seriesName, "", option);
        count += shortwaveModel.countRecords(seriesName, "", option);
        List<MetStation> subbasins = getSubbasinList();
        for(MetStation subbasin : subbasins) {
            count += subbasin.countRecords(seriesName, "", option);
        }

        return count;
    }

    /**
     * Counts project basins whose split subbasin names include the name under the comparator; the
     * break makes each basin count at most once. Example: basins listing s1, s1, s2 and s1 give 2
     * for s1.
     */
    private int countBasinOccurrences(String name) {
        int count = 0;
        List<String> basinNames = DataStore.currentProject().getBasinNameList();
        for (String basinName : basinNames) {
            final List<String> subBasins = StringUtil.splitNames(basinName);
            for (String subBasin : subBasins) {
                if (DataPaths.nameComparator().compare(subBasin, name) == 0) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Disposes and clears both watcher lists, then creates a basin watcher for each proxy in the
     * current project and a subbasin watcher for each basin already loaded. A missing project
     * leaves both lists empty, and a missing proxy is skipped.
     */
    private void reloadBasins() {
        if (!subbasinListeners.isEmpty()) {
            List<SubbasinWatcher> temp;
            synchronized (subbasinListeners) {
                temp = new ArrayList<>(subbasinListeners);
            }
            for (SubbasinWatcher watcher : temp) {
                watcher.dispose();
            }
            subbasinListeners.clear();
        }
        if (!basinListeners.isEmpty()) {
            List<BasinWatcher> temp;
            synchronized (basinListeners) {
                temp = new ArrayList<>(basinListeners);
            }
            for (BasinWatcher watcher : temp) {
                watcher.dispose();
            }
            basinListeners.clear();
        }
        Project project = DataStore.currentProject();
        if (project != null) {
            for (String name : project.getBasinNameList()) {
                BasinProxy proxy = project.getBasinProxy(name);
                if (proxy == null) {
                    continue;
                }
                addBasinProxy(proxy);
            }
        }
    }

    /**
     * The basin watcher is added under the list's monitor before the loaded check; acquire and
     * release bracket the creation of the subbasin watcher.
     */
    private void addBasinProxy(BasinProxy proxy) {
        BasinWatcher watcher = new BasinWatcher(this, proxy);
        synchronized (basinListeners) {
            basinListeners.add(watcher);
        }
        if(proxy.isLoaded()) {
            addBasinRecord(proxy.acquire());
            proxy.release();
        }
    }
    /**
     * Finds the first watcher whose name matches under the comparator; the variable is reset to
     * null after each non-match, so it stays null when nothing matches. The subbasin watcher of
     * that name is removed whether or not a basin watcher was found.
     */
    final void removeBasin(String name) {
        BasinWatcher watcher = null;
        synchronized (basinListeners) {
            for(Iterator<BasinWatcher> iter = basinListeners.iterator(); iter.hasNext();) {
                watcher = iter.next();
                if(DataPaths.nameComparator().equals(watcher.getName(), name)) {
                    break;
                }
                watcher = null;
            }
            if(watcher != null) {
                basinListeners.remove(watcher);
                watcher.dispose();
            }
        }
        //now remove the record from the subbasin watchers
        removeBasinRecord(name);
    }

    private void addBasinRecord(BasinModel model) {
        SubbasinWatcher watcher = new SubbasinWatcher(this, model);
        synchronized (subbasinListeners) {
            subbasinListeners.add(watcher);
        }
    }

    /**
     * Searches an immutable copy and removes from the real list, both inside the list's monitor,
     * so the search is not disturbed by the removal.
     */
    final void removeBasinRecord(String name) {
        SubbasinWatcher watcher = null;
        synchronized (subbasinListeners) {
            List<SubbasinWatcher> copy = List.copyOf(subbasinListeners);
            for(Iterator<SubbasinWatcher> iter = copy.iterator(); iter.hasNext();) {
                watcher = iter.next();
                if(DataPaths.nameComparator().equals(watcher.getName(), name)) {
                    break;
                }
                watcher = null;
            }
            if(watcher != null) {
                subbasinListeners.remove(watcher);
                watcher.dispose();
            }
        }
    }

    /**
     * These helpers mark one measure's wrapper dirty; each needs that wrapper registered, so they
     * raise NullPointerException after releaseReferences has emptied the map.
     */
    private void resetPrecipFlag() {
        getMethodWrappers().get(Measure.PRECIPITATION).setDirty(true);
    }

    private void resetTemperatureFlag() {
        getMethodWrappers().get(Measure.AIR_TEMPERATURE).setDirty(true);
    }

    private void resetPressureFlag() {
        getMethodWrappers().get(Measure.ATMOSPHERIC_PRESSURE).setDirty(true);
    }

    private void resetDewPointFlag() {
        getMethodWrappers().get(Measure.DEW_POINT).setDirty(true);
    }

    private void resetWindFlag() {
        getMethodWrappers().get(Measure.WIND_SPEED).setDirty(true);
    }

    private void resetEvapFlag() {
        getMethodWrappers().get(Measure.EVAPOTRANSPIRATION).setDirty(true);
    }

    private void resetShortwaveFlag() {
        getMethodWrappers().get(Measure.SHORTWAVE_RADIATION).setDirty(true);
    }

    private void resetLongwaveFlag() {
        getMethodWrappers().get(Measure.LONGWAVE_RADIATION).setDirty(true);
    }

    /**
     * Moves snow settings into copies of basin models. With snow at NONE there is nothing to do;
     * with no associated basins snow is turned off and warning 20400 posted. Otherwise each
     * associated basin, plus the basin names when any wrapper requires data, is copied under a
     * default new name, marked used, given the snow settings through copyModel, and each compute
     * specification pairing this model with the original basin is pointed at the copy. Snow is set
     * to NONE at the end.
     */
    public void copyBasinsForSpecs() {
        if (getSnowMethod().equals(SnowMethod.NONE)) {
            return;
        }
        Set<String> names = getAssociatedBasins();
        if (names.isEmpty()) {
            setSnowMethod(SnowMethod.NONE);
            postMessage(20400, new String[] {name()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }
        if (hasDataRequired()) {
            List<String> list = getBasinNames();
            // The basin names join the set, so a name already associated is copied only once.
            names.addAll(list);
        }
        List<ComputeSpecification> specs = DataStore.currentProject().getComputeSpecifications();

        for (String name : names) {
            BasinProxy proxy = DataStore.currentProject().getBasinProxy(name);
            // Names without a proxy in the project are skipped, and no copy is made for them.
            if (proxy == null) {
                continue;
            }
            String newName = DataStore.currentProject().defaultBasinName(proxy.readName());
            BasinProxy copy = DataStore.currentProject().copyBasin(proxy, newName, false);
            String basinName = copy.readName();
            setBasinUsed(basinName, true);
            postMessage(40067, new String[] {basinName}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            BasinModel model = copy.acquire();
            // release runs even if copyModel throws, so the acquired model is not left held.
            try {
                getSnowModel().copyModel(model);
                postMessage(20399, new Object[] {name(), basinName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } finally {
                copy.release();
            }
            for (ComputeSpecification spec : specs) {
                //for each spec containing this basin and meteorology replace the basin with the new basin so that a
                // specification has a matched-set
                if (name().equals(spec.getModelName()) && proxy.readName().equals(spec.getBasinName())) {
                    //replace the name
                    spec.setBasinName(basinName);
                    postMessage(10227, new Object[] {spec.getDisplayName(), basinName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        // An empty set returned earlier, so the set is never empty here and snow always ends at
        // NONE.
        if (!names.isEmpty()) {
            setSnowMethod(SnowMethod.NONE);
        }
    }

    private Set<String> getAssociatedBasins() {
        Set<String> set = new HashSet<>();
        List<ModelNames> names = DataStore.currentProject().getAssociatedModelNames();
        for(ModelNames name : names) {
            if(name().equals(name.getModelName())) {
                set.add(name.getBasinName());
            }
        }
        return set;
    }

    /**
     * Opens the file through HecDSSFileAccess and closes it before deleting the path; a missing
     * file is not an error, and an IOException is logged as a warning.
     */
    private void deleteDssFile() {
        try {
            String fileName = getDssPath();
            HecDSSFileAccess access = new HecDSSFileAccess(fileName);
            access.close();
            Files.deleteIfExists(Path.of(fileName));
        } catch (IOException e) {
            LOG.warning(e.getMessage());
        }
    }


    /**
     * Needs a snow controller; the first constructor always creates one, and the copy constructor
     * only when the source had one.
     */
    public void resetSnow() {
        getSnowModel().reset();
    }

    /**
     * The names below are the ones other parts of the program use for members above; each one
     * answers through the member it names.
     */
    public int compute(List<BasinElement> list, boolean resetFlags, RunVariant variant) {
        // Returns whatever updateFromProject returns, which is 0 on every path.
        return updateFromProject(list, resetFlags, variant);
    }

    /** @return the count of changes for the elements; see countChanges */
    public int countSteps(List<BasinElement> list) {
        return countChanges(list);
    }

    /** @return the count of changes for the elements; see countChanges */
    @SuppressWarnings("unchecked")
    public int getWorkCount(List list) {
        // The unchecked cast is only checked when countChanges reads an element, so a list of
        // other element types fails there rather than here.
        return countChanges((List<BasinElement>) list);
    }

    /** @return the data items of every method; see collectSummary */
    public DataChangeSet getDataChanges() {
        return collectSummary();
    }

    /** @return the modified time of the named subbasin; see getModifiedTimeOf */
    public ZonedDateTime getMetTime(String name) {
        return getModifiedTimeOf(name);
    }

    /** @return the precipitation method; see getPrecipModel */
    public PrecipitationMethod getPrecip() {
        return getPrecipModel();
    }

    /** @return the precipitation method; see getPrecipModel */
    public PrecipitationMethod getPrecipitation() {
        return getPrecipModel();
    }

    /** @return the precipitation method; see getPrecipModel */
    public PrecipitationMethod getPrecipitationMethod() {
        return getPrecipModel();
    }

    /** @return the precipitation method type; see getPrecipMethod */
    public PrecipMethodType getPrecipMethodType() {
        return getPrecipMethod();
    }

    /** @return the temperature method; see getTemperatureModel */
    public AirTemperatureMethod getAirTemperatureMethod() {
        return getTemperatureModel();
    }

    /** @return the evapotranspiration method; see getEvapModel */
    public EvapotranspirationMethod getEvapotranspiration() {
        return getEvapModel();
    }

    /** @return the shortwave method; see getShortwaveModel */
    public ShortwaveMethod getShortwave() {
        return getShortwaveModel();
    }

    /** @return the longwave method; see getLongwaveModel */
    public LongwaveRadiationController getLongwave() {
        return getLongwaveModel();
    }

    /** @return the snow controller; see getSnowModel */
    @Deprecated(since = "4.10")
    public SnowController getSnowData() {
        return getSnowModel();
    }

    /** @return the evapotranspiration components of the stations; see getEvapSeries */
    public List<MetComponent> getEtMethods() {
        return getEvapSeries();
    }

    /** @return the record of the name, or null; see findBasinModel */
    public MetRecord findRecord(String name) {
        return findBasinModel(name);
    }

    /** @return the temperature at a place; see temperatureAt */
    public double getTemperature(SpatialElement element, TimeStep time) {
        return temperatureAt(element, time);
    }

    /** @return true when a method changed its stations; see isDataDirty */
    public boolean hasBasinChanges() {
        return isDataDirty();
    }

    /** @return true when a method needs the subbasins' own data; see hasDataRequired */
    public boolean isPrecipRequired() {
        return hasDataRequired();
    }

    /**
     * @return true once a run has been applied to the model
     */
    public boolean isPrepared() {
        return getProject() != null;
    }

    /**
     * @return the interval of the run the model computes, in minutes, or 0 without a run
     */
    public int getTimeStepMinutes() {
        AbstractComputeRun run = getProject();
        return run == null ? 0 : run.getInterval();
    }

    @Override
    public String toString() {
        // Returns the name field as stored, without the comparator's treatment.
        return name;
    }

    /**
     * Orders by the name comparator; a non-MeteorologicModel argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object rhs) {
        return compareByName((MeteorologicModel)rhs);
    }

}
