package hms.gui.snowpack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.gfx2d.Viewport;

import org.junit.jupiter.api.Test;

/** The threshold lines of the snowpack graph. */
class SnowpackPlotPanelTest {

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
}
