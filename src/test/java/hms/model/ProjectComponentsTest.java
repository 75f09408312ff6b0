package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.SimulationRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A basin model renamed and deleted as the explorer's popup menu does it: the runs and the
 * meteorologic models that use it follow, and the project reads the change back when reopened.
 */
class ProjectComponentsTest extends TemporaryHomeTest {

    private static final String BASIN = String.join("\n",
            "Basin: W",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Sub1",
            "     Downstream: Out1",
            "     Area: 25.5",
            "End:",
            "",
            "Sink: Out1",
            "End:",
            "");

    @Test
    void renamedBasinReachesRunsAndMetModelsAndDeletedBasinIsGone() throws Exception {
        Path file = home.resolve("W.basin");
        Files.writeString(file, BASIN);
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("Creek").toString();
        Project project = manager.createProject("Creek", directory, "");
        assertNotNull(project.importBasin(file.toString(), "W"));
        MetFile met = project.createNewMet("Storm", "", false);
        met.acquireModel().setBasinUsed("W", true);
        met.release();
        SimulationRun run = new SimulationRun("Run 1");
        run.setBasinName("W");
        run.setMetName("Storm");
        project.getRunManager().addRun(run);

        assertEquals(0, project.renameBasin("W", "W2"));
        manager.closeProject();

        Project reopened = manager.openProject("Creek", directory, "", new HashMap<>());
        assertEquals(List.of("W2"), reopened.getBasinNameList());
        assertEquals("W2", reopened.getRunManager().getRun("Run 1").getBasinName());
        MeteorologicModel model = reopened.getMetProxy("Storm").acquireModel();
        // The met model still keeps a station for the subbasin, now under the renamed basin.
        assertTrue(model.isBasinUsed("W2"));
        assertNotNull(model.getSubbasin("Sub1"));
        reopened.getMetProxy("Storm").release();

        assertEquals(0, reopened.deleteBasin("W2"));
        assertFalse(Files.exists(Path.of(directory, "W2.basin")));
        manager.closeProject();
        reopened = manager.openProject("Creek", directory, "", new HashMap<>());
        assertTrue(reopened.getBasinNameList().isEmpty());
        assertFalse(reopened.getMetProxy("Storm").acquireModel().isBasinUsed("W2"));
        manager.closeProject();
    }

    /**
     * A meteorologic model whose file is gone from disk cannot be opened: the proxy answers no
     * model and stays unloaded, so the next use tries the file again.
     */
    @Test
    void metModelWhoseFileIsGoneOpensAsNone() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("Creek").toString();
        Project project = manager.createProject("Creek", directory, "");
        MetFile met = project.createNewMet("Storm", "", false);
        met.acquireModel();
        met.release();
        Files.delete(Path.of(directory, "Storm.met"));

        assertNull(met.acquireModel());
        assertFalse(met.isLoaded());
        manager.closeProject();
    }
}
