package hms.model.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.ProjectManager;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A simplex search works on the trial's parameters as they are when it is checked and run, not
 * as they were when it first looked at them.
 */
class SimplexSearchTest {

    @TempDir
    Path dir;

    /**
     * A trial checked with one parameter, then given a second, passes the simplex's check of
     * two parameters in the same session.
     */
    @Test
    void searchSeesParameterAddedAfterItsFirstCheck() throws Exception {
        String home = System.getProperty("user.home");
        // The program keeps its own files under the home directory; the test's go to its folder.
        System.setProperty("user.home", dir.toString());
        try {
            Project project = new ProjectManager(false).createProject("Creek", dir.resolve("Creek").toString(), "");
            OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
            trial.setSearchType(SearchType.SIMPLEX);
            trial.addVariable();
            assertEquals(1, trial.getSearchMethod().getStepCount());
            trial.addVariable();
            assertEquals(2, trial.getSearchMethod().getStepCount());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
