package hms.model.met.evapotranspiration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.gui.basin.MetPanel;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.met.MetFile;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The albedo of a subbasin's surface, as the met panel edits it below a subbasin's
 * evapotranspiration node: it is kept in the basin model's file and taken by the Penman-Monteith
 * and Priestley-Taylor methods in place of the reference grass's.
 */
class SubbasinAlbedoTest extends TemporaryHomeTest {

    /** An albedo typed is written with the subbasin and read by the methods; one above 1 is refused. */
    @Test
    void albedoTypedInTheMetPanelIsSavedAndTakenByTheMethods() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 10", "End:", ""));
        BasinProxy basin = project.importBasin(basinFile.toString(), "Creek");
        MetFile met = project.createNewMet("Dry", "", false);
        MeteorologicModel model = met.acquireModel();
        model.setEvapMethod(EvapotranspirationKind.PENMAN_MONTEITH);
        model.setBasinUsed("Creek", true);
        MetStation station = model.getSubbasin("Upland");
        assertEquals(ElementEvapotranspiration.DEFAULT_ALBEDO, ElementEvapotranspiration.albedo(model, station.getElement()));

        basin.acquire();
        MetPanel panel = new MetPanel(station.getEtComputation(), station);
        ValueField albedo = null;
        for (Component cell : panel.getComponents()) {
            if (cell instanceof ValueField field) {
                albedo = field;
            }
        }
        albedo.setText("1.5");
        assertEquals(false, panel.validateInput());
        albedo.setText("0.15");
        assertEquals(true, panel.validateInput());
        basin.release();

        assertTrue(Files.readString(home.resolve("Creek").resolve("Creek.basin")).contains("Albedo: 0.15"));
        assertEquals("0.15", basin.acquire().findElement("Upland") instanceof EtSubbasin subbasin
                ? subbasin.getAlbedo().toString() : null);
        assertEquals(0.15, ElementEvapotranspiration.albedo(model, station.getElement()), 1e-9);
        basin.release();
        met.release();
        manager.closeProject();
    }
}
