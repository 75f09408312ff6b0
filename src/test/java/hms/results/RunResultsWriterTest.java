package hms.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.io.TimeSeriesContainer;

import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.RatingTable;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a run and reads its results file back into a new store: every element's record is
 * found, with its type, its compute time and the outflow series that the compute wrote.
 */
class RunResultsWriterTest {

    private static final String BASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "End:",
            "",
            "Source: Inflow",
            "     Downstream: Outlet",
            "     Flow Method: Constant Flow",
            "     Discharge: 7.5",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String SUBBASIN = String.join("\n",
            "Basin: Network",
            "     Version: 4.11",
            "     Unit System: Metric",
            "End:",
            "",
            "Subbasin: Hill",
            "     Downstream: Outlet",
            "     Area: 25.5",
            "     LossRate: Initial Constant",
            "     Initial Loss: 2.0",
            "     Constant Rate: 1.0",
            "     Percent Impervious Area: 10.0",
            "     Transform: SCS",
            "     Lag: 30",
            "     Baseflow: Recession",
            "     Recession Factor: 0.800",
            "     Initial Baseflow: 1.000",
            "     Threshold Flow to Peak Ratio: 0.300",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    private static final String STORM = String.join("\n",
            "Meteorology: Storm",
            "     Unit System: Metric",
            "     Precipitation Method: Frequency Based Hypothetical",
            "     Use Basin Model: Network",
            "End:",
            "",
            "Precip Method Parameters: Frequency Based Hypothetical",
            "     Exceedance Probability: 10",
            "     Convert to Annual Series: No",
            "     Storm Duration: 60",
            "     Intensity Duration: 15",
            "     Intensity Position: 50",
            "     Depth 5: 10",
            "     Depth 10: 15",
            "     Depth 15: 18",
            "     Depth 30: 25",
            "     Depth 60: 32",
            "     Depth-Area Reduction Method: None",
            "End:",
            "",
            "Subbasin: Hill",
            "End:",
            "");

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The program keeps its own files under the home directory; the test's go to its folder.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void resultsOfARunAreReadBackFromItsResultsFile() throws Exception {
        try (ComputedRun computed = new ComputedRun(dir, BASIN)) {
            assertTrue(computed.computed);

            // A new store reads only what the compute wrote to the results file.
            RunResultsWriter reloaded = new RunResultsWriter(computed.simulation);
            for (BasinElement element : computed.basin.getElementList()) {
                ResultData record = reloaded.findElement(element.getName());
                assertNotNull(record, element.getName());
                assertEquals(element.getElementType(), record.getElementType());
                assertTrue(DateTimes.isValid(record.getComputeTime()), element.getName());

                HmsTimeSeries outflow = record.getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
                assertNotNull(outflow, element.getName());
                HecDoubleArray values = new HecDoubleArray();
                outflow.getData(values);
                assertTrue(values.numberElements() > 0, element.getName());
                double stored = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < values.numberElements(); i++) {
                    stored = Math.max(stored, values.element(i).value());
                }
                assertEquals(computed.peakOutflow(element), stored, 1e-6, element.getName());
            }
        }
    }

    /**
     * A subbasin's MUSLE erosion with sediment routing on: the results file read back lists the
     * sediment load the subbasin passed to the outlet, each grain class's under its class, with
     * the values the compute wrote to the run's records. 10, 20 and 5 mm in the first three hours
     * fall on the subbasin's 25.5 km² without loss, so its unit hydrograph of one ordinate gives
     * the outlet its runoff at once.
     */
    @Test
    void sedimentLoadOfARunIsReadBackByClass() throws Exception {
        String basin = String.join("\n", "Basin: Network", "     Unit System: Metric",
                "     Enable Sediment Routing: Yes", "     Grade Scale: Simple 4 Class", "End:", "",
                "Subbasin: Hill", "     Downstream: Outlet", "     Area: 25.5", "     LossRate: None",
                "     Transform: User-Specified Unit Hydrograph", "     Unit Hydrograph: UH", "     Baseflow: None",
                "     Erosion: MUSLE", "     Erodibility: 0.3", "     Topographic Factor: 1.5", "     Cover Factor: 0.2",
                "     Practice Factor: 1", "     Erosion Flow Rate Threshold: 1", "     Sediment Concentration Exponent: 1",
                "     Gradation Curve: GC", "End:", "", "Sink: Outlet", "End:", "");
        try (ComputedRun computed = new ComputedRun(dir, basin, storm(false), project -> {
            rain(false);
            hms.model.data.UnitHydrographTable unitGraph = (hms.model.data.UnitHydrographTable)
                    DataStore.getDataSource().createPairedData("UH", "", DataType.UHG_TABLE);
            unitGraph.setValues(60, new HecDoubleArray(new double[] {1.0}));
            RatingTable curve = new RatingTable("GC", DataType.DIAMETER_PERCENT_TABLE);
            curve.setValues(new HecDoubleArray(new double[] {0.004, 0.0625, 2.0, 64.0}),
                    new HecDoubleArray(new double[] {20.0, 50.0, 90.0, 100.0}));
            DataStore.getDataSource().add(curve);
        })) {
            assertTrue(computed.computed);
            ResultData record = new RunResultsWriter(computed.simulation).findElement("Outlet");
            List<HmsTimeSeries> sediment = record.getSeries(hms.model.data.SeriesGroup.SEDIMENT);
            assertEquals(5, sediment.size());
            HmsTimeSeries clay = record.getSeries(SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD, "Clay"));
            HmsTimeSeries total = record.getSeries(SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD));
            HecDoubleArray clayValues = new HecDoubleArray();
            HecDoubleArray totalValues = new HecDoubleArray();
            clay.getData(clayValues);
            total.getData(totalValues);
            double sum = 0.0;
            // The window's start ends no period, so the loads start with its end.
            for (int i = 1; i < totalValues.numberElements(); i++) {
                assertEquals(0.2 * totalValues.element(i).value(), clayValues.element(i).value(), 1e-6);
                sum += totalValues.element(i).value();
            }
            assertTrue(sum > 0.0, "the erosion yields sediment");
            // The summary of the outlet gives the load of the run, of all classes and of clay.
            assertEquals(sum, ((HecDouble) record.getStatistic(SummaryStatistic.SEDIMENT_LOAD_TOTAL).getValue()).value(), 1e-3);
            assertEquals(0.2 * sum, ((HecDouble) record.getStatistic(SummaryStatistic.SEDIMENT_LOAD_CLAY).getValue()).value(), 1e-3);
        }
    }

    @Test
    void subbasinRecordsItsPrecipitationLossExcessDirectRunoffAndBaseflow() throws Exception {
        // The storm's model has no shortwave or dew point method; the compute asks them for no
        // data time they cannot have.
        List<LogRecord> faults = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord entry) {
                if (entry.getThrown() instanceof NullPointerException) {
                    faults.add(entry);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(handler);
        try (ComputedRun computed = new ComputedRun(dir, SUBBASIN, STORM)) {
            Logger.getLogger("").removeHandler(handler);
            assertTrue(computed.computed);
            assertTrue(faults.isEmpty(), () -> faults.get(0).getMessage());
            ResultData record = new RunResultsWriter(computed.simulation).findElement("Hill");
            double[] precip = total(record, SeriesType.INCREMENTAL_PRECIP);
            double[] loss = total(record, SeriesType.PRECIP_LOSS);
            double[] excess = total(record, SeriesType.PRECIP_EXCESS);
            // The storm's 32 mm fall in the window; what the loss method keeps is the rest.
            assertEquals(32.0, precip[0], 1e-3);
            assertTrue(loss[0] > 0 && excess[0] > 0);
            assertEquals(precip[0], loss[0] + excess[0], 1e-3);
            // The outflow at its peak is the direct runoff plus the baseflow of that time.
            double[] outflow = total(record, SeriesType.OUTFLOW);
            double[] direct = total(record, SeriesType.DIRECT_FLOW);
            double[] baseflow = total(record, SeriesType.BASEFLOW);
            int peak = (int) outflow[2];
            assertEquals(outflow[1], direct[3 + peak] + baseflow[3 + peak], 1e-3);
            // The summary gives them as volumes on the 25.5 km2: the 32 mm that fell by 01:00 are
            // 816,000 m3; the pervious 90% keeps the initial 2 mm and 1 mm in the storm's hour,
            // 2.7 mm or 68,850 m3, and the other 29.3 mm, 747,150 m3, are excess, all of which the
            // transform has run off by the window's end.
            assertEquals(816000.0, statistic(record, SummaryStatistic.PRECIPITATION_VOLUME), 1e-3);
            assertEquals(LocalDateTime.of(2020, 1, 1, 1, 0),
                    record.getStatistic(SummaryStatistic.PRECIPITATION_MAXIMUM_TIME).getValue());
            assertEquals(68850.0, statistic(record, SummaryStatistic.LOSS_VOLUME), 1e-3);
            assertEquals(747150.0, statistic(record, SummaryStatistic.EXCESS_VOLUME), 1e-3);
            assertEquals(747150.0, statistic(record, SummaryStatistic.DIRECTFLOW_VOLUME), 1.0);
            // The baseflow recedes from 1 m3/s by 0.8 a day in the first hour; its volume is that
            // of its hourly values from the window's start, taken as trapezoids.
            assertEquals(Math.pow(0.8, 1.0 / 24), statistic(record, SummaryStatistic.BASEFLOW_MINIMUM), 1e-6);
            assertEquals(LocalDateTime.of(2020, 1, 1, 1, 0),
                    record.getStatistic(SummaryStatistic.BASEFLOW_MINIMUM_TIME).getValue());
            double base = 0.0;
            for (int i = 4; i < baseflow.length; i++) {
                base += 1800.0 * (baseflow[i - 1] + baseflow[i]);
            }
            assertEquals(base, statistic(record, SummaryStatistic.BASEFLOW_VOLUME), 1e-3);
        }
    }

    /**
     * The method choices of the event: the subbasin's loss, transform and baseflow records, then
     * the element between the subbasin and the junction, then any other element that drains to
     * the junction; lines are parted by "|", and "{kind number}" is a number in SI units that the
     * US customary event gives converted (see {@link #event(boolean, String[])}).
     */
    private static final String[][] METHODS = {
        {"LossRate: Initial Constant|Initial Loss: {mm 5}|Constant Rate: {mm 2}|Percent Impervious Area: 10.0"
                + "|Transform: Clark|Time of Concentration: 1.5|Storage Coefficient: 2"
                + "|Baseflow: Recession|Recession Factor: 0.8|Initial Baseflow: {cms 1}|Threshold Flow to Peak Ratio: 0.3",
            "Reach: Channel|Route: Muskingum|Muskingum K: 1|Muskingum X: 0.2|Subreaches: 1", ""},
        {"LossRate: Deficit Constant|Initial Deficit: {mm 5}|Maximum Deficit: {mm 30}|Percolation Rate: {mm 2}"
                + "|Percent Impervious Area: 10|Transform: Snyder|Snyder Lag: 1.5|Peaking Coefficient: 0.6"
                + "|Baseflow: Linear Reservoir|GW-1 Layer Type: Baseflow|GW-1 Initial Baseflow: {cms 1}"
                + "|GW-1 Baseflow Fraction: 1|GW-1 Routing Coefficient: 10|GW-1 Number Reservoirs: 1",
            "Reach: Channel|Route: Muskingum Cunge|Length: {m 5000}|Slope: 0.002|Mannings n: 0.04|Shape: Trapezoid"
                + "|Width: {m 10}|Side Slope: 1|Index Flow: {cms 20}|Channel Loss: Constant"
                + "|Channel Loss Flow Rate: {cms 0.5}|Channel Loss Fraction: 0.1|End Channel Loss:",
            "Source: Spring|Downstream: Confluence|Flow Method: Constant Flow|Discharge: {cms 2}"},
        {"LossRate: SCS Curve Number|Curve Number: 80|Initial Abstraction: {mm 5}|Percent Impervious Area: 0"
                + "|Transform: Kinematic Wave|Plane: 1|Length: {m 500}|Slope: 0.01|Mannings N: 0.1|Percent Area: 100"
                + "|Main Channel: 3|Length: {m 5000}|Slope: 0.005|Mannings N: 0.04|Shape: Trapezoid|Width: {m 10}"
                + "|Side Slope: 1|Baseflow: Bounded Recession|Initial Baseflow: {cms 1}|Recession Factor: 0.8"
                + "|January Limit: {cms 0.9}",
            "Reach: Channel|Route: Lag|Lag: 60", ""},
        {"LossRate: Green Ampt|Initial Content: 0.1|Saturated Content: 0.4|Wetting Front Suction: {mm 100}"
                + "|Hydraulic Conductivity: {mm 5}|Percent Impervious Area: 0|Transform: SCS|Lag: 60"
                + "|Baseflow: Nonlinear Boussinesq|Initial Baseflow: {cms 1}|Threshold Flow to Peak Ratio: 0.3"
                + "|Characteristic Subsurface Flow Length: {m 500}|Conductivity: {mm 10}|Drainable Porosity: 0.2",
            "Reach: Channel|Route: Normal Depth|Length: {m 5000}|Slope: 0.002|Mannings n: 0.04|Shape: Trapezoid"
                + "|Width: {m 10}|Side Slope: 1|Index Flow: {cms 20}|Subreaches: 2", ""},
        {"LossRate: Deficit Constant|Initial Deficit: {mm 5}|Maximum Deficit: {mm 30}|Percolation Rate: {mm 2}"
                + "|Transform: SCS|Lag: 60|Baseflow: Monthly Constant|January Baseflow: {cms 1}",
            "Reservoir: Channel|Route: Outflow Structures|Routing Curve: Elevation-Storage|Elevation-Storage Table: Pond"
                + "|Initial Elevation: {m 100}|Spillway: Broad-Crested Spillway|Crest Elevation: {m 100}"
                + "|Crest Length: {m 10}|Weir Coefficient: {weir 1.7}|End Spillway:", ""},
        {"LossRate: Initial Constant|Initial Loss: {mm 5}|Constant Rate: {mm 2}|Transform: SCS|Lag: 60"
                + "|Baseflow: Recession|Recession Factor: 0.8|Initial Baseflow: {cms 1}|Threshold Flow to Peak Ratio: 0.3",
            "Reach: Channel|Route: Lag|Lag: 60",
            "Source: Spring|Downstream: Split|Flow Method: Constant Flow|Discharge: {cms 2}|End:\n"
                + "Diversion: Split|Downstream: Confluence|Divert To: Spill|Flow Diverter: Constant"
                + "|Constant Flow: {cms 0.5}|End Flow Diverter:|End:\nSink: Spill"},
        {"LossRate: Initial Constant|Initial Loss: {mm 5}|Constant Rate: {mm 2}|Transform: SCS|Lag: 60"
                + "|Baseflow: Recession|Recession Factor: 0.8|Initial Baseflow: {cms 1}|Threshold Flow to Peak Ratio: 0.3",
            "Reservoir: Channel|Route: Outflow Curve|Routing Curve: Storage-Outflow|Storage-Outflow Table: Curve"
                + "|Initial Outflow Equals Inflow: Yes", ""},
        {"LossRate: Initial Constant|Initial Loss: {mm 5}|Constant Rate: {mm 2}|Transform: SCS|Lag: 60"
                + "|Baseflow: Recession|Recession Factor: 0.8|Initial Baseflow: {cms 1}|Threshold Flow to Peak Ratio: 0.3",
            "Reservoir: Channel|Route: Outflow Structures|Routing Curve: Elevation-Storage|Elevation-Storage Table: Pond"
                + "|Initial Elevation: {m 100}|Spillway: Specified Spillway|Rating Curve: Rating|End Spillway:", ""},
    };

    /**
     * The same event in US customary and in SI units, once for each choice of {@link #METHODS}:
     * the first a subbasin of 10 km2 with an initial and constant loss of 5 mm and 2 mm/h, a
     * Clark transform and a recession baseflow from 1 m3/s, under a gage of 10, 20 and 5 mm given
     * in the other system's units, routed through a Muskingum reach and a junction. Both runs
     * store the same flows and depths once converted, with the same times of peak, each labelled
     * in its own units, and summarise them in those.
     */
    @Test
    void eventInUsCustomaryUnitsAgreesWithTheEventInSiUnits() throws Exception {
        for (int choice = 0; choice < METHODS.length; choice++) {
            compareUnitSystems(choice);
        }
    }

    /** Computes and compares the event of a choice of {@link #METHODS} in both unit systems. */
    private void compareUnitSystems(int choice) throws Exception {
        ResultData[][] records = new ResultData[2][];
        String[] elements = {"Hill", "Outlet"};
        for (int system = 1; system <= 2; system++) {
            boolean us = system == 1;
            Path folder = Files.createDirectories(dir.resolve(choice + (us ? "us" : "si")));
            try (ComputedRun computed = new ComputedRun(folder, event(us, METHODS[choice]), storm(us), project -> {
                rain(!us);
                pond();
                curve(us);
                rating(us);
            })) {
                assertTrue(computed.computed);
                RunResultsWriter reloaded = new RunResultsWriter(computed.simulation);
                records[system - 1] = new ResultData[] {reloaded.findElement("Hill"), reloaded.findElement("Outlet")};
            }
        }
        double flow = 0.028316846592;
        for (int e = 0; e < elements.length; e++) {
            ResultData us = records[0][e];
            ResultData si = records[1][e];
            String name = METHODS[choice][0].substring(10, METHODS[choice][0].indexOf('|')) + ": " + elements[e];
            assertEquals("CFS", units(us, SeriesType.OUTFLOW), name);
            assertEquals("M3/S", units(si, SeriesType.OUTFLOW), name);
            double[] usFlow = total(us, SeriesType.OUTFLOW);
            double[] siFlow = total(si, SeriesType.OUTFLOW);
            assertEquals(siFlow[1], usFlow[1] * flow, 1e-6 * siFlow[1], name + " peak");
            assertEquals(siFlow[2], usFlow[2], name + " time of peak");
            assertEquals(siFlow[0], usFlow[0] * flow, 1e-6 * siFlow[0], name + " volume");
            // The summaries are in each model's units: cubic feet per second, acre-feet and inches.
            ElementStatistics usStats = us.getStatistics();
            ElementStatistics siStats = si.getStatistics();
            assertEquals(siStats.maximum.value(), usStats.maximum.value() * flow, 1e-4, name);
            assertEquals(siStats.maximumTime, usStats.maximumTime, name);
            assertEquals(siStats.volume.value(), usStats.volume.value() * 1.23348183754752, 1e-3, name);
            // An outlet that a source feeds has no depth in either system.
            assertEquals(Math.max(siStats.depth.value(), -1), Math.max(usStats.depth.value() * 25.4, -1), 1e-3, name);
        }
        assertEquals("IN", units(records[0][0], SeriesType.INCREMENTAL_PRECIP));
        assertEquals("MM", units(records[1][0], SeriesType.INCREMENTAL_PRECIP));
        assertEquals(35.0, total(records[1][0], SeriesType.INCREMENTAL_PRECIP)[0], 1e-6);
        assertEquals(35.0 / 25.4, total(records[0][0], SeriesType.INCREMENTAL_PRECIP)[0], 1e-6);
    }

    /**
     * The basin of the event, with its numbers in US customary units or in SI units.
     *
     * @param methods a choice of {@link #METHODS}
     */
    private static String event(boolean us, String[] methods) {
        double area = us ? 1.0 / 2.589988110336 : 1.0;
        String text = String.join("\n",
                "Basin: Network",
                "     Unit System: " + (us ? "English" : "Metric"),
                "End:",
                "",
                "Subbasin: Hill",
                "     Downstream: Channel",
                "     Area: " + 10.0 * area,
                "     " + methods[0],
                "End:",
                "",
                methods[1].replaceFirst("\\|", "|Downstream: Confluence|"),
                "End:",
                "",
                methods[2].isEmpty() ? "" : methods[2] + "|End:\n",
                "Junction: Confluence",
                "     Downstream: Outlet",
                "End:",
                "",
                "Sink: Outlet",
                "End:",
                "").replace("|", "\n     ");
        // Feet, inches, cubic feet per second, and a weir coefficient in feet^0.5/s.
        Matcher number = Pattern.compile("\\{(\\w+) ([0-9.]+)}").matcher(text);
        return number.replaceAll(match -> {
            double value = Double.parseDouble(match.group(2));
            double factor = switch (match.group(1)) {
                case "m" -> 0.3048;
                case "mm" -> 25.4;
                case "cms" -> 0.028316846592;
                default -> Math.sqrt(0.3048);
            };
            return String.valueOf(us ? value / factor : value);
        });
    }

    /** Records the paired data "Pond", in SI units: a million cubic metres between 99 and 101 m. */
    private static void pond() {
        RatingTable table = new RatingTable("Pond", DataType.ELEVATION_STORAGE_TABLE);
        table.setUnits("M", "1000 M3", false);
        table.setValues(new HecDoubleArray(new double[] {99.0, 101.0}), new HecDoubleArray(new double[] {0.0, 1000.0}));
        DataStore.getPairedDataStore().add(table);
    }

    /** Records the paired data "Curve" in the model's units: 50 m3/s from a million cubic metres. */
    private static void curve(boolean us) {
        RatingTable table = new RatingTable("Curve", DataType.STORAGE_OUTFLOW_TABLE);
        table.setUnits(us ? "AC-FT" : "1000 M3", us ? "CFS" : "M3/S", false);
        table.setValues(new HecDoubleArray(new double[] {0.0, us ? 1000.0 / 1.23348183754752 : 1000.0}),
                new HecDoubleArray(new double[] {0.0, us ? 50.0 / 0.028316846592 : 50.0}));
        DataStore.getPairedDataStore().add(table);
    }

    /** Records the paired data "Rating" in the model's units: from no flow at 99 m to 50 m3/s at 101 m. */
    private static void rating(boolean us) {
        RatingTable table = new RatingTable("Rating", DataType.STAGE_FLOW_TABLE);
        table.setUnits(us ? "FT" : "M", us ? "CFS" : "M3/S", false);
        double length = us ? 0.3048 : 1.0;
        table.setValues(new HecDoubleArray(new double[] {99.0 / length, 101.0 / length}),
                new HecDoubleArray(new double[] {0.0, us ? 50.0 / 0.028316846592 : 50.0}));
        DataStore.getPairedDataStore().add(table);
    }

    /** A specified average storm on the gage "Rain", in the given units. */
    private static String storm(boolean us) {
        return String.join("\n",
                "Meteorology: Storm",
                "     Unit System: " + (us ? "English" : "Metric"),
                "     Precipitation Method: Specified Average",
                "     Use Basin Model: Network",
                "End:",
                "",
                "Precip Method Parameters: Specified Average",
                "End:",
                "",
                "Gage: Rain",
                "     Type: Recording",
                "End:",
                "",
                "Subbasin: Hill",
                "     Gage: Rain",
                "End:",
                "");
    }

    /** Records the gage "Rain": 10, 20 and 5 mm in the first three hours, in inches or millimetres. */
    private static void rain(boolean inches) {
        double[] depths = {0.0, 10.0, 20.0, 5.0, 0.0, 0.0, 0.0};
        SeriesRecord gage = DataStore.getGageStore().createGage("Rain", "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//Rain/PRECIP-INC//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[depths.length];
        series.values = new double[depths.length];
        for (int i = 0; i < depths.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, i, 0)).value();
            series.values[i] = inches ? depths[i] / 25.4 : depths[i];
        }
        series.numberValues = depths.length;
        series.interval = 60;
        series.setUnits(inches ? "IN" : "MM");
        series.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    /** @return the units label the results file holds for a series of the record */
    private static String units(ResultData record, SeriesType type) {
        TimeSeriesContainer container = new TimeSeriesContainer();
        record.getSeries(SeriesDescriptor.of(type)).read(container, false);
        return container.units;
    }

    /**
     * A gaged source sends 3, 5, 7, 9, 7 and 5 m3/s to an outlet whose gage observed 2, 4, 6, 8, 6
     * and 4. With residuals of 1 throughout and observed deviations from their mean of 5 whose
     * squares sum to 22, the Nash-Sutcliffe efficiency is 1 - 6 / 22, the percent bias 100 * 6 / 30
     * and the RMSE ratio sqrt(6 / 22); the flows correlate fully, the bias ratio is 6 / 5 and the
     * variability ratio 5 / 6, so the modified Kling-Gupta efficiency is 1 - sqrt(0.2^2 + (1/6)^2).
     * The observed peak is 8 at 04:00 and the observed volume 27 m3/s hours, 97.2 thousand m3.
     * A reservoir beside them keeps its observed inflow, storage and pool elevation gages on its
     * route; their peaks over the window are 3 m3/s at 02:00, 40 thousand m3 at 03:00 and 103 m
     * at 02:00. A source fills it at 2.5 m3/s from 500 thousand m3 (100 m) by 9 thousand m3 an
     * hour, so its computed peaks are 554 thousand m3 and 99 + 554 / 500 m, each compared with
     * its record step by step from the start; its inflow is compared from the first step's end.
     * A subbasin's snow melts 1 mm an hour from 100 mm under a gage that observed the same but
     * 98.5 mm at 02:00.
     */
    @Test
    void outletWithAnObservedGageRecordsTheObservedFlowStatistics() throws Exception {
        String basin = String.join("\n",
                "Basin: Network",
                "     Version: 4.11",
                "     Unit System: Metric",
                "End:",
                "",
                "Source: Inflow",
                "     Downstream: Outlet",
                "     Flow Method: Gage Flow",
                "     Flow Gage: Inflow Flow",
                "End:",
                "",
                "Sink: Outlet",
                "     Observed Hydrograph Gage: Outlet Flow",
                "End:",
                "",
                "Reservoir: Pond",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Elevation-Storage Table: Pond",
                "     Initial Elevation: 100",
                "     Observed Inflow Gage: Pond Inflow",
                "     Observed Storage Gage: Pond Storage",
                "     Observed Pool Elevation Gage: Pond Level",
                "End:",
                "",
                "Source: Feed",
                "     Downstream: Pond",
                "     Flow Method: Constant Flow",
                "     Discharge: 2.5",
                "End:",
                "",
                "Subbasin: Hill",
                "     Area: 1",
                "     Begin Snow: Temperature Index",
                "     Snow vs Rain Temperature: 0",
                "     Base Temperature: 0",
                "     Dry Melt Rate: 3",
                "     Rain Melt Rate: 3",
                "     Liquid Water Holding Capacity: 0",
                "     Snow Water Equivalent: 100",
                "     Observed SWE Gage: Pillow",
                "End:",
                "");
        String met = String.join("\n",
                "Meteorology: Storm",
                "     Unit System: Metric",
                "     Precipitation Method: Specified Average",
                "     Air Temperature Method: Specified Gage",
                "     Snowmelt Method: Temperature Index",
                "     Use Basin Model: Network",
                "End:",
                "",
                "Precip Method Parameters: Specified Average",
                "End:",
                "",
                "Air Temperature Method Parameters: Specified Gage",
                "End:",
                "",
                "Subbasin: Hill",
                "     Gage: Dry",
                "     Begin AirTemperature:",
                "     Temperature Gage Name: Air",
                "     Lapse Rate Method: None",
                "     End Air Temperature: ",
                "End:",
                "");
        try (ComputedRun computed = new ComputedRun(dir, basin, met, project -> {
            ComputedRun.gage("Inflow Flow", GageType.FLOW_GAGE, "FLOW", "M3/S", 3, 3, 5, 7, 9, 7, 5);
            ComputedRun.gage("Outlet Flow", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 2, 4, 6, 8, 6, 4);
            ComputedRun.gage("Pond Storage", GageType.STORAGE_GAGE, "STOR", "1000 M3", 0, 10, 30, 40, 35, 30, 25);
            ComputedRun.gage("Pond Level", GageType.STAGE_GAGE, "ELEV", "M", 100, 101, 103, 102, 101, 100.5, 100);
            ComputedRun.gage("Pond Inflow", GageType.FLOW_GAGE, "FLOW", "M3/S", 1, 2, 3, 3, 2, 2, 2);
            ComputedRun.gage("Dry", GageType.PRECIP_GAGE, "PRECIP-INC", "MM", 0, 0, 0, 0, 0, 0, 0);
            ComputedRun.gage("Air", GageType.TEMPERATURE_GAGE, "TEMPERATURE", "DEG C", 8, 8, 8, 8, 8, 8, 8);
            ComputedRun.gage("Pillow", GageType.SWE_GAGE, "SWE", "MM", 100, 99, 98.5, 97, 96, 95, 94);
            pond();
        })) {
            assertTrue(computed.computed);
            ResultData outlet = new RunResultsWriter(computed.simulation).findElement("Outlet");
            ObservedFlowSummary observed = outlet.flowRecord();
            assertTrue(observed.isValid());
            assertEquals("Outlet Flow", observed.gageName);
            assertEquals(8.0, observed.peak.value(), 1e-6);
            assertEquals(LocalDateTime.of(2020, 1, 1, 4, 0), observed.peakTime);
            // The trapezoids of 0, 2, 4, 6, 8, 6, 4 m3/s from the window's start: 28 * 3600 m3.
            assertEquals(100.8, observed.acreFeetVolume.value(), 1e-6);
            // The trial's objective summary sets the computed peak, the outlet's inflow, beside it.
            assertEquals(9.0, ((SinkData) outlet.getStatistics()).maximumInflow.value(), 1e-6);
            assertEquals(1 - 6.0 / 22, observed.nashSutcliffe.value(), 1e-3);
            assertEquals(20.0, observed.percentBias.value(), 1e-2);
            assertEquals(Math.sqrt(6.0 / 22), observed.rmse.value(), 1e-3);
            assertEquals(1 - Math.sqrt(0.04 + 1.0 / 36), observed.klingGupta.value(), 1e-3);
            // Scripts read the same comparison, with its parts, by their labels.
            CalibrationStatistics statistics = CalibrationStatistics.fromElementResult(outlet);
            String[] labels = {"R2", "R", "Beta", "Gamma"};
            double[] expected = {1.0, 1.0, 1.2, 5.0 / 6};
            for (int i = 0; i < labels.length; i++) {
                StatisticValue value = statistics.getStatistic(CalibrationStatistics.findStatisticType(labels[i]));
                assertEquals(expected[i], ((HecDouble) value.getValue()).value(), 1e-6, labels[i]);
            }
            ResultData pond = new RunResultsWriter(computed.simulation).findElement("Pond");
            StageSummary storage = pond.storageSummary();
            assertEquals("Pond Storage", storage.gageName);
            assertEquals(40000.0, storage.peakValue.value(), 1e-2);
            assertEquals(LocalDateTime.of(2020, 1, 1, 3, 0), storage.peakDateTime);
            VolumeSummary level = pond.poolElevSummary();
            assertEquals("Pond Level", level.gageName);
            assertEquals(103.0, level.peakValue.value(), 1e-6);
            assertEquals(LocalDateTime.of(2020, 1, 1, 2, 0), level.peakDateTime);
            ReservoirSummary computedPond = (ReservoirSummary) pond.getStatistics();
            assertEquals(554.0, computedPond.storageMaximum.value(), 1e-6);
            assertEquals(99.0 + 554.0 / 500, computedPond.poolElevationMaximum.value(), 1e-6);
            double[] stored = new double[7];
            double[] levels = new double[7];
            for (int i = 0; i < 7; i++) {
                stored[i] = 500.0 + 9.0 * i;
                levels[i] = 99.0 + stored[i] / 500;
            }
            assertEquals(nashSutcliffe(stored, 0, 10, 30, 40, 35, 30, 25), storage.nashSutcliffe.value(), 1e-3);
            assertEquals(nashSutcliffe(levels, 100, 101, 103, 102, 101, 100.5, 100), level.nashSutcliffe.value(), 1e-6);
            ObservedInflowSummary inflow = pond.inflowSummary();
            assertEquals(3.0, inflow.peakValue.value(), 1e-6);
            assertEquals(LocalDateTime.of(2020, 1, 1, 2, 0), inflow.peakDateTime);
            assertEquals(nashSutcliffe(new double[] {2.5, 2.5, 2.5, 2.5, 2.5, 2.5}, 2, 3, 3, 2, 2, 2),
                    inflow.nashSutcliffe.value(), 1e-6);
            ResultData hill = new RunResultsWriter(computed.simulation).findElement("Hill");
            assertEquals(100.0, ((SweData) hill.getStatistics()).sweValue.value(), 1e-6);
            assertEquals(8.0, statistic(hill, SummaryStatistic.AIR_TEMP_MAXIMUM), 1e-6);
            DepthSummary swe = hill.sweSummary();
            assertEquals(nashSutcliffe(new double[] {100, 99, 98, 97, 96, 95, 94}, 100, 99, 98.5, 97, 96, 95, 94),
                    swe.nashSutcliffe.value(), 1e-6);
        }
    }

    /** @return the Nash-Sutcliffe efficiency of simulated values against observed ones */
    private static double nashSutcliffe(double[] simulated, double... observed) {
        double mean = java.util.Arrays.stream(observed).average().orElseThrow();
        double residual = 0.0;
        double deviation = 0.0;
        for (int i = 0; i < observed.length; i++) {
            residual += (simulated[i] - observed[i]) * (simulated[i] - observed[i]);
            deviation += (observed[i] - mean) * (observed[i] - mean);
        }
        return 1.0 - residual / deviation;
    }

    /** @return the value of a summary statistic of the record, which must hold it */
    private static double statistic(ResultData record, SummaryStatistic type) {
        StatisticValue value = record.getStatistic(type);
        assertNotNull(value, type.getDisplayName());
        return ((HecDouble) value.getValue()).value();
    }

    /**
     * @return a stored series of the record: its sum, its peak, the index of the peak, then its
     *         values
     */
    private static double[] total(ResultData record, SeriesType type) {
        HmsTimeSeries series = record.getSeries(SeriesDescriptor.of(type));
        assertNotNull(series, type.getName());
        HecDoubleArray values = new HecDoubleArray();
        series.getData(values);
        double[] result = new double[3 + values.numberElements()];
        result[1] = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < values.numberElements(); i++) {
            // A period series has no value at the window's start.
            double value = Math.max(0.0, values.element(i).value());
            result[0] += value;
            if (value > result[1]) {
                result[1] = value;
                result[2] = i;
            }
            result[3 + i] = value;
        }
        return result;
    }
}
