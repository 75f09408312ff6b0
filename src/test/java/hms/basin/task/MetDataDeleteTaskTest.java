/*
 * Checks that the delete task, given only a name, removes everything held under that name in the
 * project. That covers the forecast, the met model list, both grids in the grid store and the data
 * folder. A second forecast and a folder that merely ends with the same name stay. The grid store
 * is reached through static calls on DataStore, so grids added here would outlive the test unless
 * cleared afterwards.
 */
package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A gridded forecast deleted from its node in the explorer: its forecast, meteorologic model,
 * grids and downloaded files, all under one name, go together; another forecast stays.
 */
class MetDataDeleteTaskTest extends TemporaryHomeTest {

    @AfterEach
    void clear() {
        // Empties the static grid store after each test, so the two GFS grids added below cannot
        // show up as present or missing in a later test.
        DataStore.clear();
    }

    @Test
    void theForecastsMetModelGridsAndFilesOfTheNameGo() throws Exception {
        Project project = new ProjectManager(false).createProject("Creek", home.resolve("Creek").toString(), "");
        project.createNewMet("GFS", "", false);
        DataStore.gridStore().addGrid(DataReference.create("GFS", DataType.PRECIPITATION));
        DataStore.gridStore().addGrid(DataReference.create("GFS", DataType.TEMPERATURE));
        ForecastManager forecasts = project.getForecastManager();
        // Both forecasts use the met model GFS, so "Other" surviving shows that forecasts are
        // matched by their own name, not by the met model they read.
        for (String name : new String[] {"GFS", "Other"}) {
            ForecastAlternative forecast = forecasts.createForecast(name, new HashMap<>());
            forecast.setMetModelName("GFS");
            forecasts.addForecast(forecast);
        }
        // Resolves to the project's data/GFS folder, under the directory the project was created
        // in, so the task finds it through the project.
        Path folder = Files.createDirectories(home.resolve("Creek").resolve("data").resolve("GFS"));
        Files.writeString(folder.resolve("gfs.nc"), "grid");
        // A folder whose name only ends with the deleted name is another model's and stays.
        Path other = Files.createDirectories(folder.resolveSibling("OldGFS"));
        Files.writeString(other.resolve("old.nc"), "grid");

        // Only the name is given; each assertion below checks one of the places that held it.
        new MetDataDeleteTask("GFS").run();

        assertNull(forecasts.findAlternative("GFS"));
        assertNotNull(forecasts.findAlternative("Other"));
        assertFalse(project.getMetNameList().contains("GFS"));
        // Both data types are checked, so removing only the precipitation grid would fail.
        assertTrue(DataStore.gridStore().isGridMissing(DataType.PRECIPITATION, "GFS"));
        assertTrue(DataStore.gridStore().isGridMissing(DataType.TEMPERATURE, "GFS"));
        // The whole folder must go, not just gfs.nc inside it.
        assertFalse(Files.exists(folder));
        assertTrue(Files.exists(other.resolve("old.nc")));
    }
}
