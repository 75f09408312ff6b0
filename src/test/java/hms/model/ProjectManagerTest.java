/*
 * Each test creates projects through a ProjectManager, adds components to them, saves with saveAll
 * and checks what comes back once the project is closed and reopened. saveAll and the manager's
 * copy, backup, restore and delete calls return 0 on success, and a failed save returns -1. Gages
 * and paired data are not reached through the project but through the static DataStore, which
 * holds the open project's records. A manager keeps one current project: creating a second one
 * closes the first, and a project a manager holds open cannot be opened by another manager until
 * it is closed.
 */
package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;

import hms.TemporaryHomeTest;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.SimulationRun;
import hms.model.project.Snapshot;
import hms.model.project.SnapshotAlbum;
import hms.model.project.SnapshotListener;
import hms.model.project.TimingControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Creates, saves and reopens projects through the project manager. The program's own files go to
 * a temporary home directory, so the user's project list is left alone.
 */
class ProjectManagerTest extends TemporaryHomeTest {

    /**
     * The control's description, time window and interval are set after it is made; they must come
     * back from the project's files, not from the objects built here.
     */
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
        // Closing before the reopen means the checks below read only what the save wrote.
        assertEquals(0, project.saveAll());
        manager.closeProject();

        // The description passed here is empty, yet the one given at creation comes back, so the
        // saved description is the one kept.
        Project reopened = manager.openProject("Creek", directory, "", new HashMap<>());
        assertNotNull(reopened);
        assertEquals("Test watershed", reopened.description());
        // controlList only lists the controls; openControl at the next line loads the one named,
        // with its settings.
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
        // The alternative is made first, and addAlternative, checked true, then puts it in the
        // manager with the description and start time already set.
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

    /**
     * A run, a trial whose models are chosen after it is made and an uncertainty analysis, all
     * made in the open project, are written with it and read back when it is reopened.
     */
    @Test
    void computesMadeInTheProjectSurviveSaveAndReopen() {
        ProjectManager manager = new ProjectManager(false);
        String directory = home.resolve("Brook").toString();
        Project project = manager.createProject("Brook", directory, "");
        project.createNewBasin("Upper", "", false);
        project.createNewMet("Storm", "", false);
        SimulationRun run = new SimulationRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Storm");
        project.getRunManager().addRun(run);
        // The trial gets its basin and meteorologic model names only after createAnalysis, so the
        // reopen checks that changes made after creation are saved too.
        OptimizationAnalysis trial = project.getOptimizationManager().createAnalysis("Trial 1");
        trial.setBasinModelName("Upper");
        trial.setMetModelName("Storm");
        assertNotNull(project.getMonteCarloManager().getOrCreate("Spread"));
        assertEquals(0, project.saveAll());
        manager.closeProject();

        Project reopened = manager.openProject("Brook", directory, "", new HashMap<>());
        assertEquals("Upper", reopened.getRunManager().getRun("Run 1").getBasinName());
        OptimizationAnalysis found = reopened.getOptimizationManager().getAnalysis("Trial 1");
        assertEquals("Upper", found.getBasinModelName());
        assertEquals("Storm", found.getMetModelName());
        assertNotNull(reopened.getMonteCarloManager().findModel("Spread"));
        manager.closeProject();
    }

    /**
     * A listener hears each project opened, and closed before the next one opens, and no project
     * current once the last one closes.
     */
    @Test
    void observerHearsEachProjectOpenedAndClosed() {
        ProjectManager manager = new ProjectManager(false);
        List<String> events = new ArrayList<>();
        // The observer is never kept in a variable: passing the manager to its constructor is all
        // that links it to the manager's events.
        new ProjectObserver(manager) {
            @Override
            public void onProjectOpened(Project project) {
                events.add("opened " + project.name());
            }

            @Override
            public void onProjectClosing(Project project) {
                events.add("closing " + project.name());
            }

            @Override
            public void onProjectClosed(Project project) {
                events.add("closed " + project.name());
            }

            @Override
            public void onProjectChanged(Project project) {
                // The changed event may carry null, which is logged as "none" and means no project
                // is current.
                events.add("changed " + (project == null ? "none" : project.name()));
            }
        };
        manager.createProject("A", home.resolve("A").toString(), "");
        // Creating B while A is open closes A first, which is why A's closing events come before
        // "opened B" in the list.
        manager.createProject("B", home.resolve("B").toString(), "");
        manager.closeProject();
        // Each project yields opened, closing, closed, then changed with no project, in that
        // order; opening does not send a changed event.
        assertEquals(List.of("opened A", "closing A", "closed A", "changed none", "opened B", "closing B",
                "closed B", "changed none"), events);
    }

    @Test
    void openProjectIsLockedAgainstSecondManager() {
        ProjectManager first = new ProjectManager(false);
        String directory = home.resolve("Locked").toString();
        assertNotNull(first.createProject("Locked", directory, ""));

        ProjectManager second = new ProjectManager(false);
        // The first manager still holds the project, so the second one's open returns null; once
        // the first closes, the same call succeeds.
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
        // The second create with a taken name returns null, and the default name skips the taken
        // "Control 1" to give "Control 2".
        assertNull(project.createNewControl("Control 1", "", false));
        assertEquals("Control 2", project.defaultControlName(""));
        manager.closeProject();
    }

    /**
     * A copy keeps its gages and paired data in its own DSS file, named after the copy, and takes
     * no file named after the original.
     */
    @Test
    void copiedProjectDataPointsAtTheCopysDssFile() {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        // The gage and the table go into the static stores while "Creek" is open, so they belong
        // to that project when it is copied.
        DataStore.getGageStore().createGage("G1", "rain", GageType.PRECIP_GAGE);
        RatingTable table = new RatingTable("Pond", DataType.STORAGE_OUTFLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0.0, 36.0}), new HecDoubleArray(new double[] {0.0, 10.0}));
        DataStore.getPairedDataStore().add(table);

        String directory = home.resolve("Copy").toString();
        assertEquals(0, manager.copyProject("Copy", directory, "", false, true));
        // After the copy, no "Creek.grid" exists in the copy's folder; the copy's files are named
        // after the copy.
        assertFalse(Files.exists(Path.of(directory, "Creek.grid")));
        manager.closeProject();
        manager.openProject("Copy", directory, "", new HashMap<>());
        String dss = Path.of(directory, "Copy.dss").toString();
        assertEquals(dss, DataStore.getGageStore().findGage("G1", GageType.PRECIP_GAGE).getRecordRef().getFileName());
        DataRecord pond = DataStore.getPairedDataStore().find("Pond", DataType.STORAGE_OUTFLOW_TABLE);
        assertEquals(dss, pond.getFileName());
        // Two rows are the two storage and outflow pairs set on the table above.
        assertEquals(2, pond.getRowCount());
        manager.closeProject();
    }

    /** A restore brings back the control and the gage that were deleted after the backup. */
    @Test
    void restoreBringsBackWhatTheBackupHeld() {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        project.createNewControl("March", "", false);
        DataStore.getGageStore().createGage("G1", "rain", GageType.PRECIP_GAGE);
        assertEquals(0, project.saveAll());
        assertEquals(0, manager.backupProject());

        // From here on the project is reached through manager.project(), the manager's current
        // project, rather than the local variable.
        assertEquals(0, manager.project().deleteControl("March"));
        DataStore.getGageStore().removeGage("G1", GageType.PRECIP_GAGE);
        // Saving after the deletions leaves the project's files without the control and the gage,
        // so only the backup can bring them back.
        assertEquals(0, manager.project().saveAll());
        assertEquals(0, manager.restoreProject());
        assertTrue(manager.project().controlList().stream().anyMatch(info -> info.getName().equals("March")));
        assertNotNull(DataStore.getGageStore().findGage("G1", GageType.PRECIP_GAGE));
        manager.closeProject();
    }

    /**
     * A project deleted with its files, once backed up and restored, leaves no file behind, nor its
     * folder, nor an entry in the program's file of projects.
     */
    @Test
    void deletedProjectLeavesNoFileBehind() throws Exception {
        ProjectManager creator = new ProjectManager(false);
        Path directory = home.resolve("Gone");
        Project project = creator.createProject("Gone", directory.toString(), "");
        project.createNewBasin("Upper", "", false);
        project.createNewControl("March", "", false);
        DataStore.getGageStore().createGage("G1", "rain", GageType.PRECIP_GAGE);
        project.getRunManager().addRun(new SimulationRun("Run 1"));
        // What a compute of the run leaves: its log and its results file.
        Files.writeString(directory.resolve("Run 1.log"), "computed");
        Files.writeString(Files.createDirectories(directory.resolve("results")).resolve("RUN_Run 1.results"), "");
        assertEquals(0, project.saveAll());
        // The creating manager is closed with close rather than closeProject, and a new manager
        // opens the project from its files.
        creator.close();

        ProjectManager manager = new ProjectManager(false);
        manager.openProject("Gone", directory.toString(), "", new HashMap<>());
        assertEquals(0, manager.backupProject());
        assertEquals(0, manager.restoreProject());
        // The delete follows a backup and a restore, so whatever those two leave must also be gone
        // with the project's folder.
        assertEquals(0, manager.deleteProject(true, true));
        // If the folder still exists, the failure message lists what is left in it.
        assertFalse(Files.exists(directory), () -> String.join(", ", directory.toFile().list()));
        // The program's file of projects must no longer name the project's .hms file.
        assertFalse(Files.readString(Path.of(ProjectManager.getProjectFilePath())).contains("Gone.hms"));
    }

    /**
     * A saved state whose index file cannot be written fails the save, so the user learns that
     * the state is not kept.
     */
    @Test
    void stateIndexThatCannotBeWrittenFailsTheSave() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        SnapshotAlbum album = project.snapshotAlbum();
        assertNotNull(album.getOrCreateSnapshot("Wet", LocalDateTime.of(2020, 3, 1, 0, 0), true));
        List<String> files = album.getFilePaths();
        // A folder where the index goes: the index file cannot be opened for writing.
        Files.createDirectories(Path.of(files.get(files.size() - 1)));
        // The save returns -1 because the index file cannot be written, even though the snapshot
        // itself was created.
        assertEquals(-1, project.saveAll());
        manager.closeProject();
    }

    /** A listener added to a snapshot hears its changes until it detaches itself. */
    @Test
    void snapshotListenerHearsChangesUntilItDetaches() {
        Snapshot snapshot = new Snapshot("Wet", LocalDateTime.of(2020, 3, 1, 0, 0));
        List<String> heard = new ArrayList<>();
        SnapshotListener listener = new SnapshotListener() {
            @Override
            public void onDescriptionChanged(String description) {
                heard.add(description);
            }
        };
        snapshot.addListener(listener);
        snapshot.setDescription("Wet spring");
        // Once the listener detaches, the second description change reaches nothing, so the list
        // holds only the first one.
        listener.detach();
        snapshot.setDescription("Dry spring");
        assertEquals(List.of("Wet spring"), heard);
    }
}
