package hms.model.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.io.PairedDataContainer;

import hms.basin.task.FrequencyAnalysisCreateTask;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a frequency analysis of one ordinate: a subbasin under a frequency storm of 10 percent
 * exceedance probability, the sink below it as the element whose peak flow makes the curve.
 */
class FrequencyAnalysisTest {

    private static final String BASIN = String.join("\n",
            "Basin: Creek",
            "     Unit System: Metric",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 10",
            "     Downstream: Outlet",
            "     Transform: SCS",
            "     Lag: 30",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String MET = String.join("\n",
            "Meteorology: Storm",
            "     Unit System: Metric",
            "     Precipitation Method: Frequency Based Hypothetical",
            "     Use Basin Model: Creek",
            "End:",
            "",
            "Precip Method Parameters: Frequency Based Hypothetical",
            "     Exceedance Probability: 10",
            "     Convert to Annual Series: No",
            "     Storm Duration: 60",
            "     Intensity Duration: 15",
            "     Intensity Position: 50",
            "     Depth 5: 10",
            "     Depth 10: 15",
            "     Depth 15: 18",
            "     Depth 30: 25",
            "     Depth 60: 32",
            "     Depth-Area Reduction Method: None",
            "End:",
            "",
            "Subbasin: Upland",
            "End:",
            "");

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        DataStore.clear();
    }

    /**
     * The one ordinate computes, and the frequency curve holds its exceedance probability with the
     * peak flow the storm brings to the sink.
     */
    @Test
    void oneOrdinateGivesAFrequencyCurveOfOnePoint() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        FrequencyAnalysis analysis = addFloodAtTheOutlet(project);
        // An ordinate name that is not its element's.
        analysis.getElements().get(0).setOrdinateName("Outlet 10%");
        // The project lists the analysis among its computes, as the explorer and compute find it.
        assertSame(analysis, project.getComputeSpecification(ComputeType.FREQUENCY_ANALYSIS.name(), "Flood"));

        assertEquals(0, analysis.compute());
        // The results view finds the outlet's results by the ordinate's element and probability.
        assertNotNull(DataStore.frequencyStore().lookup("Flood", "Outlet", "Outlet", "10%", false));

        PairedDataContainer curve = analysis.buildPairedData();
        assertEquals(1, curve.numberOrdinates);
        assertEquals(10.0, curve.xOrdinates[0], 1e-9);
        assertTrue(curve.yOrdinates[0][0] > 0.0, "peak flow " + curve.yOrdinates[0][0]);
        manager.closeProject();
    }

    /**
     * A folder where the analysis's run log goes leaves the run without a log; the ordinate still
     * computes and the analysis finishes.
     */
    @Test
    @Timeout(120)
    void ordinateComputesWhenItsLogFileCannotBeOpened() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        FrequencyAnalysis analysis = addFloodAtTheOutlet(
                manager.createProject("Creek", dir.resolve("Creek").toString(), ""));
        Files.createDirectories(dir.resolve("Creek").resolve("Flood-#1.log"));

        assertEquals(0, analysis.compute());
        assertEquals(1, analysis.buildPairedData().numberOrdinates);
        manager.closeProject();
    }

    /**
     * An analysis made and saved with the project, never computed, is read back with its ordinate
     * when the project opens again.
     */
    @Test
    void analysisSavedWithTheProjectIsThereAfterReopening() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        FrequencyAnalysis analysis = new FrequencyAnalysis("Flood");
        project.getFrequencyAnalysisManager().add(analysis);
        assertEquals(0, new FrequencyAnalysisCreateTask("Flood").doWork());
        analysis.getElements().get(0).setElementName("Outlet");
        assertEquals(0, project.saveAll());
        manager.closeProject();

        project = manager.openProject("Creek", dir.resolve("Creek").toString(), "", new java.util.HashMap<>());
        FrequencyAnalysis reread = project.getFrequencyAnalysisManager().getAnalysis("Flood");
        assertNotNull(reread, "the analysis after reopening");
        assertEquals("Outlet", reread.getElements().get(0).getElementName());
        manager.closeProject();
    }

    /**
     * Imports the basin and the storm into the project and adds the analysis Flood, whose one
     * ordinate, the program's own new one, takes the outlet's 10% flow over two hours.
     */
    private FrequencyAnalysis addFloodAtTheOutlet(Project project) throws Exception {
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, BASIN);
        Path metFile = dir.resolve("Storm.met");
        Files.writeString(metFile, MET);
        project.importBasin(basinFile.toString(), "Creek");
        project.importMet(metFile.toString(), "Storm");
        FrequencyAnalysis analysis = new FrequencyAnalysis("Flood");
        project.getFrequencyAnalysisManager().add(analysis);
        assertEquals(0, new FrequencyAnalysisCreateTask("Flood").doWork());
        AnalysisPoint point = analysis.getElements().get(0);
        point.setAep("10%");
        point.setBasinModelName("Creek");
        point.setMetModelName("Storm");
        point.setElementName("Outlet");
        point.setTimeSeriesType(SeriesDescriptor.of(SeriesType.OUTFLOW));
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        point.setStartDate(start);
        point.setEndDate(start.plusHours(2));
        point.setTimeInterval(15);
        return analysis;
    }
}
