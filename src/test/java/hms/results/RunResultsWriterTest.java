package hms.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin2;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetFile;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.util.DateTimes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a run and reads its results file back into a new store: every element's record is
 * found, with its type, its compute time and the outflow series that the compute wrote.
 */
class RunResultsWriterTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 7.5",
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
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void resultsOfARunAreReadBackFromItsResultsFile() throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);

        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Basin2 basinFile = project.importBasin(file.toString(), "Network");
        MetFile metFile = project.createNewMet("No Precipitation", "", false);
        TimingControl control = project.createNewControl("Three Hours", "", false);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        control.setStartDateTime(start);
        control.setEndDateTime(start.plusHours(3));
        control.setTimeInterval(60);
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Network");
        simulation.setMetName("No Precipitation");
        simulation.setControlName("Three Hours");
        project.getRunManager().addRun(simulation);

        BasinModel basin = basinFile.acquire();
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        run.setMet(metFile.acquireModel());
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        // A new store reads only what the compute wrote to the results file.
        RunResultsWriter reloaded = new RunResultsWriter(simulation);
        for (BasinElement element : basin.getElementList()) {
            ResultData record = reloaded.findElement(element.getName());
            assertNotNull(record, element.getName());
            assertEquals(element.getElementType(), record.getElementType());
            assertTrue(DateTimes.isValid(record.getComputeTime()), element.getName());

            HmsTimeSeries outflow = record.getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
            assertNotNull(outflow, element.getName());
            HecDoubleArray values = new HecDoubleArray();
            outflow.getData(values);
            assertTrue(values.numberElements() > 0, element.getName());
            double stored = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < values.numberElements(); i++) {
                stored = Math.max(stored, values.element(i).value());
            }
            double computed = Double.NEGATIVE_INFINITY;
            TimeStep step = TimeStep.first(run);
            for (int i = 1; i <= run.getStepTotal(); i++) {
                computed = Math.max(computed, element.getOutflowSeries().getEndValue(step));
                step = step.next();
            }
            assertEquals(computed, stored, 1e-6, element.getName());
        }
        basinFile.release();
        metFile.release();
        manager.closeProject();
    }
}
