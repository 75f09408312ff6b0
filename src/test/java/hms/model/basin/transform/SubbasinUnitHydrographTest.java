package hms.model.basin.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.basin.loss.LossMethod;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;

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
 * Subbasins read from .basin files and computed step by step through the subbasin's compute, their
 * loss and unit hydrograph methods checked against flows worked by hand: an SCS curve number loss
 * with an SCS unit hydrograph, a deficit and constant loss with a Clark unit hydrograph, and unit
 * hydrographs shaped by curves of the project's paired data.
 */
class SubbasinUnitHydrographTest {

    private static final String SCS_BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Upland",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: SCS Curve Number",
            "     Percent Impervious Area: 0",
            "     Curve Number: 80",
            "     Transform: SCS",
            "     Lag: 30",
            "     Baseflow: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String DEFICIT_CLARK_BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Valley",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: Deficit Constant",
            "     Percent Impervious Area: 0",
            "     Initial Deficit: 10",
            "     Maximum Deficit: 20",
            "     Percolation Rate: 2",
            "     Transform: Clark",
            "     Time of Concentration: 1",
            "     Storage Coefficient: 1",
            "     Baseflow: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String CURVES_BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Subbasin: Curves",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: None",
            "     Transform: Clark",
            "     Time of Concentration: 2",
            "     Storage Coefficient: 0.5",
            "     Time Area Curve: TA",
            "     Baseflow: None",
            "End:",
            "",
            "Subbasin: Variable",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: None",
            "     Transform: Clark",
            "     Time of Concentration: 2",
            "     Storage Coefficient: 0.5",
            "     Clark Method: Variable",
            "     Excess Tc Curve: TC",
            "     Excess R Curve: R",
            "     Baseflow: None",
            "End:",
            "",
            "Subbasin: Graph",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: None",
            "     Transform: User-Specified S-Graph",
            "     Lag Time: 1",
            "     S-Graph: SG",
            "     Baseflow: None",
            "End:",
            "",
            "Subbasin: Table",
            "     Area: 3.6",
            "     Downstream: Outlet",
            "     LossRate: None",
            "     Transform: User-Specified Unit Hydrograph",
            "     Unit Hydrograph: UH",
            "     Baseflow: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    @TempDir
    Path dir;

    /** The paired data the project holds while a basin computes, or null for none. */
    private PairedDataStore pairedData;

    /**
     * Curve number 80 gives S = 25400 / 80 - 254 = 63.5 mm and Ia = 0.2 S = 12.7 mm. Four hours of
     * 25.4 mm give the cumulative excesses (P - Ia)² / (P - Ia + S) of 2.11667, 14.28750, 31.75000
     * and 51.85833 mm, so the hourly excesses 2.11667, 12.17083, 17.46250 and 20.10833 mm.
     * The lag of 30 minutes and the step of an hour give Tp = 0.5 + 0.5 = 1 h; the dimensionless
     * graph at t/Tp = 1, 2, 3 and 4 is 1, 0.28, 0.055 and 0.011, which, scaled to hold 1 mm over
     * 3.6 km² (1 m³/s for an hour), are 0.742942, 0.208024, 0.040862 and 0.008172 m³/s per mm.
     * The outflow of hour 2, say, is 12.17083 × 0.742942 + 2.11667 × 0.208024 = 9.48254 m³/s.
     */
    @Test
    void curveNumberExcessRunsOffThroughTheScsUnitHydrograph() throws IOException {
        double[] precip = { 25.4, 25.4, 25.4, 25.4, 0.0, 0.0 };
        double[] expected = { 1.57256, 9.48254, 15.59194, 19.08656, 4.99603, 0.96437 };
        Subbasin subbasin = computeSteps(SCS_BASIN, "Upland", precip, expected);
        assertEquals(TransformMethod.SCS_TRANSFORM, subbasin.getTransformMethod());
    }

    /**
     * The soil starts 10 mm short of saturation and drains 2 mm an hour. Hour 1: 5 mm all
     * infiltrate, the deficit becomes 10 - 5 + 2 = 7 mm. Hour 2: of 15 mm the soil takes 7 + 2 = 9,
     * 6 mm are excess, the deficit is 0. Hour 3: of 10 mm the soil takes the 2 mm that drained,
     * 8 mm are excess. Hour 4: dry, the deficit grows to 2 mm. Tc = R = 1 h and a step of an hour
     * put all 3.6 km² in the first hour (1 m³/s per mm), and the reservoir's CA = 1 / (1 + 0.5) =
     * 2/3 gives the ordinates 2/3, 2/9, 2/27, ... m³/s per mm. Hour 3, say: 8 × 2/3 + 6 × 2/9 =
     * 6.66667 m³/s.
     */
    @Test
    void deficitConstantExcessRunsOffThroughTheClarkUnitHydrograph() throws IOException {
        double[] precip = { 5.0, 15.0, 10.0, 0.0, 0.0, 0.0 };
        double[] expected = { 0.0, 4.0, 6.66667, 2.22222, 0.74074, 0.24691 };
        Subbasin subbasin = computeSteps(DEFICIT_CLARK_BASIN, "Valley", precip, expected);
        assertEquals(LossMethod.DEFICIT_CONSTANT, subbasin.getLossMethod());
    }

    /**
     * The paired data of the project hold a time-area curve TA (80 % of the area within half of Tc),
     * excess curves TC (100 % of Tc at no excess, 50 % at 20 mm/h) and R (100 % throughout), an
     * S-graph SG (50 % of the volume at the lag, 100 % at twice the lag) and a unit hydrograph UH of
     * 1, 3 and 1 at an hour. With R = 0.5 h and a step of an hour the
     * reservoir's CA = 1 / (0.5 + 0.5) = 1 passes the time-area inflow unchanged, and 1 mm over
     * 3.6 km² in an hour is 1 m³/s.
     * <ul>
     * <li>Tc = 2 h and curve TA: 80 % and 20 % of 10 mm arrive in hours 1 and 2, 8 and 2 m³/s.</li>
     * <li>Variable: 10 mm in an hour is 10 mm/h, 75 % of Tc, so Tc = 1.5 h; the synthetic curve
     * gives 1 - 1.414 (1/3)^1.5 = 0.727876 of the area within an hour, 7.27876 and 2.72124 m³/s.</li>
     * <li>SG with a lag of an hour: half the volume in each of the first two hours, 5 and 5 m³/s.</li>
     * <li>UH: scaled to hold 1 mm, the ordinates are 0.2, 0.6 and 0.2 m³/s per mm.</li>
     * </ul>
     */
    @Test
    void curvesOfThePairedDataShapeTheUnitHydrographs() throws IOException {
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        table(store, "TA", new double[] { 0.0, 50.0, 100.0 }, new double[] { 0.0, 80.0, 100.0 });
        table(store, "TC", new double[] { 0.0, 20.0 }, new double[] { 100.0, 50.0 });
        table(store, "R", new double[] { 0.0, 20.0 }, new double[] { 100.0, 100.0 });
        table(store, "SG", new double[] { 0.0, 100.0, 200.0 }, new double[] { 0.0, 50.0, 100.0 });
        UnitHydrographTable unitGraph = (UnitHydrographTable) store.createPairedData("UH", "", DataType.UHG_TABLE);
        unitGraph.setValues(60, new HecDoubleArray(new double[] { 1.0, 3.0, 1.0 }));
        pairedData = store;
        try {
            double[] precip = { 10.0, 0.0, 0.0, 0.0 };
            computeSteps(CURVES_BASIN, "Curves", precip, new double[] { 8.0, 2.0, 0.0, 0.0 });
            computeSteps(CURVES_BASIN, "Variable", precip, new double[] { 7.27876, 2.72124, 0.0, 0.0 });
            computeSteps(CURVES_BASIN, "Graph", precip, new double[] { 5.0, 5.0, 0.0, 0.0 });
            computeSteps(CURVES_BASIN, "Table", precip, new double[] { 2.0, 6.0, 2.0, 0.0 });
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }

    /**
     * A unit hydrograph table read from its file with its first ordinate at the start itself,
     * time 0, holds the ordinates 1, 3 and 1 at 1, 2 and 3 hours, as the table UH above: its
     * interval is the spacing of its times, and 10 mm give 2, 6 and 2 m³/s.
     */
    @Test
    void unitHydrographTableFromTimeZeroKeepsItsInterval() throws IOException {
        PairedDataStore previous = DataStore.getPairedDataStore();
        PairedDataStore store = PairedDataStore.create();
        UnitHydrographTable unitGraph = (UnitHydrographTable) store.createPairedData("UH", "", DataType.UHG_TABLE);
        unitGraph.setFileName(dir.resolve("Tables.dss").toString());
        unitGraph.setPathname("//UH/TIME-FLOW///TABLE/");
        PairedDataContainer written = new PairedDataContainer();
        written.setName(unitGraph.getPathname());
        written.setNumberOrdinates(4);
        written.setNumberCurves(1);
        written.setXOrdinates(new double[] { 0.0, 60.0, 120.0, 180.0 });
        written.setYOrdinates(new double[][] { { 0.0, 1.0, 3.0, 1.0 } });
        HecPairedData dss = new HecPairedData();
        dss.setDSSFileName(unitGraph.getFileName());
        assertEquals(0, dss.write(written));
        dss.done();
        assertEquals(0, unitGraph.read());
        pairedData = store;
        try {
            computeSteps(CURVES_BASIN, "Table", new double[] { 10.0, 0.0, 0.0, 0.0 }, new double[] { 2.0, 6.0, 2.0, 0.0 });
        } finally {
            DataStore.setPairedDataManager(previous);
        }
    }

    /**
     * The kinematic wave transform hands on what leaves its plane and its main channel in each
     * step: of 10 mm over 3.6 km² in the first hour, 36000 m³, all but what they still hold, some 3 %,
     * leaves the subbasin within a day, and no more.
     */
    @Test
    void kinematicWaveNeitherGainsNorLosesWater() throws IOException {
        String basin = String.join("\n", "Basin: Storm", "     Version: 4.11", "End:", "", "Subbasin: Slope",
                "     Area: 3.6", "     Downstream: Outlet", "     LossRate: None", "     Transform: Kinematic Wave",
                "     Plane: 1", "     Length: 500", "     Slope: 0.01", "     Mannings N: 0.1", "     Percent Area: 100",
                "     Main Channel: 3", "     Shape: Trapezoid", "     Length: 5000", "     Slope: 0.005",
                "     Mannings N: 0.04", "     Width: 10", "     Side Slope: 1", "     Baseflow: None", "End:", "",
                "Sink: Outlet", "End:", "");
        double[] precip = new double[24];
        precip[0] = 10.0;
        Subbasin subbasin = computeSteps(basin, "Slope", precip, null);
        double volume = 0.0;
        TimeStep step = TimeStep.first(subbasin.getComputeRun());
        for (int i = 0; i < precip.length; i++) {
            volume += subbasin.getPassThroughFlowSeries().getEndValue(step) * 3600.0;
            step = step.next();
        }
        assertTrue(volume < 36000.0 && volume > 34000.0, "volume " + volume);
    }

    private static void table(PairedDataStore store, String name, double[] x, double[] y) {
        RatingTable table = (RatingTable) store.createPairedData(name, "", DataType.PERCENT_TABLE);
        table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
    }

    /**
     * Loads the basin, computes the subbasin one step at a time with the given precipitation and
     * checks its outflow at the end of each step.
     */
    private Subbasin computeSteps(String text, String name, double[] precip, double[] expected) throws IOException {
        // A basin model loads into the open project.
        new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
        Path file = dir.resolve("Storm.basin");
        Files.writeString(file, text);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin subbasin = assertInstanceOf(Subbasin.class, basin.getElement(name));
        if (pairedData != null) {
            DataStore.setPairedDataManager(pairedData);
        }

        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(precip.length));
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        run.setSubbasins(elements);
        basin.setTimeWindow(elements, start, start.plusHours(precip.length), 60);
        basin.applyProject(run);

        subbasin.initializeCompute();
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < precip.length; i++) {
            subbasin.clearComputeState();
            subbasin.getPrecip().setValue(precip[i]);
            subbasin.getPrecip().setComputed(step);
            assertEquals(0, subbasin.computeStep(step, false));
            if (expected != null) {
                assertEquals(expected[i], subbasin.getLastOutflow(), 1e-4, "outflow at the end of hour " + (i + 1));
            }
            step = step.next();
        }
        return subbasin;
    }
}
