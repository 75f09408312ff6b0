package hms.model.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.baseflow.RecessionParameter;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MetFile;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.objective.ObjectiveTarget;
import hms.results.OptimizationResultsFile;
import hms.results.ResultData;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A trial on a source of constant flow routed by a Muskingum reach into a sink recovers the
 * reach's K from an observed hydrograph made with a known K.
 */
class OptimizationTrialTest {

    private static final String BASIN = String.join("\n",
            "Basin: Routing",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Channel",
            "     Flow Method: Constant Flow",
            "     Discharge: 10",
            "End:",
            "",
            "Reach: Channel",
            "     Downstream: Outlet",
            "     Route: Muskingum",
            "     Initial Condition: Specified Outflow",
            "     Initial Outflow: 0",
            "     Muskingum K: 1",
            "     Muskingum X: 0.2",
            "     Subreaches: 1",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The program keeps its own files under the home directory; the test's go to its folder.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    /**
     * With K 2 hours, X 0.2 and one-hour steps, C2 = 2.2 / 4.2 and the outflow from rest under an
     * inflow of 10 is 10 (1 - C2^n); a univariate search started at K 1 finds K 2 again.
     */
    @Test
    void univariateTrialRecoversMuskingumK() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = routingProject(manager);
        BasinProxy basinFile = project.getBasinProxy("Routing");
        OptimizationAnalysis trial = routingTrial(project, SearchType.UNIVARIATE);
        OptimizationVariable k = variable(trial, "Muskingum K", 1.0, 4.0, 1.5);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        int steps = 8;

        assertTrue(trial.setExecuting(true));
        assertEquals(2.0, k.getOptimizedValue().doubleValue(), 1e-3);
        // The objective function summary reads the target, the variable and the time of the run
        // back from the trial's results file.
        OptimizationResultsFile results = DataStore.getResults().getResults("Trial 1", false);
        // It shows the error objective's statistic, the target's window and the objective's value
        // there, all but nought once K is found again.
        assertEquals(ObjectiveType.FLOW_ERROR, results.getOptimizer().getObjective());
        assertEquals(hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS, results.getOptimizer().getObjectiveKind());
        hms.results.ObjectiveTarget target = results.getOptimizer().findParameter("Outlet", 1);
        assertEquals(start.plusHours(1), DateTimes.parseDateTimeValue(target.getStartDate()));
        assertEquals(start.plusHours(steps), DateTimes.parseDateTimeValue(target.getEndDate()));
        assertTrue(target.getValue().isDefined());
        assertEquals(0.0, target.getValue().value(), 1e-4);
        assertEquals(1, results.getVariables().size());
        assertTrue(DateTimes.isValid(results.getExecuteTime()));
        // The target names the record of the objective's evaluations, one value each, which the
        // search wrote to the trial's DSS file.
        org.jdom.Element record = new org.jdom.input.SAXBuilder().build(
                OptimizationResultsFile.getResultsPath("Trial 1", true)).getRootElement().getChild("Search")
                .getChild("ObjectiveTarget").getChild("EvaluationValueRecord");
        hec.heclib.dss.HecPairedData evaluations = new hec.heclib.dss.HecPairedData();
        evaluations.setDSSFileName(record.getChildText("DssFileName"));
        evaluations.setPathname(record.getChildText("DssPathname"));
        hec.io.PairedDataContainer values = new hec.io.PairedDataContainer();
        assertEquals(0, evaluations.read(values));
        assertEquals(trial.getSearchMethod().getEvaluationCount(), values.numberOrdinates);
        // The trial reads as computed, and its objective element's record gives the observed flow
        // and the residual that the trial's graph of observed data draws: all but nought once K
        // is found again.
        assertTrue(trial.isUpToDate());
        ResultData outlet = DataStore.getResults().getResultData("Trial 1", "Outlet", false);
        assertNotNull(outlet.getSeries(SeriesDescriptor.of(SeriesType.OBSERVED_FLOW)));
        HecDoubleArray residual = new HecDoubleArray();
        outlet.getSeries(SeriesDescriptor.of(SeriesType.RESIDUAL_FLOW)).getData(residual);
        int found = 0;
        for (int i = 0; i < residual.numberElements(); i++) {
            if (residual.element(i).value() > -1e30) {
                assertEquals(0.0, residual.element(i).value(), 1e-3);
                found++;
            }
        }
        assertEquals(steps, found);
        basinFile.release();
        manager.closeProject();
    }

    /** A univariate trial without a parameter fails its check and is not run. */
    @Test
    void univariateTrialWithoutParameterIsRefused() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = routingProject(manager);

        assertFalse(routingTrial(project, SearchType.UNIVARIATE).setExecuting(true));
        manager.closeProject();
    }

    /**
     * A trial's parameter of all subbasins is a scale factor: each subbasin's recession factor,
     * 0.5 and 0.8 a day, is multiplied by it, so the subbasins keep their ratio. From an outflow
     * made with factor 1.2 (10 * 0.6^n + 10 * 0.96^n) the search finds 1.2 again, and the subbasins
     * recede by 0.6 and 0.96 a day in the trial's results.
     */
    @Test
    void allSubbasinsParameterScalesEachSubbasin() throws Exception {
        StringBuilder basinText = new StringBuilder("Basin: Two\nEnd:\n\nSink: Outlet\nEnd:\n");
        StringBuilder metText = new StringBuilder("Meteorology: Dry\nPrecipitation Method: Weighted Gages\nUse Basin Model: Two\nEnd:\n\n"
                + "Precip Method Parameters: Weighted Gages\nEnd:\n\nGage: Rain\nType: Recording\nEnd:\n");
        for (String[] subbasin : new String[][] {{"East", "0.5"}, {"West", "0.8"}}) {
            basinText.append("\nSubbasin: ").append(subbasin[0]).append("\nDownstream: Outlet\nArea: 10\n"
                    + "Baseflow: Recession\nRecession Factor: ").append(subbasin[1])
                    .append("\nInitial Flow/Area Ratio: 1.0\nThreshold Flow to Peak Ratio: 0\nEnd:\n");
            metText.append("\nSubbasin: ").append(subbasin[0]).append("\nGage: Rain\nDepth Weight: 1\nTime Weight: 1\nEnd:\n");
        }
        Files.writeString(dir.resolve("Two.basin"), basinText);
        Files.writeString(dir.resolve("Dry.met"), metText);
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        BasinProxy basinFile = project.importBasin(dir.resolve("Two.basin").toString(), "Two");
        project.importMet(dir.resolve("Dry.met").toString(), "Dry");
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        int days = 4;
        double[] observed = new double[days];
        for (int n = 1; n <= days; n++) {
            observed[n - 1] = 10 * Math.pow(0.6, n) + 10 * Math.pow(0.96, n);
        }
        dailyGage("Rain", GageType.PRECIP_GAGE, "PRECIP-INC", "MM", "PER-CUM", start, new double[days]);
        dailyGage("Outlet Flow", GageType.FLOW_GAGE, "FLOW", "M3/S", "INST-VAL", start, observed);
        BasinModel basin = basinFile.acquire();
        basin.getElement("Outlet").setObservedHydrograph("Outlet Flow");

        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setBasinModelName("Two");
        trial.setMetModelName("Dry");
        trial.setStartDateTime(start);
        trial.setEndDateTime(start.plusDays(days));
        trial.setTimeInterval(1440);
        trial.setObjectiveType(ObjectiveType.FLOW_ERROR);
        trial.setObjectiveTerms(List.of(new ObjectiveTarget().setElementName("Outlet")
                .setTargetNumber(1).setStartTime(start.plusDays(1)).setEndTime(start.plusDays(days))));
        trial.setObjectiveFunctionType(hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS);
        trial.setSearchType(SearchType.UNIVARIATE);
        trial.getSearchMethod().setTolerance("0.00001");
        OptimizationVariable factor = trial.addVariable();
        factor.setParameterPath(trial.getParameterValues(hms.Messages.getString("Optparam_ALL_SUBBASINS")).stream()
                .filter(name -> name.contains(RecessionParameter.RECESSION_FACTOR_SF.getDisplayName(false)))
                .findFirst().orElseThrow(), false);
        factor.setMinimum(new HecDouble(0.5));
        factor.setMaximum(new HecDouble(1.25));
        factor.setInitialValue(new HecDouble(1.0));

        assertTrue(trial.setExecuting(true));
        assertEquals(1.2, factor.getOptimizedValue().doubleValue(), 1e-4);
        for (String[] subbasin : new String[][] {{"East", "0.6"}, {"West", "0.96"}}) {
            HecDoubleArray outflow = new HecDoubleArray();
            DataStore.getResults().getResultData("Trial 1", subbasin[0], false)
                    .getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW)).getData(outflow);
            assertEquals(10 * Double.parseDouble(subbasin[1]), outflow.element(1).value(), 1e-3, subbasin[0]);
        }
        basinFile.release();
        manager.closeProject();
    }

    /**
     * A trial computed and let go while the basin's map holds the basin model leaves the map's
     * model loaded: the trial and its compute each let go only of the hold they took.
     */
    @Test
    void computedTrialLeavesTheBasinModelToTheMapThatHoldsIt() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = routingProject(manager);
        BasinProxy basinFile = project.getBasinProxy("Routing");
        BasinModel held = basinFile.acquire();
        basinFile.release();
        OptimizationAnalysis trial = routingTrial(project, SearchType.UNIVARIATE);
        variable(trial, "Muskingum K", 1.0, 4.0, 1.5);

        assertTrue(trial.setExecuting(true));
        trial.releaseBasin();
        assertTrue(basinFile.isLoaded());
        assertSame(held, basinFile.acquire());
        basinFile.release();
        manager.closeProject();
    }

    /**
     * A simplex search on the reach's K and X reads as converged once the optimizer returns its
     * point, so the summaries give the time of the run rather than a failed convergence; its
     * relative tolerance reads back as it was saved.
     */
    @Test
    void simplexTrialConvergesAndKeepsItsToleranceType() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = routingProject(manager);
        OptimizationAnalysis trial = routingTrial(project, SearchType.SIMPLEX);
        ((SimplexSearch) trial.getSearchMethod()).setToleranceType(ToleranceType.RELATIVE);
        trial.getSearchMethod().setMaxIterations("500");
        variable(trial, "Muskingum K", 1.0, 4.0, 1.5);
        variable(trial, "Muskingum X", 0.05, 0.45, 0.3);

        assertTrue(trial.setExecuting(true));
        assertTrue(DataStore.getResults().getResults("Trial 1", false).isConverged());
        project.getBasinProxy("Routing").release();
        assertEquals(0, project.saveAll());
        manager.closeProject();
        project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new java.util.HashMap<>());
        assertEquals(ToleranceType.RELATIVE, ((SimplexSearch) project.getOptimizationManager()
                .getAnalysis("Trial 1").getSearchMethod()).getToleranceType());
        manager.closeProject();
    }

    /**
     * An objective term naming an element that the basin lacks, listed before one it holds, is
     * passed over: the trial still offers the reach whose parameters it may optimize.
     */
    @Test
    void objectiveElementMissingFromTheBasinIsPassedOver() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = routingProject(manager);
        OptimizationAnalysis trial = routingTrial(project, SearchType.SIMPLEX);
        trial.setObjectiveTerms(List.of(new ObjectiveTarget().setElementName("Gone").setTargetNumber(1),
                new ObjectiveTarget().setElementName("Outlet").setTargetNumber(2)));

        assertEquals(List.of("Channel"), trial.getOptionNames());
        project.getBasinProxy("Routing").release();
        manager.closeProject();
    }

    /**
     * A project with the routing basin, a meteorologic model without precipitation and the
     * outlet's observed flow, made with K 2 hours and X 0.2 from rest under an inflow of 10:
     * 10 (1 - C2^n) with C2 = 2.2 / 4.2.
     */
    private Project routingProject(ProjectManager manager) throws Exception {
        Path file = dir.resolve("Routing.basin");
        Files.writeString(file, BASIN);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        BasinProxy basinFile = project.importBasin(file.toString(), "Routing");
        MetFile met = project.createNewMet("No Precipitation", "", false);
        // A new model takes the project's default precipitation method; this one has none.
        met.acquireModel().setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        met.release();
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        int steps = 8;
        double c2 = 2.2 / 4.2;
        double[] observed = new double[steps];
        int[] times = new int[steps];
        for (int n = 1; n <= steps; n++) {
            observed[n - 1] = 10 * (1 - Math.pow(c2, n));
            times[n - 1] = HecTimeConverter.localToHecTime(start.plusHours(n)).value();
        }
        SeriesRecord gage = DataStore.getGageStore().createGage("Outlet Flow", "observed", GageType.FLOW_GAGE);
        gage.setUnitsFromName("//Outlet Flow/FLOW//1HOUR/GAGE/");
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.times = times;
        tsc.values = observed;
        tsc.numberValues = steps;
        tsc.interval = 60;
        tsc.setUnits("M3/S");
        tsc.setType("INST-VAL");
        RecordUnits.forRecord(gage).addSeries(tsc);
        BasinModel basin = basinFile.acquire();
        basin.getElement("Outlet").setObservedHydrograph("Outlet Flow");
        return project;
    }

    /** A trial of the routing project over its eight hours, minimizing the squared flow error. */
    private static OptimizationAnalysis routingTrial(Project project, SearchType search) {
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setBasinModelName("Routing");
        trial.setMetModelName("No Precipitation");
        trial.setStartDateTime(start);
        trial.setEndDateTime(start.plusHours(8));
        trial.setTimeInterval(60);
        trial.setObjectiveType(ObjectiveType.FLOW_ERROR);
        trial.setObjectiveTerms(List.of(new ObjectiveTarget().setElementName("Outlet")
                .setTargetNumber(1).setStartTime(start.plusHours(1)).setEndTime(start.plusHours(8))));
        trial.setObjectiveFunctionType(hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS);
        trial.setSearchType(search);
        trial.getSearchMethod().setTolerance("0.00001");
        return trial;
    }

    /** Adds a parameter of the reach, named by a part of its label, with its bounds and start. */
    private static OptimizationVariable variable(OptimizationAnalysis trial, String label, double min,
            double max, double initial) {
        OptimizationVariable variable = trial.addVariable();
        variable.setElement("Channel", false);
        variable.setParameter(trial.getParameterValues("Channel").stream()
                .filter(name -> name.contains(label)).findFirst().orElseThrow(), false);
        variable.setMinimum(new HecDouble(min));
        variable.setMaximum(new HecDouble(max));
        variable.setInitialValue(new HecDouble(initial));
        return variable;
    }

    private static void dailyGage(String name, GageType type, String part, String units, String kind,
            LocalDateTime start, double[] values) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "", type);
        gage.setUnitsFromName("//" + name + "/" + part + "//1DAY/GAGE/");
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.times = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            tsc.times[i] = HecTimeConverter.localToHecTime(start.plusDays(i + 1)).value();
        }
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.interval = 1440;
        tsc.setUnits(units);
        tsc.setType(kind);
        RecordUnits.forRecord(gage).addSeries(tsc);
    }

    /**
     * A saved simplex trial reads back whole: its search block's end and its block of selected
     * series are taken by their readers, so reopening it leaves no line to report as unknown.
     */
    @Test
    void savedSimplexTrialReopensWithoutUnknownLines() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setSearchType(SearchType.SIMPLEX);
        assertEquals(0, project.saveAll());
        manager.closeProject();

        List<String> notes = new java.util.ArrayList<>();
        hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeNote(String message) {
                notes.add(message);
            }
        };
        hms.ErrorProcessor.registerObserver(observer);
        try {
            project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new java.util.HashMap<>());
            assertEquals(SearchType.SIMPLEX, project.getOptimizationManager().getAnalysis("Trial 1").getSearchMethod().getType());
        } finally {
            observer.releaseReferences();
        }
        assertTrue(notes.stream().noneMatch(note -> note.contains("16963")), notes.toString());
        manager.closeProject();
    }

    /**
     * A trial that writes selected series saves after one was asked for a path that names no
     * element of its basin.
     */
    @Test
    void trialWithSelectedSeriesSavesAfterALookupOfNoElement() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setTimeSeriesOutput(hms.model.project.OutputControl.SELECTED);
        assertFalse(trial.getResultWriter().isSeriesIncluded("Nowhere", SeriesDescriptor.of(SeriesType.OUTFLOW), 60,
                hms.model.project.OutputControl.SELECTED, List.of()));
        assertEquals(0, project.saveAll());
        manager.closeProject();
    }

    /**
     * A trial parameter deleted from its node leaves the trial's other parameter in its file, and
     * a trial deleted through the program's task leaves no file for the project to open again.
     */
    @Test
    void deletedParameterAndTrialStayDeletedAfterReopening() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setSearchType(SearchType.SIMPLEX);
        trial.addVariable().setInitialValue(new HecDouble(1.0));
        trial.addVariable().setInitialValue(new HecDouble(2.0));
        project.getOptimizationManager().createAnalysis("Trial 2");
        assertEquals(0, project.saveAll());
        assertEquals(0, trial.removeVariableAt(0));
        assertEquals(0, new hms.basin.task.OptimizationDeleteTask("Trial 2").doWork());
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new java.util.HashMap<>());
        List<OptimizationVariable> kept = project.getOptimizationManager().getAnalysis("Trial 1").getVariables();
        assertEquals(1, kept.size());
        assertEquals(2.0, kept.get(0).getInitialValue().doubleValue(), 0.0);
        assertEquals(null, project.getOptimizationManager().getAnalysis("Trial 2"));
        manager.closeProject();
    }
}
