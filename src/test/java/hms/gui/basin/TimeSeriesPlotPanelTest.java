/*
 * Computes a small network through ComputedRun and counts the plot objects the time-series panel
 * builds from a list of display infos. Each info names the run, one element and the outflow
 * series, and the count is read only after rebuild. The panel is disposed inside the try block, so
 * the computed run is closed after it.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;
import hms.results.ComputedRun;

import org.junit.jupiter.api.Test;

/**
 * The graph below the explorer of the result series chosen there: the outflows of two sources of
 * a computed run, drawn together.
 */
class TimeSeriesPlotPanelTest extends TemporaryHomeTest {

    @Test
    void outflowsOfTwoElementsAreDrawnTogether() throws Exception {
        // Two constant-flow sources drain into one sink, so each source has its own outflow series
        // in the computed run.
        String basin = String.join("\n",
                "Basin: Network",
                "     Unit System: Metric",
                "End:",
                "",
                "Source: North",
                "     Downstream: Outlet",
                "     Flow Method: Constant Flow",
                "     Discharge: 12.5",
                "End:",
                "",
                "Source: South",
                "     Downstream: Outlet",
                "     Flow Method: Constant Flow",
                "     Discharge: 4",
                "End:",
                "",
                "Sink: Outlet",
                "End:",
                "");
        try (ComputedRun computed = new ComputedRun(home, basin)) {
            assertTrue(computed.computed);
            TimeSeriesPlotPanel panel = new TimeSeriesPlotPanel();
            // One info is added per source, all for the run named Run 1 and the outflow series,
            // differing only in the element.
            for (String element : new String[] {"North", "South"}) {
                panel.addInfo(new DataDisplayInfo(ComputeType.RUN, "Run 1", "", "", element,
                        SeriesDescriptor.of(SeriesType.OUTFLOW)));
            }
            // The count is read after rebuild, which builds the plot from the infos added above;
            // with both sources present it must be 2.
            panel.rebuild();
            assertEquals(2, panel.getPlotObjectCount());
            panel.dispose();
        }
    }

    /** A chosen element that has no results in the run is left out of the graph. */
    @Test
    void anElementWithoutResultsIsLeftOut() throws Exception {
        // Only North exists in this basin, so the info naming Gone points at an element the run
        // never computed.
        String basin = String.join("\n", "Basin: Network", "     Unit System: Metric", "End:", "",
                "Source: North", "     Downstream: Outlet", "     Flow Method: Constant Flow",
                "     Discharge: 12.5", "End:", "", "Sink: Outlet", "End:", "");
        try (ComputedRun computed = new ComputedRun(home, basin)) {
            assertTrue(computed.computed);
            TimeSeriesPlotPanel panel = new TimeSeriesPlotPanel();
            for (String element : new String[] {"North", "Gone"}) {
                panel.addInfo(new DataDisplayInfo(ComputeType.RUN, "Run 1", "", "", element,
                        SeriesDescriptor.of(SeriesType.OUTFLOW)));
            }
            panel.rebuild();
            // Two infos were added but only one is plotted: North is drawn, and Gone is passed
            // over without making rebuild throw.
            assertEquals(1, panel.getPlotObjectCount());
            panel.dispose();
        }
    }
}
