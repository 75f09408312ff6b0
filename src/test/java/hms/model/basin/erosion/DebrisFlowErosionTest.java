/*
 * Drives one subbasin's compute by hand over five hourly steps of rain. It checks that the average
 * sediment concentration in the subbasin's summary equals the mean of its first four step
 * concentrations. A private paired-data store holds the unit hydrograph and gradation curve the
 * basin file names; it is set as the data store's manager after the basin loads, and the earlier
 * manager is restored in finally. Each step clears state, sets a depth and computes; the erosion
 * model is then windowed and updated before its series and the results are read.
 */
package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.UnitHydrographTable;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.model.data.results.SubbasinResults;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with a debris-flow erosion method, which spreads each runoff event's volume over
 * the event's steps, computed step by step and then its erosion.
 */
class DebrisFlowErosionTest {

    @TempDir
    Path dir;

    /**
     * 10, 20 and 10 mm of rain without loss over 3.6 km² give flows of 10, 20 and 10 m³/s, one
     * event above the threshold of 1 m³/s, then none. The subbasin's summary takes each step's
     * concentration once: its mean is that of the event's three hours and the hour after it,
     * where each appended twice or more would weigh the event above the quiet hour.
     */
    @Test
    void eventConcentrationsReachTheSummaryOnceAStep() throws IOException {
        // The current store is kept so the finally block can put it back, leaving the shared data
        // store as other tests found it.
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        UnitHydrographTable unitGraph = (UnitHydrographTable) store.createPairedData("UH", "", DataType.UHG_TABLE);
        // A single ordinate of 1.0 at 60 minutes passes each hour's excess out in that same hour:
        // 10 mm on 3.6 km² is 0.01 × 3.6e6 = 36000 m³, which over 3600 s is 10 m³/s.
        unitGraph.setValues(60, new HecDoubleArray(new double[] { 1.0 }));
        RatingTable curve = (RatingTable) store.createPairedData("GC", "", DataType.DIAMETER_PERCENT_TABLE);
        curve.setValues(new HecDoubleArray(new double[] { 0.004, 64.0 }), new HecDoubleArray(new double[] { 20.0, 100.0 }));
        try {
            new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
            Path file = dir.resolve("Storm.basin");
            Files.writeString(file, String.join("\n", "Basin: Storm", "End:", "", "Subbasin: Upland",
                    "     Area: 3.6", "     LossRate: None", "     Transform: User-Specified Unit Hydrograph",
                    "     Unit Hydrograph: UH", "     Baseflow: None", "     Erosion: USGS Emergency Assessment",
                    "     Total Burn Area: 2", "     Relief: 500", "     Erosion Flow Rate Threshold: 1",
                    "     Sediment Concentration Exponent: 1", "     Gradation Curve: GC", "End:", ""));
            BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
            basin.getSedimentBasin().setSoilProfile(new SimpleGradation());
            Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
            DataStore.setPairedDataManager(store);

            LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
            // Five hours at a 60-minute interval make five steps, one for each depth fed below.
            LocalDateTime end = start.plusHours(5);
            // Overriding the interval makes the run's steps hourly, matching the time window given
            // to the basin.
            ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
                @Override
                public int getInterval() {
                    return 60;
                }
            };
            run.setTimeOverride(start, end);
            run.setBasin(basin);
            List<BasinElement> elements = basin.getElementList();
            run.setSubbasins(elements);
            basin.setTimeWindow(elements, start, end, 60);
            basin.applyProject(run);

            // The subbasin is initialized once; each step then clears the previous step's state
            // before taking its precipitation.
            subbasin.initializeCompute();
            TimeStep step = TimeStep.first(run);
            for (double depth : new double[] { 10.0, 20.0, 10.0, 0.0, 0.0 }) {
                subbasin.clearComputeState();
                subbasin.getPrecip().setValue(depth);
                subbasin.getPrecip().setComputed(step);
                assertEquals(0, subbasin.computeStep(step, false));
                step = step.next();
            }
            ErosionModel erosion = subbasin.getErosionModel();
            // The erosion model is windowed and its stores updated only after all flow steps,
            // before its series and summary are read.
            erosion.setTimeWindow(start, end, 60);
            erosion.updateStores();
            erosion.getSegmentCount();

            ManagedTimeSeries concentration = erosion.getSedimentSeries();
            double sum = 0.0;
            step = TimeStep.first(run);
            // Only the first four steps are summed: the three event hours and the quiet hour after
            // them.
            for (int i = 0; i < 4; i++, step = step.next()) {
                sum += concentration.getEndValue(step);
            }
            assertTrue(sum > 0.0, "the event carries sediment");
            SubbasinResults results = assertInstanceOf(SubbasinResults.class, subbasin.getResults());
            // The average concentration is taken from the subbasin's summary outputs; orElseThrow
            // fails the test if it is missing.
            double mean = results.getOutputs().stream()
                    .filter(value -> value.getType() == SummaryStatistic.SEDIMENT_CONCENTRATION_AVERAGE)
                    .map(value -> ((HecDouble) value.getValue()).value()).findFirst().orElseThrow();
            // The tolerance is a millionth of the sum, so it scales with whatever size the
            // concentrations take.
            assertEquals(sum / 4, mean, 1e-6 * sum);
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }
}
