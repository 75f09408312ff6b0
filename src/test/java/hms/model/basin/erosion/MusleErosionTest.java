package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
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
 * A subbasin read from a .basin file with MUSLE erosion, computed step by step through the
 * subbasin's compute and then its erosion, the sediment load checked against values worked by
 * hand.
 */
class MusleErosionTest {

    private static final String BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: None",
            "     Transform: User-Specified Unit Hydrograph",
            "     Unit Hydrograph: UH",
            "     Baseflow: None",
            "     Erosion: MUSLE",
            "     Erodibility: 0.3",
            "     Topographic Factor: 1.5",
            "     Cover Factor: 0.2",
            "     Practice Factor: 1",
            "     Erosion Flow Rate Threshold: 1",
            "     Sediment Concentration Exponent: 1",
            "     Gradation Curve: GC",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    /**
     * A unit hydrograph of one ordinate turns each millimetre of an hour's excess over 3.6 km²
     * into 1 m³/s at the hour's end, so 10, 20 and 10 mm of rain without loss give flows of 10, 20
     * and 10 m³/s, then none. These three hours are one event above the threshold of 1 m³/s, with
     * a runoff volume of (0 + 10)/2·3600 + (10 + 20)/2·3600 + (20 + 10)/2·3600 = 126000 m³ and a
     * peak of 20 m³/s. MUSLE yields 11.8·(126000·20)^0.56·0.3·1.5·0.2·1 = 4082.337 t. With an
     * exponent of 1 the load of a step goes as the mean of the squared flows at its ends, 50, 250
     * and 250 out of 550, so the hours carry 371.122, 1855.608 and 1855.608 t. The gradation curve
     * puts 20 % of the sediment in the clay class (finer than 0.004 mm), 30 % in silt, 40 % in sand
     * and the 10 % coarser than 2 mm in gravel.
     */
    @Test
    void runoffEventYieldsTheMusleLoadSpreadOverItsSteps() throws IOException {
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        UnitHydrographTable unitGraph = (UnitHydrographTable) store.createPairedData("UH", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] { 1.0 }));
        RatingTable curve = (RatingTable) store.createPairedData("GC", "", DataType.DIAMETER_PERCENT_TABLE);
        curve.setValues(new HecDoubleArray(new double[] { 0.004, 0.0625, 2.0, 64.0 }),
                new HecDoubleArray(new double[] { 20.0, 50.0, 90.0, 100.0 }));
        try {
            new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
            Path file = dir.resolve("Storm.basin");
            Files.writeString(file, BASIN);
            BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
            basin.getSedimentBasin().setSoilProfile(new SimpleGradation());
            Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
            DataStore.setPairedDataManager(store);

            LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
            LocalDateTime end = start.plusHours(5);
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

            subbasin.initializeCompute();
            double[] precip = { 10.0, 20.0, 10.0, 0.0, 0.0 };
            TimeStep step = TimeStep.first(run);
            for (double depth : precip) {
                subbasin.clearComputeState();
                subbasin.getPrecip().setValue(depth);
                subbasin.getPrecip().setComputed(step);
                assertEquals(0, subbasin.computeStep(step, false));
                step = step.next();
            }

            MusleErosionModel erosion = assertInstanceOf(MusleErosionModel.class, subbasin.erosionModel(ErosionMethod.MUSLE));
            erosion.setTimeWindow(start, end, 60);
            erosion.updateStores();
            assertEquals(1, erosion.getSegmentCount());

            double[] expected = { 371.122, 1855.608, 1855.608, 0.0 };
            step = TimeStep.first(run);
            for (double load : expected) {
                GrainClassValues classes = subbasin.getLoadStore().getValues(step);
                assertEquals(load, subbasin.getLoadStore().getSeries().getEndValue(step), 1e-2, "load at " + step.getTime());
                assertEquals(0.2 * load, classes.get(0), 1e-2, "clay load at " + step.getTime());
                assertEquals(0.1 * load, classes.get(3), 1e-2, "gravel load at " + step.getTime());
                step = step.next();
            }
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }

    /**
     * A cover factor of 5, above its range of 0 to 1, read from the file of a basin that routes
     * sediment: the subbasin's check before a compute finds it, so the compute does not start.
     */
    @Test
    void coverFactorOutOfItsRangeIsFoundBeforeTheCompute() throws IOException {
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        RatingTable curve = (RatingTable) store.createPairedData("GC", "", DataType.DIAMETER_PERCENT_TABLE);
        curve.setValues(new HecDoubleArray(new double[] { 0.004, 64.0 }), new HecDoubleArray(new double[] { 20.0, 100.0 }));
        try {
            new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
            Path file = dir.resolve("Storm.basin");
            Files.writeString(file, BASIN.replace("Version: 4.11", "Enable Sediment Routing: Yes")
                    .replace("Cover Factor: 0.2", "Cover Factor: 5"));
            BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
            DataStore.setPairedDataManager(store);
            Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement("Upland"));
            assertEquals(1, subbasin.validateElement());
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }
}
