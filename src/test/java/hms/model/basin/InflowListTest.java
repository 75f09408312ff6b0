/*
 * Checks that renaming a storage-outflow table and an inflow-diversion table rewrites their names
 * inside an imported basin's file. Both tables are registered, and a basin whose reservoir and
 * diversion read them is imported as Pond. Each table is renamed through a NodeEditCommand, and
 * the saved Pond.basin is read back once the task runner's queue has drained.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.basin.task.NodeEditCommand;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A paired data table renamed from the explorer is renamed in the basin models that read it.
 */
class InflowListTest {

    @TempDir
    Path dir;

    @Test
    void renamedTablesReachTheReservoirAndDiversionThatReadThem() throws Exception {
        // The project file sits in the temporary directory, so the imported basin is saved beside
        // it as Pond.basin.
        Project project = new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        DataStore.getDataSource().add(new RatingTable("Curve A", DataType.STORAGE_OUTFLOW_TABLE));
        DataStore.getDataSource().add(new RatingTable("Split A", DataType.INFLOW_DIVERSION_TABLE));
        Path file = dir.resolve("In.basin");
        Files.writeString(file, String.join("\n", "Basin: In", "End:", "",
                "Diversion: Split", "     Downstream: Pond", "     Divert To: Outlet",
                "     Flow Diverter: Inflow-Diversion Table", "     Inflow Diversion Table Name: Split A", "End:", "",
                "Reservoir: Pond", "     Downstream: Outlet", "     Route: Outflow Curve",
                "     Routing Curve: Storage-Outflow", "     Storage-Outflow Table: Curve A", "End:", "",
                "Sink: Outlet", "End:", ""));
        project.importBasin(file.toString(), "Pond");

        // The node type says which kind of table the old and new names belong to; no extra
        // argument is given.
        new NodeEditCommand(NodeType.SD_FUNCTION, "Curve A", "Curve B", Optional.empty()).run();
        new NodeEditCommand(NodeType.ID_FUNCTION, "Split A", "Split B", Optional.empty()).run();
        // The basin models take the names on the engine thread, one task after another.
        TaskRunner.submit(() -> { }).get();

        String written = Files.readString(dir.resolve("Pond.basin"));
        // The whole file is the failure message, so a miss shows what was actually written.
        assertTrue(written.contains("Storage-Outflow Table: Curve B"), written);
        assertTrue(written.contains("Inflow Diversion Table Name: Split B"), written);
    }
}
