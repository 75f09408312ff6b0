package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.project.TimingControl;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Creates, saves and reopens projects through the project manager. The program's own files go to
 * a temporary home directory, so the user's project list is left alone.
 */
class ProjectManagerTest {

    @TempDir
    Path home;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void controlSpecificationSurvivesSaveAndReopen() {
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("Creek").toString();
        Project project = manager.createProject("Creek", directory, "Test watershed");
        assertNotNull(project);

        TimingControl control = project.createNewControl("March Storm", "Storm of March", true);
        assertNotNull(control);
        control.setStartDateTime(LocalDateTime.of(2020, 3, 1, 0, 0));
        control.setEndDateTime(LocalDateTime.of(2020, 3, 3, 12, 0));
        control.setTimeInterval(60);
        assertEquals(0, project.saveAll());
        manager.closeProject();

        Project reopened = manager.openProject("Creek", directory, "", new HashMap<>());
        assertNotNull(reopened);
        assertEquals("Test watershed", reopened.description());
        assertTrue(reopened.controlList().stream().anyMatch(info -> info.getName().equals("March Storm")));
        TimingControl found = reopened.openControl("March Storm");
        assertNotNull(found);
        assertEquals("Storm of March", found.description());
        assertEquals(LocalDateTime.of(2020, 3, 1, 0, 0), found.getStartDateTime());
        assertEquals(LocalDateTime.of(2020, 3, 3, 12, 0), found.getEndDateTime());
        assertEquals(60, found.getTimeInterval());
        manager.closeProject();
    }

    /** A forecast alternative is written with the project and read back when it is reopened. */
    @Test
    void forecastAlternativeSurvivesSaveAndReopen() {
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("River").toString();
        Project project = manager.createProject("River", directory, "");
        ForecastManager forecasts = project.getForecastManager();
        ForecastAlternative alternative = forecasts.createAlternative("Spring Melt", new HashMap<>());
        alternative.setDescription("snowmelt season");
        alternative.setStartTime(LocalDateTime.of(2021, 4, 1, 6, 0));
        assertTrue(forecasts.addAlternative(alternative));
        assertEquals(0, project.saveAll());
        manager.closeProject();

        Project reopened = manager.openProject("River", directory, "", new HashMap<>());
        ForecastAlternative found = reopened.getForecastManager().findAlternative("Spring Melt");
        assertNotNull(found);
        assertEquals("snowmelt season", found.getDescription());
        assertEquals(LocalDateTime.of(2021, 4, 1, 6, 0), found.getStartTime());
        manager.closeProject();
    }

    @Test
    void openProjectIsLockedAgainstSecondManager() {
        ProjectManager first = new ProjectManager(false);
        String directory = home.resolve("Locked").toString();
        assertNotNull(first.createProject("Locked", directory, ""));

        ProjectManager second = new ProjectManager(false);
        assertNull(second.openProject("Locked", directory, "", new HashMap<>()));

        first.closeProject();
        assertNotNull(second.openProject("Locked", directory, "", new HashMap<>()));
        second.closeProject();
    }

    @Test
    void duplicateControlNameIsRefused() {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Dup", home.resolve("Dup").toString(), "");
        assertNotNull(project.createNewControl("Control 1", "", false));
        assertNull(project.createNewControl("Control 1", "", false));
        assertEquals("Control 2", project.defaultControlName(""));
        manager.closeProject();
    }
}
