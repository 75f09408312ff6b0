package hms.gui.results.timeslider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.model.data.DataStore;
import hms.results.ComputedRun;

import java.time.LocalDateTime;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time slider with a run that wrote no spatial results: it moves through the run's own steps,
 * until a project is closed.
 */
class TimeSliderPanelTest extends TemporaryHomeTest {

    @Test
    void runWithoutSpatialResultsSpansItsOwnWindow() throws Exception {
        String basin = String.join("\n", "Basin: Network", "End:", "", "Source: Inflow",
                "     Flow Method: Constant Flow", "     Discharge: 5", "End:", "");
        new Hms(false, false);
        TimeSliderPanel panel = new TimeSliderPanel();
        try (ComputedRun computed = new ComputedRun(home, basin)) {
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
        }
        // A project closed, as another is opened, empties the slider.
        Hms.hmsEngine().createProject("Other", home.resolve("Other").toString(), "");
        Hms.hmsEngine().closeProject();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(panel.isPopupSuppressed());
        DataStore.setComputeSpecification(null, TimeSliderPanelTest.class);
    }
}
