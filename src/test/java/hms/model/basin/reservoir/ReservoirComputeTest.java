package hms.model.basin.reservoir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Sink;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.results.ComputedRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Routes a constant inflow of 30 m3/s through a reservoir by the basin's own compute: a source
 * feeds the reservoir, which releases to a sink, over hourly steps.
 */
class ReservoirComputeTest {

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    @TempDir
    Path dir;

    /** Opens the project first: the tables a test adds are the open project's. */
    @BeforeEach
    void openProject() {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
    }

    /**
     * Loads a source, the reservoir block given and a sink, and computes three hourly steps.
     */
    private ComputeRun compute(String reservoir) throws IOException {
        String text = String.join("\n",
                "Basin: Pond",
                "End:",
                "",
                "Source: Inflow",
                "     Downstream: Pond",
                "     Flow Method: Constant Flow",
                "     Discharge: 30",
                "End:",
                "",
                "Reservoir: Pond",
                "     Downstream: Outlet",
                reservoir,
                "End:",
                "",
                "Sink: Outlet",
                "End:",
                "");
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, text);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(START, START.plusHours(3));
        run.setBasin(basin);
        List<BasinElement> elements = basin.getElementList();
        run.setSubbasins(elements);
        basin.setTimeWindow(elements, START, START.plusHours(3), 60);
        basin.applyProject(run);
        assertEquals(0, basin.compute(elements, false, START, false, null));
        return run;
    }

    private static void addTable(String name, DataType type, double[] x, double[] y) {
        RatingTable table = new RatingTable(name, type);
        table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
        DataStore.getDataSource().add(table);
    }

    /**
     * Switching a reservoir's sediment on before a sediment method is chosen gives the pool the
     * first method its editor offers, so the explorer finds the method it shows for the pool.
     */
    @Test
    void sedimentSwitchedOnGivesThePoolAMethod() throws IOException {
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, "Basin: Pond\nEnd:\n\nReservoir: Pond\nEnd:\n");
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        ReservoirElement pond = assertInstanceOf(ReservoirElement.class, basin.getElement("Pond"));
        pond.setSedimentEnabled(true);
        assertEquals(SedimentMethodType.PASS_THROUGH, pond.getSedimentMethod().getType());
    }

    @Test
    void outflowCurveFillsThePoolByTheLevelPoolBudget() throws IOException {
        // Storage in thousands of cubic meters against outflow in cubic meters per second.
        addTable("Pond Curve", DataType.STORAGE_OUTFLOW_TABLE, new double[]{0, 100, 200, 400}, new double[]{0, 10, 25, 60});
        ComputeRun run = compute(String.join("\n",
                "     Route: Outflow Curve",
                "     Routing Curve: Storage-Outflow",
                "     Storage-Outflow Table: Pond Curve",
                "     Initial Storage: 0"));
        BasinModel basin = run.getBasin();
        ReservoirElement pond = assertInstanceOf(ReservoirElement.class, basin.getElement("Pond"));
        Sink sink = assertInstanceOf(Sink.class, basin.getElement("Outlet"));
        assertInstanceOf(OutflowCurveRoute.class, pond.getRoute());

        // With dt = 3600 s the storage indication 2S/dt + O is 0, 65.5556, 136.1111 at the rows
        // 0, 100 000 and 200 000 m3. Each step solves 2 S2/dt + O2 = I1 + I2 + 2 S1/dt - O1 along
        // the straight row segments, starting empty with the inflow of 30 at both ends:
        // step 1: 60 -> 60 / 65.5556 = 0.91525 of the first row: S2 = 91 525.4, O2 = 9.15254;
        // step 2: 60 + 50.8475 - 9.15254 = 101.6949 -> (101.6949 - 65.5556) / 70.5556 = 0.51221
        //         of the second row: S2 = 151 221.1, O2 = 10 + 15 * 0.51221 = 17.6832;
        // step 3: 60 + 84.0117 - 17.6832 = 126.3286 -> 0.86135: S2 = 186 135.0, O2 = 22.9202.
        double[] outflow = {9.15254, 17.6832, 22.9202};
        double[] storage = {91.5254, 151.2211, 186.1350};
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < outflow.length; i++) {
            assertEquals(outflow[i], sink.getCombinedInflowSeries().getEndValue(step), 1e-3, "outflow in step " + (i + 1));
            assertEquals(storage[i], pond.getRoute().getStorageSeries().getEndValue(step), 1e-3, "storage in step " + (i + 1));
            step = step.next();
        }
    }

    @Test
    void outflowStructuresReleaseTheSpillwayFlowOfTheRoutedPool() throws IOException {
        // A prismatic pool: 100 000 m3 for each meter over elevation 100.
        addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE, new double[]{100, 101, 102, 104}, new double[]{0, 100, 200, 400});
        ComputeRun run = compute(String.join("\n",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Lake Curve",
                "     Initial Elevation: 100",
                "     Spillway: Broad-Crested Spillway",
                "     Crest Elevation: 100",
                "     Crest Length: 10",
                "     Weir Coefficient: 1.7",
                "     End Spillway:"));
        BasinModel basin = run.getBasin();
        ReservoirElement pond = (ReservoirElement) basin.getElement("Pond");
        HydraulicElement route = assertInstanceOf(HydraulicElement.class, pond.getRoute());
        assertEquals(1, route.getSpillwayCount());

        // Each step keeps the water budget, S2 - S1 = dt ((I1 + I2) - (O1 + O2)) / 2, with the
        // outflow at the step's end the weir's flow Q = 1.7 * 10 * H^1.5 over the crest at the
        // elevation of the step's storage.
        TimeStep step = TimeStep.first(run);
        double s1 = 0.0;
        double o1 = 0.0;
        for (int i = 1; i <= 3; i++) {
            double s2 = 1000.0 * route.getStorageSeries().getEndValue(step);
            double o2 = route.getOutflowSeries().getEndValue(step);
            double head = route.getElevationSeries().getEndValue(step) - 100.0;
            assertEquals(1.7 * 10 * Math.pow(head, 1.5), o2, 1e-6, "weir flow in step " + i);
            assertEquals(3600.0 * (60.0 - o1 - o2) / 2.0, s2 - s1, 1e-3, "water budget in step " + i);
            assertTrue(o2 > o1, "the outflow rises as the pool fills in step " + i);
            s1 = s2;
            o1 = o2;
            step = step.next();
        }
    }

    /**
     * A release that follows a gage of 0, 10, 20 and 30 m3/s from a pool of 100 000 m3 fed with
     * 30 m3/s: each step stores dt (I - (R1 + R2) / 2), 90 000, 54 000 and 18 000 m3. The pool's
     * outflow starts from the gage's 0, and its inflow, storage and elevation reach its results.
     */
    @Test
    void specifiedReleaseStoresTheInflowLessTheGagedRelease() throws IOException {
        addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE, new double[]{100, 101, 102, 104}, new double[]{0, 100, 200, 400});
        ComputedRun.gage("Release", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 10, 20, 30);
        ComputeRun run = compute(String.join("\n",
                "     Route: Specified Outflow",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Lake Curve",
                "     Initial Storage: 100",
                "     Outflow Gage Name: Release"));
        ReservoirElement pond = (ReservoirElement) run.getBasin().getElement("Pond");
        TimeStep step = TimeStep.first(run);
        assertEquals(0.0, pond.getPassThroughFlowSeries().getStartValue(step), 1e-9);
        for (double storage : new double[]{190.0, 244.0, 262.0}) {
            assertEquals(storage, pond.getRoute().getStorageSeries().getEndValue(step), 1e-6);
            step = step.next();
        }
        assertEquals(List.of(SeriesType.OUTFLOW, SeriesType.COMBINED_INFLOW, SeriesType.STORAGE, SeriesType.RESERVOIR_ELEVATION),
                pond.getResultSeries().stream().map(series -> series.getDescriptor().getType()).toList());
    }

    /**
     * A release from a pool that loses water to monthly evaporation: a second compute of the same
     * pool starts its first step from the starting elevation again, so it stores what the first
     * compute stored.
     */
    @Test
    void aSecondComputeOfAnEvaporatingReleaseStartsFromTheStartingElevation() throws IOException {
        addTable("Lake Area", DataType.ELEVATION_AREA_TABLE, new double[]{100, 101, 102, 104}, new double[]{50, 100, 150, 250});
        ComputedRun.gage("Release", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 10, 20, 30);
        ComputeRun run = compute(String.join("\n",
                "     Route: Specified Outflow",
                "     Routing Curve: Elevation-Area",
                "     Elevation-Area Table: Lake Area",
                "     Initial Storage: 100",
                "     Outflow Gage Name: Release",
                "     Evaporation Method: Monthly",
                String.join("\n", Collections.nCopies(12, "     Evaporation Rate: 10000")),
                "     End Evaporation:"));
        BasinModel basin = run.getBasin();
        BaseRoute route = ((ReservoirElement) basin.getElement("Pond")).getRoute();
        TimeStep step = TimeStep.first(run);
        double first = route.getStorageSeries().getEndValue(step);
        assertTrue(first < 190.0, "the pool loses water to evaporation");
        assertEquals(0, basin.compute(basin.getElementList(), false, START, false, null));
        assertEquals(first, route.getStorageSeries().getEndValue(step), 1e-9);
    }

    /**
     * A release with its gage but no pool table is refused by the check before a compute, which
     * reports the table, as the compute itself would when it loads the pool.
     */
    @Test
    void aReleaseWithoutItsPoolTableIsRefusedByTheCheck() throws IOException {
        ComputedRun.gage("Release", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 10, 20, 30);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Specified Outflow", "     Routing Curve: Elevation-Storage",
                "     Initial Storage: 100", "     Outflow Gage Name: Release", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        assertEquals(1, basin.getElement("Pond").validateElement());
    }

    /**
     * A pool with a main and an auxiliary spillway, whose auxiliary flow goes to a second sink,
     * computed on the copy of the model that the project's run makes: the second sink takes what
     * leaves through the auxiliary outlet, and the outlet the rest of the pool's outflow.
     */
    @Test
    void auxiliaryOutletReleasesToItsReceiverInTheRunsCopy() throws Exception {
        String spillway = String.join("\n", "     Crest Elevation: 100", "     Weir Coefficient: 1.7", "     End Spillway:");
        try (ComputedRun computed = new ComputedRun(dir, String.join("\n", "Basin: Network", "End:", "",
                "Source: Inflow", "     Downstream: Pond", "     Flow Method: Constant Flow", "     Discharge: 30", "End:", "",
                "Reservoir: Pond", "     Downstream: Outlet", "     Auxiliary Flow To: Spill", "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage", "     Elevation-Storage Table: Lake Curve", "     Initial Elevation: 100",
                "     Spillway: Broad-Crested Spillway", "     Crest Length: 10", spillway,
                "     Spillway: Broad-Crested Spillway", "     Direction: Auxiliary", "     Crest Length: 5", spillway, "End:", "",
                "Sink: Outlet", "End:", "", "Sink: Spill", "End:", ""), null,
                project -> addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE, new double[]{100, 101, 102, 104},
                        new double[]{0, 100, 200, 400}))) {
            assertTrue(computed.computed);
            HydraulicElement route = (HydraulicElement) ((ReservoirElement) computed.basin.getElement("Pond")).getRoute();
            TimeStep step = TimeStep.first(computed.run);
            for (int i = 1; i <= computed.run.getStepTotal(); i++) {
                double spill = ((Sink) computed.basin.getElement("Spill")).getCombinedInflowSeries().getEndValue(step);
                double outlet = ((Sink) computed.basin.getElement("Outlet")).getCombinedInflowSeries().getEndValue(step);
                assertTrue(spill > 0.0, "auxiliary flow in step " + i);
                assertEquals(route.getAuxSeries().getEndValue(step), spill, 1e-9, "auxiliary flow in step " + i);
                assertEquals(route.getOutflowSeries().getEndValue(step), outlet + spill, 1e-9, "pool outflow in step " + i);
                step = step.next();
            }
        }
    }

    /**
     * A pump of 100 m3/s with its intake at the bottom of a pool of 10 000 m3 fed with 30 m3/s
     * would empty the pool in the first step and leave a release the pool could not give in the
     * second; it lifts no more in a step than the pool holds over its intake, so every step keeps
     * the water budget.
     */
    @Test
    void pumpLiftsNoMoreThanThePoolHoldsOverItsIntake() throws IOException {
        addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE, new double[]{100, 101, 102, 104}, new double[]{0, 100, 200, 400});
        addTable("Pump Curve", DataType.STAGE_FLOW_TABLE, new double[]{0, 10}, new double[]{100, 100});
        ComputeRun run = compute(String.join("\n",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Lake Curve",
                "     Initial Elevation: 100.1",
                "     Pump: Head-Discharge",
                "     Intake Elevation: 100",
                "     Discharge Elevation: 105",
                "     Switch On Elevation: 100.05",
                "     Switch Off Elevation: 100.02",
                "     Minimum Run Time: 0",
                "     Minimum Rest Time: 0",
                "     Head-Discharge Table: Pump Curve",
                "     Equipment Head Loss: 0",
                "     End Pump:"));
        BaseRoute route = ((ReservoirElement) run.getBasin().getElement("Pond")).getRoute();
        TimeStep step = TimeStep.first(run);
        double s1 = 1000.0 * route.getStorageSeries().getStartValue(step);
        double o1 = route.getOutflowSeries().getStartValue(step);
        for (int i = 1; i <= 3; i++) {
            double s2 = 1000.0 * route.getStorageSeries().getEndValue(step);
            double o2 = route.getOutflowSeries().getEndValue(step);
            assertEquals(3600.0 * (60.0 - o1 - o2) / 2.0, s2 - s1, 1e-3, "water budget in step " + i);
            s1 = s2;
            o1 = o2;
            step = step.next();
        }
    }

    /**
     * A rule-based pool whose only outlet is a closed gate, with a minimum downstream flow of 20
     * m3/s at the sink on its main outlet: the rule opens the gate in the pass over the main
     * outlet, so the release rises each step towards the minimum, where a closed gate passes none.
     */
    @Test
    void minimumDownstreamFlowOpensTheGateOfTheMainOutlet() throws IOException {
        addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE, new double[]{100, 101, 102, 104}, new double[]{0, 100, 200, 400});
        AnnualPattern top = new AnnualPattern("Top", DataType.DAILY_ELEVATION_PATTERN);
        HecTimeArray times = new HecTimeArray(2);
        times.set(0, new HecTime("01JAN2000", "0000"));
        times.set(1, new HecTime("31DEC2000", "2400"));
        top.setData(times, new HecDoubleArray(new double[]{200, 200}));
        DataStore.getDataSource().add(top);
        ComputeRun run = compute(String.join("\n",
                "     Route: Rule Based",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Lake Curve",
                "     Initial Elevation: 101",
                "     Conduit: Gated Outlet",
                "     Sill Elevation: 100",
                "     Gate: Sluice Gate",
                "     Width: 2",
                "     Gate Coefficient: 0.6",
                "     Orifice Coefficient: 0.6",
                "     Gate Control: Stage Priority",
                "     Maximum Gate Opening: 2",
                "     Initial Gate Opening: 0",
                "     End Gate Control:",
                "     End Gate:",
                "     End Conduit:",
                "     Storage Zone: 1",
                "     Top Elevation Curve: Top",
                "     Release Rule: Minimum Downstream Flow",
                "     Value: 20",
                "     Downstream Location: Outlet",
                "     End Release Rule:",
                "     End Storage Zone:"));
        ReservoirElement pond = (ReservoirElement) run.getBasin().getElement("Pond");
        assertInstanceOf(RuleBasedOutflow.class, pond.getRoute());
        TimeStep step = TimeStep.first(run);
        double last = 0.0;
        for (int i = 1; i <= 3; i++) {
            double release = pond.getRoute().getOutflowSeries().getEndValue(step);
            assertTrue(release > last + 1.0 && release <= 20.0, "release " + release + " in step " + i);
            last = release;
            step = step.next();
        }
    }
}
