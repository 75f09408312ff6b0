package hms.model.project;

import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.results.ElementStore;
import hms.results.RunResultsWriter;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * A simulation run of a project: a basin model computed with a meteorologic model over the time
 * window of a control specification. The project's run manager holds its runs and stores each as
 * a "Run:" block in the project's .run file; ComputeRun carries out its compute.
 */
public class SimulationRun extends ProjectBase {

    private RunManager manager;
    private String name;
    private String description;
    private String basinName;
    private String metName;
    private String controlName;
    private String dssFileName;
    private String logFileName;
    private final SaveStateSettings settings;
    private final RunVariant runVariant;
    private final ProgressTracker progressTracker;
    private RunResultsWriter results;

    /**
     * Creates a run with the given name; its model and control names start empty. The results
     * file and log file are named after the run.
     *
     * @param name run name
     */
    public SimulationRun(String name) {
        this.name = name;
        this.description = "";
        this.basinName = "";
        this.metName = "";
        this.controlName = "";
        this.dssFileName = StringUtil.withSuffix(name, ".dss");
        this.logFileName = StringUtil.withSuffix(name, ".log");
        this.settings = new SaveStateSettings();
        this.runVariant = new RunVariant();
        this.progressTracker = new ProgressTracker(2);
    }

    /**
     * @return the run manager that holds the run, or null before the run is added to one
     */
    public RunManager getManager() {
        return manager;
    }

    /**
     * Called by the run manager when it takes the run.
     *
     * @param manager the run manager
     */
    void setManager(RunManager manager) {
        this.manager = manager;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renames the run and tells its listeners.
     *
     * @param name new run name
     */
    void setName(String name) {
        this.name = name;
        setLastModifiedNow();
        notifyNameChanged();
    }

    /**
     * @return the run name; see getName
     */
    public String getRunName() {
        return getName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param description the run description
     */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        setLastModifiedNow();
    }

    /**
     * @return the run description; see getDescription
     */
    public String getRunDescription() {
        return getDescription();
    }

    @Override
    public ComputeType getComputeType() {
        return ComputeType.RUN;
    }

    @Override
    public String getBasinName() {
        return basinName;
    }

    @Override
    public void setBasinName(String name) {
        this.basinName = name == null ? "" : name;
        setBasin(basinName);
        setLastModifiedNow();
    }

    /**
     * @return the basin model name; see getBasinName
     */
    public String getBasinModelName() {
        return getBasinName();
    }

    @Override
    public String getMetName() {
        return metName;
    }

    /**
     * @param name the meteorologic model the run uses
     */
    public void setMetName(String name) {
        this.metName = name == null ? "" : name;
        setMet(metName);
        setLastModifiedNow();
    }

    /**
     * @return the meteorologic model name; see getMetName
     */
    public String getMetModelName() {
        return getMetName();
    }

    /**
     * @return the name of the control specification the run uses
     */
    public String getControlName() {
        return controlName;
    }

    /**
     * @param name the control specification the run uses
     */
    public void setControlName(String name) {
        this.controlName = name == null ? "" : name;
        setLastModifiedNow();
    }

    /**
     * @return the control specification name; see getControlName
     */
    public String getRunControl() {
        return getControlName();
    }

    /**
     * The run file keeps the results file relative to the project directory; computes and
     * readers get it in that directory.
     *
     * @return the path of the run's results file
     */
    @Override
    public String getDssFileName() {
        return StringUtil.joinPath(DataPaths.projectDirectory(), dssFileName);
    }

    /**
     * @return the F part of the run's result records: "RUN:" and the run's name
     */
    @Override
    public String getOutputFPart() {
        return "RUN:" + StringUtil.toDssName(name);
    }

    /**
     * @param fileName the results file of the run
     */
    public void setDssFileName(String fileName) {
        this.dssFileName = fileName;
    }

    @Override
    public String getOutputFileName() {
        return logFileName;
    }

    @Override
    public RunVariant getRunVariant() {
        return runVariant;
    }

    @Override
    public SaveStateSettings getSettings() {
        return settings;
    }

    /**
     * The run's time window, taken from its control specification each time. A control that
     * cannot be read gives an empty window.
     */
    @Override
    public TimeWindow getTimeWindow() {
        TimingControl control = getControlSpec();
        return control == null ? new TimeWindow(DataStore.getProject().projectTimeZone()) : control.createSnapshot();
    }

    /**
     * @return the run's control specification as stored in the project, or null when it is missing
     */
    @Override
    public TimingControl getControlSpec() {
        return DataStore.getProject().findControl(controlName);
    }

    /**
     * @return the directory that holds the run's results files
     */
    public String getRunDirectory() {
        return DataPaths.getRunDirectory();
    }

    /**
     * @return the progress of the run's compute
     */
    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

    /**
     * @return the time of the run's last compute
     */
    public ZonedDateTime getLastComputeTime() {
        return getLastExecuted();
    }

    /**
     * @return the element results of the run, read from its results file on first use
     */
    public synchronized ElementStore getResults() {
        if (results == null) {
            results = new RunResultsWriter(this);
        }
        return results;
    }

    @Override
    public ElementStore getElementStore() {
        return getResults();
    }

    /**
     * Marks the run changed, as when its control specification changes, so that its results are
     * out of date.
     */
    public void refresh() {
        setLastModifiedNow();
        notifyListenersUpdate();
    }

    /**
     * Reads the run from the lines of its block in the run file; lines it reads are marked done.
     *
     * @param lines the block's lines, the "Run" line first
     * @param separator the file separator the file was written with
     */
    public void loadProperties(List<ParameterLine> lines, String separator) {
        boolean wasEnabled = enabled;
        enabled = false;
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("Description")) {
                description = line.value;
            } else if (line.key.equalsIgnoreCase("Basin")) {
                basinName = line.value;
            } else if (line.key.equalsIgnoreCase("Precip") || line.key.equalsIgnoreCase("Meteorology")) {
                metName = line.value;
            } else if (line.key.equalsIgnoreCase("Control")) {
                controlName = line.value;
            } else if (line.key.equalsIgnoreCase("DSSFile")) {
                dssFileName = line.value;
            } else if (line.key.equalsIgnoreCase("LogFile")) {
                logFileName = line.value;
            } else if (line.key.equalsIgnoreCase("End")) {
                // closes the block
            } else {
                continue;
            }
            line.done = true;
        }
        settings.loadProperties(lines, "");
        runVariant.applyItems(lines, "", new java.util.HashMap<>());
        enabled = wasEnabled;
        restoreDateTimes(lines);
    }

    /**
     * Writes the run as a block of the run file.
     *
     * @param writer the run file
     */
    public void writeSummary(PrintWriter writer) {
        writer.println("Run: " + name);
        if (description.length() > 0) {
            writer.println("     Description: " + description);
        }
        writer.println("     Log File: " + logFileName);
        writer.println("     DSS File: " + dssFileName);
        writer.println("     Basin: " + basinName);
        writer.println("     Precip: " + metName);
        writer.println("     Control: " + controlName);
        writeDateTimes(writer);
        settings.writeSummary(writer);
        runVariant.writeTo(writer);
        writer.println("End:");
        writer.println();
    }

    /**
     * Watches the models the run names once the project has read them, so that their changes
     * mark the run out of date.
     */
    void watchModels() {
        setBasin(basinName);
        setMet(metName);
    }

    @Override
    public void dispose() {
        progressTracker.dispose();
        super.dispose();
    }
}
