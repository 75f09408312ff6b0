package hms.model.basin.baseflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Sink;
import hms.model.basin.Subbasin;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a subbasin whose only process is recession baseflow and checks its outflow against the
 * recession worked by hand.
 */
class RecessionBaseflowTest {

    /**
     * A subbasin of area 10 starting at 1.0 per unit area, so at 10, with a daily recession
     * factor of 0.5; a threshold ratio of 0 never holds the recession up.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Recession",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Hillside",
            "     Downstream: Outlet",
            "     Area: 10",
            "     Baseflow: Recession",
            "     Recession Factor: 0.5",
            "     Initial Flow/Area Ratio: 1.0",
            "     Threshold Flow to Peak Ratio: 0",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    @Test
    void baseflowRecedesByTheDailyFactor() throws IOException {
        new Project("Recession", dir.resolve("Recession.hms").toString(), "", null, null);
        Path file = dir.resolve("Recession.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Hillside"));
        Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));
        RecessionBaseflow baseflow = assertInstanceOf(RecessionBaseflow.class, subbasin.getBaseflow());

        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        LocalDateTime end = start.plusDays(3);
        int interval = 1440;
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

        // With daily steps the decay of a step is the factor itself: 10 becomes 5, 2.5, 1.25.
        double[] expected = {5.0, 2.5, 1.25};
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], baseflow.getTimeSeries().getEndValue(step), 1e-9, "baseflow in step " + (i + 1));
            assertEquals(expected[i], sink.getCombinedInflowSeries().getEndValue(step), 1e-9, "outflow in step " + (i + 1));
            step = step.next();
        }
    }

    /**
     * A subbasin whose nonlinear Boussinesq threshold is a fixed flow, copied as the basin map's
     * copy does, keeps the flow threshold rather than falling back to a ratio to the peak.
     */
    @Test
    void copiedBoussinesqBaseflowKeepsItsThresholdFlow() throws IOException {
        new Project("Recession", dir.resolve("Recession.hms").toString(), "", null, null);
        Path file = dir.resolve("Recession.basin");
        Files.writeString(file, String.join("\n", "Basin: Recession", "End:", "", "Subbasin: Hillside",
                "     Area: 10", "     Baseflow: Nonlinear Boussinesq", "     Initial Baseflow: 1",
                "     Threshold Flow: 5", "     Characteristic Subsurface Flow Length: 500",
                "     Conductivity: 10", "     Drainable Porosity: 0.2", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin copy = assertInstanceOf(Subbasin.class, basin.copyElement(basin.getElement("Hillside")));
        StringWriter text = new StringWriter();
        copy.getBaseflow().writeState(new PrintWriter(text, true));
        assertTrue(text.toString().contains("Threshold Flow: 5"), text.toString());
        assertFalse(text.toString().contains("Threshold Flow to Peak Ratio"), text.toString());
    }
}
