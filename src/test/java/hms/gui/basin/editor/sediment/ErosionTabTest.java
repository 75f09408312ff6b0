/*
 * Loads a basin with sediment routing on, a MUSLE subbasin and a reservoir using the efficiency
 * sediment method, then edits one field in each element's sediment method panel.
 * SedimentMethodPanel.create builds the panel for an element and its basin. Fields are reached by
 * their index among the panel's components, so any change to the row layout moves these indexes.
 * Applying each panel must write the typed value into the element's method object.
 */
package hms.gui.basin.editor.sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.MusleErosionModel;
import hms.model.basin.reservoir.SedimentEfficiency;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sediment method rows of the element editors' sediment tabs: a subbasin's MUSLE parameters
 * and a reservoir's release efficiencies, edited in their fields and written to the methods when
 * the tab is applied.
 */
class ErosionTabTest {

    @TempDir
    Path dir;

    @Test
    void erosionAndEfficiencyRowsWriteTheirValuesToTheMethods() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        // The subbasin gives only a cover factor and the reservoir only a clay efficiency, and
        // these are the two values the test later edits.
        Files.writeString(file, String.join("\n", "Basin: Creek", "     Enable Sediment Routing: Yes", "End:", "",
                "Subbasin: Hill", "     Area: 1", "     Erosion: MUSLE", "     Cover Factor: 0.2", "End:", "",
                "Reservoir: Pond", "     Sediment Method: Efficiency", "     Clay Efficiency: 80",
                "     End Sediment Method:", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin hill = assertInstanceOf(Subbasin.class, basin.getElement("Hill"));
        // The MUSLE model is kept so the applied value can be read from it directly, without
        // saving or reloading.
        MusleErosionModel musle = assertInstanceOf(MusleErosionModel.class, hill.getErosionModel());

        // Each row is a label, a field and a filler: erodibility, topography, then the cover.
        SedimentMethodPanel erosion = SedimentMethodPanel.create(hill, basin);
        ((ValueField) erosion.getComponents()[7]).setText("0.25");
        // Typing alone must mark the panel modified, before apply is called.
        assertTrue(erosion.isModified());
        erosion.apply();
        assertEquals(0.25, musle.getParameterValues().get("Cover Factor").getDouble(), 1e-9);

        ReservoirElement pond = assertInstanceOf(ReservoirElement.class, basin.getElement("Pond"));
        SedimentMethodPanel release = SedimentMethodPanel.create(pond, basin);
        Component[] cells = release.getComponents();
        // The efficiency field is the second component and shows the file's 80 with two decimals;
        // at three cells per row, the cover field above is the second row's field, index 7.
        assertEquals("80.00", ((ValueField) cells[1]).getText());
        ((ValueField) cells[1]).setText("60");
        release.apply();
        SedimentEfficiency efficiency = assertInstanceOf(SedimentEfficiency.class, pond.getSedimentMethod());
        // Only the clay group was edited, so only its efficiency is checked.
        assertEquals(60.0, efficiency.getEfficiency(GrainSizeGroup.CLAY).getDouble(), 1e-9);
    }
}
