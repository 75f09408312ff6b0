package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.met.MetFile;
import hms.model.met.MetModel2;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.project.ComputeRun;
import hms.model.project.ElementType;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a .basin file with a source, a junction and a sink into a project, computes it over a
 * window through the project's run, and checks that the source's flow arrives at the sink.
 */
class BasinComputeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Description: a source feeding a sink through a junction",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Confluence",
            "     Flow Method: Constant Flow",
            "     Discharge: 12.5",
            "End:",
            "",
            "Junction: Confluence",
            "     Downstream: Outlet",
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

    @Test
    void sourceFlowArrivesAtSinkThroughTheRun() throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);

        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Basin2 basinFile = project.importBasin(file.toString(), "Network");
        MetFile metFile = project.createNewMet("No Precipitation", "", false);
        TimingControl control = project.createNewControl("Six Hours", "", true);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        control.setStartDateTime(start);
        control.setEndDateTime(start.plusHours(6));
        control.setTimeInterval(60);
        SimulationRun simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Network");
        simulation.setMetName("No Precipitation");
        simulation.setControlName("Six Hours");
        project.getRunManager().addRun(simulation);

        BasinModel basin = basinFile.acquire();
        ComputeRun run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        // A new meteorologic model takes the program's default precipitation method; the network
        // has no subbasin, so it needs none.
        MetModel2 met = metFile.acquireModel();
        met.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        run.setMet(met);
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));
        assertEquals(6, run.getStepTotal());
        TimeStep step = TimeStep.first(run);
        for (int i = 1; i <= run.getStepTotal(); i++) {
            assertEquals(12.5, sink.getCombinedInflowSeries().getEndValue(step), 1e-9, "inflow at the sink in step " + i);
            step = step.next();
        }
        basinFile.release();
        metFile.release();
        manager.closeProject();
    }

    @Test
    void connectionThatMakesALoopIsRefused() throws IOException {
        new Project("Network", dir.resolve("Network.hms").toString(), "", null, null);
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);

        BasinElement junction = basin.getElement("Confluence");
        BasinElement reach = basin.createElement("Loop", ElementType.REACH);
        junction.setDownstream(reach, true);

        // The reach lies downstream of the source, so sending it back to the source's junction
        // would feed the junction its own outflow.
        assertEquals(-1, reach.addDownstream(junction, true));
        List<BasinElement> order = basin.getHydrologicOrder();
        assertTrue(order.indexOf(junction) < order.indexOf(reach));
    }
}
