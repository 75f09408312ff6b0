package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ElementType;

import java.time.ZonedDateTime;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A forecast alternative's editor, which the program shows again after each compute of the
 * alternative, is no edit of it: building it leaves the alternative's time of change alone, so the
 * host is not told that the alternative needs computing again, and leaves loaded the basin model
 * that the alternative holds.
 */
class ForecastAltPanelTest extends TemporaryHomeTest {

    @AfterEach
    void clearStore() {
        DataStore.clear();
    }

    @Test
    void showingTheEditorIsNoEdit() {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        BasinProxy basin = project.createNewBasin("Upper", "", false);
        BasinModel model = basin.acquire();
        model.createElement("Outlet", ElementType.JUNCTION);
        model.createElement("Headwater", ElementType.SUBBASIN);
        model.connectDownstream("Headwater", "Outlet", false);
        basin.release();
        ForecastAlternative forecast = project.getForecastManager().createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Upper");
        project.getForecastManager().addForecast(forecast);
        forecast.getBasinCopy();
        ZonedDateTime changed = forecast.getLastModified();

        new ForecastAltPanel(forecast, project);
        new ForecastAltPanel(forecast, project);

        assertEquals(changed, forecast.getLastModified());
        assertTrue(basin.isLoaded(), "the alternative's basin model stays loaded");
        manager.closeProject();
    }

    /**
     * Showing the alternative again after a change puts its description and its output file each
     * in its own field, so a later save keeps the file path.
     */
    @Test
    void refreshKeepsDescriptionAndOutputFileApart() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        ForecastAlternative forecast = project.getForecastManager().createForecast("Spring", new HashMap<>());
        project.getForecastManager().addForecast(forecast);
        ForecastAltPanel panel = new ForecastAltPanel(forecast, project);
        forecast.setDescription("Snowmelt");

        panel.refresh();
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals("Snowmelt", panel.descriptionField.getText());
        assertEquals(forecast.getDssFileName(), panel.outputFileField.getText());
        manager.closeProject();
    }
}
