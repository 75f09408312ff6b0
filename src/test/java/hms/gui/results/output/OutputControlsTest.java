/*
 * Checks that a mouse release on a row of OutputControls' table leaves that row selected. It
 * computes a run of a source feeding a sink through ComputedRun, builds the controls, sizes the
 * table, selects the last row and then sends a release event directly to the table's
 * PopupMouseListener instances only.
 */
package hms.gui.results.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.results.ComputedRun;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The output controls of a run: a table of the basin's elements and the series each one writes.
 */
class OutputControlsTest extends TemporaryHomeTest {

    /**
     * One constant-flow source of 30 draining to a single sink gives the run its elements for the
     * table's rows.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Unit System: Metric",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 30",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /** A click on a row keeps the row the table selected as the button went down. */
    @Test
    void clickedRowStaysSelected() throws Exception {
        new Hms(false, false);
        try (ComputedRun computed = new ComputedRun(home, BASIN)) {
            OutputControls controls = new OutputControls(computed.simulation, null);
            controls.table.setSize(400, 200);
            int row = controls.table.getRowCount() - 1;
            controls.table.setRowSelectionInterval(row, row);
            // One pixel below the row's top edge keeps the point inside that row; x is 5, within
            // the first column.
            int y = controls.table.getCellRect(row, 0, true).y + 1;
            // A single click of button 1 that is not a popup trigger.
            MouseEvent release = new MouseEvent(controls.table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, y, 1, false,
                    MouseEvent.BUTTON1);
            for (MouseListener listener : controls.table.getMouseListeners()) {
                if (listener instanceof PopupMouseListener) {
                    listener.mouseReleased(release);
                }
            }
            assertEquals(row, controls.table.getSelectedRow());
        }
    }
}
