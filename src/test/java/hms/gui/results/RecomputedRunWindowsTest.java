package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.gui.ResultsWindow;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.results.ComputedRun;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The result windows of a run that is computed again while they are open.
 */
class RecomputedRunWindowsTest extends TemporaryHomeTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Unit System: Metric",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 12.5",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    /** A window that only notes that it was closed. */
    private static final class Window implements ResultsWindow {
        volatile boolean closed;

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public void print() {
        }
    }

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /** Computes the run again through the project's run, as its popup's compute does. */
    private static boolean recompute(SimulationRun simulation) throws Exception {
        Project project = DataStore.getProject();
        BasinProxy basinFile = project.getBasinProxy(simulation.getBasinName());
        MetFile metFile = project.getMetProxy(simulation.getMetName());
        try {
            BasinModel basin = new BasinModel(basinFile.acquire());
            ComputeRun run = new ComputeRun(project, simulation, true);
            run.setSpecification(simulation);
            run.setBasin(basin);
            MeteorologicModel met = new MeteorologicModel(metFile.acquireModel());
            met.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
            run.setMet(met);
            run.setSubbasins(basin.getElementList());
            return run.runCompute();
        } finally {
            basinFile.release();
            metFile.release();
        }
    }

    /**
     * The time-series table and the element graph of a recomputed run close, and the statuses the
     * compute sends after that queue nothing for them: nothing is thrown on the event thread.
     */
    @Test
    void aRecomputedRunsTableAndGraphCloseWithNothingQueuedBehind() throws Exception {
        new Hms(false, false);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
        try (ComputedRun computed = new ComputedRun(home, BASIN)) {
            Window table = new Window();
            Window graph = new Window();
            TimeSeriesPanel.create(table, computed.simulation, "", "", "Outlet");
            new SinkGraphPanel(graph, computed.simulation, "", "", "Outlet");

            assertTrue(recompute(computed.simulation));
            // A status that the compute's outputs send once the run is done.
            DataStore.runStore().setElementStatus(computed.simulation, "", "Outlet", true);
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });

            assertTrue(table.closed);
            assertTrue(graph.closed);
            assertEquals(List.of(), thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
