package hms.model.sampling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.UncertaintyParameter;
import hms.model.copula.CopulaType;
import hms.model.basin.RouteMethod;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.NormalParameters;
import hms.model.data.distribution.UniformDistribution;
import hms.model.met.MetFile;
import hms.model.met.depthArea.PrecipMethodType;
import hms.results.ElementDataAccess;
import hms.results.cache.TimeSeriesConfig;
import hms.util.ControlIntervals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a small uncertainty analysis through the project's Monte Carlo manager: a constant
 * inflow routed through a Muskingum reach whose K is sampled from a uniform distribution, three
 * realizations, the sink as the analysis point; and the same analysis saved and reopened.
 */
class UncertaintyAnalysisTest {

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
            "     Muskingum K: 2",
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
     * With X 0.2 and an hourly step, the first outflow O1 from an empty reach under an inflow of 10
     * is 10 (1 - C2) = 20 / (1.6 K + 1), so each hydrograph gives back the K it was routed with:
     * K = (20 / O1 - 1) / 1.6. The output holds one hydrograph per realization, each different,
     * and every K lies inside the distribution's bounds of 1.5 to 2.5 hours.
     */
    @Test
    void everyRealizationRoutesTheInflowWithItsOwnSampledK() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        analysis.getResultWriter().addEntry("Outlet", TimeSeriesConfig.builder()
                .source(SeriesDescriptor.of(SeriesType.OUTFLOW))
                .options(Set.of(ControlIntervals.intervalName(60)))
                .build());

        assertNotNull(analysis.compute(project, null, true));

        String output = analysis.getOutputName();
        List<double[]> hydrographs = new ArrayList<>();
        for (String pathname : new HecDataManager(output).getCatalog(true, null)) {
            // The realizations are the collection members; the statistics stand beside them.
            DSSPathname parts = new DSSPathname(pathname);
            if (!parts.bPart().equalsIgnoreCase("Outlet") || !parts.fPart().startsWith("C:")) {
                continue;
            }
            TimeSeriesContainer container = new TimeSeriesContainer();
            container.setFullName(pathname);
            HecTimeSeries series = new HecTimeSeries(output);
            assertEquals(0, series.read(container, false));
            hydrographs.add(container.values);
        }
        assertEquals(3, hydrographs.size());
        assertEquals(3, hydrographs.stream().map(Arrays::toString).distinct().count());
        for (double[] flow : hydrographs) {
            // The first value above nought is the outflow of the first hour.
            double first = Arrays.stream(flow).filter(v -> v > 0.0).findFirst().orElseThrow();
            double k = (20.0 / first - 1.0) / 1.6;
            assertTrue(k >= 1.5 && k <= 2.5, "K " + k + " outside the distribution's bounds");
        }
        // The mean of the realizations is kept with the results of the outlet, hour by hour.
        SeriesDescriptor mean = SeriesDescriptor.of(SeriesType.OUTFLOW);
        mean.setStatistic(StatisticType.MEAN);
        TimeSeriesContainer stored = new TimeSeriesContainer();
        assertEquals(0, new ElementDataAccess(analysis.getAnalysisPoint("Outlet")).getTimeSeries(mean).read(stored, false));
        for (int hour = 0; hour < stored.numberValues; hour++) {
            final int h = hour;
            assertEquals(hydrographs.stream().mapToDouble(flow -> flow[h]).average().orElseThrow(), stored.values[hour], 1e-4);
        }
        manager.closeProject();
    }

    /**
     * An element whose results hold no stored outputs, as before the analysis is computed, has no
     * series to graph.
     */
    @Test
    void anElementWithoutStoredOutputsHasNoSeries() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        ElementDataAccess outlet = new ElementDataAccess(analysis.getOrCreateAnalysisPoint("Outlet"));
        assertNull(outlet.getTimeSeries(SeriesDescriptor.of(SeriesType.OUTFLOW)));
        manager.closeProject();
    }

    /**
     * K drawn from a normal distribution about 2 hours is accepted, as the mean lies inside K's
     * range; the realizations compute on copies of the models, so the basin model saved after
     * the compute keeps its own K of 2 rather than the last one sampled.
     */
    @Test
    void normalSamplesLeaveTheBasinModelAsItWas() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        PdfSampling sampling = (PdfSampling) analysis.getAnalysisVariables().get(0).getSamplingMethod();
        NormalParameters normal = (NormalParameters) sampling.distributionFor(DistributionType.NORMAL);
        normal.setMean(new HecDouble(2.0));
        normal.setStandardDeviation(new HecDouble(0.1));

        assertNotNull(analysis.compute(project, null, true));
        assertEquals(0, project.saveAll());
        String saved = Files.readString(dir.resolve("Creek").resolve("Routing.basin"));
        java.util.regex.Matcher k = java.util.regex.Pattern.compile("Muskingum K: ([0-9.]+)").matcher(saved);
        assertTrue(k.find());
        assertEquals(2.0, Double.parseDouble(k.group(1)), 0.0);
        manager.closeProject();
    }

    /**
     * A save after the output selection changed drops the old results, but keeps the sampled
     * values, which no output selection decides.
     */
    @Test
    void saveAfterOutputChangeKeepsTheSamples() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        assertNotNull(analysis.compute(project, null, true));
        analysis.getResultWriter().setDirty(true);
        assertEquals(0, project.saveAll());
        assertEquals(3, analysis.getAnalysisVariables().get(0).readRealizations().length);
        manager.closeProject();
    }

    /**
     * A saved analysis reopened with its project names its variable's method again, and computes
     * every realization as the program's compute task does, with no output selected.
     */
    @Test
    void reopenedAnalysisComputesEveryRealization() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        createAnalysis(project);
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new HashMap<>());
        UncertaintyAnalysis analysis = project.getMonteCarloManager().findModel("Uncertain K");
        assertEquals("Muskingum K", analysis.getAnalysisVariables().get(0).getMethod().getParameterName());
        assertNotNull(analysis.compute(null, null, false));
        manager.closeProject();
    }

    /**
     * A variable whose combination source leads into a loop of three other variables, none of
     * them this one, is validated without going round the loop for ever.
     */
    @Test
    void combinationChainIntoALoopOfOthersEndsItsValidation() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        List<AnalysisVariable> variables = analysis.getAnalysisVariables();
        for (String[] target : new String[][] {{"Channel", "Muskingum X"}, {"Channel", "Subreaches"}, {"Upper", "Muskingum X"}}) {
            variables.add(new AnalysisVariable(target[0],
                    (UncertaintyParameter) RouteMethod.createParameter(RouteMethod.MUSKINGUM, target[1], 0), analysis));
        }
        // K draws on the first of the others, each of those on the next, and the last on the first.
        int[] source = {1, 2, 3, 1};
        for (int i = 0; i < source.length; i++) {
            CombinationSampling sampling = (CombinationSampling) variables.get(i).createSamplingMethod(SamplingMethodType.COMBINATION);
            sampling.setTargetName(variables.get(source[i]).getTargetName());
            sampling.setIndependentSource(variables.get(source[i]).getMethod());
        }
        assertTrue(variables.get(0).validate() > 0);
        manager.closeProject();
    }

    /**
     * A project whose Monte Carlo folder holds an analysis under a reserved name still opens,
     * without that analysis; an analysis whose name is over-long takes the free shortened name.
     */
    @Test
    void reservedAndOverlongAnalysisNamesStillOpenTheProject() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        manager.closeProject();
        Path folder = Files.createDirectories(dir.resolve("Creek").resolve("montecarlo"));
        String name = "Long".repeat(17);
        Files.writeString(folder.resolve("gage.mca"), "Monte Carlo Analysis: gage\nEnd:\n");
        Files.writeString(folder.resolve(name + ".mca"), "Monte Carlo Analysis: " + name + "\nEnd:\n");

        Project project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new HashMap<>());
        assertNotNull(project.getMonteCarloManager().findModel(name.substring(0, 63)));
        manager.closeProject();
    }

    /**
     * A subbasin's percent impervious, as the analysis's editor lists it, is saved with the
     * subbasin's loss method and, reopened, is again the parameter that the subbasin holds.
     */
    @Test
    void percentImperviousIsSavedWithTheSubbasinsLossMethod() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        createAnalysis(project);
        Path file = dir.resolve("Lower.basin");
        Files.writeString(file, String.join("\n", "Basin: Lower", "End:", "", "Subbasin: Lower", "     Area: 10",
                "     LossRate: Initial Constant", "     Initial Loss: 5", "     Constant Rate: 1",
                "     Percent Impervious Area: 0", "End:", ""));
        project.importBasin(file.toString(), "Lower");
        UncertaintyAnalysis analysis = project.getMonteCarloManager().findModel("Uncertain K");
        analysis.setBasinName("Lower");
        UncertaintyParameter impervious = analysis.getBasinModel().getElement("Lower").getParameters().stream()
                .filter(p -> p.getName().equals("Percent Impervious Area")).findFirst().orElseThrow();
        AnalysisVariable variable = new AnalysisVariable("Lower", impervious, analysis);
        PdfSampling sampling = (PdfSampling) variable.createSamplingMethod(SamplingMethodType.PDF);
        UniformDistribution uniform = (UniformDistribution) sampling.distributionFor(DistributionType.UNIFORM);
        uniform.setMinimum(new HecDouble(30.0));
        uniform.setMaximum(new HecDouble(50.0));
        analysis.getAnalysisVariables().set(0, variable);
        assertEquals(0, project.saveAll());
        manager.closeProject();
        assertTrue(Files.readString(dir.resolve("Creek").resolve("montecarlo").resolve("Uncertain K.mca"))
                .contains("Method: Initial Constant"));

        project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new HashMap<>());
        variable = project.getMonteCarloManager().findModel("Uncertain K").getAnalysisVariables().get(0);
        assertEquals(0, variable.validate());
        manager.closeProject();
    }

    /**
     * An analysis renamed by the program's task keeps its description, and its file, which the
     * project opens an analysis from, names it at once by its new name.
     */
    @Test
    void renamedAnalysisFileNamesItsNewName() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        createAnalysis(project).setDescription("K of the channel");
        assertEquals(0, project.saveAll());
        hms.basin.task.MonteCarloUpdateTask task = new hms.basin.task.MonteCarloUpdateTask("Uncertain K");
        task.setTarget("Renamed K");
        task.setNote("K of the channel");
        assertEquals(0, task.doWork());
        assertEquals("K of the channel", project.getMonteCarloManager().findModel("Renamed K").getDescription());
        Path file = Path.of(hms.model.data.DataPaths.monteCarloDirectory(), "Renamed K.mca");
        assertTrue(Files.readString(file).startsWith("Monte Carlo Analysis: Renamed K"));
        manager.closeProject();
    }

    /**
     * The table of the sampled values shows each realization's K as the compute sampled it,
     * rounded to three decimals as K is not kept at full precision.
     */
    @Test
    void sampleTableShowsEachRealizationsValueRounded() throws Exception {
        // The table watches the program's project manager, as in the running program.
        new hms.Hms(false, false);
        ProjectManager manager = hms.Hms.hmsEngine();
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        assertNotNull(analysis.compute(project, null, true));

        hms.gui.results.ResultsView view = new hms.gui.results.ResultsView(null, analysis, 0);
        javax.swing.JTable table = (javax.swing.JTable) ((javax.swing.JScrollPane) Arrays.stream(view.getComponents())
                .filter(javax.swing.JScrollPane.class::isInstance).findFirst().orElseThrow()).getViewport().getView();
        double[] sampled = analysis.getAnalysisVariables().get(0).readRealizations();
        assertEquals(3, table.getRowCount());
        for (int row = 0; row < 3; row++) {
            assertEquals(new java.text.DecimalFormat("0.000").format(sampled[row]), table.getValueAt(row, 1));
        }
        view.dispose();
        manager.closeProject();
    }

    /**
     * A variable in the Gaussian copula that is given a copula type without a generator, as an
     * unrecognized label gives, leaves every copula rather than stopping the change.
     */
    @Test
    void copulaTypeWithoutAGeneratorTakesTheVariableOutOfEveryCopula() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        CopulaSamplingMethod copula = (CopulaSamplingMethod) analysis.getAnalysisVariables().get(0)
                .createSamplingMethod(SamplingMethodType.COPULA);
        // The copulas follow the analysis' variables once rebuilt, as a changed specification does.
        analysis.rebuildSamplers();
        assertEquals(1, analysis.getGenerator(CopulaType.GAUSSIAN).getVariables().size());
        copula.setCopulaType(CopulaType.fromDisplayName("Frank"));
        assertTrue(analysis.getGenerator(CopulaType.GAUSSIAN).getVariables().isEmpty());
        manager.closeProject();
    }

    /**
     * A realization's sampled date of 29 February, given without a year, leaves a window that
     * starts in a common year where it was, and the run goes on; 15 March moves it.
     */
    @Test
    void sampledDateMovesTheWindowOnlyToADayOfItsYear() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        UncertaintyAnalysis analysis = createAnalysis(project);
        LocalDateTime start = LocalDateTime.of(2021, 1, 1, 0, 0);
        analysis.setStartDateTime(start);
        analysis.setEndDateTime(start.plusHours(4));
        AnalysisVariable date = new AnalysisVariable(VariableType.COMPUTE_SPEC.getLabel(),
                (UncertaintyParameter) hms.model.project.ComputeSpecification.createParameter("Sample Date"), analysis);
        EventSimulation run = new EventSimulation(project, analysis, true);
        run.applyVariable(date, analysis.getTimeWindow(), "29 FEB");
        assertEquals(start, run.getStartTime());
        run.applyVariable(date, analysis.getTimeWindow(), "15 MAR");
        assertEquals(LocalDateTime.of(2021, 3, 15, 0, 0), run.getStartTime());
        assertEquals(LocalDateTime.of(2021, 3, 15, 4, 0), run.getEndTime());
        manager.closeProject();
    }

    /**
     * Creates the analysis of K in a project: the basin model, a meteorologic model without
     * precipitation, three realizations over four hours, K uniform between 1.5 and 2.5 hours.
     */
    private UncertaintyAnalysis createAnalysis(Project project) throws Exception {
        Path file = dir.resolve("Routing.basin");
        Files.writeString(file, BASIN);
        project.importBasin(file.toString(), "Routing");
        MetFile met = project.createNewMet("No Precipitation", "", false);
        // A new model takes the project's default precipitation method; this one has none.
        met.acquireModel().setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        met.release();

        UncertaintyAnalysis analysis = project.getMonteCarloManager().getOrCreate("Uncertain K");
        analysis.setBasinName("Routing");
        analysis.setMetName("No Precipitation");
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        analysis.setStartDateTime(start);
        analysis.setEndDateTime(start.plusHours(4));
        analysis.setInterval(60);
        analysis.setRealizations("3");
        analysis.setSeed(42L);

        AnalysisVariable variable = new AnalysisVariable("Channel",
                (UncertaintyParameter) RouteMethod.createParameter(RouteMethod.MUSKINGUM, "Muskingum K", 0),
                analysis);
        analysis.getAnalysisVariables().add(variable);
        PdfSampling sampling = (PdfSampling) variable.createSamplingMethod(SamplingMethodType.PDF);
        UniformDistribution uniform = (UniformDistribution) sampling.distributionFor(DistributionType.UNIFORM);
        uniform.setMinimum(new HecDouble(1.5));
        uniform.setMaximum(new HecDouble(2.5));
        return analysis;
    }
}
