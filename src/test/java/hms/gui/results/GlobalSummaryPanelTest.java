/*
 * Computes small runs and a depth-area analysis, then checks the rows that the summary panels
 * build from the stored results. Each test starts the program's engine and builds a project
 * through ComputedRun from basin text, optional meteorology text and an optional callback. The
 * callback runs before the compute, so the outlet gage that outletGage records is there for the
 * calibration summary to compare against. The engine is shut down after each test.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.ParameterValue;
import hms.TemporaryHomeTest;
import hms.basin.task.DepthAreaRunTask;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaAnalysisManager;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.results.SummaryStatistic;
import hms.results.ComputedRun;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A run's summary of all its elements: a source sends 12.5 m3/s to an outlet for six hours, and
 * the outlet's gage observed 10, 12, 14, 16, 14 and 12 m3/s at the ends of the steps.
 */
class GlobalSummaryPanelTest extends TemporaryHomeTest {

    /**
     * The sink's gage name is the name outletGage gives the gage it creates, which ties the
     * observed series to this element.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Unit System: Metric",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 12.5",
            "End:",
            "",
            "Sink: Outlet",
            "     Observed Hydrograph Gage: Outlet Flow",
            "End:",
            "");

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /** Records the outlet's gage, one value an hour from the start. */
    private static void outletGage() {
        // Seven values for hours 0 to 6; the leading 0 falls on the window's start, and the
        // calibration arithmetic below uses only the six step-end values after it.
        double[] values = {0, 10, 12, 14, 16, 14, 12};
        SeriesRecord gage = DataStore.getGageStore().createGage("Outlet Flow", "gage", GageType.FLOW_GAGE);
        // The units come from a pathname-shaped string whose parts name the location, the FLOW
        // parameter and a one-hour interval.
        gage.setUnitsFromName("//Outlet Flow/FLOW//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Hour i of the day becomes the integer time the container holds, so consecutive times
            // are 60 minutes apart and agree with the interval set below.
            series.times[i] = HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, i, 0)).value();
        }
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        // Metric flow units, matching the basin's Metric unit system, so the observed and computed
        // values need no conversion.
        series.setUnits("M3/S");
        series.setType("INST-VAL");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    @Test
    void summaryListsEachElementsPeakTimeAndVolumeAndTheGagedOnesCalibration() throws Exception {
        // The panels watch the program's project manager, as in the running program.
        new Hms(false, false);
        // home comes from TemporaryHomeTest; try-with-resources closes the computed run even when
        // an assertion fails.
        try (ComputedRun computed = new ComputedRun(home, BASIN, null, project -> outletGage())) {
            assertTrue(computed.computed);
            GlobalSummaryPanel global = new GlobalSummaryPanel(null, computed.simulation, false);
            TableModel rows = global.table.getModel();
            // The rows come in the order Inflow, then Outlet, and both show a column-1 peak of
            // 12.5 because the sink passes on the source's constant flow.
            assertEquals(2, rows.getRowCount());
            for (int row = 0; row < 2; row++) {
                assertEquals(row == 0 ? "Inflow" : "Outlet", rows.getValueAt(row, 0));
                assertEquals(12.5, Double.parseDouble((String) rows.getValueAt(row, 1)), 1e-9);
            }
            // The flow is constant, so its peak is at the window's start.
            assertEquals("01Jan2020, 00:00", rows.getValueAt(0, 2));
            // The volume the compute recorded, in thousands of cubic metres.
            double volume = ((HecDouble) computed.simulation.getElementStore().findElement("Inflow")
                    .getStatistic(SummaryStatistic.OUTFLOW_VOLUME).getValue()).value();
            // Clearing linearUnits and rebuilding makes column 3 show the stored volume divided by
            // 1000, which the assertion reads back from the rebuilt table model.
            global.linearUnits = false;
            global.buildContent();
            assertEquals(volume / 1000, Double.parseDouble((String) global.table.getModel().getValueAt(0, 3)), 1e-9);

            // Residuals -2.5, -0.5, 1.5, 3.5, 1.5 and -0.5 square to 23.5 against the observed
            // deviations' 22 from their mean of 13: the Nash-Sutcliffe efficiency is 1 - 23.5 / 22.
            GlobalSummaryPanel calibration = new GlobalSummaryPanel(null, computed.simulation, true);
            TableModel compared = calibration.table.getModel();
            // Only the outlet has an observed gage, so the calibration table has a single row.
            assertEquals(1, compared.getRowCount());
            assertEquals("Outlet", compared.getValueAt(0, 0));
            assertEquals("NSE", compared.getColumnName(1));
            // 1 - 23.5 / 22 is about -0.068; the 0.005 tolerance allows for the rounding in the
            // displayed text.
            assertEquals(1 - 23.5 / 22, Double.parseDouble((String) compared.getValueAt(0, 1)), 0.005);
            // Both panels are disposed before the computed run closes.
            global.dispose();
            calibration.dispose();
        }
    }
    /**
     * A depth-area analysis's table lists each analysis point's element under the storm centred on
     * that point.
     */
    @Test
    void depthAreaTableListsTheElementOfEachPoint() throws Exception {
        new Hms(false, false);
        // A single 3.6 km2 subbasin drains to the outlet, so the outlet's drainage area is also
        // 3.6.
        String basin = String.join("\n", "Basin: Network", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 3.6", "     Downstream: Outlet", "End:", "",
                "Sink: Outlet", "End:", "");
        // A hypothetical SCS Type II storm of depth 50 with no depth-area reduction, laid over the
        // Network basin, gives the subbasin its precipitation.
        String met = String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: Hypothetical Storm", "     Use Basin Model: Network", "End:", "",
                "Precip Method Parameters: Hypothetical Storm", "     Storm Type: SCS Type II",
                "     Storm Depth: 50", "     Depth-Area Reduction Method: None", "End:", "",
                "Subbasin: Upland", "End:", "");
        try (ComputedRun computed = new ComputedRun(home, basin, met)) {
            // The analysis is registered with the project's manager because DepthAreaRunTask looks
            // it up there by its name, "Centres".
            DepthAreaAnalysisManager analyses = DataStore.getProject().getDepthAreaAnalysisManager();
            DepthAreaAnalysis analysis = new DepthAreaAnalysis("Centres", analyses);
            analysis.setBasinName("Network");
            analysis.setMetModel("Storm");
            analysis.setStartDate(LocalDateTime.of(2020, 1, 1, 0, 0));
            analysis.setEndDate(LocalDateTime.of(2020, 1, 2, 0, 0));
            analysis.addPoint("Outlet");
            analyses.add(analysis);
            // The task returns 0 when the analysis computes without error.
            assertEquals(0, new DepthAreaRunTask("Centres", false).call());

            GlobalSummaryPanel table = new GlobalSummaryPanel(null, analysis, false);
            TableModel rows = table.table.getModel();
            assertEquals(1, rows.getRowCount());
            assertEquals("Outlet", rows.getValueAt(0, 0));
            ParameterValue peak = new ParameterValue();
            // The expected text is the outlet's maximum for the storm centred on the outlet,
            // formatted through ParameterValue so that it matches the panel's formatting.
            peak.setValue(analysis.getDssStore().getElementResult("Outlet", "Outlet").getStatistics().maximum);
            assertEquals(peak.toString(), rows.getValueAt(0, 1));
            table.dispose();

            // The depth-area summary gives each point its drainage area: the upland's 3.6 km2.
            DepthAreaSummaryPanel summary = new DepthAreaSummaryPanel(null, analysis);
            // Column 1 of the depth-area summary holds the point's drainage area.
            assertEquals(3.6, Double.parseDouble((String) summary.table.getModel().getValueAt(0, 1)), 1e-9);
            summary.dispose();
        }
    }
}
