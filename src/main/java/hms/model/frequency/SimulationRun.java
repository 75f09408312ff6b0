/*
 * Computes one frequency-analysis run for a single analysis point, logging to a per-run log file
 * and reporting through the analysis's shared progress tracker. doCompute is the entry point: it
 * opens the log, calls execute to claim the tracker, then runAnalysis to gather the upstream
 * elements, apply meteorologic data and precipitation, and compute the basin until it no longer
 * asks for a rerun. The point and run number must be set through setContext and setRunNumber
 * before computing, because runAnalysis, prepareRun and getRunName read them. Failures are caught
 * into errorMessage and a warning message, and cleanup of the log, output and temporary DSS files
 * happens in the finally block.
 */
package hms.model.frequency;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.SimulationMessageProcessor;
import hms.results.FrequencyDataSet;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternRequirement;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a model run for frequency analysis study.
 */
public class SimulationRun extends AbstractComputeRun {
    private static final Logger identifier = Logger.getLogger(SimulationRun.class.getName());

    private FrequencyAnalysis analysis;
    private String label;
    /**
     * Captured from the analysis name at construction, so getRunName can still build a name after
     * release clears analysis.
     */
    private final String runId;
    private AnalysisPoint context;
    private int runNumber;
    /**
     * Cached run-number suffix such as "#007"; empty until closeRecorder first formats it.
     */
    private String runNumberText;
    /**
     * DSS file name fixed at construction; getSpecificationKey returns it and the temporary-file
     * cleanup deletes it.
     */
    private final String dssPath;
    /**
     * Log file name, not a full path, filled once by notifyStart; empty means not yet resolved.
     */
    private String logPath;
    /**
     * Whether the run's DSS file and its .dsc companion are deleted after compute; true unless
     * notifyHooks changes it.
     */
    private boolean deleteTempFiles;
    /** The message of the failure that ended the last compute, empty when it succeeded. */
    private String errorMessage = "";

    public SimulationRun(Project project, FrequencyAnalysis analysis, boolean replaceGrids) {
        super(project, analysis, replaceGrids);
        this.analysis = analysis;
        this.runId = analysis.getName();
        this.runNumberText = "";
        this.dssPath = analysis.getDssFileName();
        this.logPath = "";
        this.deleteTempFiles = true;
    }

    @Override
    public void postMessage(int messageNumber, Object[] messageArguments, ErrorLevel errorLevel,
            ErrorDestination errorDestination) {
        super.postMessage(messageNumber, messageArguments, errorLevel, errorDestination);
    }

    /**
     * Returns the analysis the run currently computes for, which is null after release.
     */
    private FrequencyAnalysis isNoteSent() {
        return analysis;
    }

    @Override
    public String getRunName() {
        // The name is the analysis name, a dash and the padded run number, for example
        // "Study-#007".
        String result;

        try {
            result = (isNoteSent().getName() + "-" + closeRecorder());
        } catch (NullPointerException e) {
            // Reached when analysis is null after release; falls back to the name captured at
            // construction plus any suffix already cached.
            if (runNumberText == null || runNumberText.length() <= 0) {
                result = runId;
            } else {
                result = (runId + "-" + runNumberText);
            }
        }

        return result;
    }

    /**
     * After this call the analysis reference is gone, so getRunName takes its fallback path and
     * most compute methods would fail.
     */
    public void release() {
        releaseProject();
        analysis = null;
        if (getBasin() != null) {
            getBasin().releaseReferences();
        }
        if (getMet() != null) {
            getMet().releaseReferences();
        }
        if (getSpecification() != null) {
            getSpecification().releaseReferences();
        }
    }

    /**
     * Makes the run compute for a copy of its analysis, which carries the run's own type code and
     * results writer.
     *
     * @param analysis the analysis the run computes for
     */
    void setFrequencyAnalysis(FrequencyAnalysis analysis) {
        this.analysis = analysis;
        setSpecification(analysis);
    }

    /**
     * @return the message of the failure that ended the last compute, or empty
     */
    String getErrorMessage() {
        return errorMessage;
    }

    protected void setContext(AnalysisPoint point) {
        context = point;
    }

    /**
     * Returns the analysis point set through setContext, or null if none was set.
     */
    private AnalysisPoint isTimeOverridden() {
        return context;
    }

    /**
     * Builds the suffix only once; later calls return the cached text even if the run number or
     * element count changes.
     */
    private String closeRecorder() {
        if (runNumberText.length() == 0) {
            // Pads to the digit count of the element count: with 250 elements, log10 gives 2.39,
            // truncated to 2, plus 1 is 3 digits, so run 7 becomes "#007".
            int digitCount = (int) Math.log10(isNoteSent().getElementCount()) + 1;

            NumberFormat format = NumberFormat.getIntegerInstance();

            format.setMinimumIntegerDigits(digitCount);

            runNumberText = "#" + format.format(selectChangedSubbasins());
        }

        return runNumberText;
    }

    @Override
    public String getSpecificationKey() {
        return dssPath;
    }

    /**
     * Sets deleteTempFiles; false keeps the DSS file and its .dsc companion after the compute.
     */
    protected void notifyHooks(boolean temporary) {
        deleteTempFiles = temporary;
    }

    /**
     * Deliberately empty: prepareRun is called from runAnalysis once the point's upstream elements
     * are known.
     */
    @Override
    public void prepare(boolean replace) {
        // Preparation happens per analysis point in runAnalysis
    }

    @Override
    public String getSpecificationNote() {
        return label;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    /**
     * Claims the analysis's shared progress tracker for this run and then applies it to the
     * models.
     */
    @Override
    protected void execute() {
        ProgressTracker progress = getComputeKind();

        // If another run already holds the tracker and its consumeNotify call returns true, this
        // run stops with a ModelException before taking the tracker.
        if (progress.getSource() != null) {
            if (progress.getSource().consumeNotify()) {
                throw new ModelException();
            }
        }

        progress.setSource(this);
        // The tracker threshold is the number of elements in the analysis.
        progress.setThreshold((isNoteSent().getElements().size()));
        applyToModels(progress);
    }

    @Override
    public ProgressTracker getComputeKind() {
        return isNoteSent().getProgress();
    }

    private void reportStatus(String status) {
        getComputeKind().setName(status);
    }

    /**
     * Loads the met and basin models named by the context point, so setContext must have been
     * called first.
     */
    @Override
    public void prepareRun() {
        MeteorologicModel met = isNoteSent().getMetModel(isTimeOverridden().getMetModelName());
        BasinModel basin = isNoteSent().loadBasinModel(isTimeOverridden().getBasinModelName());

        // Met models that need data must list this basin; otherwise message 15256 is posted and
        // the compute stops with the same text.
        if (met.hasDataRequired() && !met.isBasinUsed(basin.name())) {
            Object[] arguments = new Object[] {
                            met.name(), basin.name()
            };

            postMessage(15256, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            final String message = SimulationMessageProcessor.getMessage(15256, arguments);

            throw new ModelException(message);
        }

        // Data preparation uses the subbasins that runAnalysis set just before calling this
        // method.
        prepareData(getSubbasins(), getSpecification());
        met.applyProject(this);
        basin.applyProject(this);
    }

    /**
     * Returns true only if runAnalysis completes; every failure is caught and turned into false.
     */
    @Override
    protected boolean doCompute() {
        boolean status = false;
        LocalDateTime errorTime;
        PrintWriter logWriter = openOutputWriter();
        SimulationMessageProcessor processor = getMessageLog();

        // Routes the message log into the run's own log file for the duration of the compute; a
        // null writer is possible if the file could not be opened.
        processor.setLogWriter(logWriter);
        // Makes the run's DSS file the active data file until the finally block deactivates it.
        DataPaths.setActiveFile(getSpecificationKey());

        try {
            resetState();
            setStepCount(1);
            checkTimeWindow();
            getBasin();
            execute();
            getComputeKind().restartPrimary();
            reportStatus(Messages.getString("FA_Analyzing_Precip_L"));
            getSpecification().unlinkModels();
            // Runs the analysis for the context point, passing isSkipRun as the flag for grid
            // handling.
            runAnalysis(isTimeOverridden(), isSkipRun());
            status = true;
            getComputeKind().setPrimaryFinished(true);
            computeWith(true);

            return true;
        } catch (ModelException e) {
            // String.valueOf turns a missing exception message into the text "null" instead of
            // failing.
            errorMessage = String.valueOf(e.getMessage());
            getComputeKind().setPrimaryFinished(false);
            errorTime = LocalDateTime.now();
            Object[] messageArguments = new Object[] {
                            getRunName(), DateTimes.format(errorTime)
            };

            postMessage(15903, messageArguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            status = false;
            computeWith(false);
            if (DataStore.isDebug()) {
                e.printStackTrace();
            }

            return false;
        } catch (Throwable t) {
            // Anything other than a ModelException, including errors, is recorded by its toString
            // form.
            errorMessage = t.toString();
            getComputeKind().setPrimaryFinished(false);
            // Out-of-memory failures post message 100 with no arguments, since building the run
            // name and time could itself fail.
            if (t instanceof OutOfMemoryError) {
                postMessage(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                errorTime = LocalDateTime.now();

                Object[] messageArguments = new Object[] {
                                getRunName(), DateTimes.format(errorTime)
                };

                postMessage(15903, messageArguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            status = false;
            computeWith(false);
            if (DataStore.isDebug()) {
                t.printStackTrace();
            }

            return false;
        } finally {
            // Detached before the writer is closed so the message log does not keep a closed
            // writer.
            processor.setLogWriter((PrintWriter) null);
            if (logWriter != null) {
                logWriter.close();
            }
            DataPaths.setActive(false);
            // The log and .out files are removed only after success, so a failed run keeps its
            // log.
            if (status) {
                deleteGridFile();
                deleteOutputFile();
            }
            // Deletes the temporary DSS file when deleteTempFiles is set, whether or not the run
            // succeeded.
            getSnapshotAlbum();
            stringContainer outputPath = new stringContainer();
            // The DSS file name is normalised before closing so the close matches the name the
            // data manager opened.
            HecDataManager.cleanDSSFileName(analysis.getDssFileName(), outputPath);
            HecDataManager.close(outputPath.toString(), true);
            HecDSSFileAccess.close(analysis.getDssFileName(), false);
        }
    }

    /**
     * Computes one analysis point end to end and adds its result to the analysis data set.
     */
    private void runAnalysis(AnalysisPoint point, boolean wantGrids) {
        List subbasins;
        int total = 0;
        // Holds the point element's drainage area; a missing or non-positive area stops the run
        // with message 15404.
        ParameterValue timeOfConcentration = point.getElement().getDrainageArea();

        if (!timeOfConcentration.isDefined() || timeOfConcentration.getQuantity().value() <= 0.0) {
            Object[] messageArguments = new Object[] {
                            point.getElement().getName()
            };
            
            ErrorProcessor.notifyError(15404, messageArguments, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);

            throw new ModelException(ErrorProcessor.getMessage(15404, messageArguments));
        }

        Object[] messageArguments = new Object[] {
                        point.getElement().getName()
        };

        ErrorProcessor.notifyError(15407, messageArguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

        MeteorologicModel meteorology = getMet();
        PrecipitationMethod precipMethod = meteorology.getPrecipModel();

        // Gridded frequency storms need the point as their computation location.
        if (precipMethod instanceof HypotheticalStorm) {
            HypotheticalStorm storm = (HypotheticalStorm) precipMethod;

            if (storm.getPrecipMethod().equals(PatternRequirement.PRECIP_FREQ_GRID)) {
                storm.setComputationPoint(new BasinElement(point.getBasinModelName(), point.getName()));
            }
        }

        // Copy of the drainage area, tested below against the precipitation method.
        ParameterValue aep = new ParameterValue(timeOfConcentration);

        ZonedDateTime runDate = analysis.getExecutionDateTime();
        
        // Output for this point is tagged by the point key, both as the F part of stored paths and
        // as the run's label.
        RunVariant scenario = new RunVariant();

        scenario.setDataVariantName("");
        scenario.setDataVariantName("");
        scenario.setExecutionDateTime(runDate);
        scenario.setOutputFPart(point.getKey());
        setLabel(point.getKey());
        BasinModel basin = getBasin();
        // Collects the elements upstream of the context point's element; these become the run's
        // subbasins and the point's cached elements until the end of this method.
        subbasins = basin.getUpstreamElements(basin.findElement(context.getName()));
        point.setCachedElements(subbasins);
        setSubbasins(subbasins);
        prepareRun();
        applyMetData(point, subbasins);
        setMetWindow(getStartTime(), getEndTime());
        setWindow(getStartTime(), getEndTime());
        // A negative return from the met model update is treated as failure.
        if (meteorology.updateFromBasins(subbasins) < 0) {
            throw new ModelException();
        }
        // When the method accepts the area, the note 15405 reports it converted and shown in the
        // met model's unit system with the matching unit label.
        if (precipMethod.accepts(aep)) {
            messageArguments = new Object[] {
                            point.getName(), null, null
            };
            
            ParameterValue converted = new ParameterValue(aep);
            
            // Converted before choosing the SI or US quantity so both quantities are available.
            converted.convertTo(2);

            if (meteorology.getUnitSystem() == 2) {
                messageArguments[1] = converted.getSiQuantity().toString();
                messageArguments[2] = "sq.km.";
            } else {
                messageArguments[1] = converted.getUsQuantity().toString();
                messageArguments[2] = "sq.mi.";
            }

            postMessage(15405, messageArguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        } else {
            messageArguments = new Object[] {
                            point.getName()
            };

            postMessage(15406, messageArguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        reportStatus(Messages.getString("AN_Analyzing_Precip_L"));
        applyPrecipitation(wantGrids, scenario);

        // Progress count reached after precipitation, restored before each basin rerun so the
        // counter does not keep growing.
        int precipTotal = getComputeKind().getPrimaryCount();
        boolean rerun = false;

        setStepCount(1);

        // Repeats the basin compute until needsRerun reports false; each extra pass raises the
        // step count, and on step 2 a basin that computes unregulated flow shows the unregulated
        // status.
        do {
            if (getStepCount() == 2 && basin.computesUnregulated()) {
                reportStatus(Messages.getString("AN_Analyzing_Unregulated_L"));
            } else {
                reportStatus(Messages.getString("AN_Analyzing_Basin_L"));
            }

            LocalDateTime start = point.getStartDate();
            LocalDateTime end = point.getEndDate();

            // Elements are set up again and states re-initialised on every pass so each rerun
            // starts from the point's start date.
            basin.setupElements(subbasins, wantGrids, start, false, scenario);
            setWindow(start, end);
            basin.initializeStates(subbasins);
            computeBasin(wantGrids, scenario);
            rerun = basin.needsRerun(subbasins);

            if (rerun) {
                incrementStepCount();
                getComputeKind().setPrimaryCount(precipTotal);
            }
        } while (rerun);

        // The result is stored under the point with the last compute time, then the cached
        // elements are cleared.
        storeResults(point);
        point.clearCachedElements();
    }

    /**
     * Checks the snow and precipitation setup against the subbasins and, when precipitation is
     * needed, updates the met model for them.
     */
    private void applyPrecipitation(boolean calibrationRun, RunVariant scenario) {
        MeteorologicModel met = getMet();

        // The supplemental-results setting forces the calibration flag on regardless of the
        // caller's value.
        if (DataStore.getSettings().isStoreSupplementalResults()) {
            calibrationRun = true;
        }

        List elemList = BasinFilter.filter
                        (getSubbasins(), ElementType.SUBBASIN);

        // An active snow method with inactive snow data fails only if some subbasin uses snow.
        if (!met.getSnowMethod().equals(SnowMethod.NONE)) {
            if (!met.getSnowData().isActive()) {
                if (BasinFilter.usesSnow(elemList)) {
                    Object[] messageArguments = new Object[] {
                                    met.name(), getBasin().name()
                    };
                    
                    postMessage(15251, messageArguments,
                                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException(SimulationMessageProcessor.getMessage(15251,
                                    messageArguments));
                }
            }
        }

        // Skips the update when precipitation is optional, nothing is pending and no subbasin
        // requires it.
        if (met.getPrecipMethod().isOptional() && !met.isPendingUpdate() 
                        && !BasinFilter.requiresPrecip(elemList)) {
            return;
        }

        // With subbasins present, having no precipitation method is an error; with none present, a
        // configured method only yields note 15253.
        if (elemList.size() > 0) {
            if (met.getPrecipMethod().equals(PrecipMethodType.NONE_PRECIP)) {
                Object[] messageArguments = new Object[] {
                                getBasin().name(), met.name()
                };

                postMessage(15252, messageArguments,
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(SimulationMessageProcessor.getMessage(15252,
                                messageArguments));
            } else {
                // The met window is narrowed to the context point's dates before the update.
                setMetWindow(context.getStartDate(), context.getEndDate());
                met.updateFromProject(elemList, calibrationRun, scenario);
            }
        } else if (!met.getPrecipMethod().equals(PrecipMethodType.NONE_PRECIP)) {
            Object[] messageArguments = new Object[] {
                            met.name(), getBasin().name()
            };

            postMessage(15253, messageArguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Sets the basin's precipitation and flow ratios from the specification, then computes the
     * current subbasins.
     */
    private void computeBasin(boolean calibrationRun, RunVariant scenario) {
        BasinModel basin = getBasin();
        ComputeSpecification sim = getSpecification();

        if (DataStore.getSettings().isStoreSupplementalResults()) {
            calibrationRun = true;
        }

        // Only ratio mode can apply the specification ratio, and each of precipitation and flow
        // uses it only when its own flag is set.
        if (sim.getComputeMode().equals(ComputeMode.RATIO)) {
            if (sim.isPrecipRatioUsed())
                basin.setPrecipRatio
                        (sim.getRatio().value());
            else {
                // The same negative constant, the negative of the largest float value, is passed
                // whenever a ratio is not applied.
                basin.setPrecipRatio(-3.4028234663852886E38);
            }
            if (sim.isFlowRatioUsed())
                basin.setFlowRatio
                        (sim.getRatio().value());
            else {
                basin.setFlowRatio(-3.4028234663852886E38);
            }
        }
        else {
            basin.setPrecipRatio(-3.4028234663852886E38);
            basin.setFlowRatio(-3.4028234663852886E38);
        }
        // A negative return from the basin compute is treated as failure.
        if (basin.compute(getSubbasins(), calibrationRun, scenario) < 0) {
            throw new ModelException();
        }
    }

    /**
     * Times are looked up in the analysis data set by the context point's name and exceedance
     * value.
     */
    @Override
    public ZonedDateTime parseTime(String dTime) {
        return isNoteSent().getDataSet().getTime(context.getName(), dTime, context.getAep());
    }

    /**
     * Gives each subbasin the time recorded in the data set for this point, its name and the
     * point's exceedance value.
     */
    protected void applyMetData(AnalysisPoint point, List<BasinElement> subbasins) {
        String gageName = point.getName();
        FrequencyDataSet data = isNoteSent().getDataSet();
        
        for (BasinElement basinElement : subbasins) {
            basinElement.setTime(data.getTime(gageName, basinElement.getName(), point.getAep()));
        }
    }

    /**
     * Closes and deletes the run's DSS file and its .dsc companion, unless deleteTempFiles is
     * false.
     */
    private void getSnapshotAlbum() {
        if (!deleteTempFiles) {
            return;
        }

        String dssPath = getSpecificationKey();
        stringContainer outputPath = new stringContainer();

        HecDataManager.cleanDSSFileName(dssPath, outputPath);

        HecDataManager oDssFile = new HecDataManager(outputPath.toString());

        oDssFile.closeDSSFile();
        new File(dssPath).delete();

        // The companion file shares the DSS name with the extension replaced by .dsc and is
        // deleted only if it exists.
        String dssSyncPath = StringUtil.removeExtension(dssPath).concat(".dsc");
        File dssSyncFile = new File(dssSyncPath);

        if (dssSyncFile.exists()) {
            dssSyncFile.delete();
        }
    }

    /**
     * Removes the run's log file from the run directory; it is called only after a successful
     * compute.
     */
    private void deleteGridFile() {
        String logFileName = notifyStart();
        String logFilePathname = StringUtil.joinPath(DataPaths.getRunDirectory(), logFileName);
        File logFile = new File(logFilePathname);

        logFile.delete();
    }

    /**
     * Removes the .out file named after the DSS file.
     */
    private void deleteOutputFile() {
        String outPath = StringUtil.removeExtension(getSpecificationKey()).concat(".out");
        File outFile = new File(outPath);

        outFile.delete();
    }

    protected void setRunNumber(int i) {
        runNumber = i;
    }

    protected int selectChangedSubbasins() {
        return runNumber;
    }

    /**
     * Resolves the log file name once and caches it; creation or access problems are posted as
     * messages and the name is still returned.
     */
    protected String notifyStart() {
        if (logPath.length() == 0) {
            // The name derives from getRunName, so the run number must be set before the first
            // call.
            String logFileName = StringUtil.buildFileName(getRunName(), ".log");
            String pathName = StringUtil.joinPath(DataPaths.getRunDirectory(), logFileName);
            File logFile = new File(pathName);

            // Creation failure posts message 100027, and the read and write check below still
            // runs.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException IOe) {
                	Object[] messageArguments = new Object[] {
                                    logFileName
                    };
                    postMessage(100027, messageArguments, 
                                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
            if (!logFile.canWrite() || !logFile.canRead()) {
            	Object[] messageArguments = new Object[] {
                                logFileName
                };
                postMessage(100028, messageArguments, 
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            logPath = logFileName;
        }
        return logPath;
    }

    /**
     * Opens the log file for writing from the start, replacing earlier content; returns null after
     * logging if it cannot be opened.
     */
    @Override
    public PrintWriter openOutputWriter() {
        String logFileName = notifyStart();
        String pathName = StringUtil.joinPath(DataPaths.getRunDirectory(), logFileName);
        PrintWriter result = null;
        File logFile = new File(pathName);

        try {
            result = new PrintWriter(new FileWriter(logFile));
        } catch (IOException e) {
            identifier.log(Level.SEVERE, e, e::getMessage);
        }

        return result;
    }

    /**
     * Adds the point's result with the last compute time to the analysis data set.
     */
    private void storeResults(AnalysisPoint point) {
        isNoteSent().getDataSet().addResult(point,
        		getLastTime());
    }

    /**
     * Throws on every call; results reach the data set through storeResults inside runAnalysis
     * instead.
     */
    @Override
    public void writeResults() {
        throw new UnsupportedOperationException();
    }
}
