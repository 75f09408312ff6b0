package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.results.ComputedRun;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A simulation run of a source and a sink, computed through the project's own run.
 */
class ComputeRunTest {

    @TempDir
    Path dir;

    /**
     * A folder where the run's log file goes leaves the run without a log; the run still computes
     * and ends as computed.
     */
    @Test
    void runWhoseLogFileCannotBeOpenedStillComputes() throws Exception {
        String basin = String.join("\n", "Basin: Network", "End:", "", "Source: Inflow", "     Downstream: Outlet",
                "     Flow Method: Constant Flow", "     Discharge: 5", "End:", "", "Sink: Outlet", "End:", "");
        try (ComputedRun computed = new ComputedRun(dir, basin, null,
                project -> new File(project.projectDirectory(), "Run 1.log").mkdirs())) {
            assertTrue(computed.computed);
        }
    }
}
