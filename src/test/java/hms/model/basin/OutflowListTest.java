/*
 * Checks that renaming a curve-number grid rewrites the grid name inside an imported basin whose
 * subbasin uses gridded SCS curve number loss. The grid is registered, the basin is imported as
 * Pond, and the grid is renamed through a NodeEditCommand. Pond.basin is read back after an empty
 * task on the runner completes.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.basin.task.NodeEditCommand;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.util.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A grid renamed from the explorer is renamed in the basin models whose subbasins read it.
 */
class OutflowListTest {

    @TempDir
    Path dir;

    @Test
    void renamedGridReachesTheGriddedLossThatReadsIt() throws Exception {
        Project project = new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        DataStore.getGridStore().addGrid(DataReference.create("CN A", DataType.SCS_CURVE_NUMBER));
        Path file = dir.resolve("In.basin");
        Files.writeString(file, String.join("\n", "Basin: In", "End:", "",
                "Subbasin: Cells", "     Downstream: Outlet", "     Area: 2", "     LossRate: Gridded SCS Curve Number",
                "     CurveNumberSource: State Grid", "     CurveNumberGrid: CN A", "End:", "",
                "Sink: Outlet", "End:", ""));
        project.importBasin(file.toString(), "Pond");

        new NodeEditCommand(NodeType.SCS_CURVE_NUMBER, "CN A", "CN B", Optional.empty()).run();
        // get() blocks until the empty task has run, which holds the read until the rename work
        // queued on the runner before it is done.
        TaskRunner.submit(() -> { }).get();

        String written = Files.readString(dir.resolve("Pond.basin"));
        assertTrue(written.contains("CurveNumberGrid: CN B"), written);
    }
}
