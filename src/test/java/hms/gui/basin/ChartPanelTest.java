package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;

import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The graph of a paired data table, as the explorer shows it.
 */
class ChartPanelTest {

    /** The table's new rows reach the plot through the panel's adapter; a disposed panel stays. */
    @Test
    void plotFollowsTheTableUntilDisposed() throws Exception {
        RatingTable table = new RatingTable("Outlet", DataType.STORAGE_OUTFLOW_TABLE);
        ChartPanel panel = new ChartPanel(table, DataType.STORAGE_OUTFLOW_TABLE.getDisplayName(), "AC-FT", "CFS");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, panel.graph.getPlotObjects().size());

        table.setValues(new HecDoubleArray(new double[] {0, 100, 200}), new HecDoubleArray(new double[] {0, 50, 400}));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, panel.graph.getPlotObjects().size());

        panel.release();
        panel.graph.clearPanel();
        table.setValues(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 5}));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, panel.graph.getPlotObjects().size());
    }
}
