/*
 * Checks two rules of the results graphs: how DataDisplayInfo sorts a series name into a
 * ResultType group, and how BaseGraphPanel.addDataSet handles a series whose name matches a curve
 * already plotted. The second test builds a two-viewport layout in an anonymous subclass's
 * initComponents, calls setupView, adds the new series, then counts and inspects each viewport's
 * glyphs.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;

import org.junit.jupiter.api.Test;

/**
 * The rules the results graphs lay their curves out by.
 */
class ResultsGraphRulesTest {

    /** Observed and target series are told apart from the computed series whose names they start with. */
    @Test
    void seriesGoToTheViewportOfTheirGroup() {
        assertEquals(ResultType.FLOW, DataDisplayInfo.toResultType("FLOW"));
        // A lower-case name with a suffix still maps to FLOW, so the match ignores case and the
        // text after the group's name.
        assertEquals(ResultType.FLOW, DataDisplayInfo.toResultType("flow-combine"));
        // The -OBSERVED suffix moves a flow series out of plain FLOW into the observed and
        // reference group.
        assertEquals(ResultType.OBSERVED_AND_REFERENCE_FLOW, DataDisplayInfo.toResultType("FLOW-OBSERVED"));
        assertEquals(ResultType.INCREMENTAL_DEPTHS, DataDisplayInfo.toResultType("PRECIP-INC"));
        assertEquals(ResultType.CUMULATIVE_DEPTHS, DataDisplayInfo.toResultType("PRECIP-CUM"));
        // "FLOW-GW-1" starts with FLOW, yet it must land in GROUNDWATER_RELEASE.
        assertEquals(ResultType.GROUNDWATER_RELEASE, DataDisplayInfo.toResultType("FLOW-GW-1"));
        assertEquals(ResultType.RESERVOIR_ELEVATION, DataDisplayInfo.toResultType("ELEVATION-OBSERVED"));
        assertEquals(ResultType.SEDIMENT_LOAD, DataDisplayInfo.toResultType("LOAD-SAND"));
        // A name of no known group, and a null name, both give UNDEFINED rather than an exception.
        assertEquals(ResultType.UNDEFINED, DataDisplayInfo.toResultType("CLOUD COVER"));
        assertEquals(ResultType.UNDEFINED, DataDisplayInfo.toResultType(null));
    }

    /** A series loaded again under the name of a curve takes that curve's place and style. */
    @Test
    void reloadedSeriesReplacesTheCurveOfItsName() {
        // Each series holds one constant value (1.0, 2.0, later 3.0), so every data set differs
        // while sharing only its name with another.
        TimeSeriesDataSet flow = dataSet("Outflow", 1.0);
        TimeSeriesDataSet stage = dataSet("Stage", 2.0);
        G2dLineProperties dashed = new G2dLineProperties();
        dashed.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
        BaseGraphPanel graph = new BaseGraphPanel(null) {
            @Override
            public void initComponents() {
                PlotLayout layout = new PlotLayout();
                layout.addViewport().addCurve("Y1", stage);
                ViewportLayout lower = layout.addViewport();
                // Only the lower curve gets the dashed style, so the last assertion can show that
                // the replacement takes over that curve's style.
                lower.addCurve("Y1", flow, dashed);
                graphPanel.buildComponents(layout);
            }
        };
        graph.setupView();

        TimeSeriesDataSet reloaded = dataSet("Outflow", 3.0);
        // The new series is named "Outflow", like the curve in viewport 1.
        graph.addDataSet(reloaded);

        Viewport[] viewports = graph.getPlot().getViewports();
        // One glyph in each viewport means the series replaced the old curve instead of being
        // added beside it, and the upper "Stage" viewport was left alone.
        assertEquals(1, viewports[0].getGlyphVector().size());
        assertEquals(1, viewports[1].getGlyphVector().size());
        G2dGlyph glyph = viewports[1].getGlyphVector().get(0);
        assertSame(reloaded, glyph.getLine());
        assertEquals(G2dLineProperties.DASH_STYLE_PATTERN, glyph.getProperties().linePattern);
    }

    /**
     * Builds a two-point series at times 60 and 120 with one value repeated; numberValues is set
     * to 2 to match the arrays.
     */
    private static TimeSeriesDataSet dataSet(String name, double value) {
        TimeSeriesContainer container = new TimeSeriesContainer();
        container.times = new int[] {60, 120};
        container.values = new double[] {value, value};
        container.numberValues = 2;
        TimeSeriesDataSet dataSet = new TimeSeriesDataSet(container);
        dataSet.setName(name);
        return dataSet;
    }
}
