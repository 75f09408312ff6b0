package hms.gui.snowpack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.gfx2d.Viewport;

import hms.model.Project;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The threshold lines of the snowpack graph, and the melt function wizard's save table. */
class SnowpackPlotPanelTest {

    @TempDir
    Path dir;

    /** A threshold line replaces the one before it, and removing it leaves none. */
    @Test
    void thresholdLinesAreReplacedAndRemoved() {
        SnowpackPlotPanel panel = new SnowpackPlotPanel();
        Viewport top = panel.getPlot().getViewports()[0];
        Viewport bottom = panel.getPlot().getViewports()[2];
        int topCount = top.getGlyphVector().size();
        int bottomCount = bottom.getGlyphVector().size();

        panel.addAtiThresholdLine(10.0);
        panel.addAtiThresholdLine(12.0);
        panel.addBaseTemperatureLine(32.0);
        assertEquals(topCount + 1, top.getGlyphVector().size());
        assertEquals(bottomCount + 1, bottom.getGlyphVector().size());

        panel.removeAtiThreshold();
        panel.removeBaseTemperature();
        assertEquals(topCount, top.getGlyphVector().size());
        assertEquals(bottomCount, bottom.getGlyphVector().size());
    }

    /**
     * A row for an existing melt function keeps the function's own file; a new name gets the
     * project's file.
     */
    @Test
    void rowKeepsTheFileOfAnExistingFunction() {
        try {
            Project project = new Project("Snow", dir.resolve("Snow.hms").toString(), "", null, new HashMap<>());
            DataRecord record = DataStore.getDataManager().createPairedData("Melt", "", DataType.ATI_MELTRATE);
            String own = dir.resolve("melt.dss").toString();
            record.setFileName(own);

            assertEquals(own, new PairedDataRow("Melt").getDssFileName());
            assertEquals(project.getProjectDSSFileName(), new PairedDataRow("New Melt").getDssFileName());
        } finally {
            DataStore.clear();
            DataStore.setProject(null);
        }
    }
}
