/*
 * Computes a run in which a constant 30 m3/s source fills a reservoir routed through
 * elevation-storage and elevation-outflow tables, then builds the reservoir's graph and counts the
 * curves in each of its two viewports. The ComputedRun callback adds both tables to the data
 * source before the compute, under the names the basin text refers to.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.gfx2d.Viewport;
import hec.heclib.util.HecDoubleArray;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.results.ComputedRun;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A reservoir's graph: a source fills a pool that releases over an elevation-outflow curve.
 */
class GraphResultPanelTest extends TemporaryHomeTest {

    /**
     * The initial elevation of 100 is the lowest row of both tables, where storage and outflow are
     * 0, so the pool starts empty.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Unit System: Metric",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Pond",
            "     Flow Method: Constant Flow",
            "     Discharge: 30",
            "End:",
            "",
            "Reservoir: Pond",
            "     Downstream: Outlet",
            "     Route: Outflow Curve",
            "     Routing Curve: Elevation-Storage-Outflow",
            "     Elevation-Storage Table: Pond Storage",
            "     Elevation-Outflow Table: Pond Outflow",
            "     Initial Elevation: 100",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /**
     * Both tables share the elevations 100, 101, 102 and 104, and y gives the storage or outflow
     * at each of them.
     */
    private static void table(String name, DataType type, double[] y) {
        RatingTable table = new RatingTable(name, type);
        table.setValues(new HecDoubleArray(new double[] {100, 101, 102, 104}), new HecDoubleArray(y));
        DataStore.getDataSource().add(table);
    }

    @Test
    void storageAndElevationStandAboveTheFlows() throws Exception {
        new Hms(false, false);
        try (ComputedRun computed = new ComputedRun(home, BASIN, null, project -> {
            table("Pond Storage", DataType.ELEVATION_STORAGE_TABLE, new double[] {0, 100, 200, 400});
            // At 102 the release is 25, below the inflow of 30, so the pool has to rise past 102
            // before the release can reach the inflow.
            table("Pond Outflow", DataType.STAGE_FLOW_TABLE, new double[] {0, 10, 25, 60});
        })) {
            assertTrue(computed.computed);
            GraphResultPanel panel = new GraphResultPanel(null, computed.simulation, "", "", "Pond");
            // The graph takes the size of the window it stands in.
            new JPanel().add(panel);
            // Called after the panel has a parent, because the graph takes its size from that
            // window.
            panel.setupView();

            Viewport[] viewports = panel.graphPanel.getViewports();
            // The graph has exactly two stacked viewports.
            assertEquals(2, viewports.length);
            // Storage and pool elevation above; outflow and combined inflow below.
            assertEquals(2, viewports[0].getGlyphVector().size());
            assertEquals(2, viewports[1].getGlyphVector().size());
            // Disposed before the computed run closes.
            panel.dispose();
        }
    }
}
