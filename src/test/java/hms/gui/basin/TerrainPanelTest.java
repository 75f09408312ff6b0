/*
 * Checks that picking a terrain in the panel's combo box counts as a basin change and that
 * applying it writes the terrain's name into the basin model. The fixture is built in order: a
 * project, a basin model loaded from a minimal file, then a terrain entry with its file on disk,
 * all before the panel is constructed.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin model's terrain, chosen in the explorer's basin tab among the project's terrains.
 */
class TerrainPanelTest {

    @TempDir
    Path dir;

    @Test
    void theTerrainChosenIsNamedInTheBasinModel() throws IOException {
        // The project is built only for its side effects; the reference is not kept.
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, "Basin: Creek\nEnd:\n");
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        // The terrain's path comes from the new data store entry, and its folders and an empty
        // file are created so that path exists on disk.
        Path elevation = Path.of(DataStore.getBasinSource().create("Hills").getFilePath());
        Files.createDirectories(elevation.getParent());
        Files.writeString(elevation, "");
        TerrainPanel panel = new TerrainPanel(basin);

        panel.terrainCombo.setSelectedItem("Hills");
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertTrue(panel.apply());
        // The name is read back from the basin model's node source, not from the panel, so the
        // check covers what apply wrote.
        assertEquals("Hills", basin.getNodeSource().getBasinName());
        panel.dispose();
    }
}
