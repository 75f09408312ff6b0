package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.model.TimeStep;
import hms.model.project.ComputeRun;
import hms.model.project.ElementType;
import hms.model.project.SimulationRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a .basin file with a source, a junction and a sink, computes it over a window through a
 * project run, and checks that the source's flow arrives at the sink.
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

    @Test
    void sourceFlowArrivesAtSink() throws IOException {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, BASIN);

        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        SourceElement source = assertInstanceOf(SourceElement.class, basin.getElement("Inflow"));
        Junction junction = assertInstanceOf(Junction.class, basin.getElement("Confluence"));
        Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));
        assertSame(junction, source.getDownstream());
        assertSame(sink, junction.getDownstream());

        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        LocalDateTime end = start.plusHours(6);
        int interval = 60;
        // The run's window: the run reads it from its specification; this run is given it
        // directly, as a window override would.
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return interval;
            }
        };
        run.setTimeOverride(start, end);
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        run.setSubbasins(elements);

        basin.setTimeWindow(elements, start, end, interval);
        basin.applyProject(run);
        assertEquals(0, basin.compute(elements, false, start, false, null));

        assertEquals(12.5, sink.getLastOutflow(), 1e-9);
        TimeStep step = TimeStep.first(run);
        for (int i = 1; i <= run.getStepTotal(); i++) {
            assertEquals(12.5, sink.getCombinedInflowSeries().getEndValue(step), 1e-9, "inflow at the sink in step " + i);
            step = step.next();
        }
        assertEquals(ElementType.SINK, sink.getElementType());
    }

    @Test
    void connectionThatMakesALoopIsRefused() throws IOException {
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
