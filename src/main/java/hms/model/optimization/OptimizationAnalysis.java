/*
 * Holds one optimization trial, which is the basin and met models it calibrates, its simulation
 * window, objective terms, search method and the variables the search adjusts, and it runs and
 * stores that trial. The model names are set first; the proxies and live models are then acquired
 * lazily through getBasin and getMetModel and returned by releaseBasin, releaseMet or close.
 * setExecuting validates the trial, turns the configured search method into stages and runs one
 * OptimizationTask per stage on copies of the models. It carries values between stages, then
 * updates the results file and rewrites the .optim text file that readOptimFile parses back.
 * Setters for names, dates, goal, objective and variables mark the trial modified and inform
 * OptimizationListener instances through the notify methods.
 */
package hms.model.optimization;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.stringContainer;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.Messages;
import hms.ParameterValue;
import hms.model.ModelElement;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.basin.shape.Watershed;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.Hmr52Precip;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.model.markov.ChainSet;
import hms.model.markov.MarkovChainSearch;
import hms.model.markov.MarkovData;
import hms.model.objective.DataSeries;
import hms.model.objective.ObjectiveFunction;
import hms.model.objective.ObjectiveSelector;
import hms.model.objective.ObjectiveTarget;
import hms.model.objective.ObjectiveTargetParser;
import hms.model.objective.SearchMode;
import hms.model.optimization.transform.BoxCoxTransform;
import hms.model.optimization.transform.DataTransform;
import hms.model.optimization.transform.Log10Transform;
import hms.model.optimization.transform.TransformType;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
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
import hms.results.OptimizationResultsFile;
import hms.results.cache.TimeSeriesRequirement;
import hms.util.DateFields;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.jdom.Element;
import org.locationtech.jts.geom.Envelope;

/**
 * The <code>OptimizationAnalysis</code> class represents an optimization trial that
 * searches for basin and met model parameter values against an objective function.
 */
public class OptimizationAnalysis extends ProjectBase
    implements MessagePoster, ObjectiveSelector, Comparable {

    /**
     * Logger used when the validation messages collected by setExecuting cannot be written to the
     * log file.
     */
    private static final Logger LOG = Logger.getLogger(OptimizationAnalysis.class.getName());
    private String name;
    private String description;
    private final TimeWindow simulationTime;
    private SaveStateSettings settings;
    private OutputControl timeSeriesOutput;
    private String logFileName;
    private String version;
    /**
     * When false, saveOptimFile writes nothing and copyResultsTo returns -1. readOptimFile clears
     * it when the .optim file is not writable.
     */
    private boolean saved;
    private String dssFileName;
    /**
     * Returned by isReadOnly.
     */
    private boolean hasWarnings;
    private int optimizationStatus;

    /**
     * Name of met model.
     */
    private String metModelName;
    /**
     * Met model accessor
     */
    private MetFile metProxy;
    /**
     * The live met model.
     */
    private MeteorologicModel metModel;
    /**
     * Name of basin model
     */
    private String basinModelName;
    /**
     * Basin model accessor
     */
    private BasinProxy basinProxy;
    /**
     * The live basin model.
     */
    private BasinModel basin;
    /**
     * Guards the basin and met model names in their getters and setters. The setters notify
     * listeners only after unlocking, so callbacks never run while this lock is held.
     */
    private final ReentrantLock modelLock;
    /**
     * Listener for basin model events.
     */
    private BasinCalibrationAdapter basinListener;
    /**
     * Listener for met model events.
     */
    private MetCalibrationAdapter metListener;
    /**
     * Tracks progress of optimization run.
     */
    private ProgressTracker progress;
    /**
     * Objective terms for optimization run.
     */
    private final List<ObjectiveTarget> objectiveTerms = new ArrayList<>();
    /**
     * Basin elements in this optimization.
     */
    private List<BasinElement> basinElements;

    /**
     * Created by loadBasinElements for the current basin model and detached by clearBasinCache;
     * null while no elements are loaded.
     */
    private ElementCache elementCache;

    /**
     * Variables used in optimization
     */
    private final List<OptimizationVariable> variables;

    /**
     * This is the current run of optimization.
     */
    private OptimizationTask searchRun;

    /**
     * Configuration settings provided by external calibration UI.
     */
    private BasinParameterEntry searchConfig;

    /**
     * Writer shared with the compute run. It is read and replaced only under dataLock, created by
     * createWriter or createRecorder, and deleted with its file by releaseResources.
     */
    private ComputeFileWriter dataSet;
    /**
     * Summary results file, created lazily by getResultsFile under dataLock and deleted from disk
     * by releaseResources.
     */
    private OptimizationResultsFile resultsFile;
    /**
     * Controls access to calibration results
     */
    private ReentrantLock dataLock;

    /**
     * Determines whether the best guess is the minimum or maximum values.
     */
    private GoalType goalType;
    /**
     * Determines the kind of objective function.
     */
    private ObjectiveType objectiveType;
    /**
     * Stages produced by the configured search method's createStages when a run starts. During the
     * run, searchMethod points at the stage being computed, and after the run it stays on the last
     * stage.
     */
    private final List<SearchMethod> searchMethods = new ArrayList<>();
    /**
     * Currently active search method
     */
    private SearchMethod searchMethod;
    /**
     * In SEQUENTIAL_SEARCHES mode, propagateSequentialValues hands each stage's optimized values
     * on to later stages, and validate accepts only element and zone scale factor variables.
     */
    private SearchMode searchMode;
    /**
     * Null until setObjectiveFunctionType, the copy constructor or readObjectiveFunction builds
     * one. validate counts a missing function as an error for each objective series whose
     * objective type is defined.
     */
    private ObjectiveFunction objectiveFunction;
    /**
     * Built on the first getMarkovEstimator call made while the search is Markov, then kept.
     */
    private ChainSet markovEstimator;
    /**
     * Built on the first getMarkovData call made while the search is Markov, then kept.
     */
    private MarkovData markovData;

    // ==================================================
    //  Construction
    // ==================================================

    /**
     * Constructs an optimization analysis.
     * @param elementName  The name of this run
     */
    public OptimizationAnalysis(String elementName) {

        super();
        // The name is assigned before resolveDssFile and initFields run, because both build file
        // names from it.
        modelLock = new ReentrantLock();
        this.name = elementName;
        description = "";
        basinModelName = "";
        metModelName = "";
        basinListener = null;
        metListener = null;
        this.timeSeriesOutput = OutputControl.ALL;

        //set the dss file to match the default project dss file
        this.resolveDssFile(this.name);

        //  get the default time zone
        TimeZone tz = DataStore.getProject().projectTimeZone();
        // The simulation window starts in the project's time zone. Its dates and interval stay
        // unset until the setters or a reader fill them.
        simulationTime = new TimeWindow(tz);

        searchMethod = null;
        // Defaults are minimize, an undefined objective type and a single search. validate reports
        // the undefined objective type and the missing search method until they are set.
        goalType = GoalType.MINIMIZE;
        objectiveType = ObjectiveType.UNDEFINED;
        searchMode = SearchMode.SINGLE_SEARCH;
        objectiveFunction = null;

        variables = new ArrayList<>();

        // initSettings runs only in this constructor; the copy constructor copies the other
        // trial's settings instead. initFields must come after the name is set because
        // ensureLogFile derives the log name from it.
        this.initSettings();
        this.initFields();
    }

    /**
     * Constructs an optimization analysis from an existing analysis.
     * @param other The existing analysis.
     * @param elementName  The name of this run.
     */
    public OptimizationAnalysis(OptimizationAnalysis other, String elementName) {

        super(other);
        modelLock = new ReentrantLock();
        this.name = elementName;
        description = other.getDescription();
        // The names start blank so the setters below see a change, look up the proxies and notify.
        // The variables list is still null at that point, so the variable handling inside those
        // setters returns without effect.
        basinModelName = "";
        metModelName = "";
        basinListener = null;
        metListener = null;
        this.timeSeriesOutput = other.getTimeSeriesOutput();

        //set the dss file to match the default project dss file
        this.resolveDssFile(this.name);

        this.setBasinModelName(other.getBasinName());
        this.setMetModelName(other.getMetName());
        simulationTime = new TimeWindow(other.getTimeWindow());

        settings = new SaveStateSettings(other.getSettings());
        // setSearchType builds a fresh method of the same type, and copyFrom then takes over the
        // other method's settings, so the two trials do not share a search method.
        SearchMethod mySearch = other.getSearchMethod();
        if (mySearch != null) {
            SearchType type = mySearch.getType();
            setSearchType(type);
            searchMethod.copyFrom(mySearch);
        }
        searchMode = other.getSearchMode();
        goalType = other.getGoalType();
        objectiveType = other.getObjectiveType();
        // Each objective term is copied with ObjectiveTarget::copy rather than shared, so editing
        // one trial's terms leaves the other's unchanged.
        objectiveTerms.addAll(other.objectiveTerms
            .stream().map(ObjectiveTarget::copy).toList());
        objectiveFunction = null;
        ObjectiveFunction myFunction = other.getObjectiveFunction();
        if (myFunction != null) {
            // The function is rebuilt from the other trial's function through the builder, keeping
            // its type, rather than shared.
            objectiveFunction = ObjectiveFunction.createDefault()
                    .loadFrom(myFunction)
                    .setObjectiveType(myFunction.getType()).build();
        }

        variables = new ArrayList<>();
        List<OptimizationVariable> otherVariables = other.getVariables();
        if (otherVariables.size() > 0) {
            for (OptimizationVariable ov : otherVariables) {
                // Each copied variable is constructed with this trial as its owner argument, in
                // the same order as the source list.
                OptimizationVariable vcopy = new OptimizationVariable(ov, this);
                variables.add(vcopy);
            }
        }
        // The proxies found by the name setters above are dropped here. getBasinProxy and
        // getMetProxy look them up again by name on first use, and the live models are acquired
        // only when getBasin or getMetModel is called.
        metProxy = null;
        metModel = null;
        basinProxy = null;
        basin = null;

        this.initFields();
    }

    /**
     * Returns true if the input object equals this object.
     * @param o The candidate object.
     * @return true if the optimization analyses have the same name.
     * */
    @Override
    public boolean equals(Object o) {
        // Equality is by name only, using the project's name comparator, so two trials with the
        // same name are equal whatever their settings. A null argument or an object of another
        // class gives false; the cast failure is caught.
        boolean yes = true;
        OptimizationAnalysis other;
        if (o == null) {
            yes = false;
        } else {
            try {
                other = (OptimizationAnalysis) o;
                yes = DataPaths.nameComparator().equals(this.name, other.name);
            } catch (ClassCastException e) {
                yes = false;
            }
        }
        return yes;
    }

    /**
     * Initializes this object during construction.
     */
    private void initFields() {
        // Both constructors end here. Caches and run objects start empty, and dataLock is created
        // before anything can call getResultsFile or createWriter.
        this.basinElements = new ArrayList<>();
        this.elementCache = null;
        this.resultsFile = null;
        this.dataLock = new ReentrantLock();
        this.dataSet = null;
        this.searchConfig = null;

        this.ensureLogFile();

        this.saved = true;
    }

    private void initSettings() {
        // New trials start with the default compute mode, no flow ratios for sources or subbasins,
        // and no saved state.
        this.settings = new SaveStateSettings();
        this.settings.setRatioType(ComputeMode.DEFAULT);
        this.settings.setUseFlowRatioForSources(false);
        this.settings.setUseFlowRatioForSubbasins(false);
        this.settings.setSaveStateType(SaveStateType.NONE);
    }

    /**
     * Closes this object and releases its related models.
     */
    public void close() {
        // Closes this trial's DSS file when it exists and returns both models to their proxies. It
        // also drops the progress tracker, results file and writer references. The files on disk
        // are not deleted here; releaseResources does that.
        super.dispose();
        // cleanDSSFileName writes the normalized file name into the container, and that form is
        // used both to test that the file exists and to open it for closing.
        stringContainer container = new stringContainer();
        HecDataManager.cleanDSSFileName(this.getDssFileName(), container);
        if (HecDataManager.doesDSSFileExist(container.toString())) {
            HecDataManager dss = new HecDataManager(container.toString());
            dss.closeDSSFile();
        }
        this.releaseMet();
        this.releaseBasin();
        this.progress = null;
        this.resultsFile = null;
        this.dataSet = null;
        if (objectiveFunction != null) {
            // The objective function is reset but kept, so its type and settings remain available
            // after closing.
            objectiveFunction.reset();
        }
    }

    /**
     * Gets the identifier for this compute type.
     * @return ComputeType.TRIAL
     */
    @Override
    public ComputeType getComputeType() {
        return ComputeType.TRIAL;
    }

    // ======================================================
    //  Parameters and values
    // ======================================================

    /**
     * Returns the names of options whose parameters can be optimized: the reaches and
     * subbasins of the basin model, preceded by entries for all subbasins, subbasin zones
     * and precipitation parameters where they apply.
     *
     * @return  a list of option names.
     */
    public List<String> getOptionNames() {

        // basinelement records whether any subbasin is among the elements; it controls the
        // all-subbasins and zone entries added at the front below.
        boolean basinelement = false;
        List<String> names = new Vector<>();

        // getBasinElements holds the elements upstream of the objective elements, as
        // resolveBasinElements gathers them, not every element of the basin. Only reaches and
        // subbasins among them become options.
        for (BasinElement e : this.getBasinElements()) {
            ElementType type = e.getElementType();
            if (type.equals(ElementType.REACH)
                    || type.equals(ElementType.SUBBASIN)) {
                names.add(e.getName());
            }
            if (type.equals(ElementType.SUBBASIN)) {
                basinelement = true;
            }
        }

        MeteorologicModel met = this.getMetModel();
        if (met != null) {
            PrecipMethodType pType = met.getPrecipMethodType();
            switch (pType) {
                case HMR_52:
                case GRIDDED_PRECIP:
                    // HMR 52 and gridded precipitation put the precipitation entry at the front of
                    // the list.
                    names.add(0, Messages.getString("Optparam_PRECIP_PARAMETERS"));
                    break;
                default:
                    break;
            }
        }

        // Each insert at index 0 pushes earlier entries back. With zones, a subbasin and HMR 52
        // precipitation, the list reads zone entry, all-subbasins entry, precipitation entry, then
        // the element names in basin order.
        if (basinelement) {
            names.add(0, Messages.getString("Optparam_ALL_SUBBASINS"));
            // this.basin is loaded here: a subbasin was found only because getBasinElements filled
            // its cache through getBasin.
            if (!this.basin.getZones().isEmpty()) {
                names.add(0, Messages.getString("Optparam_SUBBASIN_ZONE"));
            }
        }

        return names;
    }

    /**
     * Returns the names of the parameters that can be optimized for one entry of getOptionNames.
     * These are the union of subbasin parameter names for the all-subbasins entry, the
     * precipitation method's parameters for the precipitation entry, or the parameters of the
     * element with that name.
     */
    public Vector<String> getParameterValues(String optionName) {

        Vector<String> values = new Vector<>();

        if (optionName.equalsIgnoreCase(Messages.getString("Optparam_ALL_SUBBASINS"))) {

            List<UncertaintyParameter> allParams = new ArrayList<>();
            for (BasinElement e : this.getBasinElements()) {
                if (e.getElementType().equals(ElementType.SUBBASIN)) {
                    Subbasin s = (Subbasin) e;
                    allParams.addAll(s.getSubbasinParameters());
                }
            }
            // A set drops names that several subbasins share. The resulting order is the
            // HashSet's, not sorted like the element case.
            Set<String> strNames = new HashSet<>();
            for (UncertaintyParameter parameter : allParams) {
                String s = parameter.getName(true);
                strNames.add(s);
            }
            values.addAll(strNames);

        } else if (optionName.equalsIgnoreCase(Messages.getString("Optparam_PRECIP_PARAMETERS"))) {
            // Precipitation parameters keep the method's order and return early, skipping the sort
            // at the end. getMetDataset needs a met model here.
            PrecipitationMethod method = this.getMetDataset();

            for (Parameter<?> v : method.getParameters()) {
                values.add(v.getName(true));
            }
            return values;
        } else {
            BasinElement element = null;

            //  Get parameters available for optimization from the
            //  selected element

            for (BasinElement e : this.getBasinElements()) {
                // Element names match with the project name comparator, and the same comparator
                // sorts the result below.
                if (DataPaths.nameComparator().compare(e.getName(), optionName) == 0) {
                    element = e;
                    break;
                }
            }

            //  Populate array with element parameters list
            if (element != null) {
                List<UncertaintyParameter> list = this.computeParameterValues(element);
                for (UncertaintyParameter p : list) {
                    String name = p.getName(true);
                    values.add(name);
                }
            }
            values.sort(DataPaths.nameComparator());
        }

        return values;

    }

    /**
     * Returns the parameters of a basin element, preparing copies of the basin and met
     * models when they are not ready.
     *
     * @param element the model element to obtain parameters for
     * @return the parameters of the element
     */
    List<UncertaintyParameter> computeParameterValues(
            BasinElement element) {

        // Returns the element's parameters directly when both models are prepared.
        MeteorologicModel metModel = this.getMetModel();
        BasinModel basinModel = element.getBasinModel();

        // Both models must be prepared. Otherwise copies of them are paired through ModelPair for
        // the duration of the read, and the pair is released in the finally block even when
        // reading throws.
        if (metModel.isPrepared() && basinModel.isPrepared()) {
            // List.copyOf returns an unmodifiable snapshot, so callers cannot change the element's
            // own list through it; it throws NullPointerException if the list holds a null entry.
            return List.copyOf(element.getParameters());
        }

        //  Create the models for parameter retrieval
        ModelPair models = ModelPair.create(new BasinModel(basinModel), new MeteorologicModel(metModel));

        try {
            return List.copyOf(element.getParameters());
        } finally {
            models.release();
        }
    }

    // ==================================================
    //  Methods
    // ==================================================

    /**
     * Returns the progress tracker for this task.
     *
     * @return  the progress tracker for this task.
     */
    public synchronized ProgressTracker getProgress() {
        // Created on first request and kept until close clears it. The method is synchronized so
        // that concurrent first calls share one tracker.
        if (this.progress == null) {
            this.progress = new ProgressTracker(2);
        }
        return this.progress;
    }

    /**
     * Closes the calibration data store.  Deletes temporary disk-based
     * calibration data.
     */
    public void releaseResources() {
        // Holding dataLock keeps the delete-and-clear steps from interleaving with getResultsFile,
        // createWriter or getFileWriter on another thread. The next getResultsFile call then makes
        // a new results file.
        this.dataLock.lock();
        try {
            if (this.resultsFile != null) {
                this.resultsFile.delete();
                this.resultsFile = null;
            }
            if (this.dataSet != null) {
                this.dataSet.deleteFile();
                this.dataSet = null;
            }
        } finally {
            this.dataLock.unlock();
        }
    }

    /**
     * Gets the name of the associated basin model.
     * @return The name of the basin model.
     */
    @Override
    public String getBasinName() {
        return getBasinModelName();
    }

    public String getBasinModelName() {
        this.modelLock.lock();
        try {
            return this.basinModelName;
        } finally {
            this.modelLock.unlock();
        }
    }

    /**
     * Same as {@link #setBasinModelName(String)}.
     */
    @Override
    public void setBasinName(String modelName) {
        setBasinModelName(modelName);
    }

    /**
     * Sets the name of the basin model the trial calibrates and watches it for changes.
     * @param modelName the basin model's name
     */
    public void setBasinModelName(String modelName) {

        boolean changeFired = false;

        this.modelLock.lock();
        try {
            // Null counts as blank, so the comparison below and the blank test never see null.
            if (modelName == null) {
                modelName = "";
            }

            //  Don't make change if no change exists
            if (DataPaths.nameComparator().equals(this.basinModelName, modelName)) {
                return;
            } else {
                this.basinModelName = modelName;
                // With no basin the objective terms cannot name elements, so they are cleared.
                if (this.basinModelName.isBlank()) {
                    objectiveTerms.clear();
                }
            }
            // loadBasinProxy releases the previous live basin when the name differs and looks up
            // the new proxy. A name not in the project leaves the proxy null, which getBasin then
            // treats as no basin.
            this.loadBasinProxy(this.basinModelName);

            // Notify dependent interest
            this.setBasin(this.basinModelName);
            changeFired = true;

        } finally {
            // The early return above still passes through here with changeFired false, so an
            // unchanged name neither notifies nor touches the variables.
            this.modelLock.unlock();
            // Listener calls and the variable reset run only after a real change and outside
            // modelLock.
            if (changeFired) {
                this.notifyBasinChanged(this.basinModelName);
                this.resetVariablesFromBasin();
            }
        }
    }

    /**
     * Copies trial results from the results DSS file to an external DSS file.
     *
     * @param targetFileName  The name of the DSS file to which results are copied.
     * @param trialName  The F part given to the copied records.
     * @return  the number of records copied, or a negative status if the trial is not saved,
     * a DSS file could not be opened or nothing was copied.
     */
    public int copyResultsTo(String targetFileName, String trialName) {

        //  Open the project dss file
        if (!this.isSaved()) {
            return -1;
        }

        // Status codes: -1 means the trial is not saved, -2 the source DSS file could not be
        // opened, -3 there are no records with this trial's F part, -4 the target could not be
        // opened, and -5 nothing was copied. Otherwise the count of copied records is returned.
        HecDSSUtilities utilities = new HecDSSUtilities();
        int status = utilities.setDSSFileName(this.getDssFileName(), true);
        if (status != 0) {
            utilities.close();
            return -2;
        }

        //  get a catalog from the dss file
        String paths = "*";
        // Every part but F is a wildcard, so the catalog lists all records whose F part is the
        // compute name, "OPT:" followed by the DSS form of the trial name.
        DSSPathname pathName = new DSSPathname();
        pathName.setAPart(paths);
        pathName.setBPart(paths);
        pathName.setCPart(paths);
        pathName.setDPart(paths);
        pathName.setEPart(paths);
        pathName.setFPart(this.getComputeName());
        String strPaths = pathName.toString();
        List<String> catalog = List.of(utilities.getCatalog(false, strPaths));
        if (catalog.isEmpty()) {
            utilities.close();
            return -3;
        }

        // The target paths keep parts A to E of each source path and replace F with trialName.
        // They are built in catalog order so that catalog and pathVector stay parallel for
        // copyRecordsFrom.
        Vector<String> pathVector = new Vector<>();
        for (String path : catalog) {
            DSSPathname pName = new DSSPathname(path);
            pName.setFPart(trialName);
            pathVector.add(pName.getPathname());
        }

        HecDSSUtilities fileToUse = new HecDSSUtilities();
        status = fileToUse.setDSSFileName(targetFileName, false);
        if (status != 0) {
            fileToUse.close();
            utilities.close();
            return -4;
        } else {

            Object[] args = new Object[2];
            args[0] = catalog.size();
            args[1] = targetFileName;
            // A note with the number of records found and the target file name is posted before
            // copying.
            ErrorProcessor.notifyError(16971, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            status = utilities.copyRecordsFrom(fileToUse, new Vector<>(catalog), pathVector);
            // A second note reports the number actually copied, reusing the args array with the
            // count replaced.
            if (status > 0) {
                args[0] = status;
                ErrorProcessor.notifyError(16972, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
            if (status < 1) {
                utilities.close();
                fileToUse.close();
                return -5;
            }

        }

        utilities.close();
        fileToUse.close();
        return status;
    }

    public BasinModel getBasin() {
        // Acquires the live basin from its proxy on first use and attaches a
        // BasinCalibrationAdapter bound to that basin and this trial. Returns null when the basin
        // name resolves to no proxy.
        if (this.basin == null) {
            BasinProxy basinProxy = this.getBasinProxy();
            if (basinProxy != null) {
                this.basin = basinProxy.acquire();
            }
            if (this.basin != null) {
                this.basinListener = new BasinCalibrationAdapter(this.basin, this);
            }
        }
        return this.basin;
    }

    public void releaseBasin() {
        // The adapter is detached first. Then, only if a basin was acquired, the element cache is
        // cleared and the variables reset before the basin goes back to its proxy; the proxy
        // itself is kept.
        if (this.basinListener != null) {
            this.basinListener.detach();
            this.basinListener = null;
        }

        if (this.basinProxy != null && this.basin != null) {
            clearBasinCache();
            resetVariables();
            this.basinProxy.release();
            this.basin = null;
        }
    }

    private BasinProxy getBasinProxy() {
        // Looks the proxy up by the current basin name on first use.
        if (this.basinProxy == null) {
            this.basinProxy = this.loadBasinProxy(this.getBasinModelName());
        }
        return this.basinProxy;
    }

    /**
     * Loads a basin model proxy whose name matches basinName if found in the current project.
     *
     * @param basinName the name of a basin
     * @return a basin proxy or null
     */
    private BasinProxy loadBasinProxy(String basinName) {

        // see if basin proxy name changed

        if (this.basinProxy != null) {
            // The cached proxy is kept while its name still matches. Otherwise any live basin
            // taken from it is released before the proxy is dropped, so no model stays acquired
            // from a proxy the trial no longer holds.
            if (DataPaths.nameComparator().equals(basinName, this.basinProxy.readName())) {
                return this.basinProxy;
            } else {
                if (this.basin != null) {
                    this.releaseBasin();
                }
                this.basinProxy = null;
            }
        }

        // find the new basin proxy

        if (basinName != null && basinName.length() > 0) {
            // A null or blank name leaves basinProxy null.
            this.basinProxy = DataStore.getProject().getBasinProxy(basinName);
        }
        return this.basinProxy;
    }

    List<BasinElement> getBasinElements() {
        // An empty cache is reloaded on each call, which includes the case where the objectives
        // resolve to no elements. The returned list is the cache itself, so changes made through
        // it, as replaceObjectiveTerms does, change the cache.
        if (basinElements.isEmpty()) {
            loadBasinElements();
        }
        return basinElements;
    }

    /**
     * Gets the name of the associated Met model.
     * @return The name of the Met model.
     */
    @Override
    public String getMetName() {
        return getMetModelName();
    }

    public String getMetModelName() {
        this.modelLock.lock();
        try {
            return this.metModelName;
        } finally {
            this.modelLock.unlock();
        }
    }

    public void setMetModelName(String modelName) {

        boolean changeFired = false;

        this.modelLock.lock();
        try {
            // Null counts as blank, as in setBasinModelName.
            if (modelName == null) {
                modelName = "";
            }

            //  Don't make change if no change exists
            if (DataPaths.nameComparator().equals(this.metModelName,
                    modelName)) {

                return;
            }
            // A blank met name clears all variables. Any other new name keeps them but lets
            // resetVariablesFromBasin drop or refresh them, before the name and proxy are
            // switched.
            if (modelName.length() == 0) {
                this.clearVariables();
            } else {
                this.resetVariablesFromBasin();
            }
            this.metModelName = modelName;
            this.loadMetProxy(this.metModelName);

            this.setMet(this.metModelName);

            changeFired = true;

        } finally {
            this.modelLock.unlock();
            // Listeners hear of the change only after a real change and outside modelLock.
            if (changeFired) {
                this.notifyMetChanged(this.metModelName);
            }
        }
    }

    public MeteorologicModel getMetModel() {
        // Acquires the live met model from its proxy on first use and attaches a
        // MetCalibrationAdapter bound to it and this trial; returns null when no proxy is found.
        if (this.metModel == null) {
            MetFile metProxy = this.getMetProxy();
            if (metProxy != null) {
                this.metModel = metProxy.acquireModel();
            }
            if (this.metModel != null) {
                this.metListener = new MetCalibrationAdapter(this.metModel, this);
            }
        }
        return this.metModel;
    }

    private void releaseMet() {
        // Mirrors releaseBasin: the adapter is detached first, and the model goes back to its
        // proxy only when both are present.
        if (this.metListener != null) {
            this.metListener.detach();
            this.metListener = null;
        }
        if (this.metModel != null && this.metProxy != null) {
            this.metProxy.release();
            this.metModel = null;
        }
    }

    private MetFile getMetProxy() {
        // Looks the proxy up by the current met model name on first use.
        if (this.metProxy == null) {
            this.metProxy = this.loadMetProxy(this.getMetModelName());
        }
        return this.metProxy;
    }

    private MetFile loadMetProxy(String metName) {

        // Keeps the cached proxy while its name matches; otherwise the live met model is released
        // before the proxy is dropped and looked up again by the new name.
        if (this.metProxy != null) {
            if (DataPaths.nameComparator().equals(metName, this.metProxy.getName())) {
                return this.metProxy;
            } else {
                if (this.metModel != null) {
                    this.releaseMet();
                }
                this.metProxy = null;

            }
        }
        if (metName != null && metName.length() > 0) {
            this.metProxy = DataStore.getProject().getMetProxy(metName);
        }
        return this.metProxy;
    }

    protected PrecipitationMethod getMetDataset() {
        // Requires a met model: when getMetModel returns null this throws NullPointerException.
        return this.getMetModel().getPrecipitationMethod();
    }

    @Override
    public TimeWindow getTimeWindow() {
        return this.simulationTime;
    }

    public synchronized LocalDateTime getStartDateTime() {
        return this.simulationTime.getStart();
    }

    public synchronized void setStartDateTime(LocalDateTime startTime) {
        // An unchanged start returns without notifying. When a start is already set, isEqual
        // throws NullPointerException for a null argument.
        LocalDateTime time = this.getStartDateTime();
        if (time != null && time.isEqual(startTime)) {
            return;
        }
        this.simulationTime.setStart(startTime);
        notifyStartChanged(this.getStartDateTime());
    }

    private synchronized void setStartTime(String time) {
        // Used by the legacy reader, which sets date and time separately. Only the time of day is
        // compared, so a start already at that time of day causes no change or notification.
        LocalTime startTime = DateTimes.parseTime(time);
        if (this.getStartDateTime() != null && this.getStartDateTime().toLocalTime().equals(startTime)) {
            return;
        }
        this.simulationTime.setStartTime(time);
        notifyStartChanged(this.getStartDateTime());
    }

    private synchronized void setStartDate(String date) {
        // When parseDate gives null, the equality test is skipped and the raw string is still
        // handed to the window.
        LocalDate startDate = DateTimes.parseDate(date);
        if (this.getStartDateTime() != null && startDate != null
                && this.getStartDateTime().toLocalDate().isEqual(startDate)) {
            return;
        }
        this.simulationTime.setStartDate(date);
        notifyStartChanged(this.getStartDateTime());
    }

    public synchronized LocalDateTime getEndDateTime() {
        return this.simulationTime.getEnd();
    }

    public synchronized void setEndDateTime(LocalDateTime endDateTime) {
        LocalDateTime time = this.getEndDateTime();
        if (time != null && time.isEqual(endDateTime)) {
            return;
        }
        this.simulationTime.setEnd(endDateTime);
        notifyEndChanged(this.getEndDateTime());
    }

    private synchronized void setEndTime(String time) {
        // Counterpart of setStartTime for the end; only the time of day is compared.
        LocalTime endTime = DateTimes.parseTime(time);
        if (this.getEndDateTime() != null && this.getEndDateTime().toLocalTime().equals(endTime)) {
            return;
        }
        this.simulationTime.setEndTime(time);
        notifyEndChanged(this.getEndDateTime());
    }

    private synchronized void setEndDate(String date) {
        // Counterpart of setStartDate for the end; a null parse result skips the equality test.
        LocalDate endDate = DateTimes.parseDate(date);
        if (this.getEndDateTime() != null && endDate != null
                && this.getEndDateTime().toLocalDate().isEqual(endDate)) {
            return;
        }
        this.simulationTime.setEndDate(date);
        notifyEndChanged(this.getEndDateTime());
    }

    public synchronized int getTimeInterval() {
        return this.simulationTime.getInterval();
    }

    public synchronized void setTimeInterval(int timeInterval) {
        // Changing an interval that was already positive deletes this trial's DSS records and
        // results files, for example going from 15 to 60. Setting the first interval, such as from
        // 0 to 60, deletes nothing.
        int time = this.getTimeInterval();
        if (time == timeInterval) {
            return;
        }
        if (time > 0) {
            this.clearTimeSeries();
        }
        this.simulationTime.setInterval(timeInterval);
        notifyIntervalChanged(this.getTimeInterval());
    }

    public void clearTimeSeries() {
        // clearTimeSeries and deleteResults both remove every record whose F part is this trial's
        // compute name.
        this.deleteDssRecords(this.getComputeName());
    }

    public int deleteResults() {
        return deleteDssRecords(getComputeName());
    }

    /**
     * Deletes the DSS records whose F part matches.
     *
     * @param pathFPart the F part of the target DSS pathnames
     * @return  the number of paths deleted
     */
    private int deleteDssRecords(String pathFPart) {
        // Catalogs records with any A to E parts and the given F part and deletes them in one
        // call. releaseResources then also deletes the temporary results and writer files.
        HecDataManager aDSS = new HecDataManager(this.getDssFileName());
        DSSPathname pathName = new DSSPathname();
        String paths = "*";
        pathName.setAPart(paths);
        pathName.setBPart(paths);
        pathName.setCPart(paths);
        pathName.setDPart(paths);
        pathName.setEPart(paths);
        pathName.setFPart(pathFPart);
        String strPaths = pathName.toString();
        String[] catalog = aDSS.getCatalog(false, strPaths);
        HecDSSUtilities dssUtilities = new HecDSSUtilities();
        dssUtilities.setDSSFileName(aDSS.DSSFileName());
        int numberOfDeletedPaths = dssUtilities.delete(new Vector(List.of(catalog)));
        dssUtilities.done();
        aDSS.done();
        releaseResources(); // clean up temporary disk usage
        return numberOfDeletedPaths;
    }

    private synchronized TimeZone getTimeZone() {
        return this.simulationTime.getTimeZone();
    }

    private synchronized void setTimeZone(TimeZone timeZone) {
        // Used only by the readers. An equal zone causes no change and no notification.
        TimeZone time = this.getTimeZone();
        if (time != null && time.equals(timeZone)) {
            return;
        }
        this.simulationTime.setTimeZone(timeZone);
        notifyTimeZoneChanged(this.getTimeZone());
    }

    /**
     * Gets the name of this optimization analysis.
     * @return The name of the trial.
     */
    @Override
    public synchronized String getName() {
        return name;
    }

    /**
     * Sets the name of this optimization analysis and deletes the files of the old name.
     * @param trialName The new name of the trial.
     */
    public synchronized void setName(String trialName) {
        // A name the comparator counts as equal changes nothing, including the files below.
        if (DataPaths.nameComparator().equals(this.name, trialName)) {
            return;
        }
        // Before the name changes, the .optim file, the log file and the results file of the old
        // name are collected for deletion.
        List<String> filesToDelete = new ArrayList<>(3);
        filesToDelete.add(getOptimFilePath());
        filesToDelete.add(DataPaths.runDirectory() +
                File.separator + getLogFileName());
        filesToDelete.add(DataPaths.resultsDirectory()
                + File.separator + this.getResultsFile().getFileName());

        for (String fileName : filesToDelete) {
            if (fileName == null) {
                continue;
            }
            Path file = Paths.get(fileName);
            // Only regular files are deleted. Missing ones are skipped, and a delete failure is
            // printed without stopping the rename.
            if (Files.isRegularFile(file)) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        String oldName = this.name;
        this.name = trialName;

        // Blanking the log name makes ensureLogFile build a new one from the new trial name with
        // the .log extension.
        setLogFileName("");  //forces creation of new name
        this.ensureLogFile();
        // The DSS file becomes the new trial name with .dss in the project directory, created when
        // missing.
        this.resolveDssFile(this.name);
        this.notifyNameChanged();
        // Listeners that implement OptimizationAnalysisListener also receive the old and new
        // names.
        for (ProjectListener listener : this.copyListeners()) {
            if (listener instanceof OptimizationAnalysisListener settings) {
                settings.onSettingChanged(oldName, trialName);
            }
        }
    }

    /**
     * Gets the description of this optimization analysis.
     * @return  This trial's description.
     */
    public synchronized String getDescription() {
        return description;
    }

    /**
     * Sets the description of this optimization analysis.  This is a user-entered
     * string of arbitrary length.
     * @param trialDescription The new description
     */
    public synchronized void setDescription(String trialDescription) {
        // Compared with the name comparator, so a new text that comparator counts as equal is
        // ignored and nothing is notified.
        if (DataPaths.nameComparator().equals(this.description, trialDescription)) {
            return;
        }
        this.description = trialDescription;
        notifyDescriptionChanged(this.description);
    }

    // ===================================================
    //  Optimization variable methods
    // ===================================================

    /**
     * Adds an optimization variable to this run.
     * @return a new variable that is not constrained to any parameter.
     */
    public OptimizationVariable addVariable() {

        // Appends a new unbound variable at the end of the list, using the current size as the
        // index.
        List<OptimizationVariable> vars = this.getVariables();
        int index = vars.size();
        OptimizationVariable variable = new OptimizationVariable(this);
        vars.add(index, variable);
        // The search works on the variables as they are now, as after a removal.
        if (this.searchMethod != null) {
            this.searchMethod.invalidate();
        }
        // Listeners first hear that the list changed, then which variable was inserted.
        this.notifyVariableListChanged();
        this.notifyVariableInserted(variable);
        return variable;
    }

    /**
     * Bounds an HMR 52 storm center coordinate variable by the watershed envelope.
     * @param variable the variable to update
     */
    public void applyStormCenterCoordinates(OptimizationVariable variable) {
        // Only an HMR 52 precipitation variable for the storm center X or Y coordinate is changed.
        // Its minimum and maximum become the watershed envelope's extent in that direction, for
        // example X bounds 1000 and 5000 for an envelope spanning x from 1000 to 5000.
        if (variable != null) {
            if (variable.isPrecipParameter() && variable.getMethod().getMethod().equals(PrecipMethodType.HMR_52)) {
                Parameter xCoordinateParameter = Hmr52Precip.createParameter("Storm Center X-coordinate", 2);
                // Keys are compared with those of freshly created storm center parameters, so a
                // variable for any other parameter keeps its bounds.
                if (variable.getParameter().getKey().equals(xCoordinateParameter.getKey())) {
                    System.out.println("We are processing the X coordinate");
                    // Any null along the chain from basin to active watershed to geometry is
                    // caught and logged as a warning, and the bounds stay unchanged.
                    try {
                        Watershed watershed = this.getBasin().getWatershedEditor().getActiveElement();
                        Envelope watershedEnvelope = Watershed.getGeometry(watershed.getShapeId()).getEnvelopeInternal();
                        variable.setMinimum(new HecDouble(watershedEnvelope.getMinX()));
                        variable.setMaximum(new HecDouble(watershedEnvelope.getMaxX()));
                    } catch (NullPointerException ex) {
                        Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                    }
                } else {
                    Parameter yCoordinateParameter = Hmr52Precip.createParameter("Storm Center Y-coordinate", 2);
                    if (variable.getParameter().getKey().equals(yCoordinateParameter.getKey())) {
                        System.out.println("We are processing the Y coordinate");
                        try {
                            Watershed watershed = this.getBasin().getWatershedEditor().getActiveElement();
                            Envelope watershedEnvelope = Watershed.getGeometry(watershed.getShapeId()).getEnvelopeInternal();
                            variable.setMinimum(new HecDouble(watershedEnvelope.getMinY()));
                            variable.setMaximum(new HecDouble(watershedEnvelope.getMaxY()));
                        } catch (NullPointerException ex) {
                            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes an optimization variable from this run.
     * @param variable The variable to delete.
     */
    private int removeVariable(OptimizationVariable variable) {
        // Removes the first variable equal to the given one through the iterator, then invalidates
        // the search method, disposes the variable and notifies. Returns 0 after a removal and -1
        // when no equal variable is present.
        Iterator<OptimizationVariable> it = this.getVariables().iterator();

        while (it.hasNext()) {
            OptimizationVariable v = it.next();
            if (v.equals(variable)) {
                it.remove();
                if (this.getSearchMethod() != null) {
                    this.getSearchMethod().invalidate();
                }
                v.dispose();
                this.notifyVariableListChanged();
                this.notifyVariableRemoved(v);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Deletes an optimization variable from this run.
     * @param i the index of the variable to delete.
     */
    public int removeVariableAt(int i) {
        // Returns -1 for an index outside 0 to size-1, -2 for a null entry, and otherwise the
        // status of removeVariable.
        List<OptimizationVariable> vars = this.getVariables();
        if (i < 0 || i >= vars.size()) {
            return -1;
        }
        OptimizationVariable variable = vars.get(i);
        int status = -2;
        if (variable != null) {
            status = removeVariable(variable);
        }
        return status;
    }

    public UncertaintyParameter findElementParameter(String objectiveFunctionElementName) {
        // Returns the parameter of the first variable whose full parameter name (getName(true))
        // equals the given string exactly, case included. Returns null when none matches or no
        // variable has a parameter.
        UncertaintyParameter parameter = null;
        for (OptimizationVariable ov : this.getVariables()) {
            if (ov.hasParameter()) {
                String parameterElementName = ov.getParameter().getName(true);
                if (objectiveFunctionElementName.equals(parameterElementName)) {
                    parameter = ov.getParameter();
                    break;
                }
            }
        }
        return parameter;
    }

    /**
     * Determines whether best guess is the minimum or maximum values.
     * @return Kind of best guess
     */
    public synchronized GoalType getGoalType() {
        return goalType;
    }

    private void parseGoalType(String goal) {
        // Any value other than "Maximize", in any case, reads as minimize: "maximize" gives
        // MAXIMIZE and "Max" gives MINIMIZE. The field is set directly, without the goal check or
        // notification.
        GoalType type = GoalType.MINIMIZE;
        if (goal.equalsIgnoreCase("Maximize")) {
            type = GoalType.MAXIMIZE;
        }
        this.goalType = type;
    }

    /**
     * Sets the style of the best guess.
     * @param type Whether the best guess is the minimum or maximum value.
     */
    public void setGoalType(GoalType type) {
        if (type.equals(goalType)) {
            return;
        }
        // isGoalTypeAllowed refuses maximize only for a Markov search; then goalType keeps its
        // current value.
        if (isGoalTypeAllowed(getSearchType(), type)) {
            this.goalType = type;
        }
        if (this.objectiveFunction != null) {
            this.objectiveFunction.touch();
        }
        this.notifyGoalChanged(this.goalType);
    }

    public synchronized void setObjectiveTerms(List<ObjectiveTarget> incoming) {
        // The given list's elements are stored as they are, not copied. Listeners are notified
        // only when the two lists differ by equals.
        if (objectiveTerms.equals(incoming)) return; // no change
        objectiveTerms.clear();
        objectiveTerms.addAll(incoming);
        this.notifyObjectiveChanged();
    }

    /**
     * Returns a deep copy of the objective terms.
     *
     * @return  a list of the current objective terms.
     */
    public List<ObjectiveTarget> getObjectiveTerms() {
        return objectiveTerms
                .stream()
                .map(ObjectiveTarget::copy)
                .toList();
    }

    public List<DataSeries> getObjectiveVariables() {
        // Only valid terms are passed on, each as an immutable DataSeries. validate checks the
        // trial against this list, so invalid terms are never validated.
        return objectiveTerms
                .stream()
                .filter(ObjectiveTarget::isValid)
                .map(ObjectiveTarget::toImmutable)
                .toList();
    }

    /**
     * Returns a list of element names for objectives.
     *
     * @return a list of element names associated with this optimization or
     * else an empty list.
     */
    public synchronized List<String> getObjectiveNames() {
        // Terms without an element name are left out, while duplicate names are kept in term
        // order.
        return objectiveTerms
                .stream()
                .map(ObjectiveTarget::getElementName)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Restores optimization variables from the containing basin model.
     */
    private void resetVariables() {
        List<OptimizationVariable> vars = this.getVariables();
        // Each variable resets its parameter, which is how the trial lets go of parameters found
        // in a model that is being released or changed.
        for (OptimizationVariable var : vars) {
            var.resetParameter();
        }
    }

    final void clearBasinCache() {
        // Detaches the element cache and empties the element list in place, so the next
        // getBasinElements call reloads from the basin.
        if (this.elementCache != null) {
            this.elementCache.detach();
            this.elementCache = null;
        }
        basinElements.clear();
    }

    private void loadBasinElements() {
        // Rebuilds the cache from the live basin. The objective elements are taken first, then
        // every element upstream of them, sorted, then a new ElementCache named after the basin.
        // With no basin the cache stays empty.
        clearBasinCache();
        BasinModel bm = getBasin();

        if (bm == null) {
            return;
        }
        // Repopulate the collection
        List<BasinElement> elements = getObjectiveElements(bm);
        this.basinElements = resolveBasinElements(elements, bm);

        this.elementCache = new ElementCache(bm.getName(), this);
        // When no objective element resolves, the variables are kept as they are.
        if (!elements.isEmpty()) {
            removeMissingVariables(elements);
        }
    }

    private void removeMissingVariables(List<BasinElement> elements) {
        // Works on a copy because removeVariable changes the list during the loop. Only ELEMENT
        // variables are checked; one is kept when some objective element reports its element
        // through hasUpstream, and otherwise a warning is posted and the variable removed.
        List<OptimizationVariable> leftOvers = new ArrayList<>(this.getVariables());
        for (OptimizationVariable ov : leftOvers) {
            if (!ov.getKind().equals(ParameterKind.ELEMENT)) {
                continue;
            }
            String name = ov.getElementName();
            boolean found = elements.stream().anyMatch(e -> e.hasUpstream(name));
            if (!found) {
                Object[] parms = new Object[1];
                parms[0] = ov.getElementName();
                ErrorProcessor.notifyError(16979, parms,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                removeVariable(ov);
            }
        }
    }

    /**
     * Adds elements to objective. The elements are assumed to exist within the basin model.
     *
     * @param startingElementNames names to add
     */
    private void addObjectiveTerms(List<String> startingElementNames, String after) {
        // Looks up each name in the cached elements, keeping the given order and skipping names
        // not found. It then moves those elements within the cache next to the element named
        // after.
        final List<BasinElement> newNames = new ArrayList<>();
        List<BasinElement> elements = getBasinElements();
        for (String elementName : startingElementNames) {
            for (BasinElement e : elements) {
                if (DataPaths.nameComparator().compare(elementName, e.getName()) == 0) {
                    newNames.add(e);
                    break;
                }
            }
        }
        if (newNames.size() > 0) {
            replaceObjectiveTerms(newNames, after);
        }
    }

    private void replaceObjectiveTerms(List<BasinElement> candidates, String after) {
        BasinElement startElement = null;
        List<BasinElement> newNames = getBasinElements();
        if (after.length() > 0) {
            for (BasinElement be : newNames) {
                if (DataPaths.nameComparator().compare(after, be.getName()) == 0) {
                    startElement = be;
                    break;
                }
            }
        }
        // Candidates are removed and reinserted at the current index of the named element, ahead
        // of it. Example: the cache [A, B, C, D] with candidate D and after "B" becomes [A, B, C],
        // then [A, D, B, C]. A blank or unknown name appends them at the end.
        newNames.removeAll(candidates);
        if (startElement != null) {
            int index = newNames.indexOf(startElement);
            newNames.addAll(index, candidates);
        } else {
            newNames.addAll(candidates);
        }
    }

    public SearchMode getSearchMode() {
        return this.searchMode;
    }

    public void setSearchMode(SearchMode mode) {
        // Changing the mode invalidates the current search method; no listener is notified and the
        // trial is not marked modified.
        if (this.searchMode == mode) return;
        this.searchMode = mode;
        if (this.searchMethod != null) {
            this.searchMethod.invalidate();
        }
    }

    /**
     * Gets the current search method: brent, simplex, differential evolution or markov.
     */
    public synchronized SearchType getSearchType() {
        if (searchMethod == null) {
            return SearchType.UNDEFINED;
        }
        return searchMethod.getType();
    }

    public synchronized void setSearchType(SearchType type) {
        // A different type replaces the search method with a new one, so the old method's settings
        // are lost. The new method is then invalidated before listeners hear the type.
        if (searchMethod != null && searchMethod.getType().equals(type)) return;
        createSearchMethod(type);
        searchMethod.invalidate();
        this.notifySearchTypeChanged(type);
    }

    public synchronized List<SearchMethod> getSearchMethods() {
        // Returns the live stage list, not a copy. It stays empty until a run calls
        // prepareSearchMethods.
        return this.searchMethods;
    }

    private synchronized void createSearchMethod(SearchType type) {
        // A Markov search forces the goal to minimize, matching isGoalTypeAllowed. UNDEFINED and
        // any other type throw IllegalArgumentException and leave searchMethod unchanged.
        switch (type) {
            case DIFFERENTIALEVOLUTION -> {
                searchMethod = new DifferentialEvolutionSearch(this);
            }
            case SIMPLEX -> {
                searchMethod = new SimplexSearch(this);
            }
            case MARKOV -> {
                searchMethod = new MarkovChainSearch(this);
                this.goalType = GoalType.MINIMIZE;
            }
            case UNIVARIATE -> {
                searchMethod = new BrentSearch(this);
            }
            default -> throw new IllegalArgumentException("Unknown search type " + type);
        }
    }

    public SearchMethod getSearchMethod() {
        return searchMethod;
    }

    public ChainSet getMarkovEstimator() {
        // Built only once, with the Markov search's step count and the current variables; later
        // changes to either do not rebuild it. Returns null for other search types and throws
        // NullPointerException when no search method is set.
        ChainSet chainSet = null;
        SearchMethod currentSearch = getSearchMethod();
        if (currentSearch.getType().equals(SearchType.MARKOV)) {
            if (markovEstimator == null) {
                markovEstimator = new ChainSet(this);
                MarkovChainSearch markov = (MarkovChainSearch) currentSearch;
                int numberOfSteps = markov.getStepCount();
                markovEstimator.setStepCount(numberOfSteps);
                markovEstimator.setVariables(this.getVariables());
                markovEstimator.initialize();
            }
            chainSet = markovEstimator;
        }
        return chainSet;
    }

    public MarkovData getMarkovData() {
        // Same lazy construction as getMarkovEstimator, kept in its own field.
        MarkovData result = null;
        SearchMethod currentSearch = getSearchMethod();
        if (currentSearch.getType().equals(SearchType.MARKOV)) {
            if (markovData == null) {
                markovData = new MarkovData(this);
                MarkovChainSearch markov = (MarkovChainSearch) currentSearch;
                int numberOfSteps = markov.getStepCount();
                markovData.setStepCount(numberOfSteps);
                markovData.setVariables(this.getVariables());
                markovData.initialize();
            }
            result = markovData;
        }
        return result;
    }

    public synchronized ObjectiveFunction getObjectiveFunction() {
        return objectiveFunction;
    }

    public void setObjectiveFunctionType(hms.model.objective.ObjectiveType type) {
        // Returns early when neither the current nor the requested function is specified, with
        // null counting as unspecified, and when the type is unchanged. Otherwise the old function
        // is reset and replaced by a new one built with this trial as selector.
        if ((objectiveFunction == null || objectiveFunction.getType()
                .equals(hms.model.objective.ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION))
                && (type == null || type.equals(hms.model.objective.ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION))) {
            return;
        }
        if (objectiveFunction != null && objectiveFunction.getType()
                .equals(type)) {
            return;
        }

        if (objectiveFunction != null) {
            objectiveFunction.reset();
            objectiveFunction = null;
        }

        objectiveFunction = ObjectiveFunction
                .createDefault()
                .setSelector(this)
                .setObjectiveType(type)
                .build();
        // If the builder produces no function, listeners are told the function is unspecified.
        if (objectiveFunction == null) {
            this.notifyObjectiveFunctionChanged(hms.model.objective.ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION);
        } else {
            objectiveFunction.touch();
            this.notifyObjectiveFunctionChanged(objectiveFunction.getType());
        }
    }

    public synchronized ObjectiveType getObjectiveType() {
        return objectiveType;
    }

    public synchronized void setObjectiveType(ObjectiveType opType) {
        // An equal type changes nothing. Otherwise the objective function is touched before
        // listeners are notified.
        if (opType.equals(objectiveType)) {
            return;
        }
        objectiveType = opType;
        if (objectiveFunction != null) {
            objectiveFunction.touch();
        }
        this.notifyObjectiveTypeChanged(objectiveType);
    }

    // ==================================================
    //  Support methods
    // ==================================================

    protected OptimizationTask getSearchRun() {
        return this.searchRun;
    }

    /**
     * Forms a unique name for the current data set.
     * */
    public String getComputeName() {
        // Prefixes "OPT:" to the DSS form of the trial name. copyResultsTo, deleteDssRecords and
        // getRunVariant all use this string as the F part of the trial's DSS records.
        return "OPT:" + StringUtil.toDssName(this.getName());
    }

    /**
     * Gets the DSS file name associated with this trial.
     * @return The name of the results DSS file
     */
    @Override
    public String getDssFileName() {
        return this.dssFileName;
    }

    /**
     * Sets the name of the results DSS file associated with this trial.
     * @param fileName The new DSS file name.
     */
    public void setDssFileName(String fileName) {

        // prevent recursion

        if (this.dssFileName != null
                && this.dssFileName.equalsIgnoreCase(fileName)) {
            return;
        }

        //  get the canonical path

        String newName = StringUtil.canonicalPath(fileName);

        //  see if the file is writeable

        File aFile = new File(newName);
        // The check uses the canonical path. A file that cannot be both read and written,
        // including one that does not exist yet, is replaced by the default file named after the
        // trial in the project directory.
        if (!(aFile.canRead() && aFile.canWrite())) {
            fileName = this.resolveDssFile(this.name);
        }

        // When the check passes, the string as given is stored, not the canonical form used for
        // the check.
        this.dssFileName = fileName;

        //  create the dss file if it does not exist

        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName)) {
            // A missing file is created by opening and closing a data manager on it.
            HecDataManager dss = new HecDataManager(this.dssFileName);
            dss.close();
            dss = null;
        }

        // Switching files deletes the temporary results and writer files before listeners hear of
        // the new file.
        releaseResources();
        this.notifyDssFileChanged(this.dssFileName);
    }

    private String resolveDssFile(String trial) {

        // Builds the project directory joined with the trial name plus .dss. If the project or its
        // directory is missing (NullPointerException), it falls back to the project's own DSS
        // file, and if that fails too the name stays blank.
        try {
            this.dssFileName = "";
            String shortFile = StringUtil.withExtension(trial, ".dss");
            this.dssFileName = StringUtil.joinPath(DataStore.getProject().projectDirectory(), shortFile);
        } catch (NullPointerException e) {
            try {
                this.dssFileName = DataStore.getProject().projectDSSFileName();
            } catch (NullPointerException e2) {
                Logger.getAnonymousLogger().log(Level.WARNING, e2, e2::getMessage);
            }
        }

        //  check to see if the file exists, and if not create it

        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName)) {
            // A missing file is created by opening and closing a data manager, and the chosen name
            // is both stored in the field and returned.
            HecDataManager dss = new HecDataManager(this.dssFileName);
            dss.close();
            dss = null;
        }
        return this.dssFileName;
    }

    /**
     * Gets the name of this analysis' log file if known.
     *
     * @return  the log file name.
     */
    public String getLogFileName() {
        return this.logFileName;
    }

    /**
     * Sets the log file name associated with this analysis.
     *
     * @param fileName The new log file name.
     */
    public void setLogFileName(String fileName) {

        //  prevent recursion

        if (this.logFileName != null && fileName != null) {
            // The assignment is skipped when both names are non-null and equal by the name
            // comparator. A null is stored as is.
            if (DataPaths.nameComparator().equals(this.logFileName, fileName)) {
                return;
            }
        }
        this.logFileName = fileName;
    }

    /**
     * Ensures a log file name exists and that the file can be used.
     * A new log file name is created from the trial's name when the log
     * file name is uninitialized; this includes both null and blank.
     *
     * @return the full pathname of the log file, or an empty string if the trial has no name.
     */
    public String ensureLogFile() {

        String trialLogFileName;
        String filePath = "";

        // Null is turned into blank so the length checks below work.
        if (this.logFileName == null) {
            this.logFileName = "";
        }

        //  if the object name is still blank...done.

        String theName = this.getName();
        trialLogFileName = this.getLogFileName();
        // A blank log name with a blank trial name returns blank without touching the disk.
        // Otherwise a blank log name becomes the trial name with .log, and the file lives in the
        // run directory.
        if (trialLogFileName.length() == 0) {
            if (theName.length() == 0) {
                return trialLogFileName;
            }
            trialLogFileName = StringUtil.withExtension(theName, ".log");
        }
        filePath = StringUtil.joinPath(DataPaths.runDirectory(), trialLogFileName);

        File aFile = new File(filePath);

        //  if the file does not exist, then create one

        if (!aFile.exists()) {
            // A file that cannot be created is reported, and the read/write check below then
            // reports it again, because it still does not exist.
            try {
                aFile.createNewFile();
            } catch (IOException e) {

                Object[] args = new Object[1];
                args[0] = trialLogFileName;
                ErrorProcessor.notifyError(16950, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        //  check to see if the log file is writeable

        if (!aFile.canWrite() || !aFile.canRead()) {

            Object[] args = new Object[1];
            args[0] = trialLogFileName;
            ErrorProcessor.notifyError(16951, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // The name is stored even when the file could not be created or written, and the full path
        // is returned for writing.
        this.logFileName = trialLogFileName;
        return filePath;
    }

    /**
     * Returns a List of Strings containing lines from the log file, or null if none.
     *
     * @return a list of lines or null.
     */
    public List<String> getLogLines() {
        List<String> lines = null;

        // A blank log name is first filled in by ensureLogFile. The whole file is then read from
        // the run directory, and null is returned when no log name can be formed.
        if (logFileName.length() == 0) {
            this.ensureLogFile();
        }
        if (logFileName != null) {
            if (logFileName.length() > 0) {
                lines = StringUtil.readLines(DataPaths.runDirectory(), logFileName);
            }
        }
        return lines;
    }

    /**
     * Gets the time-series output level for this trial.
     * @return The type of output data set.
     */
    public OutputControl getTimeSeriesOutput() {
        return this.timeSeriesOutput;
    }

    /**
     * Sets the time-series output level for this trial.
     * @param timeSeriesOutput The type of output data set.
     */
    public void setTimeSeriesOutput(OutputControl timeSeriesOutput) {
        if (this.timeSeriesOutput.equals(timeSeriesOutput)) {
            return;
        }
        this.timeSeriesOutput = timeSeriesOutput;
        // The base class's result writer is told the new selection before listeners are notified.
        this.getResultWriter().setSelection(timeSeriesOutput);

        notifyOutputChanged(this.timeSeriesOutput);
    }

    //  save info

    /**
     * Gets the save state settings for this trial.
     * @return The current state settings.
     */
    @Override
    public SaveStateSettings getSettings() {
        return this.settings;
    }

    @Override
    public ComputeMode getComputeMode() {
        return this.getSettings().getRatioType();
    }

    /**
     * Gets the optional multiplier.
     * @return The multiplier.
     */
    @Override
    public ParameterValue getRatio() {
        return this.getSettings().getRatio();
    }

    @Override
    public boolean isUseFlowRatioForSubbasins() {
        return this.getSettings().isUseFlowRatioForSubbasins();
    }

    @Override
    public boolean isUseFlowRatioForSources() {
        return this.getSettings().isUseFlowRatioForSources();
    }

    /**
     * Determines whether an initial state is expected for this run.
     * @return True if and only if a state run is specified.
     */
    @Override
    public boolean hasStartState() {
        return this.getSettings().hasStartState();
    }

    /**
     * Gets the name of the associated start state run.
     * @return The run's name.
     */
    @Override
    public String getStartStateName() {
        return this.getSettings().getStartStateName();
    }

    @Override
    public String getSaveStateName() {
        return this.getSettings().getSaveStateName();
    }

    @Override
    public String getSaveStateDescription() {
        return this.getSettings().getSaveStateDescription();
    }

    @Override
    public boolean hasSaveState() {
        return this.getSettings().hasSaveState();
    }

    @Override
    public LocalDateTime getSaveStateDateTime() {
        return this.getSettings().getSaveStateDateTime();
    }

    @Override
    public SaveStateType getSaveStateType() {
        return this.getSettings().getSaveStateType();
    }

    // ==================================================
    //  Status methods
    // ==================================================

    /**
     * Validates and runs every search method of this analysis.
     *
     * @param resetRun whether the runs start from reset values
     * @return true if the searches succeeded.
     */
    public boolean setExecuting(boolean resetRun) {
        Project project = DataStore.getProject();

        //  Check to see if the trial needs information

        List<String> lines = new ArrayList<>();
        // Validation messages go both to the error processor and into lines, which the finally
        // block writes to the log file even if validate throws.
        MessagePoster poster = (m, o, e, d) -> {
            ErrorProcessor.notifyError(m, o, e, d);
            String msg = ErrorProcessor.getFormattedMessage(e, m, o);
            lines.add(msg);
        };

        int status;
        try {
            status = this.validate(poster);
        } finally {
            if (!lines.isEmpty()) {
                // writeLogLines replaces the log file's contents with these lines, so the log
                // holds only the latest validation messages.
                this.writeLogLines(lines);
            }
        }
        ProgressTracker prog = this.getProgress();
        // Any validation error ends the run before a model is acquired, with the tracker marked
        // unfinished.
        if (status > 0) {

            prog.setPrimaryFinished(false);
            return false;
        }
        LocalDateTime startTime = null, endTime = null;
        List<LocalDateTime[]> startEnd = null;
        boolean atLeastOneNotConverged = false;
        boolean result = false;
        MetFile mFile = null;
        BasinProxy bFile = null;
        ModelPair models = null;
        BasinModel basinModel;
        // With an enabled search configuration, the trial and every objective term temporarily
        // take the forecast alternative's start and end. The originals are saved in startTime,
        // endTime and startEnd and put back in the finally block. A missing alternative ends the
        // run with false.
        try {
            // Get alternative for targeted starting and ending dates
            if (this.searchConfig != null && this.searchConfig.isEnabled()) {
                ForecastAlternative alternative = this.searchConfig.getAlternative();
                if (alternative == null) {
                    prog.setPrimaryFinished(false);
                    return false;
                }
                startTime = this.getStartDateTime();
                endTime = this.getEndDateTime();
                startEnd = new ArrayList<>(this.objectiveTerms.size());
                for (ObjectiveTarget ot : objectiveTerms) {
                    startEnd.add(new LocalDateTime[]{ot.getStartTime(), ot.getEndTime()});
                }
                this.setStartDateTime(alternative.getStartDateTime());
                this.setEndDateTime(alternative.getEndDateTime());
                for (ObjectiveTarget ot : objectiveTerms) {
                    ot.setStartTime(alternative.getStartDateTime());
                    ot.setEndTime(alternative.getEndDateTime());
                }
            }

            // Replaces searchMethods with the stages the configured method creates. validate has
            // already counted a missing search method as an error, so searchMethod is set here.
            prepareSearchMethods();

            // The proxies are looked up from the project afresh instead of through the trial's
            // cached ones, and they are loaded before their models are acquired.
            mFile = project.getMetProxy(this.getMetName());
            mFile.load();
            // The search works on new MeteorologicModel and BasinModel instances built from the loaded
            // models. The proxies themselves are released in the finally block.
            MeteorologicModel metModel = new MeteorologicModel(mFile.acquireModel());
            bFile = project.getBasinProxy(this.getBasinName());
            bFile.load();

            // Every stage runs on this one basin copy and the met copy above, so changes made by a
            // stage are seen by later stages.
            basinModel = new BasinModel(bFile.acquire());

            // The results file receives the names of all elements upstream of every stage's
            // objectives, before any stage runs.
            if (!this.searchMethods.isEmpty()) {
                getResultsFile().setElementNames(getSearchElementNames(basinModel));
            }

            // For each search method, create a task and execute it.
            for (SearchMethod sm : this.searchMethods) {

                // prog.incrementSecondary advances the stage counter. After the loop, searchMethod
                // stays on the last stage.
                this.searchMethod = sm;  // makes it available for callbacks from search methods
                prog.incrementSecondary();

                // With a search configuration the task is a ParameterCalibrator; otherwise it is a
                // plain OptimizationTask.
                OptimizationTask task = createRunTask(project, resetRun);
                task.setTimeStamp(this.getTimeStamp());
                this.searchRun = task;
                task.setMetModel(metModel);
                task.setBasinModel(basinModel);
                // The elements under control of this search, bounded by its objectives.
                List<String> searchElementNames = sm.getObjectiveSeries()
                        .stream()
                        .map(DataSeries::getElementName)
                        .toList();

                // Each stage is limited to the elements upstream of its own objectives. Its target
                // elements are the objective elements themselves.
                Set<BasinElement> searchElements = searchElementNames.stream()
                        .<BasinElement>map(basinModel::findElement)
                        .collect(Collectors.toSet());

                task.setSearchElements(resolveBasinElements(searchElements, basinModel));
                task.setTargetElements(searchElements);

                models = ModelPair.create(basinModel, metModel);

                // indexOf gives the stage's 0-based position, and setStage receives it 1-based
                // with the total, for example stage 2 of 3.
                int stage = searchMethods.indexOf(this.searchMethod);
                task.setStage(stage + 1, searchMethods.size());
                task.setOwner(this);
                notifyRun(task);

                // A stage that does not converge is only remembered, while a stage returning false
                // ends the run below.
                result = task.doCompute();
                if (!task.isConverged()) {
                    atLeastOneNotConverged = true;
                }
                // For a log10 or Box-Cox transformed objective, the shift, and for Box-Cox also
                // the power, are posted as warnings with five decimals; 0.25 becomes "0.25000".
                if (!objectiveFunction.getType().equals(hms.model.objective.ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION)) {
                    DataTransform xfrm = objectiveFunction.getTransformer();
                    if (xfrm instanceof Log10Transform l10) {
                        double shift = l10.getShift();
                        Object[] args = new Object[1];
                        args[0] = String.format("%.5f", shift);
                        this.postMessage(17060, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else if (xfrm instanceof BoxCoxTransform bc) {
                        Object[] args = new Object[2];
                        double power = bc.getPower();
                        double shift = bc.getShift();
                        args[0] = String
                                .format("%.5f", power);
                        args[1] = String
                                .format("%.5f", shift);
                        this.postMessage(17061, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                }
                // In sequential mode this stage's unlocked values are first passed on to later
                // stages, and then this stage's values are copied to the trial's own variables.
                propagateSequentialValues(stage);
                writeSequentialResults(task, result);
                task.cleanup();
                // A failed stage returns false at once. The finally block still releases the
                // models and restores the dates, but the results file and the .optim file are not
                // updated.
                if (!result) {
                    return false;
                }
            }
        } finally {
            // Runs on every exit from the try, including the early returns and exceptions.
            if (mFile != null) {
                mFile.release();
            }
            if (bFile != null) {
                bFile.release();
            }
            if (models != null) {
                models.release();
            }
            if (startEnd != null) {
                this.setStartDateTime(startTime);
                this.setEndDateTime(endTime);
                // Restoration walks the terms and the saved pairs in step and stops at the shorter
                // list.
                for (int i = 0; i < objectiveTerms.size() && i < startEnd.size(); i++) {
                    objectiveTerms.get(i)
                            .setStartTime(startEnd.get(i)[0]);
                    objectiveTerms.get(i)
                            .setEndTime(startEnd.get(i)[1]);
                }
            }
        }

        // When some stage did not converge, the last stage's values go to the trial's unlocked
        // variables and the locked flags are copied to the stages. Variables for elements outside
        // the last task's elements are removed, and that task's elements and results are
        // refreshed.
        if (atLeastOneNotConverged) {
            applySequentialResults();
            removeMissingVariables(searchRun.getElements());
            searchRun.setSearchElements(getSearchBasinElements(basinModel));
            searchRun.refreshResults();
        }

        //  Update the data store HEC DSS file before republishing.
        getResultsFile().update();

        try {
            // The .optim file is rewritten only while the trial is marked saved; a write failure
            // is logged and does not change the result.
            this.saveOptimFile(true);
        } catch (IOException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
        // Garbage collection is submitted through TaskRunner after the run.
        TaskRunner.submit(new GarbageCollectTask());
        prog.setName(Messages.getString("OP_OptimizingDone_L"));
        prog.setPrimaryFinished(true);

        // Reaching here after any stage ran, result is true, since a stage returning false returns
        // earlier.
        this.searchRun.dispose();
        this.searchRun = null;
        return result;
    }

    public void setSearchConfig(BasinParameterEntry parameterConfig) {
        // The entry chooses the task type (ParameterCalibrator) and, while enabled, the dates of
        // the next run. Null returns to plain optimization on the trial's own dates.
        this.searchConfig = parameterConfig;
    }

    /**
     * Sets the entry of a forecast alternative whose dates the next run takes, as
     * {@link #setSearchConfig(BasinParameterEntry)}.
     *
     * @param entry the entry, or null to run on the trial's own dates
     */
    public void setActiveEntry(BasinParameterEntry entry) {
        setSearchConfig(entry);
    }

    /**
     * Links the trial to the entry of a forecast alternative, as
     * {@link #setSearchConfig(BasinParameterEntry)}.
     *
     * @param entry the entry, or null to unlink
     */
    public void setEntryLink(BasinParameterEntry entry) {
        setSearchConfig(entry);
    }

    /**
     * Sets the objective terms, as {@link #setObjectiveTerms(List)}.
     *
     * @param terms the objective terms
     */
    public void setElements(List<ObjectiveTarget> terms) {
        setObjectiveTerms(terms);
    }

    /**
     * @return the project of the trial
     */
    public Project getProject() {
        return DataStore.getProject();
    }

    /**
     * Result views and the run status address a trial by its name.
     *
     * @return the name of the trial
     */
    public String getRun() {
        return getName();
    }

    /**
     * @return the name of the trial, as {@link #getRun()}
     */
    public String getRunName() {
        return getName();
    }

    /**
     * @return the name of the trial, as {@link #getRun()}
     */
    public String getTrialName() {
        return getName();
    }

    /**
     * @return the name of the trial, which identifies its results
     */
    public String getIdentifier() {
        return getName();
    }

    /**
     * @return the description of the trial
     */
    public String getRunDescription() {
        return getDescription();
    }

    /**
     * @return the name of the basin model, by which the project finds its proxy
     */
    public String getBasinProxyName() {
        return getBasinModelName();
    }

    /**
     * @return the name of the met model, by which the project finds its proxy
     */
    public String getMetProxyName() {
        return getMetModelName();
    }

    /**
     * @return the results file of the trial, as {@link #getResultsFile()}
     */
    public OptimizationResultsFile getDataStore4() {
        return getResultsFile();
    }

    /**
     * @return the time of the trial's last run, which marks its results
     */
    public ZonedDateTime getTimeStamp() {
        // The base class's last execution time, passed to each task and to the run variant.
        return getLastExecuted();
    }

    /**
     * @return true when the trial has run and nothing changed since
     */
    public boolean hasCurrentResults() {
        // Requires both a completed run and no modification since.
        return isExecuted() && isUpToDate();
    }

    /**
     * @return how far the results of the current stage are
     */
    public ResultStage getResultStage() {
        // After a run, searchMethod holds the last stage, so this reports that stage's status.
        return searchMethod == null ? ResultStage.UNKNOWN : searchMethod.getStatus();
    }

    /**
     * The listeners of the configured search, which the stages of a run share.
     *
     * @return the listeners, or none without a search method
     */
    public List<SearchListener> getObservers() {
        return searchMethod == null ? List.of() : searchMethod.getObservers();
    }

    /**
     * @param bm a basin model
     * @return the distinct objective elements of the trial in that model
     */
    public List<BasinElement> findBasinElements(BasinModel bm) {
        return getObjectiveElements(bm);
    }

    /**
     * @param elements objective elements
     * @param bm the basin model they belong to
     * @return every element upstream of the objective elements, themselves included
     */
    public Set<BasinElement> expandElements(List<BasinElement> elements, BasinModel bm) {
        // The HashSet drops the sort order that resolveBasinElements applied.
        return new HashSet<>(resolveBasinElements(elements, bm));
    }

    /**
     * A change of the basin model drops the cached elements and the variables' parameters, which
     * are found again in the changed model.
     *
     * @param event the kind of change
     */
    void onChanged(int event) {
        // The event code is not used; any basin change drops the cache and resets the variables.
        clearBasinCache();
        resetVariables();
    }

    /**
     * A change of the met model drops the variables' parameters, which are found again in the
     * changed model.
     *
     * @param count the count the met model reported
     */
    void onCount(int count) {
        // The count is not used; any met change resets the variables.
        resetVariables();
    }

    /**
     * Marks the trial modified and tells its listeners.
     */
    public void markModified() {
        // Listeners hear an update only when setLastModified reports true, the same pattern every
        // notify method here follows.
        if (this.setLastModified((ZonedDateTime) null)) {
            this.notifyListenersUpdate();
        }
    }

    /**
     * Takes the values a stage found into the trial's own variables, so the trial holds the
     * results of each stage as soon as it ends.
     *
     * @param task the task of the stage
     * @param result true when the stage's search ended without an error
     */
    private void writeSequentialResults(OptimizationTask task, boolean result) {
        // Nothing is copied when the stage failed. Otherwise each unlocked stage variable gives
        // its optimized and best values to every trial variable equal to it but not the same
        // object.
        if (!result) {
            return;
        }
        for (OptimizationVariable stageVar : this.searchMethod.getVariables()) {
            if (stageVar.isLocked()) {
                continue;
            }
            for (OptimizationVariable optVar : this.getVariables()) {
                // The identity test skips the case where the stage shares the variable object with
                // the trial, since that object already holds the values.
                if (optVar != stageVar && optVar.equals(stageVar)) {
                    optVar.setOptimizedValue(stageVar.getOptimizedValue().toHecDouble());
                    optVar.setBestValue(stageVar.getBestValue().toHecDouble());
                }
            }
        }
    }

    /**
     * Unlike the other notify methods, this sends the generic update, not an OptimizationListener
     * call, and the text argument is not used.
     */
    private void notifyDescriptionChanged(String text) {
        if (this.setLastModified((ZonedDateTime) null)) {
            this.notifyListenersUpdate();
        }
    }

    private OptimizationTask createRunTask(Project project, boolean resetRun) {
        OptimizationTask task;

        if (searchConfig != null) {
            task = new ParameterCalibrator(project, this, resetRun, this.searchConfig);
        } else {
            task = new OptimizationTask(project, this, resetRun);
        }
        return task;
    }

    public List<BasinElement> getBasinElementsFor(BasinModel basinModel) {
        // Maps every objective name, duplicates included, to its element in the given model and
        // sorts the result with BasinElementComparator.
        return getObjectiveNames()
                .stream()
                .<BasinElement>map(basinModel::findElement)
                .sorted(new BasinElementComparator(basinModel))
                .toList();
    }

    /**
     * Returns the distinct objective element names, leaving out an element when its
     * neighbor in the list lies on the same flow path.
     *
     * @return the element names
     */
    public List<String> getDistinctElementNames() {
        // Only neighbors in the deduplicated list are compared, so two names on one flow path that
        // are not adjacent both stay. For each adjacent pair the upstream one is dropped: with [A,
        // B] and B downstream of A, A is removed and [B] is returned.
        List<String> objectiveNames = getObjectiveNames().stream().distinct().toList();
        int size = objectiveNames.size();

        if (size <= 1) {
            return objectiveNames;
        }
        BasinModel bm = this.getBasin();
        Set<String> removePaths = new HashSet<>();

        for (int i = 0; i + 1 < size; i++) {

            String walker = objectiveNames.get(i);
            BasinElement e1 = bm.getElement(walker);
            String finder = objectiveNames.get(i + 1);

            // A name not in the basin is kept, and its pair is not compared.
            if (e1 == null) {
                continue;
            } else if (e1.hasDownstream(finder)) {
                removePaths.add(walker);
            } else if (e1.hasUpstream(finder)) {
                removePaths.add(finder);
            }
        }

        List<String> copy = new ArrayList<>(objectiveNames);

        // removeAll drops every occurrence of each removed name.
        copy.removeAll(removePaths);

        return copy;
    }

    public List<BasinElement> getObjectiveElements(BasinModel bm) {
        // Names the model cannot find are dropped.
        return this.getDistinctElementNames()
                .stream()
                .<BasinElement>map(bm::findElement)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Gathers getUpstreamElements of each objective into one set, so an element shared by two
     * objectives appears once. The set is then sorted with BasinElementComparator to give a fixed
     * order.
     */
    public List<BasinElement> resolveBasinElements(Collection<BasinElement> objectives, BasinModel basinModel) {

        // All the elements traversable from the objective elements
        Set<BasinElement> targets = objectives.stream()
                .map(basinModel::getUpstreamElements)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        List<BasinElement> searchElements = new ArrayList<>(targets.stream()
                .toList());
        searchElements.sort(new BasinElementComparator(basinModel));
        return searchElements;
    }

    /**
     * Takes the union over all stages' objective series, skipping names the basin cannot find, so
     * the result covers every element any stage computes.
     */
    private List<BasinElement> getSearchBasinElements(BasinModel basin) {
        List<BasinElement> searchElements;

        // Gather the elements of every search method
        Set<BasinElement> searchTargets = searchMethods.stream()
                .flatMap(method -> method.getObjectiveSeries().stream())
                .<BasinElement>map(target -> basin.findElement(target.getElementName()))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        searchElements = this.resolveBasinElements(searchTargets, basin);
        return searchElements;
    }

    private List<String> getSearchElementNames(BasinModel basin) {
        List<String> result = getSearchBasinElements(basin)
                .stream()
                .map(ModelElement::getName)
                .toList();
        return result;
    }

    private synchronized void prepareSearchMethods() {
        // The previous run's stages are discarded before the configured method creates new ones.
        searchMethods.clear();
        searchMethods.addAll(searchMethod.createStages(this));
    }

    private void propagateSequentialValues(int stage) {
        // Only sequential searches pass values on.
        if (this.getSearchMode() != SearchMode.SEQUENTIAL_SEARCHES) {
            return;
        }

        // Here we copy optimized values from parameters from the
        // stage search to values in later stages.

        List<SearchMethod> searches = this.getSearchMethods();
        // Each unlocked variable of this stage gives its optimized value to the first equal
        // variable of every later stage, which takes it as start and optimized value and is marked
        // locked. With three stages, a value found in stage 0 is locked into stages 1 and 2.
        // Locked variables are skipped here and in writeSequentialResults, so each value reaches
        // the trial only from the stage that optimized it.
        List<OptimizationVariable> stageVars = searches.get(stage).getVariables();

        for (OptimizationVariable searchVar : stageVars) {

            // For variables not locked by the search, copy the optimized values
            // to later search stages where that variable is used.

            if (!searchVar.isLocked()) {
                HecDouble theValue = searchVar.getOptimizedValue().toHecDouble();
                for (int index2 = stage + 1; index2 < searches.size(); index2++) {
                    List<OptimizationVariable> laterStageVars = searches.get(index2).getVariables();
                    for (OptimizationVariable optSearchVar : laterStageVars) {
                        if (optSearchVar.equals(searchVar)) {
                            optSearchVar.setStartValue(theValue);
                            optSearchVar.setOptimizedValue(theValue);
                            optSearchVar.setLocked(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void applySequentialResults() {

        // Copy the results from the final search stage to the variables of this analysis.

        List<SearchMethod> searches = this.getSearchMethods();
        // Called when some stage did not converge. Each unlocked trial variable takes the
        // optimized and best values of the first equal variable in the last stage.
        SearchMethod lastMethod = searches.get(searches.size() - 1);

        List<OptimizationVariable> lastStageVars = lastMethod.getVariables();
        List<OptimizationVariable> optimVars = this.getVariables();

        for (OptimizationVariable optVar : optimVars) {

            // For variables that were not locked, take the values of the last stage.

            if (!optVar.isLocked()) {
                for (OptimizationVariable lastVar : lastStageVars) {
                    if (optVar.equals(lastVar)) {
                        optVar.setOptimizedValue(lastVar.getOptimizedValue().toHecDouble());  // copy from last stage
                        optVar.setBestValue(lastVar.getBestValue().toHecDouble());
                        break;
                    }
                }
            }
        }

        // The trial's locked flags are copied back onto the stage variables afterwards.
        this.copyLockedFlags();
    }

    private void copyLockedFlags() {
        // Flags are matched by position, not by equality: trial variable i gives its flag to
        // variable i of each stage, up to the shorter list.
        List<OptimizationVariable> optVars = this.getVariables();
        for (SearchMethod sm : this.getSearchMethods()) {
            List<OptimizationVariable> searchVars = sm.getVariables();
            int limit = Math.min(optVars.size(), searchVars.size());

            for (int i3 = 0; i3 < limit; i3++) {
                boolean locked = optVars.get(i3).isLocked();
                searchVars.get(i3).setLocked(locked);
            }
        }
    }

    public String getRunTag() {
        return "";
    }

    /**
     * Gets the name and time stamp of this computation.
     * @return the run variant
     */
    @Override
    public RunVariant getRunVariant() {
        // The variant carries an empty simulation variant, the compute name as output F part and
        // the last execution time.
        RunVariant result = new RunVariant();
        result.setSimulationVariant("");
        result.setOutputFPart(this.getComputeName());
        result.setExecutionDateTime(getTimeStamp());
        return result;
    }

    /**
     * Determines whether a direct search is paired with an error objective.
     * @return True if the search algorithm is simplex, univariate or differential
     * evolution and the objective is a flow or SWE error.
     */
    public boolean usesErrorObjective() {
        // True only when both the search and the objective checks below pass.
        boolean search
                = this.getSearchType().equals(SearchType.SIMPLEX)
                || this.getSearchType().equals(SearchType.UNIVARIATE)
                || this.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION);
        boolean objective
                = this.getObjectiveType().equals(ObjectiveType.FLOW_ERROR)
                || this.getObjectiveType().equals(ObjectiveType.SWE_ERROR);

        return search && objective;
    }

    public boolean isDirectSearch() {
        // True for simplex, univariate and differential evolution searches.
        boolean direct = false;
        if (this.getSearchType().equals(SearchType.SIMPLEX)) {
            direct = true;
        } else if (this.getSearchType().equals(SearchType.UNIVARIATE)) {
            direct = true;
        }

        if (this.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            direct = true;
        }

        return direct;
    }

    public boolean isSearchWithMarkov() {
        // True for the three direct searches and for Markov.
        boolean direct = false;
        if (this.getSearchType().equals(SearchType.SIMPLEX)) {
            direct = true;
        } else if (this.getSearchType().equals(SearchType.UNIVARIATE)) {
            direct = true;
        }

        if (this.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            direct = true;
        } else if (this.getSearchType().equals(SearchType.MARKOV)) {
            direct = true;
        }

        return direct;
    }

    public boolean isMarkov() {
        return getSearchType().equals(SearchType.MARKOV);
    }

    public boolean isLocalSearch() {
        // Gives the same answer as isDirectSearch.
        boolean direct = false;
        if (this.getSearchType().equals(SearchType.SIMPLEX)) {
            direct = true;
        } else if (this.getSearchType().equals(SearchType.UNIVARIATE)) {
            direct = true;
        } else if (this.getSearchType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            direct = true;
        }
        return direct;
    }

    /**
     * Gets the run results file which contains optimization summary statistics.
     * @return The results file
     */
    public OptimizationResultsFile getResultsFile() {

        // Created on first use under dataLock. releaseResources deletes and clears it, so the next
        // call makes a new one.
        this.dataLock.lock();
        try {
            if (this.resultsFile == null) {
                this.resultsFile = new OptimizationResultsFile(this);
            }
            return this.resultsFile;
        } finally {
            this.dataLock.unlock();
        }
    }

    /**
     * Determines whether this trial is open for read-only operations.
     *
     * @return <code>true</code> if all operations are disabled; <code>false</code>
     * otherwise.
     */
    public boolean isReadOnly() {
        return this.hasWarnings;
    }

    /**
     * Creates a data set for communication between this run and its subprocess.
     * @param timer A timer as required by the setup.
     * @return The data set to use.
     */
    @Override
    public ComputeFileWriter createWriter(AbstractComputeRun timer) {

        // Always builds a new writer, replacing the reference to any previous one.
        this.dataLock.lock();
        try {
            this.dataSet = new ComputeFileWriter(this, timer);
            return this.dataSet;
        } finally {
            this.dataLock.unlock();
        }
    }

    /**
     * Gets or creates the data set.
     * @param timer A timer as required by the setup.
     * @return The data set to use.
     */
    @Override
    public ComputeFileWriter createRecorder(AbstractComputeRun timer) {

        // Returns the existing writer, creating one only when there is none; unlike createWriter
        // it never replaces a writer.
        this.dataLock.lock();
        try {
            // createWriter takes dataLock again; ReentrantLock lets the same thread enter twice.
            if (this.dataSet == null) {
                this.dataSet = this.createWriter(timer);
            }
            return this.dataSet;
        } finally {
            this.dataLock.unlock();
        }
    }

    public int getOptimizationStatus() {
        return this.optimizationStatus;
    }

    /**
     * Gets the data set.
     * @return The data set, or <code>null</code> if it has not been created.
     */
    @Override
    public ComputeFileWriter getFileWriter() {

        this.dataLock.lock();
        try {
            return this.dataSet;
        } finally {
            this.dataLock.unlock();
        }
    }

    /**
     * Adds the objective, search stages and variables to an XML element.
     * Nothing is written when there is no objective function.
     * @param trialGroup The XML element to update.
     */
    public void writeXml(Element trialGroup) {
        if (objectiveFunction != null) {
            Element objective = new Element("Objective");
            trialGroup.addContent(objective);
            // The goal written is the one the search ran with, as a function may accept both.
            objective.setAttribute("goal", getGoalType().equals(GoalType.MAXIMIZE) ? "Maximize" : "Minimize");
            // The objective type, the function type and the transformation are written as children
            // of Objective.
            ObjectiveType trialObjective = this.getObjectiveType();
            Element objectiveType = new Element("ObjectiveType");
            objectiveType.addContent(trialObjective.toString());
            objective.addContent(objectiveType);
            final Element objectiveFunc = new Element("ObjectiveFunction");
            objectiveFunc.setAttribute("type", objectiveFunction.getType().toString());
            objective.addContent(objectiveFunc);
            final Element transform = new Element("DataTransformation");
            TransformType xfrmType = objectiveFunction.getTransformation();
            transform.setAttribute("type", xfrmType.toString());
            DataTransform xfrm = objectiveFunction.getTransformer();
            // Box-Cox writes power and shift, log10 writes only the shift, each with nine
            // decimals, so 0.5 becomes "0.500000000". Other transformations write only the type.
            if (xfrmType == TransformType.BOX_COX) {
                double power = ((BoxCoxTransform) xfrm).getPower();
                Element powerElement = new Element("TransformPower");
                powerElement.addContent(String.format("%.9f", power));
                transform.addContent(powerElement);
                double shift = ((BoxCoxTransform) xfrm).getShift();
                Element shiftElement = new Element("TransformShift");
                shiftElement.addContent(String.format("%.9f", shift));
                transform.addContent(shiftElement);
            } else if (xfrmType == TransformType.LOG_10) {
                double shift = ((Log10Transform) xfrm).getShift();
                Element shiftElement = new Element("TransformShift");
                shiftElement.addContent(String.format("%.9f", shift));
                transform.addContent(shiftElement);
            }
            objective.addContent(transform);
            // Stages and variables are written as siblings of Objective in trialGroup, not inside
            // it. getSearchMethods stays empty until a run has prepared stages.
            for (SearchMethod stage : this.getSearchMethods()) {
                stage.writeXml(trialGroup);
            }
            for (OptimizationVariable var : this.getVariables()) {
                var.writeXml(trialGroup);
            }
        }
    }

    /**
     * Compares the input optimization run with this optimization run by name.
     * @param o a specific optimization run.
     * @return the comparison of the names
     */
    public int compareToOptimization(OptimizationAnalysis o) {
        String thisName = this.getName();
        String oname = o.getName();
        return DataPaths.nameComparator().compare(thisName, oname);
    }

    /**
     * Deletes the optimization file from disk.
     */
    public void deleteOptimFile() {
        // The result of delete is not checked.
        String name = getOptimFilePath();
        File file = new File(name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gets full filename of the optimization file.
     * @return name of file from disk
     */
    public String getOptimFilePath() {
        // The file lives in the run directory under the trial name with .optim. setName deletes it
        // before renaming, so the path must be taken again after a rename.
        String file = StringUtil.withExtension(this.getName(), ".optim");
        return StringUtil.joinPath(DataPaths.runDirectory(), file);
    }

    /**
     * Sets the "saved" indicator for this optimization analysis.
     * @param saved <code>true</code> indicates that the analysis may be saved to disk.
     */
    public void setSaved(boolean saved) {
        // Clearing the flag also posts the project save message. While it is false, saveOptimFile
        // writes nothing.
        this.saved = saved;
        if (!saved) {
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    /**
     * Determines if this optimization analysis may be saved to disk.
     * @return <code>true</code> if the analysis can be saved.
     */
    public boolean isSaved() {
        return this.saved;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    private String getVersion() {
        return version;
    }

    /**
     * Saves the optimization file.
     * @param closeFile Whether to close the output file when done.
     * @throws java.io.IOException the exception thrown when writing to the file
     */
    protected synchronized void saveOptimFile(boolean closeFile) throws IOException {

        if (!isSaved()) {
            return;
        }
        writeOptimFile(getOptimFilePath(), closeFile);
    }

    /**
     * Writes to an optimization file.
     * @param filename the name of the file to write.
     * @param closeFile Whether to close the output file when done.
     * @throws java.io.IOException the error that occurred during file write.
     */
    private synchronized void writeOptimFile(String filename, boolean closeFile) throws IOException {

        // The version is refreshed before writing, so writeSummary records the running version.
        setVersion(AppVersion.getVersionString(3));
        File file = new File(filename);
        Object[] parms;
        // A missing file is created. A failure to create or write is reported and thrown as
        // IOException.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                parms = new Object[1];
                parms[0] = filename;
                ErrorProcessor.notifyError(16957, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw e;
            }
        }
        if (!file.canWrite()) {
            parms = new Object[1];
            parms[0] = filename;
            ErrorProcessor.notifyError(16958, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(16658, parms));
        }
        // FileWriter truncates the file, so it holds only the new summary, and try-with-resources
        // closes the writer on every path.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            this.writeSummary(writer);
        } catch (IOException e) {
            System.out.println("File IO Exception: " + filename);
            System.out.println(e.getMessage());
            e.printStackTrace();
            parms = new Object[1];
            parms[0] = filename;
            ErrorProcessor.notifyError(16959, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
    }

    /**
     * Produces a summary of this optimization analysis.
     * @param output a text stream
     */
    public void writeSummary(PrintWriter output) {
        // Writes the trial as indented "Key: value" lines between a header naming the trial and an
        // "End Optimization Analysis" line.
        output.println("Optimization Analysis: " + this.getName());
        output.println("     Description: " + this.getDescription());
        output.println("     Version: " + this.getVersion());
        if (this.getLogFileName().length() > 0) {
            output.println("     Log File: " + this.getLogFileName());
        }
        // The DSS file is written relative to the project directory; readCurrentFormat joins it
        // back onto the project directory.
        if (this.dssFileName.length() > 0) {
            String model = StringUtil.relativePath(DataPaths.projectDirectory(), this.dssFileName);
            output.println("     DSS File: " + model);
        }

        writeDateTimes(output);
        this.settings.writeSummary(output);

        output.println();
        output.println("     Basin Model Name: " + this.getBasinModelName());
        output.println("     Met Model Name: " + this.getMetModelName());

        output.println();
        TimeZone tz = this.getTimeZone();
        if (tz != null) {
            // The raw offset is in milliseconds, as TimeZone reports it, so five hours west of GMT
            // is -18000000. readCurrentFormat turns it back into a zone with Project.getTimeZone.
            output.println("     Time Zone GMT Offset: "
                    + tz.getRawOffset());
        }

        LocalDateTime theTime = this.getStartDateTime();
        if (theTime != null) {
            output.println("     Start Date: "
                    + DateTimes.formatDate(theTime));
            output.println("     Start Time: "
                    + DateTimes.formatTime(theTime));
        }

        theTime = this.getEndDateTime();
        if (theTime != null) {
            output.println("     End Date: "
                    + DateTimes.formatDate(theTime));
            output.println("     End Time: "
                    + DateTimes.formatTime(theTime));
        }

        int interval = this.getTimeInterval();
        // An interval of Integer.MIN_VALUE is not written.
        if (interval != Integer.MIN_VALUE) {
            output.println("     Time Interval: "
                    + interval);
        }
        output.println("     Time-Series Output: "
                + this.getTimeSeriesOutput().toString());

        output.println();
        output.println("     Goal Type: "
                + (this.getGoalType().equals(GoalType.MAXIMIZE) ? "Maximize" : "Minimize"));
        output.println("     Objective Type: "
                + this.getObjectiveType());
        // readCurrentFormat maps "Sequential Searches" back to sequential mode and any other value
        // to single.
        output.println("     Objective Search Type: "
                + (this.getSearchMode() == SearchMode.SINGLE_SEARCH ? "Single Search" : "Sequential Searches"));

        // Blocks follow in a fixed order: spatial result variables, result writer, search method,
        // objective function, objective terms and then variables.
        this.getSpatialResultVariables().writeSummary(output);
        this.getResultWriter().write(output);
        if (this.searchMethod != null) {
            this.searchMethod.writeSummary(output);
        }
        if (objectiveFunction != null) {
            objectiveFunction.write(output);
        }
        for (ObjectiveTarget t : objectiveTerms) {
            t.print(output);
        }

        for (OptimizationVariable ov : this.getVariables()) {
            ov.writeSummary(output);
        }
        output.println();
        output.println("End Optimization Analysis: " + this.getName());
    }

    /**
     * Renames an element in the objective terms and variables.  An empty new name
     * removes the variables of the element.
     *
     * @param oldName the current element name
     * @param newName the new element name
     */
    public void renameElement(String oldName, String newName) {
        // Terms match the old name exactly (Objects.equals), while variables are matched with the
        // name comparator. A blank new name removes that element's variables but still renames
        // matching terms to blank.
        objectiveTerms.stream()
                .filter(term -> Objects.equals(term.getElementName(), oldName))
                .forEach(term -> term.setElementName(newName));
        for (OptimizationVariable ov : new ArrayList<>(this.getVariables())) {
            if (newName.isEmpty()) {
                if (DataPaths.nameComparator().equals(oldName, ov.getElementName())) {
                    removeVariable(ov);
                }
                continue;
            }
            ov.rename(oldName, newName);
        }
    }

    public void updatePrimaryVariables(int value) {
        // Calls update with value on each variable whose parameter StringUtil counts as primary,
        // iterating a copy of the list.
        for (OptimizationVariable ov : new ArrayList<>(this.getVariables())) {
            if (StringUtil.isPrimaryParameter(ov.getParameter())) {
                ov.update(value);
            }
        }
    }

    public void updateSecondaryVariables(int value) {
        // Same as updatePrimaryVariables for parameters StringUtil counts as secondary.
        for (OptimizationVariable ov : new ArrayList<>(this.getVariables())) {
            if (StringUtil.isSecondaryParameter(ov.getParameter())) {
                ov.update(value);
            }
        }
    }

    /**
     * Checks that this analysis can be run.
     *
     * @param poster receives the error messages
     * @return the number of errors found
     */
    private int validate(MessagePoster poster) {
        // Model names are checked first. With a missing model or an invalid window it returns at
        // once, since later checks need the basin. Then each objective series, the search method,
        // the variables and the baseflow groups are checked. The result is the number of errors,
        // with 0 meaning runnable.
        int errors = 0;
        boolean elementFound = true;
        Project project = DataStore.getProject();
        String basinName = this.getBasinModelName();
        if (!project.isBasinInList(basinName)) {
            Object[] args = new Object[1];
            args[0] = this.getName();
            poster.postMessage(16952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        if (!project.isMetInList(this.getMetModelName())) {
            Object[] args = new Object[1];
            args[0] = this.getName();
            poster.postMessage(16953, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        // The window's own error count is added to the model errors.
        int count = errors + this.getTimeWindow().validate(this.getName());
        if (count > 0) {
            return count;
        }
        for (DataSeries series : this.getObjectiveVariables()) {
            elementFound = true;
            String elementName = series.getElementName();
            if (elementName != null && !elementName.isEmpty()) {
                if (this.getBasin().findElement(elementName) == null) {
                    Object[] args = new Object[2];
                    args[0] = elementName;
                    args[1] = basinName;
                    poster.postMessage(16955, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                    elementFound = false;
                }
            } else {
                Object[] args = new Object[1];
                args[0] = this.getName();
                poster.postMessage(16954, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
                elementFound = false;
            }
            ObjectiveType type = this.getObjectiveType();
            if (elementFound) {
                BasinElement element = this.getBasin().findElement(elementName);
                // FLOW_ERROR needs an observed flow gage that the gage store finds and that has no
                // errors. SWE_ERROR needs a subbasin with an observed SWE gage meeting the same
                // test.
                if (ObjectiveType.FLOW_ERROR.equals(type)) {
                    if (!element.hasObservedFlow()) {
                        Object[] args = new Object[1];
                        args[0] = elementName;
                        poster.postMessage(16969, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        count++;
                    } else {
                        SeriesRecord gage = DataStore.getGageStore().findGage(element.getObservedFlowGage(), GageType.FLOW_GAGE);
                        if (gage == null) {
                            Object[] args = new Object[1];
                            args[0] = elementName;
                            poster.postMessage(16969, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (gage.getErrorCount() > 0) {
                            Object[] args = new Object[3];
                            args[0] = gage.getDescriptor().getName();
                            args[1] = element.getName();
                            args[2] = Messages.getString("PE3_D_ObservedFlow");
                            poster.postMessage(40019, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                } else if (ObjectiveType.SWE_ERROR.equals(type)) {
                    if (!ElementType.SUBBASIN.equals(element.getElementType())) {
                        Object[] args = new Object[2];
                        args[0] = elementName;
                        args[1] = element.getElementType().toString();
                        poster.postMessage(16973, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        count++;
                    } else if (!((Subbasin) element).hasObservedSwe()) {
                        Object[] args = new Object[1];
                        args[0] = elementName;
                        poster.postMessage(16974, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        count++;
                    } else {
                        SeriesRecord gage = DataStore.getGageStore().findGage(((Subbasin) element).getObservedSweGage(), GageType.SWE_GAGE);
                        if (gage == null) {
                            Object[] args = new Object[1];
                            args[0] = elementName;
                            poster.postMessage(16974, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        } else if (gage.getErrorCount() > 0) {
                            Object[] args = new Object[3];
                            args[0] = gage.getDescriptor().getName();
                            args[1] = element.getName();
                            args[2] = Messages.getString("PE3_D_ObservedSwe");
                            poster.postMessage(40019, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            count++;
                        }
                    }
                }
            }
            // These three checks repeat for every series, so with two series an undefined
            // objective type is counted twice.
            if (type.equals(ObjectiveType.UNDEFINED)) {
                Object[] args = new Object[1];
                args[0] = this.getName();
                poster.postMessage(16956, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (objectiveFunction == null) {
                Object[] args = new Object[1];
                args[0] = this.getName();
                poster.postMessage(16966, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (!objectiveFunction.acceptsErrorType(type)) {
                Object[] args = new Object[2];
                args[0] = objectiveFunction.getType().getDisplayName();
                args[1] = this.getObjectiveType().getDisplayName();
                poster.postMessage(16968, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            LocalDateTime start = series.getStart();
            LocalDateTime end = series.getEnd();
            if (start == null) {
                poster.postMessage(14901, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            if (end == null) {
                poster.postMessage(14902, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            // Any error so far, including those from earlier series, stops before the dates are
            // compared, so a null start or end is never used below.
            if (count > 0) {
                return count;
            }
            if (end.isBefore(start)) {
                poster.postMessage(14903, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            // A series must lie inside the simulation window: a series starting at 01:00 when the
            // window starts at 02:00 is an error.
            if (this.getStartDateTime() != null && start.isBefore(this.getStartDateTime())) {
                Object[] args = new Object[2];
                args[0] = series.getStart();
                args[1] = this.getStartDateTime();
                poster.postMessage(16975, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            if (this.getEndDateTime() != null && end.isAfter(this.getEndDateTime())) {
                Object[] args = new Object[2];
                args[0] = series.getEnd();
                args[1] = this.getEndDateTime();
                poster.postMessage(16976, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        if (searchMethod == null) {
            Object[] args = new Object[1];
            args[0] = this.getName();
            poster.postMessage(16965, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            count += searchMethod.validate(poster);
        }
        List<OptimizationVariable> vars = this.getVariables();
        for (int index = 0; index < vars.size(); index++) {
            OptimizationVariable var = vars.get(index);
            // elementFound holds the result for the last series checked, and true when there were
            // none.
            if (elementFound) {
                count += var.validate(poster);
            }
            // Sequential searches accept only element and zone scale factor variables. Others are
            // reported with their 1-based position.
            if (searchMode == SearchMode.SEQUENTIAL_SEARCHES) {
                ParameterKind kind = var.getKind();
                if (!kind.equals(ParameterKind.ELEMENT) && !kind.equals(ParameterKind.ZONE_SCALE_FACTOR)) {
                    Object[] args = new Object[2];
                    args[0] = index + 1;
                    args[1] = kind.toString();
                    poster.postMessage(16978, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }
        return count + validateBaseflowGroups(vars, poster);
    }

    /**
     * Checks that all groundwater fraction variables are of the same kind.
     */
    private int validateBaseflowGroups(List<OptimizationVariable> vars, MessagePoster poster) {
        // Variables whose groundwater type is among the linear reservoir fraction types must all
        // share the kind of the first one. The first mismatch is reported and counts as a single
        // error.
        List<OptimizationVariable> baseflowVars = vars.stream()
                .filter(var -> LinearReservoirParameter.GW_FRACTION_SF_TYPES.contains(var.getGroundwaterType()))
                .toList();
        if (baseflowVars.size() < 2) {
            return 0;
        }
        ParameterKind kind = baseflowVars.getFirst().getKind();
        for (int i = 1; i < baseflowVars.size(); i++) {
            OptimizationVariable var = baseflowVars.get(i);
            if (!var.getKind().equals(kind)) {
                Object[] args = new Object[2];
                args[0] = this.getName();
                args[1] = var.getParameter().getName(true);
                poster.postMessage(16980, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return 1;
            }
        }
        return 0;
    }

    private void writeLogLines(List<String> lines) {
        if (lines != null && !lines.isEmpty()) {
            // The log file is overwritten with the lines, and ensureLogFile creates it first when
            // needed.
            String path = this.ensureLogFile();
            if (path != null && !path.isEmpty()) {
                try (PrintWriter writer = new PrintWriter(new FileWriter(path))) {
                    for (String line : lines) {
                        writer.println(line);
                    }
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
    }

    /**
     * Reads this analysis from its optimization file, in the current or the legacy format.
     *
     * @param sourceDirectory the directory used to relocate file names read from the file
     * @throws IOException if the file cannot be read
     */
    public void readOptimFile(String sourceDirectory) throws IOException {
        // A missing file leaves the trial as constructed.
        String filename = getOptimFilePath();
        File file = new File(filename);
        if (!file.exists()) {
            return;
        }
        // An unreadable file is an error. A read-only file also marks the trial unsaved and is
        // reported before anything is read.
        if (!file.canRead()) {
            Object[] args = new Object[1];
            args[0] = filename;
            ErrorProcessor.notifyError(16960, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(16660, args));
        }
        if (!file.canWrite()) {
            setSaved(false);
            Object[] args = new Object[1];
            args[0] = filename;
            ErrorProcessor.notifyError(16958, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(ErrorProcessor.getMessage(16658, args));
        }
        BufferedReader reader;
        try {
            reader = HmsTextFiles.openReader(file);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }
        List<ParameterLine> lines = new ArrayList<>(25);
        try {
            // The first block decides the format: one starting with OptimizationAnalysis is read
            // as the current format, one starting with TrialName as the legacy format. An empty
            // file or anything else is rejected with an IOException.
            if (StringUtil.readBlock(reader, lines, false, false) == 0) {
                Object[] args = new Object[1];
                args[0] = filename;
                ErrorProcessor.notifyError(16961, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(16661, args));
            }
            ParameterLine first = lines.get(0);
            if (first != null && first.key.compareToIgnoreCase("OptimizationAnalysis") == 0) {
                first.done = true;
                readCurrentFormat(lines, sourceDirectory);
            } else {
                if (first == null || first.key.compareToIgnoreCase("TrialName") != 0) {
                    Object[] args = new Object[1];
                    args[0] = filename;
                    ErrorProcessor.notifyError(16961, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    throw new IOException(ErrorProcessor.getMessage(16661, args));
                }
                first.done = true;
                readLegacyFormat(lines, sourceDirectory);
                // Legacy files keep the search method, objective function and location settings in
                // further blocks, each recognized by its first key. Blocks with other first keys
                // are skipped.
                while (StringUtil.readBlock(reader, lines, false, false) > 0) {
                    ParameterLine line = lines.get(0);
                    if (line.key.equalsIgnoreCase("SearchMethod")) {
                        readSearchMethod(lines);
                        continue;
                    }
                    if (line.key.equalsIgnoreCase("ObjectiveFunction")) {
                        readObjectiveFunction(lines);
                        continue;
                    }
                    if (line.key.equalsIgnoreCase("OptimizeLocation")) {
                        readLegacyLocation(lines);
                    }
                }
            }
        } finally {
            reader.close();
        }
        try {
            reader.close();
        } catch (IOException e) {
            System.out.println("File IO Exception: " + filename);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args = new Object[1];
            args[0] = filename;
            ErrorProcessor.notifyError(16962, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
        // A file that became read-only during the read still marks the trial unsaved.
        if (!file.canWrite()) {
            setSaved(false);
        }
    }

    private void readCurrentFormat(List<ParameterLine> lines, String sourceDirectory) {
        // setEnabled(false) here and setEnabled(true) near the end bracket the whole read,
        // including the setters called for each key.
        setEnabled(false);
        // All lines are in memory, and each reader below takes its own keys from the full list.
        restoreDateTimes(lines);
        String zoneId = "";
        // Integer.MIN_VALUE marks that no GMT offset was read; an offset, when present, takes
        // priority over a zone id below.
        int gmtOffset = Integer.MIN_VALUE;
        // Dates and times are gathered here and applied after the loop, so the window is set once
        // from both parts.
        DateFields start = DateFields.create();
        DateFields end = DateFields.create();
        // Lines already marked by restoreDateTimes or by block readers are skipped. Every branch marks
        // what it consumes, so leftovers can be reported at the end.
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.key.isEmpty()) {
                continue;
            }
            if (line.key.equalsIgnoreCase("OptimizationAnalysis")) {
                // setName runs with the name in the file. When it matches the current name nothing
                // happens; otherwise the old name's files are deleted.
                setName(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("Description")) {
                setDescription(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("Version")) {
                setVersion(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("LogFile")) {
                setLogFileName(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("DssFile")) {
                String projectDss = "";
                try {
                    projectDss = DataStore.getProject().projectDSSFileName();
                } catch (NullPointerException e) {
                    Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                }
                // A DSS entry equal to the project DSS file's bare name, ignoring case, selects
                // the project DSS file. Any other value is relocated from sourceDirectory and
                // joined onto the project directory.
                if (StringUtil.fileName(projectDss).toLowerCase().compareTo(line.value.toLowerCase()) == 0) {
                    setDssFileName(projectDss);
                } else {
                    String projectDirectory = "";
                    try {
                        projectDirectory = DataStore.getProject().projectDirectory();
                    } catch (NullPointerException e) {
                        Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                    }
                    setDssFileName(StringUtil.joinPath(projectDirectory, StringUtil.relocate(line.value, sourceDirectory)));
                }
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("BasinModelName")) {
                // Setting the model names looks up their proxies and may reset or drop variables,
                // which readVariables below replaces anyway.
                setBasinModelName(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("MetModelName")) {
                setMetModelName(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("TimeZoneID")) {
                zoneId = line.value;
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
                gmtOffset = Integer.parseInt(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("StartDate")) {
                // Only the first date and time lines count. Once start is complete, further
                // StartDate or StartTime lines stay undone and are reported at the end.
                if (!start.isComplete()) {
                    start.setDate(line.value);
                    line.done = true;
                }
                continue;
            }
            if (line.key.equalsIgnoreCase("StartTime")) {
                if (!start.isComplete()) {
                    start.setTime(line.value);
                    line.done = true;
                }
                continue;
            }
            if (line.key.equalsIgnoreCase("EndDate")) {
                if (!end.isComplete()) {
                    end.setDate(line.value);
                    line.done = true;
                }
                continue;
            }
            if (line.key.equalsIgnoreCase("EndTime")) {
                if (!end.isComplete()) {
                    end.setTime(line.value);
                    line.done = true;
                }
                continue;
            }
            if (line.key.equalsIgnoreCase("TimeInterval")) {
                setTimeInterval(Integer.parseInt(line.value));
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("GoalType")) {
                parseGoalType(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("ObjectiveType")) {
                // Goal, objective type and search mode are set directly, without the goal check or
                // notifications.
                objectiveType = ObjectiveType.fromInternalName(line.value);
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("ObjectiveSearchType")) {
                if (line.value.equalsIgnoreCase("Sequential Searches")) {
                    searchMode = SearchMode.SEQUENTIAL_SEARCHES;
                } else {
                    searchMode = SearchMode.SINGLE_SEARCH;
                }
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("SearchMethod")) {
                // readSearchMethod marks its own lines, starting with this one.
                readSearchMethod(lines);
                continue;
            }
            if (line.key.equalsIgnoreCase("Time-SeriesOutput")) {
                setTimeSeriesOutput(OutputControl.fromString(line.value));
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("SpatialVariableType")) {
                getSpatialResultVariables().read(lines);
                line.done = true;
                continue;
            }
            // The loop stops at the end marker, so later lines are left for the block readers that
            // follow.
            if (line.key.equalsIgnoreCase("EndOptimizationAnalysis")) {
                line.done = true;
                break;
            }
            if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        // The block readers run in order: objective function, objective terms, dates applied and
        // copied into terms, variables, result writer selection, then save state settings.
        readObjectiveFunction(lines);
        objectiveTerms.addAll(ObjectiveTargetParser.parse(lines));
        if (start.isComplete()) {
            LocalDateTime time = start.toDateTime();
            setStartDateTime(time);
            // Terms without their own start take the trial start, while terms that have one keep
            // it; the end is handled the same way.
            objectiveTerms.stream().filter(term -> term.getStartTime() == null).forEach(term -> term.setStartTime(time));
        }
        if (end.isComplete()) {
            LocalDateTime time = end.toDateTime();
            setEndDateTime(time);
            objectiveTerms.stream().filter(term -> term.getEndTime() == null).forEach(term -> term.setEndTime(time));
        }
        readVariables(lines);
        // The series the trial writes are chosen in the results manager's own block.
        getResultWriter().loadFromRecords(lines, timeSeriesOutput);
        this.settings.loadProperties(lines, "");
        // The offset comes first: 3600000 gives the zone Project.getTimeZone returns for one hour
        // east of GMT. A zone id is used only when no offset was read.
        if (gmtOffset != Integer.MIN_VALUE) {
            setTimeZone(Project.getTimeZone(gmtOffset));
        } else if (zoneId != null && !zoneId.isEmpty()) {
            setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        // Each line that no reader marked is reported as a note with its key and value.
        for (ParameterLine line : lines) {
            if (!line.done) {
                Object[] args = new Object[2];
                args[0] = line.key;
                args[1] = line.value;
                ErrorProcessor.notifyError(16963, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
        // Any basin acquired while reading goes back to its proxy; getBasin acquires it again when
        // needed.
        releaseBasin();
        if (logFileName == null || logFileName.isEmpty()) {
            ensureLogFile();
        }
        setEnabled(true);
        validateDssFile(getDssFileName());
        // Without a results file on disk for this name, releaseResources clears the results and
        // writer objects.
        if (!new File(OptimizationResultsFile.getFilePath(getName(), true)).exists()) {
            releaseResources();
        }
    }

    private void readLegacyFormat(List<ParameterLine> lines, String sourceDirectory) {
        // Keys that only carried legacy bookkeeping are marked done without effect. Model names,
        // description, DSS file and the simulation window are applied through their setters.
        super.setEnabled(false);
        restoreDateTimes(lines);
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.key.length() < 1) {
                continue;
            }
            if (line.key.equalsIgnoreCase("OptimizerFile")) {
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("ResultsFile")) {
                line.done = true;
                continue;
            }
            if (!line.key.equalsIgnoreCase("Location") && !line.key.equalsIgnoreCase("LocationName")) {
                if (line.key.compareToIgnoreCase("DssFile") == 0) {
                    String projectDss = DataStore.getProject().projectDSSFileName();
                    if (projectDss.endsWith(line.value)) {
                        setDssFileName(projectDss);
                    } else {
                        setDssFileName(StringUtil.joinPath(DataStore.getProject().projectDirectory(),
                                StringUtil.relocate(line.value, sourceDirectory)));
                    }
                    line.done = true;
                    continue;
                }
                if (line.key.compareToIgnoreCase("optimizationrun") == 0) {
                    line.done = true;
                    continue;
                }
                if (line.key.compareToIgnoreCase("trialnumber") == 0) {
                    line.done = true;
                    continue;
                }
                if (line.key.compareToIgnoreCase("trialid") == 0) {
                    line.done = true;
                    continue;
                }
                if (line.key.compareToIgnoreCase("description") == 0) {
                    setDescription(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("BasinName")) {
                    setBasinModelName(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("MetName")) {
                    setMetModelName(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("LastModifiedDate")) {
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("LastModifiedTime")) {
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("LastOptimizationDate")) {
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("LastOptimizationTime")) {
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationStartDate")) {
                    setStartDate(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationStartTime")) {
                    setStartTime(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationEndDate")) {
                    setEndDate(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationEndTime")) {
                    setEndTime(line.value);
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationTimeInterval")) {
                    setTimeInterval(Integer.parseInt(line.value));
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("SimulationTimeZone")) {
                    // The zone name only supplies a raw offset, which is mapped to the project's
                    // zone for that offset. An offset of -21600000 ms gives the project's zone for
                    // six hours west.
                    setTimeZone(Project.getTimeZone(TimeZone.getTimeZone(line.value).getRawOffset()));
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("End")) {
                    line.done = true;
                }
                continue;
            }
            // legacy location keys are read later as the objective element
            line.key = "TargetElementName";
        }
        // Legacy trials always take the flow error objective with a minimize goal, whatever the
        // file held.
        objectiveType = ObjectiveType.FLOW_ERROR;
        goalType = GoalType.MINIMIZE;
        super.setEnabled(true);
    }

    private void readObjectiveFunction(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            // Only the first unread ObjectiveFunction line is used. The function for that name is
            // created and reads its properties from the full list.
            if (line.done || !line.key.equalsIgnoreCase("ObjectiveFunction")) {
                continue;
            }
            line.done = true;
            objectiveFunction = ObjectiveFunction.create(hms.model.objective.ObjectiveType.fromName(line.value));
            if (objectiveFunction != null) {
                objectiveFunction.readProperties(lines);
            }
            break;
        }
        // With no function read, volume, peak flow, precipitation total and peak stage objectives
        // get a response objective function by default.
        if (objectiveFunction == null) {
            ObjectiveType type = getObjectiveType();
            if (type == ObjectiveType.FLOW_VOLUME || type == ObjectiveType.PEAK_FLOW
                    || type == ObjectiveType.PRECIPITATION_TOTAL || type == ObjectiveType.PEAK_STAGE) {
                objectiveFunction = ObjectiveFunction.create(hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION);
            }
        }
    }

    private void readSearchMethod(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || !line.key.equalsIgnoreCase("SearchMethod")) {
                continue;
            }
            line.done = true;
            SearchType type = SearchType.fromInternalName(line.value);
            // Only the first unread SearchMethod line is used. The names "Univariate Gradient" and
            // "Nelder Mead", which fromInternalName leaves undefined, are read as simplex.
            if (type.equals(SearchType.UNDEFINED)
                    && (line.value.equalsIgnoreCase("Univariate Gradient") || line.value.equalsIgnoreCase("Nelder Mead"))) {
                type = SearchType.SIMPLEX;
            }
            createSearchMethod(type);
            if (searchMethod != null) {
                searchMethod.readParameters(lines);
            }
            return;
        }
    }

    private void readVariables(List<ParameterLine> lines) {
        // Clears the variables, then gathers the lines between each OptimizationVariable and
        // EndOptimizationVariable marker into a block, end line included. The new variable reads
        // that block and is appended. This loop does not mark the lines inside a block.
        clearVariables();
        List<ParameterLine> block = new ArrayList<>();
        boolean inVariable = false;
        OptimizationVariable variable = null;
        for (ParameterLine line : lines) {
            if (!line.done) {
                if (line.key.equalsIgnoreCase("OptimizationVariable")) {
                    variable = new OptimizationVariable(this);
                    block.clear();
                    inVariable = true;
                    line.done = true;
                    continue;
                }
                if (line.key.equalsIgnoreCase("EndOptimizationVariable")) {
                    if (variable != null) {
                        block.add(line);
                        variable.read(block);
                        attachVariable(variable, false);
                    }
                    block.clear();
                    inVariable = false;
                    line.done = true;
                    continue;
                }
                if (inVariable) {
                    block.add(line);
                }
            }
        }
    }

    private void readLegacyLocation(List<ParameterLine> lines) {
        // Reads a legacy location block. Each Parameter line starts a new variable with the
        // component read before it, and the following InitialValue, MinimumConstraint,
        // MaximumConstraint and Locked lines apply to that most recent variable.
        String component = "";
        OptimizationVariable variable = null;
        // One ParameterValue is reused for every numeric line and parsed again each time.
        ParameterValue value = new ParameterValue();
        for (ParameterLine line : lines) {
            if (line.key.equalsIgnoreCase("OptimizeLocation")) {
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("UnitSystem")) {
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("ObjectiveFunctionValue")) {
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("Component") == 0) {
                component = line.value;
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("Parameter") == 0) {
                line.done = true;
                variable = new OptimizationVariable(this);
                variable.setComponent(component, false);
                variable.setParameterPath(line.value, false);
                attachVariable(variable, false);
                continue;
            }
            if (line.key.compareToIgnoreCase("InitialValue") == 0) {
                if (variable != null) {
                    value.parse(line.value, 2);
                    variable.setInitialValue(value.toHecDouble());
                }
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("MinimumConstraint") == 0) {
                if (variable != null) {
                    value.parse(line.value, 2);
                    variable.setMinimum(value.toHecDouble());
                }
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("MaximumConstraint") == 0) {
                if (variable != null) {
                    value.parse(line.value, 2);
                    variable.setMaximum(value.toHecDouble());
                }
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("Locked") == 0) {
                if (variable != null) {
                    // The variable is locked when the value contains "yes" in any case, such as
                    // "Yes" or "YES".
                    variable.setLocked(line.value.toLowerCase().contains("yes"));
                }
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("OptimizedValue") == 0) {
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("PartialDerivative") == 0) {
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("Sensitivity") == 0) {
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("LocalFlowPatternType") == 0) {
                line.done = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("End") == 0) {
                line.done = true;
            }
        }
    }

    // ==================================================
    //  Variables
    // ==================================================

    public List<OptimizationVariable> getVariables() {
        // Returns the live list, so callers such as addVariable change it in place.
        return this.variables;
    }

    /**
     * Clears all of the variables from this trial.
     */
    private void clearVariables() {
        // Each variable is disposed before the list is cleared, and listeners are notified only
        // when there was something to clear.
        List<OptimizationVariable> vars = this.getVariables();
        if (vars != null && vars.size() != 0) {
            for (OptimizationVariable ov : vars) {
                ov.dispose();
            }
            vars.clear();
            this.notifyVariablesCleared();
        }
    }

    /**
     * Removes or refreshes the variables after a model change.
     */
    private void resetVariablesFromBasin() {
        // With no objective terms every variable is removed. With a live basin, all are removed if
        // any objective name is missing from it, and otherwise all are kept. Without a live basin,
        // each variable resets its parameter and looks it up again by its stored path.
        List<OptimizationVariable> vars = this.getVariables();
        if (vars == null || vars.size() == 0) {
            return;
        }
        if (getObjectiveTerms().isEmpty()) {
            List<OptimizationVariable> walker = new ArrayList<>(vars);
            for (OptimizationVariable var : walker) {
                this.removeVariable(var);
            }
        } else {
            BasinModel bm = getBasin();
            if (bm != null) {
                for (String name : this.getObjectiveNames()) {
                    BasinElement element = bm.getElement(name);
                    if (element == null) {
                        List<OptimizationVariable> walker = new ArrayList<>(vars);
                        for (OptimizationVariable var : walker) {
                            this.removeVariable(var);
                        }
                        break;
                    }
                }
            } else {
                for (OptimizationVariable var : vars) {
                    String cPath = var.getPath();
                    var.resetParameter();
                    var.setParameterPath(cPath, true);
                }
            }
        }
    }

    private boolean attachVariable(OptimizationVariable variable, boolean endTheList) {

        // endTheList true skips a variable already in the list, while false appends even a
        // duplicate. Both notify the change when appending.
        boolean added = false;
        List<OptimizationVariable> vars = this.getVariables();

        if (endTheList) {
            if (!vars.contains(variable)) {
                added = vars.add(variable);
                this.notifyVariableChanged(variable);
            }
        } else {
            added = vars.add(variable);
            this.notifyVariableChanged(variable);
        }
        return added;
    }

    /**
     * Posts messages to the current run.
     * @param m the message id
     * @param o the message arguments
     * @param e the error level
     * @param d the destination
     */
    @Override
    public void postMessage(int m, Object[] o, ErrorLevel e, ErrorDestination d) {
        // Forwards to the task of the running stage, which setExecuting stores in searchRun.
        try {
            this.getSearchRun().postMessage(m, o, e, d);
        } catch (NullPointerException npe) {
            // no search run is active
        }
    }

    /**
     * Markov searches allow only minimize; every other search type allows both goals.
     */
    public static boolean isGoalTypeAllowed(SearchType type, GoalType goalType) {
        boolean allow = false;
        switch (type) {
            case MARKOV:
                allow = goalType.equals(GoalType.MINIMIZE);
                break;
            default:
                allow = true;
        }
        return allow;
    }

    /**
     * Markov searches require the sum of squared residuals function; every other search type
     * accepts any.
     */
    public static boolean isObjectiveAllowed(SearchType type, hms.model.objective.ObjectiveType objectiveType) {
        boolean allow = false;
        switch (type) {
            case MARKOV:
                allow = objectiveType.equals(hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS);
                break;
            default:
                allow = true;
        }
        return allow;
    }

    // ==================================================
    //  Notification methods
    // ==================================================

    /**
     * Creates a snapshot of the optimization listeners of this analysis.
     * @return A newly-allocated List of the listeners.
     */
    private List<OptimizationListener> getOptimizationListeners() {
        // Only listeners implementing OptimizationListener are collected.
        List<OptimizationListener> list = new ArrayList<>();
        for (ProjectListener pl : this.copyListeners()) {
            if (pl instanceof OptimizationListener) {
                list.add((OptimizationListener) pl);
            }
        }
        return list;
    }

    /**
     * This and the notify methods below first mark the trial modified and call their listeners
     * only when setLastModified returns true.
     */
    private void notifyOutputChanged(OutputControl outputLevel) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.outputChanged(outputLevel);
            }
        }
    }

    private void notifyBasinChanged(String name) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.basinChanged(name);
            }
        }
    }

    private void notifyMetChanged(String name) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.metChanged(name);
            }
        }
    }

    private void notifyStartChanged(LocalDateTime time) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.startChanged(time);
            }
        }
    }

    private void notifyEndChanged(LocalDateTime time) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.endChanged(time);
            }
        }
    }

    private void notifyIntervalChanged(int interval) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.intervalChanged(interval);
            }
        }
    }

    private void notifyTimeZoneChanged(TimeZone tz) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.timeZoneChanged(tz);
            }
        }
    }

    private void notifyDssFileChanged(String file) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.dssFileChanged(file);
            }
        }
    }

    public void notifyReset() {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.reset();
            }
        }
    }

    private void notifyGoalChanged(GoalType type) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.goalChanged(type);
            }
        }
    }

    private void notifySearchTypeChanged(SearchType type) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.searchTypeChanged(type);
            }
        }
    }

    private void notifyObjectiveFunctionChanged(hms.model.objective.ObjectiveType type) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.objectiveFunctionChanged(type);
            }
        }
    }

    private void notifyObjectiveTypeChanged(ObjectiveType type) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.objectiveTypeChanged(type);
            }
        }
    }

    void notifyVariableChanged(OptimizationVariable variable) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.variableChanged(variable);
            }
        }
    }

    private void notifyVariablesCleared() {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.variablesCleared();
            }
        }
    }

    private void notifyVariableListChanged() {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.variableListChanged();
            }
        }
    }

    private void notifyVariableInserted(OptimizationVariable variable) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener obj : this.getOptimizationListeners()) {
                obj.variableInserted(variable);
            }
        }
    }

    private void notifyVariableRemoved(OptimizationVariable variable) {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.variableRemoved(variable);
            }
        }
    }

    private void notifyObjectiveChanged() {
        if (this.setLastModified((ZonedDateTime) null)) {
            for (OptimizationListener listener : this.getOptimizationListeners()) {
                listener.objectiveChanged();
            }
        }
    }

    /**
     * Determines whether results of the input element should be saved.
     *
     * @param partType the series type
     * @param elementName the element name
     * @return true if the element is an objective and the series type is required.
     */
    @Override
    public boolean accepts(SeriesType partType, String elementName) {
        // An element that is an objective gets only the series types
        // TimeSeriesRequirement.isConditionalMinimum admits; every other element gets none.
        List<String> objectives = this.getObjectiveNames();
        if (objectives.contains(elementName)) {
            return TimeSeriesRequirement.isConditionalMinimum(partType);
        } else {
            return false;
        }
    }

    /**
     * Returns the general interface for the results file.
     *
     * @return  the results file.
     */
    @Override
    public ElementStore getElementStore() {
        return this.getResultsFile();
    }

    /**
     * Compares optimization analyses by name.
     *
     * @param o2 another optimization analysis
     * @return the comparison of the names
     */
    @Override
    public int compareTo(Object o2) {
        // A non-trial argument throws ClassCastException here, whereas equals returns false for
        // one.
        OptimizationAnalysis trial = (OptimizationAnalysis) o2;
        return compareToOptimization(trial);
    }
}
