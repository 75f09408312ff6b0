package hms.model.forecast;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Basin2;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateType;
import hms.model.text.HmsTextFiles;
import hms.results.ForecastResults;
import hms.util.DateFields;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to model a forecast alternative of a project.
 */
public class ForecastAlternative extends ProjectBase implements
        Comparable<Object> {

    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());

    private String basinModelName;
    private String metModelName;
    private final ReentrantLock lock2 = new ReentrantLock();
    private LocalDateTime timestamp;
    private String alternativeId;
    private String forecastDate;
    private String basinName;
    private String runName;
    private String outputName;
    final ZonalOptimization forecastOptimizer;
    private ModelLink basinLink;
    private ModelLink controlLink;
    private ModelLink baseflowZones;

    private Map<CacheKey, ParameterAdjustment> adjustmentsSecondary;

    private Map<CacheKey, ParameterAdjustment> adjustmentsQuaternary;

    private Map<CacheKey, ParameterAdjustment> reservoirAdjustments;

    private Map<CacheKey, ParameterAdjustment> adjustmentsSixth;

    private Map<CacheKey, ParameterAdjustment> adjustmentsSeventh;

    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> adjustmentsByType;

    private List<BasinElement> elements;

    @Deprecated
    private String legacyName;
    private String currentName;
    private boolean saveSpatialResults;
    private int spatialResultsInterval;

    private BasinModel basinModel;

    private ComputeListener forecastData;
    final List<OutflowTracker> blendingElements;
    private ScheduledRun replaceResults;
    private ProgressTracker projectRef;
    private String forecastFilePath;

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
                setAutoSave(false);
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
        Basin2 basinProxy = DataStore.getProject().getBasinProxy(basinModelName);
        if (basinProxy != null) {
            ZonedDateTime basinTime = basinProxy.getLastModified();
            if (basinTime.isAfter(time)) {
                time = basinTime;
            }
        }
        MetFile metProxy = DataStore.getProject().getMetProxy(metModelName);
        if (metProxy != null) {
            ZonedDateTime metTime = metProxy.getLastModified();
            if (metTime.isAfter(time)) {
                time = metTime;
            }
        }
        return time;
    }

    private void parseAlternative(List<ParameterLine> data, String baseDir, HashMap<String, String> fileMap) {
        // Notifications stay off while the fields are set one by one. They are turned back on only
        // after initialize and log file naming, before results are cleared.
        setNotifyEnabled(false);
        DateFields startFields = DateFields.create();
        DateFields endFields = DateFields.create();
        DateFields forecastFields = DateFields.create();
        super.readCommonFields(data);
        List<ParameterLine> blendingLines = new ArrayList<>();
        boolean inBlending = false;
        BlendingElement blendingElement = null;
        List<ParameterLine> baseflowLines = new ArrayList<>();
        boolean inBaseflow = false;
        InitialBaseflow baseflow = null;
        List<ParameterLine> reachLines = new ArrayList<>();
        boolean inReach = false;
        InitialReachOutflow reachOutflow = null;
        List<ParameterLine> reservoirLines = new ArrayList<>();
        boolean inReservoir = false;
        ReservoirAdjustment reservoir = null;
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
                setLogFileName(pl.value);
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
                setInputDssFile(StringUtil.toAbsolutePath(projectDir, StringUtil.resolveBaseDir(pl.value, baseDir)));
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
                    setDssFileName(dssName);
                } else {
                    String projectDir = "";
                    try {
                        projectDir = DataStore.getProject().projectDirectory();
                    } catch (NullPointerException ex) {
                        Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                    }
                    setDssFileName(StringUtil.toAbsolutePath(projectDir, StringUtil.resolveBaseDir(pl.value, baseDir)));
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
                setSaveStateType(SaveStateType.fromName(pl.value));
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
                setReservoirReleaseOption(ReservoirReleaseOption.fromName(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("LossRateZoneConfigurationName")) {
                setLossRateZoneConfiguration(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("TransformZoneConfigurationName")) {
                setTransformZoneConfiguration(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("BaseflowZoneConfigurationName")) {
                setBaseflowZoneConfiguration(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("RoutingZoneConfigurationName")) {
                setRoutingZoneConfiguration(pl.value);
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SnowZoneConfigurationName")) {
                setSnowZoneConfiguration(pl.value);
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
                forecastOptimizer.addLink(getName(), optimizationLink, zoneConfiguration, timeWindowsLinked);
                optimizationLink = "";
                zoneConfiguration = "";
                timeWindowsLinked = false;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("Time-SeriesOutput")) {
                setOutputControl(OutputControl.fromName(pl.value));
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("SpatialVariableType")) {
                // The whole line list is passed, not only the lines that follow this key.
                getSpatialVariables().read(data);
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
                baseflow = getInitialBaseflow(pl.value);
                baseflowLines.clear();
                inBaseflow = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndInitialBaseflow")) {
                if (baseflow != null) {
                    baseflowLines.add(pl);
                    baseflow.read(baseflowLines);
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
                reachOutflow = getInitialReachOutflow(pl.value);
                reachLines.clear();
                inReach = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndInitialReachOutflow")) {
                if (reachOutflow != null) {
                    reachLines.add(pl);
                    reachOutflow.read(reachLines);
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
                reservoir = getReservoirAdjustment(pl.value);
                reservoirLines.clear();
                inReservoir = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndReservoirAdjustment")) {
                if (reservoir != null) {
                    reservoirLines.add(pl);
                    reservoir.read(reservoirLines);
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
                    soilAdjustment.read(soilLines);
                    // Global and per-element soil moisture adjustments are stored through
                    // different setters.
                    if (soilAdjustment.isGlobal()) {
                        setGlobalSoilMoisture(soilAdjustment);
                    } else {
                        addSoilMoistureAdjustment(soilAdjustment);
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
                blendingElement = new BlendingElement(pl.value, this);
                blendingLines.clear();
                inBlending = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndBlendingElement")) {
                BasinModel basin = getBasinModel();
                // only keep blending elements that exist in the basin model
                if (basin != null && basin.getElement(blendingElement.getElementName()) != null) {
                    blendingLines.add(pl);
                    blendingElement.read(blendingLines);
                    addBlendingElement(blendingElement);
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
                variant.setName(pl.value);
                variantLines.clear();
                inVariant = true;
                pl.done = true;
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndSimulationVariant")) {
                variantLines.add(pl);
                variant.read(variantLines, baseDir, fileMap);
                addRunVariant(variant);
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
                            adjustment = new BoundedAdjustment(this);
                        } else {
                            adjustment = new ParameterAdjustment(this);
                        }
                        adjustment.setName(adjustmentName);
                        adjustment.read(adjustmentLines);
                        if (adjustment.isElementBased()) {
                            try {
                                // An element-based adjustment is kept only when isApplicable
                                // accepts it for its element in basinModel. When basinModel is
                                // null, the NullPointerException drops just this adjustment.
                                if (isApplicable(adjustment, basinModel.getElement(adjustment.getElementName()))) {
                                    // The key is adjustment name, target type and target name. A
                                    // later block with the same three values replaces the earlier
                                    // entry.
                                    adjustmentMap.put(new CacheKey(adjustmentName, adjustment.getTarget().getType(),
                                            adjustment.getTarget().getName()), adjustment);
                                }
                            } catch (NullPointerException ex) {
                                // adjustment skipped
                            }
                        } else {
                            adjustmentMap.put(new CacheKey(adjustmentName, adjustment.getTarget().getType(),
                                    adjustment.getTarget().getName()), adjustment);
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
            for (Map.Entry<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> entry : getAdjustmentMaps().entrySet()) {
                // The opening key is the adjustment kind followed by "Adjustment", normalized. The
                // same tag is kept so that the matching close is "End" plus this tag.
                String tag = StringUtil.normalizeKey(new StringBuffer(entry.getKey() + "Adjustment"));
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
                    adjustmentMap = getAdjustmentMaps().get(kind);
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
        initialize();
        if (getLogFileName() == null || getLogFileName().length() < 1) {
            createLogFileName();
        }
        setNotifyEnabled(true);
        // Stored results are kept only when the DSS file and the matching results file both exist.
        // Each run variant is checked against its own results file.
        boolean dssReady = dssFileExists(getDssFileName());
        File resultsFile = new File(ForecastResults.getResultsFileName(getName(), "", true));
        if (!dssReady || !resultsFile.exists()) {
            clearResults();
        }
        for (RunVariant runVariant : getRunVariants()) {
            File variantFile = new File(ForecastResults.getResultsFileName(getName(), runVariant.getName(), true));
            if (dssReady && variantFile.exists()) {
                continue;
            }
            runVariant.clearResults();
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
            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setStartTime(d);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }
            // Of the propagate methods, only a start time change resets baseflow states.
            resetBaseflowStates();
        }
    }

    private void propagateEndTime(LocalDateTime d) {

        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setEndTime(d);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }

    private void propagateForecastTime(LocalDateTime d) {
        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setCreatedTime(d);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }

    private void propagateInterval(int interval) {
        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setCount(interval);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }

    private void propagateTimeZone(TimeZone z) {
        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setTimeZone(z);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }

    private void propagateVersion(String v) {
        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setTitle(v);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }

    private void propagateDescription(String v) {
        if (setLastModified((ZonedDateTime)null)) {

            for (ProjectListener event : copyListeners()) {
                try {
                    NoOpListener e = (NoOpListener) event;
                    e.setComment(v);
                } catch (ClassCastException ex) {
                    // not a forecast listener
                }
            }

        }
    }
}
