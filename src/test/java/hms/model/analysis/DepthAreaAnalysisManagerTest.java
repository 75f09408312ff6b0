/*
 * Each test runs with user.home pointed at a fresh temporary folder, so the program's own files go
 * there, and the folder is restored afterwards. The DataStore is cleared after each test so that
 * no records carry over into the next one. The tests add analyses through the project's
 * DepthAreaAnalysisManager and check the file that backs them.
 */
package hms.model.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A depth-area analysis created from the explorer is written with the project's analyses and
 * read back with its basin model and analysis points.
 */
class DepthAreaAnalysisManagerTest {

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The old home is read before it is replaced, so restoreHome can put it back.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        // DataStore is static, so clearing it keeps one test's records out of the next.
        DataStore.clear();
    }

    @Test
    void addedAnalysisIsReadBackWithItsPoints() {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        DepthAreaAnalysisManager analyses = project.getDepthAreaAnalysisManager();
        DepthAreaAnalysis analysis = new DepthAreaAnalysis("Storm Centres", analyses);
        analysis.setBasinName("Creek");
        analysis.addPoint("Outlet");
        analysis.addPoint("Mouth");
        analyses.add(analysis);

        // A new manager for the same project finds the analysis only if add wrote it to the
        // project's file.
        DepthAreaAnalysis read = new DepthAreaAnalysisManager(project).getAnalysis("Storm Centres", false);
        assertEquals("Creek", read.getBasinName());
        assertEquals(2, read.getPoints().size());
        // The points come back in the order they were added.
        assertEquals("Mouth", read.getPoints().get(1).getName());
        manager.closeProject();
    }

    /**
     * A save whose analysis file can't be written, as a folder stands in its place, tells the
     * project's save that it failed.
     */
    @Test
    void unwritableAnalysisFileFailsTheProjectSave() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        DepthAreaAnalysisManager analyses = project.getDepthAreaAnalysisManager();
        analyses.add(new DepthAreaAnalysis("Storm Centres", analyses));
        Path file = dir.resolve("Creek").resolve("Creek.daa");
        // The file exists once an analysis has been added; deleting it makes room for the folder
        // that blocks the write.
        Files.delete(file);
        Files.createDirectory(file);
        assertEquals(-1, project.saveAll());
        manager.closeProject();
    }
}
