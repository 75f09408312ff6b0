package hms.gui.results.timeslider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.TemporaryHomeTest;
import hms.model.data.DataStore;
import hms.results.ComputedRun;

import java.time.LocalDateTime;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time slider with a run that wrote no spatial results: it moves through the run's own steps.
 */
class TimeSliderPanelTest extends TemporaryHomeTest {

    @Test
    void runWithoutSpatialResultsSpansItsOwnWindow() throws Exception {
        String basin = String.join("\n", "Basin: Network", "End:", "", "Source: Inflow",
                "     Flow Method: Constant Flow", "     Discharge: 5", "End:", "");
        try (ComputedRun computed = new ComputedRun(home, basin)) {
            TimeSliderPanel panel = new TimeSliderPanel();
            DataStore.setComputeSpecification(computed.simulation, TimeSliderPanelTest.class);
            // The slider loads the run's results on the event thread.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });

            TimeSliderState state = panel.getState();
            assertNull(state.getVariable());
            assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), state.getTimeWindow().getStart().toLocalDateTime());
            assertEquals(LocalDateTime.of(2020, 1, 1, 6, 0), state.getTimeWindow().getEnd().toLocalDateTime());
            assertEquals(60, state.getTimeWindow().getInterval());
            assertFalse(panel.isPopupSuppressed());
            DataStore.setComputeSpecification(null, TimeSliderPanelTest.class);
        }
    }
}
