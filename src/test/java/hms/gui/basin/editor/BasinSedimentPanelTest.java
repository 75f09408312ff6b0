package hms.gui.basin.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.gui.basin.TerrainPanel;
import hms.gui.combo.GradeScaleComboBox;
import hms.gui.combo.YesNoChooser;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.sediment.SedimentSpec;
import hms.util.BasinModelReader;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin model's sediment settings as the explorer's sediment tab shows them: values typed into
 * the rows are applied to the model, saved with it and read back, with no line of the file left
 * unread.
 */
class BasinSedimentPanelTest {

    @TempDir
    Path dir;

    @Test
    void editedSedimentSettingsAreSavedAndReadBack() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, "Basin: Creek\n     Enable Sediment Routing: Yes\nEnd:\n");
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        BasinSedimentPanel panel = new BasinSedimentPanel(basin);
        // After the header row, each row is label, input and spacer: specific gravity, clay, silt,
        // sand and grade scale.
        Component[] cells = panel.getComponents();
        ((ValueField) cells[4]).setText("2.7");
        ((ValueField) cells[7]).setText("500");
        ((ValueField) cells[13]).setText("1500");
        ((GradeScaleComboBox) cells[16]).setSelectedItem(AguVersion.AGU_20.getName());
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertTrue(panel.apply());
        assertEquals(0, basin.write(file.toString()));

        BasinModel read = new BasinModel("Creek");
        assertEquals(0, new BasinModelReader().loadBasin(file.toString(), read, dir.toString(), false));
        SedimentSpec spec = read.getSedimentBasin().getSedimentSpec();
        assertEquals(2.7, spec.getSpecGravity().getValue().value(), 1e-9);
        assertEquals(500, spec.getClay().getValue().value(), 1e-9);
        assertEquals(1040, spec.getSilt().getValue().value(), 1e-9);
        assertEquals(1500, spec.getSand().getValue().value(), 1e-9);
        assertEquals(AguVersion.AGU_20, read.getSedimentBasin().getSoilProfile().getAguVersion());
    }

    /**
     * The basin editor's sediment row switches a basin model's sediment routing on; the model
     * takes the grain classes of its grade scale, which its sediment pass routes in, and its
     * grains' specific gravity refuses a value out of range.
     */
    @Test
    void sedimentRoutingIsSwitchedOnInTheBasinEditor() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, "Basin: Creek\nEnd:\n");
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        TerrainPanel panel = new TerrainPanel(basin);
        YesNoChooser sediment = Arrays.stream(panel.getComponents()).filter(YesNoChooser.class::isInstance)
                .map(YesNoChooser.class::cast).findFirst().orElseThrow();
        assertEquals(YesNoChooser.noLabel, sediment.getSelectedItem());
        sediment.setSelectedItem(YesNoChooser.yesLabel);
        assertTrue(panel.hasChanges(NodeType.BASIN));
        assertTrue(panel.apply());
        panel.dispose();
        assertTrue(basin.isSedimentEnabled());
        assertEquals(AguVersion.SIMPLE_4, basin.getSedimentBasin().getSoilProfile().getAguVersion());
        // A specific gravity below its range is refused, and the grains keep theirs.
        SedimentSpec spec = basin.getSedimentBasin().getSedimentSpec();
        assertTrue(spec.setSpecGravity("-1") != 0);
        assertEquals(2.65, spec.getSpecGravity().getValue().value(), 1e-9);
    }
}
