package hms.model.ensemble;

import hms.basin.task.OpenRunEditorShowTask;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeRun;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.model.project.RunVariant;
import hms.model.project.SaveStateSettings;
import hms.model.project.SimulationRun;
import hms.model.project.TimeWindow;
import hms.results.EnsembleAnalysisResults;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * An ensemble analysis: statistics of the results of several simulation runs of one basin and
 * meteorologic model, taken at its analysis points.
 */
public class EnsembleAnalysis extends ProjectBase {

    private final String name;
    private String description;
    private String basinName;
    private String metName;
    private final List<String> memberNames;
    private final List<AnalysisPoint> points;
    private final SaveStateSettings settings;
    private final RunVariant runVariant;
    private EnsembleAnalysisResults results;

    /**
     * @param name analysis name
     */
    public EnsembleAnalysis(String name) {
        this.name = name;
        this.description = "";
        this.basinName = "";
        this.metName = "";
        this.memberNames = new ArrayList<>();
        this.points = new ArrayList<>();
        this.settings = new SaveStateSettings();
        this.runVariant = new RunVariant();
    }

    @Override
    public String getName() {
        return name;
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
    }

    @Override
    public ComputeType getComputeType() {
        return ComputeType.ENSEMBLE_ANALYSIS;
    }

    /**
     * @return the kind of the member computes, which their results are listed under
     */
    public String getRunName() {
        return ComputeType.RUN.toString();
    }

    @Override
    public String getBasinName() {
        return basinName;
    }

    @Override
    public void setBasinName(String basin) {
        this.basinName = basin == null ? "" : basin;
    }

    @Override
    public String getMetName() {
        return metName;
    }

    /**
     * @param met the meteorologic model of the member computes
     */
    public void setMetName(String met) {
        this.metName = met == null ? "" : met;
    }

    /**
     * @return the names of the member simulation runs
     */
    public List<String> getMemberNames() {
        return memberNames;
    }

    /**
     * @return the member simulation runs that the project holds, in member order
     */
    public List<ProjectBase> getProjects() {
        List<ProjectBase> members = new ArrayList<>();
        Project project = DataStore.getProject();
        for (String member : memberNames) {
            SimulationRun run = project.getRunManager().getRun(member);
            if (run != null) {
                members.add(run);
            }
        }
        return members;
    }

    /**
     * @return the analysis points, in the order they were added
     */
    public List<AnalysisPoint> getAnalysisPoints() {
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
     * @param pointName name of a basin element
     * @return the point of that name, added when the analysis had none
     */
    public AnalysisPoint addPoint(String pointName) {
        AnalysisPoint point = findPoint(pointName);
        if (point == null) {
            point = new AnalysisPoint(pointName, this);
            points.add(point);
        }
        return point;
    }

    /**
     * Computes each member run in turn and adds the series it computed at each analysis point to
     * the point's statistics; then writes the statistics to the analysis's file under its name and
     * lists their records in its results.
     *
     * @return 0 when every member computed, -1 otherwise
     */
    public int compute() throws Exception {
        List<ProjectBase> members = getProjects();
        if (members.isEmpty()) {
            return -1;
        }
        Project project = DataStore.getProject();
        String file = getDssFileName();
        points.forEach(AnalysisPoint::rebuildResults);
        int unitSystem = 0;
        for (ProjectBase member : members) {
            SimulationRun run = (SimulationRun) member;
            // The compute lets go of its basin model as it ends; the copy it ran on keeps the
            // series of its elements.
            List<BasinModel> computed = new ArrayList<>();
            ComputeRun compute = new ComputeRun(project, run, true) {
                @Override
                public void setBasin(BasinModel basin) {
                    super.setBasin(basin);
                    if (basin != null) {
                        computed.add(basin);
                    }
                }
            };
            boolean succeeded = false;
            run.notifyRun(compute);
            try {
                succeeded = OpenRunEditorShowTask.compute(project, compute, run, null);
            } finally {
                run.notifyEvent(compute, succeeded);
            }
            if (!succeeded) {
                return -1;
            }
            unitSystem = computed.get(0).getUnitSystem();
            points.forEach(point -> point.addMember(computed.get(0), file));
        }
        EnsembleAnalysisResults store = getResults();
        store.clearPointsLocked();
        for (AnalysisPoint point : points) {
            point.writeStatistics(store, getResultWriter(), file, unitSystem);
        }
        setLastExecuted(ZonedDateTime.now());
        store.afterUpdate();
        return 0;
    }

    /**
     * @return the statistics of the analysis, read from its results file on first use
     */
    public synchronized EnsembleAnalysisResults getResults() {
        if (results == null) {
            results = new EnsembleAnalysisResults(this);
        }
        return results;
    }

    /**
     * The window of the analysis is that of its first member; an analysis without members has an
     * empty window.
     */
    @Override
    public TimeWindow getTimeWindow() {
        List<ProjectBase> members = getProjects();
        return members.isEmpty() ? new TimeWindow(DataStore.getProject().projectTimeZone()) : members.get(0).getTimeWindow();
    }

    /**
     * @return the end of the time window
     */
    public LocalDateTime getEndTime() {
        return getTimeWindow().getEnd();
    }

    /**
     * @return the time the statistics were last computed
     */
    public ZonedDateTime getRunTime() {
        return getLastExecuted();
    }

    @Override
    public String getDssFileName() {
        return StringUtil.joinPath(DataStore.getProject().projectDirectory(), StringUtil.withSuffix(name, ".dss"));
    }

    @Override
    public RunVariant getRunVariant() {
        return runVariant;
    }

    @Override
    public SaveStateSettings getSettings() {
        return settings;
    }
}
