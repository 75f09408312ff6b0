/*
 * Loads a basin of a source feeding a sink from a written file, gives it a three-hour window of
 * hourly steps on a run, and computes it with a progress tracker attached. A listener on the
 * tracker records each source time it is told of, so the test can check which step times the
 * progress display receives and how many element steps the tracker counts.
 */
package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The time a compute has reached, which its progress dialog shows: a source and a sink computed
 * over three hourly steps.
 */
class ComputeProgressTest {

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    @TempDir
    Path dir;

    @Test
    void progressShowsTheStartOfEachStepOnce() throws Exception {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Source: Inflow",
                "     Downstream: Outlet", "     Flow Method: Constant Flow", "     Discharge: 5", "End:", "",
                "Sink: Outlet", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        // The overridden interval of 60 matches the interval given to the basin's time window, so
        // the three hours split into three steps.
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(START, START.plusHours(3));
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        basin.setTimeWindow(elements, START, START.plusHours(3), 60);
        basin.applyProject(run);
        ProgressTracker tracker = new ProgressTracker(1);
        tracker.setSource(run);
        List<LocalDateTime> shown = new ArrayList<>();
        // The listener joins the tracker as it is made.
        new ProgressListener(tracker) {
            @Override
            public void onSourceTimeChanged(LocalDateTime time) {
                shown.add(time);
            }
        };
        basin.applyTracker(elements, tracker);

        assertEquals(0, basin.compute(elements, false, START, false, null));
        // Each step is reported by its start, so the end of the window, three hours on, is not
        // among the shown times.
        assertEquals(List.of(START, START.plusHours(1), START.plusHours(2)), shown);
        // Two elements, the source and the sink, each counted on each of three steps, give 6.
        assertEquals(2 * 3, tracker.getPrimaryCount());
    }
}
