/*
 * Makes two elevation-storage tables and an elevation grid through the tasks, then renames one
 * table and the grid with NodeEditCommand. The project is saved, closed and reopened. The stores
 * are then read to see that the renames, not the first names, came back from disk.
 */
package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hms.NodeType;
import hms.TemporaryHomeTest;
import hms.model.ProjectManager;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Paired data tables and a grid made and renamed as the explorer's popup menu and tree do it,
 * saved with the project and read back when it is reopened.
 */
class PairedDataWriteTaskTest extends TemporaryHomeTest {

    @Test
    void tablesAndGridMadeAndRenamedSurviveReopen() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("Creek").toString();
        manager.createProject("Creek", directory, "");
        // A result of 0 is taken as success for each create task.
        assertEquals(0, new PairedDataWriteTask("Pond", "", DataType.ELEVATION_STORAGE_TABLE).execute());
        assertEquals(0, new PairedDataWriteTask("Lake", "", DataType.ELEVATION_STORAGE_TABLE).execute());
        assertEquals(0, new ParameterGridCreateTask("Relief", "", DataType.ELEVATION).execute());
        // Arguments are the node type, the current name and the new name; the type selects which
        // store the rename applies to.
        new NodeEditCommand(NodeType.ES_FUNCTION, "Pond", "Reservoir", Optional.empty()).run();
        new NodeEditCommand(NodeType.ELEVATION, "Relief", "Terrain 1", Optional.empty()).run();
        // Saving must return 0 before closing, or the renames would not be on disk for the reopen.
        assertEquals(0, manager.project().saveAll());
        manager.closeProject();

        manager.openProject("Creek", directory, "", new HashMap<>());
        // Exact list equality checks that Pond is gone, that both tables came back, and that the
        // store returns Lake before Reservoir.
        assertEquals(List.of("Lake", "Reservoir"), DataStore.getPairedDataStore()
                .getRecords(DataType.ELEVATION_STORAGE_TABLE).stream().map(DataRecord::getName).toList());
        // The grid is looked up by its new name only, after the reopen.
        assertNotNull(DataStore.getGridStore().getGridReference("Terrain 1", DataType.ELEVATION));
        manager.closeProject();
    }
}
