package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves meteorologic models read from a file and reads the saved file back, as reopening a
 * project does: every line the writers put in a subbasin or method block must be taken by the
 * reader (an untaken line raises warning 12050 and is counted in the result of the load), and
 * the methods and the subbasins' values must come back.
 */
class MetModelFileReaderTest {

    private static final ZonedDateTime MODIFIED = ZonedDateTime.parse("2024-01-01T10:00:00Z");

    @TempDir
    Path dir;

    private String savedHome;

    private Project project;

    @BeforeEach
    void openProject() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        project = new ProjectManager(false).createProject("Creek", dir.resolve("Creek").toString(), "");
        Path basin = dir.resolve("Creek.basin");
        Files.writeString(basin, "Basin: Creek\nEnd:\n\nSubbasin: Upland\n     Area: 10\nEnd:\n");
        project.importBasin(basin.toString(), "Creek");
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        DataStore.clear();
    }

    /**
     * Reads a model file, saves the model and reads the saved file into a new model, which it
     * returns after checking that neither read left a line untaken.
     */
    private MeteorologicModel reopen(Path file) {
        MeteorologicModel model = new MeteorologicModel("Storm", DataStore.instance().getProjectOptions());
        assertEquals(0, new MetModelFileReader().loadModelFile(project, file.toString(), model, false, false),
                "warnings reading " + file.getFileName());
        Path saved = dir.resolve("saved-" + file.getFileName());
        assertEquals(0, model.saveToFile(saved.toString(), false));
        MeteorologicModel again = new MeteorologicModel("Storm", DataStore.instance().getProjectOptions());
        assertEquals(0, new MetModelFileReader().loadModelFile(project, saved.toString(), again, false, false),
                "warnings reading the saved " + file.getFileName());
        return again;
    }

    /** The text of a model as it saves it. */
    private String savedText(MeteorologicModel model) throws Exception {
        Path file = dir.resolve("check.met");
        assertEquals(0, model.saveToFile(file.toString(), false));
        return Files.readString(file);
    }

    /** Asserts that a line stands in the text exactly once. */
    private static void assertOnce(String text, String line) {
        Matcher matcher = Pattern.compile("(?m)^ *" + Pattern.quote(line) + " *$").matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        assertEquals(1, count, line);
    }

    /**
     * Interpolated precipitation keeps its last modified time; the gage names of air temperature,
     * pressure and dew point, the Bristow-Campbell coefficients and the pyrgeograph gage of a
     * subbasin come back with one begin and one end line a block; a Hargreaves model is read and
     * saved with no run attached; and a specified evapotranspiration gage comes back inside one
     * ET block.
     */
    @Test
    void savedModelsReadBackWhole() throws Exception {
        Path radiation = dir.resolve("Radiation.met");
        Files.writeString(radiation, String.join("\n",
                "Meteorology: Storm",
                "     Version: 4.13",
                "     Unit System: Metric",
                "     Precipitation Method: Interpolated",
                "     Air Temperature Method: Specified Gage",
                "     Atmospheric Pressure Method: Specified Gage",
                "     Dew Point Method: Specified Gage",
                "     Shortwave Radiation Method: Bristow Campbell",
                "     Longwave Radiation Method: Specified Pyrgeograph",
                "     Evapotranspiration Method: Hargreaves",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Precip Method Parameters: Interpolated",
                "     Last Modified Date: 1 January 2024",
                "     Last Modified Time: 10:00:00",
                "End:",
                "",
                "Subbasin: Upland",
                "     Begin Air Temperature: Specified Gage",
                "     Temperature Gage Name: T1",
                "     End Air Temperature:",
                "     Begin Atmospheric Pressure: Specified Gage",
                "     Pressure Gage Name: P1",
                "     End Atmospheric Pressure:",
                "     Begin Dew Point: Specified Gage",
                "     Gage Name: D1",
                "     End Dew Point:",
                "     Begin Shortwave Radiation: Bristow Campbell",
                "     March Coefficient: 0.005",
                "     End Shortwave Radiation:",
                "     Begin Longwave Radiation: Specified Pyrgeograph",
                "     Longwave Radiation Gage Name: L1",
                "     End Longwave Radiation:",
                "End:",
                ""));

        MeteorologicModel model = reopen(radiation);

        assertEquals(PrecipMethodType.INTERPOLATED, model.getPrecipMethod());
        assertTrue(MODIFIED.isEqual(model.getPrecipModel().getLastModifiedTime()));
        assertEquals(ShortwaveMethodType.BRISTOW_CAMPBELL, model.getShortwaveMethod());
        assertEquals(LongwaveMethod.GAGE_LONGWAVE, model.getLongwaveMethod());
        assertEquals(EvapotranspirationKind.HARGREAVES, model.getEvapMethod());
        String text = savedText(model);
        assertOnce(text, "Temperature Gage Name: T1");
        assertOnce(text, "Pressure Gage Name: P1");
        assertOnce(text, "Gage Name: D1");
        assertOnce(text, "March Coefficient: 0.005");
        assertOnce(text, "Longwave Radiation Gage Name: L1");

        Path specified = dir.resolve("Specified.met");
        Files.writeString(specified, String.join("\n",
                "Meteorology: Storm",
                "     Version: 4.13",
                "     Unit System: Metric",
                "     Precipitation Method: No Precipitation",
                "     Evapotranspiration Method: Specified ET",
                "     Use Basin Model: Creek",
                "End:",
                "",
                "Subbasin: Upland",
                "     Begin ET: Specified ET",
                "     ET Gage: E1",
                "     End ET:",
                "End:",
                ""));

        model = reopen(specified);

        assertEquals(EvapotranspirationKind.SPECIFIED_ET, model.getEvapMethod());
        assertOnce(savedText(model), "ET Gage: E1");
    }
}
