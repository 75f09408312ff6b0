package hms.model.analysis;

import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.OutputControl;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.results.DssDataStore;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A depth-area analysis: a storm of a meteorologic model applied over a time window to the
 * drainage area of each of its analysis points in a basin model. BasinAnalysisRun computes it one
 * point at a time and writes the results to the analysis's own DSS file.
 */
public class DepthAreaAnalysis extends ProjectBase {

    private final DepthAreaAnalysisManager manager;
    private String name;
    private String description;
    private String basinName;
    private String metName;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private int timeInterval;
    private String outputFile;
    private OutputControl outputControl;
    private final List<AnalysisPoint> points;
    private final SaveStateSettings settings;
    private final RunVariant runVariant;
    private final ProgressTracker tally;
    private ZonedDateTime runTime;
    private ZonedDateTime completionTime;
    private DssDataStore dssStore;

    /**
     * @param name analysis name
     * @param manager the manager that holds the analysis
     */
    public DepthAreaAnalysis(String name, DepthAreaAnalysisManager manager) {
        this.name = name;
        this.manager = manager;
        this.description = "";
        this.basinName = "";
        this.metName = "";
        this.timeInterval = 15;
        this.outputFile = StringUtil.withSuffix(name, ".out");
        this.outputControl = OutputControl.MINIMUM;
        this.points = new ArrayList<>();
        this.settings = new SaveStateSettings();
        this.runVariant = new RunVariant();
        this.tally = new ProgressTracker(2);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renames the analysis and tells its listeners.
     */
    void setName(String name) {
        this.name = name;
        notifyNameChanged();
    }

    /**
     * @return the basin model computed, which a summary's header shows as the run's basin
     */
    public String getRunName() {
        return getBasinName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param text the analysis description
     */
    public void setDescription(String text) {
        this.description = text == null ? "" : text;
        changed();
    }

    /**
     * @return the meteorologic model computed, which a summary's header shows as the run's
     *         meteorologic model
     */
    public String getRunDescription() {
        return getMetName();
    }

    @Override
    public ComputeType getComputeType() {
        return ComputeType.DEPTH_AREA;
    }

    @Override
    public String getBasinName() {
        return basinName;
    }

    @Override
    public void setBasinName(String basin) {
        this.basinName = basin == null ? "" : basin;
        setBasin(basinName);
        changed();
    }

    @Override
    public String getMetName() {
        return metName;
    }

    /**
     * @param met the meteorologic model whose storm the analysis applies
     */
    public void setMetModel(String met) {
        this.metName = met == null ? "" : met;
        setMet(metName);
        changed();
    }

    /**
     * @return the start of the time window
     */
    public LocalDateTime getStartDate() {
        return startDate;
    }

    /**
     * @param date the start of the time window
     */
    public void setStartDate(LocalDateTime date) {
        this.startDate = date;
        changed();
    }

    /**
     * @return the end of the time window
     */
    public LocalDateTime getEndDate() {
        return endDate;
    }

    /**
     * @param date the end of the time window
     */
    public void setEndDate(LocalDateTime date) {
        this.endDate = date;
        changed();
    }

    @Override
    public int getTimeInterval() {
        return timeInterval;
    }

    /**
     * @param minutes the time step of the compute
     */
    public void setTimeInterval(int minutes) {
        this.timeInterval = minutes;
        changed();
    }

    @Override
    public TimeWindow getTimeWindow() {
        return new TimeWindow(startDate, endDate, timeInterval);
    }

    /**
     * @return the compute log file, relative to the project directory
     */
    public String getOutputFile() {
        return outputFile;
    }

    /**
     * @param file the compute log file, relative to the project directory
     */
    public void setOutputFile(String file) {
        this.outputFile = file;
        changed();
    }

    @Override
    public String getOutputFileName() {
        return outputFile;
    }

    /**
     * @return which time series the analysis writes
     */
    public OutputControl getOutputControl() {
        return outputControl;
    }

    /**
     * @param control which time series the analysis writes
     */
    public void setOutputType(OutputControl control) {
        this.outputControl = control;
        changed();
    }

    @Override
    public OutputControl getResultsKey() {
        return outputControl;
    }

    /**
     * @return the selection of the time series the analysis writes
     */
    public TimeSeriesResultsManager<?> getOutputSettings() {
        return getResultWriter();
    }

    /**
     * @return the analysis points, in the order they were added
     */
    public List<AnalysisPoint> getPoints() {
        return points;
    }

    /**
     * @param pointName name of a point's basin element
     * @return the point, or null when the analysis has none of that name
     */
    public AnalysisPoint findPoint(String pointName) {
        for (AnalysisPoint point : points) {
            if (DataPaths.nameComparator().equals(point.getName(), pointName)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Adds a point for a basin element, unless the analysis has one already.
     *
     * @param pointName name of the basin element
     * @return the point of that name
     */
    public AnalysisPoint addPoint(String pointName) {
        AnalysisPoint point = findPoint(pointName);
        if (point == null) {
            point = new AnalysisPoint(pointName, this);
            points.add(point);
            changed();
        }
        return point;
    }

    /**
     * @return the name of the compute, written as the F part of its records
     */
    public String buildIdentifier() {
        return name;
    }

    /**
     * @return the basin model that the analysis computes, as its proxy holds it
     */
    public BasinModel getBasinModel() {
        Project project = DataStore.getProject();
        BasinProxy proxy = project == null ? null : project.getBasinProxy(basinName);
        if (proxy == null) {
            return null;
        }
        BasinModel model = proxy.acquire();
        proxy.release();
        return model;
    }

    @Override
    public String getDssFileName() {
        return StringUtil.joinPath(DataStore.getProject().projectDirectory(), StringUtil.withSuffix(name, ".dss"));
    }

    /**
     * @return the file that receives the results; see getDssFileName
     */
    public String getDssFilename() {
        return getDssFileName();
    }

    /**
     * @return the store of the results in the analysis's DSS file, created on first use
     */
    public synchronized DssDataStore getDssStore() {
        if (dssStore == null) {
            dssStore = new DssDataStore(this);
        }
        return dssStore;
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
     * @return the progress of the analysis's compute
     */
    public ProgressTracker getTally() {
        return tally;
    }

    /**
     * @return the time the compute started, now when it has not run
     */
    public ZonedDateTime getRunTime() {
        if (runTime == null) {
            runTime = ZonedDateTime.now();
        }
        return runTime;
    }

    /**
     * @return the time the last compute finished, or null
     */
    public ZonedDateTime getCompletionTime() {
        return completionTime;
    }

    /**
     * Records the end of a compute and tells the manager's listeners that the results changed.
     *
     * @param time end of the last computed period
     */
    public void notifyOutputChanged(ZonedDateTime time) {
        completionTime = ZonedDateTime.now();
        runTime = null;
        setLastTime(time);
        if (manager != null) {
            manager.notifyStatusChanged(this);
        }
    }

    /**
     * Marks the analysis changed and tells the manager's view listeners.
     */
    private void changed() {
        setLastModifiedNow();
        if (manager != null) {
            manager.notifyChanged(this);
        }
    }
}
