package hms.model.sampling;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.model.text.HmsTextFiles;
import hms.results.DssContext;
import hms.results.ElementStore;
import hms.results.EventResults;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A Monte Carlo (uncertainty) analysis: a basin and a meteorologic model computed over a time
 * window once per realization, each realization with parameter values sampled from the analysis'
 * variables. The hydrographs of the analysis points of every realization are copied into the
 * output file, each under its own collection member, and the sampled values of each variable are
 * written beside them. The analysis is kept in a .mca file in the project's Monte Carlo directory.
 */
public class UncertaintyAnalysis extends SamplingModel implements Comparable<UncertaintyAnalysis> {

    /** Logger of the analysis and of the listeners that follow it. */
    static final Logger logger = Logger.getLogger(UncertaintyAnalysis.class.getName());

    /** Set when a finish is requested through the progress; no further realization starts. */
    final AtomicBoolean finishedFlag = new AtomicBoolean();

    private String name;
    private String description = "";
    /** The results file of the basin, relative to the project directory. */
    private String filePath;
    /** The separator of the file paths stored by the project. */
    private String filepathSeparator = File.separator;
    private String owner = "";
    private String reference = "";
    private String basinName = "";
    private String metName = "";
    /** The simulation run whose results time-series sampling reads. */
    private String simulationRunName = "";
    /** The file that collects the realizations; empty for the default in the Monte Carlo directory. */
    private String outputFile = "";
    private OutputControl outputControl = OutputControl.SELECTED;
    private final TimeWindow timeWindow;
    private final ParameterValue realizations;
    private final SamplingState samplingState;
    private final List<AnalysisVariable> variables = new ArrayList<>();
    private final List<AnalysisPoint> analysisPoints = new ArrayList<>();
    private final RunVariant runVariant = new RunVariant();
    private final SaveStateSettings settings = new SaveStateSettings();
    private final ProgressTracker progress = new ProgressTracker(2);
    private final DssContext dssContext = new DssContext();
    /** Drops the sampled values when another compute is chosen, and reseeds them for this one. */
    private final SpecChangeListener specListener = new SpecChangeListener(this);

    /** The progress a compute reports to, when its caller gave one. */
    private ProgressTracker computeProgress;
    /** The run computing the realizations, during a compute. */
    private AbstractSimulation simulation;
    /** The models acquired for a compute. */
    private BasinModel basinModel;
    private MeteorologicModel metModel;
    /** The values sampled for the realizations of the current compute. */
    private SampleCache sampleCache;
    private EventResults results;
    /** The file the last realization wrote its results to. */
    private String runOutput = "";

    /**
     * Creates the analysis of the given name, read from its file in the Monte Carlo directory
     * when there is one.
     *
     * @param name the name of the analysis
     */
    public UncertaintyAnalysis(String name) {
        super();
        this.name = name;
        this.filePath = StringUtil.appendExtension(name, ".dss");
        this.timeWindow = new TimeWindow(DataStore.getProject().projectTimeZone());
        this.realizations = new ParameterValue(1.0, Double.MAX_VALUE, 0, UnitDimension.NON_DIMENSIONAL, "", "");
        this.samplingState = SamplingState.create();
        samplingState.setSeed(System.currentTimeMillis());
        List<ParameterLine> lines = readFile();
        if (lines != null) {
            applyRecords(lines);
        }
        samplingState.initFromRecords(lines, this);
    }

    /**
     * Copies the settings, variables and analysis points of another analysis, not its results.
     *
     * @param from the analysis to copy
     * @param name the name of the copy
     */
    public UncertaintyAnalysis(UncertaintyAnalysis from, String name) {
        super(from);
        this.name = name;
        this.filePath = StringUtil.appendExtension(name, ".dss");
        this.description = from.description;
        this.owner = from.owner;
        this.reference = from.reference;
        this.basinName = from.basinName;
        this.metName = from.metName;
        this.simulationRunName = from.simulationRunName;
        this.outputControl = from.outputControl;
        this.timeWindow = new TimeWindow(from.timeWindow);
        this.realizations = new ParameterValue(from.realizations);
        for (AnalysisVariable variable : from.variables) {
            variables.add(new AnalysisVariable(variable, this));
        }
        for (AnalysisPoint point : from.analysisPoints) {
            analysisPoints.add(new AnalysisPoint(point, this));
        }
        this.samplingState = SamplingState.create();
        samplingState.setSeed(from.getSeed());
        samplingState.copyFrom(from.samplingState, this);
    }

    // ------------------------------------------------------------------ file

    /**
     * @return the lines of the analysis' file, or null when it cannot be read
     */
    private List<ParameterLine> readFile() {
        File file = new File(StringUtil.joinPath(DataPaths.monteCarloDirectory(), getInputFileName()));
        if (!file.canRead()) {
            return null;
        }
        List<ParameterLine> lines = new ArrayList<>();
        try (BufferedReader reader = HmsTextFiles.openReader(file)) {
            StringUtil.readParameters(reader, lines, false, false);
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return null;
        }
        return lines;
    }

    /**
     * Reads the variables and analysis points first, each marking the lines it takes, then the
     * analysis' own lines, its times and its results settings. The copulas are read afterwards,
     * since they name the variables.
     */
    private void applyRecords(List<ParameterLine> lines) {
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine line = lines.get(i);
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("AnalysisVariable")) {
                line.done = true;
                AnalysisVariable variable = new AnalysisVariable(this);
                variable.loadFromRecords(lines.subList(i + 1, lines.size()));
                variables.add(variable);
            } else if (line.key.equalsIgnoreCase("AnalysisPoint")) {
                // A point reads every series line it is given, so it gets its own block only.
                int end = i + 1;
                while (end < lines.size() && !lines.get(end).key.equalsIgnoreCase("EndAnalysisPoint")) {
                    end++;
                }
                getOrCreateAnalysisPoint(line.value).readTimeSeries(lines.subList(i + 1, Math.min(end + 1, lines.size())));
            }
        }
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            String key = line.key;
            String value = line.value;
            if (key.equalsIgnoreCase("Description")) {
                description = value;
            } else if (key.equalsIgnoreCase("Owner")) {
                owner = value;
            } else if (key.equalsIgnoreCase("Reference")) {
                reference = value;
            } else if (key.equalsIgnoreCase("BasinModelName")) {
                basinName = value;
            } else if (key.equalsIgnoreCase("MetModelName")) {
                metName = value;
            } else if (key.equalsIgnoreCase("SimulationRunName")) {
                simulationRunName = value;
            } else if (key.equalsIgnoreCase("StartDate")) {
                timeWindow.setStartDate(value);
            } else if (key.equalsIgnoreCase("StartTime")) {
                timeWindow.setStartTime(value);
            } else if (key.equalsIgnoreCase("EndDate")) {
                timeWindow.setEndDate(value);
            } else if (key.equalsIgnoreCase("EndTime")) {
                timeWindow.setEndTime(value);
            } else if (key.equalsIgnoreCase("TimeInterval")) {
                timeWindow.setInterval(Integer.parseInt(value));
            } else if (key.equalsIgnoreCase("Realizations")) {
                realizations.setValue(value, 0);
            } else if (key.equalsIgnoreCase("Seed")) {
                samplingState.setSeed(Long.parseLong(value));
            } else if (key.equalsIgnoreCase("OutputFile")) {
                outputFile = value;
            } else if (key.equalsIgnoreCase("OutputControl")) {
                outputControl = OutputControl.fromString(value);
            } else {
                continue;
            }
            line.done = true;
        }
        restoreDateTimes(lines);
        getResultWriter().loadFromRecords(lines, outputControl);
    }

    /**
     * Writes the analysis to its file in the Monte Carlo directory.
     *
     * @throws IOException when the file cannot be written
     */
    public void save() throws IOException {
        File file = new File(StringUtil.joinPath(DataPaths.monteCarloDirectory(), getInputFileName()));
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("Monte Carlo Analysis: " + name);
            out.println("     Description: " + description);
            if (!owner.isEmpty()) {
                out.println("     Owner: " + owner);
            }
            if (!reference.isEmpty()) {
                out.println("     Reference: " + reference);
            }
            writeDateTimes(out);
            out.println("     Basin Model Name: " + basinName);
            out.println("     Met Model Name: " + metName);
            out.println("     Simulation Run Name: " + simulationRunName);
            if (timeWindow.getStart() != null) {
                out.println("     Start Date: " + DateTimes.formatDateTimeLocal(timeWindow.getStart()));
                out.println("     Start Time: " + DateTimes.formatHourMinute(timeWindow.getStart()));
            }
            if (timeWindow.getEnd() != null) {
                out.println("     End Date: " + DateTimes.formatDateTimeLocal(timeWindow.getEnd()));
                out.println("     End Time: " + DateTimes.formatHourMinute(timeWindow.getEnd()));
            }
            out.println("     Time Interval: " + timeWindow.getInterval());
            if (realizations.hasValue()) {
                out.println("     Realizations: " + realizations.intValue());
            }
            out.println("     Seed: " + getSeed());
            out.println("     Output File: " + outputFile);
            out.println("     Output Control: " + outputControl.getName());
            getResultWriter().write(out);
            for (AnalysisPoint point : analysisPoints) {
                point.writeDescription(out);
            }
            for (AnalysisVariable variable : variables) {
                variable.printDetails(out);
            }
            samplingState.writeTo(out);
            out.println("End:");
        }
    }

    /**
     * @param separator the separator of the file paths stored by the project
     */
    public void setFilepathSeparator(String separator) {
        this.filepathSeparator = separator;
    }

    /**
     * @return the analysis' file in the Monte Carlo directory, without its directory
     */
    public String getInputFileName() {
        return StringUtil.withExtension(name, "mca");
    }

    /**
     * @return the default file collecting the realizations, in the Monte Carlo directory
     */
    public String getDataFileName() {
        return StringUtil.appendExtension(name, ".dss");
    }

    /**
     * @return the file of the compute's messages, in the project directory
     */
    public String getLogFileName() {
        return StringUtil.appendExtension(name, ".log");
    }

    /**
     * @return the results file of the basin, relative to the project directory
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @param path the results file of the basin, relative to the project directory or absolute
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Deletes the analysis' files: its definition, the results of the basin, the log and the
     * results store. The output file, chosen by the user, stays.
     */
    public void deleteFiles() {
        new File(StringUtil.joinPath(DataPaths.monteCarloDirectory(), getInputFileName())).delete();
        new File(getDssFileName()).delete();
        new File(StringUtil.joinPath(getProjectDirectory(), getLogFileName())).delete();
        getResult().deleteFile();
    }

    /**
     * Releases the variables, their samplers and the listeners of the analysis.
     */
    public void releaseResources() {
        specListener.reset();
        closeSamples();
        for (AnalysisVariable variable : variables) {
            variable.dispose();
        }
        dispose();
    }

    // ------------------------------------------------------------------ identity

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renames the analysis; its definition file follows the name and is written again, since the
     * project finds an analysis only in the file that names it.
     *
     * @param newName the new name
     */
    public void setName(String newName) {
        File file = new File(StringUtil.joinPath(DataPaths.monteCarloDirectory(), getInputFileName()));
        if (filePath.equals(StringUtil.appendExtension(name, ".dss"))) {
            filePath = StringUtil.appendExtension(newName, ".dss");
        }
        this.name = newName;
        if (file.delete()) {
            try {
                save();
            } catch (IOException e) {
                logger.log(Level.WARNING, e, e::getMessage);
            }
        }
        setLastModified((ZonedDateTime) null);
        notifyNameChanged();
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param description the new description
     */
    public void setDescription(String description) {
        this.description = description;
        setLastModified((ZonedDateTime) null);
        for (UncertaintyAnalysisListener listener : settingsListeners()) {
            listener.setDescription(description);
        }
    }

    /**
     * @return the file the analysis belongs to, such as an uncertainty that created it
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner the file the analysis belongs to
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the file the analysis refers to
     */
    public String getReference() {
        return reference;
    }

    /**
     * @param reference the file the analysis refers to
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Orders analyses by name, as the project's name comparison does.
     */
    @Override
    public int compareTo(UncertaintyAnalysis other) {
        return DataPaths.getNameComparator().compare(getName(), other.getName());
    }

    @Override
    public ComputeType getComputeType() {
        return ComputeType.MONTE_CARLO;
    }

    /**
     * @return the project the analysis belongs to
     */
    public Project getProject() {
        return DataStore.getProject();
    }

    @Override
    public String getProjectDirectory() {
        return getProject().projectDirectory();
    }

    // ------------------------------------------------------------------ models and window

    @Override
    public String getBasinName() {
        return basinName;
    }

    @Override
    public void setBasinName(String name) {
        this.basinName = name;
        setLastModified((ZonedDateTime) null);
    }

    @Override
    public String getMetName() {
        return metName;
    }

    /**
     * @param name the meteorologic model the analysis computes with
     */
    public void setMetName(String name) {
        this.metName = name;
        setLastModified((ZonedDateTime) null);
    }

    /**
     * @return the simulation run whose results time-series sampling reads
     */
    public String getSimulationRunName() {
        return simulationRunName;
    }

    /**
     * @param name the simulation run whose results time-series sampling reads
     */
    public void setSimulationRunName(String name) {
        this.simulationRunName = name;
        setLastModified((ZonedDateTime) null);
    }

    /**
     * @return the basin model the analysis computes, the one of the running compute when there is
     *     one, or null when the project has no basin model of that name
     */
    public BasinModel getBasinModel() {
        if (basinModel != null) {
            return basinModel;
        }
        BasinProxy basin = getProject().getBasinProxy(basinName);
        return basin == null ? null : basin.getModel();
    }

    /**
     * @return the meteorologic model the analysis computes with, the one of the running compute
     *     when there is one, or null when the project has no meteorologic model of that name
     */
    public MeteorologicModel getMetModel() {
        if (metModel != null) {
            return metModel;
        }
        MetFile met = getProject().getMetProxy(metName);
        return met == null ? null : met.getModel();
    }

    /**
     * @param elementName the name of an element of the basin model
     * @return the element, or null
     */
    public BasinElement getElement(String elementName) {
        BasinModel basin = getBasinModel();
        return basin == null ? null : basin.getElement(elementName);
    }

    @Override
    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    /**
     * @return the start of the window
     */
    public LocalDateTime getStartDateTime() {
        return timeWindow.getStart();
    }

    /**
     * @param start the start of the window
     */
    public void setStartDateTime(LocalDateTime start) {
        timeWindow.setStart(start);
        setLastModified((ZonedDateTime) null);
        for (UncertaintyAnalysisListener listener : settingsListeners()) {
            listener.setStartTime(start);
        }
    }

    /**
     * @return the end of the window
     */
    public LocalDateTime getEndDateTime() {
        return timeWindow.getEnd();
    }

    /**
     * @param end the end of the window
     */
    public void setEndDateTime(LocalDateTime end) {
        timeWindow.setEnd(end);
        setLastModified((ZonedDateTime) null);
        for (UncertaintyAnalysisListener listener : settingsListeners()) {
            listener.setEndTime(end);
        }
    }

    @Override
    public LocalDateTime getEndTime() {
        return timeWindow.getEnd();
    }

    /**
     * @return the time step, in minutes
     */
    public int getInterval() {
        return timeWindow.getInterval();
    }

    /**
     * @param interval the time step, in minutes
     */
    public void setInterval(int interval) {
        timeWindow.setInterval(interval);
        setLastModified((ZonedDateTime) null);
        for (UncertaintyAnalysisListener listener : settingsListeners()) {
            listener.setInterval(interval);
        }
    }

    @Override
    public RunVariant getRunVariant() {
        return runVariant;
    }

    @Override
    public SaveStateSettings getSettings() {
        return settings;
    }

    // ------------------------------------------------------------------ sampling

    /**
     * @return the number of realizations to compute
     */
    public ParameterValue getRealizations() {
        return realizations;
    }

    /**
     * @param text the number of realizations to compute
     */
    public void setRealizations(String text) {
        realizations.setValue(text, 0);
        setLastModified((ZonedDateTime) null);
    }

    /**
     * The range of the realization numbers: from 1 to the number of realizations.
     */
    @Override
    ParameterValue getRange() {
        return realizations;
    }

    /**
     * @return the seed the random values start from
     */
    public long getSeed() {
        return samplingState.getSeed();
    }

    /**
     * Starts the random values, of the sampling methods and of the copulas, from a new seed.
     *
     * @param seed the seed
     */
    public void setSeed(Long seed) {
        samplingState.setSeed(seed);
        samplingState.getSampler().setSeed(seed);
        setLastModified((ZonedDateTime) null);
    }

    /**
     * @return the source of the random values of the sampling methods
     */
    public RandomValueGenerator getRandomValueGenerator() {
        return samplingState.getGenerator();
    }

    /**
     * @param type a copula type
     * @return the generator of the copula of that type, or null when the type has none
     */
    public CopulaGenerator getGenerator(CopulaType type) {
        // Variables added or given a copula since the last compute join their copula first.
        samplingState.getSampler().refresh();
        return samplingState.getSampler().getCopula(type);
    }

    /**
     * @return the variables the analysis samples
     */
    @Override
    public List<AnalysisVariable> getAnalysisVariables() {
        return variables;
    }

    /**
     * The value the current compute sampled for a variable in a realization.
     */
    @Override
    String sampleValueText(int step, AnalysisVariable variable) {
        return sampleCache.lookup(step, variable);
    }

    /**
     * Drops the values sampled so far, so the next compute samples again.
     */
    void clearValues() {
        closeSamples();
        for (AnalysisVariable variable : variables) {
            variable.reset();
        }
    }

    /**
     * Binds the copulas again to the variables of the analysis, by their names.
     */
    void rebuildSamplers() {
        samplingState.copyFrom(samplingState, this);
    }

    /**
     * Starts the random values again from the seed, so the same values are sampled again.
     */
    void applyParameters() {
        setSeed(getSeed());
    }

    /**
     * @param originalName the former name of an element
     * @param newName      its new name
     */
    public void renameTarget(String originalName, String newName) {
        for (AnalysisVariable variable : variables) {
            variable.renameTarget(originalName, newName);
        }
        for (AnalysisPoint point : analysisPoints) {
            point.renameTo(originalName, newName);
        }
    }

    /**
     * Reports a problem of the analysis.
     *
     * @param messageId   the message
     * @param arguments   its arguments
     * @param severity    its level
     * @param destination where it is shown
     */
    public void reportError(int messageId, Object[] arguments, ErrorLevel severity, ErrorDestination destination) {
        ErrorProcessor.notifyError(messageId, arguments, severity, destination);
    }

    /**
     * @return the number of problems found in the window and the variables
     */
    public int validate() {
        int errors = timeWindow.validate(getName());
        for (AnalysisVariable variable : variables) {
            errors += variable.validate();
        }
        return errors;
    }

    // ------------------------------------------------------------------ output

    /**
     * @return the analysis points, whose series every realization copies to the output
     */
    public List<AnalysisPoint> getAnalysisPoints() {
        return analysisPoints;
    }

    /**
     * @param elementName the name of an element
     * @return its analysis point, or null
     */
    public AnalysisPoint getAnalysisPoint(String elementName) {
        for (AnalysisPoint point : analysisPoints) {
            if (DataPaths.collator().equals(point.getName(), elementName)) {
                return point;
            }
        }
        return null;
    }

    /**
     * @param elementName the name of an element
     * @return its analysis point, created when it has none
     */
    public AnalysisPoint getOrCreateAnalysisPoint(String elementName) {
        AnalysisPoint point = getAnalysisPoint(elementName);
        if (point == null) {
            point = new AnalysisPoint(elementName, this);
            analysisPoints.add(point);
        }
        return point;
    }

    /**
     * The elements whose results the store keeps: while computing, every element of the basin
     * model, since whether the results are current is checked element by element; otherwise the
     * analysis points.
     */
    @Override
    public List<String> getElementNames() {
        BasinModel computing = basinModel;
        if (computing != null) {
            return computing.getElements(ElementType.UNSPECIFIED).stream().map(BasinElement::getName).toList();
        }
        return analysisPoints.stream().map(AnalysisPoint::getName).toList();
    }

    /**
     * @return the file that collects the realizations as the user gave it, or empty
     */
    public String getOutputFile() {
        return outputFile;
    }

    /**
     * @param file the file that collects the realizations, or empty for the default
     */
    public void setOutputFile(String file) {
        this.outputFile = file;
        setLastModified((ZonedDateTime) null);
    }

    /**
     * The output file as given, relative to the project directory, or by default the data file in
     * the Monte Carlo directory.
     */
    @Override
    public String getOutputName() {
        if (outputFile == null || outputFile.isBlank()) {
            return StringUtil.joinPath(DataPaths.monteCarloDirectory(), getDataFileName());
        }
        return StringUtil.resolvePath(getProjectDirectory(), outputFile.replace(filepathSeparator, File.separator));
    }

    /**
     * @return which series of the elements the basin writes
     */
    public OutputControl getOutputControl() {
        return outputControl;
    }

    /**
     * @param control which series of the elements the basin writes
     */
    public void setOutputControl(OutputControl control) {
        this.outputControl = control;
        getResultWriter().setSelection(control);
        setLastModified((ZonedDateTime) null);
        for (UncertaintyAnalysisListener listener : settingsListeners()) {
            listener.setTimeRange(control);
        }
    }

    /**
     * @return the settings of the series the basin writes; see getResultWriter
     */
    public TimeSeriesResultsManager<?> getOutputControlSettings() {
        return getResultWriter();
    }

    /**
     * The basin writes its results in the project directory, under the file path of the analysis.
     */
    @Override
    public String getDssFileName() {
        return StringUtil.resolvePath(getProjectDirectory(), filePath);
    }

    /**
     * @return the F part of the analysis' records, such as "MCA:Name"
     */
    public String getPathnameFPart() {
        return "MCA:" + getName();
    }

    @Override
    public String getOutputFPart() {
        return getPathnameFPart();
    }

    /**
     * @return where the sampled values of the variables were written
     */
    public DssContext getDssContext() {
        return dssContext;
    }

    /**
     * @return the store of the element results of the last compute
     */
    public synchronized EventResults getResult() {
        if (results == null) {
            results = new EventResults(this);
        }
        return results;
    }

    @Override
    public ElementStore getElementStore() {
        return getResult();
    }

    @Override
    public String getEventDate() {
        return timeWindow.getStart() == null ? "" : DateTimes.formatDateAndHourMinute(timeWindow.getStart());
    }

    /**
     * Adds one ParameterVariable for each variable with a parameter: its target, the parameter's
     * name and the value sampled for the realization computed last.
     */
    @Override
    public void writeXml(Element root) {
        for (AnalysisVariable variable : variables) {
            if (!variable.hasMethod()) {
                continue;
            }
            Parameter<?> method = variable.getMethod();
            Element parameter = new Element("ParameterVariable");
            parameter.addContent(new Element("TargetName").setText(variable.getTargetName()));
            parameter.addContent(new Element("ParameterName").setText(method.getParameterName()));
            Element value = new Element("Value").setText(variable.getPendingValue().toString());
            value.setAttribute("units", method.getUnits());
            parameter.addContent(value);
            root.addContent(parameter);
        }
    }

    /**
     * @return the local time of the last compute
     */
    public LocalDateTime getExecutionTime() {
        return getLastExecuted().toLocalDateTime();
    }

    // ------------------------------------------------------------------ compute

    @Override
    ProgressTracker getProgress() {
        return computeProgress == null ? progress : computeProgress;
    }

    @Override
    public AbstractSimulation getSimulation() {
        return simulation;
    }

    @Override
    public void setRunOutput(String path) {
        this.runOutput = path;
    }

    /**
     * Computes every realization: the values of the variables are sampled for all of them first,
     * then each realization applies its values, computes the basin and copies the series of the
     * analysis points into the output file. A finish requested through the progress stops the
     * compute after the realization computing then. The sampled values are written to the results
     * file of the basin at the end.
     *
     * @param project  the project, or null for the open one
     * @param tracker  the progress to report to, or null for the analysis' own
     * @param force    true to compute every element, whether or not it changed
     * @return the run that computed the realizations, or null when the analysis is not valid or a
     *     realization failed
     */
    public AbstractComputeRun compute(Project project, ProgressTracker tracker, boolean force) {
        Project owner = project == null ? getProject() : project;
        BasinProxy basin = owner.getBasinProxy(basinName);
        MetFile met = owner.getMetProxy(metName);
        if (basin == null || met == null || validate() > 0) {
            return null;
        }
        computeProgress = tracker;
        finishedFlag.set(false);
        FinishHandler finish = new FinishHandler(this, getProgress());
        // The realizations compute on copies, as a trial does, so the sampled values never reach
        // the user's own models.
        basinModel = new BasinModel(basin.acquire());
        metModel = new MeteorologicModel(met.acquireModel());
        int count = realizations.intValue();
        EventSimulation run = new EventSimulation(owner, this, force);
        boolean succeeded = true;
        try {
            simulation = run;
            run.setBasin(basinModel);
            run.setMet(metModel);
            run.setSubbasins(basinModel.getElementList());
            // Without analysis points there is nothing to copy, which the run takes as no list;
            // its own file then holds no record to copy from.
            run.setRecords(analysisPoints.isEmpty() ? null : new ArrayList<>(analysisPoints));
            notifyRun(run);
            getProgress().setSecondaryThreshold(count);
            for (AnalysisVariable variable : variables) {
                variable.allocateOrdinates(count);
            }
            closeSamples();
            // An update brings the copulas in step with the variables before they are sampled.
            notifyListenersUpdate();
            // The samples are kept in a temporary file of the Monte Carlo directory.
            new File(DataPaths.monteCarloDirectory()).mkdirs();
            sampleCache = SampleCache.create(count, timeWindow, orderedVariables(), run, samplingState);
            String output = getOutputName();
            analysisPoints.forEach(AnalysisPoint::startStatistics);
            for (int i = 1; i <= count && !finishedFlag.get(); i++) {
                run.setInstance(i);
                boolean computed = run.runCompute();
                succeeded &= computed;
                // Only a realization that computed adds its series to the statistics.
                if (computed) {
                    analysisPoints.forEach(point -> point.addRealization(basinModel, output));
                }
            }
            for (AnalysisVariable variable : variables) {
                variable.writeToDss(count);
            }
            // The statistics of the realizations join the records of their elements' results.
            EventResults store = getResult();
            for (AnalysisPoint point : analysisPoints) {
                store.addSeries(point.getName(), point.writeStatistics(getResultWriter(), output, basinModel.getUnitSystem()));
            }
            store.afterUpdate();
            if (succeeded) {
                setLastTime(ZonedDateTime.now());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
            succeeded = false;
        } finally {
            closeSamples();
            run.disposeRun();
            basin.release();
            met.release();
            basinModel = null;
            metModel = null;
            simulation = null;
            finish.detach();
            computeProgress = null;
            notifyEvent(run, succeeded);
        }
        return succeeded ? run : null;
    }

    /**
     * The variables in the order their values are sampled: a variable whose values depend on
     * another's, as a combination does, comes after it.
     */
    private List<AnalysisVariable> orderedVariables() {
        List<AnalysisVariable> ordered = new ArrayList<>();
        for (AnalysisVariable variable : variables) {
            for (AnalysisVariable independent : variable.collectCombinationChain(variables)) {
                if (!ordered.contains(independent)) {
                    ordered.add(independent);
                }
            }
            if (!ordered.contains(variable)) {
                ordered.add(variable);
            }
        }
        return ordered;
    }

    /**
     * Closes the values sampled by the last compute, which deletes their temporary file.
     */
    private void closeSamples() {
        if (sampleCache != null) {
            sampleCache.close();
            sampleCache = null;
        }
    }

    /**
     * @return the listeners that follow the settings of the analysis
     */
    private List<UncertaintyAnalysisListener> settingsListeners() {
        return copyListeners().stream().filter(UncertaintyAnalysisListener.class::isInstance).map(UncertaintyAnalysisListener.class::cast).toList();
    }
}
