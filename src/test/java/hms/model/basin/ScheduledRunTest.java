package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ChangeEvent2;
import hms.basin.task.NodeEditCommand;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.util.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A gage renamed from the explorer is renamed in the basin models that read it: the sink that
 * observes it and the source that sends its flow.
 */
class ScheduledRunTest {

    @TempDir
    Path dir;

    @Test
    void renamedGageReachesTheElementsThatReadIt() throws Exception {
        Project project = new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        DataStore.getGageManager().createGage("Gauge A", "", GageType.FLOW_GAGE);
        Path file = dir.resolve("In.basin");
        Files.writeString(file, String.join("\n", "Basin: In", "End:", "",
                "Source: Inflow", "     Downstream: Outlet", "     Flow Method: Gage Flow", "     Flow Gage: Gauge A", "End:", "",
                "Sink: Outlet", "     Observed Hydrograph Gage: Gauge A", "End:", ""));
        project.importBasin(file.toString(), "Pond");

        new NodeEditCommand(ChangeEvent2.TS_DISCHARGE_GAGE, "Gauge A", "Gauge B", Optional.empty()).run();
        TaskRunner.submit(() -> { }).get();

        String written = Files.readString(dir.resolve("Pond.basin"));
        assertTrue(written.contains("Observed Hydrograph Gage: Gauge B"), written);
        assertTrue(written.contains("Flow Gage: Gauge B"), written);
    }
}
