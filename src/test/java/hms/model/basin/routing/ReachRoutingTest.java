package hms.model.basin.routing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.Sink;
import hms.model.basin.Subbasin;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.grid.DataType;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Routes a constant inflow through a reach that starts empty, from a .basin file computed by a
 * project run, and checks the outflow arriving at the sink against values worked by hand.
 */
class ReachRoutingTest {

    @TempDir
    Path dir;

    /** The basin model last routed. */
    private BasinModel model;
    /** The last step of the window last routed. */
    private TimeStep lastStep;

    /** Opens the project first: the tables a test adds are the open project's. */
    @BeforeEach
    void openProject() {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
    }

    /**
     * Reads a source of constant flow feeding the reach "Channel", whose records are given, into a
     * sink, and computes three one-hour steps.
     *
     * @return the sink's inflow at the end of each step
     */
    private double[] route(double flow, String... reachRecords) throws IOException {
        String basin = String.join("\n",
                "Basin: Routing",
                "     Version: 4.11",
                "End:",
                "",
                "Source: Inflow",
                "     Downstream: Channel",
                "     Flow Method: Constant Flow",
                "     Discharge: " + flow,
                "End:",
                "",
                "Reach: Channel",
                "     Downstream: Outlet",
                String.join("\n", reachRecords),
                "End:",
                "",
                "Sink: Outlet",
                "End:",
                "");
        Path file = dir.resolve("Routing.basin");
        Files.writeString(file, basin);
        model = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Sink sink = assertInstanceOf(Sink.class, model.getElement("Outlet"));

        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(3));
        run.setBasin(model);
        List<BasinElement> elements = model.getElementList();
        run.setSubbasins(elements);
        model.setTimeWindow(elements, start, start.plusHours(3), 60);
        model.applyProject(run);
        assertEquals(0, model.compute(elements, false, start, false, null));

        double[] outflow = new double[3];
        TimeStep step = TimeStep.first(run);
        for (int i = 0; i < outflow.length; i++) {
            outflow[i] = sink.getCombinedInflowSeries().getEndValue(step);
            lastStep = step;
            step = step.next();
        }
        return outflow;
    }

    /**
     * A constant channel loss of 2 takes 2 from each routed outflow, and the reach's channel loss
     * series and statistics gather it from none at the window's start: (1 + 2 + 2) * 3600 =
     * 18000 m3.
     */
    @Test
    void channelLossIsTakenAndSummarised() throws IOException {
        double[] outflow = route(10.0,
                "     Route: Muskingum",
                "     Initial Condition: Specified Outflow",
                "     Initial Outflow: 0",
                "     Muskingum K: 2",
                "     Muskingum X: 0.2",
                "     Subreaches: 1",
                "     Channel Loss: Constant",
                "     Channel Loss Flow Rate: 2",
                "     Channel Loss Fraction: 0");
        assertArrayEquals(new double[] { 2.761905, 5.256236, 6.562791 }, outflow, 1e-5);
        Map<SummaryStatistic, Object> statistics = new EnumMap<>(SummaryStatistic.class);
        ((ReachElement) model.getElement("Channel")).getStatistics().forEach(s -> statistics.put(s.getType(), s.getValue()));
        assertEquals(18000.0, ((HecDouble) statistics.get(SummaryStatistic.CHANNELLOSS_VOLUME)).value(), 1e-6);
        assertEquals(2.0, ((HecDouble) statistics.get(SummaryStatistic.CHANNELLOSS_MAXIMUM)).value(), 1e-9);
        ReachElement reach = (ReachElement) model.getElement("Channel");
        assertTrue(reach.getResultDescriptors().contains(SeriesDescriptor.of(SeriesType.CHANNEL_LOSS)));
        assertEquals(2.0, reach.getSeries(SeriesDescriptor.of(SeriesType.CHANNEL_LOSS)).getEndValue(lastStep), 1e-9);
    }

    /**
     * K 2 hours, X 0.2 and a 1 hour step give D = 2 * 2 * 0.8 + 1 = 4.2, C0 = 0.2 / 4.2,
     * C1 = 1.8 / 4.2 and C2 = 2.2 / 4.2. From an outflow of 0 under a constant inflow of 10,
     * O(n) = 10 (C0 + C1) + C2 O(n-1) = 10 (1 - C2^n): 4.7619, 7.2562, 8.5628.
     */
    @Test
    void muskingumReachAttenuatesTheInflow() throws IOException {
        double[] outflow = route(10.0,
                "     Route: Muskingum",
                "     Initial Condition: Specified Outflow",
                "     Initial Outflow: 0",
                "     Muskingum K: 2",
                "     Muskingum X: 0.2",
                "     Subreaches: 1");
        assertArrayEquals(new double[] { 4.761905, 7.256236, 8.562791 }, outflow, 1e-5);
    }

    /**
     * Storage grows 3600 m3 per m3/s of outflow, a linear reservoir of K 1 hour, so over a 1 hour
     * step 3 O2 = I1 + I2 + O1. A constant inflow of 30 from empty gives 20, 26.667 and 28.889:
     * the last two read the table past its last row of outflow 20, by its last segment.
     */
    @Test
    void modifiedPulsReadsTheTablePastItsLastRow() throws IOException {
        RatingTable table = new RatingTable("Pond", DataType.STORAGE_OUTFLOW_TABLE);
        table.setUnits("1000 M3", "M3/S", false);
        table.setValues(new HecDoubleArray(new double[] { 0.0, 36.0, 72.0 }),
                new HecDoubleArray(new double[] { 0.0, 10.0, 20.0 }));
        DataStore.getPairedDataStore().add(table);

        double[] outflow = route(30.0,
                "     Route: Modified Puls",
                "     Initial Condition: Specified Outflow",
                "     Initial Outflow: 0",
                "     Subreaches: 1",
                "     Storage-Outflow Table: Pond");
        assertArrayEquals(new double[] { 20.0, 26.666667, 28.888889 }, outflow, 1e-5);
    }

    /**
     * The subreach count keeps 2KX &lt;= dt &lt;= 2K(1 - X) for each subreach; K 3 hours and X 0.2
     * on a 1 hour step allow 2 to 4, and a reach of K 0.2 hours on that step allows none.
     */
    @Test
    void muskingumSubreachRangeKeepsTheCoefficientsPositive() {
        assertArrayEquals(new int[] { 2, 4 }, MuskingumRouting.subreachRange(3.0, 0.2, 1.0));
        assertArrayEquals(new int[] { 1, 0 }, MuskingumRouting.subreachRange(0.2, 0.2, 1.0));
    }

    /**
     * A steady 10 m3/s in a rectangular channel 10 m wide, 5000 m long, of slope 0.001 and
     * Manning's n 0.035 runs 1.15489 m deep by Manning's formula, wetting (10 + 2 * 1.15489) *
     * 5000 = 61 548.9 m2 of bed. Percolation at 0.01 m3/s per 1000 m2 takes 0.61549 m3/s in each
     * step. Green-Ampt with a deficit of 0.3, a suction of 100 mm and a conductivity of 5 mm/h
     * infiltrates F - 30 ln(1 + F / 30) = 5 mm, F = 20.8024 mm, over the dry bed in the first
     * hour: 61 548.9 m2 * 0.0208024 m / 3600 s = 0.35566 m3/s.
     */
    @Test
    void channelLossesTakeTheirRateOverTheWettedBed() throws IOException {
        String[] channel = {"     Route: Muskingum Cunge", "     Length: 5000", "     Slope: 0.001",
                "     Mannings n: 0.035", "     Shape: Rectangle", "     Width: 10", "     Index Flow: 10"};
        double[] percolation = route(10.0, String.join("\n", channel), "     Channel Loss: Percolation",
                "     Channel Loss Percolation Rate: 0.01", "     End Channel Loss:");
        assertArrayEquals(new double[]{9.38451, 9.38451, 9.38451}, percolation, 1e-4);
        double[] greenAmpt = route(10.0, String.join("\n", channel), "     Channel Loss: Green Ampt",
                "     Moisture Deficit: 0.3", "     Wetting Front Suction: 100", "     Hydraulic Conductivity: 5",
                "     End Channel Loss:");
        assertEquals(9.64434, greenAmpt[0], 1e-4);
    }

    /**
     * A sharp flood of peak 25.6 m3/s through a rectangle 20 m wide and 5 km long, of slope 0.01
     * and Manning's n 0.06: the wave crosses the reach in less than the hour step, so each step is
     * routed in parts. The peak arrives lower than it left, and no more water leaves than arrived.
     */
    @Test
    void muskingumCungeNeitherRaisesThePeakNorGainsVolume() {
        MuskingumCungeRouting method = new MuskingumCungeRouting(null);
        method.setShape(ChannelShape.RECTANGULAR);
        method.setValue(RoutingParameter.LENGTH, "5000");
        method.setValue(RoutingParameter.SLOPE, "0.01");
        method.setValue(RoutingParameter.MANNINGS_N, "0.06");
        method.setValue(RoutingParameter.WIDTH, "20");
        method.setValue(RoutingParameter.INDEX_FLOW, "10");
        double[] inflow = new double[48];
        double[] flood = {5.12, 15.36, 25.6, 20.48, 12.8, 7.68, 4.096, 2.048, 1.024, 0.512};
        System.arraycopy(flood, 0, inflow, 2, flood.length);
        method.initialize();
        TimeStep step = TimeStep.of(LocalDateTime.of(2020, 1, 1, 0, 0), 60);
        double peak = 0.0;
        double volumeIn = 0.0;
        double volumeOut = 0.0;
        double last = 0.0;
        for (int i = 1; i < inflow.length; i++) {
            double outflow = method.route(step, inflow[i]);
            peak = Math.max(peak, outflow);
            volumeIn += 1800.0 * (inflow[i - 1] + inflow[i]);
            volumeOut += 1800.0 * (last + outflow);
            last = outflow;
            step = step.next();
        }
        assertTrue(peak < 25.6, "peak " + peak);
        assertTrue(volumeOut <= volumeIn, volumeOut + " out of " + volumeIn);
    }

    /**
     * A percolation rate in a US customary model is in CFS/ACRE, and the compute takes it in
     * M3/S per 1000 M2: 1 M3/S per 1000 M2 is 35.3147 CFS over 0.247105 ACRE, 142.913 CFS/ACRE.
     */
    @Test
    void percolationRateOfAUsModelIsTakenInSiUnits() throws IOException {
        Path file = dir.resolve("Us.basin");
        Files.writeString(file, String.join("\n", "Basin: Us", "     Unit System: English", "End:", "",
                "Reach: Channel", "     Channel Loss: Percolation", "     Channel Loss Percolation Rate: 0.142913",
                "     End Channel Loss:", "End:", ""));
        BasinModel us = BasinModel.load(file.toString(), dir.toString(), 1, false, false);
        ChannelLoss loss = ((ReachElement) us.getElement("Channel")).getChannelLoss();
        PercolationChannelLoss percolation = assertInstanceOf(PercolationChannelLoss.class, loss);
        assertEquals(0.001, percolation.copyParameter().getComputationValue().value(), 1e-7);
    }

    /** A weighting above 0.5 is out of range, and the reach does not validate. */
    @Test
    void muskingumWeightingAboveOneHalfFailsValidation() throws IOException {
        Path file = dir.resolve("Check.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Check", "End:", "",
                "Reach: Channel",
                "     Route: Muskingum",
                "     Muskingum K: 2",
                "     Muskingum X: 0.7",
                "     Subreaches: 1",
                "End:", ""));
        BasinModel model = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        ReachElement reach = assertInstanceOf(ReachElement.class, model.getElement("Channel"));
        RoutingMethod method = assertInstanceOf(MuskingumRouting.class, reach.getRoute());
        assertEquals(1, method.validate());
    }

    /**
     * The first step of a reach starts from the inflow at the window's start: a subbasin's runoff
     * that rises from none reaches the end of a lag of two hours as none for two steps.
     */
    @Test
    void lagPassesTheStartInflowUntilTheLagIsOver() throws IOException {
        Path file = dir.resolve("Storm.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Storm", "End:", "",
                "Subbasin: Upland", "     Area: 10", "     Downstream: Channel", "     Transform: SCS", "     Lag: 60", "End:", "",
                "Reach: Channel", "     Route: Lag", "     Lag: 120", "End:", ""));
        BasinModel model = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 60;
            }
        };
        run.setTimeOverride(start, start.plusHours(4));
        run.setBasin(model);
        List<BasinElement> elements = model.getElementList();
        run.setSubbasins(elements);
        model.setTimeWindow(elements, start, start.plusHours(4), 60);
        model.applyProject(run);
        ((Subbasin) model.getElement("Upland")).getPrecip().setValue(10.0);
        assertEquals(0, model.compute(elements, false, start, false, null));

        BasinElement reach = model.getElement("Channel");
        TimeStep step = TimeStep.first(run);
        double[] inflow = new double[5];
        for (int i = 1; i <= 4; i++) {
            inflow[i] = reach.getCombinedInflowSeries().getEndValue(step);
            double expected = i <= 2 ? 0.0 : inflow[i - 2];
            assertEquals(expected, reach.getPassThroughFlowSeries().getEndValue(step), 1e-9, "outflow in step " + i);
            step = step.next();
        }
        assertTrue(inflow[1] > 0.0, "the runoff rises in the first step");
    }
}
