package hms.model.frequency;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.stringContainer;
import hec.io.PairedDataContainer;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.SimulationMessageProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SeriesType;
import hms.model.data.SpatialVariable;
import hms.model.data.results.SummaryStatistic;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ComputeType;
import hms.model.project.SaveStateType;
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
import hms.results.FrequencyDataSet;
import hms.results.ResultData;
import hms.results.cache.AllFrequencyResultsManager;
import hms.results.cache.FrequencyResultsManager;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.basin.task.GarbageCollectTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a Frequency Analysis.
 */
public class FrequencyAnalysis extends ProjectBase
        implements Comparable
{
    private static final Logger logger = Logger.getLogger(FrequencyAnalysis.class.getName());

    //region FrequencyAnalysis Variables
    /**
     * Frequency Analysis name
     */
    private String name;

    /**
     * Frequency Analysis description
     */
    private String description;

    /**
     * Name of basin model associated with this frequency analysis
     */
    private String basinName;

    /**
     * Name of met model associated with this frequency analysis
     */
    private String metName;

    /**
     * Recursive lock protecting shared variables
     */
    private final ReentrantLock nameLock = new ReentrantLock();
    /**
     * Number of analysis ordinates
     */
    private int ordinateCount;
    /**
     * Lock protecting list of elements
     */
    private final ReentrantLock listLock;
    /**
     * List of analysis points (tasks)
     */
    private final List<AnalysisPoint> elements;
    /**
     * Save state settings that define how state will be saved
     * (for example, save times, interval, interpolate, etc...)
     */
    private final SaveStateSettings settings;
    /**
     * Time window information (start, end, interval, time zone)
     */
    private TimeWindow timeWindow;
    /**
     * How elements should be selected when computing and saving results
     */
    private OutputControl selectionMode;
    /**
     * Flag indicating whether this Frequency Analysis has been computed
     */
    private boolean computed;
    /**
     * FrequencyAnalysis state
     */
    private int state;

    /**
     * Log file associated with this frequency analysis
     */
    private String logFileName;

    /**
     * version number for this frequency analysis
     */
    private String version;

    /**
     * Flag that indicates if saving is enabled.
     */
    private boolean saveEnabled;

    /**
     * Filename for DSS file containing output from this frequency analysis.
     */
    private String dssFileName;

    /**
     * Typecode for this computation.
     */
    private String typeCode;

    /**
     * Manager of all model element data stored for this model
     * Protected against parallel access.
     */
    private ComputeFileWriter computation;

    /**
     * Frequency Analysis data store
     */
    private FrequencyDataSet dataStore;

    /**
     * Lock protecting compute file
     */
    private final ReentrantLock computeLock;

    /**
     * Proxy of the met model used by this frequency analysis.
     */
    private MetFile metProxy;

    private MeteorologicModel metModel;

    private BasinProxy basinProxy;
    private BasinModel basinModel;

    private ComputeSession activeSession;

    /**
     * Tracks progress during a compute.
     */
    private ProgressTracker progress;

    //endregion

    //region FrequencyAnalysis Construction

    /**
     * Constructor.
     *
     * @param n Frequency analysis name
     */
    public FrequencyAnalysis(String n)
    {
        name = n;
        description = "";
        basinName = "";
        metName = "";
        resolveDssFile(n);
        initLogFile();
        listLock = new ReentrantLock();
        selectionMode = OutputControl.ALL;
        elements = new ArrayList<>();

        TimeZone tz = DataStore.getProject().projectTimeZone();
        timeWindow = new TimeWindow(tz);

        settings = new SaveStateSettings();
        settings.setRatioType(ComputeMode.DEFAULT);
        settings.setUseFlowRatioForSources(false);
        settings.setUseFlowRatioForSubbasins(false);
        settings.setSaveStateType(SaveStateType.NONE);

        computed = false;

        computation = null;
        dataStore = null;
        computeLock = new ReentrantLock();

        this.metProxy = null;
        this.metModel = null;
        this.basinProxy = null;
        this.basinModel = null;

        typeCode = "FA";
        logFileName = "";
        saveEnabled = true;
    }

    /**
     * Constructor.
     *
     * This constructor is used to copy the given frequency analysis.
     *
     * @param source Frequency analysis to copy
     * @param s      New name for copied frequency analysis
     */
    public FrequencyAnalysis(FrequencyAnalysis source, String s)
    {
        super(source);

        name = s;
        description = source.getDescription();
        resolveDssFile(name);
        metModel = null;
        metProxy = loadMetProxy(source.getMetName());
        metName = "";
        if (source.getMetName() != null && !source.getMetName().isEmpty()) {
            // Names are first set to empty and then applied through the setter. Because that is
            // always a change, listeners are notified and the setter's side effects run.
            setMetName(source.getMetName());
        }
        basinModel = null;
        basinProxy = loadBasinProxy(source.getBasinName());
        basinName = "";
        if (source.getBasinName() != null && !source.getBasinName().isEmpty()) {
            setBasinName(source.getBasinName());
        }
        selectionMode = source.getSelectionMode();

        listLock = new ReentrantLock();
        // The ordinate count is copied from the source's list size. Each ordinate is cloned and
        // bound to the new analysis.
        ordinateCount = source.getElementCount();
        elements = new ArrayList<>();
        for (int i = 0; i < ordinateCount; ++i) {
            AnalysisPoint point = source.getElements().get(i);
            elements.add(new AnalysisPoint(point, this));
        }

        typeCode = source.getTypeCode();
        timeWindow = new TimeWindow(source.getTimeWindow());
        settings = new SaveStateSettings(source.getSettings());
        progress = null;

        computation = null;
        dataStore = null;
        computeLock = new ReentrantLock();
        // The log name is derived from the new name.
        logFileName = initLogFile();

        saveEnabled = true;
    }

    //endregion

    //region Destructor

    /**
     * Resolves the absolute name of the DSS file that stores computation output,
     * creating the file if it does not exist.
     *
     * @param n Frequency analysis name.
     *
     * @return Absolute DSS File Name for this frequency analysis.
     */
    private String resolveDssFile(String n)
    {
        try {
            dssFileName = "";

            String fileName = StringUtil.withExtension(n, ".dss");
            dssFileName = StringUtil.joinPath(DataStore.getProject().projectDirectory(), fileName);
        } catch (NullPointerException npe) {
            logger.log(Level.SEVERE, npe, npe::getMessage);
            try {
                dssFileName = DataStore.getProject().projectDSSFileName();
            } catch (NullPointerException ne2) {
                logger.log(Level.SEVERE, ne2, ne2::getMessage);
            }
        }

        // Opening and closing a data manager creates the DSS file when it is missing.
        if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
            // This will create the dss file
            HecDataManager manager = new HecDataManager(dssFileName);
            manager.close();
        }

        return dssFileName;
    }

    /**
     * Closes all data members in this frequency analysis.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        stringContainer container = new stringContainer();
        // The name is cleaned the same way the library stores it, so the existence check and the
        // close use the same key.
        HecDataManager.cleanDSSFileName(getDssFileName(), container);
        if (HecDataManager.doesDSSFileExist(container.toString())) {
            HecDataManager manager = new HecDataManager(container.toString());
            manager.closeDSSFile();
        }

        releaseMet();
        releaseBasin();
        basinProxy = null;
        progress = null;
        dataStore = null;
        computation = null;

        // Ordinates are disposed last, after the models and stores are dropped.
        for (AnalysisPoint point : elements) {
            point.dispose();
        }
    }

    //endregion

    //region Name

    /**
     * Gets name of this frequency analysis.
     *
     * @return Frequency analysis name.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Sets name of this frequency analysis.
     *
     * @param n New name for frequency analysis.
     */
    public synchronized void setName(String n)
    {
        // Renaming deletes the analysis, log and data files under the old name. New log and DSS
        // file names are then derived from the new name.
        if (DataPaths.nameComparator().equals(name, n)) {
            // No change in name.
            return;
        }
        // Delete any old files.
        List<String> fileNames = new ArrayList<>(3);
        fileNames.add(getAnalysisFilePath());
        fileNames.add(DataPaths.getWorkingDirectory() + File.separator + getLogFileName());
        // getDataStore creates the store if it does not exist yet.
        fileNames.add(DataPaths.getWorkingDirectory() + File.separator + getDataSet().getFileName());
        for (String delFile : fileNames) {
            if (delFile == null) {
                // Sanity check.
                continue;
            }
            Path p = Paths.get(delFile);
            if (Files.isRegularFile(p)) {
                // Only delete file if it exists.
                try {
                    Files.deleteIfExists(p);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        String lastName = name;
        name = n;
        setLogFileName("");
        initLogFile();
        resolveDssFile(name);

        notifyChange(lastName, name);
    }

    //endregion

    //region Description
    /**
     * Gets description of this frequency analysis.
     *
     * @return Description of this frequency analysis.
     */
    public synchronized String getDescription()
    {
        return description;
    }

    /**
     * Sets description of this frequency analysis.
     *
     * @param s Description of this frequency analysis.
     */
    public synchronized void setDescription(String s)
    {
        if (DataPaths.nameComparator().equals(description, s)) {
            // No change in description
            return;
        }

        this.description = s;

        // No change in model state, only notify of new description.
        notifyStatus(this.description);
    }

    //endregion

    //region Model Type
    /**
     * Gets this model's type.
     *
     * @return Frequency analysis model type.
     */
    @Override
    public ComputeType getComputeType()
    {
        return ComputeType.FREQUENCY_ANALYSIS;
    }
    //endregion

    //region Basin Model Name

    /**
     * Gets name of associated basin model.
     *
     * @return Name of associated basin model.
     */
    @Override
    public String getBasinName()
    {
        return getBasinNameLocked();
    }

    /**
     * Gets name of associated basin model while holding the lock.
     *
     * @return Name of associated basin model.
     */
    public String getBasinNameLocked()
    {
        nameLock.lock();
        try {
            return this.basinName;
        } finally {
            nameLock.unlock();
        }
    }

    /**
     * Sets name of associated basin model.
     *
     * @param newName Basin name.
     */
    @Override
    public void setBasinName(String newName)
    {
        // Listeners are notified only after nameLock is released, so their callbacks never run
        // under the lock. The flag stays false on the no-change return.
        boolean notify = false;
        nameLock.lock();
        try {
            // Null is stored as an empty name, so comparisons never see null.
            if (null == newName) {
                newName = "";
            }
            if (DataPaths.nameComparator().equals(this.basinName, newName)) {
                // No change in basin.
                return;
            }
            this.basinName = newName;
            // The proxy is reloaded first, so setBasin sees the proxy for the new name.
            loadBasinProxy(this.basinName);
            setBasin(basinName);
            notify = true;
        } finally {
            nameLock.unlock();
            if (notify) {
                notifyBasinChanged(this.basinName);
            }
        }
    }

    //endregion

    //region Basin Handling
    /**
     * Loads and gets associated basin model.
     *
     * @param s Name of associated basin model.
     *
     * @return Associated basin model.
     */
    public BasinModel loadBasinModel(String s)
    {
        // The model is acquired once and cached. Later calls return the same model until
        // releaseBasin clears it.
        if (null == this.basinModel) {
            BasinProxy proxy = ensureBasinProxy(s);
            if (null != proxy) {
                this.basinModel = proxy.acquire();
            }
        }
        return this.basinModel;
    }

    /**
     * Releases the basin model associated with this project.
     */
    public void releaseBasin()
    {
        // The proxy is released only when a model was actually acquired, so acquire and release
        // stay paired.
        if (null != basinProxy && null != basinModel) {
            basinProxy.release();
            basinModel = null;
        }
    }

    /**
     * Ensures the basin proxy object is created.
     *
     * @param s Name of basin model.
     * @return Basin proxy object.
     */
    private BasinProxy ensureBasinProxy(String s)
    {
        if (null == basinProxy) {
            basinProxy = loadBasinProxy(s);
        }
        return basinProxy;
    }

    /**
     * Loads and instantiates the basin proxy object.
     *
     * @param s Name of basin model.
     * @return Basin proxy object.
     */
    private BasinProxy loadBasinProxy(String s)
    {
        // An existing proxy is kept when the name matches. A different name releases the old model
        // and drops the old proxy. An empty or null name leaves no proxy.
        if (null != basinProxy) {
            String proxyName = basinProxy.readName();
            if (DataPaths.nameComparator().equals(s, proxyName)) {
                // Already loaded.
                return basinProxy;
            }
            // Name of basin has changed, make sure its model is unloaded.
            if (null != basinModel) {
                releaseBasin();
            }
            // Unload the old proxy.
            basinProxy = null;
        }
        if (null != s && s.length() > 0) {
            basinProxy = DataStore.getProject().getBasinProxy(s);
        }
        return basinProxy;
    }
    //endregion

    //region Met Model Name

    /**
     * Gets name of associated met model.
     *
     * @return Name of associated met model.
     */
    @Override
    public String getMetName()
    {
        return getMetNameLocked();
    }

    /**
     * Gets name of associated met model while holding the lock.
     *
     * @return Name of associated met model.
     */
    public String getMetNameLocked()
    {
        nameLock.lock();
        try {
            return this.metName;
        } finally {
            nameLock.unlock();
        }
    }

    /**
     * Sets name of associated met model.
     *
     * @param newName Met model name.
     */
    public void setMetName(String newName)
    {
        boolean notify = false;
        nameLock.lock();
        try {
            if (null == newName) {
                newName = "";
            }
            if (DataPaths.nameComparator().equals(this.metName, newName)) {
                // No change
                return;
            }
            this.metName = newName;
            setMet(metName);
            notify = true;
        } finally {
            nameLock.unlock();
            if (notify) {
                notifyMetChanged(this.metName);
            }
        }
    }
    //endregion

    //region Met Handling
    /**
     * Loads and gets associated met model.
     *
     * @param s Name of associated met model.
     *
     * @return Associated met model.
     */
    public MeteorologicModel getMetModel(String s)
    {
        // The model is acquired once and cached until releaseMet clears it.
        if (null == this.metModel) {
            MetFile proxy = ensureMetProxy(s);
            if (null != proxy) {
                metModel = proxy.acquireModel();
            }
        }
        return this.metModel;
    }

    /**
     * Releases the met model associated with this project.
     */
    private void releaseMet()
    {
        if (null != metModel && null != metProxy) {
            metProxy.release();
            metModel = null;
        }
    }

    /**
     * Ensures the met proxy object is created.
     *
     * @param s Name of met model.
     * @return Met proxy object.
     */
    private MetFile ensureMetProxy(String s)
    {
        if (null == metProxy) {
            metProxy = loadMetProxy(s);
        }
        return metProxy;
    }

    /**
     * Loads and instantiates the met proxy object.
     *
     * @param s Name of met model.
     * @return Met proxy object.
     */
    private MetFile loadMetProxy(String s)
    {
        // Any current proxy and model are dropped before a reload, without a release call.
        if (null != metProxy) {
            metProxy = null;
            metModel = null;
        }
        if (null != s && s.length() > 0) {
            metProxy = DataStore.getProject().getMetProxy(s);
        }
        return metProxy;
    }
    //endregion

    //region Type Code
    /**
     * Gets the typecode for this Frequency Analysis.
     *
     * @return the frequency analysis typecode
     */
    public String getTypeCode()
    {
        return typeCode;
    }

    /**
     * Gets the debug label prefix for the frequency analysis.  Normally
     * it is the typecode and a colon (:)
     *
     * @return string containing the debug label prefix.
     */
    protected String getLabelPrefix()
    {
        return "FA:";
    }

    /**
     * Sets the typecode for this Frequency Analysis.
     *
     * @param s The new FA typecode.
     */
    public void setTypeCode(String s)
    {
        typeCode = s;
    }

    //endregion

    //region Output DSS File
    /**
     * Gets the name of DSS file to store computation output.
     *
     * @return DSS Filename of DSS file containing computed result data.
     */
    @Override
    public String getDssFileName()
    {
        return dssFileName;
    }

    /**
     * Sets the name of DSS file to store computation output.
     *
     * @param v DSS file name.
     */
    public void setDssFileName(String v)
    {
        // The name comparison ignores case. A file that cannot be read or written, which includes
        // a file that does not exist, is replaced by the default DSS file for this analysis.
        if (null != this.dssFileName && this.dssFileName.equalsIgnoreCase(v)) {
            // No change to DSS file name, nothing to do.
            return;
        }
        // Fall back to the default DSS file when the given one cannot be read or written.
        String fileName = StringUtil.resolvePath(v);
        File f = new File(fileName);
        if (!f.canRead() || !f.canWrite()) {
            v = resolveDssFile(name);
        }

        this.dssFileName = v;
        if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
            HecDataManager manager = new HecDataManager(dssFileName);
            manager.close();
        }

        // Any change of output file discards the computed state.
        clearLastExecuted();

        notifyDssFileChanged(this.dssFileName);
    }

    //endregion

    //region Time Window
    /**
     * Gets start time.
     *
     * @return Start time.
     */
    public synchronized LocalDateTime getStartTime()
    {
        return timeWindow.getStart();
    }

    /**
     * Sets start time.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @param time Start time.
     */
    private synchronized void setStartTime(LocalDateTime time)
    {
        if (null != getStartTime() && getStartTime().isEqual(time)) {
            // No change in start time.
            return;
        }
        timeWindow.setStart(time);
        notifyStartTime(getStartTime());
    }

    /**
     * Gets end time.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @return End time.
     */
    private synchronized LocalDateTime getEndTime()
    {
        return timeWindow.getEnd();
    }

    /**
     * Sets end time.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @param time End time.
     */
    private synchronized void setEndTime(LocalDateTime time)
    {
        if (null != getEndTime() && getEndTime().isEqual(time)) {
            // No change in end time.
            return;
        }
        timeWindow.setEnd(time);
        notifyEndTime(getEndTime());
    }

    /**
     * Gets time interval.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @return Time interval.
     */
    public synchronized int getInterval()
    {
        return timeWindow.getInterval();
    }

    /**
     * Sets specified computation time interval.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @param i Computation time interval, minutes.
     */
    public synchronized void setInterval(int i)
    {
        int lastInterval = getInterval();
        if (lastInterval == i) {
            // No change in interval.
            return;
        }
        // Clear old output when computational time step is changed.
        if (lastInterval > 0) {
            clearDssRecords();
        }
        timeWindow.setInterval(i);
        notifyInterval(getInterval());
    }

    /**
     * Gets time zone.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @return Time zone.
     */
    private synchronized TimeZone getTimeZone()
    {
        return timeWindow.getTimeZone();
    }

    /**
     * Sets new time zone.
     * <p>
     * <i>Note delegate to TimeWindow.</i>
     *
     * @param tz New time zone.
     */
    private synchronized void setTimeZone(TimeZone tz)
    {
        TimeZone lastTZ = getTimeZone();
        if (null != lastTZ && lastTZ.equals(tz)) {
            // No change in time zone.
            return;
        }
        timeWindow.setTimeZone(tz);
        notifyTimeZone(getTimeZone());
    }
    //endregion

    //region Accessors
    /**
     * Gets save state settings for this frequency analysis.
     *
     * @return Save state settings for this frequency analysis.
     */
    @Override
    public SaveStateSettings getSettings()
    {
        return settings;
    }

    /**
     * Gets time window for this frequency analysis.
     *
     * @return Time window for this frequency analysis.
     */
    @Override
    public TimeWindow getTimeWindow()
    {
        return timeWindow;
    }

    /**
     * Gets record type for this frequency analysis.
     *
     * @return Frequency analysis record type.
     */
    @Override
    public ComputeMode getComputeMode()
    {
        return ComputeMode.DEFAULT;
    }

    //endregion

    //region Properties Not Implemented
    /**
     * Creates default run parameters for this frequency analysis.
     *
     * @return Run parameters for this frequency analysis.
     */
    @Override
    public ParameterValue getRatio()
    {
        ParameterValue params = new ParameterValue();
        params.setValue(1.0, 0);
        return params;
    }

    /**
     * Flags that output for this frequency analysis is never suppressed.
     *
     * @return Always returns false.
     */
    public boolean isOutputSuppressed()
    {
        return false;
    }

    /**
     * Flags that this frequency analysis does not cache result data.
     *
     * @return Always returns false.
     */
    public boolean isCacheEnabled()
    {
        return false;
    }
    //endregion

    //region Log Filename
    /**
     * Gets the name of the file used to log warnings and errors encountered during a simulation.
     *
     * @return the filename of the error log file.
     */
    public String getLogFileName()
    {
        return logFileName;
    }

    /**
     * Sets the name of the file used to log warnings and errors encountered during a simulation run.
     * Does not notify watchers.
     *
     * @param r Log file name.
     */
    public void setLogFileName(String r)
    {
        if (null != this.logFileName && null != r && DataPaths.nameComparator().equals(this.logFileName, r)) {
            // No change to log file name
            return;
        }
        this.logFileName = r;
    }

    /**
     * Initializes the name of the log file to be associated with this simulation.
     * The first time this method is invoked for a simulation, a new log file
     * is created.  The name of the log file defaults to the simulation name.
     *
     * @return the name of the log file associated with this simulation.
     */
    public String initLogFile()
    {
        // An empty analysis name with no log name returns an empty name and creates no file.
        if (null == logFileName) {
            logFileName = "";
        }

        String s = getName();

        // An existing log name is kept. Only an empty one falls back to the analysis name with
        // ".log".
        String fileName = getLogFileName();
        if (fileName.length() == 0) {
            if (s.length() == 0) {
                return fileName;
            }
            fileName = StringUtil.withExtension(s, ".log");
        }

        // build the fully qualified pathname of the log file.
        String fqn = StringUtil.joinPath(DataPaths.getWorkingDirectory(), fileName);
        File fileObject = new File(fqn);
        // A failure to create the file, or missing read or write access, is reported but does not
        // stop the method. The name is still stored.
        if (!fileObject.exists()) {
            try {
                fileObject.createNewFile();
            } catch (IOException ioe) {
                notifyMessage(15600,
                        new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                logger.log(Level.SEVERE, ioe, ioe::getMessage);
            }
        }
        if (!fileObject.canWrite() || !fileObject.canRead()) {
            notifyMessage(15601,
                    new Object[]{fileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        logFileName = fileName;
        return fileName;
    }

    /**
     * open the log writer at the beginning of a compute process.
     *
     * @return a <code>java.io.PrintWriter</code> to be passed to all code
     * which needs to log warnings and errors, or null if it cannot be opened.
     */
    private PrintWriter openLogWriter()
    {
        PrintWriter pw = null;
        String s = initLogFile();
        String fqn = StringUtil.joinPath(DataPaths.getWorkingDirectory(), s);
        File fileObject = new File(fqn);
        try {
            // FileWriter truncates the log, so each compute starts a fresh log. Null is returned
            // if the file cannot be opened.
            pw = new PrintWriter(new FileWriter(fileObject));
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return pw;
    }

    /**
     * Reads the log file and returns the contents as a string collection
     *
     * @return the contents of the log file as a collection of strings.
     */
    public List<String> readLogLines()
    {
        List<String> s = null;
        // Returns null, not an empty list, when no log file name is set.
        if (getLogFileName().length() > 0) {
            s = StringUtil.readLines(DataPaths.getWorkingDirectory(), getLogFileName());
        }
        return s;
    }

    //endregion

    //region Locking, Last Compute Time
    /**
     * Gets a value indicating if this frequency analysis is locked against
     * modification.
     *
     * @return Always returns false.
     */
    public boolean isLocked()
    {
        return false;
    }

    //endregion

    //region Labels
    /**
     * Gets the units label of this frequency analysis.
     *
     * @return Empty string since frequency analysis does not need units label.
     */
    public String getUnitsLabel()
    {
        return "";
    }

    /**
     * Gets the time label of this frequency analysis.
     *
     * @return Empty string since frequency analysis does not need time label.
     */
    public String getTimeLabel()
    {
        return "";
    }

    //endregion

    //region Unimplemented Methods
    /**
     * Gets source label for this frequency analysis
     *
     * @return source label (blank for frequency analysis)
     */
    public String getSourceLabel()
    {
        return "";
    }

    /**
     * Flags that this frequency analysis does not have paired result data.
     *
     * @return Always returns false
     */
    public boolean isPaired()
    {
        return false;
    }

    /**
     * Gets time of last compute for this frequency analysis.
     *
     * @return Always returns null in this case.
     */
    public LocalDateTime getLastComputeTime()
    {
        return null;
    }

    /**
     * Gets parent model flag for this frequency analysis.
     *
     * @return Always throws an error.
     */
    public SaveStateType getParentModel()
    {
        throw new UnsupportedOperationException();
    }

    //endregion

    /**
     * Gets the watershed label of this frequency analysis.
     *
     * @return Empty string since frequency analysis does not need watershed label.
     */
    public String getWatershedLabel()
    {
        return "";
    }

    /**
     * Creates a RunVariant summary for this frequency analysis.
     *
     * @return A RunVariant summary.
     */
    @Override
    public RunVariant getRunVariant()
    {
        RunVariant l = new RunVariant();
        l.setDataVariantName("");
        l.setOutputFPart(getTypeCode());
        return l;
    }

    /**
     * Gets collection of data items for this frequency analysis.
     *
     * @return Always returns an empty collection.
     */
    @Override
    public Collection<SpatialVariable> getSpatialVariables()
    {
        return Collections.emptyList();
    }

    //region Compute Management
    //___________________________________________________________________________//
    //
    // Compute
    //___________________________________________________________________________//

    /**
     * Gets the data store for this frequency analysis, creating it if needed.
     *
     * @return Data store for this frequency analysis.
     */
    public synchronized FrequencyDataSet getDataSet()
    {
        // The data store is created lazily under computeLock. clearLastExecuted disposes it under
        // the same lock.
        computeLock.lock();
        try {
            if (null == dataStore) {
                dataStore = new FrequencyDataSet(this);
            }
            return dataStore;
        } finally {
            computeLock.unlock();
        }
    }

    /**
     * Gets a value indicating if this frequency analysis has been computed.
     *
     * @return the state of the computed flag for this frequency analysis.
     */
    public boolean isComputed()
    {
        return computed;
    }

    /**
     * Creates a compute file object for this frequency analysis
     *
     * @param i Parent run for this compute object.
     */
    @Override
    public ComputeFileWriter createWriter(AbstractComputeRun i)
    {
        computeLock.lock();
        try {
            computation = new ComputeFileWriter(this, i);
            return computation;
        } finally {
            computeLock.unlock();
        }
    }

    /**
     * Gets the compute object, creating it if it does not exist yet.
     *
     * @return reference to the compute object
     */
    @Override
    public ComputeFileWriter createRecorder(AbstractComputeRun i)
    {
        // The lock is reentrant, so createWriter can lock it again from inside this block.
        computeLock.lock();
        try {
            if (computation == null) {
                computation = createWriter(i);
            }
            return computation;
        } finally {
            computeLock.unlock();
        }
    }

    /**
     * Gets the compute object for updating.  It assumes the compute object
     * has already been created.
     *
     * @return reference to the compute object
     */
    @Override
    public ComputeFileWriter getFileWriter()
    {
        computeLock.lock();
        try {
            return computation;
        } finally {
            computeLock.unlock();
        }
    }

    //endregion

    //region State Housekeeping

    /**
     * Get the current state of this model.
     *
     * @return Results model state.
     */
    public int getState()
    {
        return state;
    }

    /**
     * Get the selection mode of this model.
     *
     * @return Selection mode.
     */
    public OutputControl getSelectionMode()
    {
        return selectionMode;
    }

    /**
     * Set the selection mode of this model.
     *
     * @param selectMode Selection mode.
     */
    public void setSelectionMode(OutputControl selectMode)
    {
        if (selectionMode.equals(selectMode)) {
            // No change in selection mode.
            return;
        }
        selectionMode = selectMode;
        // The result writer must already exist before the selection mode can change.
        getResultWriter().setSelection(selectionMode);
        notifySelectionMode(selectionMode);
    }

    //endregion

    //region Comparing FrequencyAnalysis
    /**
     * Compares this object with the specified object for order.
     *
     * @param other The frequency analysis to be compared.
     *
     * @return Negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     */
    public int compareByName(FrequencyAnalysis other)
    {
        String myName = getName();
        String theirName = other.getName();
        return DataPaths.nameComparator().compare(myName, theirName);
    }

    /**
     * Checks for frequency analysis equality
     *
     * @return True if frequency analysis names are the same.
     */
    @Override
    public boolean equals(Object other)
    {
        if (null == other) {
            return false;
        }
        if (other instanceof FrequencyAnalysis) {
            FrequencyAnalysis analysis = (FrequencyAnalysis) other;
            // Equality uses the project name comparator only. hashCode is not overridden in this
            // class.
            return DataPaths.nameComparator().equals(name, analysis.name);
        }
        return false;
    }

    //endregion

    //region Element Management
    /**
     * Removes the specified ordinate from this frequency analysis.
     *
     * @param point Ordinate to remove.
     * @return True if the ordinate was found and removed.
     */
    public boolean removeElement(AnalysisPoint point)
    {
        // The match is searched in a snapshot, but the removal uses the live list. Matching is by
        // ordinate name, not object identity.
        List<AnalysisPoint> myElements = getElements();

        notifyElementRemoving(point);

        int index = -1;
        boolean found = false;
        for (int i = 0; i < myElements.size(); ++i) {
            AnalysisPoint candidate = myElements.get(i);
            if (DataPaths.nameComparator().compare(candidate.getOrdinateName(), point.getOrdinateName()) == 0) {
                found = true;
                index = i;
                break;
            }
        }

        if (found) {
            elements.remove(index);
            notifyElementRemoved(point);
            notifyOrdinateCount(getElementCount());
        }

        // The given point is disposed even if no matching ordinate was found.
        point.dispose();

        return found;
    }

    /**
     * Gets elements for this frequency analysis.
     *
     * @return A collection of elements for this frequency analysis.
     */
    public List<AnalysisPoint> getElements()
    {
        listLock.lock();
        try {
            // Callers get a copy, so iterating it needs no lock and is unaffected by later adds or
            // removes.
            return new ArrayList<>(elements);
        } finally {
            listLock.unlock();
        }

    }

    /**
     * Finds the AnalysisPoint for the given element name/aep name.
     *
     * @param elementName The name of the AnalysisPoint to find.
     * @param aepName     The AEP label of the AnalysisPoint to find.
     *
     * @return the matching AnalysisPoint, or null.
     */
    public AnalysisPoint findElementByPair(String elementName, String aepName)
    {
        AnalysisPoint foundEle = null;
        listLock.lock();
        try {
            for (AnalysisPoint e : elements) {
                // Both the element name and the AEP label must match.
                if (DataPaths.nameComparator().compare(elementName, e.getElementName()) == 0 &&
                        DataPaths.nameComparator().compare(aepName, e.getAep()) == 0) {
                    foundEle = e;
                    break;
                }
            }
            return foundEle;
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Finds the AnalysisPoint
     *
     * @param eleName The ordinate name of the AnalysisPoint to find.
     *
     * @return the AnalysisPoint ordinate element.
     */
    public AnalysisPoint findElementByName(String eleName)
    {
        AnalysisPoint foundEle = null;
        listLock.lock();
        try {
            for (AnalysisPoint e : elements) {
                if (DataPaths.nameComparator().compare(eleName, e.getOrdinateName()) == 0) {
                    foundEle = e;
                    break;
                }
            }
            return foundEle;
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Adds specified Ordinate to this frequency analysis.
     *
     * @param point Ordinate to add to this frequency analysis.
     */
    public void addElement(AnalysisPoint point)
    {
        // Added without listLock.
        elements.add(point);
        notifyElementAdded(point);
        notifyOrdinateCount(getElementCount());
    }

    /**
     * Gets number of elements in this frequency analysis.
     *
     * @return Number of elements in this frequency analysis
     */
    public int getElementCount()
    {
        if (null != elements) {
            return elements.size();
        }
        return 0;
    }

    /**
     * Sets ordinate count
     *
     * @param j Ordinate count
     */
    public synchronized void setOrdinateCount(int j)
    {
        // Listeners receive the list size, not the stored count.
        if (ordinateCount == j) {
            return;
        }
        ordinateCount = j;
        notifyOrdinateCount(getElementCount());
    }

    /**
     * This method is called when an element is changed and the changes must be
     * propagated to any dependent elements.
     *
     * @param originalName Original element name.
     * @param newName      New element name.
     */
    public void updateElementParams(String originalName, String newName)
    {
        FrequencyDataSet v = getDataSet();
        v.clearElement(originalName);

        if (v.isModified()) {
            v.save();
        }

        // An empty new name means the element was deleted, so every ordinate using it is removed.
        if (newName.length() == 0) {
            removeElementsNamed(originalName);
            return;
        }

        List<AnalysisPoint> myElements = getElements();
        for (AnalysisPoint k : myElements) {
            if (DataPaths.nameComparator().compare(k.getElementName(), originalName) == 0) {
                k.renameElement(originalName, newName);
            }
        }
    }

    /**
     * Removes any elements with the given name from the model.
     *
     * @param elemName the name of the element
     */
    private void removeElementsNamed(String elemName)
    {
        List<AnalysisPoint> myElements = getElements();
        // Removal goes through a second copy, so removeElement can modify the live list while the
        // loop runs.
        List<AnalysisPoint> elemCopy = new ArrayList<>(myElements);
        for (AnalysisPoint point : elemCopy) {
            if (DataPaths.nameComparator().compare(point.getElementName(), elemName) == 0) {
                removeElement(point);
            }
        }
    }

    //endregion

    //region Listener Notify Wrappers
    /**
     * Gets listeners for frequency analysis.
     *
     * @return List of listeners.
     */
    private List<AnalysisListener> getFrequencyListeners()
    {
        List<AnalysisListener> result = new ArrayList<>();
        for (ProjectListener listener : copyListeners()) {
            if (listener instanceof AnalysisListener) {
                result.add((AnalysisListener) listener);
            }
        }
        return result;
    }

    //endregion

    //region FrequencyAnalysis Notification
    /**
     * Notifies listeners that the selection mode has changed.
     *
     * @param mode Selection mode.
     */
    private void notifySelectionMode(OutputControl mode)
    {
        // Listeners are notified only when setLastModified returns true. While events are disabled
        // during parsing, these notifications are therefore skipped.
        if (setLastModified((ZonedDateTime) null)) {
            for (AnalysisListener analysisListener : getFrequencyListeners()) {
                analysisListener.selectionModeChanged(mode);
            }
        }
    }

    /**
     * Notifies listeners of basin change.
     *
     * @param s New basin name.
     */
    private void notifyBasinChanged(String s)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.basinChanged(s);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of met change.
     *
     * @param s New met name.
     */
    private void notifyMetChanged(String s)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.metChanged(s);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of start time change.
     *
     * @param time New start time.
     */
    private void notifyStartTime(LocalDateTime time)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.startTimeChanged(time);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of end time change.
     *
     * @param time New end time.
     */
    private void notifyEndTime(LocalDateTime time)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.endTimeChanged(time);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of interval change.
     *
     * @param i New interval.
     */
    private void notifyInterval(int i)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.intervalChanged(i);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of time zone change.
     *
     * @param tz New time zone.
     */
    private void notifyTimeZone(TimeZone tz)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.timeZoneChanged(tz);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of DSS file change.
     *
     * @param dssFileName New DSS file name.
     */
    private void notifyDssFileChanged(String dssFileName)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.dssFileChanged(dssFileName);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners of ordinate count change.
     *
     * @param i New ordinate count.
     */
    private void notifyOrdinateCount(int i)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.ordinateCountChanged(i);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners that an ordinate is about to be removed.
     *
     * @param point Ordinate to be removed.
     */
    private void notifyElementRemoving(AnalysisPoint point)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.elementRemoving(point);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners that the specified ordinate has been removed.
     *
     * @param point Ordinate removed.
     */
    private void notifyElementRemoved(AnalysisPoint point)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.elementRemoved(point);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    /**
     * Notifies listeners that an ordinate has been added.
     *
     * @param point Ordinate being added.
     */
    private void notifyElementAdded(AnalysisPoint point)
    {
        if (setLastModified((ZonedDateTime) null)) {
            for (ProjectListener listener : copyListeners()) {
                if (listener instanceof AnalysisListener) {
                    try {
                        AnalysisListener analysisListener = (AnalysisListener) listener;
                        analysisListener.elementAdded(point);
                    } catch (ClassCastException cce) {
                        logger.log(Level.SEVERE, cce, cce::getMessage);
                    }
                }
            }
        }
    }

    private void notifyRunStarted(SimulationRun run)
    {
        // Run start and finish notifications bypass setLastModified, so they are delivered even
        // when other events are suppressed.
        for (ProjectListener listener : copyListeners()) {
            if (listener instanceof AnalysisListener) {
                try {
                    AnalysisListener analysisListener = (AnalysisListener) listener;
                    analysisListener.runStarted(run);
                } catch (ClassCastException cce) {
                    logger.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyRunFinished(SimulationRun run, boolean succeeded)
    {
        for (ProjectListener listener : copyListeners()) {
            if (listener instanceof AnalysisListener) {
                try {
                    AnalysisListener analysisListener = (AnalysisListener) listener;
                    analysisListener.runFinished(run, succeeded);
                } catch (ClassCastException cce) {
                    logger.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }
    //endregion

    //region Build Paired Data
    /**
     * Builds the frequency plot paired data.
     */
    public PairedDataContainer buildPairedData()
    {
        List<AnalysisPoint> elements = getElements();

        // An empty C part and UNKNOWN type stay in place when no ordinate is flow or stage.
        String cPart = "";
        SeriesType timeSeriesType = SeriesType.UNKNOWN;
        int code = 0;
        // Keyed by AEP percent, so two ordinates with the same AEP leave only the last one.
        // validate rejects duplicate AEPs before a compute.
        Map<Double, Double> map = new HashMap<>();
        for (AnalysisPoint point : elements) {
            ResultData results = getDataSet().getResults(point.getOrdinateName(), point.getElementName(), point.getAep());

            // Get the unit system code.
            code = results.getUnitSystem();

            if (point.getTimeSeriesType().getType().equals(SeriesType.OUTFLOW)) {
                cPart = DataPaths.getFlowParameter();
                timeSeriesType = SeriesType.OUTFLOW;

                HecDouble hd = (HecDouble) results.getStatistic(SummaryStatistic.OUTFLOW_MAXIMUM).getValue();
                // The AEP label is read as a percent number by taking the text before "%". For
                // example, "1%" becomes 1.0 and "0.2%" becomes 0.2. A label without a leading
                // number makes parseDouble throw.
                map.put(Double.parseDouble((point.getAep().split("%"))[0]), hd.value());
            } else if (point.getTimeSeriesType().getType().equals(SeriesType.STAGE)) {
                cPart = DataPaths.getStageParameter();
                timeSeriesType = SeriesType.STAGE;

                HecDouble hd = (HecDouble) results.getStatistic(SummaryStatistic.STAGE_MAXIMUM).getValue();
                map.put(Double.parseDouble((point.getAep().split("%"))[0]), hd.value());
            }
        }

        // Keys are sorted descending, so the curve runs from frequent to rare events. For example,
        // AEPs 10, 1 and 50 become x ordinates 50, 10, 1.
        List<Double> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        Collections.reverse(keys);

        int numberOrdinates = keys.size();
        double[] data = new double[numberOrdinates];
        double[] independent = new double[numberOrdinates];
        for (int i = 0; i < numberOrdinates; i++) {
            Double key = keys.get(i);
            data[i] = map.get(key);
            independent[i] = key;
        }
        PairedDataContainer pdc = new PairedDataContainer();
        DSSPathname pathname = new DSSPathname();
        pathname.setCPart(cPart);
        String label = Messages.getString("PE3_FrequencyPlotLegend");
        // Requires at least one ordinate; the F part uses the first ordinate's label.
        pathname.setFPart(getLabelPrefix() + getElements().get(0).getOrdinateName() + ":" + label);
        pdc.fullName = pathname.toString();
        pdc.numberOrdinates = numberOrdinates;
        pdc.xOrdinates = independent;
        pdc.yOrdinates = new double[1][];
        pdc.yOrdinates[0] = data;
        pdc.numberCurves = 1;
        pdc.xunits = "Percent";
        pdc.xtype = "PROB";
        pdc.labels = new String[]{label};
        pdc.labelsUsed = true;
        if (timeSeriesType == SeriesType.OUTFLOW) {
            // Code 1 selects English units (cfs, ft). Any other value selects metric units.
            if (code == 1) {
                pdc.yunits = "cfs";
            } else {
                pdc.yunits = "m3/s";
            }
            // Flow is plotted on a log axis and stage on a linear axis. An empty list, or a series
            // type other than flow or stage, gives empty units.
            pdc.ytype = "LOG";
        } else if (timeSeriesType == SeriesType.STAGE) {
            if (code == 1) {
                pdc.yunits = "ft";
            } else {
                pdc.yunits = "m";
            }
            pdc.ytype = "LINEAR";
        } else {
            pdc.yunits = "";
            pdc.ytype = "LINEAR";
        }

        pdc.fileName = getDssFileName();
        return pdc;
    }
    //endregion

    //region File Housekeeping
    /**
     * Clears all compute paired data records.
     */
    public void clearDssRecords()
    {
        // Reads the field list directly, without listLock.
        for (AnalysisPoint point : elements) {
            deleteDssRecords(getLabelPrefix() + point.getElementName() + ":" + point.getAep());
        }
        // Also deletes the frequency-curve record, whose F part uses the first ordinate's name,
        // when there is at least one ordinate.
        if (getElementCount() > 0) {
            deleteDssRecords(getLabelPrefix() + getElements().get(0).getOrdinateName() + ":" + Messages.getString("PE3_FrequencyPlotLegend"));
        }
    }

    private void deleteDssRecords(String fPart)
    {
        HecDataManager manager = new HecDataManager(getDssFileName());
        DSSPathname pathname = new DSSPathname();
        // Every pathname part except F is a wildcard, so all records with the given F part are
        // matched. A null F part becomes "*" and matches every record in the file.
        pathname.setAPart("*");
        pathname.setBPart("*");
        pathname.setCPart("*");
        pathname.setDPart("*");
        pathname.setEPart("*");
        pathname.setFPart(Objects.requireNonNullElse(fPart, "*"));
        String[] recs = manager.getCatalog(false, pathname.toString());
        HecDSSUtilities htm = new HecDSSUtilities();
        htm.setDSSFileName(manager.DSSFileName());

        htm.delete(new Vector<>(List.of(recs)));
        htm.done();
        manager.done();

        // Deleting records also discards the computed state.
        clearLastExecuted();
    }

    /**
     * Deletes the analysis file.
     */
    public void deleteAnalysisFile()
    {
        String filePath = getAnalysisFilePath();
        File freqFile = new File(filePath);
        if (freqFile.exists()) {
            freqFile.delete();
        }
    }

    /**
     * Gets frequency analysis file path.
     *
     * @return Frequency analysis file path.
     */
    public String getAnalysisFilePath()
    {
        String s = StringUtil.withExtension(getName(), ".fac");
        return StringUtil.joinPath(DataPaths.getWorkingDirectory(), s);
    }

    /**
     * Enable or disable save for this frequency analysis.
     *
     * @param enabled Enabled flag.
     */
    public void setSaveEnabled(boolean enabled)
    {
        saveEnabled = enabled;
        if (!saveEnabled) {
            // Disabling save issues the project save message.
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    /**
     * Flags if this frequency analysis should be saved.
     *
     * @return True if saving is enabled, false otherwise.
     */
    public boolean isSaveEnabled()
    {
        return saveEnabled;
    }

    /**
     * Sets software version number of the version under which this
     * frequency analysis was last saved.
     *
     * @param ver software version number of the version under which this
     *            frequency analysis was last saved.
     */
    private void setVersion(String ver)
    {
        version = ver;
    }

    /**
     * Gets software version number of the version under which this
     * frequency analysis was last saved.
     *
     * @return version number under which this frequency analysis was last saved.
     */
    private String getVersion()
    {
        return version;
    }

    /**
     * Saves this frequency analysis.
     *
     * @throws IOException Error saving file.
     */
    protected synchronized void save() throws IOException
    {
        // Saving is skipped silently when disabled, for example after loading a read-only file.
        if (!isSaveEnabled()) {
            return;
        }
        String fileName = this.getAnalysisFilePath();
        writeFile(fileName);
    }

    /**
     * Saves this frequency analysis to the given file.
     *
     * @param filename name of file to save
     * @throws IOException Error writing the file.
     */
    private synchronized void writeFile(String filename) throws IOException
    {
        // Every save stamps the current application version.
        setVersion(AppVersion.getVersionString(3));

        File f = new File(filename);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException ioe) {
                ErrorProcessor.notifyError(100002,
                        new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw ioe;
            }
        }
        // An unwritable file is reported and aborts the save before the file is truncated.
        if (!f.canWrite()) {
            ErrorProcessor.notifyError(100003,
                    new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(
                    15602, new Object[]{filename}));
        }
        try (PrintWriter pw = new PrintWriter(new FileWriter(f))) {
            writeDateTimes(pw);
        } catch (IOException ioe) {
            System.out.println("File IO Exception: " + filename);
            System.out.println(ioe.getMessage());
            ioe.printStackTrace();
            ErrorProcessor.notifyError(100004,
                    new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw ioe;
        }
    }

    /**
     * Writes this frequency analysis, including its ordinates, to a PrintWriter.
     *
     * @param pw The PrintWriter to which the state is written.
     */
    @Override
    public void writeDateTimes(PrintWriter pw)
    {
        pw.println("Frequency Analysis: " + getName());
        pw.println("     Description: " + getDescription());
        pw.println("     Version: " + getVersion());

        if (getLogFileName().length() > 0) {
            pw.println("     Log File: " + getLogFileName());
        }
        if (dssFileName.length() > 0) {

            // The DSS path is written relative to the base directory.
            pw.println("     DSS File: " + StringUtil.relativize(DataPaths.getBaseDirectory(), dssFileName));
        }

        // The base class writes its date-time records between the header and the ordinates.
        super.writeDateTimes(pw);
        pw.println();
        TimeZone tz = getTimeZone();
        if (null != tz) {
            pw.println("     Time Zone ID: " + tz.getID());
        }
        pw.println("     Number of Ordinates: " + getElementCount());
        pw.println();

        // Write ordinates
        List<AnalysisPoint> elements = getElements();
        for (AnalysisPoint r : elements) {
            r.print(pw);
        }
        pw.println();

        pw.println("End Frequency Analysis: " + getName());
    }

    /**
     * Sets the last modified date and time of the project as now (or the
     * specified time) and notifies observers.
     *
     * @param time Last modified date and time of the project.
     *
     * @return True if notified, false if not.
     */
    @Override
    public boolean setLastModified(ZonedDateTime time)
    {
        return super.setLastModified(time);

    }

    //endregion

    //region File Methods
    /**
     * Loads this frequency analysis from the file associated with it.  If no
     * file exists, this method does nothing.
     *
     * @param directory The directory used to resolve relative paths.
     *
     * @throws IOException Input or output error.
     */
    public void loadFromFile(String directory) throws IOException
    {
        String filePath = getAnalysisFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // An unreadable file aborts the load. An unwritable file disables saving and also aborts
        // the load.
        if (!file.canRead()) {
            ErrorProcessor.notifyError(100005,
                    new Object[]{filePath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(
                    15604,
                    new Object[]{filePath}));
        }
        if (!file.canWrite()) {
            setSaveEnabled(false);
            ErrorProcessor.notifyError(100003,
                    new Object[]{filePath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(
                    15602,
                    new Object[]{filePath}));
        }
        // Open reader
        BufferedReader br;
        try {
            br = HmsTextFiles.openReader(file);
        } catch (FileNotFoundException fnfe) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(fnfe.getMessage());
            fnfe.printStackTrace();
            throw fnfe;
        }
        List<ParameterLine> records = new ArrayList<>(25);
        try {
            // An empty file, or a first record other than FrequencyAnalysis, is rejected as malformed.
            int cnt = StringUtil.readRecords(br, records, false, false);
            if (cnt == 0) {
                ErrorProcessor.notifyError(100006,
                        new Object[]{filePath}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(
                        15605, new Object[]{filePath}));
            }
            ParameterLine bp = records.get(0);
            if (null == bp ||
                    0 != bp.key.compareToIgnoreCase("FrequencyAnalysis")) {
                // Bad start to begin records
                ErrorProcessor.notifyError(100006,
                        new Object[]{filePath}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(
                        15605, new Object[]{filePath}));
            }
            // The header record is marked done so the parse loop skips it. The loop's
            // FrequencyAnalysis branch calls setName, which deletes files when the name differs.
            bp.done = true;
            parseRecords(records, directory);
        } catch (IOException | RuntimeException e) {
            try {
                br.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        try {
            br.close();
        } catch (IOException ioe) {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(ioe.getMessage());
            ioe.printStackTrace();
            ErrorProcessor.notifyError(100007,
                    new Object[]{filePath}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw ioe;
        }
        if (!file.canWrite()) {
            setSaveEnabled(false);
        }
    }

    /**
     * Parses frequency analysis records.
     *
     * @param records   Frequency analysis records obtained from text file.
     * @param directory The directory used to resolve relative paths.
     */
    private void parseRecords(List<ParameterLine> records, String directory)
    {
        // Events are suppressed while parsing, so the setters below do not notify listeners or
        // mark the analysis modified. Enabling resumes after all records are applied.
        setEnabled(false); // suppress events during parsing
        // Parse out date-times first
        super.restoreDateTimes(records);

        List<ParameterLine> kRecords = new ArrayList<>();
        boolean parseCtrlPoint = false;
        AnalysisPoint point = null;
        String searchReg;
        String tzID = "";
        // MIN_VALUE marks an offset that was never read. A GMT offset, when present, takes
        // precedence over a time zone ID.
        int tzOffset = Integer.MIN_VALUE;

        // Parse out and build ordinates
        for (ParameterLine bp : records) {
            // Records already consumed, including those handled by the base class, and blank keys
            // are skipped.
            if (bp.done || null == bp.key || bp.key.length() < 1) {
                continue;
            }
            if (bp.key.equalsIgnoreCase("FrequencyAnalysis")) {
                setName(bp.value);
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("Description")) {
                setDescription(bp.value);
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("Version")) {
                setVersion(bp.value);
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("LogFile")) {
                setLogFileName(bp.value);
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("DssFile")) {
                String curDssFile = "";
                try {
                    curDssFile = DataStore.getProject().projectDSSFileName();
                } catch (NullPointerException npe) {
                    logger.log(Level.SEVERE, npe, npe::getMessage);
                }
                // A DSS file whose name matches the project DSS file, ignoring case, is bound to
                // the project file. Any other name is resolved relative to the given directory and
                // then joined to the project directory.
                if (StringUtil.getFileName(curDssFile).toLowerCase().compareTo(bp.value.toLowerCase()) == 0) {
                    // Use current DSS file name
                    setDssFileName(curDssFile);
                } else {
                    String currentDirectory = "";
                    try {
                        currentDirectory = DataStore.getProject().projectDirectory();
                    } catch (NullPointerException npe) {
                        logger.log(Level.SEVERE, npe, npe::getMessage);
                    }
                    setDssFileName(StringUtil.joinPath(currentDirectory, StringUtil.resolveRelative(bp.value, directory)));
                }
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("NumberOfOrdinates")) {
                // A non-numeric value throws NumberFormatException and aborts parsing.
                setOrdinateCount(Integer.parseInt(bp.value));
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("LastModifiedDate")) {
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("LastModifiedTime")) {
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("LastComputeDate")) {
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("LastComputeTime")) {
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("TimeZoneID")) {
                tzID = bp.value;
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
                tzOffset = Integer.parseInt(bp.value);
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("EndFrequencyAnalysis") || bp.key.equalsIgnoreCase("End")) {
                bp.done = true;
                break;
            } else if (bp.key.equalsIgnoreCase("FrequencyOrdinate")) {
                kRecords.clear();
                parseCtrlPoint = true;
                bp.done = true;
            } else if (bp.key.equalsIgnoreCase("EndFrequencyOrdinate")) {
                // Parse ordinate
                searchReg = "";
                point = null;
                // If a block has several ElementName records, the last one wins.
                for (ParameterLine bp2 : kRecords) {
                    if (bp2.key.equalsIgnoreCase("ElementName")) {
                        searchReg = bp2.value;
                        point = new AnalysisPoint(searchReg, this);
                    }
                }
                if (null != point) {
                    // The end record is passed too, so readProperties sees the block terminator.
                    kRecords.add(bp); // Add end record to records to be parsed
                    point.readProperties(kRecords);
                    addElement(point);
                }
                kRecords.clear();
                parseCtrlPoint = false;
                bp.done = true;
            } else if (parseCtrlPoint) {
                // populate records
                kRecords.add(bp);
            }
        }
        writeRecords(records);

        // The time zone is applied only after all records are read, so the last offset or ID in
        // the file wins.
        if (tzOffset != Integer.MIN_VALUE) {
            setTimeZone(Project.getTimeZone(tzOffset));
        } else if (null != tzID && tzID.length() > 0) {
            setTimeZone(TimeZone.getTimeZone(tzID));
        }

        // Check to see if any records were not parsed and display
        for (ParameterLine bp : records) {
            if (!bp.done) {
                ErrorProcessor.notifyError(100008,
                        new Object[]{bp.key, bp.value}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        // Releases any basin model acquired while parsing, so a loaded analysis does not hold it.
        releaseBasin();

        if (null == logFileName || logFileName.length() < 1) {
            initLogFile();
        }

        setEnabled(true);

        validateDssFile(getDssFileName());

        // Check the pd file; if it doesn't exist, clear the last executed state.
        String pdFile = FrequencyDataSet.buildFileName(getName(), true);
        File f = new File(pdFile);
        if (!f.exists()) {
            this.clearLastExecuted();
        }
    }
    //endregion

    //region Validation

    /**
     * Validates this frequency analysis and its ordinates before a compute.
     *
     * @return Number of errors found.
     */
    public int validate()
    {
        int errorCount = 0;
        String dssFile = getDssFileName();
        File file = new File(dssFile);
        // This error is raised when the DSS file is missing or cannot be written.
        if (!file.exists() || !file.canWrite()) {
            notifyMessage(100000, new Object[]{dssFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        Object[] nameArgs = new Object[]{getName()};
        for (AnalysisPoint point : getElements()) {
            if (point.isIncomplete()) {
                notifyMessage(100020, new Object[]{getName(), point.getOrdinateName()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }
        // Structural errors stop validation before the cross-ordinate checks, which need every
        // ordinate's models.
        if (errorCount > 0) {
            return errorCount;
        }
        List<String> aeps = new ArrayList<>();
        List<Object> seriesTypes = new ArrayList<>();
        List<String> elementNames = new ArrayList<>();
        List<Integer> intervals = new ArrayList<>();
        List<Integer> unitSystems = new ArrayList<>();
        for (AnalysisPoint point : getElements()) {
            aeps.add(point.getAep());
            seriesTypes.add(point.getTimeSeriesType());
            elementNames.add(point.getElementName());
            intervals.add(Integer.valueOf(point.getTimeInterval()));
            // Each ordinate's basin model is acquired only to read its unit system, then released.
            BasinProxy proxy = DataStore.getProject().getBasinProxy(point.getBasinModelName());
            unitSystems.add(Integer.valueOf(proxy.acquire().getUnitSystem()));
            proxy.release();
        }
        // Each ordinate needs its own AEP
        if (aeps.stream().distinct().count() < aeps.size()) {
            notifyMessage(100021, nameArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        if (seriesTypes.stream().distinct().count() > 1L) {
            notifyMessage(100022, nameArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Validating each ordinate overwrites this analysis' time window. After the loop it holds
        // the last ordinate's start, end and interval.
        for (AnalysisPoint point : getElements()) {
            timeWindow.setStart(point.getStartDate());
            timeWindow.setEnd(point.getEndDate());
            timeWindow.setInterval(point.getTimeInterval());
            errorCount += getTimeWindow().validate(getName());
        }
        if (elementNames.stream().distinct().count() > 1L) {
            notifyMessage(100029, nameArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        if (intervals.stream().distinct().count() > 1L) {
            notifyMessage(100030, nameArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        if (unitSystems.stream().distinct().count() > 1L) {
            notifyMessage(100031, nameArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Releases the given run and reports whether it failed.
     *
     * @param run       Finished run.
     * @param succeeded Whether the run succeeded.
     * @return True if the run failed.
     */
    private boolean hasRunFailed(SimulationRun run, boolean succeeded)
    {
        // Releases the run as a side effect.
        boolean failed = !succeeded;
        run.release();
        return failed;
    }

    /**
     * Computes every ordinate of this frequency analysis and writes the frequency curve.
     *
     * @return 0 on success, -1 on validation or save failure.
     */
    public int compute()
    {
        int status = 0;
        // A positive error count skips the compute entirely, and no session is created.
        if (validate() > 0) {
            return -1;
        }

        Project project = DataStore.getProject();
        ComputeSession session = new ComputeSession(project, this, true);
        session.refresh();
        setActiveSession(session);
        SimulationMessageProcessor messageProcessor = session.getMessageProcessor();

        // The log writer may be null if the file cannot be opened; it is closed only when
        // non-null.
        PrintWriter writer = openLogWriter();
        messageProcessor.setLogWriter(writer);

        LocalDateTime compStartTime = LocalDateTime.now();
        notifyMessage(100023,
                new Object[]{getName(), DateTimes.format(compStartTime)},
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

        // Clear out any leftover datastore
        getDataSet().clear();

        ProgressTracker tracker = getProgress();
        // The secondary progress threshold is the stored ordinate count, which may differ from the
        // number of list entries.
        tracker.setSecondaryThreshold(ordinateCount);

        // An analysis with no ordinates has nothing to store and is not treated as finished.
        boolean finished = !elements.isEmpty();
        notifyRun(session);
        ZonedDateTime startTime = ZonedDateTime.now();
        int index = 0;
        // Each pass computes one ordinate. The index only moves forward after a successful run.
        // When a run returns false, the loop falls through to the break below and stops the whole
        // analysis. When an exception is thrown, the analysis stops in the same way.
        while (index < elements.size()) {
            // Works on a copy of the stored ordinate that is bound to this analysis, so the run
            // cannot change the entry in the list.
            AnalysisPoint point = new AnalysisPoint(elements.get(index), this);

            // Load model proxies
            this.metProxy = DataStore.getProject().getMetProxy(point.getMetModelName());
            this.metModel = new MeteorologicModel(this.metProxy.acquireModel());
            this.basinProxy = DataStore.getProject().getBasinProxy(point.getBasinModelName());
            this.basinModel = new BasinModel(this.basinProxy.acquire());

            // The pair is disposed in the finally block on every path, so it does not outlive this
            // ordinate.
            ModelPair modelPair = ModelPair.create(basinModel, metModel);
            try {
                try {
                    // Transfer the elements selected to the datastore
                    List<BasinElement> list = point.getElements();
                    if (null != list) {
                        List<String> elements = new ArrayList<>(list.size());
                        for (BasinElement element : list) {
                            elements.add(element.getName());
                        }
                        getDataSet().setElements(point.getOrdinateName(), point.getAep(), elements);
                    }

                    // Copy basin params
                    setStartTime(point.getStartDate());
                    setEndTime(point.getEndDate());
                    setInterval(point.getTimeInterval());
                    setSelectionMode(OutputControl.ALL);
                    // The type code is rewritten for every ordinate, for example "FA:" + element +
                    // ":" + "1%". It becomes the run label and the copy's type code, so it must be
                    // set before the run is created.
                    setTypeCode("FA:" + point.getElementName() + ":" + point.getAep());

                    // Create simulation and compute
                    tracker.setThreshold(index + 1);
                    tracker.setSourceTime(point.getStartDate());
                    tracker.setStartTime(point.getStartDate());
                    tracker.setEndTime(point.getEndDate());
                    // Progress counts are 1-based. The first ordinate is shown as 1, while the
                    // loop index is 0.
                    setOrdinateProgress(index + 1);

                    SimulationRun run = new SimulationRun(project, this, true);
                    run.setContext(point);
                    run.setRunNumber(index + 1);
                    run.setLabel(typeCode);
                    run.notifyHooks(false);
                    run.prepare(false);
                    run.setMet(metModel);
                    run.setBasin(basinModel);
                    // The point's element and everything upstream of it are computed.
                    run.setSubbasins(basinModel.getUpstreamElements(basinModel.findElement(point.getName())));

                    // Each run gets its own copy of this analysis with the same name. The copy
                    // shares the DSS file and type code, and its result writer wraps this
                    // analysis' writer. The cast requires that writer to be a FrequencyResultsManager.
                    FrequencyAnalysis runAnalysis = new FrequencyAnalysis(this, getName());
                    runAnalysis.setResultWriter(new AllFrequencyResultsManager((FrequencyResultsManager) getResultWriter()));
                    runAnalysis.setDssFileName(getDssFileName());
                    runAnalysis.setTypeCode(typeCode);
                    // The run records the ordinate's results in this analysis' data set.
                    runAnalysis.dataStore = getDataSet();

                    run.setFrequencyAnalysis(runAnalysis);

                    tracker.setSource(run);

                    notifyRunStarted(run);
                    LocalDateTime before = LocalDateTime.now();
                    Object[] runArgs = new Object[]{"#" + run.selectChangedSubbasins(), getName(), DateTimes.format(before)};
                    notifyMessage(100024, runArgs,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    run.registerMessages();
                    boolean bool = run.doCompute();
                    session.refresh();
                    runArgs[2] = DateTimes.format(LocalDateTime.now());

                    if (bool) {
                        notifyMessage(100025, runArgs,
                                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                        tracker.incrementSecondary();
                        ++index;
                    } else {
                        runArgs[1] = run.getErrorMessage();
                        notifyMessage(100026, runArgs,
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    run.release();
                    notifyRunFinished(run, bool);

                    // hasRunFailed releases the run again and returns the inverse of the run
                    // result. Continue is reached only on success; the finally block still runs
                    // before the next pass.
                    if (!hasRunFailed(run, bool)) {
                        continue;
                    }
                } catch (Exception e3) {
                    logger.warning(e3::getMessage);
                }
                // Reached when the run reported failure or threw. It marks the analysis unfinished,
                // and the break after the finally block ends the loop.
                finished = false;
            } finally {
                this.metProxy.release();
                this.basinProxy.release();
                modelPair.dispose();
            }
            // Reached only after a failed or throwing run. Successful runs skip it through
            // continue.
            break;
        }

        // Results are stored, and the compute time recorded, only when every ordinate succeeded.
        // Otherwise the last-executed state and the data store are both cleared, so no partial
        // results remain.
        if (finished) {
            // save the PairedData object
            getDataSet().storeResults(getElements().get(0));

            // Set frequency analysis last compute time.
            setLastTime(startTime);
        } else {
            clearLastExecuted();
            getDataSet().clear();
        }

        // destroy DSS file. Get rid of all output.
        String fileName = StringUtil.withExtension(getName(), ".dss");
        String fqn = StringUtil.joinPath(DataPaths.getWorkingDirectory(), fileName);
        stringContainer container = new stringContainer();
        HecDataManager.cleanDSSFileName(fqn, container);
        HecDataManager manager = new HecDataManager(container.toString());
        manager.closeDSSFile();
        File f = new File(fqn);
        f.delete();

        // Save to disk
        try {
            save();
        } catch (IOException ioe) {
            status = -1;
        }
        LocalDateTime endTime = LocalDateTime.now();
        notifyMessage(100001,
                new Object[]{getName(), DateTimes.format(endTime)},
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        // Seconds are split into minutes and seconds, each zero-padded to two digits. For example,
        // 125 s gives "02" and "05".
        long timeTaken = compStartTime.until(endTime, ChronoUnit.SECONDS);
        int runtimeMinutes = (int) timeTaken / 60;
        long runtimeSeconds = timeTaken - runtimeMinutes * 60;
        String minutesStr = String.format("%02d", runtimeMinutes);
        String secondsStr = String.format("%02d", runtimeSeconds);
        notifyMessage(15312,
                new Object[]{minutesStr, secondsStr},
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

        // Flush logging
        messageProcessor.setLogWriter(null);
        if (writer != null) {
            writer.close();
        }

        // The frequency curve is built and written only after all ordinates computed.
        // buildPairedData reads results that exist only in that case.
        if (finished) {
            PairedDataContainer pdc = buildPairedData();
            HecPairedData pd = new HecPairedData();
            pd.setDSSFileName(getDssFileName());
            pd.setPathname(pdc.getFullName());
            pd.setStoreDoubles(true);
            pd.write(pdc);

            setStatusMessage(Messages.getString("FA_AnalyzingDone_L"));
        }

        tracker.setSecondaryFinished(finished);
        notifyEvent(session, finished);
        session.finish();

        // Clearing the session sends later notifyMessage calls back to the global error processor.
        setActiveSession(null);

        TaskRunner.submit(new GarbageCollectTask());

        return status;
    }

    private AbstractComputeRun getActiveSession()
    {
        return this.activeSession;
    }

    private void setActiveSession(ComputeSession g)
    {
        this.activeSession = g;
    }

    /**
     * During a compute, messages go to the active session. Otherwise they go to the global error
     * processor.
     */
    protected void notifyMessage(int errNum, Object[] msgArgs, ErrorLevel level, ErrorDestination dest)
    {
        AbstractComputeRun session = getActiveSession();
        if (null != session) {
            session.postMessage(errNum, msgArgs, level, dest);
        } else {
            ErrorProcessor.notifyError(errNum, msgArgs, level, dest);
        }
    }

    /**
     * Gets the progress tracker for tracking compute status.
     *
     * @return the progress tracker
     */
    public ProgressTracker getProgress()
    {
        // The tracker is created lazily and kept until dispose clears it.
        if (null == progress) {
            progress = new ProgressTracker(2);
        }
        return progress;
    }

    /**
     * Sets the progress status message
     *
     * @param s the new status message
     */
    private void setStatusMessage(String s)
    {
        getProgress().setName(s);
    }

    /**
     * Sets the progress ordinate number
     *
     * @param i ordinate number
     */
    private void setOrdinateProgress(int i)
    {
        getProgress().setDescription(Messages.getString("FA_Analyzing_OrdinateCompute_L") + " " + i);
    }

    //endregion

    //region Housekeeping

    /**
     * Clears the Last Executed state and discards computed data.
     */
    @Override
    public void clearLastExecuted()
    {
        super.clearLastExecuted();

        computeLock.lock();
        try {
            if (null != dataStore) {
                // The data store is disposed and the compute file deleted, so the next access
                // starts empty.
                dataStore.dispose();
                dataStore = null;
            }
            if (null != computation) {
                computation.deleteFile();
                computation = null;
            }
        } finally {
            computeLock.unlock();
        }
    }

    //endregion

    @Override
    public ElementStore getElementStore()
    {
        return getDataSet();
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param o The Object to be compared.
     *
     * @return Negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(Object o)
    {
        // Passing anything other than a FrequencyAnalysis throws ClassCastException.
        return compareByName((FrequencyAnalysis) o);
    }

}
