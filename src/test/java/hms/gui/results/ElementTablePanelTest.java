package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A computed run's time-series table of an element shows the values the run computed for it.
 */
class ElementTablePanelTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "     Unit System: Metric",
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
        System.setProperty("java.awt.headless", "true");
    }

    @AfterEach
    void restoreHome() {
        Hms.shutdownEngine();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void junctionTableShowsTheComputedOutflowOfEachStep() throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);
        new Hms(false, false);
        ProjectManager manager = Hms.hmsEngine();
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        BasinProxy basinFile = project.importBasin(file.toString(), "Network");
        MetFile metFile = project.createNewMet("No Precipitation", "", false);
        TimingControl control = project.createNewControl("Six Hours", "", false);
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
        // A new meteorologic model takes the default precipitation method, which needs gages.
        MeteorologicModel met = metFile.acquireModel();
        met.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        run.setMet(met);
        run.setSubbasins(basin.getElementList());
        assertTrue(run.runCompute());

        ElementTablePanel panel = new ElementTablePanel(null, simulation, "", "", "Confluence");

        assertTrue(panel.resultsAvailable);
        TableModel model = panel.table.getModel();
        int outflow = -1;
        for (int c = 2; c < model.getColumnCount(); c++) {
            if (model.getColumnName(c).startsWith("Outflow")) {
                outflow = c;
            }
        }
        assertTrue(outflow > 1, "the table has an outflow column");
        // The values are in the basin's metric units, and the header says so.
        assertTrue(model.getColumnName(outflow).contains("M3/S"), model.getColumnName(outflow));
        // A row for the window's start and one for the end of each of the six steps; the start row
        // holds the element's initial state, the others what each step computed.
        assertEquals(7, model.getRowCount());
        for (int r = 0; r < model.getRowCount(); r++) {
            assertEquals(12.5, Double.parseDouble(String.valueOf(model.getValueAt(r, outflow)).replace(",", "")),
                    1e-6, "outflow in row " + r);
        }
        panel.discard();
        basinFile.release();
        metFile.release();
    }
}
